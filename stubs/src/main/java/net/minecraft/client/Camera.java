// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Where the view is: the client sets it up at the player's eyes each tick (pulled back when detached). */
public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);
    private float xRot, yRot;
    private boolean detached;
    private float eyeHeight, eyeHeightOld;
    private Frustum cullFrustum;

    public Vec3 position() { return position; }
    public float xRot() { return xRot; }
    public float yRot() { return yRot; }
    public Vector3fc forwardVector() { return forwards; }
    public Frustum getCullFrustum() { return cullFrustum; }

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.eyeHeightOld = this.eyeHeight;
        this.eyeHeight = entity.getEyeHeight();
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + Mth.lerp(partialTick, eyeHeightOld, eyeHeight),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        if (detached) {
            if (thirdPersonReverse) setRotation(yRot + 180.0F, -xRot);
            // Always pulls back the full 4 blocks, because getMaxZoom here ignores blocks;
            // Minecraft shortens the distance where a wall is in the way.
            move(-getMaxZoom(4.0), 0.0, 0.0);
        }
    }

    /** Follows an entity's eyes (first person). */
    public void follow(Entity entity) {
        setup(entity.level(), entity, false, false, 1.0F);
    }

    /** Moves along the camera's own axes: forwards, up, left. */
    protected void move(double distanceOffset, double verticalOffset, double horizontalOffset) {
        double dx = forwards.x() * distanceOffset + up.x() * verticalOffset + left.x() * horizontalOffset;
        double dy = forwards.y() * distanceOffset + up.y() * verticalOffset + left.y() * horizontalOffset;
        double dz = forwards.z() * distanceOffset + up.z() * verticalOffset + left.z() * horizontalOffset;
        setPosition(new Vec3(position.x + dx, position.y + dy, position.z + dz));
    }

    /** Nothing blocks the view in the stand-in: the full distance. */
    private double getMaxZoom(double startingDistance) { return startingDistance; }

    protected void setPosition(Vec3 position) { this.position = position; }

    protected void setPosition(double x, double y, double z) { setPosition(new Vec3(x, y, z)); }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        Quaternionf q = new Quaternionf().rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        forwards.set(0, 0, -1).rotate(q);
        up.set(0, 1, 0).rotate(q);
        left.set(-1, 0, 0).rotate(q);
    }
}
