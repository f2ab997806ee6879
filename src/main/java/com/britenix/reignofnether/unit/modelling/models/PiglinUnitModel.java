/*
 * Poses the piglin body with the humanoid pose first, then flaps the two ears, which are children
 * of the head and so turn with it.
 */
package com.britenix.reignofnether.unit.modelling.models;

import com.britenix.reignofnether.unit.modelling.UnitRenderState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

/** The piglin body for every piglin-shaped unit; the ears flap as it walks. */
public class PiglinUnitModel extends HumanoidModel<UnitRenderState> {
    private final ModelPart leftEar;
    private final ModelPart rightEar;

    public PiglinUnitModel(ModelPart root) {
        super(root);
        leftEar = head.getChild("left_ear");
        rightEar = head.getChild("right_ear");
    }

    @Override
    public void setupAnim(UnitRenderState state) {
        super.setupAnim(state);
        // Age keeps the ears moving while idle. The amplitude is 0.08 radians at rest and 0.48 at
        // walk speed 1, around a 30-degree outward tilt, and the left ear runs at a faster phase
        // so the ears flap out of step.
        float flap = state.ageInTicks * 0.1F + state.walkAnimationPos * 0.5F;
        float amount = 0.08F + state.walkAnimationSpeed * 0.4F;
        leftEar.zRot = -(float) Math.PI / 6 - (float) Math.cos(flap * 1.2F) * amount;
        rightEar.zRot = (float) Math.PI / 6 + (float) Math.cos(flap) * amount;
    }
}
