// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import org.joml.Quaternionf;

/** A node of a baked model: its pose, its boxes and its named children. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    /**
     * Never read in this stub. In the game, render skips drawing this part's own boxes when this
     * is set, but still renders its children.
     */
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final boolean lenient;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this(cubes, children, false);
    }

    private ModelPart(List<Cube> cubes, Map<String, ModelPart> children, boolean lenient) {
        this.cubes = cubes;
        this.children = children;
        this.lenient = lenient;
    }

    /** An empty part whose missing children are made empty on first lookup. */
    static ModelPart lenient() {
        return new ModelPart(new ArrayList<>(), new LinkedHashMap<>(), true);
    }

    /**
     * Only lenient parts make a missing child, and the game has no such parts. The game's getChild
     * throws for any name it does not hold.
     */
    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            if (!lenient) throw new NoSuchElementException("Can't find part " + name);
            child = lenient();
            children.put(name, child);
        }
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public Map<String, ModelPart> getChildren() {
        return children;
    }

    public List<Cube> getCubes() {
        return cubes;
    }

    public boolean isEmpty() {
        return cubes.isEmpty();
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot, xScale, yScale, zScale);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void copyFrom(ModelPart other) {
        loadPose(other.storePose());
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** This part and all its descendants, depth first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        visit(all::add);
        return all;
    }

    private void visit(Consumer<ModelPart> visitor) {
        visitor.accept(this);
        for (ModelPart child : children.values()) child.visit(visitor);
    }

    /** Applies this part's offset (in 1/16 block), rotation and scale to the stack. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0)
            poseStack.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1)
            poseStack.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        render(poseStack, consumer, light, overlay, -1);
    }

    /** Walks the tree applying each pose; no vertices are drawn by the stand-in. */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (ModelPart child : children.values()) child.render(poseStack, consumer, light, overlay, color);
        poseStack.popPose();
    }

    /** A box in part space (1/16 block units). */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;
        public final int texU, texV;
        public final boolean mirror;

        /**
         * Keeps only the bounds, the texture offset and the mirror flag. The game's cube also
         * builds its textured faces from the texture size, which this stub never takes.
         */
        public Cube(int texU, int texV, float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ,
                    boolean mirror) {
            this.texU = texU;
            this.texV = texV;
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = minX + sizeX;
            this.maxY = minY + sizeY;
            this.maxZ = minZ + sizeZ;
            this.mirror = mirror;
        }
    }
}
