package com.renvifen.core.modules.game;

import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;

/**
 * The local game against a phantom (a friend without an account), stored at its creation.
 */
public class GameGetResponseToPhantomGameConverter extends GameGetResponseToGameConverter {
}
