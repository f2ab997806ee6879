package com.britenix.reignofnether.util;

/** The playable factions. NONE must stay last: bots pick factions by index, leaving it out. */
public enum Faction {
    VILLAGERS,
    MONSTERS,
    PIGLINS,
    /**
     * Not a playable faction; add new factions above it.
     */
    NONE
}
