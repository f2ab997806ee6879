package com.britenix.reignofnether.util;

import net.minecraft.world.phys.Vec2;

public class MyMath {

    /** Rotates an XZ offset by the given yaw in degrees; the result's x is world X and y is world Z. */
    public static Vec2 rotateCoords(float x, float z, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // x 1, z 0 at 90 degrees gives about (0, 1).
        return new Vec2((float) (x * cos - z * sin), (float) (x * sin + z * cos));
    }
}
