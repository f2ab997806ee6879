// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 getLocation() { return location; }
    public double distanceTo(Entity e) { return location.distanceToSqr(e.getX(), e.getY(), e.getZ()); }
    public abstract Type getType();

    public enum Type { MISS, BLOCK, ENTITY }
}
