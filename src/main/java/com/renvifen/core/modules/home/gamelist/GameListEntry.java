package com.renvifen.core.modules.home.gamelist;

import com.renvifen.core.modules.game.api.v3.EntryType;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * One row of the game list: a game or a suggestion. Rows are grouped into your turn, their turn
 * and game over, then sorted by entry type and newest date.
 */
public interface GameListEntry {
    boolean isGameOver();

    boolean isTheirTurn();

    @Nullable
    Date getLastMoveDate();

    Date getCreatedDate();

    EntryType getEntryType();

    boolean isTournament();
}
