/*
 * Runs the server side of astral ascension. Finished observatories build up essence for their
 * owner. Essence plus resources pays for a 40-tick ceremony that permanently boosts a unit, and
 * boosted units gain regeneration, extra damage and an automatic dash. onServerTick drives the
 * work in a fixed order on every end-phase tick: essence income, ceremonies, active dashes, ship
 * speed bursts, then upkeep for each ascended unit, which may start new dashes. All state lives in
 * static collections. Only essence is written to AstralSaveData; ascension is flagged in each
 * entity's persistent data and reapplied when the entity joins a level. Clients learn about
 * essence, ascension and dash charges through AstralClientboundPacket.
 */
package com.britenix.reignofnether.astral;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.abilities.AstralDash;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.building.buildings.nations.AstralObservatory;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.Material;
import com.britenix.reignofnether.compat.PersistentData;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.EntityJoinLevelEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingDeathEvent;
import com.britenix.reignofnether.forge.event.entity.living.LivingHurtEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;
import com.britenix.reignofnether.forge.event.server.ServerStartedEvent;
import com.britenix.reignofnether.forge.event.server.ServerStoppingEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.UnitStance;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;
import com.britenix.reignofnether.unit.units.nations.ShipUnit;
import com.britenix.reignofnether.unit.units.villagers.SulfurCubeUnit;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class AstralServerEvents {

    /**
     * Fixed modifier ids let addModifier and shipBurst see that a modifier is already present and
     * skip adding a second one. They also let tickShipBursts remove the burst by id.
     */
    private static final Identifier HEALTH_UUID = Compat.modifierId("astral_health");
    private static final Identifier SPEED_UUID = Compat.modifierId("astral_speed");
    private static final Identifier SHIP_BURST_UUID = Compat.modifierId("astral_ship_burst");

    /**
     * Gold-tinted dust built from float ARGB components with a particle scale of 1.3, used for
     * ceremony motes, dash trails and ship bursts.
     */
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(ARGB.colorFromFloat(1f, 1f, 0.82f, 0.25f), 1.3f);
    /**
     * Violet-tinted dust, used only for the first of the three ceremony motes.
     */
    private static final DustParticleOptions STAR_DUST =
            new DustParticleOptions(ARGB.colorFromFloat(1f, 0.75f, 0.55f, 1f), 1.1f);

    /**
     * A ceremony completes on the tick its counter already equals this value. Because the counter
     * starts at 0, a ceremony spans 41 server ticks including the completion tick.
     */
    private static final int CEREMONY_TICKS = 40;
    /**
     * Regeneration resumes only after more than this many game ticks have passed since the unit
     * was last hurt.
     */
    private static final int REGEN_DELAY_TICKS = 100;
    /**
     * Healed once every 20 counted ticks, so about one health point per second at the normal tick
     * rate.
     */
    private static final float REGEN_PER_SECOND = 1.0f;
    /**
     * Minimum gap in game ticks between two automatic dashes by the same entity.
     */
    private static final int AUTO_DASH_MIN_INTERVAL = 10;
    /**
     * Pause before an offensive dash moves; dodges and ordered dashes use no windup.
     */
    private static final int STRIKE_WINDUP_TICKS = 4;
    /**
     * Length of a ship's speed burst, counted in server ticks.
     */
    private static final int SHIP_BURST_TICKS = 60;

    /**
     * Essence per owner name, kept between 0 and 3 by addEssence and tickEssence.
     */
    private static final Map<String, Float> essence = new HashMap<>();
    /**
     * The set is weak-keyed, so an entity that is unloaded and collected drops out; onEntityJoin
     * rebuilds membership from persistent data.
     */
    private static final Set<LivingEntity> ascended = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Game time of the latest hurt event for each ascended entity, read by the regeneration delay.
     */
    private static final Map<LivingEntity, Long> lastHurt = new WeakHashMap<>();
    /**
     * Holds dashes that are running or winding up; having a key here also blocks a new auto-dash.
     */
    private static final Map<LivingEntity, DashState> dashes = new WeakHashMap<>();
    /**
     * Game time of each entity's last automatic dash, checked against AUTO_DASH_MIN_INTERVAL.
     */
    private static final Map<LivingEntity, Long> lastAutoDash = new WeakHashMap<>();
    /**
     * Remaining burst ticks per ship; having an entry here also blocks auto-dash.
     */
    private static final Map<LivingEntity, Integer> shipBursts = new WeakHashMap<>();
    /**
     * Held strongly, so each entry stays until tickCeremonies completes it or refunds it.
     */
    private static final List<Ceremony> ceremonies = new ArrayList<>();
    /**
     * Counts end-phase server ticks for the periodic work gated by modulo checks. clearAll does
     * not reset it, and it is separate from level game time.
     */
    private static int ticks = 0;

    /**
     * A pending ascension: the unit being raised, the owner to refund if it fails, and the ticks
     * elapsed so far.
     */
    private static class Ceremony {
        final LivingEntity entity;
        final String ownerName;
        int ticks = 0;

        Ceremony(LivingEntity entity, String ownerName) {
            this.entity = entity;
            this.ownerName = ownerName;
        }
    }

    /**
     * Per-dash state. totalTicks stays 0 until beginMove computes the motion, and tickDashes reads
     * that 0 as "movement not started yet". hit holds the ids of entities already struck, so each
     * victim takes damage once per dash.
     */
    private static class DashState {
        final Vec3 target;
        int windup;
        Vec3 dir = Vec3.ZERO;
        double speed = 0;
        int ticksLeft = 0;
        int totalTicks = 0;
        final float damage;
        final Set<Integer> hit = new HashSet<>();

        DashState(Vec3 target, int windup, float damage) {
            this.target = target;
            this.windup = windup;
            this.damage = damage;
        }
    }

    /**
     * Clears first so nothing from an earlier server in the same process survives, then loads the
     * saved essence; ascension itself returns through onEntityJoin.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent evt) {
        clearAll();
        AstralSaveData data = AstralSaveData.getInstance(evt.getServer().overworld());
        essence.putAll(data.essence);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent evt) {
        // Writes essence on shutdown, on top of the periodic save in onServerTick.
        save(evt.getServer().overworld());
    }

    /**
     * Replaces the saved map wholesale, so the save mirrors the in-memory essence exactly.
     */
    private static void save(ServerLevel world) {
        AstralSaveData data = AstralSaveData.getInstance(world);
        data.essence.clear();
        data.essence.putAll(essence);
        data.save();
    }

    private static void clearAll() {
        essence.clear();
        ascended.clear();
        lastHurt.clear();
        dashes.clear();
        lastAutoDash.clear();
        shipBursts.clear();
        ceremonies.clear();
    }

    /**
     * Public reset that also clears client-side state through AstralClientboundPacket.
     */
    public static void reset() {
        clearAll();
        AstralClientboundPacket.reset();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent evt) {
        // Sends every known owner's essence to the player who just joined, so their display is
        // right before the next periodic sync.
        if (evt.getEntity() instanceof ServerPlayer player) {
            essence.forEach((owner, amount) ->
                    AstralClientboundPacket.syncEssence(owner, amount, player));
        }
    }

    /**
     * Runs once per server tick, on the END phase only. A dash started by tickAscended is first
     * moved by tickDashes on the following tick, since tickDashes runs earlier in the order. The
     * save below fires every 1200 ticks, which is one minute at 20 ticks per second.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END)
            return;
        ticks++;

        tickEssence();
        tickCeremonies();
        tickDashes();
        tickShipBursts();
        tickAscended();

        // Periodic safety save.
        if (ticks % 1200 == 0)
            save(evt.getServer().overworld());
    }

    /**
     * An owner with no entry reads as zero.
     */
    public static float getEssence(String ownerName) {
        return essence.getOrDefault(ownerName, 0f);
    }

    /**
     * Checks the balance, then subtracts through addEssence, so the new value is clamped and
     * synced.
     */
    public static boolean trySpendEssence(String owner, float amount) {
        if (getEssence(owner) < amount)
            return false;
        addEssence(owner, -amount);
        return true;
    }

    /**
     * Passes through the 0 to 3 clamp, so a refund past the cap is partly lost; for example, 2.5
     * plus 1 stores 3.
     */
    public static void refundEssence(String owner, float amount) {
        addEssence(owner, amount);
    }

    /**
     * Linear scan over every building; one finished observatory for the owner is enough.
     */
    public static boolean hasBuiltObservatory(String ownerName) {
        for (Building building : BuildingServerEvents.getBuildings()) {
            if (building instanceof AstralObservatory && building.isBuilt &&
                    building.ownerName.equals(ownerName))
                return true;
        }
        return false;
    }

    private static void tickEssence() {
        // Collecting owners into a set means an owner with several finished observatories still
        // earns at a single rate; empty owner names are left out.
        Set<String> owners = new HashSet<>();
        for (Building building : BuildingServerEvents.getBuildings()) {
            if (building instanceof AstralObservatory && building.isBuilt &&
                    !building.ownerName.isEmpty())
                owners.add(building.ownerName);
        }
        for (String owner : owners) {
            float before = getEssence(owner);
            if (before >= 3.0f)
                continue;
            // Gain per tick: about one whole point every 12000 ticks, or every 600 ticks with the
            // cheat's twentyfold rate. Owners already at the cap of 3 were skipped just above.
            float rate = 8.333333e-05f;
            if (ResearchServerEvents.playerHasCheat(owner, "operationcwal"))
                rate *= 20;
            float after = Math.min(3.0f, before + rate);
            essence.put(owner, after);

            // Spots a whole number being crossed by truncating. For example, before 0.99995 and
            // after 1.00003 truncate to 0 and 1, so the owner gets a sync, a chat message and a
            // sound once per point.
            if ((int) after > (int) before) {
                // A full essence point was gathered.
                AstralClientboundPacket.syncEssence(owner, after);
                ServerPlayer player = NationServerEvents.getPlayer(owner);
                if (player != null) {
                    player.sendSystemMessage(Component.translatable("server.reignofnether.essence_ready",
                            (int) after, 3)
                            .withStyle(s -> s.withColor(0xFFD34D)));
                    Compat.playNotifySound(player, SoundEvents.BEACON_POWER_SELECT,
                            SoundSource.MASTER, 0.8f, 1.2f);
                }
            }
        }
        // Between whole-point crossings, clients get a fresh value only once every 20 ticks.
        if (ticks % 20 == 0)
            for (String owner : owners)
                AstralClientboundPacket.syncEssence(owner, getEssence(owner));
    }

    /**
     * Used by trySpendEssence, refundEssence, the ascension cost and refund, and the kill bounty.
     * Clamps the result to 0 through 3 and syncs the owner's new value.
     */
    private static void addEssence(String owner, float amount) {
        float after = Math.max(0, Math.min(3.0f, getEssence(owner) + amount));
        essence.put(owner, after);
        AstralClientboundPacket.syncEssence(owner, after);
    }

    /**
     * Called when an observatory is finished; client levels are ignored. putIfAbsent keeps any
     * essence the owner already holds. Everything after the sync is visual and sound celebration.
     */
    public static void onObservatoryBuilt(AstralObservatory obs) {
        if (!(obs.getLevel() instanceof ServerLevel level))
            return;

        essence.putIfAbsent(obs.ownerName, 0f);
        AstralClientboundPacket.syncEssence(obs.ownerName, getEssence(obs.ownerName));

        BlockPos top = obs.getTopPos();
        // Visual-only lightning shows the strike without dealing damage or starting fires.
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.snapTo(top.getX() + 0.5, top.getY() + 1, top.getZ() + 0.5);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }

        // Four points, each set one block in from a corner of the footprint; the rockets launch
        // nine blocks above its lowest layer.
        int[][] corners = {
                {obs.minCorner.getX() + 1, obs.minCorner.getZ() + 1},
                {obs.maxCorner.getX() - 1, obs.minCorner.getZ() + 1},
                {obs.minCorner.getX() + 1, obs.maxCorner.getZ() - 1},
                {obs.maxCorner.getX() - 1, obs.maxCorner.getZ() - 1}
        };
        for (int[] c : corners)
            launchFirework(level, c[0] + 0.5, obs.minCorner.getY() + 9, c[1] + 0.5);
        launchFirework(level, top.getX() + 0.5, top.getY() + 2, top.getZ() + 0.5);

        particles(level, ParticleTypes.END_ROD, top.getX() + 0.5, top.getY() - 2, top.getZ() + 0.5,
                80, 2.5, 3.0, 2.5, 0.08);

        PlayerServerEvents.sendMessageToAllPlayers("server.reignofnether.observatory_built", true,
                NationServerEvents.getDisplayName(obs.ownerName));
        for (ServerPlayer player : PlayerServerEvents.players)
            Compat.playNotifySound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.MASTER, 0.7f, 1.0f);
    }

    /**
     * Sets the owner's essence to zero whenever an observatory is destroyed. The announcement and
     * sound happen only if the building was finished or essence was actually lost, so removing an
     * unfinished site with no stored essence stays silent.
     */
    public static void onObservatoryDestroyed(AstralObservatory obs) {
        if (obs.getLevel().isClientSide())
            return;

        boolean hadEssence = getEssence(obs.ownerName) > 0;
        essence.put(obs.ownerName, 0f);
        AstralClientboundPacket.syncEssence(obs.ownerName, 0);

        if (obs.isBuilt || hadEssence) {
            PlayerServerEvents.sendMessageToAllPlayersNoNewlines("server.reignofnether.observatory_destroyed", true,
                    NationServerEvents.getDisplayName(obs.ownerName));
            if (obs.getLevel() instanceof ServerLevel level)
                level.playSound(null, obs.centrePos, SoundEvents.BEACON_DEACTIVATE, SoundSource.NEUTRAL,
                        4.0f, 0.6f);
        }
    }

    /**
     * Builds a one-flight large-ball rocket with trail and twinkle, three primary colours and a
     * near-white fade, then spawns it at the given point.
     */
    private static void launchFirework(ServerLevel level, double x, double y, double z) {
        ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
        FireworkExplosion explosion = new FireworkExplosion(FireworkExplosion.Shape.LARGE_BALL,
                IntList.of(0x8932B8, 0xF9D71C, 0xC354CD),
                IntList.of(0xF0F0F0),
                true, true);
        rocket.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(explosion)));
        level.addFreshEntity(new FireworkRocketEntity(level, x, y, z, rocket));
    }

    /**
     * Overlay message to the owner; skipped quietly when the owner is not an online player.
     */
    private static void msg(@Nullable ServerPlayer player, String key) {
        if (player != null)
            player.sendOverlayMessage(Component.translatable(key));
    }

    /**
     * Compares by identity across the short ceremony list.
     */
    private static boolean isInCeremony(LivingEntity entity) {
        for (Ceremony c : ceremonies)
            if (c.entity == entity)
                return true;
        return false;
    }

    /**
     * Checks run in a fixed order, and the first one that fails picks the overlay message. The
     * order is: building finished, target is a living unit of the same owner, not already ascended
     * or in a ceremony, at least one essence, then 400 each of food, wood and ore. Costs are taken
     * and the ceremony queued only after every check passes, so a rejected attempt costs nothing.
     */
    public static void tryAscend(AstralObservatory obs, @Nullable LivingEntity target) {
        String owner = obs.ownerName;
        ServerPlayer player = NationServerEvents.getPlayer(owner);

        if (!obs.isBuilt) {
            msg(player, "hud.reignofnether.ascend_not_built");
            return;
        }
        // A null target fails the instanceof check and gets the invalid-target message.
        if (!(target instanceof Unit unit) || !target.isAlive() ||
                !unit.getOwnerName().equals(owner)) {
            msg(player, "hud.reignofnether.ascend_invalid_target");
            return;
        }
        if (AstralState.isAscended(target) || isInCeremony(target)) {
            msg(player, "hud.reignofnether.ascend_already");
            return;
        }
        if (getEssence(owner) < 1.0f) {
            msg(player, "hud.reignofnether.ascend_no_essence");
            return;
        }
        boolean food = ResourcesServerEvents.canAfford(owner, ResourceName.FOOD, 400);
        boolean wood = ResourcesServerEvents.canAfford(owner, ResourceName.WOOD, 400);
        boolean ore = ResourcesServerEvents.canAfford(owner, ResourceName.ORE, 400);
        // On a shortfall the owner is told which of the three resources are short, and no essence
        // is spent.
        if (!(food && wood && ore)) {
            ResourcesClientboundPacket.warnInsufficientResources(owner, food, wood, ore);
            return;
        }

        ResourcesServerEvents.addSubtractResources(new Resources(owner, -400, -400, -400));
        addEssence(owner, -1.0f);
        ceremonies.add(new Ceremony(target, owner));
        // Levitation lasts 30 ticks, so it ends before the ceremony completes.
        target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 0, false, false));
        playSound(target, SoundEvents.BEACON_ACTIVATE, 3.0f, 0.8f);
        playSound(target, SoundEvents.AMETHYST_BLOCK_CHIME, 3.0f, 0.6f);
    }

    /**
     * Gives back exactly what tryAscend charged when a ceremony is abandoned; the essence part
     * still obeys the cap of 3.
     */
    private static void refund(String owner) {
        addEssence(owner, 1.0f);
        ResourcesServerEvents.addSubtractResources(new Resources(owner, 400, 400, 400));
    }

    private static void tickCeremonies() {
        // An explicit iterator allows entries to be removed during the loop.
        Iterator<Ceremony> iterator = ceremonies.iterator();
        while (iterator.hasNext()) {
            Ceremony c = iterator.next();
            LivingEntity entity = c.entity;

            // If the unit died, was removed, or is not in a server level, the ceremony is dropped
            // and its owner gets the full cost back.
            if (!entity.isAlive() || entity.isRemoved() || !(entity.level() instanceof ServerLevel level)) {
                refund(c.ownerName);
                iterator.remove();
                continue;
            }

            double x = entity.getX();
            double y = entity.getY();
            double z = entity.getZ();
            // Runs from 0 at the start to 1 on the completion tick.
            float progress = c.ticks / (float) CEREMONY_TICKS;

            // Constellation beam that contracts into the unit as the ascension nears.
            double beamTop = y + 32.0;
            // The beam's lower end moves down from 32 blocks above the unit. At tick 0 bottom
            // equals top and nothing is drawn; at tick 20 it sits 8 blocks above the unit; from
            // tick 27 on it reaches the unit.
            double beamBottom = beamTop - (beamTop - y) * Math.min(1.0f, progress * 1.5f);
            // One particle every 1.2 blocks, so a full beam is 27 particles.
            for (double by = beamBottom; by < beamTop; by += 1.2)
                particles(level, ParticleTypes.END_ROD, x, by, z, 1, 0.06, 0.25, 0.06, 0.0);

            // Swirling motes rising from the unit.
            for (int i = 0; i < 3; i++) {
                // Three motes 120 degrees apart orbit at 0.45 radians per tick. Over the ceremony
                // their radius shrinks from 1.6 to 0.6 and their height climbs from 0.2 to 2.6
                // blocks.
                double a = c.ticks * 0.45 + i * (Math.PI * 2 / 3);
                double r = 1.6 - progress * 1.0;
                particles(level, i == 0 ? STAR_DUST : GOLD_DUST,
                        x + Math.cos(a) * r, y + 0.2 + progress * 2.4, z + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
            // Enchant bursts on ticks 0, 8, 16, 24, 32 and 40.
            if (c.ticks % 8 == 0)
                particles(level, ParticleTypes.ENCHANT, x, y + 1.5, z, 25, 1.2, 1.0, 1.2, 0.6);
            if (c.ticks == 20)
                playSound(entity, SoundEvents.BEACON_POWER_SELECT, 3.0f, 1.4f);

            // The counter is tested before it is incremented, so completion happens on the pass
            // where it already equals 40. The entry is removed before completeAscension runs.
            if (c.ticks >= CEREMONY_TICKS) {
                iterator.remove();
                completeAscension(c, level);
            } else {
                c.ticks++;
            }
        }
    }

    /**
     * Applies the boosts first, so the following setHealth fills the new, larger maximum.
     * Levitation is swapped for 40 ticks of slow falling. The rest is effects plus a sound and
     * message for every player.
     */
    private static void completeAscension(Ceremony c, ServerLevel level) {
        LivingEntity entity = c.entity;
        applyAscension(entity);
        entity.removeEffect(MobEffects.LEVITATION);
        entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false));
        entity.setHealth(entity.getMaxHealth());

        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.snapTo(x, y, z);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        particles(level, ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF), x, y + 1.0, z, 1, 0, 0, 0, 0);
        particles(level, ParticleTypes.TOTEM_OF_UNDYING, x, y + 1.0, z, 140, 0.4, 0.8, 0.4, 0.7);
        particles(level, ParticleTypes.FIREWORK, x, y + 1.0, z, 60, 0.3, 0.6, 0.3, 0.3);
        particles(level, GOLD_DUST, x, y + 1.0, z, 60, 1.2, 1.0, 1.2, 0);
        // 36 directions 10 degrees apart. With a particle count of 0, the offset arguments act as
        // a motion vector, so each particle flies outward horizontally with a slight rise at speed
        // 0.5, forming an expanding ring.
        for (int i = 0; i < 36; i++) {
            double a = i * Math.PI * 2 / 36;
            for (ServerPlayer player : level.players())
                level.sendParticles(player, ParticleTypes.END_ROD, true, false,
                        x, y + 0.2, z, 0, Math.cos(a), 0.02, Math.sin(a), 0.5);
        }
        playSound(entity, SoundEvents.TOTEM_USE, 2.5f, 1.0f);
        playSound(entity, SoundEvents.BELL_BLOCK, 3.0f, 1.2f);

        for (ServerPlayer player : PlayerServerEvents.players)
            Compat.playNotifySound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.MASTER, 0.6f, 1.1f);
        PlayerServerEvents.sendMessageToAllPlayersNoNewlines("server.reignofnether.unit_ascended", true,
                NationServerEvents.getDisplayName(c.ownerName), entity.getName());
    }

    /**
     * Shared by completeAscension and onEntityJoin, and safe to repeat. It flags persistent data,
     * adds the health and speed modifiers only if their ids are absent, joins the weak set, and
     * adds an Astral Dash only when none exists. Reapplying it on reload therefore stacks nothing.
     */
    private static void applyAscension(LivingEntity entity) {
        PersistentData.of(entity).putBoolean("ronAscended", true);
        // ADD_MULTIPLIED_TOTAL scales the final value by one plus the amount: health times 1.5, so
        // 20 becomes 30, and movement speed times 1.2.
        addModifier(entity, Attributes.MAX_HEALTH, HEALTH_UUID, "Astral ascension health",
                0.5);
        addModifier(entity, Attributes.MOVEMENT_SPEED, SPEED_UUID, "Astral ascension speed",
                0.2f);
        ascended.add(entity);

        // Grant Astral Dash to non-worker units that lack it.
        if (entity instanceof Unit unit && !(entity instanceof WorkerUnit) && getDash(unit) == null) {
            try {
                unit.getAbilities().add(new AstralDash(entity));
            } catch (UnsupportedOperationException ignored) {
                // The abilities list may be unmodifiable.
            }
        }

        // Called here without a specific player, while onStartTracking passes the tracking player.
        // The dash charges follow when a dash exists.
        AstralClientboundPacket.setAscended(entity, null);
        AstralDash dash = entity instanceof Unit u ? getDash(u) : null;
        if (dash != null)
            AstralClientboundPacket.syncDash(entity, dash.getCharges(), dash.getRechargeTicks());
    }

    /**
     * Adds a permanent modifier keyed by id. If the attribute is missing or a modifier with that
     * id already exists, the entity is left unchanged.
     */
    private static void addModifier(LivingEntity entity, Holder<Attribute> attribute,
                                    Identifier id, String name, double amount) {
        AttributeInstance inst = entity.getAttribute(attribute);
        if (inst != null && inst.getModifier(id) == null)
            inst.addPermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Returns the first Astral Dash among the unit's abilities, or null if there is none.
     */
    @Nullable
    public static AstralDash getDash(Unit unit) {
        for (Ability ability : unit.getAbilities())
            if (ability instanceof AstralDash dash)
                return dash;
        return null;
    }

    /**
     * Restores ascension for units whose persistent flag is set, covering world reloads and chunk
     * loads after the weak set has lost them. Joins on the client side are ignored.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent evt) {
        if (evt.getLevel().isClientSide())
            return;
        if (evt.getEntity() instanceof LivingEntity entity && entity instanceof Unit &&
                PersistentData.of(entity).getBooleanOr("ronAscended", false))
            applyAscension(entity);
    }

    /**
     * When a player starts tracking an ascended entity, that player alone receives its ascended
     * state and dash charges.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking evt) {
        if (evt.getTarget() instanceof LivingEntity entity &&
                evt.getEntity() instanceof ServerPlayer player && AstralState.isAscended(entity)) {
            AstralClientboundPacket.setAscended(entity, player);
            AstralDash dash = entity instanceof Unit unit ? getDash(unit) : null;
            if (dash != null)
                AstralClientboundPacket.syncDash(entity, dash.getCharges(), dash.getRechargeTicks());
        }
    }

    /**
     * Records the hurt time for ascended victims so regeneration pauses. Also raises damage from
     * an ascended attacker by half, for example 4 to 6; an entity hurting itself gets no boost.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent evt) {
        LivingEntity victim = evt.getEntity();
        if (victim.level().isClientSide())
            return;

        if (ascended.contains(victim))
            lastHurt.put(victim, victim.level().getGameTime());

        Entity attacker = evt.getSource().getEntity();
        if (attacker instanceof LivingEntity le && attacker != victim && AstralState.isAscended(le))
            evt.setAmount(evt.getAmount() * 1.5f);
    }

    /**
     * Only ascended units matter here. The entity leaves the weak set at once, without waiting for
     * tickAscended.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent evt) {
        LivingEntity dead = evt.getEntity();
        if (dead.level().isClientSide() || !AstralState.isAscended(dead) || !(dead instanceof Unit deadUnit))
            return;

        ascended.remove(dead);

        if (dead.level() instanceof ServerLevel level) {
            particles(level, ParticleTypes.TOTEM_OF_UNDYING, dead.getX(), dead.getY() + 1.0, dead.getZ(),
                    80, 0.4, 0.8, 0.4, 0.5);
            particles(level, ParticleTypes.END_ROD, dead.getX(), dead.getY() + 1.0, dead.getZ(),
                    30, 0.3, 0.6, 0.3, 0.15);
            level.playSound(null, dead.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.NEUTRAL,
                    3.0f, 1.2f);
        }

        // The killer's owner is the owner name of a killing unit, or the name of a killing player.
        // Anything else, including environmental deaths, gives null and no announcement.
        Entity killer = evt.getSource().getEntity();
        String killerOwner = killer instanceof Unit u ? u.getOwnerName()
                : killer instanceof Player p ? p.getName().getString() : null;
        // A kill by a different, non-empty owner is announced to all players. The killer's owner
        // earns half an essence point only with a finished observatory, still capped at 3.
        if (killerOwner != null && !killerOwner.isEmpty() && !killerOwner.equals(deadUnit.getOwnerName())) {
            PlayerServerEvents.sendMessageToAllPlayersNoNewlines("server.reignofnether.ascended_slain", true,
                    NationServerEvents.getDisplayName(killerOwner),
                    NationServerEvents.getDisplayName(deadUnit.getOwnerName()));
            if (hasBuiltObservatory(killerOwner))
                addEssence(killerOwner, 0.5f);
        }
    }

    private static void tickAscended() {
        // Iterates a copy so entities can be removed from the weak set inside the loop.
        for (LivingEntity entity : new ArrayList<>(ascended)) {
            if (!entity.isAlive() || entity.isRemoved()) {
                ascended.remove(entity);
                continue;
            }
            // Game time comes from each entity's own level, while the 20-tick and 2-tick gates
            // below use the global counter. An entity never hurt defaults to time -1000, so it can
            // regenerate at once.
            long time = entity.level().getGameTime();

            // Slow regeneration while the unit has not been hurt recently.
            if (ticks % 20 == 0 && entity.getHealth() < entity.getMaxHealth() &&
                    time - lastHurt.getOrDefault(entity, -1000L) > REGEN_DELAY_TICKS)
                entity.heal(REGEN_PER_SECOND);

            // Automatic dashes are considered every other tick, and only for units holding a dash.
            if (ticks % 2 == 0 && entity instanceof Unit unit) {
                AstralDash dash = getDash(unit);
                if (dash != null)
                    tickAutoDash(entity, unit, dash, time);
            }
        }
    }

    /**
     * Returns early unless autocast is on, a charge is left, and the entity is not dashing,
     * bursting, in a ceremony, riding or garrisoned. It also needs at least 10 game ticks since
     * its last auto-dash. Ships only burst, and only when threatened. Other units take the first
     * dodge found, otherwise a strike, and a charge is spent only once a spot is found.
     */
    private static void tickAutoDash(LivingEntity entity, Unit unit, AstralDash dash, long time) {
        if (!dash.autocast || dash.getCharges() <= 0 || dashes.containsKey(entity) ||
                shipBursts.containsKey(entity) || isInCeremony(entity))
            return;
        if (entity.isPassenger() || GarrisonableBuilding.getGarrison(unit) != null)
            return;
        if (time - lastAutoDash.getOrDefault(entity, -1000L) < AUTO_DASH_MIN_INTERVAL)
            return;

        if (entity instanceof ShipUnit) {
            // Ships only burst away when threatened.
            if (isThreatened(entity)) {
                spendAutoCharge(entity, dash, time);
                shipBurst(entity);
            }
            return;
        }

        // Emergency dodges first: projectiles, then blast zones, then escaping
        // when wounded and surrounded.
        Vec3 dodge = findProjectileDodge(entity);
        if (dodge == null)
            dodge = findExplosionDodge(entity);
        if (dodge == null)
            dodge = findEscape(entity);
        if (dodge != null) {
            spendAutoCharge(entity, dash, time);
            // Dodges move straight away, with no windup.
            startDash(entity, dodge, 0);
            return;
        }

        // Melee units strike at their target; ranged units dash away from nearby melee enemies.
        Vec3 strike = findStrike(entity, unit, dash);
        if (strike != null) {
            spendAutoCharge(entity, dash, time);
            // Strikes wind up first, giving a visible and audible warning.
            startDash(entity, strike, STRIKE_WINDUP_TICKS);
        }
    }

    /**
     * Uses one charge, records the time for the minimum interval, and sends the new charge count
     * to clients.
     */
    private static void spendAutoCharge(LivingEntity entity, AstralDash dash, long time) {
        dash.consumeCharge();
        lastAutoDash.put(entity, time);
        AstralClientboundPacket.syncDash(entity, dash.getCharges(), dash.getRechargeTicks());
    }

    /**
     * Counts as hostile only when both are units, they differ, and their relationship is HOSTILE;
     * plain mobs and players never count.
     */
    private static boolean isHostile(LivingEntity entity, Entity other) {
        return entity instanceof Unit unit && other instanceof Unit && other != entity &&
                UnitServerEvents.getUnitToEntityRelationship(unit, other) == Relationship.HOSTILE;
    }

    /**
     * What triggers a ship: an incoming hostile projectile or a nearby explosion threat.
     */
    private static boolean isThreatened(LivingEntity entity) {
        return findIncomingProjectile(entity) != null || findExplosionThreat(entity) != null;
    }

    // A hostile projectile whose path will pass within reach of 'entity'.
    @Nullable
    private static Projectile findIncomingProjectile(LivingEntity entity) {
        // Treats the projectile as flying straight at its current velocity and finds when it
        // passes closest to the entity's centre.
        Vec3 centre = entity.getBoundingBox().getCenter();
        // Reach is half the entity's width plus 0.9, so 1.2 blocks for a unit 0.6 wide.
        double hitRadius = entity.getBbWidth() / 2 + 0.9;
        for (Projectile projectile : entity.level().getEntitiesOfClass(Projectile.class,
                entity.getBoundingBox().inflate(12.0))) {
            Vec3 v = projectile.getDeltaMovement();
            double vv = v.lengthSqr();
            // Skips projectiles slower than 0.2 blocks per tick, those without an owner, and those
            // whose owner is not hostile.
            if (vv < 0.04 || projectile.getOwner() == null || !isHostile(entity, projectile.getOwner()))
                continue;
            Vec3 r = centre.subtract(projectile.position());
            // t is the number of ticks until closest approach. A negative t means the projectile
            // is moving away; more than 12 ticks is ignored.
            double t = r.dot(v) / vv;
            if (t < 0 || t > 12.0)
                continue;
            // Example: a projectile 6 blocks away flying straight at the centre at 1 block per
            // tick gives t of 6 and a miss distance of 0, so it counts.
            if (projectile.position().add(v.scale(t)).distanceTo(centre) <= hitRadius)
                return projectile;
        }
        return null;
    }

    // A spot to the side of an incoming projectile's path.
    @Nullable
    private static Vec3 findProjectileDodge(LivingEntity entity) {
        Projectile projectile = findIncomingProjectile(entity);
        if (projectile == null)
            return null;
        Vec3 v = projectile.getDeltaMovement();
        Vec3 centre = entity.getBoundingBox().getCenter();
        // Horizontal direction at right angles to the projectile's path. A purely vertical
        // projectile has none, so +x is used.
        Vec3 side = new Vec3(-v.z, 0, v.x);
        side = side.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : side.normalize();
        // Step out on whichever side of the path the unit is already on.
        Vec3 closest = projectile.position().add(
                v.scale(Math.max(0, centre.subtract(projectile.position()).dot(v) / v.lengthSqr())));
        Vec3 away = centre.subtract(closest);
        if (away.x * side.x + away.z * side.z < 0)
            side = side.scale(-1);
        // Tries 4.5 blocks to the chosen side, then 4.5 blocks to the other side; returns null if
        // neither has a landing spot.
        Vec3 spot = findLanding(entity, entity.position().add(side.scale(4.5)));
        if (spot == null)
            spot = findLanding(entity, entity.position().add(side.scale(-4.5)));
        return spot;
    }

    @Nullable
    private static Entity findExplosionThreat(LivingEntity entity) {
        // Scans entities within 7 blocks of the bounding box and returns the first match in the
        // order the level gives them.
        for (Entity other : entity.level().getEntities(entity,
                entity.getBoundingBox().inflate(7.0))) {
            double dist = other.distanceTo(entity);
            // Primed TNT counts whoever lit it, once its fuse is under 40 ticks and it is closer
            // than 5.5 blocks.
            if (other instanceof PrimedTnt tnt)
                if (tnt.getFuse() < 40 && dist < 5.5)
                    return other;
            // Creepers and sulfur cubes count only when hostile: creepers once swelling passes
            // 0.15 within 5.5 blocks, cubes at core stage 2 within 7 blocks.
            if (other instanceof Creeper creeper && isHostile(entity, creeper))
                if (creeper.getSwelling(1.0f) > 0.15f && dist < 5.5)
                    return other;
            if (other instanceof SulfurCubeUnit cube && isHostile(entity, cube))
                if (cube.getCoreStage() == 2 &&
                        dist < 7.0)
                    return other;
        }
        return null;
    }

    @Nullable
    private static Vec3 findExplosionDodge(LivingEntity entity) {
        Entity threat = findExplosionThreat(entity);
        if (threat == null)
            return null;
        // Lands about 6.5 blocks away from the first threat found.
        return findAwayFrom(entity, threat.position(), 6.5);
    }

    // A badly wounded unit surrounded by several hostiles pulls back away from them.
    @Nullable
    private static Vec3 findEscape(LivingEntity entity) {
        // Applies only at or below 30 percent health, with three or more live hostiles within 4
        // blocks of the bounding box. The unit escapes 7 blocks away from the hostiles' average
        // horizontal position.
        if (entity.getHealth() > entity.getMaxHealth() * 0.3f)
            return null;
        List<LivingEntity> near = entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(4.0),
                e -> e.isAlive() && isHostile(entity, e));
        if (near.size() < 3)
            return null;
        double cx = 0;
        double cz = 0;
        for (LivingEntity e : near) {
            cx += e.getX();
            cz += e.getZ();
        }
        return findAwayFrom(entity, new Vec3(cx / near.size(), entity.getY(), cz / near.size()),
                7.0);
    }

    // A landing spot roughly 'distance' away from a point, searching the directly-away
    // direction first, then rotating to either side until clear ground is found.
    @Nullable
    private static Vec3 findAwayFrom(LivingEntity entity, Vec3 from, double distance) {
        // Horizontal direction from the point to the entity; if the two coincide, +x is used.
        Vec3 away = new Vec3(entity.getX() - from.x, 0, entity.getZ() - from.z);
        away = away.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : away.normalize();
        // Angles in radians: straight away, then about 34 degrees to each side, then about 69
        // degrees to each side, each a rotation in the x-z plane.
        for (double angle : new double[]{0, 0.6, -0.6, 1.2, -1.2}) {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            Vec3 dir = new Vec3(away.x * cos - away.z * sin, 0, away.x * sin + away.z * cos);
            Vec3 spot = findLanding(entity, entity.position().add(dir.scale(distance)));
            if (spot != null)
                return spot;
        }
        return null;
    }

    // A landing spot for an offensive dash: melee units dash at their target or through
    // a group of hostiles; ranged units dash away from nearby melee attackers.
    @Nullable
    private static Vec3 findStrike(LivingEntity entity, Unit unit, AstralDash dash) {
        // Sulfur cubes and non-attackers never strike. Neither do units on hold fire or holding
        // position, or units with no live target.
        if (!(entity instanceof AttackerUnit attacker) || entity instanceof SulfurCubeUnit)
            return null;
        if (UnitStance.get(entity) == UnitStance.HOLD_FIRE || unit.getHoldPosition())
            return null;
        LivingEntity target = unit.getTargetGoal() != null ? unit.getTargetGoal().getTarget() : null;
        if (target == null || !target.isAlive())
            return null;

        // An attack range above 3.5 marks a ranged unit.
        if (attacker.getAttackRange() > 3.5f) {
            // Ranged units back away from close melee attackers, but only while a
            // second charge remains.
            List<LivingEntity> close = entity.level().getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(2.5),
                    e -> e.isAlive() && isHostile(entity, e) && e instanceof AttackerUnit au &&
                            au.getAttackRange() <= 3.5f);
            // Requiring two charges keeps one spare after this dash. Only the first close attacker
            // in the list sets the direction.
            if (close.isEmpty() || dash.getCharges() < 2)
                return null;
            return findAwayFrom(entity, close.get(0).position(), 6.0);
        }

        // A melee unit on its last charge and under half health holds back.
        if (dash.getCharges() < 2 && entity.getHealth() < entity.getMaxHealth() * 0.5f)
            return null;

        // The current target is always first in the list. If another candidate ties its score, the
        // target stays best, because only a strictly higher score replaces it.
        List<LivingEntity> candidates = new ArrayList<>();
        candidates.add(target);
        if (!unit.getTargetGoal().forced) // never redirect a unit the player told to focus
            candidates.addAll(entity.level().getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(10),
                    o -> o != target && o.isAlive() && isHostile(entity, o)));

        // A dash that passes through other hostiles is worth more than one that stops at
        // the intended target: it hits the whole group on the way.
        LivingEntity best = null;
        int bestScore = -1;
        for (LivingEntity c : candidates) {
            double dist = Math.sqrt(Math.pow(c.getX() - entity.getX(), 2) + Math.pow(c.getZ() - entity.getZ(), 2));
            // A candidate must be 4 to 10 blocks away horizontally, within 2.5 blocks vertically,
            // and in line of sight.
            if (dist < 4.0 || dist > 10.0 ||
                    Math.abs(c.getY() - entity.getY()) > 2.5 || !entity.hasLineOfSight(c))
                continue;
            int passedThrough = countEnemiesAlong(entity, entity.position(), c.position(), c);
            if (c != target && passedThrough == 0)
                continue; // only divert off the intended target to engage in passing
            // Each hostile passed through is worth 2, and being the intended target is worth 3.
            // The target alone scores 3; a detour through two others scores 4 and wins; a detour
            // through one scores 2 and loses.
            int score = passedThrough * 2 + (c == target ? 3 : 0);
            if (score > bestScore) {
                best = c;
                bestScore = score;
            }
        }
        if (best == null)
            return null;

        // Normalizing cannot divide by zero, because candidates closer than 4 blocks were skipped.
        Vec3 dir = new Vec3(best.getX() - entity.getX(), 0, best.getZ() - entity.getZ()).normalize();
        // Land just short of the struck unit.
        Vec3 spot = findLanding(entity, best.position().subtract(
                dir.scale(1.3)));
        if (spot == null)
            return null;
        // Choosing a different hostile also switches the unit's attack target to it.
        if (best != target)
            attacker.setUnitAttackTarget(best);
        return spot;
    }

    // Hostiles standing inside the Astral Dash's contact swath along a straight path.
    private static int countEnemiesAlong(LivingEntity entity, Vec3 from, Vec3 to, Entity exclude) {
        // Works in the horizontal plane only; a path of zero length counts nothing.
        Vec3 seg = new Vec3(to.x - from.x, 0, to.z - from.z);
        double len2 = seg.lengthSqr();
        if (len2 < 1.0e-6)
            return 0;
        int count = 0;
        // The box is a rough first filter around the whole path; each hostile is then tested
        // against the segment itself.
        AABB box = new AABB(from, to).inflate(1.5, 2.0, 1.5);
        for (LivingEntity o : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != exclude && e.isAlive() && isHostile(entity, e))) {
            Vec3 rel = new Vec3(o.getX() - from.x, 0, o.getZ() - from.z);
            // The projection is clamped to the segment's ends, so a hostile behind the start or
            // past the end is measured from that end. Within 1.3 blocks counts.
            double t = Math.max(0, Math.min(1, rel.dot(seg) / len2));
            if (rel.subtract(seg.scale(t)).length() < 1.3)
                count++;
        }
        return count;
    }

    // A spot near 'pos' with solid ground below, no fluid, and room for the entity's height.
    @Nullable
    private static Vec3 findLanding(LivingEntity entity, Vec3 pos) {
        Level level = entity.level();
        // Number of blocks that must be free of collision, at least 1; a unit 1.95 tall needs 2.
        int height = Math.max(1, (int) Math.ceil(entity.getBbHeight()));
        // Vertical offsets are measured from the entity's current height, not from pos.y, and
        // tried nearest first: same level, up 1, down 1, up 2, down 2.
        for (int dy : new int[]{0, 1, -1, 2, -2}) {
            BlockPos feet = BlockPos.containing(pos.x, entity.getY() + dy, pos.z);
            BlockState below = level.getBlockState(feet.below());
            // The block below must be solid per Material, and the feet block must hold no fluid.
            if (!Material.of(below).isSolid() || !level.getFluidState(feet).isEmpty())
                continue;
            boolean clear = true;
            for (int h = 0; h < height && clear; h++)
                clear = level.getBlockState(feet.above(h)).getCollisionShape(level, feet.above(h)).isEmpty();
            // Keeps x and z from pos but snaps y to the chosen feet block.
            if (clear)
                return new Vec3(pos.x, feet.getY(), pos.z);
        }
        return null;
    }

    /**
     * Dash the entity towards a target block; ships get a speed burst and a move order instead.
     */
    public static void dashTo(LivingEntity entity, BlockPos targetBp, boolean ordered) {
        // Ships get a speed burst and a move order instead of a dash. No charge is spent here; the
        // current charge count is simply sent again afterwards.
        if (entity instanceof ShipUnit ship) {
            shipBurst(entity);
            ship.setMoveTarget(targetBp);
        } else {
            // Aims at the centre of the block above the chosen one, where a unit would stand.
            startDash(entity, new Vec3(targetBp.getX() + 0.5, targetBp.getY() + 1, targetBp.getZ() + 0.5), 0);
        }
        if (entity instanceof Unit unit) {
            AstralDash dash = getDash(unit);
            if (dash != null)
                AstralClientboundPacket.syncDash(entity, dash.getCharges(), dash.getRechargeTicks());
        }
    }

    /**
     * Replaces any dash already running for this entity. Damage is the unit's attack damage with a
     * floor of 2, or 2 for non-attackers. Navigation is stopped so pathing does not fight the
     * dash.
     */
    private static void startDash(LivingEntity entity, Vec3 target, int windup) {
        float damage = entity instanceof AttackerUnit au ? Math.max(2f, au.getUnitAttackDamage()) : 2f;
        dashes.put(entity, new DashState(target, windup, damage));
        if (entity instanceof Mob mob)
            mob.getNavigation().stop();
        if (windup > 0 && entity.level() instanceof ServerLevel level)
            level.playSound(null, entity.blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                    SoundSource.NEUTRAL, 1.5f, 1.6f);
    }

    /**
     * Sets direction, duration and speed from where the entity stands when movement starts, not
     * when the dash was requested. Travel is capped at 10 blocks, so a farther target is left
     * short on the same line. Under 0.8 blocks the dash is dropped.
     */
    private static boolean beginMove(LivingEntity entity, DashState d) {
        Vec3 delta = new Vec3(d.target.x - entity.getX(), 0, d.target.z - entity.getZ());
        double dist = Math.min(10.0, delta.horizontalDistance());
        if (dist < 0.8)
            return false;
        d.dir = delta.normalize();
        // Each tick covers at most 1.3 blocks, with a floor of 4 ticks. For example, 10 blocks
        // takes 8 ticks at 1.25 per tick, and 3 blocks takes 4 ticks at 0.75.
        d.totalTicks = Math.max(4, (int) Math.ceil(dist / 1.3));
        d.ticksLeft = d.totalTicks;
        d.speed = dist / d.totalTicks;
        playSound(entity, SoundEvents.TRIDENT_RIPTIDE_1.value(), 1.6f, 1.3f);
        return true;
    }

    private static void tickDashes() {
        // Iterates a snapshot so entries can be removed during the loop.
        for (Map.Entry<LivingEntity, DashState> entry : new ArrayList<>(dashes.entrySet())) {
            LivingEntity entity = entry.getKey();
            DashState d = entry.getValue();
            if (!entity.isAlive() || entity.isRemoved() || !(entity.level() instanceof ServerLevel level)) {
                dashes.remove(entity);
                continue;
            }
            // Navigation is stopped on every tick of the dash, not only when it starts.
            if (entity instanceof Mob mob)
                mob.getNavigation().stop();

            // Windup holds the unit still horizontally. When the countdown hits 0, movement is set
            // up, and the first motion comes on the next tick.
            if (d.windup > 0) {
                d.windup--;
                entity.setDeltaMovement(0, entity.getDeltaMovement().y, 0);
                particles(level, GOLD_DUST, entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                        6, 0.6, 0.5, 0.6, 0);
                particles(level, ParticleTypes.ENCHANTED_HIT, entity.getX(), entity.getY() + 1, entity.getZ(),
                        4, 0.4, 0.4, 0.4, 0.1);
                if (d.windup == 0 && !beginMove(entity, d))
                    dashes.remove(entity);
                continue;
            }

            // Dashes with no windup set up their movement on their first processed tick.
            if (d.totalTicks == 0 && !beginMove(entity, d)) {
                dashes.remove(entity);
                continue;
            }

            // A grounded unit gets a small upward velocity; an airborne one keeps its vertical
            // motion.
            double vy = entity.onGround() ? 0.08 : entity.getDeltaMovement().y;
            entity.setDeltaMovement(d.dir.x * d.speed, vy, d.dir.z * d.speed);
            // Marks the entity so its new velocity is sent to clients.
            entity.needsSync = true;
            // Converts the direction into Minecraft yaw, where 0 faces +z: atan2 of z and x, minus
            // 90 degrees.
            float yaw = (float) (Math.toDegrees(Math.atan2(d.dir.z, d.dir.x)) - 90);
            entity.setYRot(yaw);
            entity.setYBodyRot(yaw);
            entity.setYHeadRot(yaw);
            // Clearing fall distance each tick keeps the dash from building up fall damage.
            entity.fallDistance = 0;

            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(0.9, 0.4, 0.9), v -> v.isAlive() && isHostile(entity, v))) {
                // Set.add returns false for an id already present, so each victim is hit only once
                // per dash.
                if (d.hit.add(victim.getId())) {
                    victim.hurt(entity.damageSources().mobAttack(entity), d.damage);
                    // Side vector at right angles to the dash, flipped to point toward the
                    // victim's side; its negation is passed to the knockback call.
                    Vec3 side = new Vec3(-d.dir.z, 0, d.dir.x);
                    if ((victim.getX() - entity.getX()) * side.x + (victim.getZ() - entity.getZ()) * side.z < 0)
                        side = side.scale(-1);
                    Compat.knockback(victim, 0.9, -side.x, -side.z);
                    particles(level, ParticleTypes.SWEEP_ATTACK, victim.getX(), victim.getY() + victim.getBbHeight() / 2, victim.getZ(),
                            1, 0, 0, 0, 0);
                    particles(level, ParticleTypes.CRIT, victim.getX(), victim.getY() + 1, victim.getZ(),
                            10, 0.3, 0.4, 0.3, 0.3);
                    playSound(victim, SoundEvents.PLAYER_ATTACK_SWEEP, 1.4f, 0.9f);
                }
            }

            particles(level, GOLD_DUST, entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                    6, 0.25, entity.getBbHeight() / 3, 0.25, 0);
            particles(level, ParticleTypes.END_ROD, entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                    1, 0.1, 0.2, 0.1, 0.01);
            particles(level, ParticleTypes.CLOUD, entity.getX(), entity.getY() + 0.1, entity.getZ(),
                    1, 0.1, 0, 0.1, 0.01);

            d.ticksLeft--;
            // Collision is ignored on the first moving tick. With 8 total ticks, blocked can first
            // be true when ticksLeft reaches 6.
            boolean blocked = entity.horizontalCollision && d.ticksLeft < d.totalTicks - 1;
            if (d.ticksLeft <= 0 || blocked) {
                dashes.remove(entity);
                // Leaves a small leftover velocity along the dash direction.
                entity.setDeltaMovement(d.dir.x * 0.1, entity.getDeltaMovement().y, d.dir.z * 0.1);
                entity.needsSync = true;
                particles(level, ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
                        entity.getX(), entity.getY() + 1, entity.getZ(), 1, 0, 0, 0, 0);
                particles(level, ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1, entity.getZ(),
                        14, 0.3, 0.4, 0.3, 0.12);
                playSound(entity, SoundEvents.AMETHYST_BLOCK_CHIME, 2.5f, 1.3f);
            }
        }
    }

    /**
     * Adds a transient +100 percent speed multiplier, doubling movement speed, unless one is
     * already present. In either case the timer restarts at 60 ticks.
     */
    private static void shipBurst(LivingEntity ship) {
        AttributeInstance speed = ship.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(SHIP_BURST_UUID) == null)
            speed.addTransientModifier(new AttributeModifier(SHIP_BURST_UUID,
                    1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        shipBursts.put(ship, SHIP_BURST_TICKS);
        playSound(ship, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 2.0f, 0.8f);
        playSound(ship, SoundEvents.TRIDENT_RIPTIDE_2.value(), 1.5f, 0.9f);
    }

    private static void tickShipBursts() {
        // Counts each ship down from a snapshot. On expiry or death the modifier is removed by id
        // and the entry dropped; otherwise the lower count is stored back.
        for (Map.Entry<LivingEntity, Integer> entry : new ArrayList<>(shipBursts.entrySet())) {
            LivingEntity ship = entry.getKey();
            int left = entry.getValue() - 1;
            if (ship.level() instanceof ServerLevel level && ship.isAlive()) {
                particles(level, GOLD_DUST, ship.getX(), ship.getY() + 1.5, ship.getZ(),
                        4, 1.0, 0.6, 1.0, 0);
                particles(level, ParticleTypes.SPLASH, ship.getX(), ship.getY() + 0.3, ship.getZ(),
                        6, 1.2, 0.1, 1.2, 0.2);
            }
            if (left <= 0 || !ship.isAlive()) {
                AttributeInstance speed = ship.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null)
                    speed.removeModifier(SHIP_BURST_UUID);
                shipBursts.remove(ship);
                continue;
            }
            shipBursts.put(ship, left);
        }
    }

    /**
     * Sends the particles to each player in the level one at a time, with the limiter override
     * set, so players far from the spot still receive them.
     */
    public static <T extends ParticleOptions> void particles(ServerLevel level, T type,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        for (ServerPlayer player : level.players())
            level.sendParticles(player, type, true, false, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * A null player means the sound is played for every nearby player.
     */
    private static void playSound(Entity e, SoundEvent sound, float volume, float pitch) {
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(), sound, SoundSource.NEUTRAL, volume, pitch);
    }
}
