package com.renvifen.core.modules.tournaments;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tournament leaderboards screen ("leaderboards.VIEW").
 */
public class LeaderboardsActivity extends BaseActivity {
}
