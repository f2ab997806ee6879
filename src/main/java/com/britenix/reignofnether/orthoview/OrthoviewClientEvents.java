package com.britenix.reignofnether.orthoview;

import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.guiscreen.TopdownGui;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybindings;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * The RTS camera: a detached orthographic view looking down at a point on the ground (the
 * camera target) from a fixed height. The player rides at the camera position; the keys pan,
 * rotate and the wheel zooms. Also maps between world and GUI coordinates for the cursor.
 */
public class OrthoviewClientEvents {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * The hiding mode read by LeavesHidingManager.shouldHideLeaves.
     */
    public enum LeafHideMethod { NONE, ALL, AROUND_UNITS_AND_CURSOR }

    public static LeafHideMethod hideLeavesMethod = LeafHideMethod.AROUND_UNITS_AND_CURSOR;

    /**
     * zoom is half the view height, so this range shows 20 to 180 blocks top to bottom.
     */
    public static final float MIN_ZOOM = 10;
    public static final float MAX_ZOOM = 90;
    // how high above the target ground the camera sits
    private static final double CAM_HEIGHT = 40;
    /**
     * In degrees. One full turn takes 360 / 3 = 120 ticks.
     */
    private static final float ROTATE_PER_TICK = 3;

    private static boolean enabled = false;
    private static boolean cameraLocked = false;
    // half the view's height, in blocks
    private static float zoom = 30;
    // yaw: 180 looks north, so north is up the screen; pitch: degrees below the horizon
    private static float camRotX = 180;
    /**
     * Must stay above 0, because getCameraPos divides by sin(camRotY).
     */
    private static float camRotY = 60;
    private static Vec3 camTarget = Vec3.ZERO;

    /** The view direction while in orthoview, else null. */
    public static @Nullable Vec3 orthoLook = null;
    /**
     * placeCamera sets these to the camera's y and that y plus 30.
     */
    public static double orthoviewPlayerBaseY = 100;
    public static double orthoviewPlayerMaxY = 130;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void toggleEnable() {
        // Without a player or level the view can only be off, so the toggle is forced to false.
        if (MC.player == null || MC.level == null) {
            enabled = false;
            return;
        }
        enabled = !enabled;
        if (enabled) {
            // The view starts looking at the ground directly below the player.
            camTarget = groundAt(MC.player.getX(), MC.player.getZ());
            placeCamera();
            if (MC.gui.screen() == null)
                MC.gui.setScreen(new TopdownGui());
        } else {
            orthoLook = null;
            cameraLocked = false;
            if (MC.gui.screen() instanceof TopdownGui)
                MC.gui.setScreen(null);
            // back on the ground where the camera looked
            MC.player.snapTo(camTarget.x, camTarget.y, camTarget.z, MC.player.getYRot(), 0);
        }
    }

    public static float getZoom() {
        return zoom;
    }

    public static float getCamRotX() {
        return camRotX;
    }

    public static float getCamRotY() {
        return camRotY;
    }

    public static Vec3 getCamTarget() {
        return camTarget;
    }

    public static boolean isCameraLocked() {
        return cameraLocked;
    }

    public static void unlockCam() {
        cameraLocked = false;
    }

    /** Positive zooms out; the zoom stays within MIN_ZOOM..MAX_ZOOM. */
    public static void zoomCam(float delta) {
        zoom = Mth.clamp(zoom + delta, MIN_ZOOM, MAX_ZOOM);
    }

    public static void panCam(float x, float y, float z) {
        if (cameraLocked)
            return;
        Vec3 moved = camTarget.add(x, y, z);
        // follow the terrain unless the caller moves the height itself
        camTarget = y == 0 ? groundAt(moved.x, moved.z) : moved;
        placeCamera();
    }

    public static void rotateCam(float yawDelta) {
        // wrapDegrees keeps the yaw in -180..180.
        camRotX = Mth.wrapDegrees(camRotX + yawDelta);
        placeCamera();
    }

    public static void centreCameraOnPos(Vec3 pos) {
        camTarget = pos;
        placeCamera();
    }

    public static void centreCameraOnPos(BlockPos pos) {
        centreCameraOnPos(Vec3.atCenterOf(pos));
    }

    public static Matrix4f getOrthographicProjection() {
        // Math.max guards against a zero-height window, which would otherwise divide by zero.
        float aspect = (float) MC.getWindow().getGuiScaledWidth() / Math.max(1, MC.getWindow().getGuiScaledHeight());
        return new Matrix4f().setOrtho(-zoom * aspect, zoom * aspect, -zoom, zoom, -1000, 1000);
    }

    // ===== camera basis and coordinate mapping =====

    public static Vec3 getLookVector() {
        double yaw = Math.toRadians(camRotX), pitch = Math.toRadians(camRotY);
        // Example: yaw 180 and pitch 60 give (0, -0.866, -0.5), pointing down and toward -z.
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    private static Vec3 getRightVector() {
        double yaw = Math.toRadians(camRotX);
        // At yaw 180 this is (1, 0, 0), so +x is screen right.
        return new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
    }

    private static Vec3 getUpVector() {
        // Right and look are orthogonal unit vectors, so this is a unit vector. At yaw 180 and
        // pitch 60 it is (0, 0.5, -0.866).
        return getRightVector().cross(getLookVector());
    }

    public static Vec3 getCameraPos() {
        // Backs off along the view by CAM_HEIGHT / sin(pitch), so the camera sits exactly 40
        // blocks above the target. At pitch 60 that is about 46.2 blocks along the ray.
        return camTarget.subtract(getLookVector().scale(CAM_HEIGHT / Math.sin(Math.toRadians(camRotY))));
    }

    // GUI pixels per block
    private static double scale() {
        // Example: a GUI height of 270 at zoom 30 gives 4.5 GUI pixels per block.
        return MC.getWindow().getGuiScaledHeight() / (2.0 * zoom);
    }

    /** Where a world position shows on screen, in GUI coordinates. */
    public static Vec2 worldToScreen(Vec3 pos) {
        Vec3 d = pos.subtract(getCameraPos());
        double s = scale();
        // GUI y grows downward, hence the minus on the up component.
        return new Vec2((float) (MC.getWindow().getGuiScaledWidth() / 2.0 + d.dot(getRightVector()) * s),
                (float) (MC.getWindow().getGuiScaledHeight() / 2.0 - d.dot(getUpVector()) * s));
    }

    /** The start of the view ray through a GUI point; the ray runs along getLookVector(). */
    public static Vec3 screenToWorldRayStart(double guiX, double guiY) {
        double s = scale();
        // This is the inverse of worldToScreen. Depth along the look vector is lost, so the point
        // lies on the plane through the camera.
        return getCameraPos()
                .add(getRightVector().scale((guiX - MC.getWindow().getGuiScaledWidth() / 2.0) / s))
                .add(getUpVector().scale((MC.getWindow().getGuiScaledHeight() / 2.0 - guiY) / s));
    }

    private static Vec3 groundAt(double x, double z) {
        // Without a level the current target height is kept.
        if (MC.level == null)
            return new Vec3(x, camTarget.y, z);
        int y = MC.level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
        return new Vec3(x, y, z);
    }

    /** The player rides at the camera position, looking along the view. */
    private static void placeCamera() {
        if (!enabled || MC.player == null)
            return;
        Vec3 cam = getCameraPos();
        orthoLook = getLookVector();
        orthoviewPlayerBaseY = cam.y;
        orthoviewPlayerMaxY = cam.y + 30;
        MC.player.snapTo(cam.x, cam.y, cam.z, camRotX, camRotY);
        // Cleared velocity keeps the player from drifting away from the camera between ticks.
        MC.player.setDeltaMovement(Vec3.ZERO);
    }

    // ===== events =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Leaving the world turns the view off, with no screen or position restoration.
        if (MC.level == null || MC.player == null) {
            enabled = false;
            orthoLook = null;
            return;
        }
        if (evt.phase == TickEvent.Phase.START) {
            // outside a screen the toggle key comes through its key mapping
            while (Keybindings.toggleOrthoview.keyMapping.consumeClick())
                toggleEnable();
            return;
        }
        if (!enabled)
            return;
        // another screen (e.g. the nation window) may sit over the view; when it closes the view's screen comes back
        if (MC.gui.screen() == null)
            MC.gui.setScreen(new TopdownGui());
        if (MC.gui.screen() instanceof TopdownGui) {
            // The pan speed scales with zoom: at zoom 30 a key moves 1.2 blocks per tick.
            float step = zoom * 0.04f;
            float dx = 0, dz = 0;
            if (Keybindings.panPlusX.isDown()) dx += step;
            if (Keybindings.panMinusX.isDown()) dx -= step;
            if (Keybindings.panPlusZ.isDown()) dz += step;
            if (Keybindings.panMinusZ.isDown()) dz -= step;
            // with the WASD setting, W/S move up/down the screen and A/D left/right
            if (RtsCameraKeys.isWasd()) {
                // The look vector is flattened onto the ground, so "up the screen" pans without
                // changing height.
                Vec3 up = new Vec3(getLookVector().x, 0, getLookVector().z).normalize().scale(step);
                Vec3 right = getRightVector().scale(step);
                if (RtsCameraKeys.isHeld(26)) { dx += up.x; dz += up.z; }
                if (RtsCameraKeys.isHeld(22)) { dx -= up.x; dz -= up.z; }
                if (RtsCameraKeys.isHeld(7)) { dx += right.x; dz += right.z; }
                if (RtsCameraKeys.isHeld(4)) { dx -= right.x; dz -= right.z; }
            }
            // Keys add up, so two perpendicular keys pan step times √2 per tick.
            if (dx != 0 || dz != 0)
                panCam(dx, 0, dz);
            if (Keybindings.rotateCamLeft.isDown())
                rotateCam(-ROTATE_PER_TICK);
            if (Keybindings.rotateCamRight.isDown())
                rotateCam(ROTATE_PER_TICK);
        }
        // the server may have moved the player (gravity, teleports): the camera holds its place
        placeCamera();
    }

    @SubscribeEvent
    public static void onMouseScroll(ScreenEvent.MouseScrolled.Post evt) {
        if (enabled && evt.getScreen() instanceof TopdownGui && !HudClientEvents.isMouseOverAnyButtonOrHud())
            zoomCam((float) -evt.getScrollDelta() * 2);
    }
}
