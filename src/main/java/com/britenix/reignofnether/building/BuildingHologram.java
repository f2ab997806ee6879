/*
 * Draws a translucent preview of a set of building blocks whose positions are offsets from an
 * origin. build keeps only the non-air blocks the skip predicate lets through, culls faces that
 * touch another kept block, and bakes each remaining quad's position, UV, tint and face normal
 * into one flat float array. Blocks whose render shape is neither MODEL nor INVISIBLE go into a
 * separate list instead. draw rebuilds these static buffers only when the cache key changes, then
 * submits the array as one batch and the listed blocks one by one, all under a camera-relative
 * translation. forget clears this shared state so the next draw rebuilds.
 */
package com.britenix.reignofnether.building;

import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.compat.BlockDraw;
import com.britenix.reignofnether.util.MyRenderer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Hologram renderer: builds the target shape's faces once (culling faces
 * between shape blocks, baking tints) into a flat float array, then
 * submits it as one batched geometry with a single alpha so it renders as a
 * unified shape (no internal faces, no double-overlap alpha).
 *
 * The cache is static and keyed by the caller's {@code cacheKey}; a different
 * key rebuilds it. Geometry is positioned at (origin - camera) on every draw.
 */
public final class BuildingHologram {

	private BuildingHologram() { }

	private static final Minecraft MC = Minecraft.getInstance();
	private static final Direction[] DIRECTIONS = Direction.values();

	// vertex layout: x, y, z, u, v, r, g, b, nx, ny, nz
	private static final int STRIDE = 11;

	/** Cache-identity key: the shape list (by identity) + origin. */
	public record Key(Object blocks, BlockPos origin) {
		@Override public boolean equals(Object o) {
			// Compares the blocks list by reference, matching hashCode's use of identityHashCode,
			// so two different lists with equal contents give different keys.
			return o instanceof Key k && k.blocks == blocks && k.origin.equals(origin);
		}
		@Override public int hashCode() { return System.identityHashCode(blocks) * 31 + origin.hashCode(); }
	}

	/**
	 * Starts as null, so the first draw with a non-null key always triggers a build.
	 */
	private static Object cachedFor = null;
	private static float[] verts = new float[0];
	private static int vertexCount = 0;
	/**
	 * Holds the blocks that build did not bake into verts; it is refilled on every build and
	 * emptied by forget.
	 */
	private static final List<BuildingBlock> special = new ArrayList<>();

	/**
	 * Draws the shape at {@code originPos} in world coords, at uniform
	 * {@code alpha}. The geometry is rebuilt whenever {@code cacheKey} differs
	 * from the one it was last built for.
	 */
	public static void draw(PoseStack matrices,
							List<BuildingBlock> blocks,
							BlockPos originPos,
							Predicate<BuildingBlock> skip,
							Object cacheKey,
							float r, float g, float b,
							float alpha, int specialOverlay) {
		// A plain object key is reused only if it is the very same object, while a Key also
		// matches a different Key instance with the same list object and an equal origin; any
		// other key rebuilds the geometry and becomes the new cached key.
		if (cacheKey != cachedFor && !(cacheKey instanceof Key k && k.equals(cachedFor))) {
			build(blocks, skip);
			cachedFor = cacheKey;
		}

		Vec3 camPos = MC.gameRenderer.mainCamera().position();

		matrices.pushPose();
		matrices.translate(originPos.getX() - camPos.x, originPos.getY() - camPos.y, originPos.getZ() - camPos.z);

		if (vertexCount > 0) {
			final float[] v = verts;
			final int n = vertexCount;
			MyRenderer.submit(matrices, RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS), (pose, vc) -> {
				// Each vertex's colour is its baked tint multiplied by the caller's r, g and b,
				// with the same alpha on every vertex, so the whole shape fades evenly.
				for (int i = 0; i < n * STRIDE; i += STRIDE) {
					vc.addVertex(pose, v[i], v[i + 1], v[i + 2])
							.setColor(v[i + 5] * r, v[i + 6] * g, v[i + 7] * b, alpha)
							.setUv(v[i + 3], v[i + 4])
							.setOverlay(OverlayTexture.NO_OVERLAY)
							.setLight(15728880)
							.setNormal(pose, v[i + 8], v[i + 9], v[i + 10]);
				}
			});
		}

		// non-model blocks (drawn individually)
		for (BuildingBlock bb : special) {
			BlockPos pos = bb.getBlockPos();
			matrices.pushPose();
			// Block positions are offsets from originPos, because this translation is applied
			// inside the origin translation pushed above.
			matrices.translate(pos.getX(), pos.getY(), pos.getZ());
			BlockDraw.submit(matrices, bb.getBlockState(), 15728880, specialOverlay);
			matrices.popPose();
		}

		matrices.popPose();
	}

	private static void build(List<BuildingBlock> blocks, Predicate<BuildingBlock> skip) {
		// When two blocks share a position, the later one overwrites the earlier one in this map,
		// and the map's state is what neighbour culling sees.
		Map<BlockPos, BlockState> occupied = new HashMap<>();
		for (BuildingBlock bb : blocks) {
			if (!bb.getBlockState().isAir() && !skip.test(bb)) {
				occupied.put(bb.getBlockPos(), bb.getBlockState());
			}
		}

		// Presizes for six faces of four vertices per block; for example, 10 blocks reserve 10 * 6
		// * 4 * 11 = 2640 floats.
		FloatArrayList out = new FloatArrayList(occupied.size() * 6 * 4 * STRIDE);
		special.clear();

		RandomSource random = RandomSource.create();
		List<BlockStateModelPart> parts = new ArrayList<>();
		BlockStateModelSet modelSet = MC.getModelManager().getBlockStateModelSet();
		BlockColors blockColors = MC.getBlockColors();

		for (BuildingBlock bb : blocks) {
			BlockState state = bb.getBlockState();
			BlockPos pos = bb.getBlockPos();
			if (!occupied.containsKey(pos)) continue;

			if (state.getRenderShape() != RenderShape.MODEL) {
				if (state.getRenderShape() != RenderShape.INVISIBLE) special.add(bb);
				continue;
			}

			parts.clear();
			// Seeding from the state's position-based seed makes the model variant chosen for a
			// position the same on every rebuild.
			random.setSeed(state.getSeed(pos));
			modelSet.get(state).collectParts(random, parts);
			List<BlockTintSource> tints = blockColors.getTintSources(state);

			for (BlockStateModelPart part : parts) {
				for (Direction face : DIRECTIONS) {
					List<BakedQuad> quads = part.getQuads(face);
					if (quads.isEmpty()) continue;
					// Positions outside the shape count as air, so faces on the shape's outer
					// surface are tested against air, while faces between two shape blocks are
					// tested against the real neighbour and usually culled.
					BlockState nb = occupied.getOrDefault(pos.relative(face), Blocks.AIR.defaultBlockState());
					if (!Block.shouldRenderFace(state, nb, face)) continue;
					for (BakedQuad quad : quads) addQuad(out, pos, state, quad, tints);
				}
				// Quads with no cull direction are added whatever the neighbours are.
				for (BakedQuad quad : part.getQuads(null)) addQuad(out, pos, state, quad, tints);
			}
		}

		verts = out.toFloatArray();
		vertexCount = verts.length / STRIDE;
	}

	private static void addQuad(FloatArrayList out, BlockPos pos, BlockState state,
								BakedQuad quad, List<BlockTintSource> tints) {
		// The value -1 has every bit set, so red, green and blue each unpack to 255 and become
		// 1.0, which leaves the texture untinted when the quad has no valid tint source.
		int color = -1;
		int tintIndex = quad.materialInfo().tintIndex();
		if (tintIndex >= 0 && tintIndex < tints.size() && tints.get(tintIndex) != null) {
			color = tints.get(tintIndex).color(state);
		}
		float tr = ARGB.red(color) / 255f;
		float tg = ARGB.green(color) / 255f;
		float tb = ARGB.blue(color) / 255f;

		Direction dir = quad.direction();
		for (int i = 0; i < 4; i++) {
			Vector3fc p = quad.position(i);
			long packed = quad.packedUV(i);
			out.add(pos.getX() + p.x());
			out.add(pos.getY() + p.y());
			out.add(pos.getZ() + p.z());
			out.add(UVPair.unpackU(packed));
			out.add(UVPair.unpackV(packed));
			out.add(tr); out.add(tg); out.add(tb);
			// The normal comes from the quad's face direction rather than the vertex; for example,
			// UP gives (0, 1, 0).
			out.add(dir.getStepX()); out.add(dir.getStepY()); out.add(dir.getStepZ());
		}
	}

	/**
	 * Resetting cachedFor to null makes the next draw with a non-null key rebuild, and clearing
	 * special stops the per-block draws straight away.
	 */
	public static void forget() {
		cachedFor = null;
		verts = new float[0];
		vertexCount = 0;
		special.clear();
	}
}
