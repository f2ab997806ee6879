// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.input;

/** A key press: key is the SDL scancode the game uses. */
public record KeyEvent(int key, int keycode, int modifiers) {
}
