package com.renvifen.core.modules.tournaments;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The tournament standings screen ("standings.VIEW").
 */
public class StandingsActivity extends BaseActivity {
}
