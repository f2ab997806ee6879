// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.animal.golem.IronGolemModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

public class IronGolemCrackinessLayer extends RenderLayer<IronGolemRenderState, IronGolemModel> {
    public IronGolemCrackinessLayer(RenderLayerParent<IronGolemRenderState, IronGolemModel> parent) {
        super(parent);
    }

    /**
     * Draws nothing; the game's layer overlays crack textures that depend on the golem's health.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, IronGolemRenderState state,
                       float yRot, float xRot) {
    }
}
