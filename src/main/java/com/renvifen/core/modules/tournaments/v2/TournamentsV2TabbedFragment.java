/*
 * Runs the tournament screen as two panes switched by tabs: a prizes pane filled by
 * TournamentPrizeFragment.showPrizes on this fragment's own views, and a leaderboard pane that
 * holds a NewLeaderboardsFragment child. Each intent, whether the launch intent or a later one,
 * picks the starting pane, is passed on to the leaderboard child, and reloads the prizes and the
 * tournament name. Enter hands the hosting activity to the tournament controller so it can enter
 * the tournament.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.NewLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

import org.jetbrains.annotations.Nullable;

/**
 * The tournament screen ("tournamentV2Tabbed.VIEW", "tournament.id", else the current tournament):
 * its prizes and a leaderboard tab, shown first for "tournament.show.leaderboard"; Enter enters it.
 */
public class TournamentsV2TabbedFragment extends BaseFragment {
    /**
     * Set in onCreateView and used by the tab switch and the name callback, so neither may run
     * before the view is created.
     */
    private View prizesPane, leaderboardPane;
    private TextView name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournaments_v2_tabbed_fragment, container, false);
        prizesPane = view.findViewById(R.id.prizesPane);
        leaderboardPane = view.findViewById(R.id.leaderboardPane);
        name = (TextView) view.findViewById(R.id.tournamentName);
        view.findViewById(R.id.prizesTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaderboard(false);
            }
        });
        view.findViewById(R.id.leadersTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaderboard(true);
            }
        });
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be a BaseActivity, which the tabbed activity is.
                TournamentController.getInstance().enterTournament((BaseActivity) getActivity(), Enums.StartContext.TournamentMainMenu);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A launchIntent that has been set takes the place of the activity's own intent.
        Intent intent = launchIntent != null ? launchIntent : getActivity().getIntent();
        // After recreation the child fragment manager restores the leaderboard, so it is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            NewLeaderboardsFragment leaderboard = new NewLeaderboardsFragment();
            // commit runs later, so the child has no view yet when onNewIntent runs just below and
            // skips it; the child takes the intent from here instead.
            leaderboard.setLaunchIntent(intent);
            getChildFragmentManager().beginTransaction().add(R.id.leaderboardPane, leaderboard).commit();
        }
        // The first intent goes through the same path as later ones.
        onNewIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (getView() == null) {
            return;
        }
        // Without the extra, the prizes pane is shown.
        showLeaderboard(intent.getBooleanExtra("tournament.show.leaderboard", false));
        BaseFragment leaderboard = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.leaderboardPane);
        if (leaderboard != null && leaderboard.getView() != null) {
            leaderboard.onNewIntent(intent);
        }
        // The listener is only called with a non-null tournament, so the name can be set without a
        // null check.
        TournamentPrizeFragment.showPrizes(getView(), intent.getStringExtra("tournament.id"), new TournamentController.TournamentGetListener() {
            @Override
            public void onReceive(@Nullable TournamentDto tournament) {
                name.setText(tournament.getName());
            }
        });
    }

    /**
     * The panes are exclusive: one is visible and the other is gone.
     */
    private void showLeaderboard(boolean show) {
        leaderboardPane.setVisibility(show ? View.VISIBLE : View.GONE);
        prizesPane.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
