/*
 * Shows the current tournament's name, dates, prize and entry cost, with an Enter button.
 * onCreateView inflates the layout and wires Enter to the controller. onNewIntent reads only the
 * controller's cached current tournament, so it makes no server request. With no cached tournament
 * it shows the unavailable text; otherwise it fills each field from that tournament.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

import java.text.DateFormat;

/**
 * The current tournament's info ("tournamentInfo.VIEW"): its name, dates, prize and entry cost,
 * with Enter; with no tournament, the unavailable text.
 */
public class TournamentInfoFragment extends LaunchIntentFragment {
    /**
     * The inflated root, kept so onNewIntent can fill its child views after onCreateView returns.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tournaments_info_fragment, container, false);
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enter uses the controller's default handler, tagged with the takeover more-info
                // context.
                TournamentController.getInstance().enterTournament((BaseActivity) getActivity(), Enums.StartContext.TournamentTakeoverMoreInfo);
            }
        });
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the cache is read, so this shows unavailable until the controller has fetched
        // tournaments.
        TournamentDto t = TournamentController.getInstance().getCurrentTournament();
        view.findViewById(R.id.tournamentUnavailable).setVisibility(t == null ? View.VISIBLE : View.GONE);
        // On null, the content is made GONE, so it takes no space while the unavailable text
        // shows.
        view.findViewById(R.id.tournamentContent).setVisibility(t == null ? View.GONE : View.VISIBLE);
        if (t == null) {
            return;
        }
        // The medium-length date format uses the device's default locale.
        DateFormat dates = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // A null cost shows the "free" text. Otherwise the cost goes through the prize string
        // function into tournament_entry_cost. A missing start date shows as an empty string in
        // the dates text.
        TournamentCommodity cost = t.getMyEntryCost();
        ((TextView) view.findViewById(R.id.tournamentName)).setText(t.getName());
        ((TextView) view.findViewById(R.id.tournamentDates)).setText(Application.getContext().getString(
                R.string.tournament_dates, t.getStart() == null ? "" : dates.format(t.getStart()), dates.format(t.getEnd())));
        ((TextView) view.findViewById(R.id.tournamentPrize)).setText(t.getPrizeDescription());
        ((TextView) view.findViewById(R.id.tournamentEntryCost)).setText(cost == null ? gimmeString(R.string.tournament_entry_free)
                : Application.getContext().getString(R.string.tournament_entry_cost, TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION.evaluate(cost)));
    }
}
