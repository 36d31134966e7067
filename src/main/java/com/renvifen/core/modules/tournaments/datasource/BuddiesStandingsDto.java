package com.renvifen.core.modules.tournaments.datasource;

/**
 * A tournament's standings among the player's buddies.
 */
public class BuddiesStandingsDto {
}
