/*
 * Base of the game controllers: subclasses supply the current game's summary and load games by id,
 * and call the protected notifiers to tell every registered listener about loads, posted turns and
 * failures.
 */
package com.renvifen.core.modules.game;

import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the game controllers: holds the current game and tells its listeners about loads.
 */
public abstract class GameController {

    public interface LoadGameListener {
        void onGameLoaded();

        void onTurnPosted();

        void onFailedToLoad(FailureReason reason);
    }

    /**
     * Keeps insertion order and no duplicates, so a listener registered twice is called once, in
     * the order it was first added.
     */
    private final Set<LoadGameListener> listeners = new LinkedHashSet<LoadGameListener>();

    public void registerLoadGameListener(LoadGameListener listener) {
        listeners.add(listener);
    }

    public void unregisterLoadGameListener(LoadGameListener listener) {
        listeners.remove(listener);
    }

    protected void onGameLoaded() {
        // Iterates a copy, so a listener may register or unregister during its callback without a
        // ConcurrentModificationException.
        for (LoadGameListener l : new ArrayList<LoadGameListener>(listeners)) {
            l.onGameLoaded();
        }
    }

    protected void onTurnPosted() {
        for (LoadGameListener l : new ArrayList<LoadGameListener>(listeners)) {
            l.onTurnPosted();
        }
    }

    protected void onFailedToLoad(FailureReason reason) {
        for (LoadGameListener l : new ArrayList<LoadGameListener>(listeners)) {
            l.onFailedToLoad(reason);
        }
    }

    @Nullable
    public abstract GenericGameSummary getGameSummary();

    public abstract void loadGameById(String gameId);
}
