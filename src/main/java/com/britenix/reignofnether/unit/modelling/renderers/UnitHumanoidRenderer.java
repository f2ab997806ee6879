/*
 * Base for humanoid unit renderers. It fills a UnitRenderState each frame and routes the vanilla
 * state-based texture and scale calls to methods that take the unit entity itself. Subclasses
 * implement getTextureLocation(T) and may override scale(T, PoseStack, float).
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

public abstract class UnitHumanoidRenderer<T extends Mob, M extends HumanoidModel<UnitRenderState>> extends HumanoidMobRenderer<T, UnitRenderState, M> {

    protected UnitHumanoidRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    protected UnitHumanoidRenderer(EntityRendererProvider.Context context, M defaultModel, M babyModel, float shadowRadius, CustomHeadLayer.Transforms customHeadTransforms) {
        super(context, defaultModel, babyModel, shadowRadius, customHeadTransforms);
    }

    @Override
    public UnitRenderState createRenderState() {
        return new UnitRenderState();
    }

    @Override
    public void extractRenderState(T entity, UnitRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Runs after the vanilla extraction, so anything UnitRenderers.fill sets replaces the
        // stock values.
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
        // Vanilla scaling is applied first, and the unit hook then multiplies onto the same pose.
        super.scale(state, poseStack);
        //noinspection unchecked
        this.scale((T) state.entity, poseStack, state.partialTick);
    }

    /**
     * Does nothing by default, which leaves the vanilla scale unchanged.
     */
    protected void scale(T entity, PoseStack poseStack, float partialTicks) {
    }
}
