/*
 * Keeps the player's achievements fetched from the server and, per game, the achievements whose
 * progress that game reported, behind a singleton made on first use. update fetches the list,
 * keeps any higher progress a game holds, replaces the list and posts a refresh event. track
 * applies a game's reported progress to matching incomplete achievements, records them under that
 * game and posts a completion event. The objects track records are the same objects held in the
 * main list, so progress it applies shows in both.
 */
package com.renvifen.core.modules.achievements;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's achievements from the server, the progress the game reports on them, and each
 * game's own progress.
 */
public class AchievementManager {
    /** Posted on the event bus when an achievement changes; event 200 means completed. */
    public static class AchievementEvent {
        /**
         * Kind of change: 0 is posted after a fetch with a null achievement, and 200 on completion
         * with the completed achievement.
         */
        public int event;
        public AchievementWithProgressDto achievement;

        AchievementEvent(int event, AchievementWithProgressDto achievement) {
            this.event = event;
            this.achievement = achievement;
        }
    }

    private static class AchievementsGetRequest extends APIRequest {
        AchievementsGetRequest() {
            super(Request.Method.GET, "v3/achievements");
        }
    }

    private static AchievementManager instance;

    /**
     * Replaced whole by each successful fetch; it is empty until the first fetch, so update
     * fetches even when not forced.
     */
    private List<AchievementWithProgressDto> achievements = new ArrayList<AchievementWithProgressDto>();
    /**
     * Game id to the achievements that game has reported progress on; written by track and
     * setProgressPerGame, and read back by update's merge.
     */
    private final Map<String, List<AchievementWithProgressDto>> progressPerGame = new HashMap<String, List<AchievementWithProgressDto>>();

    public static boolean achievementsEnabled() {
        return Application.getContext().getResources().getBoolean(R.bool.achievements_enabled);
    }

    public static AchievementManager getInstance() {
        if (instance == null) {
            instance = new AchievementManager();
        }
        return instance;
    }

    /**
     * Fetches only when forced or when nothing has been fetched yet; the reply arrives later
     * through the callback, so callers learn of the new list only from the posted event.
     */
    public void update(boolean force) {
        if (force || achievements.isEmpty()) {
            APIAsyncClient.run(new AchievementsGetRequest(), new TypedAsyncHttpResponseHandler<List<AchievementWithProgressDto>>(
                    new TypeToken<APIResponse<List<AchievementWithProgressDto>>>() { }) {
                @Override
                public void onSuccess(APIResponse<List<AchievementWithProgressDto>> response) {
                    List<AchievementWithProgressDto> fromServer = response.getData();
                    // A reply without data keeps the old list and posts no event.
                    if (fromServer != null) {
                        // Progress that a game holds and the server does not yet hold stays.
                        for (String gameId : progressPerGame.keySet()) {
                            for (AchievementWithProgressDto a : getProgressPerGame(gameId)) {
                                // Matches by the DTO's equals; e.g. server progress 3 against a
                                // game's 5 keeps the game's object with 5, while server progress 7
                                // beats 5 and stays.
                                int i = fromServer.indexOf(a);
                                if (i >= 0 && fromServer.get(i).getMetricProgress() < a.getMetricProgress()) {
                                    fromServer.set(i, a);
                                }
                            }
                        }
                        achievements = fromServer;
                        Application.getEventBus().post(new AchievementEvent(0, null));
                    }
                }
            });
        }
    }

    /**
     * Counts achievements waiting for completion, whether the server or the client marked them so.
     */
    public int countReadyForCompletion() {
        int count = 0;
        for (AchievementWithProgressDto a : achievements) {
            if (a.getStatus() == Enums.AchievementStatus.ReadyForCompletion
                    || a.getStatus() == Enums.AchievementStatus.ClientMarkedReadyForCompletion) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies the progress to the incomplete achievements on its metric, each of which then stands
     * in the game's progress that its turn posts; one that reaches its quantity is announced as
     * completed (event 200).
     */
    public void track(String gameId, ProgressDto progress) {
        // Works on a copy, so the stored list changes only at the final put, which runs even when
        // nothing matches.
        List<AchievementWithProgressDto> perGame = new ArrayList<AchievementWithProgressDto>(getProgressPerGame(gameId));
        for (AchievementWithProgressDto a : achievements) {
            // A null metric matches nothing; otherwise it may equal either the public or the
            // internal metric name.
            if (a.getStatus() == Enums.AchievementStatus.Incomplete && progress.getMetric() != null
                    && (progress.getMetric().equals(a.getMetric()) || progress.getMetric().equals(a.getInternalMetric()))) {
                // SET mode replaces progress with the amount, any other mode adds it: progress 3
                // and amount 2 give 5. The boolean is whether this reached completion.
                boolean complete = a.getIncrementMode() == Enums.AchievementIncrementMode.SET
                        ? a.setProgress(progress.getAmount()) : a.addProgress(progress.getAmount());
                // Removes earlier entries with the same id, walking backwards so a removal does
                // not shift indexes still to visit; each achievement then appears once, at the
                // end.
                for (int i = perGame.size() - 1; i >= 0; i--) {
                    if (perGame.get(i).getId() == a.getId()) {
                        perGame.remove(i);
                    }
                }
                perGame.add(a);
                if (complete) {
                    Application.getEventBus().post(new AchievementEvent(200, a));
                }
            }
        }
        progressPerGame.put(gameId, perGame);
    }

    /**
     * Filters by type alone, so goals of every status come back, in list order.
     */
    public List<AchievementWithProgressDto> getCompletedAndActiveGoals() {
        List<AchievementWithProgressDto> goals = new ArrayList<AchievementWithProgressDto>();
        for (AchievementWithProgressDto a : achievements) {
            if (a.getType() == Enums.AchievementType.Goal) {
                goals.add(a);
            }
        }
        return goals;
    }

    /**
     * Stores the given list itself, replacing whatever track recorded for that game.
     */
    public void setProgressPerGame(String gameId, List<AchievementWithProgressDto> progress) {
        progressPerGame.put(gameId, progress);
    }

    /** Never null: a game with no progress has an empty list. */
    public List<AchievementWithProgressDto> getProgressPerGame(String gameId) {
        // The empty list returned for an unknown game is not stored, so adding to it records
        // nothing.
        List<AchievementWithProgressDto> progress = progressPerGame.get(gameId);
        return progress == null ? new ArrayList<AchievementWithProgressDto>() : progress;
    }
}
