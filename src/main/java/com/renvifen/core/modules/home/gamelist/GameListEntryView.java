/*
 * A single row of the home game list, showing either a game summary or a suggested opponent or
 * tournament. setItem dispatches on the item's runtime type to setGame or setSuggestedUser. Each
 * of these sets the texts, background, avatar, button state and click handlers. Rows are reused,
 * so every bind path resets the listeners and visibilities that another path may have set.
 * onFinishInflate must run before any bind, because it looks up every child view. An action
 * listener must be set before any click, because the handlers call it without a null check. The
 * game controller, chosen by API version, is used to recognise the game currently open on large
 * tablets.
 */
package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Populatable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameController;
import com.renvifen.core.modules.game.V2GameController;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.widgets.ScalingTextView;

import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameListEntryView extends LinearLayout implements Populatable<GameListEntry> {
    /**
     * The number of ms to show as nudge initially
     */
    public static final long NUDGE_TIMEOUT = DateUtils.DAY_IN_MILLIS;
    /**
     * Each format is built once from a string resource and filled with a single-element argument
     * array, as in the calls to format below.
     */
    protected static final MessageFormat LAST_SEEN_X = Application.getFormatForStringResource(R.string.eoto_start_last_seen);
    protected static final MessageFormat SUGGESTED_TOURNAMENT_BOTTOM = Application.getFormatForStringResource(R.string.suggested_tournament_bottom);
    protected static final MessageFormat GAME_REQUESTED_X = Application.getFormatForStringResource(R.string.game_requested_x);
    protected static final MessageFormat LAST_TURN = Application.getFormatForStringResource(R.string.last_turn);
    protected ScalingTextView gameOpponent;
    protected ScalingTextView suggestedUserTextView;
    protected TextView gameStarted;
    protected TextView gameLastMove;
    protected LinearLayout background;
    protected TextView gameResult;
    protected ImageView userPicture;
    protected View gameClickable;
    protected LinearLayout gameInfoContainer;
    protected View actionButtonContainer;
    protected View pictureContainer;
    protected GameListButton actionButton;
    protected View spinner;
    protected TextView msgCount;
    /**
     * Formats a date as abbreviated month, day and 12-hour time with AM/PM. It is used for the
     * started line.
     */
    protected Format formatter = new SimpleDateFormat("MMM d, h:mm a");
    private GameController gameController;
    private OnGameListEntryActionListener actionListener;

    public GameListEntryView(Context context) {
        super(context);
        // In the layout editor's edit mode no controller is fetched, so gameController stays null.
        // The attribute-set constructor below has no such check.
        if (!isInEditMode()) {
            // An API version above 2 selects the bridge controller. Versions 2 and below select
            // the V2 controller.
            if (Config.API_VERSION > 2) {
                gameController = BridgeGameController.getInstance();
            } else {
                gameController = V2GameController.getInstance();
            }
        }
    }

    public GameListEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Config.API_VERSION > 2) {
            gameController = BridgeGameController.getInstance();
        } else {
            gameController = V2GameController.getInstance();
        }
    }

    public void setActionListener(OnGameListEntryActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Resets state that a reused row may carry over from setGame. The spinner is hidden, the
     * unread count is made invisible (it keeps its layout space), and the long-click delete
     * handler is removed.
     */
    public void setSuggestedUser(final SuggestedUser user) {
        spinner.setVisibility(GONE);
        msgCount.setVisibility(View.INVISIBLE);
        gameClickable.setOnLongClickListener(null);
        background.setBackgroundResource(R.drawable.home_gamelist_game_suggestion_background_states);
        // suggestedUserTextView and gameOpponent are the same view (see onFinishInflate), so this
        // also changes the game title view.
        suggestedUserTextView.setSingleLine();
        String opponent = user.getDisplayName();
        if (Config.isLargeTablet()) {
            gameOpponent.setTextAppearance(Application.getContext(), R.style.menu_game_title);
            gameStarted.setTextAppearance(Application.getContext(), R.style.menu_game_started);
            gameLastMove.setTextAppearance(Application.getContext(), R.style.menu_game_move);
        }
        suggestedUserTextView.setText(opponent);
        gameStarted.setVisibility(View.GONE);
        gameResult.setVisibility(VISIBLE);
        // Any suggestion type other than Tournament offers a game start. Tournament suggestions
        // offer entry into the current tournament.
        if (user.getType() != SuggestedUser.SuggestedUserType.Tournament) {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_START);
            // The same listener serves both the button and the whole row. It swaps the button for
            // the spinner before notifying the listener, so the row shows progress until it is
            // bound again.
            View.OnClickListener startGameListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionButton.setVisibility(GONE);
                    spinner.setVisibility(VISIBLE);
                    actionListener.onStartGame(user);
                }
            };
            actionButton.setOnClickListener(startGameListener);
            gameClickable.setOnClickListener(startGameListener);
            gameResult.setText(Application.getContext().getString(R.string.start_game_with));
            gameLastMove.setText(LAST_SEEN_X.format(new String[]{TimeAgoParser.getFrom(user.getLastLoginDate(), 1209600)}));
        } else {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_ENTER);
            View.OnClickListener startTournamentListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionButton.setVisibility(GONE);
                    spinner.setVisibility(VISIBLE);
                    actionListener.onEnterTournament(user);
                }
            };
            actionButton.setOnClickListener(startTournamentListener);
            gameClickable.setOnClickListener(startTournamentListener);
            TournamentDto currentTournament = TournamentController.getInstance().getCurrentTournament();
            gameResult.setText(R.string.suggested_tournament_top);
            // Without a current tournament, gameLastMove is left empty.
            gameLastMove.setText("");
            // Only when a current tournament exists is its prize description shown on the bottom
            // line.
            if (currentTournament != null)
                gameLastMove.setText(SUGGESTED_TOURNAMENT_BOTTOM.format(new Object[]{currentTournament.getPrizeDescription()}));
        }
        Avatars.setAvatar(userPicture, user);
    }

    /**
     * Label priority for the opponent text: a local game shows the local-game label, even when it
     * is also a tournament. Otherwise a tournament game shows the tournament name, or a generic
     * tournament label if the controller has no such tournament. All other games show the opponent
     * name.
     */
    public void setGame(final GenericGameSummary game) {
        long userId = Preferences.getInstance().getUserId();
        setBackground(game);
        gameOpponent.setSingleLine();
        String opponent = game.getOpponentName(userId);
        if (game.isTournament()) {
            TournamentDto tournamentDto = TournamentController.getInstance().getTournamentById(game.getTournamentId());
            if (tournamentDto == null) {
                opponent = Application.getContext().getString(R.string.tournament);
            } else {
                opponent = tournamentDto.getName();
            }
        }
        if (game.isLocal())
            opponent = Application.getContext().getString(R.string.local_game);
        gameOpponent.setText(opponent);
        gameStarted.setText(Application.getContext().getString(R.string.game_started) + " " + formatter.format(game.getCreatedDate()));
        Date dateLastMove = game.getLastMoveDate();
        String lastMove = game.getLastMove();
        // Unread chat counts are looked up only for non-local games. A zero count hides the badge
        // but keeps its layout space.
        if (!game.isLocal()) {
            int unreadCount = ChatManager.getInstance().getRoomForGameSummary(game).getUnreadCount();
            if (unreadCount > 0) {
                msgCount.setVisibility(VISIBLE);
                msgCount.setText(Integer.toString(unreadCount));
            } else {
                msgCount.setVisibility(View.INVISIBLE);
            }
        } else {
            msgCount.setVisibility(View.INVISIBLE);
        }
        // Requested and expired games take priority over everything else. Next comes the last-move
        // text with a relative time appended, then a last-turn line, then the no-turns text.
        if (game.getStatus() == GenericGameSummary.REQUESTED) {
            lastMove = GAME_REQUESTED_X.format(new String[]{TimeAgoParser.getFrom(game.getCreatedDate(), 1209600)});
        } else if (game.getStatus() == GenericGameSummary.EXPIRED) {
            lastMove = "";
        } else if (lastMove != null && lastMove.length() > 0) {
            lastMove += ", " + TimeAgoParser.getFrom(dateLastMove, 1209600);
        } else if (dateLastMove != null && dateLastMove.getTime() != 0) {
            lastMove = LAST_TURN.format(new String[]{TimeAgoParser.getFrom(dateLastMove, 1209600)});
        } else {
            lastMove = Application.getContext().getString(R.string.played_noturns);
        }
        // For finished games the last-move text computed above is replaced. It becomes the
        // last-turn line, or empty when there is no last move date. The result line replaces the
        // started line.
        if (game.isGameOver() && !game.isTournament()) {
            String result = Application.getContext().getString(R.string.game_over_caps);
            // Statuses not listed below keep the default game-over text.
            switch (game.getStatus()) {
                case GenericGameSummary.REJECTED:
                    // When the current user is player 1, a rejection means the other side
                    // declined. Otherwise the current user did the declining.
                    result = Application.getContext().getString(game.getPlayer1Id() == userId ? R.string.you_were_declined_by : R.string.you_declined);
                    break;
                case GenericGameSummary.WON:
                    result = Application.getContext().getString(game.getWinningPlayerId() == userId ? R.string.you_beat_plain : R.string.you_were_beaten_by_plain);
                    break;
                case GenericGameSummary.TIED:
                    result = Application.getContext().getString(R.string.you_tied_with);
                    break;
                case GenericGameSummary.RESIGNED:
                    result = Application.getContext().getString(game.getResigningPlayerId() == userId ? R.string.you_forfeited_against : R.string.forfeit_by);
                    break;
                default:
                    break;
            }
            gameResult.setText(result);
            if (dateLastMove != null) {
                lastMove = LAST_TURN.format(new String[]{TimeAgoParser.getFrom(dateLastMove, 1209600)});
            } else {
                lastMove = Application.getContext().getString(R.string.empty_string);
            }
            gameResult.setVisibility(VISIBLE);
            gameStarted.setVisibility(GONE);
            bindGameOver(game);
        } else if (game.isGameOver() && game.isTournament()) {
            String result = Application.getContext().getString(R.string.you_entered);
            gameResult.setText(result);
            if (dateLastMove == null) {
                lastMove = "";
            } else {
                lastMove = LAST_TURN.format(new String[]{TimeAgoParser.getFrom(dateLastMove, 1209600)});
            }
            gameResult.setVisibility(VISIBLE);
            gameStarted.setVisibility(GONE);
            bindGameOver(game);
        } else {
            gameResult.setVisibility(GONE);
            gameStarted.setVisibility(VISIBLE);
            // Clears any long-click delete handler left on a reused row by bindGameOver. Only
            // finished games can be deleted by long click.
            gameClickable.setOnLongClickListener(null);
            if (game.isReallyYourTurn(userId)) {
                bindYourTurn(game);
            } else {
                bindTheirTurn(game);
            }
        }
        // lastMove holds whichever value the last branch above assigned.
        gameLastMove.setText(lastMove);
        if (Config.isLargeTablet()) {
            boolean isActiveGame = false;
            // The row counts as the active game when its id equals the id of the game summary the
            // controller currently holds.
            if (gameController.getGameSummary() != null && gameController.getGameSummary().getGameId().equals(game.getGameId())) {
                isActiveGame = true;
            }
            if (isActiveGame) {
                // Opaque white text marks the open game's row on large tablets.
                gameOpponent.setTextColor(0xffffffff);
                gameStarted.setTextColor(0xffffffff);
                gameLastMove.setTextColor(0xffffffff);
                // The action button of the open game does nothing, except for rematch
                if (actionButton.getCurrentState() != GameListButton.ButtonState.BUTTON_STATE_REMATCH) {
                    // The no-op listener replaces whatever handler the bind method just installed.
                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            } else {
                // Other rows get their text styles reapplied. A reused row that was highlighted as
                // the active game has had its text colours set directly above.
                gameOpponent.setTextAppearance(Application.getContext(), R.style.menu_game_title);
                gameStarted.setTextAppearance(Application.getContext(), R.style.menu_game_started);
                gameLastMove.setTextAppearance(Application.getContext(), R.style.menu_game_move);
            }
        }
        // The avatar is reloaded on every bind, since rows with the same label can differ.
        Avatars.setAvatar(userPicture, game, userId);
    }

    /**
     * Also sets up NUDGE handlers
     */
    private void bindTheirTurn(final GenericGameSummary game) {
        // Clicking the row opens the game even though it is the opponent's turn. The action button
        // handles nudging.
        spinner.setVisibility(GONE);
        actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_NUDGE);
        gameClickable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actionListener.onPlay(game);
            }
        });

        // Nudge timing example with NUDGE_TIMEOUT at 86,400,000 ms: a last move 72,000,000 ms ago
        // leaves 14,400,000 ms remaining. A last move 108,000,000 ms ago gives -21,600,000. With
        // no last move date, remaining stays 0.
        long now = new Date().getTime();
        long remaining = 0;
        if (game.getLastMoveDate() != null) {
            remaining = NUDGE_TIMEOUT - (now - game.getLastMoveDate().getTime());
        }
        // Fall back to the last nudge once the move timeout has passed
        if (game.getLastNudge() != null && remaining < 0) {
            // Once the move-based window has passed, a nudge within the last day restarts the
            // countdown from the time of that nudge.
            remaining = NUDGE_TIMEOUT - (now - game.getLastNudge().getTime());
        }
        // A final copy is needed so that the click handlers below can capture it.
        final long left = remaining;
        // While time remains, the button is disabled, and its handler still reports the positive
        // time left.
        if (left > 0) {
            actionButton.setEnabled(false);
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onNudge(game, left);
                }
            });
        } else {
            // When no time remains (left is zero or negative), one tap sets the nudge state,
            // disables the button and notifies the listener with that value.
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_NUDGE);
                    actionButton.setEnabled(false);
                    actionListener.onNudge(game, left);
                }

            });
        }
    }

    /**
     * Binds a finished game. A long click requests deletion (returning true consumes the event),
     * and a click opens the game. The button offers tournament entry for tournament games and a
     * rematch for the rest.
     */
    private void bindGameOver(final GenericGameSummary game) {
        spinner.setVisibility(GONE);
        gameClickable.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                actionListener.onDelete(game);
                return true;
            }
        });
        gameClickable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actionListener.onPlay(game);
            }
        });
        if (game.isTournament()) {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_ENTER);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    actionListener.onEnterTournament(game);
                }
            });
        } else {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_REMATCH);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    actionListener.onRematch(game);
                }
            });
        }
    }

    /**
     * Also sets up PLAY handlers
     */
    protected void bindYourTurn(final GenericGameSummary game) {
        spinner.setVisibility(GONE);
        // The button is swapped for the spinner on click unless the API version is 2 or below on a
        // large tablet. In that case the button stays visible.
        OnClickListener onPlayListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With API version 2 or below on a large tablet, the button is not swapped for the
                // spinner, so the row looks unchanged after the tap.
                if (Config.API_VERSION > 2 || !Config.isLargeTablet()) {
                    actionButton.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }
                actionListener.onPlay(game);
            }
        };
        gameClickable.setOnClickListener(onPlayListener);
        actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_PLAY);
        actionButton.setOnClickListener(onPlayListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // background and gameClickable refer to one view, and so do suggestedUserTextView and
        // gameOpponent. Each pair is two names for the same child.
        background = (LinearLayout) findViewById(R.id.gameClickable);
        suggestedUserTextView = (ScalingTextView) findViewById(R.id.gameOpponent);
        actionButton = (GameListButton) findViewById(R.id.gamelistButton);
        gameClickable = background;
        gameOpponent = suggestedUserTextView;
        gameStarted = (TextView) findViewById(R.id.gameStartedText);
        gameLastMove = (TextView) findViewById(R.id.gameLastMoveText);
        gameResult = (TextView) findViewById(R.id.gameResultText);
        msgCount = (TextView) findViewById(R.id.chatMessageCount);
        userPicture = (ImageView) findViewById(R.id.gameUserPicture);
        spinner = findViewById(R.id.gamelistSpinner);
        pictureContainer = findViewById(R.id.pictureContainer);
        gameInfoContainer = (LinearLayout) findViewById(R.id.gameInfoContainer);
        actionButtonContainer = findViewById(R.id.actionButtonContainer);
    }

    /**
     * The background is chosen in order: on large tablets the open game is shown in blue, then
     * tournament games get the tournament background, and everything else gets the default states.
     */
    protected void setBackground(GenericGameSummary game) {
        GenericGameSummary bridgeGame = gameController.getGameSummary();
        if (Config.isLargeTablet() && bridgeGame != null && bridgeGame.getGameId().equals(game.getGameId())) {
            background.setBackgroundResource(R.drawable.home_gamelist_game_background_blue);
        } else if (game != null && game.isTournament()) {
            background.setBackgroundResource(R.drawable.home_gamelist_game_tournament_background_states);
        } else {
            background.setBackgroundResource(R.drawable.home_gamelist_game_background_states);
        }
    }

    /**
     * Items matching neither type leave the row unchanged. An item implementing both types would
     * be bound twice, and the suggested-user bind would run last.
     */
    @Override
    public void setItem(GameListEntry item) {
        if (item instanceof GenericGameSummary) {
            GenericGameSummary summary = (GenericGameSummary) item;
            setGame(summary);
        }
        if (item instanceof SuggestedUser) {
            SuggestedUser user = (SuggestedUser) item;
            setSuggestedUser(user);
        }
    }

    /**
     * The row's callbacks for user actions. onNudge receives the milliseconds left in the nudge
     * window, which is positive while the window is still open and zero or negative otherwise.
     */
    public interface OnGameListEntryActionListener {

        void onStartGame(SuggestedUser user);

        void onEnterTournament(SuggestedUser user);

        void onEnterTournament(GenericGameSummary game);

        void onNudge(GenericGameSummary game, long timeLeft);

        void onPlay(GenericGameSummary game);

        void onRematch(GenericGameSummary game);

        void onDelete(GenericGameSummary game);
    }
}
