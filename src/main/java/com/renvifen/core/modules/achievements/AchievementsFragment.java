/*
 * Lists the player's goal achievements in their natural sort order, each row giving title,
 * description and progress against quantity. On resume it registers for achievement events, shows
 * the cached list and forces a fetch, and the event that fetch posts redraws the list; it
 * unregisters on pause. A tap hands the goal to the game's action listener only when the game says
 * it handles it.
 */
package com.renvifen.core.modules.achievements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.LabelValueAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player's completed and active goals, sorted, with their progress; a tap runs the game's
 * action for a goal that the game handles.
 */
public class AchievementsFragment extends BaseFragment {
    private ListView list;
    private TextView empty;
    /**
     * Kept in the same order as the rows, so a tapped position picks the goal shown there.
     */
    private final List<AchievementWithProgressDto> goals = new ArrayList<AchievementWithProgressDto>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_list_fragment, container, false);
        ((TextView) view.findViewById(R.id.screensTitle)).setText(R.string.menu_achievements);
        list = (ListView) view.findViewById(R.id.screensList);
        empty = (TextView) view.findViewById(R.id.screensEmpty);
        empty.setText(R.string.achievements_none);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameAchievementActionListener game = Application.getInstance().getGameAchievementActionListener();
                // The listener is fetched from the application on every tap.
                if (game.isHandledByGame(goals.get(position))) {
                    game.doAchievementAction(getActivity(), goals.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getEventBus().register(this);
        // Shows the cached list at once, before the forced fetch answers.
        show();
        AchievementManager.getInstance().update(true);
    }

    @Override
    public void onPause() {
        Application.getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Any achievement event, a fetch or a completion, rebuilds the whole list.
     */
    public void onEventMainThread(AchievementManager.AchievementEvent event) {
        show();
    }

    private void show() {
        goals.clear();
        goals.addAll(AchievementManager.getInstance().getCompletedAndActiveGoals());
        Collections.sort(goals);
        List<String[]> rows = new ArrayList<String[]>();
        for (AchievementWithProgressDto goal : goals) {
            rows.add(new String[]{goal.getTitle(), goal.getDescription(),
                    getString(R.string.achievement_progress, goal.getMetricProgress(), goal.getMetricQuantity())});
        }
        // A new adapter every time; the empty text shows only when there is no goal row.
        list.setAdapter(new LabelValueAdapter(getActivity(), rows));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
