package com.renvifen.core.modules.game.api.v3;

/**
 * Kind of a game-list entry; games sort above suggestions.
 */
public enum EntryType {
    Game,
    Suggestion
}
