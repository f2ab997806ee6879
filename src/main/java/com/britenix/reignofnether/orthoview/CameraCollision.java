/*
 * Adjusts a requested camera movement so the orthographic camera does not pass into solid blocks
 * or into a margin around placed buildings. checkCameraCollision samples points along the
 * movement, and each sample goes through a block-keyed cache to calculateCollisionAtPoint, which
 * tests terrain first and then building boxes. The first hit's surface normal is used to turn the
 * movement into a slide along the surface plus a push away from it. The static flags and pushback
 * strength are shared by every caller. The cache is filled by lookups and pruned by age.
 */
package com.britenix.reignofnether.orthoview;

import com.britenix.reignofnether.building.BuildingPlacement;
import com.britenix.reignofnether.building.BuildingServerEvents;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CameraCollision {
    
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Radius of the sphere around a sample point: terrain blocks whose centres lie within 2.0 of
     * the point count as hits.
     */
    private static final double CAMERA_RADIUS = 2.0;
    /**
     * Margin added on every side of each building's box before testing whether a point lies inside
     * it.
     */
    private static final double MIN_WALL_DISTANCE = 3.0;
    /**
     * Spacing between samples taken along a movement; smaller values catch thinner obstacles but
     * cost more block lookups.
     */
    private static final double COLLISION_STEP_SIZE = 0.5;
    
    // Collision cache to improve performance
    private static final ConcurrentHashMap<BlockPos, CollisionData> collisionCache = new ConcurrentHashMap<>();
    private static final int CACHE_EXPIRY_TIME = 100;
    
    // Configuration options
    private static boolean smoothCollisionEnabled = true;
    private static boolean buildingCollisionEnabled = true;
    private static boolean terrainCollisionEnabled = true;
    private static double collisionPushbackStrength = 0.7;
    
    /**
     * Result for a single point; safePosition and normalVector only carry meaning when
     * hasCollision is true, and timestamp is taken at construction to drive cache expiry.
     */
    private static class CollisionData {
        final boolean hasCollision;
        final Vec3 safePosition;
        final Vec3 normalVector;
        final long timestamp;
        final CollisionType type;
        
        CollisionData(boolean collision, Vec3 safePos, Vec3 normal, CollisionType type) {
            this.hasCollision = collision;
            this.safePosition = safePos;
            this.normalVector = normal;
            this.type = type;
            this.timestamp = System.currentTimeMillis();
        }
        
        boolean isExpired() {
            return System.currentTimeMillis() - timestamp > 5000; // 5 seconds
        }
    }
    
    public enum CollisionType {
        NONE, TERRAIN, BUILDING, STRUCTURE, WATER, LAVA
    }
    
    /**
     * Returns an adjusted movement delta, not a position: the unchanged delta when collision is
     * off, there is no level, or the path is clear; otherwise the slide-and-push response.
     * intendedMovement is also passed to OrthoviewErrorHandler.safeExecute together with the error
     * type and label.
     */
    public static Vec3 checkCameraCollision(Vec3 currentPosition, Vec3 intendedMovement) {
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (!isCollisionEnabled() || MC.level == null) {
                return intendedMovement;
            }
            
            Vec3 targetPosition = currentPosition.add(intendedMovement);
            
            // Check for collision along the movement path
            CollisionResult collision = detectCollision(currentPosition, targetPosition);
            
            if (!collision.hasCollision) {
                return intendedMovement; // No collision, allow movement
            }
            
            // Calculate collision response
            return calculateCollisionResponse(currentPosition, intendedMovement, collision);
            
        }, intendedMovement, OrthoviewErrorHandler.ErrorType.CAMERA_MOVEMENT_FAILED, "camera collision detection");
    }
    
    /**
     * Walks from the start to the end of the segment in up to steps+1 samples and stops at the
     * first one that collides. For example, a move of length 2.3 gives ceil(2.3/0.5)=5 steps, so
     * samples at t=0, 0.2, 0.4, 0.6, 0.8 and 1.0. Moves shorter than 0.1 are never tested.
     */
    private static CollisionResult detectCollision(Vec3 from, Vec3 to) {
        // Sample points along the segment between the two positions
        Vec3 direction = to.subtract(from);
        double distance = direction.length();
        
        if (distance < 0.1) {
            return CollisionResult.NO_COLLISION;
        }
        
        direction.normalize();
        int steps = (int) Math.ceil(distance / COLLISION_STEP_SIZE);
        
        // Check collision at multiple points along the path
        for (int i = 0; i <= steps; i++) {
            // t runs from 0 to 1, and direction still has the full segment length, so each sample
            // point lies on the segment itself.
            double t = (double) i / steps;
            Vec3 samplePoint = from.add(direction.scale(t));
            
            // Check various collision types
            CollisionData collision = checkCollisionAtPoint(samplePoint);
            
            if (collision.hasCollision) {
                // Find the safe position just before collision
                Vec3 safePosition = from.add(direction.scale(Math.max(0, t - 0.1)));
                return new CollisionResult(true, collision.type, safePosition, collision.normalVector, samplePoint);
            }
        }
        
        return CollisionResult.NO_COLLISION;
    }
    
    private static CollisionData checkCollisionAtPoint(Vec3 point) {
        // Check cache first
        BlockPos blockPos = new BlockPos((int) point.x, (int) point.y, (int) point.z);
        CollisionData cached = collisionCache.get(blockPos);
        if (cached != null && !cached.isExpired()) {
            return cached;
        }
        
        CollisionData newData = calculateCollisionAtPoint(point);
        collisionCache.put(blockPos, newData);
        
        // Clean up cache periodically
        if (collisionCache.size() > 500) {
            cleanupCollisionCache();
        }
        
        return newData;
    }
    
    /**
     * Terrain is tested before buildings, so when both apply the terrain result, with its type and
     * normal, is returned.
     */
    private static CollisionData calculateCollisionAtPoint(Vec3 point) {
        Level level = MC.level;
        if (level == null) {
            return new CollisionData(false, point, Vec3.ZERO, CollisionType.NONE);
        }
        
        // Check terrain collision
        if (terrainCollisionEnabled) {
            CollisionData terrainCollision = checkTerrainCollision(point, level);
            if (terrainCollision.hasCollision) {
                return terrainCollision;
            }
        }
        
        // Check building collision
        if (buildingCollisionEnabled) {
            CollisionData buildingCollision = checkBuildingCollision(point);
            if (buildingCollision.hasCollision) {
                return buildingCollision;
            }
        }
        
        return new CollisionData(false, point, Vec3.ZERO, CollisionType.NONE);
    }
    
    /**
     * Scans a 5x5x5 cube of blocks around the floored point, skipping blocks whose centre is
     * farther than CAMERA_RADIUS. The first solid block in loop order, starting at offset
     * (-2,-2,-2), is returned, which need not be the nearest one.
     */
    private static CollisionData checkTerrainCollision(Vec3 point, Level level) {
        // Check surrounding blocks within camera radius
        int checkRadius = (int) Math.ceil(CAMERA_RADIUS);
        
        for (int dx = -checkRadius; dx <= checkRadius; dx++) {
            for (int dy = -checkRadius; dy <= checkRadius; dy++) {
                for (int dz = -checkRadius; dz <= checkRadius; dz++) {
                    BlockPos checkPos = new BlockPos(
                        (int) Math.floor(point.x) + dx,
                        (int) Math.floor(point.y) + dy,
                        (int) Math.floor(point.z) + dz
                    );
                    
                    double distance = point.distanceTo(Vec3.atCenterOf(checkPos));
                    if (distance > CAMERA_RADIUS) {
                        continue;
                    }
                    
                    BlockState state = level.getBlockState(checkPos);
                    if (isSolidForCamera(state, level, checkPos)) {
                        // Calculate collision normal
                        Vec3 normal = calculateSurfaceNormal(point, checkPos);
                        Vec3 safePos = calculateSafePosition(point, checkPos, normal);
                        
                        CollisionType type = getBlockCollisionType(state);
                        return new CollisionData(true, safePos, normal, type);
                    }
                }
            }
        }
        
        return new CollisionData(false, point, Vec3.ZERO, CollisionType.NONE);
    }
    
    /**
     * A point inside any building's inflated box is a hit; buildings are tried in the order
     * getBuildings returns them and the first match wins.
     */
    private static CollisionData checkBuildingCollision(Vec3 point) {
        // Check collision with building areas
        for (BuildingPlacement building : BuildingServerEvents.getBuildings()) {
            if (building == null) continue;
            
            // The +1 on the max corner makes the box cover the whole last block, since block
            // corners are at integer coordinates.
            AABB buildingBounds = new AABB(
                building.minCorner.getX(),
                building.minCorner.getY(),
                building.minCorner.getZ(),
                building.maxCorner.getX() + 1,
                building.maxCorner.getY() + 1,
                building.maxCorner.getZ() + 1
            );
            
            // Expand bounds for collision detection
            AABB expandedBounds = buildingBounds.inflate(MIN_WALL_DISTANCE);
            
            if (expandedBounds.contains(point)) {
                Vec3 normal = calculateBuildingNormal(point, buildingBounds);
                Vec3 safePos = calculateSafePositionFromAABB(point, expandedBounds, normal);
                
                return new CollisionData(true, safePos, normal, CollisionType.BUILDING);
            }
        }
        
        return new CollisionData(false, point, Vec3.ZERO, CollisionType.NONE);
    }
    
    /**
     * A block blocks the camera only if it is not air, has a non-empty collision shape, and either
     * blocks motion or renders as solid.
     */
    private static boolean isSolidForCamera(BlockState state, Level level, BlockPos pos) {
        if (state.isAir()) return false;
        
        // Check if block has collision
        VoxelShape shape = state.getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        
        return state.blocksMotion() || state.isSolidRender(level, pos);
    }
    
    /**
     * Classifies by substring of the block's description id. Checks run in order, so an id
     * containing both "water" and "stone" is WATER, and any id containing "stone" or "brick"
     * becomes STRUCTURE.
     */
    private static CollisionType getBlockCollisionType(BlockState state) {
        String blockName = state.getBlock().getDescriptionId().toLowerCase();
        
        if (blockName.contains("water")) return CollisionType.WATER;
        if (blockName.contains("lava")) return CollisionType.LAVA;
        if (blockName.contains("structure") || blockName.contains("brick") || blockName.contains("stone")) {
            return CollisionType.STRUCTURE;
        }
        
        return CollisionType.TERRAIN;
    }
    
    /**
     * Picks the axis with the largest offset from the block centre, with ties going to X and then
     * Y. For example, an offset of (0.3, -0.8, 0.1) gives (0, -1, 0). An offset of exactly zero on
     * that axis yields a zero normal.
     */
    private static Vec3 calculateSurfaceNormal(Vec3 cameraPos, BlockPos blockPos) {
        Vec3 blockCenter = Vec3.atCenterOf(blockPos);
        Vec3 diff = cameraPos.subtract(blockCenter);
        
        // Find the dominant axis
        double absX = Math.abs(diff.x);
        double absY = Math.abs(diff.y);
        double absZ = Math.abs(diff.z);
        
        if (absX >= absY && absX >= absZ) {
            return new Vec3(Math.signum(diff.x), 0, 0);
        } else if (absY >= absZ) {
            return new Vec3(0, Math.signum(diff.y), 0);
        } else {
            return new Vec3(0, 0, Math.signum(diff.z));
        }
    }
    
    /**
     * dx, dy and dz are the distances outside the box on each axis, and all three are zero for a
     * point inside the box. In that case the tie goes to X and the sign comes from the point's
     * offset from the centre.
     */
    private static Vec3 calculateBuildingNormal(Vec3 cameraPos, AABB buildingBounds) {
        Vec3 center = buildingBounds.getCenter();
        Vec3 diff = cameraPos.subtract(center);
        
        // Find which face is closest
        double dx = Math.max(0, Math.max(buildingBounds.minX - cameraPos.x, cameraPos.x - buildingBounds.maxX));
        double dy = Math.max(0, Math.max(buildingBounds.minY - cameraPos.y, cameraPos.y - buildingBounds.maxY));
        double dz = Math.max(0, Math.max(buildingBounds.minZ - cameraPos.z, cameraPos.z - buildingBounds.maxZ));
        
        if (dx >= dy && dx >= dz) {
            return new Vec3(Math.signum(diff.x), 0, 0);
        } else if (dy >= dz) {
            return new Vec3(0, Math.signum(diff.y), 0);
        } else {
            return new Vec3(0, 0, Math.signum(diff.z));
        }
    }
    
    /**
     * Depends only on the block and the normal: the result is the block centre moved 5 blocks
     * along the normal, wherever the camera was inside the radius.
     */
    private static Vec3 calculateSafePosition(Vec3 currentPos, BlockPos collisionBlock, Vec3 normal) {
        Vec3 blockCenter = Vec3.atCenterOf(collisionBlock);
        double safeDistance = 5.0;
        
        return blockCenter.add(normal.scale(safeDistance));
    }
    
    /**
     * Places the point past the face the normal points to. For example, a building spanning x
     * 0..10 inflates to -3..13, with centre 5 and half extent 8. With normal (1,0,0) this gives x
     * = 5 + 8 + 3 = 16, and the other axes stay at the centre.
     */
    private static Vec3 calculateSafePositionFromAABB(Vec3 currentPos, AABB bounds, Vec3 normal) {
        Vec3 center = bounds.getCenter();
        Vec3 extent = new Vec3(
            (bounds.maxX - bounds.minX) / 2,
            (bounds.maxY - bounds.minY) / 2,
            (bounds.maxZ - bounds.minZ) / 2
        );
        
        return center.add(normal.multiply(extent.add(CAMERA_RADIUS + 1, CAMERA_RADIUS + 1, CAMERA_RADIUS + 1)));
    }
    
    /**
     * With smoothing off the move is cancelled entirely. With smoothing on, the part of the move
     * along the normal is removed, a push of collisionPushbackStrength along the normal is added,
     * and the sum is scaled by 0.7. For example, a move (1,0,0) against normal (-1,0,0) slides to
     * (0,0,0), and with pushback 0.7 the result is (-0.49,0,0). The result ignores the safe
     * position, hit point and type in the CollisionResult.
     */
    private static Vec3 calculateCollisionResponse(Vec3 currentPos, Vec3 intendedMovement, CollisionResult collision) {
        if (!smoothCollisionEnabled) {
            // Simple stop at collision point
            return Vec3.ZERO;
        }
        
        // Smooth collision response with sliding
        Vec3 normal = collision.normal;
        
        // Project movement onto the collision plane (slide along surface)
        Vec3 slideDirection = intendedMovement.subtract(
            normal.scale(intendedMovement.dot(normal))
        );
        
        // Calculate pushback force
        Vec3 pushback = normal.scale(collisionPushbackStrength);
        
        // Combine sliding and pushback
        Vec3 response = slideDirection.add(pushback);
        
        // Scale down the response to prevent excessive movement
        return response.scale(0.7);
    }
    
    /**
     * Path-level result built by detectCollision. NO_COLLISION is one shared instance with zero
     * vectors and should not be read for position data.
     */
    private static class CollisionResult {
        final boolean hasCollision;
        final CollisionType type;
        final Vec3 safePosition;
        final Vec3 normal;
        final Vec3 collisionPoint;
        
        static final CollisionResult NO_COLLISION = new CollisionResult(false, CollisionType.NONE, Vec3.ZERO, Vec3.ZERO, Vec3.ZERO);
        
        CollisionResult(boolean collision, CollisionType type, Vec3 safePos, Vec3 normal, Vec3 collisionPoint) {
            this.hasCollision = collision;
            this.type = type;
            this.safePosition = safePos;
            this.normal = normal;
            this.collisionPoint = collisionPoint;
        }
    }
    
    private static void cleanupCollisionCache() {
        // Used both when the cache grows past 500 entries and as the only age-based pruning, so
        // fresh entries are never removed here.
        collisionCache.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }
    
    public static void clearCache() {
        collisionCache.clear();
    }
    
    // Configuration methods
    public static boolean isCollisionEnabled() {
        // The smoothing flag does not count: collision is active while either terrain or building
        // checks are on.
        return terrainCollisionEnabled || buildingCollisionEnabled;
    }
    
    public static void setSmoothCollisionEnabled(boolean enabled) {
        smoothCollisionEnabled = enabled;
    }
    
    public static void setBuildingCollisionEnabled(boolean enabled) {
        buildingCollisionEnabled = enabled;
    }
    
    public static void setTerrainCollisionEnabled(boolean enabled) {
        terrainCollisionEnabled = enabled;
    }
    
    public static void setCollisionPushbackStrength(double strength) {
        // Clamped to 0..1, so a call with 3 stores 1 and a call with -1 stores 0.
        collisionPushbackStrength = Math.max(0, Math.min(1, strength));
    }
    
    public static String getCollisionStatistics() {
        return String.format(
            "Camera Collision Cache: %d entries, Settings: Smooth=%s, Building=%s, Terrain=%s",
            collisionCache.size(),
            smoothCollisionEnabled,
            buildingCollisionEnabled,
            terrainCollisionEnabled
        );
    }
    
    /**
     * Check if camera is currently in collision
     * @param cameraPosition Current camera position
     * @return True if camera is in collision with world geometry
     */
    public static boolean isCameraInCollision(Vec3 cameraPosition) {
        if (!isCollisionEnabled() || MC.level == null) {
            return false;
        }
        
        // Tests a single point through the cache; unlike checkCameraCollision, no path sampling is
        // done.
        CollisionData collision = checkCollisionAtPoint(cameraPosition);
        return collision.hasCollision;
    }
    
    /**
     * Get safe camera position that avoids collision
     * @param cameraPosition Desired camera position
     * @return Safe camera position that doesn't collide with world geometry
     */
    public static Vec3 getSafeCameraPosition(Vec3 cameraPosition) {
        if (!isCollisionEnabled() || MC.level == null) {
            return cameraPosition;
        }
        
        CollisionData collision = checkCollisionAtPoint(cameraPosition);
        if (collision.hasCollision) {
            // This is the stored safePosition of whichever point first filled the cache for this
            // block, and it is not itself rechecked for collision.
            return collision.safePosition;
        }
        
        return cameraPosition;
    }
}
