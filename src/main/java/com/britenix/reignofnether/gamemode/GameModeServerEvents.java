package com.britenix.reignofnether.gamemode;

/** The mode the match is played in; bots and their commands run only in CLASSIC. */
public class GameModeServerEvents {

    /**
     * Starts as CLASSIC and is never reassigned within this class.
     */
    private static GameMode gameMode = GameMode.CLASSIC;

    public static GameMode getGameMode() {
        return gameMode;
    }
}
