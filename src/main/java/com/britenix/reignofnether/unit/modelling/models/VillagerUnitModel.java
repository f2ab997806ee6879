/*
 * Builds and animates a villager-style body. createBodyLayer defines the parts, and the
 * constructor fetches the moving ones by the same names. setupAnim turns the head to the look
 * angles and swings arms and legs against each other while walking. It also holds the legs forward
 * while riding and lifts the right arm during an attack.
 */
package com.britenix.reignofnether.unit.modelling.models;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/** An illager/villager body (64x64 texture): head with nose, robed body, two arms and legs. */
public class VillagerUnitModel<T extends Mob> extends UnitModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("reignofnether", "villager_unit"), "main");

    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Body and nose are not fetched: the body is never posed, and the nose, a child of the head,
     * turns with it.
     */
    public VillagerUnitModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4, -10, -4, 8, 10, 8), PartPose.ZERO);
        head.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(24, 0).addBox(-1, -1, -6, 2, 4, 2), PartPose.offset(0, -2, 0));
        // The two boxes share one origin: a 12-tall tunic and a 20-tall robe that hangs down over
        // the top of the legs, which start at y 12.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 20).addBox(-4, 0, -3, 8, 12, 6)
                .texOffs(0, 38).addBox(-4, 0, -3, 8, 20, 6), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 46).addBox(-3, -2, -2, 4, 12, 4), PartPose.offset(-5, 2, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(40, 46).mirror().addBox(-1, -2, -2, 4, 12, 4), PartPose.offset(5, 2, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-2, 12, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 22).mirror().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(2, 12, 0));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
        // Each limb swings by the cosine of the walk phase. The arms swing by up to
        // limbSwingAmount radians and the legs by 0.7 of it, and each arm moves opposite the leg
        // on its own side. At limbSwingAmount 1 and phase 0, the right arm is at -1, the left arm
        // at 1, the right leg at 0.7 and the left leg at -0.7.
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        leftArm.xRot = (float) Math.cos(swing) * 2.0F * limbSwingAmount * 0.5F;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4F * limbSwingAmount * 0.5F;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount * 0.5F;
        // This is assigned after the walk swing, so a riding unit holds both legs at -1.4 radians
        // whatever its walk values are.
        if (riding) {
            rightLeg.xRot = -1.4F;
            leftLeg.xRot = -1.4F;
        }
        // sin(attackTime*pi) is 0 at attackTime 0 and 1 and largest at 0.5, where the right arm
        // rises a further 1.2 radians.
        if (attackTime > 0)
            rightArm.xRot -= (float) Math.sin(attackTime * Math.PI) * 1.2F;
    }
}
