package com.britenix.reignofnether.orthoview;

import com.britenix.reignofnether.fogofwar2.FogManager;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class LeavesHidingManager {
    
    /**
     * The cache lifetime below is measured in game-time ticks read from the client level.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Concurrent maps let these be read and filled from any thread; the entries are still not
     * dropped one at a time, only by clear().
     */
    private static final ConcurrentHashMap<ChunkPos, Boolean> chunkVisibilityCache = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<BlockPos, Boolean> leavesVisibilityCache = new ConcurrentHashMap<>();
    private static int lastUpdateTick = 0;
    private static final int CACHE_INVALIDATION_INTERVAL = 20; // Invalidate every second
    
    // Distance constants for leaves hiding
    private static final int CURSOR_HIDE_RADIUS = 10; // blocks around cursor
    private static final int UNIT_HIDE_RADIUS = 8; // blocks around player units
    
    /**
     * Determines if leaves at the given position should be hidden
     */
    public static boolean shouldHideLeaves(BlockPos pos, BlockState state) {
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (!OrthoviewClientEvents.isEnabled() || !isLeavesBlock(state)) {
                return false;
            }
            
            OrthoviewClientEvents.LeafHideMethod method = OrthoviewClientEvents.hideLeavesMethod;
            
            switch (method) {
                case NONE:
                    return false;
                case ALL:
                    return true;
                case AROUND_UNITS_AND_CURSOR:
                    return shouldHideAroundUnitsAndCursor(pos);
                default:
                    return false;
            }
        }, false, OrthoviewErrorHandler.ErrorType.LEAVES_HIDING_ERROR, "leaves hiding calculation");
    }
    
    /**
     * Checks if leaves should be hidden around units and cursor
     */
    private static boolean shouldHideAroundUnitsAndCursor(BlockPos pos) {
        // Check cache first
        Boolean cached = leavesVisibilityCache.get(pos);
        // A cached result is reused only until CACHE_INVALIDATION_INTERVAL ticks have passed since
        // the last invalidation; after that it is recomputed and overwritten.
        if (cached != null && (MC.level.getGameTime() - lastUpdateTick) < CACHE_INVALIDATION_INTERVAL) {
            return cached;
        }
        
        boolean shouldHide = calculateShouldHide(pos);
        leavesVisibilityCache.put(pos, shouldHide);
        return shouldHide;
    }
    
    /**
     * Calculates whether leaves should be hidden based on units and cursor
     */
    private static boolean calculateShouldHide(BlockPos pos) {
        // This check happens only after the level was already dereferenced by the caller's cache
        // check.
        if (MC.level == null || MC.player == null) {
            return false;
        }
        
        // Check if this position is within fog of war (visible area)
        if (!isPositionVisible(pos)) {
            // Areas not visible through fog keep their leaves shown.
            return false; // Don't hide leaves in fog of war areas
        }
        
        // Check if near cursor
        if (shouldHideAroundCursor(pos)) {
            return true;
        }
        
        // Check if near player units
        if (shouldHideAroundUnits(pos)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks if a position is visible (not in fog of war)
     */
    private static boolean isPositionVisible(BlockPos pos) {
        if (!FogManager.isEnabled()) {
            return true;
        }
        
        ChunkPos chunkPos = new ChunkPos(pos);
        Boolean cached = chunkVisibilityCache.get(chunkPos);
        
        if (cached != null) {
            return cached;
        }
        
        boolean visible = FogManager.isChunkVisible(chunkPos);
        chunkVisibilityCache.put(chunkPos, visible);
        
        return visible;
    }
    
    /**
     * Checks if leaves should be hidden around the cursor
     */
    private static boolean shouldHideAroundCursor(BlockPos pos) {
        // When the mouse handler is missing, hiding around the cursor is turned off.
        if (MC.mouseHandler == null) return false;
        
        BlockPos cursorPos = getCursorWorldPosition();
        if (cursorPos == null) return false;
        
        double distance = pos.distSqr(cursorPos);
        // distSqr returns squared distance, so 100 is a radius of 10 blocks, matching
        // CURSOR_HIDE_RADIUS.
        return distance <= 100; // 10 blocks radius
    }
    
    /**
     * Checks if leaves should be hidden around player units
     */
    private static boolean shouldHideAroundUnits(BlockPos pos) {
        if (MC.player == null) return false;
        
        for (var entity : UnitClientEvents.getAllUnits()) {
            // Units count only when their owner name exactly matches the local player's name
            // string.
            if (entity instanceof Unit unit && unit.getOwnerName().equals(MC.player.getName().getString())) {
                BlockPos unitPos = ((LivingEntity) unit).blockPosition();
                double distance = pos.distSqr(unitPos);
                // Squared distance again: 64 is 8 blocks, matching UNIT_HIDE_RADIUS.
                if (distance <= 64) { // 8 blocks radius
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Gets the position used as the cursor position
     */
    private static BlockPos getCursorWorldPosition() {
        if (MC.player == null || MC.level == null) return null;
        
        // Approximated by the player's own position
        return MC.player.blockPosition();
    }
    
    /**
     * Checks if the given block state is a leaves block
     */
    private static boolean isLeavesBlock(BlockState state) {
        // Anything that is a LeavesBlock matches, plus two extra specific block types.
        return state.getBlock() instanceof LeavesBlock || 
               state.is(Blocks.AZALEA_LEAVES) ||
               state.is(Blocks.FLOWERING_AZALEA_LEAVES);
    }
    
    /**
     * Invalidates the visibility cache to force recalculation
     */
    public static void invalidateCache() {
        chunkVisibilityCache.clear();
        leavesVisibilityCache.clear();
        // Resetting lastUpdateTick restarts the reuse window for new cache entries; it is 0 when
        // there is no level.
        lastUpdateTick = (int) (MC.level != null ? MC.level.getGameTime() : 0);
    }
    
    /**
     * Called when fog of war updates to invalidate relevant cache entries
     */
    public static void onFogUpdate() {
        invalidateCache();
    }
    
    /**
     * Called when units change position
     */
    public static void onUnitsChanged() {
        // Only invalidate leaves visibility cache since chunk visibility hasn't changed
        leavesVisibilityCache.clear();
    }
    
    /**
     * Called every tick to perform periodic maintenance
     */
    public static void tick() {
        if (MC.level == null) return;
        
        long currentTick = MC.level.getGameTime();
        
        // Periodically invalidate chunk visibility cache to handle fog changes
        if (currentTick % CACHE_INVALIDATION_INTERVAL == 0) {
            chunkVisibilityCache.clear();
            // Clear leaves cache once it grows too large
            if (leavesVisibilityCache.size() > 1000) { // Prevent memory issues
                leavesVisibilityCache.clear();
            }
            lastUpdateTick = (int) currentTick;
        }
    }
}
