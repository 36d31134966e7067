/*
 * Read contract for one game summary shown in the game list. It exposes the status code, players,
 * scores, last move, turn checks and tournament, phantom and local flags. Being Comparable lets
 * summaries be sorted against each other. Besides getters it declares three setters, for the last
 * nudge date, the version and the end-of-game overlay flag, so implementations carry mutable
 * state.
 */
package com.renvifen.core.db.models.interfaces;

import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.home.gamelist.GameListEntry;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public interface GenericGameSummary extends Comparable<GenericGameSummary>, GameListEntry {

    /**
     * Integer status codes: EMPTY is -1 and the rest run from 1 to 7, with no constant for 0.
     */
    public static final int EMPTY      = -1;
    public static final int REQUESTED  = 1;
    public static final int REJECTED   = 2;
    public static final int PLAYING    = 3;
    public static final int WON        = 4;
    public static final int TIED       = 5;
    public static final int RESIGNED   = 6;
    public static final int EXPIRED    = 7;

    int getStatus();
    String getGameId();
    String getTournamentId();
    String getId();
    long getWinningPlayerId();
    Date getCreatedDate();

    /**
     *
     * @return The last game move.
     */
    String getLastMove();

    /**
     *
     * @return The date of the last move.
     */
    @Nullable
    Date getLastMoveDate();
    String getOpponentPictureUrlMedium(long userId);

    String getOpponentName(long userId);

    long getOpponentUserId(long userId);

    /**
     * Both getOpponentUserId and isTheirTurn come in forms with and without a userId argument.
     */
    long getOpponentUserId();

    boolean isTheirTurn();

    boolean isGameOver();

    boolean isTheirTurn(long userId);

    boolean isReallyYourTurn(long userId);

    long getPlayer1Id();

    int getPlayer1Score();

    String getPlayer2Name();

    Date getLastNudge();

    void setLastNudge(Date date);

    Enums.DeviceGameStatus getDeviceGameStatus();

    long getVersion();

    void setVersion(long internalVersion);

    boolean isTournament();

    boolean isPhantom();

    PhantomUserType getPhantomUserType();

    String getPhantomUserId();

    boolean isLocal();

    boolean shouldShowEndOfGameOverlay();

    int getUnreadMessageCount();

    long getResigningPlayerId();

    void setShowEndOfGameOverlay(boolean showEndOfGameOverlay);

}
