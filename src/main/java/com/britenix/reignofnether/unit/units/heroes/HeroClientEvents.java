package com.britenix.reignofnether.unit.units.heroes;

import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side Orthoview overlays for hero abilities, drawn only while the matching
 * left-click action is selected: the skull barrage radius around the cursor, and the
 * straight charge line from each selected owned war boar to the cursor.
 */
public class HeroClientEvents {
    private static final Minecraft MC = Minecraft.getInstance();

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        // Drawn after translucent blocks, so the overlay faces are not hidden by water or glass
        // drawn later; outside Orthoview nothing is drawn.
        if (evt.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || MC.level == null || !OrthoviewClientEvents.isEnabled()) {
            return;
        }
        UnitAction action = CursorClientEvents.getLeftClickAction();
        if (action != UnitAction.HERO_SKULL_BARRAGE && action != UnitAction.HERO_CHARGE) {
            return;
        }
        // No block under the cursor means no centre, so neither overlay is drawn.
        BlockPos centre = CursorClientEvents.getPreselectedBlockPos();
        if (centre == null) {
            return;
        }
        if (action == UnitAction.HERO_SKULL_BARRAGE) {
            // Radius 5 is the barrage area shown; only the rim and the centre cross are drawn, not
            // the whole disc.
            drawCircle(evt, centre, 5);
        } else {
            drawChargeLanes(evt, centre);
        }
    }

    /** Ground disc of radius r, outlined bright at the rim. */
    private static void drawCircle(RenderLevelStageEvent evt, BlockPos centre, int r) {
        int r2 = r * r;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r2) {
                    continue;
                }
                // A cell is on the rim when any of its four neighbours falls outside the disc.
                boolean border = (dx + 1) * (dx + 1) + dz * dz > r2 || (dx - 1) * (dx - 1) + dz * dz > r2
                        || dx * dx + (dz + 1) * (dz + 1) > r2 || dx * dx + (dz - 1) * (dz - 1) > r2;
                BlockPos bp = surface(centre.getX() + dx, centre.getZ() + dz);
                if (border) {
                    MyRenderer.drawBlockFace(evt.getPoseStack(), Direction.UP, bp, 0.35f, 0.55f, 1f, 0.55f);
                } else if (dx == 0 || dz == 0) {
                    // Faint cross along the centre lines.
                    MyRenderer.drawBlockFace(evt.getPoseStack(), Direction.UP, bp, 0.35f, 0.55f, 1f, 0.25f);
                }
            }
        }
    }

    /** Straight line from every selected owned war boar towards the cursor cell on the ground
     * surface, capped at 16 blocks, with a stronger final step. */
    private static void drawChargeLanes(RenderLevelStageEvent evt, BlockPos centre) {
        // Shared across all boars, so overlapping lanes draw each column once instead of stacking
        // alpha.
        Set<Long> drawn = new HashSet<>();
        for (LivingEntity e : UnitClientEvents.getSelectedUnits()) {
            if (!(e instanceof WarBoarUnit)
                    || UnitClientEvents.getPlayerToEntityRelationship(e) != Relationship.OWNED) {
                continue;
            }
            Vec3 origin = e.position();
            Vec3 toCursor = new Vec3(centre.getX() + 0.5 - origin.x, 0, centre.getZ() + 0.5 - origin.z);
            // Lanes stop at 16 blocks even when the cursor is further; under 1 block nothing is
            // drawn.
            double len = Math.min(16, toCursor.horizontalDistance());
            if (len < 1) {
                continue;
            }
            Vec3 dir = toCursor.normalize(); // horizontal, so the line lies flat on the ground
            // Half-block steps keep diagonal lines from skipping columns; starting at 1 leaves the
            // boar's own column clear.
            for (double s = 1; s <= len; s += 0.5) {
                int px = (int) Math.floor(origin.x + dir.x * s);
                int pz = (int) Math.floor(origin.z + dir.z * s);
                BlockPos bp = surface(px, pz);
                if (!drawn.add(bp.asLong())) {
                    continue; // 0.5 steps double up on columns — once is plenty
                }
                // Only the last block of the lane is drawn brighter, e.g. len 10 marks the steps
                // at 9.5 and 10.
                boolean cap = s > len - 1.0;
                MyRenderer.drawBlockFace(evt.getPoseStack(), Direction.UP, bp,
                        1.0f, 0.2f, 0.1f, cap ? 0.6f : 0.3f);
            }
        }
    }

    private static BlockPos surface(int x, int z) {
        // One below the motion-blocking height is the top solid block, so the face lies on the
        // ground surface.
        return new BlockPos(x, MC.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
    }
}
