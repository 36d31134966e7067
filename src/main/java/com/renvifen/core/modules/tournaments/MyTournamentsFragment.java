/*
 * Lists the player's tournament games and opens the right screen when one is tapped. onCreateView
 * builds the list and an adapter that draws each row from a game summary and the controller's
 * cached tournament. onNewIntent fetches all games, then refills the adapter with only the
 * tournament games. The click handler sends a finished game to a post game screen and a running
 * game to the game view flagged as a tournament. Rows, clicks and refills all work through the one
 * adapter field.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.shared.LaunchIntentFragment;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;

import java.util.List;

/**
 * The player's tournament games ("myTournaments.VIEW"): a finished one opens its post game, a
 * running one the game.
 */
public class MyTournamentsFragment extends LaunchIntentFragment {
    /**
     * Shared by row drawing, the click handler and onNewIntent, so onCreateView must run before
     * onNewIntent fills it.
     */
    private ArrayAdapter<GenericGameSummary> adapter;
    private ListView list;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournaments_my_tournaments_fragment, container, false);
        // The resource id is 0 because getView inflates its own row layout and never uses the
        // adapter's default one.
        adapter = new ArrayAdapter<GenericGameSummary>(inflater.getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one, and inflates a new row
                // otherwise.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.tournaments_my_tournament_row, parent, false);
                GenericGameSummary game = getItem(position);
                // The name comes only from the controller's cache. When that cache lacks the
                // tournament, for example before it has been fetched, the row shows the generic
                // "tournament" string.
                TournamentDto tournament = TournamentController.getInstance().getTournamentById(game.getTournamentId());
                ((TextView) row.findViewById(R.id.tournamentGameName)).setText(tournament == null
                        ? gimmeString(R.string.tournament) : tournament.getName());
                ((TextView) row.findViewById(R.id.tournamentGameResult)).setText(Application.getContext().getString(game.isGameOver()
                        ? R.string.tournament_game_finished : R.string.tournament_game_running, game.getPlayer1Score()));
                return row;
            }
        };
        list = (ListView) view.findViewById(R.id.tournamentGames);
        // The empty view shows while the adapter has no items, both before games arrive and when
        // none of them is a tournament game.
        list.setEmptyView(view.findViewById(R.id.tournamentGamesEmpty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                GenericGameSummary game = adapter.getItem(position);
                Intents.Builder builder;
                // A finished game opens a post game screen. Skee-Ball builds use the tournaments
                // v2 post game view, and every other game uses POST_GAME_VIEW.
                if (game.isGameOver()) {
                    builder = new Intents.Builder(Config.GAME == Enums.Games.SKEEBALL ? Intents.TOURNAMENTS_V2_POST_GAME_VIEW : Intents.POST_GAME_VIEW);
                } else {
                    // A running game reopens the game view flagged as a tournament game.
                    builder = new Intents.Builder(Intents.GAME_VIEW).add(Intents.IS_TOURNAMENT, true);
                }
                // Both branches carry the game id, so the target screen can load that game.
                getActivity().startActivity(builder.add(Intents.GAME_ID, game.getGameId()).toIntent());
            }
        });
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only a full result updates the list. The cached and failure callbacks leave whatever the
        // adapter already holds.
        GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
            @Override
            public void onGetGames(List<GenericGameSummary> games) {
                // The adapter is cleared first so repeated intents do not duplicate rows. For
                // example, five games with two in tournaments give two rows.
                adapter.clear();
                for (GenericGameSummary game : games) {
                    if (game.isTournament()) {
                        adapter.add(game);
                    }
                }
            }

            @Override
            public void onCachedGames(List<GenericGameSummary> games) {
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
