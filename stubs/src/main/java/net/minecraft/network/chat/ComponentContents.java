// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network.chat;

/** What a component holds before its siblings: literal text or a translation. */
public interface ComponentContents {
    String text();
}
