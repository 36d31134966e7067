package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the commands that end a turn with the game's local status (after a resign or decline).
 */
public class CommandBuilder {
    public List<Command> endTurn(Game game) {
        JsonObject data = new JsonObject();
        data.addProperty("Status", game.getStatus());
        data.addProperty("WinningPlayerId", game.getWinningPlayerId());
        data.addProperty("ResigningPlayerId", game.getResigningPlayerId());
        List<Command> commands = new ArrayList<Command>();
        commands.add(new Command(Command.END_TURN, data));
        return commands;
    }
}
