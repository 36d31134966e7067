package com.renvifen.core.social.aid.api.dto;

/**
 * A friend asking the player for aid.
 */
public class RequestedDto extends InboxRequestDto {
}
