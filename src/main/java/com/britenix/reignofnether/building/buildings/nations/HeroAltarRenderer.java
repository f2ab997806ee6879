/*
 * Draws the orbs over every built, unfogged hero altar during the after-translucent-blocks render
 * stage. It skips orbs beyond 160 blocks or outside the view frustum. The orb shapes are worked
 * out once in the static block as lists of cells with exposed faces. One face quad per direction
 * is cached for each block state, and the cache is rebuilt when the model manager returns a
 * different model. Each orb gets two passes that share one bob offset: a solid core, scaled and
 * leaning on Z, spinning one way, and a translucent shell, leaning on X, spinning the other way.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.math.Axis;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Draws the four floating orbs over each built hero altar: a solid spinning core inside a
// translucent spinning shell, both built from the altar's orb block states and bobbing gently.
public class HeroAltarRenderer {

    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Compared against the squared camera distance, 160² = 25600.
     */
    private static final double MAX_DISTANCE = 160.0;

    /**
     * Spin rates are multiplied by elapsed seconds, and the negative core rate turns the core the
     * opposite way. The tilts are fixed angles in radians.
     */
    private static final float SHELL_SPIN = 0.35f;   // rad/s
    private static final float CORE_SPIN = -0.75f;
    private static final float SHELL_TILT = 0.32f;
    private static final float CORE_TILT = 0.55f;
    /**
     * Bob amplitude is in blocks. The speed scales seconds inside a sine, giving a period of about
     * 2π/1.1 ≈ 5.7 s.
     */
    private static final float BOB_HEIGHT = 0.14f;
    private static final float BOB_SPEED = 1.1f;
    private static final float CORE_SCALE = 0.8f;

    // one cube of an orb and the faces of it that are visible
    private record Cell(int x, int y, int z, Direction[] faces) {}

    private static final List<Cell> SHELL = new ArrayList<>(); // visible cells of the outer sphere
    private static final List<Cell> CORE = new ArrayList<>();
    private static final Map<BlockState, CubeQuads> QUADS = new HashMap<>();
    private static final RandomSource RANDOM = RandomSource.create();
    static {
        // Scans a 5×5×5 cube. r² ≤ 5 keeps 57 cells, for example (2,1,0) with r² = 5, but drops
        // (2,1,1) with r² = 6. r² ≤ 2 puts 19 of them in the core, leaving 38 for the shell. The
        // core set also includes (1,1,0) but not (1,1,1).
        Set<Long> all = new HashSet<>();
        Set<Long> core = new HashSet<>();
        for (int x = -2; x <= 2; x++)
            for (int y = -2; y <= 2; y++)
                for (int z = -2; z <= 2; z++) {
                    int r2 = x * x + y * y + z * z;
                    if (r2 <= 5) all.add(BlockPos.asLong(x, y, z));     // chamfered sphere: radius^2 <= 5
                    if (r2 <= 2) core.add(BlockPos.asLong(x, y, z));    // smaller inner core
                }
        // keep only faces not covered by a neighbouring cell of the same part
        for (long l : all) {
            int x = BlockPos.getX(l), y = BlockPos.getY(l), z = BlockPos.getZ(l);
            // Core cells test faces only against the core, so they show faces toward the shell.
            // Shell cells test against all cells, so they never draw an inner face. The centre
            // (0,0,0) has six core neighbours, is left with no faces and is dropped. Example:
            // shell cell (2,1,0) keeps +X, +Y, +Z and -Z, and loses -X and -Y.
            boolean isCore = core.contains(l);
            List<Direction> faces = new ArrayList<>();
            for (Direction d : Direction.values()) {
                long n = BlockPos.asLong(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
                if (isCore ? !core.contains(n) : !all.contains(n))
                    faces.add(d);
            }
            if (!faces.isEmpty())
                (isCore ? CORE : SHELL).add(new Cell(x, y, z, faces.toArray(new Direction[0])));
        }
    }

    /**
     * The model is stored so quadsOf can tell by identity whether the cached quads are stale.
     */
    private record CubeQuads(BlockStateModel model, BakedQuad[] sides) {}

    /**
     * For each direction it takes the first quad of the first model part that has any quads on
     * that face. A face with none stays null, and drawCells skips it. The RandomSource is reseeded
     * with a fixed value before collectParts, so every rebuild picks the same parts.
     */
    private static BakedQuad[] quadsOf(BlockState state) {
        BlockStateModel model = MC.getModelManager().getBlockStateModelSet().get(state);
        CubeQuads cached = QUADS.get(state);
        if (cached != null && cached.model == model)
            return cached.sides;
        BakedQuad[] sides = new BakedQuad[6];
        RANDOM.setSeed(42);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RANDOM, parts);
        for (Direction d : Direction.values())
            for (BlockStateModelPart part : parts) {
                List<BakedQuad> quads = part.getQuads(d);
                if (!quads.isEmpty()) {
                    sides[d.ordinal()] = quads.get(0);
                    break;
                }
            }
        QUADS.put(state, new CubeQuads(model, sides));
        return sides;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        if (evt.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || MC.level == null)
            return;
        Vec3 cam = evt.getCamera().position();
        Frustum frustum = evt.getCamera().getCullFrustum();
        PoseStack pose = evt.getPoseStack();
        // Wrapping the clock each hour keeps seconds below 3600, so the float stays precise.
        float seconds = (Util.getMillis() % 3_600_000L) / 1000f;

        for (Building building : BuildingClientEvents.getBuildings()) {
            if (!(building instanceof HeroAltar altar) || !building.isBuilt)
                continue;
            if (FogOfWarClientEvents.isEnabled() && !FogOfWarClientEvents.isInBrightChunk(building.centrePos))
                continue;
            for (int orb = 0; orb < HeroAltar.ORBS.length; orb++) {
                Vec3 c = altar.getOrbCentre(orb);
                if (c.distanceToSqr(cam) > MAX_DISTANCE * MAX_DISTANCE)
                    continue;
                // A 6-block box around the centre covers the shell, which has radius 2.5, plus the
                // bob. A null frustum draws the orb without a check.
                if (frustum != null && !frustum.isVisible(new AABB(
                        c.x - 3, c.y - 3, c.z - 3, c.x + 3, c.y + 3, c.z + 3)))
                    continue;
                drawOrb(pose, altar, orb, c, cam, seconds);
            }
        }
    }

    private static void drawOrb(PoseStack pose, HeroAltar altar, int orb, Vec3 c, Vec3 cam, float seconds) {
        // The per-orb offset of 1.7 rad, plus a per-altar offset from the origin hash, keeps orbs
        // and altars from bobbing in step. floorMod keeps negative hashes in 0 to 96. Example: a
        // hash remainder of 10 gives orb 2 a phase of 3.4 + 1.3 = 4.7.
        float phase = orb * 1.7f + (Math.floorMod(altar.originPos.hashCode(), 97)) * 0.13f;
        float bob = Mth.sin(seconds * BOB_SPEED + phase) * BOB_HEIGHT;
        pose.pushPose();
        // Subtracting the camera position makes the orb's translation camera-relative.
        pose.translate(c.x - cam.x, c.y - cam.y + bob, c.z - cam.z);

        // the inner block, turning fast
        pose.pushPose();
        // Later pose operations act first on vertices. So each cell is scaled, then spun about Y,
        // then leaned by the tilt, which means the spin axis itself is tilted.
        pose.rotate(Axis.ZP.rotation(CORE_TILT));
        pose.rotate(Axis.YP.rotation(seconds * CORE_SPIN + phase));
        pose.scale(CORE_SCALE, CORE_SCALE, CORE_SCALE);
        drawCells(pose, RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS),
                CORE, quadsOf(altar.getOrbCore()));
        pose.popPose();

        // the see-through coat, turning slow, tilted the other way
        pose.pushPose();
        pose.rotate(Axis.XP.rotation(SHELL_TILT));
        pose.rotate(Axis.YP.rotation(seconds * SHELL_SPIN + phase));
        drawCells(pose, RenderTypes.entityTranslucentCull(TextureAtlas.LOCATION_BLOCKS),
                SHELL, quadsOf(altar.getOrbShell()));
        pose.popPose();

        pose.popPose();
    }

    /**
     * One QuadInstance sets opaque white colour, light and no overlay for every quad. The base
     * pose is copied into a fresh stack, and each cell is offset by its coordinates minus 0.5,
     * which centres the sphere on the orb centre. Only listed faces with a non-null quad are
     * emitted.
     */
    private static void drawCells(PoseStack pose, RenderType rt, List<Cell> cells, BakedQuad[] sides) {
        MyRenderer.submit(pose, rt, (base, consumer) -> {
            QuadInstance quad = new QuadInstance();
            quad.setColor(0xFFFF_FFFF);
            quad.setLightCoords(15728880); // full brightness
            quad.setOverlayCoords(OverlayTexture.NO_OVERLAY);
            PoseStack cell = new PoseStack();
            cell.last().set(base);
            for (Cell pos : cells) {
                cell.pushPose();
                cell.translate(pos.x - 0.5, pos.y - 0.5, pos.z - 0.5);
                PoseStack.Pose cellPose = cell.last();
                for (Direction d : pos.faces) {
                    BakedQuad side = sides[d.ordinal()];
                    if (side != null)
                        consumer.putBakedQuad(cellPose, side, quad);
                }
                cell.popPose();
            }
        });
    }
}
