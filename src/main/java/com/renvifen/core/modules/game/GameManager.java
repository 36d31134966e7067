package com.renvifen.core.modules.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvifen.bridge.BridgeData;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.game.api.v3.Command;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.game.api.v3.TurnCreateRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns of the current v3 game: the commands of a played turn, and the saved turn in storage.
 */
class GameManager {
    /**
     * The end-turn command carries the turn (as the next turn's game data), the status and the
     * scores. The game is stored with it, waiting to be sent, until the server has it.
     */
    static List<Command> playTurn(Game game, GenericTurnConfig config, GenericTurnResults results) {
        JsonObject data = new JsonObject();
        data.addProperty("Status", game.getStatus());
        data.addProperty("WinningPlayerId", results.getWinningPlayerId());
        data.add("Scores", JsonParser.getDeserializingInstance().toJsonTree(results.getScores()));
        data.addProperty("GameData", saved(config, null, results));
        List<Command> commands = new ArrayList<Command>();
        commands.add(new Command(Command.END_TURN, data));
        saveGame(config, null, results, true, commands);
        return commands;
    }

    /**
     * Stores the current game with the turn so far, which load() then restores.
     */
    static void saveGame(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results,
                         boolean waitingToBeSent, List<Command> commands) {
        Game game = BridgeGameController.getInstance().getGame();
        if (game != null) {
            if (state != null) {
                game.setGameData(saved(config, state, results));
            }
            game.setWaitingToBeSent(waitingToBeSent);
            game.setCommands(commands);
            Application.getStorage().put(game.getGameId(), game);
        }
    }

    private static String saved(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
        BridgeData<GenericTurnResults, GenericTurnConfig> data = new BridgeData<>(BridgeData.BridgeMessage.COMMAND_UNITY_RESTORE_TURN);
        data.setConfig(config);
        data.setState(state);
        data.setResults(results);
        return data.toString();
    }

    /**
     * Tells the server that this user accepted the challenge.
     */
    static void confirmGame(Game game) {
        List<Command> commands = new ArrayList<Command>();
        commands.add(new Command(Command.CONFIRM, new JsonObject()));
        APIAsyncClient.run(new TurnCreateRequest(game.getGameId(), commands, game.getVersion()), DefaultHttpResponseHandler.INSTANCE);
    }
}
