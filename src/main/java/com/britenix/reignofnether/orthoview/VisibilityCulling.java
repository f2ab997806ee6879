/*
 * Decides on the client whether entities, buildings, chunks, particles and other objects near the
 * player should be drawn in the orthographic view, and at what detail. A periodic call to
 * updateCulling rebuilds two view shapes from the player position, zoom, window size and camera
 * rotation, and prunes two time-stamped caches. The check methods then read those shapes and
 * caches. Entity and building checks run a fixed order of tests (distance, view box, terrain line
 * of sight, fog-of-war brightness) and stop at the first one that hides the target; otherwise the
 * distance is banded into a detail level. Tuning lives in static fields whose setters clamp values
 * and mostly clear the caches, and most checks hand OrthoviewErrorHandler a fallback that keeps
 * things drawn.
 */
package com.britenix.reignofnether.orthoview;

import com.britenix.reignofnether.building.BuildingPlacement;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.fogofwar2.FogManager;
import com.britenix.reignofnether.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Visibility culling system that reduces rendering load by only rendering
 * entities and chunks that are currently visible in the orthographic view.
 */
public class VisibilityCulling {
    
    // Configuration
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Distances are in blocks from the player's position. renderDistance limits chunks and
     * shouldRenderObject, and is also the minimum half-size of the cubic view box.
     */
    private static double renderDistance = 200.0; // Maximum render distance in orthographic view
    private static double entityCullDistance = 150.0; // Distance to cull entities
    private static double buildingCullDistance = 250.0; // Distance to cull buildings
    private static double particleCullDistance = 100.0; // Distance to cull particles
    /**
     * The first three flags gate the entity and building checks as a group: with all three off,
     * those checks return VISIBLE_HIGH_DETAIL at once, even if terrain occlusion is on.
     */
    private static boolean enableDistanceCulling = true;
    private static boolean enableFrustumCulling = true;
    private static boolean enableFogOfWarCulling = true;
    private static boolean enableChunkCulling = true;
    private static boolean enableLevelOfDetail = true;
    private static boolean enableTerrainOcclusion = true;
    
    // Level of Detail settings
    private static double highDetailDistance = 50.0;
    /**
     * Detail bands are inclusive upper bounds kept ascending by setDetailDistances; with the
     * defaults 50/100/150, a distance of 100 is MEDIUM and 100.1 is LOW.
     */
    private static double mediumDetailDistance = 100.0;
    private static double lowDetailDistance = 150.0;
    
    // Culling cache for performance
    private static final ConcurrentHashMap<ChunkPos, CullingData> chunkCullingCache = new ConcurrentHashMap<>();
    /**
     * Keyed by entity id. Like the chunk cache above, entries live 100 ms, and concurrent maps let
     * lookups and removeIf pruning interleave without ConcurrentModificationException.
     */
    private static final ConcurrentHashMap<Integer, EntityCullingData> entityCullingCache = new ConcurrentHashMap<>();
    /**
     * Time of the last prune in updateCulling, separate from the per-entry timestamps.
     */
    private static long lastCacheUpdate = 0;
    /**
     * Shared by both entry expiry checks and the prune throttle.
     */
    private static final long CACHE_UPDATE_INTERVAL = 100; // 100ms cache update interval
    
    // Frustum culling data
    private static CameraFrustum currentFrustum;
    /**
     * Rebuilt together with currentFrustum. Entity and building checks use this yawed box, while
     * shouldRenderObject uses the cubic currentFrustum.
     */
    private static OrthoBoxFrustum currentOrthoFrustum;
    /**
     * Set before each rebuild runs, so a rebuild that fails or finds no player still waits the
     * full 50 ms before the next attempt.
     */
    private static long lastFrustumUpdate = 0;
    private static final long FRUSTUM_UPDATE_INTERVAL = 50; // Update frustum every 50ms
    
    // Rendering decisions
    public static enum CullingResult {
        VISIBLE_HIGH_DETAIL,
        VISIBLE_MEDIUM_DETAIL,
        VISIBLE_LOW_DETAIL,
        CULLED_DISTANCE,
        CULLED_FRUSTUM,
        CULLED_FOG_OF_WAR,
        CULLED_CHUNK,
        CULLED_OTHER
    }
    
    /**
     * MINIMAL is given to culled entity entries and to chunk distances past lowDetailDistance.
     */
    public static enum DetailLevel {
        HIGH, MEDIUM, LOW, MINIMAL
    }
    
    // Culling data structures
    private static class CullingData {
        /**
         * Per-chunk decision with its distance and band, stamped at construction so isExpired can
         * age it.
         */
        final boolean visible;
        final double distanceFromCamera;
        final DetailLevel detailLevel;
        final long timestamp;
        
        CullingData(boolean visible, double distance, DetailLevel detail) {
            this.visible = visible;
            this.distanceFromCamera = distance;
            this.detailLevel = detail;
            this.timestamp = System.currentTimeMillis();
        }
        
        /**
         * The test is strictly greater than 100 ms, so an entry created at t is still served at
         * t+100 and expires at t+101.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - timestamp > CACHE_UPDATE_INTERVAL;
        }
    }
    
    /**
     * Per-entity cached outcome. Unlike CullingData, it keeps the full CullingResult, so a cache
     * hit returns the culling reason unchanged.
     */
    private static class EntityCullingData {
        final CullingResult result;
        final DetailLevel detailLevel;
        final long timestamp;
        
        EntityCullingData(CullingResult result, DetailLevel detail) {
            this.result = result;
            this.detailLevel = detail;
            this.timestamp = System.currentTimeMillis();
        }
        
        boolean isExpired() {
            return System.currentTimeMillis() - timestamp > CACHE_UPDATE_INTERVAL;
        }
    }
    
    // Camera frustum for culling calculations
    private static class CameraFrustum {
        /**
         * isInFrustum reads viewBounds alone; the plane distances and rotations are stored
         * alongside it.
         */
        final Vec3 cameraPos;
        final AABB viewBounds;
        final double nearPlane;
        final double farPlane;
        final float cameraRotX;
        final float cameraRotY;
        
        CameraFrustum(Vec3 cameraPos, AABB bounds, double near, double far, float rotX, float rotY) {
            this.cameraPos = cameraPos;
            this.viewBounds = bounds;
            this.nearPlane = near;
            this.farPlane = far;
            this.cameraRotX = rotX;
            this.cameraRotY = rotY;
        }
        
        /**
         * Axis-aligned containment, so camera rotation has no effect on this test.
         */
        boolean isInFrustum(Vec3 position) {
            return viewBounds.contains(position);
        }
        
        boolean isInFrustum(AABB boundingBox) {
            return viewBounds.intersects(boundingBox);
        }
    }
    
    /**
     * Updates camera frustum for culling calculations
     */
    public static void updateCameraFrustum() {
        long currentTime = System.currentTimeMillis();
        // Calls within the 50 ms window keep both the previous frustum and the previous ortho box.
        if (currentTime - lastFrustumUpdate < FRUSTUM_UPDATE_INTERVAL) {
            return; // Don't update too frequently
        }
        lastFrustumUpdate = currentTime;
        
        OrthoviewErrorHandler.safeExecute(() -> {
            // With no player or orthoview off, only currentFrustum is cleared. currentOrthoFrustum
            // keeps its last box, so entity and building frustum tests go on using it.
            if (MC.player == null || !OrthoviewClientEvents.isEnabled()) {
                currentFrustum = null;
                return;
            }
            
            Vec3 cameraPos = MC.player.position();
            float zoom = CameraManager.getZoom();
            int winW = MC.getWindow().getGuiScaledWidth();
            int winH = MC.getWindow().getGuiScaledHeight();
            // Half the zoom is the vertical half-extent, floored at 1. For example, zoom 40 gives
            // halfHeight 20, and a 480x270 scaled window gives halfWidth 20*480/270 ≈ 35.6.
            // Math.max(1, winH) keeps a zero-height window from dividing by zero.
            double halfHeight = Math.max(1.0, zoom * 0.5);
            double halfWidth = halfHeight * ((double) winW / Math.max(1, winH));
            // The cube is at least renderDistance in half-size, so with the default 200 the 35.6
            // above is outweighed and the box is 400 blocks across on every axis.
            double viewRadius = Math.max(renderDistance, Math.max(halfWidth, halfHeight));
            
            // Create view bounds around camera position
            AABB viewBounds = new AABB(
                cameraPos.x - viewRadius, cameraPos.y - viewRadius, cameraPos.z - viewRadius,
                cameraPos.x + viewRadius, cameraPos.y + viewRadius, cameraPos.z + viewRadius
            );
            
            currentFrustum = new CameraFrustum(
                cameraPos, viewBounds, 1.0, renderDistance,
                CameraManager.getCamRotX(), CameraManager.getCamRotY()
            );

            // Build ortho box frustum test
            double pad = 2.0;
            // Padding each half-extent by 2 lets targets up to 2 blocks past the visible area
            // still pass. The example above becomes a 37.6 by 22 half-size box around the player,
            // turned by the camera X rotation used as yaw.
            currentOrthoFrustum = new OrthoBoxFrustum(
                cameraPos, CameraManager.getCamRotX(), halfWidth + pad, halfHeight + pad
            );
        }, OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "camera frustum update");
    }
    
    /**
     * Checks if an entity should be rendered based on visibility culling
     */
    public static CullingResult checkEntityVisibility(Entity entity) {
        // Terrain occlusion is not part of this guard, and this early return bypasses both the
        // cache and the occlusion test.
        if (!enableDistanceCulling && !enableFrustumCulling && !enableFogOfWarCulling) {
            return CullingResult.VISIBLE_HIGH_DETAIL;
        }
        
        return OrthoviewErrorHandler.safeExecute(() -> {
            // A null player or entity counts as culled and is not cached.
            if (MC.player == null || entity == null) {
                return CullingResult.CULLED_OTHER;
            }
            
            int entityId = entity.getId();
            // A hit younger than 100 ms returns the earlier result without re-running any test, so
            // a moving entity may keep its previous result for up to that long. Setting changes
            // clear the cache instead.
            EntityCullingData cached = entityCullingCache.get(entityId);
            
            // Return cached result if still valid
            if (cached != null && !cached.isExpired()) {
                return cached.result;
            }
            
            Vec3 entityPos = entity.position();
            Vec3 cameraPos = MC.player.position();
            double distance = cameraPos.distanceTo(entityPos);
            
            // distance culling using configurable thresholds
            if (enableDistanceCulling && distance > entityCullDistance) {
                // Every culled outcome is cached as MINIMAL, so repeated queries within 100 ms
                // skip all the later tests.
                EntityCullingData cullingData = new EntityCullingData(CullingResult.CULLED_DISTANCE, DetailLevel.MINIMAL);
                entityCullingCache.put(entityId, cullingData);
                return CullingResult.CULLED_DISTANCE;
            }
            
            // frustum culling (ortho-aligned)
            if (enableFrustumCulling && currentOrthoFrustum != null && !currentOrthoFrustum.containsPoint(entityPos)) {
                // The ortho box ignores height, so an entity far above or below the view centre
                // still passes if its X/Z position lies in the box.
                EntityCullingData cullingData = new EntityCullingData(CullingResult.CULLED_FRUSTUM, DetailLevel.MINIMAL);
                entityCullingCache.put(entityId, cullingData);
                return CullingResult.CULLED_FRUSTUM;
            }

            // Terrain occlusion
            if (enableTerrainOcclusion && isOccludedByTerrain(MC.player.position(), entityPos)) {
                // Occlusion runs before fog of war and is reported as CULLED_OTHER, the same value
                // a null entity gets.
                EntityCullingData occludedData = new EntityCullingData(CullingResult.CULLED_OTHER, DetailLevel.MINIMAL);
                entityCullingCache.put(entityId, occludedData);
                return CullingResult.CULLED_OTHER;
            }
            
            // visibility check - entities must be visible in fog of war
            if (enableFogOfWarCulling && !FogManager.isEntityVisible(entity)) {
                // Fog visibility is the last gate and is consulted only for entities that passed
                // the distance, view and terrain tests.
                EntityCullingData cullingData = new EntityCullingData(CullingResult.CULLED_FOG_OF_WAR, DetailLevel.MINIMAL);
                entityCullingCache.put(entityId, cullingData);
                return CullingResult.CULLED_FOG_OF_WAR;
            }
            
            // Level of detail based on distance
            CullingResult result;
            DetailLevel detailLevel;
            
            // Everything above mediumDetailDistance maps to LOW here; visible entities never get
            // MINIMAL, so 140 and 149 both give LOW. With distance culling on, anything past
            // entityCullDistance never reaches this point.
            if (distance <= highDetailDistance) {
                result = CullingResult.VISIBLE_HIGH_DETAIL;
                detailLevel = DetailLevel.HIGH;
            } else if (distance <= mediumDetailDistance) {
                result = CullingResult.VISIBLE_MEDIUM_DETAIL;
                detailLevel = DetailLevel.MEDIUM;
            } else {
                result = CullingResult.VISIBLE_LOW_DETAIL;
                detailLevel = DetailLevel.LOW;
            }
            
            EntityCullingData cullingData = new EntityCullingData(result, detailLevel);
            entityCullingCache.put(entityId, cullingData);
            return result;
            
        }, CullingResult.VISIBLE_HIGH_DETAIL, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "entity visibility check");
    }
    
    /**
     * Checks if a building should be rendered based on visibility culling,
     * with building-specific considerations
     */
    public static CullingResult checkBuildingVisibility(BuildingPlacement building) {
        if (!enableDistanceCulling && !enableFrustumCulling && !enableFogOfWarCulling) {
            return CullingResult.VISIBLE_HIGH_DETAIL;
        }
        
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (MC.player == null || building == null) {
                return CullingResult.CULLED_OTHER;
            }
            
            // Building results are not cached, so every call redoes all tests, including the
            // occlusion raymarch.
            Vec3 cameraPos = MC.player.position();
            // Distance is measured to the centre of the centrePos block; (10,64,10) becomes
            // (10.5,64.5,10.5).
            Vec3 buildingCenter = Vec3.atCenterOf(building.centrePos);
            double distance = cameraPos.distanceTo(buildingCenter);
            
            // distance check with building-specific threshold
            if (enableDistanceCulling && distance > buildingCullDistance) {
                // The default limit is 250 blocks, further than the 150 used for entities.
                return CullingResult.CULLED_DISTANCE;
            }
            
            // Check frustum culling using building bounds
            AABB buildingBounds = new AABB(
                building.minCorner.getX(), building.minCorner.getY(), building.minCorner.getZ(),
                building.maxCorner.getX() + 1, building.maxCorner.getY() + 1, building.maxCorner.getZ() + 1
            );

            // Block corners are inclusive, so +1 on the max side covers the last block: minCorner
            // (10,60,10) and maxCorner (14,65,12) give a box spanning 10..15, 60..66, 10..13.
            // intersectsAABB then samples that box's four X/Z corners and its centre.
            if (enableFrustumCulling && currentOrthoFrustum != null && !currentOrthoFrustum.intersectsAABB(buildingBounds)) {
                return CullingResult.CULLED_FRUSTUM;
            }
            
            // Check if building is occluded by terrain
            if (enableTerrainOcclusion && isOccludedByTerrain(cameraPos, buildingCenter)) {
                // The line of sight is traced to the building centre only.
                return CullingResult.CULLED_OTHER;
            }
            
            // A building passes fog of war if any one sample is brighter than 0.35.
            if (enableFogOfWarCulling) {
                // Check if ANY part of the building is visible in fog of war
                boolean anyVisible = false;
                // The fourth sample is the X/Z midpoint at floor level. Integer division rounds
                // toward zero, so x 10 and 14 give 12, and x -3 and 0 give -1.
                BlockPos[] samplePositions = {
                    building.centrePos,
                    building.minCorner,
                    building.maxCorner,
                    new BlockPos(
                        (building.minCorner.getX() + building.maxCorner.getX()) / 2,
                        building.minCorner.getY(),
                        (building.minCorner.getZ() + building.maxCorner.getZ()) / 2
                    )
                };
                
                // Stops at the first bright sample, so one check costs at most four brightness
                // lookups.
                for (BlockPos pos : samplePositions) {
                    float brightness = FogManager.getPositionBrightness(pos);
                    if (brightness > 0.35f) {
                        anyVisible = true;
                        break;
                    }
                }
                
                if (!anyVisible) {
                    return CullingResult.CULLED_FOG_OF_WAR;
                }
            }
            
            // Level of detail based on distance
            if (distance <= highDetailDistance) {
                // The same three bands as entities apply; visible buildings never get MINIMAL.
                return CullingResult.VISIBLE_HIGH_DETAIL;
            } else if (distance <= mediumDetailDistance) {
                return CullingResult.VISIBLE_MEDIUM_DETAIL;
            } else {
                return CullingResult.VISIBLE_LOW_DETAIL;
            }
            
        }, CullingResult.VISIBLE_HIGH_DETAIL, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "building visibility check");
    }

    /**
     * Conservative terrain occlusion test using raymarching against a coarse
     * heightmap. If an obstacle block's top is above the straight line from
     * camera to target at the sampled step, we consider the target occluded.
     */
    private static boolean isOccludedByTerrain(Vec3 from, Vec3 to) {
        // With no level loaded, nothing is treated as occluded.
        if (MC.level == null) return false;

        Vec3 dir = to.subtract(from);
        // Only horizontal distance sets the step count and the short-range cut-off, so targets
        // under 8 blocks away horizontally are never occluded, whatever the height gap.
        double distXZ = Math.hypot(dir.x, dir.z);
        // Never occlude very short-range targets
        if (distXZ < 8) return false;

        // Roughly one sample every 2 blocks, clamped to 8..96: 40 blocks gives 20 steps, 10 gives
        // 8, and 300 gives 96, about 3.1 blocks apart.
        int steps = (int) Math.min(96, Math.max(8, distXZ / 2.0));
        double buffer = 1.25; // tolerance to avoid false positives

        // i runs from 1 to steps-1, so neither end column is sampled and the target's own column
        // cannot hide it; with 20 steps, t runs 0.05..0.95.
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            Vec3 p = from.add(dir.scale(t));
            int sx = (int) Math.floor(p.x);
            int sz = (int) Math.floor(p.z);
            // The column height comes from MiscUtil.getHighestNonAirBlock for the sampled X/Z,
            // independent of the line's height there.
            int topY = MiscUtil.getHighestNonAirBlock(MC.level, new BlockPos(sx, 0, sz), false).getY();
            // The line must clear the column top by 1.25 blocks. At a line height of 70, a top at
            // 69 blocks the view (69 > 68.75), but a top at 68 does not.
            if (topY > p.y - buffer) {
                return true; // something between blocks the line of sight
            }
        }
        return false;
    }

    /**
     * Simple ortho-aligned frustum test using camera yaw.
     */
    private static class OrthoBoxFrustum {
        /**
         * A box centred on the player and rotated about the vertical axis only. halfHeight is the
         * extent along the forward ground axis, not a vertical size.
         */
        final Vec3 center;
        final Vec3 axisForward;
        final Vec3 axisRight;
        final double halfWidth;
        final double halfHeight;

        OrthoBoxFrustum(Vec3 center, float yawDegrees, double halfWidth, double halfHeight) {
            this.center = center;
            // Forward is (-sin yaw, 0, cos yaw) and right is forward turned a quarter turn. Yaw 0
            // gives forward (0,0,1) and right (1,0,0); yaw 90 gives forward (-1,0,0) and right
            // (0,0,1).
            double yawRad = Math.toRadians(yawDegrees);
            this.axisForward = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
            this.axisRight = new Vec3(axisForward.z, 0, -axisForward.x);
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
        }

        boolean containsPoint(Vec3 p) {
            // Projects the offset onto both axes and compares the results with the half-extents; Y
            // drops out because both axes are flat. For example, with centre (0,64,0), yaw 0 and
            // half-extents 12 by 10, point (5,70,-9) gives u 5 and v -9, so it is inside.
            Vec3 d = p.subtract(center);
            double u = d.dot(axisRight);
            double v = d.dot(axisForward);
            return Math.abs(u) <= halfWidth && Math.abs(v) <= halfHeight;
        }

        boolean intersectsAABB(AABB box) {
            // Conservative: check a few corners and center
            for (double x : new double[]{box.minX, box.maxX}) {
                for (double z : new double[]{box.minZ, box.maxZ}) {
                    // Corners are lifted to the centre's height, so containsPoint sees only the
                    // X/Z offset.
                    Vec3 pc = new Vec3(x, center.y, z);
                    if (containsPoint(pc)) return true;
                }
            }
            // The centre catches a box whose four corners all lie outside while its middle is in
            // view.
            double cx = (box.minX + box.maxX) * 0.5;
            double cz = (box.minZ + box.maxZ) * 0.5;
            return containsPoint(new Vec3(cx, center.y, cz));
        }
    }
    
    /**
     * Checks if a chunk should be rendered based on visibility culling
     */
    public static boolean shouldRenderChunk(ChunkPos chunkPos) {
        // Chunk culling has its own switch, separate from the distance flag, although its only
        // test is distance.
        if (!enableChunkCulling) {
            return true;
        }
        
        return OrthoviewErrorHandler.safeExecute(() -> {
            // With no player nothing is rendered, whereas a failure below falls back to true.
            if (MC.player == null) {
                return false;
            }
            
            CullingData cached = chunkCullingCache.get(chunkPos);
            
            // Return cached result if still valid
            if (cached != null && !cached.isExpired()) {
                return cached.visible;
            }
            
            Vec3 cameraPos = MC.player.position();
            // Using the camera Y for the chunk centre makes the distance purely horizontal. With
            // the camera at X 0, Z 0 and a centre at X 120, Z 160, the distance is exactly 200,
            // which is visible at the default render distance.
            Vec3 chunkCenter = new Vec3(
                chunkPos.getMiddleBlockX(), cameraPos.y, chunkPos.getMiddleBlockZ()
            );
            
            double distance = cameraPos.distanceTo(chunkCenter);
            boolean visible = distance <= renderDistance;
            
            // Determine detail level
            DetailLevel detailLevel = getDetailLevelForDistance(distance);
            
            // The band is stored in the cache, but only the flag is returned.
            CullingData cullingData = new CullingData(visible, distance, detailLevel);
            chunkCullingCache.put(chunkPos, cullingData);
            
            return visible;
            
        }, true, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "chunk visibility check");
    }
    
    /**
     * Determines appropriate detail level based on distance from camera
     */
    public static DetailLevel getDetailLevelForDistance(double distance) {
        // Inclusive upper bounds are checked from low to high; with the defaults, 50 gives HIGH,
        // 120 gives LOW and 151 gives MINIMAL.
        if (distance <= highDetailDistance) {
            return DetailLevel.HIGH;
        } else if (distance <= mediumDetailDistance) {
            return DetailLevel.MEDIUM;
        } else if (distance <= lowDetailDistance) {
            return DetailLevel.LOW;
        } else {
            return DetailLevel.MINIMAL;
        }
    }
    
    /**
     * Checks if particles should be rendered at the given position
     */
    public static boolean shouldRenderParticles(Vec3 particlePos) {
        // Particles follow the distance flag alone and are never cached, so no other setting
        // affects them.
        if (!enableDistanceCulling) {
            return true;
        }
        
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (MC.player == null) {
                return false;
            }
            
            // 3D distance; at the default of 100, a particle exactly 100 blocks away is kept.
            double distance = MC.player.position().distanceTo(particlePos);
            return distance <= particleCullDistance;
            
        }, true, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "particle visibility check");
    }
    
    /**
     * Updates the camera frustum and periodically cleans up expired cache entries
     */
    public static void updateCulling() {
        long currentTime = System.currentTimeMillis();
        
        // Update camera frustum
        updateCameraFrustum();
        
        // Clean up expired cache entries
        if (currentTime - lastCacheUpdate > CACHE_UPDATE_INTERVAL) {
            // Pruning runs at most every 100 ms, matching the entry lifetime, so each pass finds
            // the entries that aged out since the previous one.
            cleanupCache();
            lastCacheUpdate = currentTime;
        }
    }
    
    /**
     * Cleans up expired cache entries
     */
    private static void cleanupCache() {
        // Expired entries are removed first. A map still over its cap (1000 chunks, 2000 entities)
        // is then emptied entirely, forcing every target to be re-tested on its next query.
        chunkCullingCache.entrySet().removeIf(entry -> entry.getValue().isExpired());
        entityCullingCache.entrySet().removeIf(entry -> entry.getValue().isExpired());
        
        // Limit cache sizes
        if (chunkCullingCache.size() > 1000) {
            chunkCullingCache.clear();
        }
        if (entityCullingCache.size() > 2000) {
            entityCullingCache.clear();
        }
    }
    
    /**
     * Clears all culling caches
     */
    public static void clearCache() {
        // Dropping currentFrustum makes shouldRenderObject skip its frustum test until the next
        // rebuild; currentOrthoFrustum stays.
        chunkCullingCache.clear();
        entityCullingCache.clear();
        currentFrustum = null;
    }
    
    /**
     * Gets culling system statistics for debugging
     */
    public static String getCullingStatistics() {
        // Sizes include entries that have expired but not yet been pruned.
        return String.format(
            "Visibility Culling: %d chunks cached, %d entities cached, " +
            "Distances: Entity=%.0f, Building=%.0f, Render=%.0f",
            chunkCullingCache.size(), entityCullingCache.size(),
            entityCullDistance, buildingCullDistance, renderDistance
        );
    }
    
    // Configuration methods
    
    /**
     * Sets the maximum render distance for culling
     */
    public static void setRenderDistance(double distance) {
        // Clamped to 50..500, so 20 becomes 50 and 800 becomes 500. Caches are cleared so chunk
        // decisions made under the old distance are not served.
        renderDistance = Math.max(50.0, Math.min(500.0, distance));
        clearCache();
    }
    
    /**
     * Sets the entity culling distance
     */
    public static void setEntityCullDistance(double distance) {
        // Clamped to 20..300; entity results cached under the old limit are dropped.
        entityCullDistance = Math.max(20.0, Math.min(300.0, distance));
        clearCache();
    }
    
    /**
     * Sets the building culling distance
     */
    public static void setBuildingCullDistance(double distance) {
        // Clamped to 50..400. Building results are not cached, but clearCache still empties both
        // maps and drops the cubic frustum.
        buildingCullDistance = Math.max(50.0, Math.min(400.0, distance));
        clearCache();
    }
    
    /**
     * Sets the particle culling distance
     */
    public static void setParticleCullDistance(double distance) {
        // Clamped to 20..200, with no cache clear because particle checks are never cached.
        particleCullDistance = Math.max(20.0, Math.min(200.0, distance));
    }
    
    /**
     * Enables or disables distance culling
     */
    public static void setDistanceCullingEnabled(boolean enabled) {
        // Caches are cleared only when disabling, so entries culled by distance stop being served
        // at once. When enabling, visible entries remain until they expire within 100 ms.
        enableDistanceCulling = enabled;
        if (!enabled) {
            clearCache();
        }
    }
    
    /**
     * Enables or disables frustum culling
     */
    public static void setFrustumCullingEnabled(boolean enabled) {
        enableFrustumCulling = enabled;
        if (!enabled) {
            clearCache();
        }
    }
    
    /**
     * Enables or disables fog of war culling
     */
    public static void setFogOfWarCullingEnabled(boolean enabled) {
        enableFogOfWarCulling = enabled;
        if (!enabled) {
            clearCache();
        }
    }
    
    /**
     * Enables or disables chunk culling
     */
    public static void setChunkCullingEnabled(boolean enabled) {
        // Disabling chunk culling also empties the entity cache, since clearCache clears both
        // maps.
        enableChunkCulling = enabled;
        if (!enabled) {
            clearCache();
        }
    }
    
    /**
     * Enables or disables level of detail
     */
    public static void setLevelOfDetailEnabled(boolean enabled) {
        // The flag is stored and reported by getCullingPerformanceStats.
        enableLevelOfDetail = enabled;
        if (!enabled) {
            clearCache();
        }
    }
    
    /**
     * Enables or disables terrain occlusion
     */
    public static void setTerrainOcclusionEnabled(boolean enabled) {
        // Terrain occlusion sits outside isCullingEnabled and the entity and building early-return
        // guard, so this flag matters only while distance, frustum or fog culling is on.
        enableTerrainOcclusion = enabled;
        if (!enabled) {
            clearCache();
        }
    }
    
    /**
     * Sets the detail level distances
     */
    public static void setDetailDistances(double high, double medium, double low) {
        // Floors high at 10 and enforces high ≤ medium ≤ low; (5, 3, 200) becomes 10, 10, 200,
        // which leaves no MEDIUM band.
        highDetailDistance = Math.max(10.0, high);
        mediumDetailDistance = Math.max(highDetailDistance, medium);
        lowDetailDistance = Math.max(mediumDetailDistance, low);
        clearCache();
    }
    
    /**
     * Checks if culling is currently enabled and active
     */
    public static boolean isCullingEnabled() {
        // Terrain occlusion and level of detail are not counted.
        return enableDistanceCulling || enableFrustumCulling || 
               enableFogOfWarCulling || enableChunkCulling;
    }
    
    /**
     * Gets current render distance setting
     */
    public static double getRenderDistance() {
        return renderDistance;
    }
    
    /**
     * Gets the number of chunks currently considered visible
     */
    public static int getVisibleChunkCount() {
        // Counts visible entries including expired ones not yet pruned, whereas getVisibleChunks
        // skips expired entries.
        return (int) chunkCullingCache.values().stream()
            .filter(data -> data.visible)
            .count();
    }
    
    /**
     * Gets a list of currently visible chunk positions for chunk-based rendering
     */
    public static List<ChunkPos> getVisibleChunks() {
        return OrthoviewErrorHandler.safeExecute(() -> {
            List<ChunkPos> visibleChunks = new ArrayList<>();
            
            for (Map.Entry<ChunkPos, CullingData> entry : chunkCullingCache.entrySet()) {
                // Only fresh visible entries count, so the list holds chunks passed to
                // shouldRenderChunk in the last 100 ms; chunks never queried are absent.
                if (entry.getValue().visible && !entry.getValue().isExpired()) {
                    visibleChunks.add(entry.getKey());
                }
            }
            
            return visibleChunks;
        }, new ArrayList<>(), OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "visible chunks list");
    }
    
    /**
     * Checks if any buildings should be rendered
     */
    public static boolean shouldRenderAnyBuildings() {
        return OrthoviewErrorHandler.safeExecute(() -> {
            // With every counted flag off, buildings are reported as renderable without iterating
            // the list.
            if (!isCullingEnabled()) {
                return true; // Always render if culling is disabled
            }
            
            // Check if any buildings would pass culling checks
            for (BuildingPlacement building : BuildingServerEvents.getBuildings()) {
                CullingResult result = checkBuildingVisibility(building);
                // Any result other than these three counts, including CULLED_OTHER from terrain
                // occlusion or a null building.
                if (result != CullingResult.CULLED_DISTANCE && 
                    result != CullingResult.CULLED_FRUSTUM && 
                    result != CullingResult.CULLED_FOG_OF_WAR) {
                    return true; // At least one building should be rendered
                }
            }
            
            // Also the answer when the building list is empty.
            return false; // No buildings need rendering
        }, true, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "building render check");
    }
    
    /**
     * Gets a filtered list of buildings that should be rendered based on culling
     */
    public static List<BuildingRenderInfo> getVisibleBuildings() {
        return OrthoviewErrorHandler.safeExecute(() -> {
            List<BuildingRenderInfo> visibleBuildings = new ArrayList<>();
            
            for (BuildingPlacement building : BuildingServerEvents.getBuildings()) {
                // Each building is tested in full on every call because building results are not
                // cached.
                CullingResult result = checkBuildingVisibility(building);
                
                // All four culled reasons are dropped; the kept entries take their band from the
                // result.
                if (result != CullingResult.CULLED_DISTANCE && 
                    result != CullingResult.CULLED_FRUSTUM && 
                    result != CullingResult.CULLED_FOG_OF_WAR &&
                    result != CullingResult.CULLED_OTHER) {
                    
                    DetailLevel detail = getDetailLevelFromCullingResult(result);
                    visibleBuildings.add(new BuildingRenderInfo(building, detail, result));
                }
            }
            
            return visibleBuildings;
        }, new ArrayList<>(), OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "visible buildings list");
    }
    
    /**
     * Gets filtered entities that should be rendered with appropriate detail levels
     */
    public static List<EntityRenderInfo> getVisibleEntities(List<Entity> entities) {
        return OrthoviewErrorHandler.safeExecute(() -> {
            List<EntityRenderInfo> visibleEntities = new ArrayList<>();
            
            for (Entity entity : entities) {
                // Entities go through the per-id cache, so an entity listed twice usually costs
                // one full test and appears twice in the output.
                CullingResult result = checkEntityVisibility(entity);
                
                if (result != CullingResult.CULLED_DISTANCE && 
                    result != CullingResult.CULLED_FRUSTUM && 
                    result != CullingResult.CULLED_FOG_OF_WAR &&
                    result != CullingResult.CULLED_OTHER) {
                    
                    DetailLevel detail = getDetailLevelFromCullingResult(result);
                    visibleEntities.add(new EntityRenderInfo(entity, detail, result));
                }
            }
            
            return visibleEntities;
        }, new ArrayList<>(), OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "visible entities list");
    }
    
    /**
     * Helper method to convert culling result to detail level
     */
    private static DetailLevel getDetailLevelFromCullingResult(CullingResult result) {
        // Culled results would map to MINIMAL, though callers here pass only visible ones.
        switch (result) {
            case VISIBLE_HIGH_DETAIL: return DetailLevel.HIGH;
            case VISIBLE_MEDIUM_DETAIL: return DetailLevel.MEDIUM;
            case VISIBLE_LOW_DETAIL: return DetailLevel.LOW;
            default: return DetailLevel.MINIMAL;
        }
    }
    
    /**
     * Information about a building that should be rendered
     */
    public static class BuildingRenderInfo {
        /**
         * Pairs the building with the result that admitted it and the matching band.
         */
        public final BuildingPlacement building;
        public final DetailLevel detailLevel;
        public final CullingResult cullingResult;
        
        public BuildingRenderInfo(BuildingPlacement building, DetailLevel detail, CullingResult result) {
            this.building = building;
            this.detailLevel = detail;
            this.cullingResult = result;
        }
    }
    
    /**
     * Information about an entity that should be rendered
     */
    public static class EntityRenderInfo {
        public final Entity entity;
        public final DetailLevel detailLevel;
        public final CullingResult cullingResult;
        
        public EntityRenderInfo(Entity entity, DetailLevel detail, CullingResult result) {
            this.entity = entity;
            this.detailLevel = detail;
            this.cullingResult = result;
        }
    }
    
    /**
     * Checks if an object with the given position and radius should be rendered
     */
    public static boolean shouldRenderObject(Vec3 position, double objectRadius) {
        // Unlike the entity path, this uses the cubic currentFrustum and a radius-padded distance.
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (!isCullingEnabled() || MC.player == null) {
                return true; // Always render if culling is disabled or there is no player
            }
            
            // Distance check
            if (enableDistanceCulling) {
                // Passes while the nearest point of the sphere is within range: with render 200
                // and radius 5, centres up to 205 blocks away are kept.
                double distance = MC.player.position().distanceTo(position);
                if (distance > renderDistance + objectRadius) {
                    return false;
                }
            }
            
            // Frustum check
            if (enableFrustumCulling && currentFrustum != null) {
                // A cube of half-size objectRadius is tested for overlap with the cubic view box;
                // the test is skipped while currentFrustum is null.
                AABB objectBounds = new AABB(
                    position.x - objectRadius, position.y - objectRadius, position.z - objectRadius,
                    position.x + objectRadius, position.y + objectRadius, position.z + objectRadius
                );
                if (!currentFrustum.isInFrustum(objectBounds)) {
                    return false;
                }
            }
            
            // Fog of war check
            if (enableFogOfWarCulling) {
                // (int) truncates toward zero, so x -0.5 maps to block 0 rather than -1.
                BlockPos blockPos = new BlockPos((int)position.x, (int)position.y, (int)position.z);
                float brightness = FogManager.getPositionBrightness(blockPos);
                // Brightness must exceed 0.1, a lower bar than the 0.35 used for buildings.
                if (brightness <= 0.1f) { // Very low visibility threshold
                    return false;
                }
            }
            
            return true;
        }, true, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "object visibility check");
    }
    
    /**
     * Performs batch visibility checks for multiple chunks
     * Returns a map of chunk positions to visibility status
     */
    public static Map<ChunkPos, Boolean> shouldRenderChunks(List<ChunkPos> chunks) {
        return OrthoviewErrorHandler.safeExecute(() -> {
            // Duplicate chunk positions collapse to one key, and each value comes from the cached
            // single-chunk check.
            Map<ChunkPos, Boolean> results = new HashMap<>();
            
            for (ChunkPos chunk : chunks) {
                results.put(chunk, shouldRenderChunk(chunk));
            }
            
            return results;
        }, new HashMap<>(), OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "batch chunk visibility check");
    }
    
    /**
     * Gets performance statistics for culling systems
     */
    public static CullingStatistics getCullingPerformanceStats() {
        return OrthoviewErrorHandler.safeExecute(() -> {
            int visibleChunks = getVisibleChunkCount();
            int totalCachedChunks = chunkCullingCache.size();
            int totalCachedEntities = entityCullingCache.size();
            
            // Calculate cache efficiency
            long totalChecks = totalCachedEntities + totalCachedChunks;
            double cacheEfficiency = totalChecks > 0 ? 
                (double) (totalCachedChunks + totalCachedEntities) / totalChecks : 0.0;
            
            return new CullingStatistics(
                visibleChunks, totalCachedChunks, totalCachedEntities,
                cacheEfficiency, renderDistance, isCullingEnabled(),
                enableDistanceCulling, enableFrustumCulling, enableFogOfWarCulling,
                enableChunkCulling, enableLevelOfDetail
            );
        }, new CullingStatistics(), OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "culling statistics");
    }
    
    /**
     * Forces a complete culling cache refresh
     */
    public static void forceRefreshAllCaches() {
        OrthoviewErrorHandler.safeExecute(() -> {
            // Clears the same state as clearCache, then rebuilds the frustum subject to the 50 ms
            // throttle in updateCameraFrustum.
            chunkCullingCache.clear();
            entityCullingCache.clear();
            currentFrustum = null;
            updateCameraFrustum();
        }, OrthoviewErrorHandler.ErrorType.RENDERING_ERROR, "cache refresh");
    }
    
    /**
     * Statistics about culling system performance
     */
    public static class CullingStatistics {
        /**
         * Immutable snapshot of cache sizes and the current switches.
         */
        public final int visibleChunks;
        public final int cachedChunks;
        public final int cachedEntities;
        public final double cacheEfficiency;
        public final double renderDistance;
        public final boolean cullingEnabled;
        public final boolean distanceCulling;
        public final boolean frustumCulling;
        public final boolean fogOfWarCulling;
        public final boolean chunkCulling;
        public final boolean levelOfDetail;
        
        /**
         * All zeros and false; this is the fallback handed to safeExecute if gathering the numbers
         * fails.
         */
        public CullingStatistics() {
            this(0, 0, 0, 0.0, 0.0, false, false, false, false, false, false);
        }
        
        public CullingStatistics(int visibleChunks, int cachedChunks, int cachedEntities,
                               double cacheEfficiency, double renderDistance, boolean cullingEnabled,
                               boolean distanceCulling, boolean frustumCulling, boolean fogOfWarCulling,
                               boolean chunkCulling, boolean levelOfDetail) {
            this.visibleChunks = visibleChunks;
            this.cachedChunks = cachedChunks;
            this.cachedEntities = cachedEntities;
            this.cacheEfficiency = cacheEfficiency;
            this.renderDistance = renderDistance;
            this.cullingEnabled = cullingEnabled;
            this.distanceCulling = distanceCulling;
            this.frustumCulling = frustumCulling;
            this.fogOfWarCulling = fogOfWarCulling;
            this.chunkCulling = chunkCulling;
            this.levelOfDetail = levelOfDetail;
        }
        
        @Override
        public String toString() {
            // Efficiency is printed as a percentage, and cached shows chunks/entities.
            return String.format(
                "CullingStats{visible=%d, cached=%d/%d, efficiency=%.1f%%, distance=%.0f, enabled=%s}",
                visibleChunks, cachedChunks, cachedEntities, cacheEfficiency * 100, renderDistance, cullingEnabled
            );
        }
    }
}
