/*
 * Holds the data of a v2 game answer: the DiceGame plus the bonus roll count, projected score,
 * prompt and chat messages sent with it.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a v2 game answer.
 */
public class V2GameGetResponse {
    @Expose private DiceGame game;
    @Expose private int bonusRollCount;
    @Expose private int projectedScore;
    @Expose private String prompt;
    /**
     * Starts as an empty list, so getMessages gives an empty list rather than null when the answer
     * has no messages field.
     */
    @Expose private List<Message> messages = new ArrayList<Message>();

    public DiceGame getGame() {
        return game;
    }

    public int getBonusRollCount() {
        return bonusRollCount;
    }

    public int getProjectedScore() {
        return projectedScore;
    }

    public String getPrompt() {
        return prompt;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
