// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads", null, true);

    private RenderTypes() {}

    /**
     * Each call builds a new object, equal to others by name and texture, whereas the game
     * memoizes one instance per texture.
     */
    public static RenderType entitySolid(Identifier texture) { return new RenderType("entity_solid", texture, false); }

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture, false); }

    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType("entity_cutout_no_cull", texture, false); }

    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture, true); }

    public static RenderType entityTranslucentCull(Identifier texture) { return new RenderType("entity_translucent_cull", texture, true); }

    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture, true); }

    public static RenderType outline(Identifier texture) { return new RenderType("outline", texture, false); }

    public static RenderType debugQuads() { return DEBUG_QUADS; }
}
