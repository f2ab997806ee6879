// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/** Head, body, two arms and two legs, swung by walking and turned by the head rotation. */
public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> implements ArmedModel<T> {
    private static final float DEG = (float) (Math.PI / 180.0);
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        this(root, RenderTypes::entityCutoutNoCull);
    }

    public HumanoidModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        super(root, renderType);
        head = root.getChild("head");
        hat = head.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        head.yRot = state.yRot * DEG;
        head.xRot = state.xRot * DEG;
        float phase = state.walkAnimationPos * 0.6662F;
        float speed = state.walkAnimationSpeed;
        rightArm.xRot = (float) Math.cos(phase + Math.PI) * speed;
        leftArm.xRot = (float) Math.cos(phase) * speed;
        rightLeg.xRot = (float) Math.cos(phase) * 1.4F * speed;
        leftLeg.xRot = (float) Math.cos(phase + Math.PI) * 1.4F * speed;
        if (state.isPassenger) {
            rightArm.xRot -= (float) Math.PI / 5;
            leftArm.xRot -= (float) Math.PI / 5;
            rightLeg.xRot = -1.4F;
            rightLeg.yRot = (float) Math.PI / 10;
            leftLeg.xRot = -1.4F;
            leftLeg.yRot = -(float) Math.PI / 10;
        }
        // Only the attacking arm's pitch changes here; Minecraft's attack swing also turns the
        // body and both arms, and poses for crouching, held items and swimming that this stub
        // leaves out.
        if (state.attackTime > 0) {
            ModelPart arm = state.attackArm == HumanoidArm.LEFT ? leftArm : rightArm;
            arm.xRot -= (float) Math.sin(state.attackTime * Math.PI) * 1.2F;
        }
    }

    @Override
    public void translateToHand(T state, HumanoidArm arm, PoseStack poseStack) {
        root.translateAndRotate(poseStack);
        (arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
    }
}
