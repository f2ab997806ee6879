/*
 * Builds a single 16-unit cube shell drawn with the translucent entity render type, so what is
 * inside shows through it; setupAnim sets nothing, so the cube keeps the pose it was built with.
 */
package com.britenix.reignofnether.unit.modelling.models;

import com.britenix.reignofnether.unit.units.villagers.SulfurCubeUnit;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** The translucent outer shell of the sulfur cube; the core block inside is drawn by the renderer. */
public class SulfurCubeModel extends UnitModel<SulfurCubeUnit> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("reignofnether", "sulfur_cube_unit"), "main");

    public SulfurCubeModel(ModelPart root) {
        super(root, RenderTypes::entityTranslucent);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("cube", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-8, -16, -8, 16, 16, 16), PartPose.offset(0, 24, 0));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(SulfurCubeUnit cube, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
