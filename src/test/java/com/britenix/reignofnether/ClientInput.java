package com.britenix.reignofnether;

import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

// what the player presses: keys and clicks through the client's keyboard and mouse handlers
// (SDL numbers: key scancodes; mouse 1 = left, 3 = right)
public final class ClientInput {
    private static final Minecraft MC = Minecraft.getInstance();

    private ClientInput() {}

    // a key pressed (1) or released (0)
    public static void key(int key, int action) {
        MC.keyboardHandler.keyPress(MC.getWindow().handle(), action, new KeyEvent(key, 0, 0));
    }

    // a key pressed and released, then a tick
    public static void key(int key) {
        key(key, 1);
        key(key, 0);
        // Both edges come before the tick, so the handlers see a whole press and release within
        // one tick.
        Launcher.tick(1);
    }

    // the cursor to a GUI point
    public static void moveTo(double guiX, double guiY) {
        // GUI points times the GUI scale give window pixels: (100, 50) at scale 2 becomes (200,
        // 100).
        double scale = MC.getWindow().getGuiScale();
        MC.mouseHandler.onMove(MC.getWindow().handle(), guiX * scale, guiY * scale);
    }

    // the cursor over a world point in the top-down view
    public static void moveTo(Vec3 world) {
        Vec2 gui = OrthoviewClientEvents.worldToScreen(world);
        moveTo(gui.x, gui.y);
    }

    // a mouse button pressed (1) or released (0)
    public static void button(int button, int action) {
        MC.mouseHandler.onButton(MC.getWindow().handle(), new MouseButtonInfo(button, 0), action);
    }

    // a click at a GUI point, the cursor moved there a tick before
    public static void click(int button, double guiX, double guiY) {
        moveTo(guiX, guiY);
        Launcher.tick(1);
        button(button, 1);
        button(button, 0);
        // A tick after the release lets the click take effect before the caller checks it.
        Launcher.tick(1);
    }

    // a click over a world point in the top-down view
    public static void click(int button, Vec3 world) {
        Vec2 gui = OrthoviewClientEvents.worldToScreen(world);
        click(button, gui.x, gui.y);
    }

    // a click on the HUD button of that name
    public static void clickButton(String name) {
        Button b = HudClientEvents.getRenderedButtons().stream().filter(x -> x.name.equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError("no HUD button " + name));
        // Aims at the button's centre, half a SIZE in from its top-left corner; a missing button
        // fails the test.
        click(1, b.x + Button.SIZE / 2.0, b.y + Button.SIZE / 2.0);
    }

    // the top-down view (F12 if off) centred over a world point; the fog clears round own units every 10 ticks
    public static void viewOver(Vec3 world) {
        // Toggled only when off, so repeated calls never switch the view back off.
        if (!OrthoviewClientEvents.isEnabled())
            key(Keybindings.toggleOrthoview.key);
        OrthoviewClientEvents.centreCameraOnPos(world);
        Launcher.tick(10);
    }

    // the view over the unit, and a left click on it
    public static void select(LivingEntity unit) {
        viewOver(unit.position());
        // Aims at half the unit's height so the click lands on its body, not at its feet.
        click(1, unit.position().add(0, unit.getBbHeight() / 2, 0));
    }
}
