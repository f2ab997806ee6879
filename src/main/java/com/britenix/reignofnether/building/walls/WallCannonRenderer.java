package com.britenix.reignofnether.building.walls;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.fogofwar.FogOfWarClientEvents;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.unit.modelling.models.CannonModel;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Draws the wall cannon on its wall, facing its current aim, and the range ring of hovered or
 *  selected cannon walls. */
public class WallCannonRenderer {

    private static final Minecraft MC = Minecraft.getInstance();

    // The wall cannon reuses the cannon unit's texture.
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/entities/cannon_unit.png");

    // Cannons farther than this from the camera are not drawn.
    private static final double MAX_DISTANCE = 160.0;

    private static final float SCALE = 1.15F;

    // How quickly the barrel swivels toward a new aim, in degrees per second.
    private static final float TURN_SPEED = 220;

    // How long the barrel recoil lasts after a shot.
    private static final long RECOIL_MS = 550;

    // Baked model per cannon.
    private static final Map<WallSegment, CannonModel> models = new WeakHashMap<>();

    /**
     * Zero means no frame has been drawn yet, so the first frame turns no barrel.
     */
    private static long lastFrame = 0;

    /** Point the cannon of the wall with the given origin at a place. */
    public static void onAim(BlockPos wallOrigin, double aimX, double aimZ, boolean fired) {
        // Only the first matching cannon wall is aimed. If this client knows no such wall, the aim
        // is dropped.
        for (Building b : BuildingClientEvents.getBuildings()) {
            if (b instanceof WallSegment w && w.hasCannon() && w.originPos.equals(wallOrigin)) {
                // The facing is measured from the bastion centre toward the aimed point.
                Vec3 c = Vec3.atCenterOf(w.plan.bastionCentre());
                w.cannonYawTarget = WallSegment.yawTowards(aimX - c.x, aimZ - c.z);
                if (fired) {
                    // A shot snaps the barrel straight to the aim and starts the recoil.
                    w.cannonYaw = w.cannonYawTarget;
                    w.cannonShotAt = Util.getMillis();
                }
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent evt) {
        if (evt.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || MC.level == null)
            return;

        long now = Util.getMillis();
        // Seconds since the last frame, capped at 0.25 so a stall swings the barrel at most 55
        // degrees (220 * 0.25). A 16 ms frame gives 0.016 s, or about 3.5 degrees.
        float dt = lastFrame == 0 ? 0 : Math.min(0.25F, (now - lastFrame) / 1000F);
        lastFrame = now;

        Vec3 cam = evt.getCamera().position();
        Frustum frustum = evt.getFrustum();
        PoseStack pose = evt.getPoseStack();

        Building hovered = BuildingClientEvents.getPreselectedBuilding();
        List<BlockPos> rings = new ArrayList<>();

        for (Building b : BuildingClientEvents.getBuildings()) {
            if (!(b instanceof WallSegment wall) || !wall.hasCannon())
                continue;
            // The range ring is collected before the built check, so an unfinished cannon wall
            // still shows its range.
            if (wall == hovered || BuildingClientEvents.getSelectedBuildings().contains(wall)) {
                rings.add(wall.plan.originPos());
            }

            if (!wall.isBuilt)
                continue;
            // approachDegrees never turns past the target. A barrel on an unbuilt wall keeps its
            // old yaw.
            wall.cannonYaw = Mth.approachDegrees(wall.cannonYaw, wall.cannonYawTarget, TURN_SPEED * dt);

            // Standing on the floor, not on top of the raised bastion — see cannonFloor.
            BlockPos floor = wall.cannonFloor();
            if (floor == null)
                continue;
            Vec3 at = Vec3.atBottomCenterOf(floor.above());
            // Compares squared distances, so the limit is 160 * 160 = 25600.
            if (at.distanceToSqr(cam) > MAX_DISTANCE * MAX_DISTANCE)
                continue;
            // Tests a 4 x 2 x 4 box standing on the floor. With no frustum, nothing is culled
            // here.
            if (frustum != null && !frustum.isVisible(new AABB(at.x - 2, at.y, at.z - 2, at.x + 2, at.y + 2, at.z + 2)))
                continue;
            if (FogOfWarClientEvents.isEnabled() && !FogOfWarClientEvents.isInBrightChunk(floor))
                continue;

            // Each wall keeps its own model because poseStanding changes the model's parts. The
            // weak map drops the entry once the wall is no longer held elsewhere.
            CannonModel model = models.computeIfAbsent(wall, w ->
                    new CannonModel(MC.getEntityModels().bakeLayer(CannonModel.LAYER_LOCATION)));
            // Fully pulled back at the instant of firing, recovering over RECOIL_MS.
            float recoil = 1F - Math.min(1F, (now - wall.cannonShotAt) / (float) RECOIL_MS);
            model.poseStanding(recoil);

            pose.pushPose();
            pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
            // Open face forward
            pose.rotate(Axis.YP.rotationDegrees(180F - wall.cannonYaw));
            // X and Y are negated as usual for entity models, and SCALE draws it 15% larger.
            pose.scale(-SCALE, -SCALE, SCALE);
            // Shift the model so it rests on the floor.
            pose.translate(0.0, -1.501, 0.0);

            // Lit by the block above its floor.
            int light = LightCoordsUtil.getLightCoords(MC.level, floor.above());
            evt.getSubmitter().submitModelPart(
                    model.root(), pose, RenderTypes.entityCutout(TEXTURE), light, OverlayTexture.NO_OVERLAY, null);
            pose.popPose();
        }

        // The range of hovered and selected cannon walls.
        for (BlockPos ground : rings)
            drawRange(pose, ground);
    }

    /** Draws a circle of radius 30 around the given ground position. */
    public static void drawRange(PoseStack pose, BlockPos ground) {
        double cx = ground.getX() + 0.5;
        double cz = ground.getZ() + 0.5;
        // The ring sits 0.05 above the top face of the block above the ground position.
        double y = ground.getY() + 1.05;

        final int segments = 72;
        Vec3 prev = null;
        // Runs to segments inclusive so the last 5-degree step closes the circle at 2π.
        for (int i = 0; i <= segments; i++) {
            double a = (i * Math.PI * 2) / segments;
            Vec3 p = new Vec3(cx + Math.cos(a) * 30.0, y, cz + Math.sin(a) * 30.0);
            if (prev != null)
                MyRenderer.drawLine(pose, prev, p, 1F, 0.55F, 0.2F, 0.8F);
            prev = p;
        }
    }
}
