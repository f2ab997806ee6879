// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Where the view is: the client puts it at the player's eyes each tick. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private Frustum cullFrustum;

    public Vec3 position() { return position; }
    public float xRot() { return xRot; }
    public float yRot() { return yRot; }
    public Frustum getCullFrustum() { return cullFrustum; }

    public void setPosition(Vec3 position) { this.position = position; }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Follows an entity's eyes. */
    public void follow(Entity entity) {
        setPosition(entity.getEyePosition());
        setRotation(entity.getYRot(), entity.getXRot());
    }
}
