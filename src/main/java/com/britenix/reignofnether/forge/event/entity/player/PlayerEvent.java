/*
 * Base for events about one player, with getEntity narrowed to Player, plus nested events for
 * login, logout, respawn, entity tracking, break speed, harvest checks and game-mode changes. The
 * two tracking events share their target field through TrackingEvent. BreakSpeed and HarvestCheck
 * hold values that listeners may overwrite through setters. Of the nested types, only BreakSpeed
 * and PlayerChangeGameModeEvent override isCancelable.
 */
package com.britenix.reignofnether.forge.event.entity.player;

import com.britenix.reignofnether.forge.event.entity.living.LivingEvent;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class PlayerEvent extends LivingEvent {
    public PlayerEvent(Player player) {
        super(player);
    }

    /**
     * The cast holds because every constructor in this hierarchy passes a Player up through super.
     */
    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }

    /**
     * Login and logout accept only a ServerPlayer, so they carry server-side players, although
     * getEntity returns them typed as Player.
     */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(ServerPlayer player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(ServerPlayer player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(ServerPlayer player, boolean endConquered) {
            super(player);
        }
    }

    /** Base of StartTracking and StopTracking: the player and the entity it sees. */
    public static class TrackingEvent extends PlayerEvent {
        private final Entity target;

        public TrackingEvent(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class StartTracking extends TrackingEvent {
        public StartTracking(Player player, Entity target) {
            super(player, target);
        }
    }

    public static class StopTracking extends TrackingEvent {
        public StopTracking(Player player, Entity target) {
            super(player, target);
        }
    }

    /** Cancelable: a cancelled event makes the block unbreakable (speed -1). */
    public static class BreakSpeed extends PlayerEvent {
        private final BlockState state;
        /**
         * Starts at the original speed passed to the constructor, so it stays unchanged when no
         * listener calls setNewSpeed; each call replaces the previous listener's value.
         */
        private float newSpeed;
        /**
         * May be null; getPosition wraps it so that callers get an empty Optional instead of null.
         */
        private final @Nullable BlockPos pos;

        public BreakSpeed(Player player, BlockState state, float originalSpeed, @Nullable BlockPos pos) {
            super(player);
            this.state = state;
            this.newSpeed = originalSpeed;
            this.pos = pos;
        }

        public BlockState getState() {
            return state;
        }

        public float getNewSpeed() {
            return newSpeed;
        }

        public void setNewSpeed(float newSpeed) {
            this.newSpeed = newSpeed;
        }

        public Optional<BlockPos> getPosition() {
            return Optional.ofNullable(pos);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    public static class HarvestCheck extends PlayerEvent {
        /**
         * Starts as the constructor argument, and each setCanHarvest call overwrites it, so the
         * last listener to call it decides the value.
         */
        private boolean canHarvest;

        public HarvestCheck(Player player, BlockState state, boolean canHarvest) {
            super(player);
            this.canHarvest = canHarvest;
        }

        public boolean canHarvest() {
            return canHarvest;
        }

        public void setCanHarvest(boolean canHarvest) {
            this.canHarvest = canHarvest;
        }
    }

    /** Cancelable: a cancelled change keeps the current game mode. */
    public static class PlayerChangeGameModeEvent extends PlayerEvent {
        public PlayerChangeGameModeEvent(ServerPlayer player, GameType currentGameMode, GameType newGameMode) {
            super(player);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
