package com.britenix.reignofnether.bot.ml;

/**
 * Strategic priorities for bot behavior
 */
public enum StrategicPriority {
    /**
     * No code here reads these constants, so their order carries no meaning.
     */
    ECONOMY,
    MILITARY,
    EXPANSION,
    TECHNOLOGY,
    DEFENSE
}
