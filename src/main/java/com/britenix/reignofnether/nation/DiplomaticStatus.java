/*
 * Four diplomatic states, each with a display colour and a translation key built from its
 * lowercased name; only WAR is hostile, and ALLIANCE is neither hostile nor non-combat.
 */
package com.britenix.reignofnether.nation;

public enum DiplomaticStatus {
    WAR(0xff5555),
    NEUTRAL(0xb9bec6),
    PEACE(0xffd34d),
    ALLIANCE(0x55ff77);

    public final int colour;

    DiplomaticStatus(int colour) {
        this.colour = colour;
    }

    public String getNameKey() {
        return "diplomacy.reignofnether.status." + this.name().toLowerCase();
    }

    // neutral and peace are both non-combat states
    public boolean isNonCombat() {
        return this == NEUTRAL || this == PEACE;
    }

    public boolean isHostile() {
        return this == WAR;
    }
}
