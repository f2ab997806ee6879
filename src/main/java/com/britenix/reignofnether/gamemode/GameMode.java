package com.britenix.reignofnether.gamemode;

/** The available play modes; {@link #NONE} means no mode is set. */
public enum GameMode {
    CLASSIC,
    SURVIVAL,
    SANDBOX,
    /**
     * NONE is an ordinary constant, so test for it explicitly.
     */
    NONE
}
