package com.renvifen.core.modules.achievements;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.shared.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the player's achievements with their progress.
 */
public class AchievementsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<String>();
        for (AchievementWithProgressDto a : AchievementManager.getInstance().getCompletedAndActiveGoals()) {
            rows.add(a.getTitle() + "  " + a.getMetricProgress() + "/" + a.getMetricQuantity());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
