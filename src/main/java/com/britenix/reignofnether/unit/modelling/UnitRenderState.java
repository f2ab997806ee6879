package com.britenix.reignofnether.unit.modelling;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.LivingEntity;

/** The render state of every unit: the humanoid fields plus the unit itself, for models that pose from it. */
public class UnitRenderState extends HumanoidRenderState {
    /**
     * Filled each frame by UnitRenderers.fill; renderers cast it back to their own unit type.
     */
    public LivingEntity entity;
    public float partialTick;
    /** Sitting on a vehicle (false for a passenger standing on a transport ship). */
    public boolean riding;
    /** Set once a model has advanced the unit's animation this frame. */
    public boolean animAdvanced;
}
