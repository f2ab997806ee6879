package com.britenix.reignofnether.bot.ml;

/**
 * Types of actions the bot can take
 */
public enum ActionType {
    /**
     * Constant order sets ordinal values, so reordering changes any code that relies on ordinal or
     * ordering.
     */
    GATHER_RESOURCES,
    BUILD_ECONOMIC,
    BUILD_MILITARY,
    PRODUCE_WORKERS,
    PRODUCE_MILITARY,
    ATTACK,
    DEFEND,
    EXPAND,
    RESEARCH,
    SCOUT,
    UPGRADE,
    RETREAT,
    ECONOMIC_DECISION,
    MILITARY_DECISION,
    STRATEGIC_DECISION,
    NONE
}
