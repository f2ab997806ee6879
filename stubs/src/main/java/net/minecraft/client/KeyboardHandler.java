// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** Key presses (SDL scancodes) and typed text: to the open screen, else to the key mappings. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** action: 1 press, 0 release, 2 repeat. */
    public void keyPress(long handle, int action, KeyEvent event) {
        if (handle != minecraft.getWindow().handle()) return;
        InputConstants.setKeyDown(event.key(), action != 0);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            if (action == 0) screen.keyReleased(event);
            else screen.keyPressed(event);
            if (action != 0) return;
        }
        for (KeyMapping mapping : minecraft.options.keyMappings)
            if (mapping.getDefaultKey() == event.key()) mapping.setDown(action != 0);
    }

    public void textInput(long handle, String text) {
        if (handle != minecraft.getWindow().handle()) return;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        text.codePoints().forEach(cp -> screen.charTyped(new CharacterEvent(cp, 0)));
    }
}
