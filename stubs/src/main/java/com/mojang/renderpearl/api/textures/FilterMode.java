// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
