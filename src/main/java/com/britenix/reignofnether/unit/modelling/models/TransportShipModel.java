/*
 * Builds a fixed longship-style hull, mast and rigging mesh on a 512×512 texture sheet through the
 * ShipModelParts helper. Unlike the warship, it registers no named child parts and its animation
 * hook does nothing, so every piece keeps the pose baked at layer creation. The layer location,
 * sail list, pennant array and waterline value are public static data for other code to read.
 */
package com.britenix.reignofnether.unit.modelling.models;

import com.britenix.reignofnether.unit.modelling.renderers.ShipSailLayer.Sail;
import com.britenix.reignofnether.unit.units.nations.TransportShipUnit;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.BLACK;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.DECK;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.GOLD;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.HULL;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.TRIM;

public class TransportShipModel extends UnitModel<TransportShipUnit> {

    /**
     * The same location must be used wherever createBodyLayer is registered and the root is baked,
     * or the part tree handed to the constructor will not be this mesh.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("reignofnether", "transport_ship_unit"), "main");

    /**
     * A single sail entry, against four on the warship; List.of makes the list immutable, so
     * callers cannot add sails at runtime.
     */
    public static final List<Sail> SAILS =
            List.of(new Sail(17, -50, -24, -1.8F, true));

    public static final float[] PENNANT = {0, 0, 5.25F, 0.35F, 0.45F};

    public static final float WATERLINE = 0.35F;

    /**
     * No children are looked up here, because no part is moved at render time.
     */
    public TransportShipModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        ShipModelParts p = new ShipModelParts(mesh.getRoot());

        p.box(TRIM, -2, 22, -30, 2, 24, 30); // spine
        p.box(HULL, -7, 19, -28, 7, 22, 28);
        p.box(HULL, -11, 15, -33, 11, 19, 31);
        p.box(HULL, -13, 11, -35, 13, 15, 33);
        p.pair(HULL, 12, 7, -34, 14, 11, 32); // flared hips
        p.pair(TRIM, 11.5F, 6, -34, 14.5F, 7, 32);
        p.box(HULL, -13, 6, 33, 13, 15, 35); // stern
        p.box(TRIM, -13.5F, 5, 32.5F, 13.5F, 6, 35.5F);
        p.box(DECK, -12, 10, -33, 12, 11, 33); // longship deck
        p.box(HULL, -9, 10, -41, 9, 20, -35);
        p.box(HULL, -5, 10, -47, 5, 18, -41); // stem
        p.pair(HULL, 8, 7, -41, 10, 10, -34);
        p.pair(HULL, 4, 7, -47, 6, 10, -41);
        p.box(DECK, -8, 9.5F, -41, 8, 10.5F, -35);
        p.box(TRIM, -1, 3, -50, 1, 22, -47); // prow
        p.box(GOLD, -1.5F, 2, -50.5F, 1.5F, 4, -46.5F); // prow head
        p.box(HULL, -9, 1, 20, 9, 10, 31); // poop hull
        p.box(TRIM, -10, 0, 19, 10, 1, 32); // poop lip
        p.box(BLACK, -2, 4, 19.5F, 2, 10, 20);
        p.pair(BLACK, 9, 4, 23, 9.3F, 7, 27); // quarter-windows
        p.box(GOLD, -1, -3, 28, 1, 0, 30);

        p.box(TRIM, -1, 12, 35, 1, 24, 38); // stern post
        // The crow's nest's y range of -60 to -58 begins where the mainmast's ends, so the two
        // boxes stack; Y grows downward in model space, which puts both above the hull.
        p.box(TRIM, -1.5F, -58, -1.5F, 1.5F, 10, 1.5F); // mainmast
        p.box(GOLD, -2, -60, -2, 2, -58, 2); // crow's nest

        p.box(TRIM, -18, -52, -1, 18, -50, 1); // mast yard
        p.box(TRIM, -18, -24, -1, 18, -22, 1); // rail yard
        p.shrouds(13, 7, -6, 1.5F, -48);
        p.shrouds(13, 7, 6, 1.5F, -48);
        p.pair(TRIM, 14, 9, -20, 15, 10, 8);

        // Every part's UVs are laid out on a 512×512 sheet, and this size must match the texture
        // the renderer binds, or the UVs land in the wrong place.
        return LayerDefinition.create(mesh, 512, 512);
    }

    /**
     * Left empty, so nothing moves; UnitModel.setupAnim still copies the render-state fields and
     * calls this once per pose.
     */
    @Override
    public void setupAnim(TransportShipUnit ship, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {}

}
