package com.britenix.reignofnether.forge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class LivingSpawnEvent extends LivingEvent {
    private final ServerLevelAccessor level;
    private final @Nullable Vec3 position;

    public LivingSpawnEvent(Mob mob, ServerLevelAccessor level, @Nullable Vec3 position) {
        super(mob);
        this.level = level;
        this.position = position;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public @Nullable Vec3 getPosition() {
        return position;
    }

    /** Posted before a mob's spawn is finalized; cancelling skips the finalizing. */
    public static class SpecialSpawn extends LivingSpawnEvent {
        private final EntitySpawnReason reason;

        public SpecialSpawn(Mob mob, ServerLevelAccessor level, @Nullable Vec3 position, EntitySpawnReason reason) {
            super(mob, level, position);
            this.reason = reason;
        }

        public EntitySpawnReason getSpawnReason() {
            return reason;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
