// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity (passing the filter) whose box, grown by margin, the segment from-to crosses. */
    public static @Nullable EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB area,
                                                               Predicate<Entity> filter, float margin) {
        EntityHitResult best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : level.getEntities(shooter, area, filter)) {
            AABB box = e.getBoundingBox().inflate(margin);
            Vec3 hit = clip(box, from, to);
            if (hit == null) continue;
            double d = from.distanceToSqr(hit);
            if (d < bestD) {
                bestD = d;
                best = new EntityHitResult(e, hit);
            }
        }
        return best;
    }

    /** As above on the shooter's level, within maxDistanceSqr of from (zero margin). */
    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
                                                               Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestD = maxDistanceSqr;
        // Minecraft gives an entity that shares the shooter's root vehicle lower priority, but
        // here it is ranked like any other.
        for (Entity e : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = e.getBoundingBox().inflate(e.getPickRadius());
            Vec3 hit = box.contains(from.x, from.y, from.z) ? from : clip(box, from, to);
            if (hit == null) continue;
            double d = from.distanceToSqr(hit);
            if (d < bestD || bestD == 0.0) {
                bestD = d;
                best = new EntityHitResult(e, hit);
            }
        }
        return best;
    }

    /** Where the segment first enters the box (slab method), or null. */
    static @Nullable Vec3 clip(AABB box, Vec3 from, Vec3 to) {
        double t0 = 0.0, t1 = 1.0;
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] mn = {box.minX, box.minY, box.minZ}, mx = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < mn[i] || o[i] > mx[i]) return null;
            } else {
                double a = (mn[i] - o[i]) / d[i], b = (mx[i] - o[i]) / d[i];
                if (a > b) { double t = a; a = b; b = t; }
                t0 = Math.max(t0, a);
                t1 = Math.min(t1, b);
                if (t0 > t1) return null;
            }
        }
        return from.lerp(to, t0);
    }
}
