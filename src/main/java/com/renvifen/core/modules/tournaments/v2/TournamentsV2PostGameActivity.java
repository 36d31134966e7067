package com.renvifen.core.modules.tournaments.v2;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The summary after a finished tournament game ("tournamentsV2PostGame.VIEW", extra "game.id").
 */
public class TournamentsV2PostGameActivity extends BaseActivity {
}
