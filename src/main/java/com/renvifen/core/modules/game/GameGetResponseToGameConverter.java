package com.renvifen.core.modules.game;

import com.cydero.functional.Function;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;

/**
 * The game of a server answer. A game with no saved turn gets an empty one, so that it starts
 * with a new turn.
 */
public class GameGetResponseToGameConverter implements Function<GameGetResponse, Game> {
    @Override
    public Game evaluate(GameGetResponse response) {
        Game game = response.getGame();
        if (game.getGameData() == null) {
            game.setGameData("{\"Config\":{}}");
        }
        return game;
    }
}
