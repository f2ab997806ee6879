package com.britenix.reignofnether.orthoview;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;

/**
 * Camera Bounds System for RTS Orthographic View
 * 
 * Provides configurable boundary constraints for RTS camera movement
 * Supports custom boundaries, world border integration, and soft boundaries
 */
public class CameraBounds {
    
    private static final Minecraft MC = Minecraft.getInstance();
    
    // Current boundary settings
    private static double minX = Double.NEGATIVE_INFINITY;
    private static double maxX = Double.POSITIVE_INFINITY;
    private static double minZ = Double.NEGATIVE_INFINITY;
    private static double maxZ = Double.POSITIVE_INFINITY;
    private static double minY = -64; // Reasonable world floor
    private static double maxY = 1024; // Reasonable world ceiling
    
    // Boundary modes
    private static boolean useWorldBorder = true;
    private static boolean useCustomBounds = false;
    private static boolean useSoftBoundaries = true;
    
    // Soft boundary settings
    private static double softBoundaryMargin = 50.0; // Blocks from edge where slowdown starts
    private static final double BOUNDARY_SLOWDOWN_FACTOR = 0.3; // Minimum movement speed near boundaries
    private static final double BOUNDARY_STOP_DISTANCE = 5.0; // Distance from edge where the slowdown reaches its minimum
    
    // Boundary State
    public enum BoundaryMode {
        NONE,           // No boundaries
        WORLD_BORDER,   // Use minecraft world border
        CUSTOM,         // Use custom bounds
        BOTH           // Use both world border and custom bounds
    }
    
    /**
     * Must agree with the flag initialisers (world border on, custom off); setBoundaryMode keeps
     * them in step afterwards.
     */
    private static BoundaryMode currentMode = BoundaryMode.WORLD_BORDER;
    
    /**
     * Sets the boundary mode
     */
    public static void setBoundaryMode(BoundaryMode mode) {
        currentMode = mode;
        // NONE leaves both flags false. The stored min and max values clamp or slow the camera
        // only under CUSTOM or BOTH.
        useWorldBorder = (mode == BoundaryMode.WORLD_BORDER || mode == BoundaryMode.BOTH);
        useCustomBounds = (mode == BoundaryMode.CUSTOM || mode == BoundaryMode.BOTH);
    }
    
    /**
     * Sets custom boundary limits
     */
    public static void setCustomBounds(double minX, double maxX, double minZ, double maxZ, double minY, double maxY) {
        // Only stores values; they take effect once the mode is CUSTOM or BOTH.
        CameraBounds.minX = minX;
        CameraBounds.maxX = maxX;
        CameraBounds.minZ = minZ;
        CameraBounds.maxZ = maxZ;
        CameraBounds.minY = minY;
        CameraBounds.maxY = maxY;
    }
    
    /**
     * Sets custom boundary limits (X and Z only)
     */
    public static void setXZBounds(double minX, double maxX, double minZ, double maxZ) {
        CameraBounds.minX = minX;
        CameraBounds.maxX = maxX;
        CameraBounds.minZ = minZ;
        CameraBounds.maxZ = maxZ;
    }
    
    /**
     * Sets soft boundary settings
     */
    public static void setSoftBoundaries(boolean enabled, double margin) {
        useSoftBoundaries = enabled;
        // The margin must exceed BOUNDARY_STOP_DISTANCE (5); at exactly 5 the divisor in
        // calculateBoundaryMultiplier is zero. Slowdown starts once an edge is closer than the
        // margin.
        softBoundaryMargin = margin;
    }
    
    /**
     * Checks if a position is within the current boundaries
     */
    public static boolean isPositionValid(Vec3 position) {
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (currentMode == BoundaryMode.NONE) {
                return true;
            }
            
            // Check world border
            if (useWorldBorder && MC.level != null) {
                WorldBorder border = MC.level.getWorldBorder();
                // The int casts truncate toward zero, so -0.5 maps to block 0, not -1.
                BlockPos blockPos = new BlockPos((int)position.x, (int)position.y, (int)position.z);
                if (!border.isWithinBounds(blockPos)) {
                    return false;
                }
            }
            
            // Check custom bounds
            if (useCustomBounds) {
                // Bounds are inclusive. Y is limited only by custom bounds, since the world border
                // here has no vertical limit.
                if (position.x < minX || position.x > maxX ||
                    position.z < minZ || position.z > maxZ ||
                    position.y < minY || position.y > maxY) {
                    return false;
                }
            }
            
            return true;
        }, true, OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "position validation");
    }
    
    /**
     * Clamps a position to the current boundaries
     */
    public static Vec3 clampPosition(Vec3 position) {
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (currentMode == BoundaryMode.NONE) {
                return position;
            }
            
            double clampedX = position.x;
            double clampedY = position.y;
            double clampedZ = position.z;
            
            // Apply world border constraints
            if (useWorldBorder && MC.level != null) {
                WorldBorder border = MC.level.getWorldBorder();
                double borderSize = border.getSize() / 2.0;
                double centerX = border.getCenterX();
                double centerZ = border.getCenterZ();
                
                // Keeps the camera one block inside each border edge: with getSize() at 200 and
                // centre 0, X and Z are held in [-99, 99]. getEffectiveBounds and the slowdown
                // measure from the edges without this inset.
                clampedX = Math.max(centerX - borderSize + 1, Math.min(centerX + borderSize - 1, clampedX));
                clampedZ = Math.max(centerZ - borderSize + 1, Math.min(centerZ + borderSize - 1, clampedZ));
            }
            
            // Apply custom bounds constraints
            if (useCustomBounds) {
                clampedX = Math.max(minX, Math.min(maxX, clampedX));
                clampedY = Math.max(minY, Math.min(maxY, clampedY));
                clampedZ = Math.max(minZ, Math.min(maxZ, clampedZ));
            }
            
            return new Vec3(clampedX, clampedY, clampedZ);
        }, position, OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "position clamping");
    }
    
    /**
     * Calculates a speed multiplier based on proximity to boundaries (for soft boundaries)
     */
    public static double getMovementMultiplier(Vec3 position, Vec3 movement) {
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (currentMode == BoundaryMode.NONE || !useSoftBoundaries) {
                return 1.0;
            }
            
            // The result is one scalar, the minimum over all axes, and it scales the whole vector,
            // so nearing an X edge also slows travel along Z.
            double multiplier = 1.0;
            
            // Check custom bounds proximity
            if (useCustomBounds) {
                multiplier = Math.min(multiplier, calculateBoundaryMultiplier(position.x, movement.x, minX, maxX));
                multiplier = Math.min(multiplier, calculateBoundaryMultiplier(position.z, movement.z, minZ, maxZ));
                multiplier = Math.min(multiplier, calculateBoundaryMultiplier(position.y, movement.y, minY, maxY));
            }
            
            // Check world border proximity
            if (useWorldBorder && MC.level != null) {
                WorldBorder border = MC.level.getWorldBorder();
                double borderSize = border.getSize() / 2.0;
                double centerX = border.getCenterX();
                double centerZ = border.getCenterZ();
                
                multiplier = Math.min(multiplier, calculateBoundaryMultiplier(position.x, movement.x, 
                    centerX - borderSize, centerX + borderSize));
                multiplier = Math.min(multiplier, calculateBoundaryMultiplier(position.z, movement.z, 
                    centerZ - borderSize, centerZ + borderSize));
            }
            
            return multiplier;
        }, 1.0, OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "movement multiplier calculation");
    }
    
    /**
     * Gives a factor in [0.3, 1] for one axis, and only when moving toward an edge closer than
     * softBoundaryMargin. With margin 50 and stop distance 5, being 27.5 blocks from the edge
     * gives (27.5 - 5) / 45 = 0.5. Anything under 18.5 blocks hits the 0.3 floor, so speed never
     * reaches zero and the hard clamp does the stopping. Infinite bounds give infinite distances
     * and therefore always 1.0.
     */
    private static double calculateBoundaryMultiplier(double position, double movement, double minBound, double maxBound) {
        // Only travel toward an edge slows down; a zero or outward component on this axis keeps
        // full speed.
        if (movement == 0) {
            return 1.0;
        }
        
        double distanceToMin = position - minBound;
        double distanceToMax = maxBound - position;
        
        // Check if moving towards boundary
        if (movement < 0 && distanceToMin < softBoundaryMargin) {
            // Moving towards min boundary
            double factor = Math.max(0, distanceToMin - BOUNDARY_STOP_DISTANCE) / (softBoundaryMargin - BOUNDARY_STOP_DISTANCE);
            return Math.max(BOUNDARY_SLOWDOWN_FACTOR, factor);
        } else if (movement > 0 && distanceToMax < softBoundaryMargin) {
            // Moving towards max boundary
            double factor = Math.max(0, distanceToMax - BOUNDARY_STOP_DISTANCE) / (softBoundaryMargin - BOUNDARY_STOP_DISTANCE);
            return Math.max(BOUNDARY_SLOWDOWN_FACTOR, factor);
        }
        
        return 1.0; // Not approaching boundary
    }
    
    /**
     * Applies camera bounds to a movement vector
     */
    public static Vec3 applyCameraBounds(Vec3 currentPosition, Vec3 movement) {
        // Returns the movement actually applied: the slowed movement, cut so its target lies in
        // bounds. If currentPosition is already outside, the result can point back inside rather
        // than along movement. Mode NONE returns movement untouched.
        return OrthoviewErrorHandler.safeExecute(() -> {
            if (currentMode == BoundaryMode.NONE) {
                return movement;
            }
            
            // Calculate new position after movement
            Vec3 targetPosition = currentPosition.add(movement);
            
            // Apply soft boundary multiplier
            double multiplier = getMovementMultiplier(currentPosition, movement);
            Vec3 adjustedMovement = movement.scale(multiplier);
            
            // Calculate adjusted target position
            Vec3 adjustedTarget = currentPosition.add(adjustedMovement);
            
            // Hard clamp as final safety measure
            Vec3 clampedTarget = clampPosition(adjustedTarget);
            
            // Return the actual movement that will be applied
            return clampedTarget.subtract(currentPosition);
        }, movement, OrthoviewErrorHandler.ErrorType.CAMERA_MOVEMENT_FAILED, "camera bounds application");
    }
    
    /**
     * Gets the effective boundaries
     */
    public static BoundingBox getEffectiveBounds() {
        // The stored fields are used whatever the mode, and the border is intersected only when
        // useWorldBorder is set. With the default infinite X and Z this is just the border. Y
        // always comes from the stored fields.
        return OrthoviewErrorHandler.safeExecute(() -> {
            double effectiveMinX = minX;
            double effectiveMaxX = maxX;
            double effectiveMinZ = minZ;
            double effectiveMaxZ = maxZ;
            double effectiveMinY = minY;
            double effectiveMaxY = maxY;
            
            if (useWorldBorder && MC.level != null) {
                WorldBorder border = MC.level.getWorldBorder();
                double borderSize = border.getSize() / 2.0;
                double centerX = border.getCenterX();
                double centerZ = border.getCenterZ();
                
                effectiveMinX = Math.max(effectiveMinX, centerX - borderSize);
                effectiveMaxX = Math.min(effectiveMaxX, centerX + borderSize);
                effectiveMinZ = Math.max(effectiveMinZ, centerZ - borderSize);
                effectiveMaxZ = Math.min(effectiveMaxZ, centerZ + borderSize);
            }
            
            return new BoundingBox(effectiveMinX, effectiveMaxX, effectiveMinZ, effectiveMaxZ, effectiveMinY, effectiveMaxY);
        }, new BoundingBox(minX, maxX, minZ, maxZ, minY, maxY), 
        OrthoviewErrorHandler.ErrorType.COORDINATE_CALCULATION_ERROR, "effective bounds calculation");
    }
    
    /**
     * Bounding box representation
     */
    public static class BoundingBox {
        public final double minX, maxX, minZ, maxZ, minY, maxY;
        
        public BoundingBox(double minX, double maxX, double minZ, double maxZ, double minY, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minZ = minZ;
            this.maxZ = maxZ;
            this.minY = minY;
            this.maxY = maxY;
        }
        
        public boolean contains(Vec3 position) {
            return position.x >= minX && position.x <= maxX &&
                   position.z >= minZ && position.z <= maxZ &&
                   position.y >= minY && position.y <= maxY;
        }
        
        @Override
        public String toString() {
            return String.format("BoundingBox[X: %.1f to %.1f, Z: %.1f to %.1f, Y: %.1f to %.1f]",
                minX, maxX, minZ, maxZ, minY, maxY);
        }
    }
    
    /**
     * Resets boundaries to default values
     */
    public static void resetBounds() {
        // Same values as the field initialisers; keep both in step. setBoundaryMode also resets
        // the mode flags.
        minX = Double.NEGATIVE_INFINITY;
        maxX = Double.POSITIVE_INFINITY;
        minZ = Double.NEGATIVE_INFINITY;
        maxZ = Double.POSITIVE_INFINITY;
        minY = -64;
        maxY = 1024;
        setBoundaryMode(BoundaryMode.WORLD_BORDER);
        setSoftBoundaries(true, 50.0);
    }
    
    /**
     * Gets current boundary status information
     */
    public static String getBoundaryStatus() {
        BoundingBox bounds = getEffectiveBounds();
        return String.format("Camera Bounds - Mode: %s, Soft: %s, Bounds: %s", 
            currentMode, useSoftBoundaries, bounds);
    }
    
    /**
     * Checks if the camera is near boundaries
     */
    public static boolean isInDangerZone(Vec3 position) {
        // Probes the four horizontal unit directions, so this is true within softBoundaryMargin of
        // any active X or Z edge. Y is never probed, and the result is always false when soft
        // boundaries are off or the mode is NONE.
        double multiplier = getMovementMultiplier(position, new Vec3(1, 0, 0)); // Test in positive X direction
        return multiplier < 1.0 || 
               getMovementMultiplier(position, new Vec3(-1, 0, 0)) < 1.0 ||
               getMovementMultiplier(position, new Vec3(0, 0, 1)) < 1.0 ||
               getMovementMultiplier(position, new Vec3(0, 0, -1)) < 1.0;
    }
}
