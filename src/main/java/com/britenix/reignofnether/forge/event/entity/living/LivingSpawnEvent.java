/*
 * Spawn events for mobs, with the mob stored as the base event's living entity and read back
 * through getEntity as a LivingEntity. The base type is not cancelable, but its SpecialSpawn
 * subtype is.
 */
package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class LivingSpawnEvent extends LivingEvent {
    public LivingSpawnEvent(Mob mob, ServerLevelAccessor level, @Nullable Vec3 position) {
        super(mob);
    }

    /** Posted before a mob's spawn is finalized; cancelling skips the finalizing. */
    public static class SpecialSpawn extends LivingSpawnEvent {
        public SpecialSpawn(Mob mob, ServerLevelAccessor level, @Nullable Vec3 position, EntitySpawnReason reason) {
            super(mob, level, position);
        }

        /**
         * Only this subtype accepts setCanceled(true); the same call on a plain LivingSpawnEvent
         * throws UnsupportedOperationException.
         */
        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
