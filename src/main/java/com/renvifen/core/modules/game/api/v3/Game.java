/*
 * Holds one v3 game in its @Expose fields and answers game-list and turn questions from them,
 * judging each one against the signed-in user's id from Preferences. The status constants it
 * compares come from GenericGameSummary. resignGame, confirmGame and declineGame change only local
 * fields, and CommandBuilder later reads those fields to build an end-turn command. Opponent
 * lookups walk the players list and take names and pictures from the users map. compareTo sorts
 * games with the newest move first.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A v3 game as the server sends it and as it is stored, with the saved turn (gameData) and the
 * commands of a turn not yet accepted by the server.
 */
public class Game implements GenericGameSummary {
    @Expose private String gameId;
    @Expose private int status;
    @Expose private int currentTurn;
    @Expose private long currentPlayerId;
    /** User ids, player 1 first. */
    @Expose private List<Long> players;
    @Expose private Map<Long, User> users;
    @Expose private long version;
    @Expose private String tournamentId;
    @Expose private int tournamentPricePaid;
    @Expose private Enums.StartContext startContext;
    @Expose private PhantomUserType phantomUserType;
    @Expose private String phantomUserId;
    @Expose private long winningPlayerId;
    @Expose private long resigningPlayerId;
    @Expose private int player1Score;
    @Expose private Date createdDate;
    @Expose private Date lastTurnDate;
    @Expose private Date lastNudge;
    @Expose private String lastMove;
    /**
     * The saved turn as text. GameGetResponseToGameConverter gives it a default when the server
     * sends none, and GameManager.saveGame replaces it.
     */
    @Expose private String gameData;
    /**
     * Commands of a turn the server has not accepted yet; they are kept together with
     * waitingToBeSent.
     */
    @Expose private List<Command> commands;
    @Expose private ArrayList<AchievementWithProgressDto> coreAchievements;
    @Expose private boolean waitingToBeSent;
    @Expose private boolean onlySummary;
    @Expose private boolean local;
    @Expose private boolean showEndOfGameOverlay;
    @Expose private int unreadMessageCount;

    /**
     * Reads the id again on each call, so the answers below always follow the user who is signed
     * in now.
     */
    private static long me() {
        return Preferences.getInstance().getUserId();
    }

    public String getGameData() {
        return gameData;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }

    public int getCurrentTurn() {
        return currentTurn;
    }

    public long getCurrentPlayerId() {
        return currentPlayerId;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Enums.StartContext getStartContext() {
        return startContext;
    }

    public int getTournamentPricePaid() {
        return tournamentPricePaid;
    }

    public ArrayList<AchievementWithProgressDto> getCoreAchievements() {
        return coreAchievements;
    }

    /**
     * Records the loss only locally: this user becomes the resigning player and the other player
     * the winner, or 0 if players holds no other id.
     */
    public void resignGame() {
        status = RESIGNED;
        resigningPlayerId = me();
        winningPlayerId = getOpponentUserId();
    }

    public void confirmGame() {
        status = PLAYING;
    }

    /**
     * The user who declines is stored as resigningPlayerId, and winningPlayerId keeps its old
     * value.
     */
    public void declineGame() {
        status = REJECTED;
        resigningPlayerId = me();
    }

    public void setLastTurnDate(Date lastTurnDate) {
        this.lastTurnDate = lastTurnDate;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    public boolean isOnlySummary() {
        return onlySummary;
    }

    public boolean isWaitingToBeSent() {
        return waitingToBeSent;
    }

    public void setWaitingToBeSent(boolean waitingToBeSent) {
        this.waitingToBeSent = waitingToBeSent;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(List<Command> commands) {
        this.commands = commands;
    }

    public List<Long> getPlayers() {
        return players;
    }

    public void setPlayers(List<Long> players) {
        this.players = players;
    }

    public Map<Long, User> getUsers() {
        return users;
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public String getTournamentId() {
        return tournamentId;
    }

    @Override
    public String getId() {
        return gameId;
    }

    @Override
    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public String getLastMove() {
        return lastMove;
    }

    @Override
    public Date getLastMoveDate() {
        return lastTurnDate;
    }

    @Override
    public String getOpponentPictureUrlMedium(long userId) {
        // When no opponent is found the id is 0; an id with no entry in users gives null here.
        User user = users.get(getOpponentUserId(userId));
        return user == null ? null : user.getPictureUrlMedium();
    }

    @Override
    public String getOpponentName(long userId) {
        User user = users.get(getOpponentUserId(userId));
        return user == null ? null : user.getDisplayName();
    }

    @Override
    public long getOpponentUserId(long userId) {
        // Returns the first id that differs from userId. For players [5, 9] and userId 5 the
        // result is 9; for [5, 5] it is 0.
        for (long id : players) {
            if (id != userId) {
                return id;
            }
        }
        return 0;
    }

    @Override
    public long getOpponentUserId() {
        return getOpponentUserId(me());
    }

    @Override
    public boolean isTheirTurn() {
        return isTheirTurn(me());
    }

    @Override
    public boolean isGameOver() {
        // The game is over when it was rejected, or when the status value is WON or any higher
        // value.
        return status == REJECTED || status >= WON;
    }

    @Override
    public boolean isTheirTurn(long userId) {
        // Both turn checks return false once the game is over, so neither player is to move then.
        return !isGameOver() && currentPlayerId != userId;
    }

    @Override
    public boolean isReallyYourTurn(long userId) {
        return !isGameOver() && currentPlayerId == userId;
    }

    @Override
    public long getPlayer1Id() {
        return players.get(0);
    }

    @Override
    public int getPlayer1Score() {
        return player1Score;
    }

    @Override
    public String getPlayer2Name() {
        // Expects at least two players; players.get(1) throws IndexOutOfBoundsException on a
        // shorter list.
        User user = users.get(players.get(1));
        return user == null ? null : user.getDisplayName();
    }

    @Override
    public Date getLastNudge() {
        return lastNudge;
    }

    @Override
    public void setLastNudge(Date date) {
        lastNudge = date;
    }

    @Override
    public Enums.DeviceGameStatus getDeviceGameStatus() {
        // Turns the server status into this user's view of it. For outcomes, the result depends on
        // whether this user is the winner or the resigning player. For example, status WON with
        // winningPlayerId equal to me() gives DEVICE_WON, and any other winner gives DEVICE_LOST.
        boolean mine;
        switch (status) {
            case REQUESTED:
                return Enums.DeviceGameStatus.REQUEST;
            case PLAYING:
                return Enums.DeviceGameStatus.PLAYING;
            case TIED:
                return Enums.DeviceGameStatus.TIED;
            case REJECTED:
                // declineGame stores the decliner in resigningPlayerId, so a rejection counts as
                // this user's when that id is theirs.
                mine = resigningPlayerId == me();
                return mine ? Enums.DeviceGameStatus.DEVICE_REJECTED : Enums.DeviceGameStatus.OPPONENT_REJECTED;
            case WON:
                mine = winningPlayerId == me();
                return mine ? Enums.DeviceGameStatus.DEVICE_WON : Enums.DeviceGameStatus.DEVICE_LOST;
            case RESIGNED:
                mine = resigningPlayerId == me();
                return mine ? Enums.DeviceGameStatus.DEVICE_RESIGNED : Enums.DeviceGameStatus.OPPONENT_RESIGNED;
            // Any status not listed above gives EMPTY.
            default:
                return Enums.DeviceGameStatus.EMPTY;
        }
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public boolean isTournament() {
        // Tournament and phantom games are recognized only by their ids being non-null.
        return tournamentId != null;
    }

    @Override
    public boolean isPhantom() {
        return phantomUserId != null;
    }

    @Override
    public PhantomUserType getPhantomUserType() {
        return phantomUserType;
    }

    @Override
    public String getPhantomUserId() {
        return phantomUserId;
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public boolean shouldShowEndOfGameOverlay() {
        return showEndOfGameOverlay;
    }

    @Override
    public void setShowEndOfGameOverlay(boolean showEndOfGameOverlay) {
        this.showEndOfGameOverlay = showEndOfGameOverlay;
    }

    @Override
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    @Override
    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Game;
    }

    /** Newest move first. */
    @Override
    public int compareTo(GenericGameSummary other) {
        // A game with no move yet is dated by its creation. Example: this game was last moved
        // yesterday and the other was created today with no move. theirs (today) compared to mine
        // (yesterday) is positive, so the newer game sorts first.
        Date mine = getLastMoveDate() == null ? getCreatedDate() : getLastMoveDate();
        Date theirs = other.getLastMoveDate() == null ? other.getCreatedDate() : other.getLastMoveDate();
        // If either date is missing the two games count as equal, and the sort decides their
        // order.
        if (mine == null || theirs == null) {
            return 0;
        }
        return theirs.compareTo(mine);
    }
}
