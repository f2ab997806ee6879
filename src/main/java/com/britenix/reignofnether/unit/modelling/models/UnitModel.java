package com.britenix.reignofnether.unit.modelling.models;

import com.britenix.reignofnether.unit.modelling.UnitRenderState;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/** Bridges the unit model to the render-state pose pipeline: copies the entity-derived
 * fields off the {@link UnitRenderState} and forwards to each model's
 * {@link #setupAnim(Entity, float, float, float, float, float)}. */
public abstract class UnitModel<T extends Entity> extends EntityModel<UnitRenderState> {
    protected boolean riding = false;
    protected float attackTime = 0.0F;
    protected boolean young = false;

    protected UnitRenderState state = null;

    /** Returns true the first time it is called during a render state (i.e. not for any other items that draw same frame) */
    protected boolean advanceOnce() {
        if (state == null || state.animAdvanced) return false;
        return state.animAdvanced = true;
    }

    protected UnitModel(ModelPart root) {
        this(root, RenderTypes::entityCutout);
    }

    protected UnitModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        super(root, renderType);
    }

    @Override
    public void setupAnim(UnitRenderState state) {
        super.setupAnim(state);
        riding = state.riding;
        attackTime = state.attackTime;
        young = state.isBaby;
        // Assigned before the typed call so advanceOnce can see it while the subclass animates.
        this.state = state;
        // The cast is unchecked. An entity of the wrong type throws ClassCastException inside the
        // subclass override, and the finally block still clears the state.
        try {
            // A null entity skips the subclass animation entirely.
            if (state.entity != null)
                //noinspection unchecked
                setupAnim((T) state.entity, state.walkAnimationPos, state.walkAnimationSpeed,
                        state.ageInTicks, state.yRot, state.xRot);
        } finally {
            // Cleared so the model never keeps a state past this call, and advanceOnce returns
            // false between frames.
            this.state = null;
        }
    }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                                   float ageInTicks, float netHeadYaw, float headPitch);
}
