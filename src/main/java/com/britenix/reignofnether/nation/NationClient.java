/*
 * Keeps a client-side mirror of nations, territory chunks, territory flags, diplomatic pairs,
 * provocation timers, proposals and asset counts, filled by the sync setters and read by the query
 * methods. Diplomacy answers combine this mirror with AlliancesClient, the local player's name and
 * the "start at war" rule. Each change bumps a public counter (version, territoryVersion or
 * assetsVersion), so readers can tell when cached results are stale. tick() must be called each
 * client tick, because provocation expiry and proposal countdowns are measured in clientTicks.
 */
package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.alliance.AlliancesClient;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.unit.units.nations.SpyUnit;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Client-side copy of nation, territory and diplomacy state.
 */
public class NationClient {

    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Keyed by owner name; the LinkedHashMap makes getNations() iterate in the order nations were
     * first synced.
     */
    private static final Map<String, Nation> nations = new LinkedHashMap<>();

    // ===== Territory flags =====

    private static final Map<Integer, TerritoryFlag> territoryFlags = new LinkedHashMap<>();

    public static Nation getNation(String ownerName) {
        return ownerName == null ? null : nations.get(ownerName);
    }

    public static Nation getOwnNation() {
        // Returns null when no local player exists; otherwise the nation is looked up by the
        // player's own name.
        return MC.player == null ? null : nations.get(MC.player.getName().getString());
    }

    public static Collection<Nation> getNations() { return nations.values(); }

    // ===== Synced world state =====

    public static Collection<TerritoryFlag> getTerritoryFlags() { return territoryFlags.values(); }
    /**
     * A flag whose id is already present replaces the old entry.
     */
    public static void syncTerritoryFlag(TerritoryFlag flag) { territoryFlags.put(flag.id, flag); }
    public static void removeTerritoryFlag(int id) { territoryFlags.remove(id); }
    /**
     * Keys are chunk positions packed with ChunkPos.pack, and values are owner names.
     */
    private static java.util.Map<Long, String> territory = new java.util.HashMap<>();
    /**
     * Reverse index derived from territory; only setTerritory rebuilds it.
     */
    private static java.util.Map<String, java.util.Set<net.minecraft.world.level.ChunkPos>> territoryByOwner = new java.util.HashMap<>();
    public static int territoryVersion = 0;
    public static void setTerritory(java.util.Map<Long, String> updated) {
        // The given map is stored as-is, and the reverse index below reflects its contents at the
        // time of this call.
        territory = updated;
        java.util.Map<String, java.util.Set<net.minecraft.world.level.ChunkPos>> byOwner = new java.util.HashMap<>();
        updated.forEach((chunk, owner) -> byOwner.computeIfAbsent(owner, o -> new java.util.HashSet<>())
                .add(net.minecraft.world.level.ChunkPos.unpack(chunk)));
        // The index is built in a local map and swapped in afterwards, so readers see either the
        // old index or the complete new one.
        territoryByOwner = byOwner;
        territoryVersion++;
    }
    public static boolean hasTerritory() { return !territory.isEmpty(); }
    public static String getTerritoryOwner(int blockX, int blockZ) {
        // Shifting right by 4 floors block coordinates to chunk coordinates, e.g. blockX 17 gives
        // 1 and blockX -1 gives -1; an unowned chunk yields "".
        return territory.getOrDefault(net.minecraft.world.level.ChunkPos.pack(blockX >> 4, blockZ >> 4), "");
    }
    public static String getTerritoryOwnerOfChunk(int chunkX, int chunkZ) {
        return territory.getOrDefault(net.minecraft.world.level.ChunkPos.pack(chunkX, chunkZ), "");
    }
    /** Chunks owned by the given player. */
    public static java.util.Set<net.minecraft.world.level.ChunkPos> getTerritoryChunksOf(String owner) {
        return territoryByOwner.getOrDefault(owner, java.util.Collections.emptySet());
    }

    public static String getDisplayName(String ownerName) {
        Nation n = getNation(ownerName);
        // Falls back to the raw owner name when no nation is synced for it.
        return n != null ? n.name : ownerName;
    }

    public static boolean hasIdeology(String ownerName, Ideology ideology) {
        Nation n = getNation(ownerName);
        return n != null && n.ideology == ideology;
    }

    /** Republic: +20% production speed. */
    public static float getProductionSpeedMult(String ownerName) {
        // A REPUBLIC owner gets 1.2; any other owner, including one with no nation, gets 1.0.
        return hasIdeology(ownerName, Ideology.REPUBLIC) ? 1.2f : 1.0f;
    }

    // ===== Diplomacy (mirrors server state) =====

    private static final Set<String> peacePairs = new HashSet<>();
    private static final Set<String> warPairs = new HashSet<>();
    /**
     * The NUL separator makes the key ordered, so (A provoked by B) and (B provoked by A) are
     * separate entries.
     */
    private static final Map<String, Long> provokedUntil = new HashMap<>(); // key = victim + "\0" + aggressor
    /**
     * Advanced only by tick(); provocation deadlines are stored on this clock.
     */
    private static long clientTicks = 0;
    private static final Map<Integer, Proposal> proposals = new LinkedHashMap<>();
    private static boolean startAtWar = false;
    public static int version = 0;

    public static DiplomaticStatus getStatus(String a, String b) {
        // Checks run in order: a missing name means WAR, then an alliance overrides both pair
        // sets, then explicit peace, then explicit war.
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) return DiplomaticStatus.WAR;
        if (AlliancesClient.isAllied(a, b)) return DiplomaticStatus.ALLIANCE;
        String key = DiplomacyServerEvents.pairKey(a, b);
        if (peacePairs.contains(key)) return DiplomaticStatus.PEACE;
        if (warPairs.contains(key)) return DiplomaticStatus.WAR;
        // Neutral by default only between two non-bot nations, unless "start at war"
        Nation na = getNation(a), nb = getNation(b);
        // Two synced human nations with no recorded pair are NEUTRAL; if either is a bot, is
        // unsynced, or startAtWar is set, the default is WAR.
        if (na != null && nb != null && !na.isBot && !nb.isBot && !startAtWar) return DiplomaticStatus.NEUTRAL;
        return DiplomaticStatus.WAR;
    }

    public static boolean isProvokedBy(String victim, String aggressor) {
        Long until = provokedUntil.get(victim + "\0" + aggressor);
        // The comparison is strict, so a deadline equal to the current tick already counts as
        // expired.
        return until != null && until > clientTicks;
    }

    public static boolean canEngage(String attacker, String victim, @Nullable Entity victimEntity) {
        // Missing owners or self-targeting: no diplomatic restriction
        if (attacker == null || victim == null || attacker.isEmpty() || victim.isEmpty() || attacker.equals(victim))
            return true;
        DiplomaticStatus status = getStatus(attacker, victim);
        if (status == DiplomaticStatus.WAR) return true;
        // Beyond this point, a victim standing in the attacker's own territory may be engaged if
        // it is a SpyUnit or the status is NEUTRAL. Otherwise only a NEUTRAL victim can be
        // engaged, and only while the attacker has been provoked by that victim, since the
        // attacker is passed as the provoked side.
        if (status == DiplomaticStatus.ALLIANCE) return false;
        // Inside the attacker's own territory, spies and neutral units may be engaged
        if (victimEntity != null && attacker.equals(NationClient.getTerritoryOwner(victimEntity.getBlockX(), victimEntity.getBlockZ()))
                && (victimEntity instanceof SpyUnit || status == DiplomaticStatus.NEUTRAL)) return true;
        // Neutral targets only when provoked
        return status == DiplomaticStatus.NEUTRAL && isProvokedBy(attacker, victim);
    }

    /** Entity-less check for buildings, so the territory exception does not apply. */
    public static boolean canEngageBuilding(String attacker, String buildingOwner) {
        // Passing no entity skips the own-territory check in canEngage.
        return canEngage(attacker, buildingOwner, null);
    }

    /** Neither side may engage the other and they are not allied. */
    public static boolean isAtPeace(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty() || a.equals(b)) return false;
        // This is true when a cannot engage b and they are not allied, e.g. an explicit PEACE
        // pair, or NEUTRAL while a has not been provoked by b. Only a's ability to engage b is
        // checked.
        return !canEngage(a, b, null)
                && getStatus(a, b) != DiplomaticStatus.ALLIANCE;
    }

    public static boolean isAtWarWithMe(String ownerName) {
        // Without a local player this returns false.
        return MC.player != null
                && getStatus(MC.player.getName().getString(), ownerName) == DiplomaticStatus.WAR;
    }

    public static boolean isStartAtWar() { return startAtWar; }

    public static boolean isAtPeaceWithMe(String ownerName) {
        return MC.player != null && isAtPeace(MC.player.getName().getString(), ownerName);
    }

    public static boolean canIEngage(String owner, @Nullable Entity entity) {
        // Without a local player nothing is blocked.
        return MC.player == null || canEngage(MC.player.getName().getString(), owner, entity);
    }

    /** Espionage sighting is more permissive than combat: neutrals qualify too. */
    public static boolean canSpyOn(String spyOwner, String targetOwner) {
        DiplomaticStatus status = getStatus(spyOwner, targetOwner);
        // PEACE and ALLIANCE rule out spying, while WAR and NEUTRAL allow it.
        return status == DiplomaticStatus.WAR || status == DiplomaticStatus.NEUTRAL;
    }

    public static boolean canISpyOn(String targetOwner) {
        return MC.player == null || canSpyOn(MC.player.getName().getString(), targetOwner);
    }

    public static List<Proposal> getIncomingProposals() {
        // Without a local player, the empty name is used to match recipients.
        String me = MC.player == null ? "" : MC.player.getName().getString();
        return proposals.values().stream().filter(p -> p.to.equals(me)).toList();
    }

    public static List<Proposal> getOutgoingProposals() {
        String me = MC.player == null ? "" : MC.player.getName().getString();
        return proposals.values().stream().filter(p -> p.from.equals(me)).toList();
    }

    public static boolean hasPendingProposalTo(String target, Proposal.Type type) {
        String me = MC.player == null ? "" : MC.player.getName().getString();
        return proposals.values().stream()
                .anyMatch(p -> p.from.equals(me) && p.to.equals(target) && p.type == type);
    }

    // ===== Packet-sync setters =====

    public static void syncNation(Nation nation) {
        // Replaces any existing nation with the same owner and refreshes its flag texture.
        nations.put(nation.ownerName, nation);
        NationFlagTextures.update(nation);
        version++;
        // Only a sync of the local player's own nation is forwarded to NationFounding.
        if (MC.player != null && nation.ownerName.equals(MC.player.getName().getString()))
            NationFounding.onOwnNationSynced(nation);
    }

    public static void removeNation(String ownerName) {
        nations.remove(ownerName);
        NationFlagTextures.remove(ownerName);
        version++;
    }

    public static void clearAll() {
        nations.clear();
        territoryFlags.clear();
        // Going through setTerritory also empties the reverse index and bumps territoryVersion.
        setTerritory(new java.util.HashMap<>());
        peacePairs.clear();
        warPairs.clear();
        provokedUntil.clear();
        proposals.clear();
        NationFlagTextures.clear();
        version++;
    }

    public static void onLogout() {
        clearAll();
        NationFounding.clear();
    }

    public static void setStatus(String a, String b, DiplomaticStatus status) {
        String key = DiplomacyServerEvents.pairKey(a, b);
        // The status is read before the sets are changed, so a transition into war can be detected
        // below.
        DiplomaticStatus before = getStatus(a, b);
        // ALLIANCE is also stored as a peace pair, but getStatus reports alliance from
        // AlliancesClient before it looks at these sets.
        if (status == DiplomaticStatus.PEACE || status == DiplomaticStatus.ALLIANCE) peacePairs.add(key);
        else peacePairs.remove(key);
        if (status == DiplomaticStatus.WAR) warPairs.add(key);
        else warPairs.remove(key);
        version++;
        // react only on change INTO war involving the local player
        String me = MC.player == null ? "" : MC.player.getName().getString();
        // For example, if (me, "Bob") was PEACE and becomes WAR, onWarDeclared("Bob") fires; a
        // repeated WAR sync, or a war between two other players, does not fire it.
        if (status == DiplomaticStatus.WAR && before != DiplomaticStatus.WAR
                && (a.equals(me) || b.equals(me)))
            NationClientEvents.onWarDeclared(a.equals(me) ? b : a);
    }

    /** Locally marks the pair as at war. */
    public static void assumeWar(String a, String b) {
        // Unlike setStatus, this moves the pair to war without firing the war-declared reaction.
        String key = DiplomacyServerEvents.pairKey(a, b);
        peacePairs.remove(key);
        warPairs.add(key);
        version++;
    }

    public static void setProvoked(String victim, String aggressor, int ticksLeft) {
        String key = victim + "\0" + aggressor;
        // With clientTicks at 100 and ticksLeft at 40, the deadline is 140, so isProvokedBy holds
        // through tick 139; a value of zero or less clears the entry.
        if (ticksLeft <= 0) provokedUntil.remove(key);
        else provokedUntil.put(key, clientTicks + ticksLeft);
        version++;
    }

    public static void setRules(boolean startAtWar) {
        NationClient.startAtWar = startAtWar;
        version++;
    }

    public static void addProposal(Proposal proposal) {
        // A proposal with an existing id replaces the old one.
        proposals.put(proposal.id, proposal);
        version++;
        String me = MC.player == null ? "" : MC.player.getName().getString();
        // The HUD message and bell sound are only for proposals addressed to the local player.
        if (proposal.to.equals(me)) {
            HudClientEvents.showTemporaryMessage(
                    I18n.get("diplomacy.reignofnether.new_proposal_hud", getDisplayName(proposal.from)));
            if (MC.player != null) MC.player.playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.6f, 1.2f);
        }
    }

    public static void removeProposal(int id) {
        proposals.remove(id);
        version++;
    }

    public static @Nullable Proposal getProposal(int id) { return proposals.get(id); }

    // ===== Asset overview =====
    private static String assetsOf = "";
    /**
     * These start as immutable empty maps until the first setAssets call.
     */
    private static Map<String, Integer> myUnits = Map.of();
    private static Map<String, Integer> theirUnits = Map.of();
    public static int assetsVersion = 0;

    public static void setAssets(String other, Map<String, Integer> mine, Map<String, Integer> theirs) {
        assetsOf = other; myUnits = mine; theirUnits = theirs; assetsVersion++;
    }

    /** The synced unit counts for the given partner; empty if the last sync was for someone else. */
    public static Map<String, Integer> getUnits(String other, boolean mine) {
        // Counts synced for a different partner are hidden rather than shown under the wrong name.
        if (!other.equals(assetsOf)) return Map.of();
        return mine ? myUnits : theirUnits;
    }

    public static void tick() {
        clientTicks++;
        // Countdowns stop at zero, and expired proposals stay in the map until removeProposal is
        // called.
        for (Proposal p : proposals.values())
            if (p.ticksLeft > 0) p.ticksLeft--;
    }
}
