/*
 * Shows one tournament's leaderboard entries in the order the server returns them. onNewIntent
 * picks the tournament from the "tournament.id" extra or, failing that, the controller's cached
 * current tournament, and then requests its leaderboard. show fills the adapter and switches
 * between the list, the empty text and the unavailable text. onCreateView must run first, because
 * it sets the adapter and both status views.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2LeaderboardEntryView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The leaderboard of a tournament ("leaderboards.VIEW", "tournament.id", else the current
 * tournament): its entries as the server ranks them.
 */
public class NewLeaderboardsFragment extends LaunchIntentFragment {

    public interface InviteBuddyListener {
        void invite(long userId);
    }

    private ArrayAdapter<LeaderboardEntry> adapter;
    /**
     * The status views toggled by show. empty is for a loaded but empty board, and unavailable is
     * for no board at all.
     */
    private View empty, unavailable;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournaments_leaderboards_fragment, container, false);
        empty = view.findViewById(R.id.leaderboardEmpty);
        unavailable = view.findViewById(R.id.tournamentUnavailable);
        // The resource id is 0 because getView inflates the entry layout itself.
        adapter = new ArrayAdapter<LeaderboardEntry>(inflater.getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The entry layout's root must be a TournamentsV2LeaderboardEntryView, or this
                // cast fails.
                TournamentsV2LeaderboardEntryView row = (TournamentsV2LeaderboardEntryView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.tournaments_v2_leaderboard_entry, parent, false));
                row.setModel(null, getItem(position));
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.leaderboardList)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        TournamentController controller = TournamentController.getInstance();
        String tournamentId = intent.getStringExtra("tournament.id");
        TournamentDto current = controller.getCurrentTournament();
        // Without an explicit id, the fragment falls back to the current tournament found in the
        // controller's cache.
        if (tournamentId == null && current != null) {
            tournamentId = current.getId();
        }
        // With no id from either source, nothing is requested and the unavailable text shows at
        // once.
        if (tournamentId == null) {
            show(null);
            return;
        }
        // The controller also passes null here when the request fails or errors, so a failed load
        // shows as unavailable.
        controller.getLeaderboard(tournamentId, new TournamentController.LeaderboardListener() {
            @Override
            public void onReceive(@Nullable List<LeaderboardEntry> entries) {
                show(entries);
            }
        });
    }

    /** The entries; null (no such tournament) shows the unavailable text. */
    private void show(@Nullable List<LeaderboardEntry> entries) {
        // Clearing first replaces the old board instead of appending to it.
        adapter.clear();
        if (entries != null) {
            adapter.addAll(entries);
        }
        // null shows only the unavailable text, an empty list shows only the empty text, and a
        // list with entries hides both.
        unavailable.setVisibility(entries == null ? View.VISIBLE : View.GONE);
        empty.setVisibility(entries != null && entries.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
