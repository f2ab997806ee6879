/*
 * Builds and poses a field cannon model. createBodyLayer defines a carriage, two wheels and a
 * barrel, and the constructor fetches the moving parts by the same names. setupAnim aims the
 * barrel at the head's yaw and pitch, slides it back by the unit's recoil fraction and turns the
 * wheels with distance walked. poseStanding poses the same barrel when there is no unit entity.
 */
package com.britenix.reignofnether.unit.modelling.models;

import com.britenix.reignofnether.unit.units.nations.CannonUnit;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/** A field cannon: carriage and two wheels fixed, the barrel turning with the head and sliding back on recoil. */
public class CannonModel extends UnitModel<CannonUnit> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("reignofnether", "cannon_unit"), "main");

    /** How far (1/16 block) the barrel slides back when fully recoiled. */
    private static final float RECOIL_DISTANCE = 3.0F;

    private final ModelPart barrel;
    private final ModelPart leftWheel;
    private final ModelPart rightWheel;

    public CannonModel(ModelPart root) {
        super(root);
        barrel = root.getChild("barrel");
        leftWheel = root.getChild("left_wheel");
        rightWheel = root.getChild("right_wheel");
    }

    /**
     * Wheels are 10 tall and centred on y 19, so they reach down to y 24 under the carriage, whose
     * boxes span y 16 to 19. The barrel's box runs from z -16 to 4, so its pivot at z 0 sits near
     * the rear and aiming swings the muzzle.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("carriage", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5, -3, -8, 10, 3, 18)
                .texOffs(0, 21).addBox(-1.5F, -2, 10, 3, 2, 8), PartPose.offset(0, 19, 0));
        root.addOrReplaceChild("left_wheel", CubeListBuilder.create()
                .texOffs(56, 0).addBox(0, -5, -5, 2, 10, 10), PartPose.offset(5, 19, 0));
        root.addOrReplaceChild("right_wheel", CubeListBuilder.create()
                .texOffs(56, 0).mirror().addBox(-2, -5, -5, 2, 10, 10), PartPose.offset(-5, 19, 0));
        root.addOrReplaceChild("barrel", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-3, -3, -16, 6, 6, 20)
                .texOffs(52, 32).addBox(-3.5F, -3.5F, -17, 7, 7, 2), PartPose.offset(0, 13, 0));
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(CannonUnit cannon, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        barrel.yRot = netHeadYaw * ((float) Math.PI / 180F);
        barrel.xRot = headPitch * ((float) Math.PI / 180F);
        // If recoilTicks is half of RECOIL_TICKS_MAX, the barrel sits 1.5 units back; the muzzle
        // faces -z, so a positive z is backwards.
        float recoil = cannon.recoilTicks / (float) CannonUnit.RECOIL_TICKS_MAX;
        barrel.z = RECOIL_DISTANCE * recoil;
        // Wheels roll as the carriage moves.
        leftWheel.xRot = limbSwing * 0.6F;
        rightWheel.xRot = limbSwing * 0.6F;
    }

    /** Poses the model with no entity (a cannon on a wall); recoil 1 is fully pulled back, 0 at rest. */
    public void poseStanding(float recoil) {
        // The pose is cleared first so an aim left by an earlier setupAnim does not stay on the
        // barrel; recoil is clamped, so 1.4 still gives 3 units.
        resetPose();
        barrel.z = RECOIL_DISTANCE * Math.max(0F, Math.min(1F, recoil));
    }
}
