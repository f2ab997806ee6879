/*
 * Draws armour over the iron colossus as a second model with a crown, body plates, a cape, arm
 * pieces, a right-hand hammer and leg plates. The constructor bakes that mesh and pairs it with
 * the parent's golem model. Regalia.setupAnim poses the golem model from the render state and
 * copies each limb's pose onto the same-named armour part, so the armour follows the body, then
 * sways the cape. submit sends the armour twice: textured under world light and hurt overlay, then
 * as an emissive glow whose brightness pulses.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.animal.golem.IronGolemModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public class IronColossusArmorLayer
        extends RenderLayer<IronGolemRenderState, IronGolemModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/entity/heroes/iron_colossus_armor.png");

    /**
     * Eyes render type, so this texture is drawn as an emissive second pass.
     */
    private static final RenderType GLOW = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("reignofnether", "textures/entity/heroes/iron_colossus_armor_glow.png")
    );

    private final Regalia regalia;

    public IronColossusArmorLayer(RenderLayerParent<IronGolemRenderState, IronGolemModel> parent) {
        super(parent);
        // The golem model is the parent's own instance, so the armour reads poses from the object
        // the parent draws.
        this.regalia = new Regalia(createLayer().bakeRoot(), parent.getModel());
    }

    private static class Regalia extends EntityModel<IronGolemRenderState> {

        private final IronGolemModel golem;

        private final ModelPart head;
        private final ModelPart body;
        private final ModelPart rightArm;
        private final ModelPart leftArm;

        private final ModelPart rightLeg;
        private final ModelPart leftLeg;

        private final ModelPart cape;

        Regalia(ModelPart root, IronGolemModel golem) {
            super(root, RenderTypes::entityCutout);
            this.golem = golem;

            this.head = root.getChild("head");
            this.body = root.getChild("body");

            this.rightArm = root.getChild("right_arm");
            this.leftArm = root.getChild("left_arm");

            this.rightLeg = root.getChild("right_leg");
            this.leftLeg = root.getChild("left_leg");

            // Child of the body, so the cape inherits the body's copied pose and adds only its own
            // sway.
            this.cape = this.body.getChild("cape");
        }

        @Override
        public void setupAnim(IronGolemRenderState state) {
            // Runs first so the pose copies and cape rotations below overwrite whatever it leaves
            // on these parts.
            super.setupAnim(state);

            // Poses the golem from this same state before its parts are read.
            golem.setupAnim(state);

            ModelPart gr = golem.root();

            // Each copy replaces the part's offset and rotations, so createLayer's offsets for
            // these six parts are overridden; the cape and hammer keep their own poses relative to
            // their parents.
            head.loadPose(gr.getChild("head").storePose());
            body.loadPose(gr.getChild("body").storePose());
            rightArm.loadPose(gr.getChild("right_arm").storePose());
            leftArm.loadPose(gr.getChild("left_arm").storePose());
            rightLeg.loadPose(gr.getChild("right_leg").storePose());
            leftLeg.loadPose(gr.getChild("left_leg").storePose());

            float age = state.ageInTicks;
            float walk = state.walkAnimationPos;
            float speed = state.walkAnimationSpeed;
            // Rest tilt 0.08, plus a walking-speed lift capped at 0.80 (reached from speed 0.667),
            // a ±0.035 breathing sway and a ±0.06 stride flutter scaled by speed; at speed 1 with
            // age and walk 0 this is 0.08 + 0.80 + 0.06 = 0.94 rad.
            cape.xRot = 0.08F + Math.min(0.80F, speed * 1.2F) + Mth.sin(age * 0.09F) * 0.035F
                    + Mth.cos(walk * 0.6F) * 0.06F * speed;
            // Side sway of ±0.025 rad, one cycle about every 90 ticks.
            cape.zRot = Mth.sin(age * 0.07F) * 0.025F;
        }
    }

    /**
     * Part names here must match those Regalia looks up, or its getChild calls throw; UVs address
     * a 128 by 64 texture.
     */
    private static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();

        CubeListBuilder crown = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.5f, -12.5f, -6.0f, 9.0f, 2.0f, 9.0f)
                .texOffs(118, 0).addBox(-0.5f, -15.5f, -6.0f, 1.0f, 3.0f, 1.0f)
                .texOffs(122, 0).addBox(-1.0f, -12.5f, -6.6f, 2.0f, 2.0f, 1.0f);

        // Seven 1x2x1 crown points at the listed x, z spots, all sharing texture patch 114, 0.
        for (float[] p : new float[][]{{-4.5f, -6.0f}, {3.5f, -6.0f}, {-4.5f, 2.0f}, {3.5f, 2.0f}, {-4.5f, -2.0f}, {3.5f, -2.0f}, {-0.5f, 2.0f}})
            crown.texOffs(114, 0).addBox(p[0], -14.5f, p[1], 1.0f, 2.0f, 1.0f);

        r.addOrReplaceChild("head", crown, PartPose.offset(0.0f, -7.0f, -2.0f));

        PartDefinition body = r.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(36, 0).addBox(-6.0f, -3.5f, -6.5f, 12.0f, 2.0f, 12.0f)
                .texOffs(84, 0).addBox(-7.0f, -1.0f, -7.0f, 14.0f, 9.0f, 1.0f)
                .texOffs(42, 40).addBox(-1.5f, 1.5f, -7.7f, 3.0f, 3.0f, 1.0f)
                .texOffs(88, 16).addBox(-5.5f, 10.0f, -4.0f, 11.0f, 2.0f, 8.0f)
                .texOffs(50, 40).addBox(-1.0f, 10.0f, -4.6f, 2.0f, 2.0f, 1.0f),
                PartPose.offset(0.0f, -7.0f, 0.0f));

        body.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-7.0f, 0.0f, 0.0f, 14.0f, 22.0f, 1.0f),
                PartPose.offset(0.0f, -1.0f, 5.5f));

        CubeListBuilder rightArm = CubeListBuilder.create()
                .texOffs(30, 16).addBox(-14.5f, -4.5f, -4.0f, 7.0f, 7.0f, 8.0f)
                .texOffs(60, 16).addBox(-14.0f, 15.0f, -4.0f, 6.0f, 10.0f, 8.0f);

        for (float[] p : new float[][]{{-13.5f, -0.5f}, {-11.5f, -2.5f}, {-11.5f, 1.5f}})
            rightArm.texOffs(56, 40).addBox(p[0], -6.5f, p[1], 1.0f, 2.0f, 1.0f);

        for (float y : new float[]{17.0f, 20.0f, 23.0f})
            rightArm.texOffs(60, 40).addBox(-15.0f, y, -0.5f, 1.0f, 1.0f, 1.0f);

        PartDefinition rightArmPart = r.addOrReplaceChild("right_arm", rightArm, PartPose.offset(0.0f, -7.0f, 0.0f));

        // Child of the right arm, so it swings with it; pivot at y 25, tilted -0.20 rad about x,
        // with shaft, head and spike laid along negative z.
        rightArmPart.addOrReplaceChild("hammer", CubeListBuilder.create()
                .texOffs(68, 40).addBox(-1.0f, -1.0f, -14.0f, 2.0f, 2.0f, 16.0f)
                .texOffs(0, 50).addBox(-4.0f, -4.0f, -20.0f, 8.0f, 8.0f, 6.0f)
                .texOffs(30, 50).addBox(-1.0f, -7.0f, -18.0f, 2.0f, 3.0f, 2.0f),
                PartPose.offsetAndRotation(-11.0f, 25.0f, 0.0f, -0.20f, 0.0f, 0.00f));

        // mirror flips the texture of the boxes after it; x is negated from the right arm, so
        // -14.5..-7.5 becomes 7.5..14.5.
        CubeListBuilder leftArm = CubeListBuilder.create()
                .mirror()
                .texOffs(30, 16).addBox(7.5f, -4.5f, -4.0f, 7.0f, 7.0f, 8.0f)
                .texOffs(60, 16).addBox(8.0f, 15.0f, -4.0f, 6.0f, 10.0f, 8.0f);

        for (float[] p : new float[][]{{12.5f, -0.5f}, {10.5f, -2.5f}, {10.5f, 1.5f}})
            leftArm.texOffs(56, 40).addBox(p[0], -6.5f, p[1], 1.0f, 2.0f, 1.0f);

        for (float y : new float[]{17.0f, 20.0f, 23.0f})
            leftArm.texOffs(60, 40).addBox(14.0f, y, -0.5f, 1.0f, 1.0f, 1.0f);

        r.addOrReplaceChild("left_arm", leftArm, PartPose.offset(0.0f, -7.0f, 0.0f));

        r.addOrReplaceChild("right_leg", leg(false), PartPose.offset(-4.0f, 11.0f, 0.0f));
        r.addOrReplaceChild("left_leg", leg(true), PartPose.offset(5.0f, 11.0f, 0.0f));

        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * Both legs share these boxes; the flag only mirrors the left one's texture.
     */
    private static CubeListBuilder leg(boolean mirror) {
        CubeListBuilder b = CubeListBuilder.create();
        if (mirror) b.mirror();

        return b
                .texOffs(0, 40).addBox(-4.0f, 2.0f, -4.0f, 7.0f, 5.0f, 1.0f)
                .texOffs(16, 40).addBox(-4.0f, 10.0f, -3.5f, 7.0f, 3.0f, 6.0f);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, IronGolemRenderState state, float yRot, float xRot) {
        if (state.isInvisible) return;

        // The hurt tint the body uses, with no white flash, so the armour reddens with it.
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);

        // Armour texture, world light, opaque white tint, and the entity's outline colour so
        // outlines include the armour.
        collector.submitModel(
                regalia,
                state,
                pose,
                RenderTypes.entityCutout(TEXTURE),
                light,
                overlay,
                0xFFFFFFFF,
                null,
                state.outlineColor
        );

        // Swings between 0.44 and 1.00, one cycle about every 52 ticks (2π / 0.12).
        float pulse = 0.72F + 0.28F * Mth.sin(state.ageInTicks * 0.12F);

        // Glow pass with no hurt overlay, a greyscale pulse tint and no outline.
        collector.submitModel(
                regalia,
                state,
                pose,
                GLOW,
                0xF00000,
                OverlayTexture.NO_OVERLAY,
                ARGB.colorFromFloat(1.0F, pulse, pulse, pulse),
                null,
                0
        );
    }

}
