package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.alliance.AlliancesClient;
import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.Faction;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Nation queries usable from both sides (it picks the right side itself).
 */
public class NationUtil {

    /** The nation's faction; villagers when no nation or faction is set. */
    public static Faction getFaction(Level level, String ownerName) {
        // Reads client or server state depending on which side the level is on.
        Nation nation = level.isClientSide()
                ? NationClient.getNation(ownerName)
                : NationServerEvents.getNation(ownerName);
        // A missing nation or an unset faction both count as villagers.
        if (nation == null || nation.faction == Faction.NONE)
            return Faction.VILLAGERS;
        return nation.faction;
    }

    /** The nation colour, or the fallback when there is no nation. */
    public static int getColour(Level level, String ownerName, int fallback) {
        Nation nation = level.isClientSide()
                ? NationClient.getNation(ownerName)
                : NationServerEvents.getNation(ownerName);
        return nation != null ? nation.colour : fallback;
    }

    /**
     * True when the two accounts are formally allies or share a peace treaty. Same
     * account is always allowed; null or empty names never are.
     */
    public static boolean isFriendlyOrPeaceful(Level level, String nameA, String nameB) {
        // Blank or null names are never friendly, not even to each other.
        if (nameA == null || nameB == null || nameA.isEmpty() || nameB.isEmpty()) return false;
        if (nameA.equals(nameB)) return true;
        if (level.isClientSide()) {
            return AlliancesClient.isAllied(nameA, nameB) || NationClient.isAtPeace(nameA, nameB);
        }
        return AlliancesServerEvents.isAllied(nameA, nameB) || DiplomacyServerEvents.isAtPeace(nameA, nameB);
    }

    /**
     * Whether attacker may harm victim. Allowed unless the victim is an owned unit whose
     * owner is allied with the attacker, may not be engaged diplomatically, or is the attacker themself.
     */
    public static boolean canHarm(Level level, String attacker, Entity victim) {
        if (!(victim instanceof Unit unit))
            return true; // non-unit entities aren't restricted here

        String owner = unit.getOwnerName();
        // If either name is missing, harm is allowed. This is the opposite of
        // isFriendlyOrPeaceful.
        if (attacker == null || owner == null || attacker.isEmpty() || owner.isEmpty())
            return true;
        // Players can never harm their own units.
        if (attacker.equals(owner))
            return false;

        if (level.isClientSide()) {
            return !AlliancesClient.isAllied(attacker, owner)
                    && NationClient.canEngage(attacker, owner, victim);
        }
        // Allies can never harm each other. Otherwise diplomacy decides.
        return !AlliancesServerEvents.isAllied(attacker, owner)
                && DiplomacyServerEvents.canEngage(attacker, owner, victim);
    }

    /** Whether attacker may harm a building owned by the given player. */
    public static boolean canHarmBuilding(Level level, String attacker, String buildingOwner) {
        if (attacker == null || buildingOwner == null || attacker.isEmpty() || buildingOwner.isEmpty())
            return true;
        // Players can never damage their own buildings.
        if (attacker.equals(buildingOwner)) return false;
        if (level.isClientSide())
            return !AlliancesClient.isAllied(attacker, buildingOwner)
                    && NationClient.canEngageBuilding(attacker, buildingOwner);
        return !AlliancesServerEvents.isAllied(attacker, buildingOwner)
                && DiplomacyServerEvents.canEngageBuilding(attacker, buildingOwner);
    }
}
