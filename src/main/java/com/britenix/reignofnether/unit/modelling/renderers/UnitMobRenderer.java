/*
 * Base for non-humanoid unit renderers, mirroring UnitHumanoidRenderer. It fills a UnitRenderState
 * each frame and forwards texture and scale lookups to entity-typed methods, which subclasses such
 * as ShipRenderer and SulfurCubeRenderer implement.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public abstract class UnitMobRenderer<T extends Mob, M extends EntityModel<? super UnitRenderState>> extends MobRenderer<T, UnitRenderState, M> {

    protected UnitMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public UnitRenderState createRenderState() {
        return new UnitRenderState();
    }

    @Override
    public void extractRenderState(T entity, UnitRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Fills the humanoid fields of the state even though this is a plain mob renderer, so
        // models and layers that read them get values; UnitRenderers.fill runs last, so its values
        // win.
        HumanoidMobRenderer.extractHumanoidRenderState(entity, state, partialTicks, this.itemModelResolver);
        UnitRenderers.fill(entity, state, partialTicks);
    }

    @Override
    public Identifier getTextureLocation(UnitRenderState state) {
        //noinspection unchecked
        return this.getTextureLocation((T) state.entity);
    }

    public abstract Identifier getTextureLocation(T entity);

    @Override
    protected void scale(UnitRenderState state, PoseStack poseStack) {
        //noinspection unchecked
        this.scale((T) state.entity, poseStack, state.partialTick);
    }

    /**
     * Does nothing by default, which leaves the model unscaled.
     */
    protected void scale(T entity, PoseStack poseStack, float partialTicks) {
    }
}
