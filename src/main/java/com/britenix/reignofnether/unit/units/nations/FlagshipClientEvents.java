package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.util.MyRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * While the player has FLAGSHIP_SALVO or SHIP_BOMBARD selected, paint
 * per-block decals outlining the targeted disc, plus a cross through its
 * centre, so the player can see at a glance which area will be hit
 * before committing.
 */
public class FlagshipClientEvents {

	private static final Minecraft MC = Minecraft.getInstance();

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent evt) {
		// Decals are drawn only in this stage, so they sit over translucent blocks and are not
		// drawn twice per frame.
		if (evt.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
		if (MC.level == null || !OrthoviewClientEvents.isEnabled()) return;
		var action = CursorClientEvents.getLeftClickAction();
		int radius;
		// The radii here set only the preview disc.
		if (action == UnitAction.FLAGSHIP_SALVO)      radius = 6;
		else if (action == UnitAction.SHIP_BOMBARD)   radius = 4;
		else return;

		BlockPos centre = CursorClientEvents.getPreselectedBlockPos();
		if (centre == null) return;

		int rr = radius * radius;
		for (int dx = -radius; dx <= radius; ++dx) {
			for (int dz = -radius; dz <= radius; ++dz) {
				// Disc test: with radius 6 (rr = 36), (6, 0) is inside, while (5, 4) at 41 is
				// outside.
				if (dx * dx + dz * dz > rr) continue;
				// Edge highlight: block where any neighbour is
				// outside the disc — easy outline look.
				boolean onEdge = (dx + 1) * (dx + 1) + dz * dz > rr
						|| (dx - 1) * (dx - 1) + dz * dz > rr
						|| dx * dx + (dz + 1) * (dz + 1) > rr
						|| dx * dx + (dz - 1) * (dz - 1) > rr;
				int wx = centre.getX() + dx;
				int wz = centre.getZ() + dz;
				// The heightmap gives the first free Y above the surface. Subtracting 1 puts the
				// face on top of the highest motion-blocking block.
				int wy = MC.level.getHeight(Heightmap.Types.MOTION_BLOCKING, wx, wz) - 1;
				BlockPos bp = new BlockPos(wx, wy, wz);
				if (onEdge) {
					MyRenderer.drawBlockFace(
							evt.getPoseStack(), Direction.UP, bp, 1f, 0.35f, 0.1f, 0.55f
					);
				} else if (dx == 0 || dz == 0) {
					// Faint cross through the centre of the disc.
					MyRenderer.drawBlockFace(
							evt.getPoseStack(), Direction.UP, bp, 1f, 0.55f, 0.1f, 0.25f
					);
				}
			}
		}
	}
}
