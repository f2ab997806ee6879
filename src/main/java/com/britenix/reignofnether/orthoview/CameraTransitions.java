package com.britenix.reignofnether.orthoview;

/**
 * Camera movement transitions with easing functions for smooth camera movements
 */
public class CameraTransitions {
    
    public enum EasingType {
        LINEAR,
        EASE_IN_QUAD,
        EASE_OUT_QUAD,
        EASE_IN_OUT_QUAD,
        EASE_IN_CUBIC,
        EASE_OUT_CUBIC,
        EASE_IN_OUT_CUBIC,
        EASE_IN_QUART,
        EASE_OUT_QUART,
        EASE_IN_OUT_QUART,
        EASE_IN_SINE,
        EASE_OUT_SINE,
        EASE_IN_OUT_SINE,
        EASE_OUT_BOUNCE
    }
    
    /**
     * Apply easing function to a value between 0 and 1
     * @param t Time value between 0.0 and 1.0
     * @param easingType The easing function to apply
     * @return Eased value between 0.0 and 1.0
     */
    public static float ease(float t, EasingType easingType) {
        // Clamp t to valid range
        t = Math.max(0.0f, Math.min(1.0f, t));
        
        // t is already clamped to 0..1 here, so the polynomial branches stay inside 0..1 at the
        // ends; EASE_OUT_BOUNCE can reach exactly 1 only at t = 1.
        switch (easingType) {
            case LINEAR:
                return t;
                
            case EASE_IN_QUAD:
                return t * t;
                
            case EASE_OUT_QUAD:
                return 1.0f - (1.0f - t) * (1.0f - t);
                
            case EASE_IN_OUT_QUAD:
                // The two halves meet at t = 0.5: 2 * 0.25 = 0.5 and 1 - 1^2 / 2 = 0.5, so the
                // curve is continuous at the midpoint.
                return t < 0.5f ? 2.0f * t * t : 1.0f - (float)Math.pow(-2.0f * t + 2.0f, 2) / 2.0f;
                
            case EASE_IN_CUBIC:
                return t * t * t;
                
            case EASE_OUT_CUBIC:
                return 1.0f - (float)Math.pow(1.0f - t, 3);
                
            case EASE_IN_OUT_CUBIC:
                // At t = 0.5 both halves give 0.5 (4 * 0.125 and 1 - 1 / 2); the same holds for
                // the quart case with 8 * 0.0625.
                return t < 0.5f ? 4.0f * t * t * t : 1.0f - (float)Math.pow(-2.0f * t + 2.0f, 3) / 2.0f;
                
            case EASE_IN_QUART:
                return t * t * t * t;
                
            case EASE_OUT_QUART:
                return 1.0f - (float)Math.pow(1.0f - t, 4);
                
            case EASE_IN_OUT_QUART:
                return t < 0.5f ? 8.0f * t * t * t * t : 1.0f - (float)Math.pow(-2.0f * t + 2.0f, 4) / 2.0f;
                
            case EASE_IN_SINE:
                // Sine variants map t = 0 to 0 and t = 1 to 1, because cos(pi/2) = 0 and sin(pi/2)
                // = 1.
                return 1.0f - (float)Math.cos(t * Math.PI / 2.0);
                
            case EASE_OUT_SINE:
                return (float)Math.sin(t * Math.PI / 2.0);
                
            case EASE_IN_OUT_SINE:
                return -((float)Math.cos(Math.PI * t) - 1.0f) / 2.0f;
                
            // Piecewise parabolas with breakpoints at 1/2.75, 2/2.75 and 2.5/2.75 (about 0.364,
            // 0.727 and 0.909); each later piece starts lower than 1 and returns to a smaller
            // peak.
            case EASE_OUT_BOUNCE:
                float n1 = 7.5625f;
                float d1 = 2.75f;
                
                if (t < 1.0f / d1) {
                    return n1 * t * t;
                } else if (t < 2.0f / d1) {
                    // The assignment inside the expression shifts t before it is squared, so this
                    // branch evaluates n1 * (t - 1.5/d1)^2 + 0.75; the reassigned t is not used
                    // afterwards.
                    return n1 * (t -= 1.5f / d1) * t + 0.75f;
                } else if (t < 2.5f / d1) {
                    return n1 * (t -= 2.25f / d1) * t + 0.9375f;
                } else {
                    // At t = 1, t - 2.625/2.75 is about 0.04545; 7.5625 times its square is about
                    // 0.015625, giving 1.0.
                    return n1 * (t -= 2.625f / d1) * t + 0.984375f;
                }
                
            default:
                // Reached only for an enum constant not listed above; it falls back to linear
                // timing.
                return t;
        }
    }
    
    /**
     * Interpolate between two values using easing
     * @param start Start value
     * @param end End value
     * @param t Time value between 0.0 and 1.0
     * @param easingType Easing function
     * @return Interpolated value
     */
    public static float lerp(float start, float end, float t, EasingType easingType) {
        // The eased value is used as the blend factor, so start is returned at t <= 0 and end at t
        // >= 1.
        float easedT = ease(t, easingType);
        return start + (end - start) * easedT;
    }
    
    /**
     * Interpolate between two 2D points using easing
     * @param startX Start X coordinate
     * @param startZ Start Z coordinate
     * @param endX End X coordinate
     * @param endZ End Z coordinate
     * @param t Time value between 0.0 and 1.0
     * @param easingType Easing function
     * @return Array containing [interpolatedX, interpolatedZ]
     */
    public static float[] lerp2D(float startX, float startZ, float endX, float endZ, float t, EasingType easingType) {
        // Both axes share one eased factor, so the point moves along the straight segment between
        // the two points, and only its speed along it varies.
        float easedT = ease(t, easingType);
        return new float[] {
            startX + (endX - startX) * easedT,
            startZ + (endZ - startZ) * easedT
        };
    }
    
    /**
     * Get recommended easing type for different camera movement scenarios
     * @param movementType Type of camera movement
     * @return Recommended easing type
     */
    public static EasingType getRecommendedEasing(CameraMovementType movementType) {
        // Every CameraMovementType constant has a case here; the default covers constants that may
        // be added later.
        switch (movementType) {
            case PAN:
                return EasingType.EASE_OUT_CUBIC; // Smooth deceleration
                
            case ZOOM:
                return EasingType.EASE_IN_OUT_QUAD; // Smooth start and end
                
            case ROTATION:
                return EasingType.EASE_IN_OUT_CUBIC; // Smooth rotation
                
            case FOCUS_TRANSITION:
                return EasingType.EASE_IN_OUT_SINE; // Gentle transitions
                
            case SNAP_TO_UNIT:
                return EasingType.EASE_OUT_QUART; // Quick snap with gentle landing
                
            case COMBAT_FOLLOW:
                return EasingType.EASE_OUT_SINE; // Smooth following
            
            // Cinematic camera movements
            case CINEMATIC_PAN:
                return EasingType.EASE_IN_OUT_SINE; // Very smooth cinematic panning
                
            case DRAMATIC_ZOOM:
                return EasingType.EASE_IN_OUT_CUBIC; // Dramatic zoom transitions
                
            case TUTORIAL_GUIDE:
                return EasingType.EASE_IN_OUT_SINE; // Gentle movements for guidance
                
            case BUILDING_FOCUS:
                return EasingType.EASE_OUT_CUBIC; // Smooth focus on buildings
                
            case MINIMAP_SYNC:
                return EasingType.EASE_OUT_QUAD; // Quick minimap synchronization
                
            default:
                return EasingType.EASE_OUT_CUBIC;
        }
    }
    
    /**
     * The values of shouldUseEnhancedSmoothing and shouldUseSmoothierStep for each constant decide
     * whether getRecommendedEasing is used at all.
     */
    public enum CameraMovementType {
        PAN,
        ZOOM,
        ROTATION,
        FOCUS_TRANSITION,
        SNAP_TO_UNIT,
        COMBAT_FOLLOW,
        // Cinematic camera movements
        CINEMATIC_PAN,
        DRAMATIC_ZOOM,
        TUTORIAL_GUIDE,
        BUILDING_FOCUS,
        MINIMAP_SYNC
    }
    
    /**
     * Smooth step function (cubic ease in-out)
     * @param t Time value between 0.0 and 1.0
     * @return Smoothly interpolated value
     */
    public static float smoothStep(float t) {
        // Clamp t to valid range
        t = Math.max(0.0f, Math.min(1.0f, t));
        // Classic smoothstep 3t^2 - 2t^3: slope 0 at both ends, value 0.5 at t = 0.5.
        return t * t * (3.0f - 2.0f * t);
    }
    
    /**
     * Smoother step function (ease in-out) - with improved interpolation curve
     * @param t Time value between 0.0 and 1.0
     * @return Smoothly interpolated value with better curve
     */
    public static float smootherStep(float t) {
        // Clamp t to valid range
        t = Math.max(0.0f, Math.min(1.0f, t));
        // 6t^5 - 15t^4 + 10t^3: both the first and second derivatives are 0 at the ends; at t =
        // 0.5 it gives 0.125 * 4 = 0.5.
        return t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
    }
    
    /**
     * Interpolate between two values using smooth step
     * @param start Start value
     * @param end End value
     * @param t Time value between 0.0 and 1.0
     * @return Smoothly interpolated value
     */
    public static float smoothLerp(float start, float end, float t) {
        float smoothT = smoothStep(t);
        return start + (end - start) * smoothT;
    }
    
    /**
     * Interpolate between two values using smoother step (advanced smooth interpolation)
     * @param start Start value
     * @param end End value
     * @param t Time value between 0.0 and 1.0
     * @return Smoothly interpolated value with better curve
     */
    public static float smootherLerp(float start, float end, float t) {
        float smootherT = smootherStep(t);
        return start + (end - start) * smootherT;
    }
    
    /**
     * Interpolate between two 2D points using smooth step
     * @param startX Start X coordinate
     * @param startZ Start Z coordinate
     * @param endX End X coordinate
     * @param endZ End Z coordinate
     * @param t Time value between 0.0 and 1.0
     * @return Array containing [interpolatedX, interpolatedZ]
     */
    public static float[] smoothLerp2D(float startX, float startZ, float endX, float endZ, float t) {
        float smoothT = smoothStep(t);
        return new float[] {
            startX + (endX - startX) * smoothT,
            startZ + (endZ - startZ) * smoothT
        };
    }
    
    /**
     * Interpolate between two 2D points using smoother step
     * @param startX Start X coordinate
     * @param startZ Start Z coordinate
     * @param endX End X coordinate
     * @param endZ End Z coordinate
     * @param t Time value between 0.0 and 1.0
     * @return Array containing [interpolatedX, interpolatedZ]
     */
    public static float[] smootherLerp2D(float startX, float startZ, float endX, float endZ, float t) {
        float smootherT = smootherStep(t);
        return new float[] {
            startX + (endX - startX) * smootherT,
            startZ + (endZ - startZ) * smootherT
        };
    }
    
    /**
     * Whether a camera movement type should use step-based smoothing instead of easing
     * @param movementType Type of camera movement
     * @return True if should use enhanced smoothing, false if regular easing
     */
    public static boolean shouldUseEnhancedSmoothing(CameraMovementType movementType) {
        // For CINEMATIC_PAN, BUILDING_FOCUS, MINIMAP_SYNC, DRAMATIC_ZOOM and TUTORIAL_GUIDE,
        // getRecommendedEasing is never reached through smartLerp or smartLerp2D.
        switch (movementType) {
            case CINEMATIC_PAN:
            case BUILDING_FOCUS:
            case MINIMAP_SYNC:
                return true; // Use enhanced smoothing for cinematic movements
                
            case DRAMATIC_ZOOM:
            case TUTORIAL_GUIDE:
                return true; // Use smoothest for guided movements
                
            default:
                return false;
        }
    }
    
    /**
     * Whether a camera movement type should use smoother step rather than smooth step
     * @param movementType Type of camera movement
     * @return True if smoother step should be used
     */
    public static boolean shouldUseSmoothierStep(CameraMovementType movementType) {
        // Only matters when shouldUseEnhancedSmoothing is also true; both constants here are in
        // that set.
        switch (movementType) {
            case DRAMATIC_ZOOM:
            case TUTORIAL_GUIDE:
                return true; // Use smoothest for critical movements
                
            default:
                return false;
        }
    }
    
    /**
     * Smart interpolation that chooses the best method based on movement type
     * @param start Start value
     * @param end End value
     * @param t Time value between 0.0 and 1.0
     * @param movementType Type of camera movement
     * @return Intelligently interpolated value
     */
    public static float smartLerp(float start, float end, float t, CameraMovementType movementType) {
        // The order of the checks matters: the smoothing check comes first, and the smoother-step
        // check only picks between the two step curves.
        if (!shouldUseEnhancedSmoothing(movementType)) {
            // Use regular easing for non-enhanced movements
            return lerp(start, end, t, getRecommendedEasing(movementType));
        }
        
        // Use enhanced smoothing
        if (shouldUseSmoothierStep(movementType)) {
            return smootherLerp(start, end, t);
        } else {
            return smoothLerp(start, end, t);
        }
    }
    
    /**
     * Smart 2D interpolation that chooses the best method based on movement type
     * @param startX Start X coordinate
     * @param startZ Start Z coordinate
     * @param endX End X coordinate
     * @param endZ End Z coordinate
     * @param t Time value between 0.0 and 1.0
     * @param movementType Type of camera movement
     * @return Array containing [interpolatedX, interpolatedZ]
     */
    public static float[] smartLerp2D(float startX, float startZ, float endX, float endZ, float t, CameraMovementType movementType) {
        if (!shouldUseEnhancedSmoothing(movementType)) {
            // Use regular easing for non-enhanced movements
            return lerp2D(startX, startZ, endX, endZ, t, getRecommendedEasing(movementType));
        }
        
        // Use enhanced smoothing
        if (shouldUseSmoothierStep(movementType)) {
            return smootherLerp2D(startX, startZ, endX, endZ, t);
        } else {
            return smoothLerp2D(startX, startZ, endX, endZ, t);
        }
    }
}
