// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One explosion: where, how big, who caused it. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, Entity source, Vec3 center, float radius) {
        this.level = level; this.source = source; this.center = center; this.radius = radius;
    }

    public Level level() { return level; }
    public Vec3 center() { return center; }
    public Vec3 getPosition() { return center; }
    public float radius() { return radius; }
    public Entity getDirectSourceEntity() { return source; }
}
