package com.britenix.reignofnether.bot.ml;

// Game phases, determined by game time and number of buildings
public enum GamePhase {
    /**
     * Order runs from earliest to latest phase; setGameTiming assigns these.
     */
    EARLY_GAME,
    MID_GAME,
    LATE_GAME
}
