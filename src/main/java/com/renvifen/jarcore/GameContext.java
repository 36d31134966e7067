package com.renvifen.jarcore;

/** The API version and game name that every request to the game server carries. */
public class GameContext {
    private static final GameContext instance = new GameContext();

    private int apiVersion;
    private String gameName;

    public static GameContext getInstance() {
        return instance;
    }

    public void setApi(int apiVersion, String gameName) {
        this.apiVersion = apiVersion;
        this.gameName = gameName;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public String getGameName() {
        return gameName;
    }
}
