package com.renvifen.core.modules.tournaments.v2;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tournament screen with its leaderboards ("tournamentV2Tabbed.VIEW").
 */
public class TournamentsV2TabbedActivity extends BaseActivity {
}
