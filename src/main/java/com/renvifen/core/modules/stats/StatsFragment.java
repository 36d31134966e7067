/*
 * Shows one user's stats as rows of labels and values. Once the view is built, the intent arrives
 * through onNewIntent and starts a fetch for the chosen user. The application decodes the answer
 * into game-specific stats, and the game's filter decides which of them become rows. Network
 * failures only show a toast and leave the list as it was.
 */
package com.renvifen.core.modules.stats;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.core.modules.stats.v3.Stats;
import com.renvifen.core.modules.stats.v3.StatsGetRequest;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The stats of the user named by the "user.id" extra (default: this user), as the game reads
 * them (Application.getStatsForJson), in label/value rows.
 */
public class StatsFragment extends LaunchIntentFragment {
    private TextView subtitle;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_list_fragment, container, false);
        ((TextView) view.findViewById(R.id.screensTitle)).setText(R.string.stats_title);
        subtitle = (TextView) view.findViewById(R.id.screensSubtitle);
        list = (ListView) view.findViewById(R.id.screensList);
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents not aimed at the stats view are ignored, so other actions handed to this
        // fragment do nothing.
        if (!Intents.isTargetAction(intent, "stats.VIEW")) {
            return;
        }
        // Without the extra, the user id stored in preferences is used.
        long userId = intent.getLongExtra("user.id", prefs.getUserId());
        APIAsyncClient.run(new StatsGetRequest(userId), new TypedAsyncHttpResponseHandler<JsonElement>(new TypeToken<APIResponse<JsonElement>>() { }) {
            @Override
            public void onSuccess(APIResponse<JsonElement> response) {
                show(Application.getInstance().getStatsForJson(response.getData()));
            }

            @Override
            public void onFailure(APIResponse<JsonElement> response) {
                // Unsuccessful answers and transport errors both show the same short network
                // toast, and the list is left unchanged.
                SafeToast.showShort(R.string.having_some_network_issues_);
            }

            @Override
            public void onError(Throwable error) {
                SafeToast.showShort(R.string.having_some_network_issues_);
            }
        });
    }

    private void show(Stats.GameSpecificStats stats) {
        // The answer can arrive after the fragment has been detached, and the game may decode no
        // stats; in either case nothing is drawn.
        if (getActivity() == null || stats == null) {
            return;
        }
        subtitle.setText(stats.getSubtitle());
        subtitle.setVisibility(stats.getSubtitle() == null ? View.GONE : View.VISIBLE);
        List<String[]> rows = new ArrayList<String[]>();
        for (Pair stat : stats.getStatsArray()) {
            // Each pair is a label and a value cast to Integer, and the game's filter decides from
            // the value whether its row appears. Example: ("Wins", 12), if it passes the filter,
            // becomes the row {"Wins", null, "12"}.
            if (stats.getFilter().apply((Integer) stat.second)) {
                // The detail is left null, so the adapter hides the detail line of every stats
                // row.
                rows.add(new String[]{(String) stat.first, null, String.valueOf(stat.second)});
            }
        }
        list.setAdapter(new LabelValueAdapter(getActivity(), rows));
    }
}
