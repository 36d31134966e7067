package com.renvifen.core.modules.stats;

import android.os.Bundle;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * A user's stats.
 */
public class StatsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.stats_title);
        setContentView(title);
    }
}
