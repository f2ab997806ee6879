package com.britenix.reignofnether.unit.modelling.models;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * Shared part-building helpers for the faction ship models.
 */
public final class ShipModelParts {

    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("reignofnether", "textures/entities/ship_unit.png");
    public static final int TEX_SIZE = 512;

    // texture offsets of each material on the shared sheet
    public static final int[] HULL = {0, 0};
    /**
     * Each material is an {u, v} pair; every array is read through indices 0 and 1, and the gun
     * collar reads IRON at v + 8.
     */
    public static final int[] DECK = {0, 160};
    public static final int[] TRIM = {0, 320};
    public static final int[] IRON = {0, 448};
    public static final int[] GOLD = {0, 480};
    public static final int[] RED = {128, 480};
    public static final int[] WHITE = {256, 480};
    public static final int[] BLACK = {384, 480};

    private final PartDefinition root;
    /**
     * Gives every unnamed part a unique "p" name, so no addOrReplaceChild call replaces an earlier
     * part; the counter is per instance, so one instance should build each mesh.
     */
    private int counter = 0;

    public ShipModelParts(PartDefinition root) {
        this.root = root;
    }

    /** an axis-aligned box from corner (x0, y0, z0) to (x1, y1, z1) */
    public PartDefinition box(int[] mat, float x0, float y0, float z0, float x1, float y1, float z1) {
        return root.addOrReplaceChild("p" + counter++, cube(mat, x0, y0, z0, x1, y1, z1), PartPose.ZERO);
    }

    /** a box and its mirror across x */
    public void pair(int[] mat, float x0, float y0, float z0, float x1, float y1, float z1) {
        box(mat, x0, y0, z0, x1, y1, z1);
        // The mirror swaps and negates the x bounds so that x0 < x1 still holds; e.g. 19..20.4
        // mirrors to -20.4..-19.
        box(mat, -x1, y0, z0, -x0, y1, z1);
    }

    /** a box part with an explicit name */
    public PartDefinition named(String name, int[] mat, float x0, float y0, float z0, float x1, float y1, float z1) {
        // An explicit name can collide with an earlier part and replace it, including a "p<n>"
        // name already handed out by box.
        return root.addOrReplaceChild(name, cube(mat, x0, y0, z0, x1, y1, z1), PartPose.ZERO);
    }

    /** a square spar pivoting at (px, py, pz), running up (-y) by length, then rotated about x and z */
    public void spar(int[] mat, float px, float py, float pz, float thickness, float length, float xRot, float zRot) {
        float h = thickness / 2;
        // The box extends along -y from the pivot, so the rotation swings the spar about its base
        // point.
        root.addOrReplaceChild("p" + counter++, CubeListBuilder.create().texOffs(mat[0], mat[1])
                        .addBox(-h, -length, -h, thickness, length, thickness),
                PartPose.offsetAndRotation(px, py, pz, xRot, 0, zRot));
    }

    /** a mirrored pair of shrouds from the side at (sideX, sideY) up to the mast at (mastX, mastY) */
    public void shrouds(float sideX, float sideY, float z, float mastX, float mastY) {
        double dx = sideX - mastX, dy = sideY - mastY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // atan2(dx, dy) measures from the y axis; the spar points along -y, so rotating by -angle
        // aims its tip at the mast. For side (19,-11) and mast (1.8,-64), dx = 17.2, dy = 53,
        // giving a length of about 55.7.
        float angle = (float) Math.atan2(dx, dy);
        spar(TRIM, sideX, sideY, z, 0.4F, length, 0, -angle);
        // The mirrored spar uses the opposite angle because the x distance changes sign.
        spar(TRIM, -sideX, sideY, z, 0.4F, length, 0, angle);
    }

    /** a stay in the y-z plane from (y0, z0) to (y1, z1) */
    public void stay(float y0, float z0, float y1, float z1, float thickness) {
        float dy = y1 - y0, dz = z1 - z0;
        float length = (float) Math.sqrt(dy * dy + dz * dz);
        // Negating both terms aims the default -y direction from (y0,z0) toward (y1,z1); x and z
        // rotation are not mixed, so the stay stays in the y-z plane at x = 0.
        float xRot = (float) Math.atan2(-dz, -dy);
        spar(TRIM, 0, y0, z0, thickness, length, xRot, 0);
    }

    /** a mirrored pair split along z into equal pieces no longer than maxLength */
    public void strip(int[] mat, float x0, float y0, float z0, float x1, float y1, float z1, float maxLength) {
        // With ceil, no piece exceeds maxLength; z1 must be greater than z0, since a zero span
        // gives no pieces and a reversed span makes the piece count negative or zero.
        int pieces = (int) Math.ceil((z1 - z0) / maxLength);
        float step = (z1 - z0) / pieces;
        for (int i = 0; i < pieces; i++) {
            pair(mat, x0, y0, z0 + step * i, x1, y1, z0 + step * (i + 1));
        }
    }

    private static CubeListBuilder cube(int[] mat, float x0, float y0, float z0, float x1, float y1, float z1) {
        // The size is given as the difference of the corners, so each "1" coordinate should be at
        // least as large as its "0" coordinate.
        return CubeListBuilder.create().texOffs(mat[0], mat[1])
                .addBox(x0, y0, z0, x1 - x0, y1 - y0, z1 - z0);
    }
}
