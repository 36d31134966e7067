package com.renvifen.core.modules.tournaments;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The current tournament's info screen ("tournamentInfo.VIEW").
 */
public class TournamentInfoActivity extends BaseActivity {
}
