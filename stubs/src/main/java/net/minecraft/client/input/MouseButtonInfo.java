// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.input;

/** button: SDL ids (1 = left, 2 = middle, 3 = right). */
public record MouseButtonInfo(int button, int modifiers) {
}
