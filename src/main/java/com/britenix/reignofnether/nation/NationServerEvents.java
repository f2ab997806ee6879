package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.fogofwar.FogOfWarServerEvents;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingHurtEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppingEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.player.RTSPlayer;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Server-side nation state: the source of truth for every nation. Each tracked RTS player
 * (including bots) gets a nation when their faction starts a match.
 *
 * {@link #hasIdeology} is the query every ideology effect checks; {@link #getProductionSpeedMult}
 * exposes Republic's build-speed bonus.
 */
public class NationServerEvents {

    private static final Map<String, Nation> nations = new LinkedHashMap<>();
    private static ServerLevel serverLevel = null;

    // identity of the Monarchy unit health-bonus modifier
    private static final Identifier MONARCHY_HEALTH_UUID = Compat.modifierId("MONARCHY_HEALTH");
    private static final String MONARCHY_HEALTH_NAME = "reignofnether_monarchy_health";

    private static final int SAVE_TICKS_MAX = 20 * 60; // persist nations once a minute
    private static int saveTicks = 0;
    private static int tickCount = 0;

    /** The single query every ideology effect checks: does this player hold this philosophy? */
    public static boolean hasIdeology(String ownerName, Ideology ideology) {
        // A null owner never matches, even when getIdeology would return null for a missing
        // nation.
        return ownerName != null && getIdeology(ownerName) == ideology;
    }

    // ---- query API (server-side) ----

    public static Nation getNation(String ownerName) {
        return nations.get(ownerName);
    }

    public static Collection<Nation> getNations() {
        return nations.values();
    }

    public static Ideology getIdeology(String ownerName) {
        Nation n = nations.get(ownerName);
        return n != null ? n.ideology : null;
    }

    public static String getDisplayName(String ownerName) {
        Nation n = nations.get(ownerName);
        // Falls back to the account name when the player has no nation.
        return n != null ? n.name : ownerName;
    }

    public static long getGameTime() {
        return serverLevel != null ? serverLevel.getGameTime() : 0L;
    }

    public static ServerLevel getServerLevel() {
        return serverLevel;
    }

    /** Build-speed multiplier from the active ideology perk. */
    public static float getProductionSpeedMult(String ownerName) {
        // Republic builds at 1.2x speed; everyone else at 1.0x.
        return hasIdeology(ownerName, Ideology.REPUBLIC) ? 1.2F : 1.0F;
    }

    // ---- fog of war safeguard ----
    private static boolean fogAutoEnabled = false;

    /** Turn on fog of war once a match starts. */
    private static void autoEnableFog() {
        if (fogAutoEnabled) return;
        // Set before the fog check, so fog is driven at most once per session and a later manual
        // disable is left alone.
        fogAutoEnabled = true; // only ever drive it once per session; never override a manual disable afterwards
        if (!FogOfWarServerEvents.isEnabled()) {
            FogOfWarServerEvents.setEnabled(true);
        }
    }

    // ---- mutations ----
    // (everything a client can change arrives via NationServerboundPacket on the server thread)

    /** Called when any player's RTS faction starts a match. */
    public static void onRtsPlayerStarted(RTSPlayer rtsPlayer) {
        Nation n = nations.get(rtsPlayer.name);
        if (n == null) {
            // New nations get the current map size as a creation index, so the first one is 0 and
            // the next 1.
            n = Nation.createDefault(rtsPlayer.name, nations.size());
            nations.put(rtsPlayer.name, n);
        }
        // Faction and bot flag are refreshed on every match start, even for a nation that already
        // exists.
        n.faction = rtsPlayer.faction;
        n.isBot = rtsPlayer.isBot();

        NationClientboundPacket.syncNation(n, null);
        autoEnableFog();
        save();
    }

    /** Test/debug helper: add a fully-specified nation directly. NOT a protocol command. */
    public static void addForTest(Nation nation) {
        nations.put(nation.ownerName, nation);
        NationClientboundPacket.syncNation(nation, null);
    }

    /** Removes a defeated player's nation, territory and diplomacy. */
    public static void onPlayerDefeated(String playerName) {
        // Clients get a removal only if a nation existed, but territory and diplomacy are always
        // cleared.
        if (nations.remove(playerName) != null) {
            NationClientboundPacket.removeNation(playerName);
        }
        TerritoryServer.removeFor(playerName);
        DiplomacyServerEvents.removeAllFor(playerName);
        save();
    }

    /** Forget every nation, territory and diplomatic state. */
    public static void reset() {
        nations.clear();
        TerritoryServer.reset();
        DiplomacyServerEvents.resetAll();
        NationClientboundPacket.clearAll(null);
        save();
    }

    public static void updateNation(ServerPlayer player, String name, int colour, Ideology ideology, int[] flag) {
        String ownerName = player.getName().getString();
        Nation n = nations.get(ownerName);
        if (n == null) {
            player.sendSystemMessage(Component.translatable("nation.reignofnether.not_in_match"));
            return;
        }
        // once customised, the identity fields are locked
        if (n.customised) {
            // Compares the sanitised, colour-masked values, so a resend of the current identity
            // raises no warning.
            if (!Nation.sanitiseName(name).equals(n.name)
                    || (colour & 0xFFFFFF) != n.colour
                    || ideology != n.ideology) {
                player.sendSystemMessage(Component.translatable("nation.reignofnether.identity_locked"));
            }
            n.flag = Nation.sanitiseFlag(flag); // flag may still be edited
            NationClientboundPacket.syncNation(n, null);
            save();
            return;
        }

        String cleanName = Nation.sanitiseName(name);
        // A name that is blank after sanitising falls back to the owner's account name.
        if (cleanName.isBlank()) cleanName = ownerName;

        // the name must be unique among nations (allow keeping your own updates)
        for (Nation other : nations.values()) {
            if (other != n && other.name.equalsIgnoreCase(cleanName)) {
                player.sendSystemMessage(Component.translatable("nation.reignofnether.name_taken", cleanName));
                return;
            }
        }

        n.name = cleanName;
        // Only the low 24 bits (RGB) are kept, so 0xFF112233 is stored as 0x112233.
        n.colour = colour & 0xFFFFFF;
        n.ideology = ideology;
        n.ideologyChangedTick = getGameTime();
        n.flag = Nation.sanitiseFlag(flag);
        n.customised = true; // locks the identity fields

        NationClientboundPacket.syncNation(n, null);
        PlayerServerEvents.sendMessageToAllPlayers("nation.reignofnether.founded", true,
                cleanName, Component.translatable(ideology.getNameKey()), ownerName);
        save();
    }

    // ---- persistence ----

    public static void save() {
        // Does nothing until the server has started with an overworld level.
        if (serverLevel == null) return;
        NationSaveData data = NationSaveData.getInstance(serverLevel);
        // Saved data is rebuilt from copies each time, so removed nations also disappear from
        // disk.
        data.nations.clear();
        for (Nation n : nations.values()) data.nations.add(n.copy());
        TerritoryServer.save(data);
        DiplomacyServerEvents.writeToSave(data);
        data.save();
    }

    public static void syncAllTo(ServerPlayer player) {
        // The client is cleared first, so nations it knew from an earlier session don't linger.
        NationClientboundPacket.clearAll(player);
        for (Nation n : nations.values()) NationClientboundPacket.syncNation(n, player);
        TerritoryServer.syncAllTo(player);
        DiplomacyServerEvents.syncAllTo(player);
    }

    // ---- event handlers ----

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent evt) {
        ServerLevel level = evt.getServer().getLevel(Level.OVERWORLD);
        if (level == null) return;
        serverLevel = level;
        // Re-armed on each server start, so a newly loaded world turns fog on again for its first
        // match.
        fogAutoEnabled = false; // re-arm per world instead of relying on a single static flip
        NationSaveData data = NationSaveData.getInstance(level);
        // The in-memory map is replaced by the saved data, and the save order becomes the map's
        // order.
        nations.clear();
        for (Nation n : data.nations) nations.put(n.ownerName, n);
        TerritoryServer.load(data);
        DiplomacyServerEvents.readFromSave(data);
        ReignOfNether.LOGGER.info("Loaded " + nations.size() + " nations");
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent evt) {
        save();
        // the alliance registry would outlive this world in the process; the save holds them now
        for (Nation n : nations.values())
            for (String ally : AlliancesServerEvents.getAllAllies(n.ownerName))
                AlliancesServerEvents.removeAlliance(n.ownerName, ally);
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer sp) syncAllTo(sp);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) return;
        // Refreshed every tick so that save() and getGameTime() follow the current overworld even
        // if start-up found none.
        serverLevel = evt.getServer().getLevel(Level.OVERWORLD);
        tickCount++;

        DiplomacyServerEvents.tick();

        // Every 40 ticks, any tracked player or bot still without a nation gets one here, and fog
        // is turned on once a match has players.
        if (tickCount % 40 == 0) // keep nations in sync with tracked players
            synchronized (PlayerServerEvents.rtsPlayers) {
                for (RTSPlayer rtsPlayer : PlayerServerEvents.rtsPlayers) {
                    if (!nations.containsKey(rtsPlayer.name)) onRtsPlayerStarted(rtsPlayer);
                }
                if (!PlayerServerEvents.rtsPlayers.isEmpty()) autoEnableFog();
            }

        if (tickCount % 20 == 0) { // keep the Monarchy health modifier in sync
            reconcileHealthBonuses();
            if (serverLevel != null) TerritoryServer.tick(serverLevel);
        }
        // Theocracy: friendly units slowly regenerate their health
        if (tickCount % 80 == 0) {
            for (LivingEntity le : UnitServerEvents.getAllUnits()) {
                if (le instanceof Unit unit && le.isAlive() && le.getHealth() < le.getMaxHealth()
                    && hasIdeology(unit.getOwnerName(), Ideology.THEOCRACY)) {
                    le.heal(1.0F);
                }
            }
        }
        // Mercantilism: a slow trickle of income from trade
        if (tickCount % 200 == 0) {
            synchronized (PlayerServerEvents.rtsPlayers) {
                for (RTSPlayer rtsPlayer : PlayerServerEvents.rtsPlayers) {
                    if (hasIdeology(rtsPlayer.name, Ideology.MERCANTILISM)) {
                        int amt = 3;
                        ResourcesServerEvents.addSubtractResources(new Resources(rtsPlayer.name, amt, amt, amt));
                    }
                }
            }
        }
        // Saves every SAVE_TICKS_MAX ticks (1200, one minute at 20 ticks per second) no matter
        // what else ran on this tick.
        if (++saveTicks >= SAVE_TICKS_MAX) {
            saveTicks = 0;
            save();
        }
    }

    /** Ensure every owned unit has the Monarchy max-health bonus iff its owner currently runs Monarchy. */
    private static void reconcileHealthBonuses() {
        for (LivingEntity le : UnitServerEvents.getAllUnits()) {
            if (le instanceof Unit unit && le.isAlive()) {
                AttributeInstance maxHealth = le.getAttribute(Attributes.MAX_HEALTH);
                if (maxHealth == null) continue;
                boolean shouldHave = hasIdeology(unit.getOwnerName(), Ideology.MONARCHY);
                // Presence is checked by modifier id, which keeps the add in step with the single
                // removeModifier call below.
                boolean has = maxHealth.getModifier(MONARCHY_HEALTH_UUID) != null;
                // Units already matching their owner's ideology are skipped, so the modifier is
                // added or removed only once per change and never stacks.
                if (shouldHave == has) continue;

                float oldMax = le.getMaxHealth();
                // Keep the same fraction of health across the max-health change, so a unit at 50%
                // of 100 stays at 50% of 115 (57.5).
                float healthPercent = oldMax > 0 ? le.getHealth() / oldMax : 1.0F;
                if (shouldHave)
                    maxHealth.addPermanentModifier(new AttributeModifier(
                            MONARCHY_HEALTH_UUID, 0.15F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                else
                    maxHealth.removeModifier(MONARCHY_HEALTH_UUID);
                // Clamped to at least 1 so that removing the bonus never kills a unit or leaves it
                // at zero health.
                le.setHealth(Math.max(1.0F, le.getMaxHealth() * healthPercent));
            }
        }
    }

    // Militarism: units deal more damage
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent evt) {
        // Runs on the server only, so the Militarism bonus is applied to damage once.
        if (evt.getEntity().level().isClientSide()) return;
        Entity attacker = evt.getSource().getEntity();
        // Attacks from a Militarism unit deal 15% more damage, so 10 damage becomes 11.5.
        if (attacker instanceof Unit unit && hasIdeology(unit.getOwnerName(), Ideology.MILITARISM))
            evt.setAmount(evt.getAmount() * 1.15F);
    }

    public static ServerPlayer getPlayer(String name) {
        for (ServerPlayer sp : PlayerServerEvents.players)
            if (sp.getName().getString().equals(name)) return sp;
        return null;
    }

    /** Names of all currently tracked RTS players and bots (server thread). */
    public static List<String> getRtsPlayerNames() {
        List<String> names = new ArrayList<>();
        synchronized (PlayerServerEvents.rtsPlayers) {
            for (RTSPlayer p : PlayerServerEvents.rtsPlayers) names.add(p.name);
        }
        return names;
    }
}
