/*
 * Block events carrying the level, position and block state of the block involved. Nested types
 * cover breaking, placing, crop growth and farmland trampling. The break and place events add the
 * player or entity that acted, and for placement the base state is the placed block. CropGrowEvent
 * and its Pre subtype do not override isCancelable, so setCanceled(true) throws on them.
 */
package com.britenix.reignofnether.forge.event.level;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Cancelable: a cancelled break leaves the block. */
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /** Cancelable: a cancelled placement places nothing. */
    public static class EntityPlaceEvent extends BlockEvent {
        /**
         * Nullable: a placement with no known entity stores null, and getEntity returns it
         * unchanged.
         */
        private final @Nullable Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed, BlockState placedAgainst, @Nullable Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public @Nullable Entity getEntity() {
            return entity;
        }

        /**
         * The placed state is the one the constructor passed to super, so this returns the same
         * value as getState.
         */
        public BlockState getPlacedBlock() {
            return getState();
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    public static class CropGrowEvent extends BlockEvent {
        public CropGrowEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        /** A DENY result stops the growth. */
        public static class Pre extends CropGrowEvent {
            /**
             * Pre accepts only a ServerLevel, while CropGrowEvent accepts any Level.
             */
            public Pre(ServerLevel level, BlockPos pos, BlockState state) {
                super(level, pos, state);
            }
        }
    }

    /** Cancelable: a cancelled trample leaves the farmland. */
    public static class FarmlandTrampleEvent extends BlockEvent {
        public FarmlandTrampleEvent(Level level, BlockPos pos, BlockState state, double fallDistance, Entity entity) {
            super(level, pos, state);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
