// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.model.animal.golem;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

/**
 * Legs and arms swing on a cosine of the walk position here. The game's iron golem model uses a
 * triangle wave and also has a flower-offering arm pose.
 */
public class IronGolemModel extends EntityModel<IronGolemRenderState> {
    private static final float DEG = (float) (Math.PI / 180.0);
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public IronGolemModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    public void setupAnim(IronGolemRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * DEG;
        head.xRot = state.xRot * DEG;
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662F) * state.walkAnimationSpeed;
        rightLeg.xRot = -1.5F * swing;
        leftLeg.xRot = 1.5F * swing;
        if (state.attackTicksRemaining > 0) {
            rightArm.xRot = -2.0F + 1.5F * (state.attackTicksRemaining / 10.0F);
            leftArm.xRot = rightArm.xRot;
        } else {
            rightArm.xRot = (-0.2F + 1.5F * swing) * 0.5F;
            leftArm.xRot = (-0.2F - 1.5F * swing) * 0.5F;
        }
    }
}
