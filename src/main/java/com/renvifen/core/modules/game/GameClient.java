package com.renvifen.core.modules.game;

import com.renvifen.core.modules.game.api.v3.Game;

/**
 * The game-session calls of the Unity-backed client.
 */
public interface GameClient {
    void load(Game game);

    void pause();

    void startTutorialGame();

    void showConfirmGameDialog(Game game);
}
