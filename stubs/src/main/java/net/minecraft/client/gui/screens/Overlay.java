// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.screens;

/** A full-window overlay (e.g. loading) shown over any screen. */
public abstract class Overlay {
}
