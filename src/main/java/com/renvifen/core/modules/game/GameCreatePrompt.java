/*
 * Builds a yes/no dialog asking whether to start a game with a named user; only the static factory
 * makes one, and show displays it. Yes asks CreateGameDataSource to create the game with the user
 * id and start context; on success the game screen opens with the new game id. No just closes the
 * dialog.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;

import org.jetbrains.annotations.NotNull;

/**
 * Asks whether to start a game with a user, and opens the game once it is created.
 */
public class GameCreatePrompt {
    private final AlertDialog.Builder builder;

    private GameCreatePrompt(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    /**
     * The activity is held by the listeners and used to start the game screen once the
     * asynchronous create answers, which can be after the dialog is gone.
     */
    public static GameCreatePrompt getDefaultCreatePrompt(final Activity activity, final long userId, String name,
                                                          final Enums.StartContext startContext) {
        return new GameCreatePrompt(new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.game_create_prompt, name))
                .setNegativeButton(R.string.general_no, null)
                .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CreateGameDataSource.createGame(userId, true, new CreateGameDataSource.GameCreateListener() {
                            @Override
                            public void onGameCreated(@NotNull String gameId) {
                                activity.startActivity(new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent());
                            }

                            @Override
                            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                            }
                        }, startContext);
                    }
                }));
    }

    public void show() {
        builder.show();
    }
}
