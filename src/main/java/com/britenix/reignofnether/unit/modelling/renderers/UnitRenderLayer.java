/*
 * Base for layers on unit renderers. submit forwards each frame to render with the state's entity
 * cast to the layer's entity type, so subclasses can read entity data directly alongside the
 * render state.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;

public abstract class UnitRenderLayer<T extends Entity, M extends EntityModel<? super UnitRenderState>> extends RenderLayer<UnitRenderState, M> {

    protected UnitRenderLayer(RenderLayerParent<UnitRenderState, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, UnitRenderState state, float yRot, float xRot) {
        // Skips the layer when the state carries no entity, so render always receives a non-null
        // entity; yRot and xRot are not passed on.
        if (state.entity != null) {
            //noinspection unchecked
            this.render(poseStack, submitNodeCollector, packedLight, (T) state.entity, state);
        }
    }

    protected abstract void render(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, T entity, UnitRenderState state);
}
