package com.britenix.reignofnether.ruler;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class RulerLeafHiding {

	// horizontal radius of the hole around the ruler
	public static final int RADIUS = 7;
	// the hole starts this many blocks above the ruler's feet so tree
	// trunks down at ground level stay solid
	private static final int ABOVE = 2;
	// and tops out this many blocks above the ruler
	private static final int HEIGHT = 30;
	// slack around the straight sightline - see isInHole()
	private static final double SIGHT_RADIUS = 3.5;
	// how far past the camera the sightline extends
	private static final double PAST_CAMERA = 2.5;
	// player this many blocks from the last hole's position triggers a
	// mesh rebuild of both old and new hole
	private static final int MOVE_TO_UPDATE = 2;
	// how far the camera has to move to trigger the same rebuild
	private static final double CAMERA_MOVE_TO_UPDATE = 2.5;

	// the hole for one tick. Immutable, together with its sightline
	// pre-projected out to just past the camera, so the render-thread
	// isHidden() calls never allocate - they run per leaf block per frame.
	private record Hole(int x, int y, int z, double camX, double camY, double camZ,
						double ax, double ay, double az,
						double dx, double dy, double dz, double lenSq) {

		/**
		 * The sightline runs from the ruler's head toward the camera and on past it by
		 * PAST_CAMERA, e.g. a camera 10 blocks away gives a 12.5-block segment.
		 */
		static Hole of(BlockPos p, Vec3 cam) {
			double ax = p.getX() + 0.5;
			double ay = p.getY() + 1.6; // roughly eye level above the ruler's feet
			double az = p.getZ() + 0.5;

			Vec3 d = cam.subtract(ax, ay, az);
			double len = d.length();
			// A camera sitting on the ruler's head would divide by zero here, so the segment
			// collapses to nothing and only the circular footprint remains.
			Vec3 e = len < 0.001 ? Vec3.ZERO : d.scale((len + PAST_CAMERA) / len);

			return new Hole(p.getX(), p.getY(), p.getZ(),
					cam.x, cam.y, cam.z,
					ax, ay, az, e.x, e.y, e.z, Math.max(1e-6, e.lengthSqr()));
		}
	}

	//
	// the current hole, replaced as a whole so the render thread always
	// reads one consistent snapshot without locking
	//
	private static volatile @Nullable Hole hole = null;

	private RulerLeafHiding() {}

	public static boolean isActive() { return hole != null; }

	// render-thread, called per leaf block per frame - a few multiplies
	public static boolean isInHole(BlockPos pos) {
		// The field is read once into a local, so every check below sees the same snapshot even if
		// tick() swaps it mid-call.
		Hole h = hole;
		if (h == null)
			return false;
		int dy = pos.getY() - h.y;
		if (dy < ABOVE || dy > HEIGHT)
			return false;

		int dx = pos.getX() - h.x;
		int dz = pos.getZ() - h.z;
		
		//
		// the hole's footprint: a circle RADIUS wide around the ruler
		//
		if (dx * dx + dz * dz <= RADIUS * RADIUS)
			return true;

		//
		// a corridor from the ruler's head out to just past the camera:
		// pos is projected onto that segment (t goes 0 at the ruler to 1
		// past the camera), and anything within SIGHT_RADIUS of it is hidden
		//
		double px = pos.getX() + 0.5 - h.ax;
		double py = pos.getY() + 0.5 - h.ay;
		double pz = pos.getZ() + 0.5 - h.az;
		// t is clamped to [0, 1] so blocks behind the ruler or beyond the camera are measured
		// against the segment's end points, not the infinite line.
		double t = Math.max(0, Math.min(1, (px * h.dx + py * h.dy + pz * h.dz) / h.lenSq));
		double qx = px - h.dx * t;
		double qy = py - h.dy * t;
		double qz = pz - h.dz * t;
		return qx * qx + qy * qy + qz * qz <= SIGHT_RADIUS * SIGHT_RADIUS;
	}

	// render-thread: called per block per frame
	public static boolean isHidden(BlockPos pos, BlockState state) {
		return state.getBlock() instanceof LeavesBlock && isInHole(pos);
	}

	// client tick, main thread: enter/leave/move - rebuild affected chunks
	public static void tick() {
		Minecraft mc = Minecraft.getInstance();
		Hole old = hole;
		if (!RulerView.isActive() || mc.player == null || mc.level == null) {
			if (old != null) {
				hole = null;
				rebuild(mc, old);
			}
			return;
		}
		BlockPos p = mc.player.blockPosition();
		//
		// small moves of the player or the camera don't rebuild the
		// meshes - only once either has moved far enough
		//
		Vec3 cam = RulerView.getCamPos();
		// With no usable camera position, a point 10 blocks above the player stands in, so the
		// sightline still points upward.
		if (cam == null || cam == Vec3.ZERO)
			cam = mc.player.position().add(0, 10, 0);
		if (old != null
				&& Math.abs(p.getX() - old.x) < MOVE_TO_UPDATE
				&& Math.abs(p.getY() - old.y) < MOVE_TO_UPDATE
				&& Math.abs(p.getZ() - old.z) < MOVE_TO_UPDATE
				&& cam.distanceToSqr(old.camX, old.camY, old.camZ) < CAMERA_MOVE_TO_UPDATE * CAMERA_MOVE_TO_UPDATE)
			return;

		Hole now = Hole.of(p, cam);
		// The new hole is published before either rebuild, so meshes rebuilt for it already read
		// the new snapshot.
		hole = now;
		// The old area is rebuilt too, otherwise leaves hidden by it would stay missing after the
		// hole moves away.
		if (old != null)
			rebuild(mc, old);
		rebuild(mc, now);
	}
	
	// mark every section under the holed areas dirty so the meshes are
	// rebuilt for the new state
	private static void rebuild(Minecraft mc, Hole h) {
		if (mc.level == null)
			return;
		// The box covers both the footprint circle and the sightline segment widened by
		// SIGHT_RADIUS, since either can hide a leaf.
		double minX = Math.min(h.x - RADIUS, Math.min(h.ax, h.ax + h.dx) - SIGHT_RADIUS);
		double maxX = Math.max(h.x + RADIUS, Math.max(h.ax, h.ax + h.dx) + SIGHT_RADIUS);
		double minZ = Math.min(h.z - RADIUS, Math.min(h.az, h.az + h.dz) - SIGHT_RADIUS);
		double maxZ = Math.max(h.z + RADIUS, Math.max(h.az, h.az + h.dz) + SIGHT_RADIUS);
		int minY = h.y + ABOVE;
		int maxY = h.y + HEIGHT;
		// One extra block on each side reaches sections that border the edge, whose meshes can
		// depend on neighbouring blocks.
		mc.levelExtractor.setSectionRangeDirty(
				SectionPos.blockToSectionCoord((int) Math.floor(minX) - 1),
				SectionPos.blockToSectionCoord(minY - 1),
				SectionPos.blockToSectionCoord((int) Math.floor(minZ) - 1),
				SectionPos.blockToSectionCoord((int) Math.ceil(maxX) + 1),
				SectionPos.blockToSectionCoord(maxY + 1),
				SectionPos.blockToSectionCoord((int) Math.ceil(maxZ) + 1));
	}

	//
	// a block ray trace like vanilla's clip, but passing straight through
	// the leaves that isHidden() hides
	//
	public static BlockHitResult clipSeen(BlockGetter level, Vec3 from, Vec3 to, Entity entity) {
		ClipContext context = new ClipContext(from, to,
				ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity);

		return BlockGetter.traverseBlocks(from, to, context, (c, pos) -> {
					BlockState state = level.getBlockState(pos);
					// Returning null makes the traversal move on to the next block, so hidden
					// leaves never stop the ray.
					if (isHidden(pos, state))
						return null;
					VoxelShape shape = c.getBlockShape(state, level, pos);
					return level.clipWithInteractionOverride(c.getFrom(), c.getTo(), pos, shape, state);
				},
				c -> {
					// A miss faces back toward the start of the ray, at the block containing its
					// end point.
					Vec3 delta = c.getFrom().subtract(c.getTo());
					return BlockHitResult.miss(c.getTo(),
							Direction.getApproximateNearest(delta.x, delta.y, delta.z),
							BlockPos.containing(c.getTo()));
				});
	}
}
