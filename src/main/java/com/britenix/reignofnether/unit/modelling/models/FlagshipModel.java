/*
 * Builds the flagship's mesh from textured boxes and animates its broadside guns. createBodyLayer
 * lays out the hull, decks, bow, stern, masts, yards and rigging through ShipModelParts helpers,
 * which name each piece automatically. Each barrel is added as its own explicitly named part. The
 * constructor looks those barrels up by name, and setupAnim moves them each frame using the same
 * per-index x offsets as the mesh. Negative y is up here, as the spar helper's "running up (-y)"
 * shows.
 */
package com.britenix.reignofnether.unit.modelling.models;

import com.britenix.reignofnether.unit.modelling.renderers.ShipSailLayer;
import com.britenix.reignofnether.unit.units.nations.FlagshipUnit;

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
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.RED;
import static com.britenix.reignofnether.unit.modelling.models.ShipModelParts.TRIM;

public class FlagshipModel extends UnitModel<FlagshipUnit> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("reignofnether", "flagship_unit"), "main");

    // z positions of the guns along each side
    public static final float[] GUN_Z = {-40.0f, -30.0f, -20.0f, -10.0f, 0.0f, 10.0f, 20.0f, 30.0f};

    // per-side gun x / y offset
    private static final float LOWER_GUN_X = 20f, UPPER_GUN_X = 19f;
    /**
     * Gun positions sit on the hull's outer faces. The lower row at y 6 lies in the hull layer
     * spanning y 3..9 with half-width 20, and the upper row at y -2 lies in the layer spanning y
     * -5..3 with half-width 19, so resizing those layers means changing these.
     */
    private static final float LOWER_GUN_Y = 6f,  UPPER_GUN_Y = -2f;

    /**
     * The middle two numbers of each entry line up with yard faces in createBodyLayer: -58 and -21
     * are the foremast yards' faces at y -60..-58 and -21..-19. The fourth number sits just
     * forward of its mast's front face, so moving a yard or mast means updating these.
     */
    public static final List<ShipSailLayer.Sail> SAILS = List.of(
            // foremast
            new ShipSailLayer.Sail(24, -58, -21, -40.3f, true),
            new ShipSailLayer.Sail(18, -91, -65.5f, -40.3f, false),
            // mainmast
            new ShipSailLayer.Sail(29, -73, -25, -2.8f, true),
            new ShipSailLayer.Sail(23, -108, -81.5f, -2.8f, false),
            new ShipSailLayer.Sail(15, -122, -110, -2.8f, false),
            // mizzen
            new ShipSailLayer.Sail(16, -54, -29, 40.2f, false),
            new ShipSailLayer.Sail(11, -79, -59.5f, 40.2f, false)
    );

    public static final float[][] PENNANTS = {
            {0, 0, 9.44f, 0.7f, 1.0f},
            {0, -2.375f, 7.56f, 0.45f, 0.6f},
            {0, 2.625f, 6.75f, 0.4f, 0.55f},
            {0, 3.625f, 2.875f, 1.3f, 0.9f},
    };

    public static final float WATERLINE = 0.6f;

    /**
     * Holds one barrel part per GUN_Z slot on each side, filled in the constructor and
     * repositioned in setupAnim.
     */
    private final ModelPart[] gunsLeft = new ModelPart[GUN_Z.length];
    private final ModelPart[] gunsRight = new ModelPart[GUN_Z.length];

    public FlagshipModel(ModelPart root) {
        super(root);
        // Fetches the parts created as "gun_l"+i and "gun_r"+i in createBodyLayer, so both loops
        // must use the same count and names.
        for (int i = 0; i < GUN_Z.length; i++) {
            gunsLeft[i] = root.getChild("gun_l" + i);
            gunsRight[i] = root.getChild("gun_r" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        ShipModelParts p = new ShipModelParts(mesh.getRoot());

        // ---- keel ----
        p.box(TRIM, -2, 22, -54, 2, 24, 54);
        // ---- hull layers, bottom to top ----
        p.box(HULL, -10, 19, -52, 10, 22, 52);
        p.box(HULL, -16, 15, -58, 16, 19, 54);
        p.box(HULL, -19, 9, -62, 19, 15, 58);
        p.box(HULL, -20, 3, -62, 20, 9, 58);
        p.box(HULL, -19, -5, -62, 19, 3, 58);
        // ---- main deck ----
        p.box(DECK, -18, -6, -58, 18, -5, 58);
        // ---- side belts and stripes ----
        p.pair(TRIM, 19, 9, -62, 20.4f, 10, 58);
        // strip caps each piece at 24 long. Here 54 - (-58) = 112 gives ceil(112/24) = 5 mirrored
        // pairs of 22.4, and the upper stripes below cover 106 as 5 pieces of 21.2.
        p.strip(GOLD, 20, 4, -58, 20.3f, 8, 54, 24);
        p.strip(BLACK, 20, 3, -58, 20.3f, 4, 54, 24);
        p.strip(GOLD, 19, -4, -58, 19.3f, 0, 48, 24);
        p.strip(BLACK, 19, 0, -58, 19.3f, 3, 48, 24);
        // ---- bulwarks and rail along the waist ----
        p.pair(HULL, 17, -10, -44, 19, -6, 34);
        p.pair(TRIM, 16.5f, -11, -44, 19.5f, -10, 34);
        // ---- raised fore deck ----
        p.box(HULL, -19, -12, -62, 19, -6, -44);
        p.box(DECK, -18, -13, -62, 18, -12, -45);
        p.pair(TRIM, 17.5f, -16, -62, 19.5f, -13, -44);
        p.box(TRIM, -19, -16, -45, 19, -13, -44);
        p.box(RED, -18, -12, -44, 18, -6, -43.6f);
        // forecastle
        p.box(HULL, -15, -12, -68, 15, 17, -62);
        p.box(DECK, -14, -13, -67, 14, -12, -62);
        p.pair(TRIM, 13.5f, -16, -68, 15, -13, -62);
        p.pair(TRIM, 15, -16, -62.5f, 19.5f, -13, -61.5f);
        p.box(TRIM, -15, -16, -68, 15, -13, -67);

        // ---- bow ----
        p.box(HULL, -10, -8, -74, 10, 15, -68);
        p.box(HULL, -5, -4, -79, 5, 13, -74);
        p.box(TRIM, -1.2f, -16, -83, 1.2f, 22, -79);
        p.box(GOLD, -2.2f, -6, -85, 2.2f, 6, -81);

        // bowsprit
        p.spar(TRIM, 0, -10, -80, 3, 48, 1.2f, 0);

        // anchors
        p.pair(IRON, 20.4f, -4, -60.5f, 21, 6, -59.5f);
        p.pair(IRON, 20.4f, 5, -63, 21, 7, -57);
        p.pair(TRIM, 20.3f, -4, -63, 21.5f, -3, -57);

        // ---- quarterdeck and stern ----
        p.box(HULL, -19, -14, 34, 19, -6, 60);
        p.box(HULL, -19, -6, 58, 19, 9, 60);
        p.box(DECK, -18, -15, 35, 18, -14, 59);
        p.pair(TRIM, 17.5f, -18, 34, 19.5f, -15, 60);
        p.pair(TRIM, 15, -18, 59, 19.5f, -15, 60);
        p.box(TRIM, -19, -18, 34, 19, -15, 35);
        p.box(RED, -18, -14, 33.6f, 18, -6, 34);
        p.box(BLACK, -3, -13, 33.3f, 3, -6, 33.6f);
        // poop deck
        p.box(HULL, -15, -21, 46, 15, -14, 60);
        p.box(DECK, -14, -22, 47, 14, -21, 59);
        p.pair(TRIM, 13.5f, -25, 46, 15.5f, -22, 60);
        p.box(TRIM, -15, -25, 59, 15, -22, 60);
        // stern windows
        for (float sx : new float[]{-15, -7, 3, 11}) {
            // The panes start at the stern face z 60 and are 0.6 deep, so they stand just proud of
            // the hull instead of sharing its surface.
            p.box(BLACK, sx, -13, 60, sx + 4, -9, 60.6f);
            p.box(BLACK, sx, -4, 60, sx + 4, 0f, 60.6f);
        }
        for (float sx : new float[]{-9, -2, 5}) {
            p.box(BLACK, sx, -20, 60, sx + 4, -16, 60.6f);
        }
        p.box(GOLD, -19, 1, 60, 19, 2.5f, 60.6f);
        p.box(TRIM, -19, -6, 60, 19, -5, 63);
        p.box(GOLD, -19, -9, 62.4f, 19, -6, 63);

        // stern lantern
        p.box(GOLD, -4, -31, 59, 4, -25, 60.6f);

        // quarter galleries
        p.pair(HULL, 19, -13, 50, 21.5f, -5, 58);
        p.pair(BLACK, 21.5f, -11, 52, 21.8f, -8, 56);
        p.pair(GOLD, 19, -14, 49, 22, -13, 59);
        p.pair(GOLD, 19, -5, 49, 22, -4, 59);
        // poop corner lanterns
        p.pair(TRIM, 13, -26, 58, 14, -25, 59);
        p.pair(GOLD, 12, -31, 57, 15, -26, 60);

        // rudder
        p.box(TRIM, -1, 9, 54, 1, 23, 60);
        p.box(TRIM, -1, -4, 60, 1, 24, 64);
        // deck fittings
        p.box(TRIM, -4, -6.5f, -28, 4, -6, -20);
        p.box(TRIM, -4, -6.5f, 8, 4, -6, 14);
        p.box(TRIM, -2, -10, 16, 2, -6, 20);
        p.box(HULL, -3.5f, -9, 21, 3.5f, -6, 31);

        // ---- guns along both sides (alternating lower and upper deck) ----
        for (int i = 0; i < GUN_Z.length; i++) {
            float z = GUN_Z[i];
            // Even slots go to the lower row and odd slots to the upper row, so the guns alternate
            // rows along the side. Lower barrels are longer and thicker, 9 by 2.4 against 8 by
            // 2.0.
            boolean lower = (i % 2 == 0);
            float gx = lower ? LOWER_GUN_X : UPPER_GUN_X;
            float gy = lower ? LOWER_GUN_Y : UPPER_GUN_Y;
            float gun = lower ? 9f : 8f;
            float gb = lower ? 2.4f : 2.0f;
            // gun port
            p.pair(BLACK, gx + 0.3f, gy - 1.5f, z - 2, gx + 0.6f, gy + 1.5f, z + 2);

            // one part per gun so each side can recoil on its own; the muzzle ring sits at the outboard end
            mesh.getRoot().addOrReplaceChild("gun_r" + i, CubeListBuilder.create()
                    .texOffs(IRON[0], IRON[1]).addBox(-gun / 2, -gb / 2, -gb / 2, gun, gb, gb)
                    .texOffs(IRON[0], IRON[1] + 8).addBox(gun / 2 - 0.5f, -gb / 2 - 0.4f, -gb / 2 - 0.4f, 1f, gb + 0.8f, gb + 0.8f),
                    PartPose.offset(gx, gy, z)); // right (+x)
            // Mirrors the right barrel. Its ring sits at -gun/2 - 0.5, the -x end, and its pivot
            // at -gx, at the barrel centre, so setting the part's x slides the whole barrel.
            mesh.getRoot().addOrReplaceChild("gun_l" + i, CubeListBuilder.create()
                    .texOffs(IRON[0], IRON[1]).addBox(-gun / 2, -gb / 2, -gb / 2, gun, gb, gb)
                    .texOffs(IRON[0], IRON[1] + 8).addBox(-gun / 2 - 0.5f, -gb / 2 - 0.4f, -gb / 2 - 0.4f, 1f, gb + 0.8f, gb + 0.8f),
                    PartPose.offset(-gx, gy, z)); // left (-x)
        }

        // ---- masts ----
        p.box(TRIM, -1.8f, -95, -40, 1.8f, -6, -36);
        p.box(TRIM, -2.3f, -125, -2.5f, 2.3f, -6, 2.5f);
        p.box(TRIM, -1.6f, -82, 40.5f, 1.6f, -15, 43.5f);
        // mast caps
        p.box(GOLD, -2.3f, -97, -40.5f, 2.3f, -95, -35.5f);
        p.box(GOLD, -2.8f, -127, -3, 2.8f, -125, 3);
        p.box(GOLD, -2.1f, -84, 39.5f, 2.1f, -82, 44.5f);
        // tops
        p.box(TRIM, -6, -65, -43, 6, -63, -33);
        p.box(TRIM, -7, -81, -5, 7, -79, 5);
        p.pair(TRIM, 6, -85, -5, 7, -81, 5);
        p.box(TRIM, -4.5f, -59, 37, 4.5f, -57, 47);
        // yards
        p.box(TRIM, -25, -60, -39, 25, -58, -37);
        p.box(TRIM, -25, -21, -39, 25, -19, -37);
        p.box(TRIM, -19, -93, -39, 19, -91, -37);
        p.box(TRIM, -30, -75, -1, 30, -73, 1);
        p.box(TRIM, -30, -25, -1, 30, -23, 1);
        p.box(TRIM, -24, -110, -1, 24, -108, 1);
        p.box(TRIM, -16, -124, -1, 16, -122, 1);
        p.box(TRIM, -17, -56, 41, 17, -54, 43);
        p.box(TRIM, -17, -29, 41, 17, -27, 43);
        p.box(TRIM, -12, -81, 41, 12, -79, 43);

        // ---- rigging: shrouds and stays ----
        p.shrouds(19, -11, -42, 1.8f, -64);
        p.shrouds(19, -11, -34, 1.8f, -64);
        p.shrouds(19, -11, -6, 2.3f, -80);
        p.shrouds(19, -11, 6, 2.3f, -80);
        p.shrouds(19, -18, 38, 1.6f, -58);
        p.shrouds(19, -18, 46, 1.6f, -58);
        // topmast shrouds from the tops
        p.shrouds(6, -65, -40, 1.5f, -92);
        p.shrouds(6, -65, -36, 1.5f, -92);
        p.shrouds(7, -81, -2, 2, -120);
        p.shrouds(7, -81, 2, 2, -120);
        // stays
        p.stay(-27.4f, -124.7f, -64, -38, 0.5f);
        p.stay(-20.9f, -108, -91, -38, 0.4f);
        p.stay(-10, -41, -80, -3, 0.5f);
        p.stay(-64, -38, -108, -3, 0.4f);
        p.stay(-40, 3, -58, 40, 0.4f);
        // 512 by 512 matches ShipModelParts.TEX_SIZE, the size of the shared sheet that all the
        // material offsets point into.
        return LayerDefinition.create(mesh, 512, 512);
    }

    @Override
    public void setupAnim(FlagshipUnit ship, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // each barrel sits on its own side and recoils inward, using the same x offsets as the mesh
        float r = WarshipModel.recoil(ship.recoilTicks, ageInTicks);
        float l = WarshipModel.recoil(ship.recoilTicksPort, ageInTicks);
        for (int i = 0; i < GUN_Z.length; i++) {
            float gx = (i % 2 == 0) ? LOWER_GUN_X : UPPER_GUN_X;
            // x is reset from the mesh offset rather than added to, so recoil never builds up over
            // frames. Subtracting r on the right and adding l on the left both pull the barrels
            // toward the centreline, and zero recoil returns them to their mesh positions.
            gunsRight[i].x = gx - r;
            gunsLeft[i].x = -gx + l;
        }
    }
}
