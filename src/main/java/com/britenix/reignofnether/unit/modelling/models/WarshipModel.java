/*
 * Builds a three-masted warship mesh and adds one named cannon part per GUN_Z entry on each flank,
 * four a side. The constructor fetches those cannons by name into two arrays, and each frame
 * setupAnim rewrites their x positions from the unit's two recoil counters, one per flank. The
 * counter values pass through the static recoil curve. All other geometry is static, drawn through
 * the ShipModelParts helper. The sail list, pennant array and waterline value are public data read
 * outside this class.
 */
package com.britenix.reignofnether.unit.modelling.models;

import com.britenix.reignofnether.unit.modelling.renderers.ShipSailLayer;
import com.britenix.reignofnether.unit.modelling.renderers.ShipSailLayer.Sail;
import com.britenix.reignofnether.unit.units.nations.WarshipUnit;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.BLACK;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.DECK;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.GOLD;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.HULL;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.IRON;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.TRIM;

/**
 * Ship hull + rigging model, textured at 512×512.
 *
 * Recoil slides the cannons back along each flank. The sail shape is data ({@link #SAILS},
 * consumed by {@link ShipSailLayer}), and the render-state pose plumbing is inherited from
 * {@link UnitModel}.
 */
public class WarshipModel extends UnitModel<WarshipUnit> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("reignofnether", "warship_unit"), "main");

    /** Broadside gun positions (front-to-back) along each flank. */
    public static final float[] GUN_Z = {-30f, -14f, 2f, 18f};

    public static final List<Sail> SAILS = List.of(
            new Sail(19, -61, -32, -23.8f, false),  // fore
            new Sail(22, -83, -54, 1.8f, false),    // main
            new Sail(23, -51.5f, -18, 1.8f, true),
            new Sail(13, -47.5f, -26, 34.2f, false));

    public static final float[] PENNANT = {0, 0.25f, 7.25f, 0.45f, 0.6f};

    public static final float WATERLINE = 0.5f;

    /** gunsLeft/right[i]: cannon parts, one per {@link #GUN_Z} entry, slid inboard by recoil. */
    private final ModelPart[] gunsLeft = new ModelPart[GUN_Z.length];
    /**
     * Both arrays are sized from GUN_Z. Adding a gun position therefore grows them, the
     * constructor's lookups and the mesh loop in step.
     */
    private final ModelPart[] gunsRight = new ModelPart[GUN_Z.length];

    public WarshipModel(ModelPart root) {
        super(root);

        // Children are found by the exact names "gun_l"+i and "gun_r"+i built in createBodyLayer.
        // Renaming one side without the other means a child cannot be fetched, and construction
        // fails.
        for (int i = 0; i < GUN_Z.length; i++) {
            gunsLeft[i] = root.getChild("gun_l" + i);
            gunsRight[i] = root.getChild("gun_r" + i);
        }
    }

    /**
     * This follows the transport ship's builder pattern, but cannons are added straight to the
     * mesh root with CubeListBuilder under their own names, so the constructor can fetch them and
     * setupAnim can move them apart from the hull.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        ShipModelParts p = new ShipModelParts(mesh.getRoot());

        p.box(TRIM, -2, 22, -42, 2, 24, 42);     // spine
        p.box(HULL, -8, 19, -40, 8, 22, 40);
        p.box(HULL, -13, 15, -46, 13, 19, 44);
        p.box(HULL, -17, 9, -49, 17, 15, 47);
        p.pair(HULL, 16, 1, -46, 18, 9, 44);     // flared hips
        p.pair(TRIM, 15.5f, 0, -46, 18.5f, 1, 44);// gunwale trim
        p.pair(TRIM, 17.8f, 11, -44, 18.2f, 12, 44); // gun ledge
        p.box(DECK, -16, 8, -47, 16, 9, 45);     // waist deck
        p.box(HULL, -14, 2, -48, 14, 9, -36);    // forecastle
        p.box(DECK, -13, 1, -47, 13, 2, -37);
        p.pair(TRIM, 13.5f, -2, -48, 14.5f, 1, -36);
        p.box(TRIM, -14, -2, -48.5f, 14, 1, -47.5f);
        p.box(HULL, -12, 9, -55, 12, 19, -49);
        p.box(HULL, -7, 7, -61, 7, 17, -55);
        p.box(HULL, -3, 5, -65, 3, 15, -61);
        p.pair(HULL, 10, 2, -55, 12, 9, -49);
        p.pair(HULL, 5, 3, -61, 7, 7, -55);
        p.box(TRIM, -1, -4, -68, 1, 20, -65);    // prow
        p.box(GOLD, -1.5f, 3, -68.5f, 1.5f, 8, -65.5f);
        p.spar(TRIM, 0, -2, -64, 2, 30, 1.22f, 0); // bowsprit

        p.box(HULL, -17, -5, 30, 17, 9, 48);     // stern
        p.box(DECK, -16, -6, 31, 16, -5, 47);
        p.pair(TRIM, 16, -9, 30, 17, -6, 48);    // quarterdeck gunwales
        p.box(TRIM, -17, -9, 47, 17, -6, 48);
        p.box(GOLD, -17, 4, 48, 17, 5, 48.6f);         // main wale
        p.box(BLACK, -11, -2, 48, -7, 2, 48.6f);
        p.box(BLACK, -2, -2, 48, 2, 2, 48.6f);
        p.box(BLACK, 7, -2, 48, 11, 2, 48.6f);
        p.pair(GOLD, 10, -14, 45, 13, -10, 48);        // stern lantern
        p.box(BLACK, -3, 1, 29.6f, 3, 8, 30);
        p.box(TRIM, -1, 6, 48, 1, 24, 51);       // sternpost

        // Each GUN_Z entry yields a port-hole pair and two separate cannon children. For example,
        // i=2 with z=2 gives port-holes spanning z 0 to 4 and guns centred on z=2.
        for (int i = 0; i < GUN_Z.length; i++) {
            float z = GUN_Z[i];

            // A y range of 3 to 3+4 centres the hole on y=5, the height the cannons are posed at,
            // and it spans 4 units around z.
            p.pair(BLACK, 18, 3, z - 2, 18.4f, 3 + 4, z + 2); // port-holes

            // The tube runs from x -4 to 4. On the right gun the 1-wide muzzle ring sits at 3.5 to
            // 4.5, the +x end, which faces away from the hull at x=18. Both cubes sample IRON's
            // texture origin, with the ring 8 pixels further down the sheet.
            mesh.getRoot().addOrReplaceChild("gun_r" + i, CubeListBuilder.create()
                            .texOffs(IRON[0], IRON[1])
                            .addBox(-4, -1, -1, 8, 2, 2)
                            .texOffs(IRON[0], IRON[1] + 8)
                            .addBox(3.5f, -1.4f, -1.4f, 1, 2.8f, 2.8f),
                    PartPose.offset(18, 5, z));
            // This mirrors the right gun. The ring moves to -4.5 to -3.5 so it again faces
            // outboard, and the offset becomes -18.
            mesh.getRoot().addOrReplaceChild("gun_l" + i, CubeListBuilder.create()
                            .texOffs(IRON[0], IRON[1])
                            .addBox(-4, -1, -1, 8, 2, 2) // tube, horizontal
                            .texOffs(IRON[0], IRON[1] + 8)
                            .addBox(-4.5f, -1.4f, -1.4f, 1, 2.8f, 2.8f),
                    PartPose.offset(-18, 5, z));
        }

        p.box(TRIM, -1.5f, -70, -23.5f, 1.5f, 8, -20.5f); // fore topmast
        p.box(TRIM, -2, -92, 2, 2, 8, 6);        // main mast
        p.box(TRIM, -1.5f, -52, 34.5f, 1.5f, -5, 37.5f); // mizzen topmast
        // Each gold cap's y range ends where a mast's begins: -72 to -70 over -70, -94 to -92 over
        // -92, and -54 to -52 over -52. The caps therefore sit on the mast tops, since negative y
        // is up.
        p.box(GOLD, -2, -72, -24, 2, -70, -20);
        p.box(GOLD, -2.5f, -94, 1.5f, 2.5f, -92, 6.5f);
        p.box(GOLD, -2, -54, 34, 2, -52, 38);

        p.box(TRIM, -20, -64, -23, 20, -62, -21); // fore yard
        p.box(TRIM, -20, -32, -23, 20, -30, -21);

        p.box(TRIM, -23, -86, 3, 23, -84, 5);    // main topgallant yard
        p.box(TRIM, -24, -54, 3, 24, -52, 5);    // main topsail yard
        p.box(TRIM, -25, -18, 3, 25, -16, 5);    // main course yard

        p.box(TRIM, -14, -50, 35, 14, -48, 37);  // mizzen yard
        p.box(TRIM, -14, -26, 35, 14, -24, 37);  // mizzen gaff

        p.box(TRIM, -5, -60, 0, 5, -58, 8);
        p.box(TRIM, -5, -64, 0, -4, -60, 8);
        p.box(TRIM, 4, -64, 0, 5, -60, 8);

        p.shrouds(17, 0, -26, 1.5f, -60);        // fore shrouds
        p.shrouds(17, 0, -18, 1.5f, -60);
        p.shrouds(17, 0, 0, 2, -58);             // main shrouds
        p.shrouds(17, 0, 8, 2, -58);
        p.shrouds(16.5f, -6, 34, 1.5f, -46);     // mizzen shrouds

        return LayerDefinition.create(mesh, 512, 512);
    }

    @Override
    public void setupAnim(WarshipUnit ship, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // One value is used per flank, so all of a broadside's guns slide together. recoilTicks
        // drives the +x guns and recoilTicksPort the -x guns.
        float recoilRight = recoil(ship.recoilTicks, ageInTicks);
        float recoilLeft = recoil(ship.recoilTicksPort, ageInTicks);
        for (int i = 0; i < GUN_Z.length; i++) {
            // This is plain assignment, not +=, so the rest values 18 and -18 must equal the
            // PartPose offsets in createBodyLayer; at zero recoil each gun lands exactly on its
            // baked x. Subtracting on the right and adding on the left both pull the guns toward
            // x=0.
            gunsRight[i].x = 18 - recoilRight;
            gunsLeft[i].x = -18 + recoilLeft;
        }
    }

    /** Cannon slide-back distance for a broadside's remaining recoil ticks. */
    public static float recoil(int recoilTicks, float ageInTicks) {
        // With no recoil left there is no displacement, and this also stops a negative counter
        // from being squared into a positive slide.
        if (recoilTicks <= 0) return 0;
        // ageInTicks % 1 is the partial-tick fraction. Subtracting it lets the distance ease
        // within a tick as the counter falls, instead of jumping once per tick. For example,
        // recoilTicks=5 at fraction 0.5 gives t=0.45.
        float t = (recoilTicks - ageInTicks % 1.0f) / 10.0f;
        // Squaring makes the slide shrink quickly near the end: t=1 (10 ticks, no fraction) gives
        // 3.5 units and t=0.45 gives about 0.71. Nothing clamps t, so 20 ticks would give 14.
        return t * t * 3.5f;
    }
}
