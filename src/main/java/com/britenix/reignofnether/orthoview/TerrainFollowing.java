/*
 * Computes the camera height for an orthographic view by sampling terrain heights around a
 * position and adding clearance above them. calculateOptimalHeight takes a cached sample at the
 * camera's chunk and a lookahead sample, either along the velocity or in four fixed directions,
 * and keeps the more demanding of the two. It then adds offsets for spread, slope, steepness and
 * sudden change, and eases toward the result if transitions are on. Samples are cached per 16x16
 * chunk column and expire after three seconds. targetHeight, currentHeight, heightTransitionActive
 * and lastAverageHeight are static state carried between calls, so each result depends on earlier
 * calls.
 */
package com.britenix.reignofnether.orthoview;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class TerrainFollowing
{
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Sampling radii in blocks; the extended radius is used when the base sample finds uneven
     * ground or fluid.
     */
    private static final int BASE_SAMPLE_RADIUS = 10;
    private static final int EXTENDED_SAMPLE_RADIUS = 20;
    /**
     * Point counts set the grid step in sampleHeights: sqrt(16)=4 gives step 20/4=5 at radius 10,
     * and sqrt(36)=6 gives step 40/6=6 at radius 20.
     */
    private static final int MIN_SAMPLE_POINTS = 16;
    private static final int EXTENDED_SAMPLE_POINTS = 36;

    /**
     * Clearance added to the average terrain height; MAX_HEIGHT_OFFSET minus this value (85) caps
     * what calculateAdditionalHeight can add.
     */
    private static final float BASE_HEIGHT_OFFSET = 35.00f;
    private static final float MAX_HEIGHT_OFFSET = 120.0f;
    private static final float HEIGHT_SMOOTHING_FACTOR = 0.15f;

    private static final float TERRAIN_VARIANCE_THRESHOLD = 12.0f;
    private static final float STEEP_SLOPE_THRESHOLD = 0.5f;

    /**
     * Keyed by chunk, so every block in a chunk shares the sample taken at whichever block first
     * missed the cache.
     */
    private static final ConcurrentHashMap<ChunkCoordinate, HeightData> heightCache = new ConcurrentHashMap<>();
    private static final int CACHE_EXPIRY_TICKS = 60;
    /**
     * Wall-clock millis of the last expired-entry sweep; starting at 0 makes the first cache miss
     * sweep at once.
     */
    private static long lastCacheCleanup = 0;

    /**
     * Smoothing state: targetHeight is the latest computed goal and currentHeight the eased value
     * that is returned while transitions are enabled.
     */
    private static float targetHeight = 0f;
    private static float currentHeight = 0f;
    private static boolean heightTransitionActive = false;

    /**
     * Base fraction of the remaining gap closed on each call, scaled up in
     * calculateAdaptiveTransitionSpeed.
     */
    private static final float HEIGHT_TRANSITION_SPEED = 0.18f;

    private static final int LOOKAHEAD_DISTANCE = 16;
    private static final float STEEP_TERRAIN_HEIGHT_BONUS = 22.0f;

    /**
     * Chunk-column key built from block coordinates shifted right by 4; equals and hashCode
     * compare by value so a new instance finds an existing entry.
     */
    private static class ChunkCoordinate 
    {
        final int x, z;

        ChunkCoordinate(int x, int z) 
        {
            this.x = x;
            this.z = z;
        }

        @Override
        public boolean equals(Object obj) 
        {
            if (this == obj) return true;
            if (!(obj instanceof ChunkCoordinate coord)) return false;
            return x == coord.x && z == coord.z;
        }

        @Override
        public int hashCode() 
        {
            return x * 31 + z;
        }
    }

    /**
     * Immutable snapshot of one sample. hasComplexTerrain records whether extended sampling was
     * used, and variance holds the max-min range.
     */
    private static class HeightData 
    {
        final float averageHeight;
        final float maxHeight;
        final float minHeight;
        final float variance;
        final long timestamp;
        final boolean hasComplexTerrain;

        HeightData(float avgHeight, float maxHeight, float minHeight, float variance, boolean complex) 
        {
            this.averageHeight = avgHeight;
            this.maxHeight = maxHeight;
            this.minHeight = minHeight;
            this.variance = variance;
            this.hasComplexTerrain = complex;
            this.timestamp = System.currentTimeMillis();
        }

        boolean isExpired() 
        {
            // Expiry uses wall-clock time, so it does not depend on the game tick rate.
            return System.currentTimeMillis() - timestamp > 3000;
        }
    }

    /**
     * Builds the target height as average terrain plus 35 plus extra clearance. For example, an
     * average of 64 with no extras gives 99. If transitions are on it returns one eased step
     * toward that target; otherwise it returns the target and snaps currentHeight to it. Errors
     * fall back to the player base Y.
     */
    public static double calculateOptimalHeight(Vec3 cameraPos) 
    {
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (MC.level == null) return CameraManager.orthoviewPlayerBaseY;

            Level level = MC.level;
            Vec3 velocity = CameraManager.getCameraVelocity();

            // The int casts truncate toward zero, so x = -0.5 maps to block 0 rather than -1.
            BlockPos centerPos = new BlockPos(
                (int)cameraPos.x,
                (int)cameraPos.y,
                (int)cameraPos.z
            );

            HeightData heightData = getHeightDataDynamic(centerPos, velocity);

            HeightData predictedData = multiStepDirectionalLookahead(cameraPos, velocity, centerPos);
            HeightData effectiveData = chooseBestHeightData(heightData, predictedData);

            // Slope is not cached; each call reads 121 heightmap columns (11 by 11 at step 2).
            float avgSlope = calculateAverageSlope(level, centerPos, BASE_SAMPLE_RADIUS);

            float baseHeight = effectiveData.averageHeight + BASE_HEIGHT_OFFSET;
            float additionalHeight = calculateAdditionalHeight(effectiveData);

            // This call updates lastAverageHeight, so calling it more than once per frame would
            // compare a sample with itself.
            if (isRapidElevationChange(effectiveData)) {
                additionalHeight += 8.0f;
            }
            // For example, a slope of 5 adds 15, while a slope of 7 would add 21 but is capped at
            // 18.
            if (avgSlope > 4.0f) {
                additionalHeight += Math.min(avgSlope * 3.0f, 18.0f);
            }

            // These bonuses are added after calculateAdditionalHeight applies its 85 cap, so the
            // total extra can exceed it.
            if (isSteepTerrain(effectiveData)) {
                additionalHeight += STEEP_TERRAIN_HEIGHT_BONUS;
            }

            targetHeight = baseHeight + additionalHeight;

            if (heightTransitionActive) {
                float adaptiveSpeed = calculateAdaptiveTransitionSpeed(currentHeight, targetHeight, effectiveData);
                currentHeight = smoothTransition(currentHeight, targetHeight, adaptiveSpeed);
                return (double)currentHeight;
            } else {
                currentHeight = targetHeight;
                return (double)targetHeight;
            }
        }, CameraManager.orthoviewPlayerBaseY, 
            OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "terrain height calculation");
    }

    /**
     * Returns the chunk's cached sample if it is still fresh, otherwise samples at centerPos and
     * stores the result. Expired entries are swept at most once every five seconds.
     */
    private static HeightData getHeightData(BlockPos centerPos) 
    {
        ChunkCoordinate coord = new ChunkCoordinate(centerPos.getX() >> 4, centerPos.getZ() >> 4);
        
        HeightData cached = heightCache.get(coord);
        if (cached != null && !cached.isExpired()) 
        {
            return cached;
        }

        HeightData newData = calculateHeightData(centerPos);
        // Overwrites any expired entry for the same chunk.
        heightCache.put(coord, newData);

        if (System.currentTimeMillis() - lastCacheCleanup > 5000) 
        {
            cleanupCache();
            lastCacheCleanup = System.currentTimeMillis();
        }

        return newData;
    }

    private static HeightData calculateHeightData(BlockPos centerPos) 
    {
        Level level = MC.level;
        if (level == null) 
        {
            // With no level, the sample is flat at the given Y and is not complex.
            return new HeightData(centerPos.getY(), centerPos.getY(), centerPos.getY(), 0f, false);
        }

        HeightSample baseSample = sampleHeights(level, centerPos, BASE_SAMPLE_RADIUS, MIN_SAMPLE_POINTS);
        
        // Uneven terrain or fluids get a wider, denser sample
        boolean needsExtendedSampling = baseSample.variance > TERRAIN_VARIANCE_THRESHOLD || 
                                      baseSample.hasWater || baseSample.hasLava;

        HeightSample finalSample;
        if (needsExtendedSampling) 
        {
            finalSample = sampleHeights(level, centerPos, EXTENDED_SAMPLE_RADIUS, EXTENDED_SAMPLE_POINTS);
        } 
        else 
        {
            finalSample = baseSample;
        }

        return new HeightData(
            finalSample.averageHeight,
            finalSample.maxHeight,
            finalSample.minHeight,
            finalSample.variance,
            needsExtendedSampling
        );
    }

    /**
     * Samples motion-blocking surface heights on a square grid clipped to a circle. It returns the
     * mean, max, min and their range, with the range reported as variance, and flags source water
     * or lava at the sampled heights.
     */
    private static HeightSample sampleHeights(Level level, BlockPos center, int radius, int targetSamples) 
    {
        float totalHeight = 0f;
        float maxHeight = -Float.MAX_VALUE;
        float minHeight = Float.MAX_VALUE;
        int validSamples = 0;
        boolean hasWater = false;
        boolean hasLava = false;

        // The max with 1 keeps the step positive when radius*2 is smaller than
        // sqrt(targetSamples), which would otherwise make the loops never advance.
        int step = Math.max(1, radius * 2 / (int)Math.sqrt(targetSamples));

        for (int x = -radius; x <= radius; x += step) 
        {
            for (int z = -radius; z <= radius; z += step) 
            {
                // Skips grid corners outside the circle, so fewer than targetSamples points may be
                // used.
                if (x * x + z * z > radius * radius) continue;
                
                int worldX = center.getX() + x;
                int worldZ = center.getZ() + z;
                
                int height = level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
                BlockPos surfacePos = new BlockPos(worldX, height, worldZ);
                
                // Only source fluid blocks count, and the fluid kind is matched by a substring of
                // its type name.
                if (level.getFluidState(surfacePos).isSource()) 
                {
                    if (level.getFluidState(surfacePos).getType().toString().contains("water")) 
                    {
                        hasWater = true;
                    } 
                    else if (level.getFluidState(surfacePos).getType().toString().contains("lava")) 
                    {
                        hasLava = true;
                        // Keep extra clearance above lava
                        height += 5;
                    }
                }

                totalHeight += height;
                maxHeight = Math.max(maxHeight, height);
                minHeight = Math.min(minHeight, height);
                validSamples++;
            }
        }

        // This is reached only if no grid point fell inside the circle; the sample is then flat at
        // the center Y.
        if (validSamples == 0) 
        {
            return new HeightSample(center.getY(), center.getY(), center.getY(), 0f, false, false);
        }

        float averageHeight = totalHeight / validSamples;
        float variance = maxHeight - minHeight;

        return new HeightSample(averageHeight, maxHeight, minHeight, variance, hasWater, hasLava);
    }

    private static class HeightSample 
    {
        final float averageHeight;
        final float maxHeight;
        final float minHeight;
        final float variance;
        final boolean hasWater;
        final boolean hasLava;

        HeightSample(float avg, float max, float min, float variance, boolean water, boolean lava) 
        {
            this.averageHeight = avg;
            this.maxHeight = max;
            this.minHeight = min;
            this.variance = variance;
            this.hasWater = water;
            this.hasLava = lava;
        }
    }

    /**
     * Clearance grows with the range: 18 blocks per 12 of variance, up to 45. Complex terrain adds
     * 25, and a range over 25 adds half of it, up to 42. Because variance equals the range here,
     * both terms grow together. For example, a range of 30 on complex terrain at zoom 30 gives
     * 45+25+15=85, which is exactly the cap.
     */
    private static float calculateAdditionalHeight(HeightData heightData) 
    {
        float additionalHeight = 0f;

        float varianceMultiplier = Math.min(heightData.variance / TERRAIN_VARIANCE_THRESHOLD, 2.5f);
        additionalHeight += varianceMultiplier * 18.0f;

        if (heightData.hasComplexTerrain) 
        {
            additionalHeight += 25.0f;
        }

        float heightRange = heightData.maxHeight - heightData.minHeight;
        if (heightRange > 25.0f) 
        {
            additionalHeight += Math.min(heightRange * 0.5f, 42.0f);
        }

        float zoomFactor = CameraManager.getZoom() / 30.0f;
        // The 0.7 floor keeps zooming in from cutting the clearance below 70 percent.
        additionalHeight *= Math.max(0.7f, zoomFactor);

        return Math.min(additionalHeight, MAX_HEIGHT_OFFSET - BASE_HEIGHT_OFFSET);
    }

    /**
     * Moves a fixed fraction of the gap each call and snaps to the target once close. For example,
     * going from 100 to 101 at speed 0.1 gives a change of 0.1, which is under 0.15 with a gap of
     * 1 under 1.2, so it returns 101.
     */
    private static float smoothTransition(float current, float target, float speed) 
    {
        float difference = target - current;
        float change = difference * speed;

        if (Math.abs(change) < 0.15f && Math.abs(difference) < 1.2f) 
        {
            return target;
        }

        return current + change;
    }

    /**
     * Turning transitions off snaps currentHeight so a later re-enable starts from the latest
     * target.
     */
    public static void setHeightTransitionsEnabled(boolean enabled) 
    {
        heightTransitionActive = enabled;
        if (!enabled) 
        {
            currentHeight = targetHeight;
        }
    }

    /**
     * Floor of the highest sampled block plus 10, taken from the chunk cache with no lookahead or
     * smoothing.
     */
    public static double getMinimumHeight(Vec3 cameraPos) 
    {
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (MC.level == null) return CameraManager.orthoviewPlayerBaseY;

            BlockPos centerPos = new BlockPos(
                (int)cameraPos.x,
                (int)cameraPos.y,
                (int)cameraPos.z
            );

            HeightData heightData = getHeightData(centerPos);
            return (double)(heightData.maxHeight + 10.0f);
        }, CameraManager.orthoviewPlayerBaseY, 
            OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "minimum height calculation");
    }

    /**
     * Aims at the position five velocity steps ahead when speed exceeds 0.1. Because it goes
     * through calculateOptimalHeight, it also advances the shared smoothing state.
     */
    public static double predictHeight(Vec3 currentPos, Vec3 velocity) 
    {
        if (velocity.lengthSqr() < 0.01) 
        {
            return calculateOptimalHeight(currentPos);
        }

        Vec3 futurePos = currentPos.add(velocity.scale(5.0));
        return calculateOptimalHeight(futurePos);
    }

    private static void cleanupCache() 
    {
        heightCache.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }

    public static void clearCache() 
    {
        heightCache.clear();
    }

    /**
     * Counts expired entries that have not yet been swept.
     */
    public static String getCacheStatistics() 
    {
        return String.format("Terrain Cache: %d entries, %d expired", 
            heightCache.size(), 
            (int)heightCache.values().stream().filter(HeightData::isExpired).count());
    }

    /**
     * Reports rough ground from the cached chunk sample; any error gives false.
     */
    public static boolean shouldUseAggressiveFollowing(Vec3 cameraPos) 
    {
        return OrthoviewErrorHandler.safeExecute(() -> {
            BlockPos centerPos = new BlockPos((int)cameraPos.x, (int)cameraPos.y, (int)cameraPos.z);
            HeightData heightData = getHeightData(centerPos);

            return heightData.hasComplexTerrain || 
                   heightData.variance > TERRAIN_VARIANCE_THRESHOLD;
        }, false, OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "aggressive following check");
    }

    /**
     * Checks four points 16 blocks east, west, south and north. A later direction replaces the
     * current pick if its max is higher, or if it is complex and the current pick is not. Ties
     * stay with the earlier direction.
     */
    private static HeightData getLookaheadHeightData(Vec3 cameraPos, BlockPos centerPos) 
    {
        BlockPos lookaheadPos = centerPos.offset(LOOKAHEAD_DISTANCE, 0, 0);
        HeightData eastData = getHeightData(lookaheadPos);

        lookaheadPos = centerPos.offset(-LOOKAHEAD_DISTANCE, 0, 0);
        HeightData westData = getHeightData(lookaheadPos);

        lookaheadPos = centerPos.offset(0, 0, LOOKAHEAD_DISTANCE);
        HeightData southData = getHeightData(lookaheadPos);

        lookaheadPos = centerPos.offset(0, 0, -LOOKAHEAD_DISTANCE);
        HeightData northData = getHeightData(lookaheadPos);

        HeightData best = eastData;
        if (westData.maxHeight > best.maxHeight || westData.hasComplexTerrain && !best.hasComplexTerrain) {
            best = westData;
        }
        if (southData.maxHeight > best.maxHeight || southData.hasComplexTerrain && !best.hasComplexTerrain) {
            best = southData;
        }
        if (northData.maxHeight > best.maxHeight || northData.hasComplexTerrain && !best.hasComplexTerrain) {
            best = northData;
        }
        return best;
    }

    /**
     * Prefers the lookahead if its max is more than 15 higher, if it is complex where the current
     * sample is not, or if its variance exceeds 1.4 times the current one. With a current variance
     * of 0, any positive lookahead variance wins.
     */
    private static HeightData chooseBestHeightData(HeightData current, HeightData lookahead) {
        float heightDifference = lookahead.maxHeight - current.maxHeight;

        if (heightDifference > 15.0f || 
            lookahead.hasComplexTerrain && !current.hasComplexTerrain ||
            lookahead.variance > current.variance * 1.4f) {
            return lookahead;
        }

        return current;
    }

    /**
     * Steep means a range over 25 or a variance over 15.6.
     */
    private static boolean isSteepTerrain(HeightData heightData) 
    {
        float heightRange = heightData.maxHeight - heightData.minHeight;
        return heightRange > 25.0f || heightData.variance > TERRAIN_VARIANCE_THRESHOLD * 1.3f;
    }

    /**
     * For example, steep terrain with a 40-block gap gives 0.18*2.2*2=0.792, capped to 0.45. Flat
     * terrain with a 20-block gap gives 0.18*1.4=0.252.
     */
    private static float calculateAdaptiveTransitionSpeed(float currentHeight, float targetHeight, HeightData heightData) 
    {
        float heightDifference = Math.abs(targetHeight - currentHeight);
        float baseSpeed = HEIGHT_TRANSITION_SPEED;

        if (isSteepTerrain(heightData)) {
            baseSpeed *= 2.2f;
        }

        if (heightDifference > 60.0f) {
            baseSpeed *= 3.0f;
        } else if (heightDifference > 30.0f) {
            baseSpeed *= 2.0f;
        } else if (heightDifference > 15.0f) {
            baseSpeed *= 1.4f;
        }

        return Math.min(baseSpeed, 0.45f);
    }

    /**
     * Same cache path as getHeightData, but the sweep runs every second instead of every three
     * when the velocity length exceeds 0.3 or the new sample's range exceeds 12.
     */
    private static HeightData getHeightDataDynamic(BlockPos centerPos, Vec3 velocity) {

        ChunkCoordinate coord = new ChunkCoordinate(centerPos.getX() >> 4, centerPos.getZ() >> 4);
        HeightData cached = heightCache.get(coord);
        if (cached != null && !cached.isExpired()) {
            return cached;
        }

        HeightData newData = calculateHeightData(centerPos);
        heightCache.put(coord, newData);

        // Fast movement or rough terrain cleans the cache more often
        int expiryTicks = (velocity.lengthSqr() > 0.09 || newData.variance > TERRAIN_VARIANCE_THRESHOLD)
            ? 20
            : 60;

        // 50 ms per tick
        if (System.currentTimeMillis() - lastCacheCleanup > expiryTicks * 50) {
            cleanupCache();
            lastCacheCleanup = System.currentTimeMillis();
        }
        return newData;
    }

    /**
     * When nearly still it falls back to the four fixed directions. When moving it folds in
     * samples at 4, 8 and 12 velocity lengths ahead through chooseBestHeightData, so a later point
     * only replaces the running pick when it is clearly more demanding.
     */
    private static HeightData multiStepDirectionalLookahead(Vec3 cameraPos, Vec3 velocity, BlockPos centerPos) {

        if (velocity.lengthSqr() < 0.01) return getLookaheadHeightData(cameraPos, centerPos);
        HeightData combined = getHeightData(centerPos);
        for (int step = 1; step <= 3; step++) {
            Vec3 future = cameraPos.add(velocity.scale(step * 4));
            BlockPos pos = new BlockPos((int)future.x, (int)future.y, (int)future.z);
            combined = chooseBestHeightData(combined, getHeightData(pos));
        }
        return combined;
    }

    /**
     * Negative means no previous value, so an average below zero is handled like a first call and
     * returns false.
     */
    private static float lastAverageHeight = -1f;

    private static boolean isRapidElevationChange(HeightData heightData) {

        if (lastAverageHeight < 0f) {
            lastAverageHeight = heightData.averageHeight;
            return false;
        }
        float delta = Math.abs(heightData.averageHeight - lastAverageHeight);
        lastAverageHeight = heightData.averageHeight;
        return delta > 3.5f;
    }

    /**
     * Mean absolute height difference between the center column and an 11 by 11 grid at step 2.
     * The grid includes the center itself, which adds a zero to the mean.
     */
    private static float calculateAverageSlope(Level level, BlockPos center, int radius) 
    {
        float totalSlope = 0f;
        int count = 0;
        int baseHeight = level.getHeight(Heightmap.Types.MOTION_BLOCKING, center.getX(), center.getZ());
        for (int dx = -radius; dx <= radius; dx += 2) 
        {
            for (int dz = -radius; dz <= radius; dz += 2) 
            {
                int h2 = level.getHeight(Heightmap.Types.MOTION_BLOCKING, center.getX() + dx, center.getZ() + dz);
                totalSlope += Math.abs(h2 - baseHeight);
                count++;
            }
        }
        return count > 0 ? totalSlope / count : 0f;
    }
}
