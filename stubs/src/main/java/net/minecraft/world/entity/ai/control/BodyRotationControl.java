// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Keeps the body facing the way the mob walks, and turns it after the head when standing. */
public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) { this.mob = mob; }

    public void clientTick() {
        double dx = mob.getX() - mob.xo, dz = mob.getZ() - mob.zo;
        if (dx * dx + dz * dz > 2.5E-7) {
            mob.yBodyRot = mob.getYRot();
            float d = Mth.wrapDegrees(mob.yHeadRot - mob.yBodyRot);
            float max = mob.getMaxHeadYRot();
            if (Math.abs(d) > max) mob.yHeadRot = mob.yBodyRot + Math.signum(d) * max;
        } else {
            // Minecraft also counts ticks the head stays still before turning the body; this stub
            // does not.
            float d = Mth.wrapDegrees(mob.yHeadRot - mob.yBodyRot);
            if (Math.abs(d) > 15.0F) mob.yBodyRot += Mth.clamp(d, -10.0F, 10.0F);
        }
    }
}
