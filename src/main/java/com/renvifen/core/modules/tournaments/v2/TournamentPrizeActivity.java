package com.renvifen.core.modules.tournaments.v2;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tournament prizes screen ("tournamentPrize.VIEW").
 */
public class TournamentPrizeActivity extends BaseActivity {
}
