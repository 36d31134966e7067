package com.renvifen.core.modules.tournaments;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The player's tournaments screen ("myTournaments.VIEW").
 */
public class MyTournamentsActivity extends BaseActivity {
}
