package com.britenix.reignofnether.unit.modelling.renderers;

import com.britenix.reignofnether.unit.modelling.UnitRenderState;
import com.britenix.reignofnether.unit.units.nations.TransportShipUnit;

import net.minecraft.world.entity.LivingEntity;

/**
 * Shared per-frame render-state filler for unit renderers.
 * Call once per frame to populate the {@link UnitRenderState}.
 */
public final class UnitRenderers {
    private UnitRenderers() {}

    /**
     * Overwrites every field it sets each call, so a reused state never carries the previous
     * frame's entity, swing or advanced-animation flag.
     */
    public static void fill(LivingEntity entity, UnitRenderState state, float partialTicks) {
        state.entity = entity;
        state.partialTick = partialTicks;
        state.riding = ridesSitting(entity);
        // Mirrors riding, so a passenger standing on a ship is also not treated as a passenger by
        // the model.
        state.isPassenger = state.riding;
        state.attackTime = entity.getSwingAnimation(partialTicks);
        state.animAdvanced = false;
    }

    /**
     * True for any passenger, except one on a {@link TransportShipUnit} whose
     * {@link TransportShipUnit#shouldRiderSit()} returns false.
     */
    public static boolean ridesSitting(LivingEntity entity) {
        // A non-passenger is always false; a passenger on any other vehicle is always true.
        return entity.isPassenger()
                && !(entity.getVehicle() instanceof TransportShipUnit ship && !ship.shouldRiderSit());
    }
}
