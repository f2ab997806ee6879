/*
 * Client-side behaviour for ascended units, whose entity IDs are kept in
 * AstralState.clientAscendedIds. Packets and entity join events add those IDs and attach an
 * AstralDash ability, and leave events remove them. The render hook scales each ascended unit by
 * 1.15, and each client tick draws a halo, sparkles and rising motes around it, but only where fog
 * of war allows. hasBuiltObservatory answers whether an owner has a completed observatory among
 * the client's known buildings.
 */
package com.britenix.reignofnether.astral;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.ability.abilities.AstralDash;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.buildings.nations.AstralObservatory;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.forge.client.event.RenderLivingEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.event.entity.EntityJoinLevelEvent;
import com.britenix.reignofnether.forge.event.entity.EntityLeaveLevelEvent;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class AstralClientEvents {

    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Three dust colours built from alpha, red, green and blue floats, with particle sizes of
     * 0.75, 1.0 and 0.8.
     */
    private static final DustParticleOptions HALO_DUST = new DustParticleOptions(
            ARGB.colorFromFloat(1f, 1f, 0.85f, 0.30f), 0.75f);
    private static final DustParticleOptions SPARKLE_DUST = new DustParticleOptions(
            ARGB.colorFromFloat(1f, 1f, 0.78f, 0.20f), 1.0f);
    private static final DustParticleOptions STAR_DUST = new DustParticleOptions(
            ARGB.colorFromFloat(1f, 0.78f, 0.60f, 1.0f), 0.8f);

    /* ---- packet handlers (called from AstralClientboundPacket) ---- */

    public static void onAscended(int entityId) {
        // The ID is stored even when the entity is not loaded yet. onEntityJoin then attaches the
        // dash once the entity appears.
        AstralState.clientAscendedIds.add(entityId);
        if (MC.level != null && MC.level.getEntity(entityId) instanceof LivingEntity le)
            addDash(le);
    }

    public static void onDashSync(int entityId, int charges, float rechargeTicks) {
        // A dash sync for an entity the client does not have is dropped.
        if (MC.level == null || !(MC.level.getEntity(entityId) instanceof LivingEntity le)) return;
        AstralDash dash = addDash(le);
        if (dash != null) dash.sync(charges, rechargeTicks);
    }

    /**
     * Non-Unit entities and workers get no dash and null is returned. An existing dash is reused,
     * so repeated syncs do not add duplicates.
     */
    private static AstralDash addDash(LivingEntity le) {
        if (!(le instanceof Unit unit) || le instanceof WorkerUnit) return null;
        // already present?
        for (Ability a : unit.getAbilities())
            if (a instanceof AstralDash d) return d;
        // If the ability lists reject the add, the new dash is still returned, but the next lookup
        // will not find it and will build another one.
        AstralDash dash = new AstralDash(le);
        try {
            unit.getAbilities().add(dash);
            unit.getAbilityButtons().add(dash.getButton(Keybindings.keyG));
        } catch (UnsupportedOperationException ignored) {
            // the unit's ability lists may be unmodifiable; the dash is still returned for syncing
        }
        return dash;
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent evt) {
        if (!evt.getLevel().isClientSide()) return;
        // re-attach the dash ability when an ascended unit (re)spawns on the client
        if (evt.getEntity() instanceof LivingEntity le
                && AstralState.clientAscendedIds.contains(le.getId())) addDash(le);
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent evt) {
        if (!evt.getLevel().isClientSide()) return;
        // Removing the ID here means a later join only reattaches the dash if an ascended packet
        // has added the ID again.
        AstralState.clientAscendedIds.remove(evt.getEntity().getId());
    }

    /**
     * Linear scan that counts only completed observatories whose owner name matches exactly.
     */
    public static boolean hasBuiltObservatory(String ownerName) {
        for (Building building : BuildingClientEvents.getBuildings())
            if (building instanceof AstralObservatory && building.isBuilt && building.ownerName.equals(ownerName))
                return true;
        return false;
    }

    /* ---- render larger ---- */

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<? extends LivingEntity, ? extends Model> evt) {
        // Runs at LOWEST priority and multiplies whatever scale earlier handlers left in the
        // render state.
        if (AstralState.clientAscendedIds.contains(evt.getEntity().getId()))
            evt.getRenderState().scale *= 1.15f;
    }

    /* ---- client particle aura around each ascended unit ---- */

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Runs once per tick, in the END phase, and not while paused or without a level.
        if (evt.phase != TickEvent.Phase.END || MC.level == null || MC.isPaused()) return;
        if (AstralState.clientAscendedIds.isEmpty()) return;

        // The player's tick count drives the halo rotation and particle timing, falling back to 0
        // when there is no player.
        long time = MC.player != null ? MC.player.tickCount : 0;
        RandomSource random = MC.level.getRandom();

        // Iterates over a copy, so the ID set can change during the loop without breaking it.
        for (int id : new ArrayList<>(AstralState.clientAscendedIds)) {
            Entity entity = MC.level.getEntity(id);
            if (!(entity instanceof LivingEntity le) || !le.isAlive() || le.isInvisible())
                continue;
            // don't render particles onto units hidden by fog of war
            if (FogOfWarClientEvents.isEnabled() && !FogOfWarClientEvents.isInBrightChunk(le.blockPosition()))
                continue;

            // Multiplies the bounding box height by 1.15 so the halo sits above the enlarged
            // model, 0.2 blocks higher.
            double height = le.getBbHeight() * 1.15f; // follows the 1.15x render scale
            double haloY = le.getY() + height + 0.2;
            // The halo radius never goes below 0.3. For example, a width of 0.6 gives 0.27, which
            // becomes 0.3.
            double haloR = Math.max(0.3, le.getBbWidth() * 0.45);

            // always-visible rotating halo
            for (int k = 0; k < 2; k++) {
                double a = time * 0.30 + k * Math.PI;
                MC.level.addAlwaysVisibleParticle(HALO_DUST, le.getX() + Math.cos(a) * haloR, haloY, le.getZ() + Math.sin(a) * haloR, 0.0, 0.0, 0.0);
            }
            // sparkles scattered around and up the body
            if (time % 3 == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = le.getBbWidth() * 0.6 + random.nextDouble() * 0.3;
                MC.level.addAlwaysVisibleParticle(
                        random.nextBoolean() ? SPARKLE_DUST : STAR_DUST,
                        le.getX() + Math.cos(a) * r,
                        le.getY() + random.nextDouble() * height,
                        le.getZ() + Math.sin(a) * r,
                        0.0, 0.0, 0.0);
            }
            // occasional rising motes
            if (time % 14 == 0) {
                MC.level.addAlwaysVisibleParticle(ParticleTypes.END_ROD,
                        le.getX() + (random.nextDouble() - 0.5) * le.getBbWidth(),
                        le.getY() + height * 0.5,
                        le.getZ() + (random.nextDouble() - 0.5) * le.getBbWidth(),
                        0.0, 0.04, 0.0);
            }
        }
    }
}
