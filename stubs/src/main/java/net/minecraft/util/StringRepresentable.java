// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
