package com.britenix.reignofnether.minimap;

import com.britenix.reignofnether.forge.client.event.ScreenEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.guiscreen.TopdownGui;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * The minimap at the bottom right of the orthoview screen: a square of the world around the
 * camera; a left click on it moves the camera there.
 */
public class MinimapClientEvents {
    private static final Minecraft MC = Minecraft.getInstance();
    public static final int SIZE = 100;
    private static final int MARGIN = 6;
    // blocks from the map's centre to its edge
    public static final int WORLD_RADIUS = 128;

    private static int left() {
        // The map is anchored 6 pixels from the right and bottom edges. It is recomputed on each
        // call, so it follows window resizes.
        return MC.getWindow().getGuiScaledWidth() - SIZE - MARGIN;
    }

    private static int top() {
        return MC.getWindow().getGuiScaledHeight() - SIZE - MARGIN;
    }

    /** GUI coordinates. */
    public static boolean isPointInsideMinimap(double x, double y) {
        // The map counts only while orthoview is on; its right and bottom edges are exclusive.
        return OrthoviewClientEvents.isEnabled()
                && x >= left() && x < left() + SIZE && y >= top() && y < top() + SIZE;
    }

    /** The world x/z a point on the minimap shows (north up, centred on the camera target). */
    public static Vec3 getWorldPos(double x, double y) {
        Vec3 centre = OrthoviewClientEvents.getCamTarget();
        // Each minimap pixel spans 2 × 128 / 100 = 2.56 blocks. A click 10 pixels right of centre
        // lands 25.6 blocks east of the camera target.
        double bx = (x - left() - SIZE / 2.0) * (2.0 * WORLD_RADIUS / SIZE);
        double bz = (y - top() - SIZE / 2.0) * (2.0 * WORLD_RADIUS / SIZE);
        // The height is kept from the camera target; only x and z follow the click.
        return new Vec3(centre.x + bx, centre.y, centre.z + bz);
    }

    @SubscribeEvent
    public static void onMousePress(ScreenEvent.MouseButtonPressed.Post evt) {
        // Only button 1 on the top-down screen is handled here.
        if (evt.getScreen() instanceof TopdownGui && evt.getButton() == 1
                && isPointInsideMinimap(evt.getMouseX(), evt.getMouseY())) {
            Vec3 to = getWorldPos(evt.getMouseX(), evt.getMouseY());
            Vec3 from = OrthoviewClientEvents.getCamTarget();
            // Panning by the difference puts the camera target on the clicked spot, with no
            // vertical change.
            OrthoviewClientEvents.panCam((float) (to.x - from.x), 0, (float) (to.z - from.z));
        }
    }
}
