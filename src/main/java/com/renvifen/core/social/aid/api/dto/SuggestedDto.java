package com.renvifen.core.social.aid.api.dto;

/**
 * A friend the player may ask for aid.
 */
public class SuggestedDto extends InboxRequestDto {
}
