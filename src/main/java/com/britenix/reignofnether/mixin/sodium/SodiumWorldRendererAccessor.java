/*
 * This Mixin accessor interface gives read access to a SodiumWorldRenderer's renderSectionManager
 * field when the renderer is cast to it.
 */
package com.britenix.reignofnether.mixin.sodium;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes Sodium's {@link RenderSectionManager} from the world renderer. */
@Mixin(SodiumWorldRenderer.class)
public interface SodiumWorldRendererAccessor {

    /**
     * remap = false keeps the field name exactly as written, because it is a Sodium field and not
     * a Minecraft one.
     */
    @Accessor(value = "renderSectionManager", remap = false)
    RenderSectionManager ron$getRenderSectionManager();
}
