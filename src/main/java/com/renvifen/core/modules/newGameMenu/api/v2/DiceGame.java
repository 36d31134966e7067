/*
 * Holds a dice game deserialized from a v2 answer and presents it through GenericGameSummary. Most
 * members return exposed fields. The player-relative ones compare player1's user id with
 * currentPlayerId, with a given id or with the device user's id from Preferences, and pick player2
 * whenever they differ. Turn checks treat a game with a game-over date as nobody's turn, and
 * compareTo sorts by last move date, newest first.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.EntryType;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Preferences;

import java.util.Date;

/**
 * A v2 (dice) game: two players with their dice states.
 */
public class DiceGame implements GenericGameSummary {
    /**
     * Selects the slot that getNumberOf5ofaKind reads.
     */
    public enum GamePlayers {
        PLAYER1,
        PLAYER2
    }

    @Expose private String gameId;
    @Expose private String id;
    @Expose private long version;
    @Expose private int status;
    @Expose private long currentPlayerId;
    @Expose private DicePlayer player1;
    @Expose private DicePlayer player2;
    @Expose private String player1Name;
    @Expose private String player2Name;
    @Expose private String opponentPictureUrlMedium;
    @Expose private boolean local;
    @Expose private boolean random;
    @Expose private boolean gameAccepted;
    @Expose private boolean usedBonusRoll;
    @Expose private int bonusRollCount;
    @Expose private int rolledDiceIndex;
    @Expose private String tournamentId;
    @Expose private int tournamentPricePaid;
    @Expose private int projectedScore;
    @Expose private String projectedScoreText;
    @Expose private long winningPlayerId;
    @Expose private long resigningPlayerId;
    @Expose private Date createdDate;
    @Expose private Date lastMoveDate;
    @Expose private Date gameOverDate;
    @Expose private Date lastNudge;
    @Expose private String lastMove;
    @Expose private boolean showEndOfGameOverlay;
    @Expose private int unreadMessageCount;

    /**
     * Reads the stored user id on each call, so the device-relative answers follow whichever user
     * is stored now.
     */
    private static long me() {
        return Preferences.getInstance().getUserId();
    }

    public DicePlayer getPlayer1() {
        return player1;
    }

    public DicePlayer getPlayer2() {
        return player2;
    }

    public void setPlayer1(DicePlayer player1) {
        this.player1 = player1;
    }

    public void setPlayer2(DicePlayer player2) {
        this.player2 = player2;
    }

    public DicePlayer getActivePlayer() {
        // Any id other than player1's picks player2: with player1 42, player2 7 and
        // currentPlayerId 7 it returns player2; getInactivePlayer is the mirror.
        return player1.getUserId() == currentPlayerId ? player1 : player2;
    }

    public DicePlayer getInactivePlayer() {
        return player1.getUserId() == currentPlayerId ? player2 : player1;
    }

    public DicePlayer getDevicePlayer() {
        // Uses the same comparison against the device user; if that user holds neither slot,
        // player2 is returned.
        return player1.getUserId() == me() ? player1 : player2;
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public void setVersion(long version) {
        this.version = version;
    }

    public long getOpponentId() {
        // Same as getOpponentUserId(), relative to the device user.
        return getOpponentUserId();
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    public boolean isGameAccepted() {
        return gameAccepted;
    }

    public void setGameAccepted(boolean gameAccepted) {
        this.gameAccepted = gameAccepted;
    }

    public boolean isUsedBonusRoll() {
        return usedBonusRoll;
    }

    public void setUsedBonusRoll(boolean usedBonusRoll) {
        this.usedBonusRoll = usedBonusRoll;
    }

    public int getBonusRollCount() {
        return bonusRollCount;
    }

    public void setBonusRollCount(int bonusRollCount) {
        this.bonusRollCount = bonusRollCount;
    }

    public int getRolledDiceIndex() {
        return rolledDiceIndex;
    }

    public void setRolledDiceIndex(int rolledDiceIndex) {
        this.rolledDiceIndex = rolledDiceIndex;
    }

    @Override
    public boolean isTournament() {
        // A game counts as a tournament game exactly when it has a tournament id.
        return tournamentId != null;
    }

    public void setProjectedScore(int projectedScore) {
        this.projectedScore = projectedScore;
    }

    public void setProjectedScoreText(String projectedScoreText) {
        this.projectedScoreText = projectedScoreText;
    }

    public int getTournamentPricePaid() {
        return tournamentPricePaid;
    }

    public Date getGameOverDate() {
        return gameOverDate;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isGameOver() {
        // Game over is judged by the game-over date alone, not by status or winningPlayerId.
        return gameOverDate != null;
    }

    public int getNumberOf5ofaKind(GamePlayers player) {
        // Reads the count from the chosen slot; DicePlayer's accessor is package-private, so code
        // in other packages goes through here.
        return (player == GamePlayers.PLAYER1 ? player1 : player2).getFiveOfAKindCount();
    }

    @Override
    public String getTournamentId() {
        return tournamentId;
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
        return lastMoveDate;
    }

    @Override
    public String getOpponentPictureUrlMedium(long userId) {
        // Ignores the userId argument and returns the one stored opponent picture.
        return opponentPictureUrlMedium;
    }

    @Override
    public String getOpponentName(long userId) {
        // Returns the name of the slot not held by userId: with player1 42, asking with 42 gives
        // player2Name and asking with any other id gives player1Name.
        return player1.getUserId() == userId ? player2Name : player1Name;
    }

    @Override
    public long getOpponentUserId(long userId) {
        // Returns the other slot's id the same way, so an id in neither slot yields player1's id.
        return player1.getUserId() == userId ? player2.getUserId() : player1.getUserId();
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
    public boolean isTheirTurn(long userId) {
        // True while the game runs and someone else is current; after game over, both this and
        // isReallyYourTurn are false for every user.
        return !isGameOver() && currentPlayerId != userId;
    }

    @Override
    public boolean isReallyYourTurn(long userId) {
        return !isGameOver() && currentPlayerId == userId;
    }

    @Override
    public long getPlayer1Id() {
        return player1.getUserId();
    }

    @Override
    public int getPlayer1Score() {
        return player1.getScore();
    }

    @Override
    public String getPlayer2Name() {
        return player2Name;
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
        // A v2 game reports a fixed EMPTY device status, is never a phantom game and has no
        // phantom type or id.
        return Enums.DeviceGameStatus.EMPTY;
    }

    @Override
    public boolean isPhantom() {
        return false;
    }

    @Override
    public PhantomUserType getPhantomUserType() {
        return null;
    }

    @Override
    public String getPhantomUserId() {
        return null;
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

    @Override
    public int compareTo(GenericGameSummary other) {
        // Orders newest last move first: theirs.compareTo(mine) is negative when this game's last
        // move is later, so this game sorts ahead. If either date is missing, the two count as
        // equal.
        Date theirs = other.getLastMoveDate();
        if (lastMoveDate == null || theirs == null) {
            return 0;
        }
        return theirs.compareTo(lastMoveDate);
    }
}
