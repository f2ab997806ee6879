package com.britenix.reignofnether.registrars;

import net.minecraft.world.level.gamerules.GameRule;

/** The mod's game rules. */
public class GameRuleRegistrar {

    // human nations start at war with each other instead of neutral
    public static final GameRule<Boolean> DIPLOMACY_START_AT_WAR =
            GameRule.registerBoolean("reignofnether:diplomacy_start_at_war", false);
}
