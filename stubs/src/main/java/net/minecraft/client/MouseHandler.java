// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/** The cursor (window pixels); button presses and scrolls go to the open screen in GUI units. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    public boolean isMouseGrabbed() { return mouseGrabbed; }
    public void grabMouse() { mouseGrabbed = true; }
    public void releaseMouse() { mouseGrabbed = false; }

    public void onMove(long handle, double x, double y) {
        if (handle != minecraft.getWindow().handle()) return;
        xpos = x;
        ypos = y;
    }

    /** action: 1 press, 0 release. */
    public void onButton(long handle, MouseButtonInfo buttonInfo, int action) {
        if (handle != minecraft.getWindow().handle()) return;
        Screen screen = minecraft.gui.screen();
        // With no screen open the button is dropped, while Minecraft passes it to the key
        // mappings.
        if (screen == null) return;
        Window window = minecraft.getWindow();
        MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(window), getScaledYPos(window), buttonInfo);
        // The double-click flag is always false, while Minecraft sets it when two presses come
        // close together.
        if (action == 1) screen.mouseClicked(event, false);
        else if (action == 0) screen.mouseReleased(event);
    }

    public void onScroll(long handle, double xoffset, double yoffset) {
        if (handle != minecraft.getWindow().handle()) return;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        Window window = minecraft.getWindow();
        screen.mouseScrolled(getScaledXPos(window), getScaledYPos(window), xoffset, yoffset);
    }
}
