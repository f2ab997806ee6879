// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("minecraft:pipeline/gui_textured");
    public static final RenderPipeline DEBUG_QUADS = new RenderPipeline("minecraft:pipeline/debug_quads");
    public static final RenderPipeline LINES_TRANSLUCENT_NO_DEPTH_WRITE =
            new RenderPipeline("minecraft:pipeline/lines_translucent_no_depth_write");

    private RenderPipelines() {}
}
