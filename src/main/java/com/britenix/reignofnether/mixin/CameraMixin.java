/*
 * Changes how the camera is set up and moved, through Shadow fields and methods that reach
 * Camera's private state. move is cancelled at its head while orthoview is on and redone with the
 * distance pushed 20 blocks further back. setup, injected at its tail, redoes the original body so
 * that orthoview also forces the camera detached. Its pull-back then goes through the injected
 * move and gains the extra 20. Last, an active ruler view overrides position and rotation.
 */
package com.britenix.reignofnether.mixin;

import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.ruler.RulerView;

import net.minecraft.client.Camera;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Changes the camera's setup and movement so that it is detached and pulled back while orthoview is on, and placed by the ruler view while that is active.
 */
@Mixin(Camera.class)
public class CameraMixin {

    /**
     * Bound to Camera's own private fields; writes here change the real camera.
     */
    @Shadow private Vec3 position;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;
    @Shadow private boolean detached;
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private boolean initialized;
    @Shadow private BlockGetter level;
    @Shadow private Entity entity;
    @Shadow private float eyeHeight;
    @Shadow private float eyeHeightOld;

    /**
     * These bodies are never run; calls go to Camera's methods, including any injections into
     * them.
     */
    @Shadow protected void move(double pDistanceOffset, double pVerticalOffset, double pHorizontalOffset) {}
    @Shadow private double getMaxZoom(double pStartingDistance) { return pStartingDistance; }
    @Shadow protected void setPosition(Vec3 pPos) {}
    @Shadow protected void setPosition(double pX, double pY, double pZ) {}
    @Shadow protected void setRotation(float pYRot, float pXRot) {}

    // in orthoview, moves the camera along its axes as usual but 20 blocks further back
    @Inject(method="move",at=@At("HEAD"),cancellable = true)
    protected void move(double pDistanceOffset, double pVerticalOffset, double pHorizontalOffset, CallbackInfo ci) {
        // Outside orthoview this returns without cancelling, so the original move runs.
        if (!OrthoviewClientEvents.isEnabled())
            return;
        ci.cancel();

        // A negative distance moves backwards along the forwards vector. A pull-back of 4 becomes
        // -24.
        pDistanceOffset -= 20;

        // Each component of the offset is a weighted sum of the camera's forwards, up and left
        // vectors.
        double d0 = (double)this.forwards.x() * pDistanceOffset + (double)this.up.x() * pVerticalOffset + (double)this.left.x() * pHorizontalOffset;
        double d1 = (double)this.forwards.y() * pDistanceOffset + (double)this.up.y() * pVerticalOffset + (double)this.left.y() * pHorizontalOffset;
        double d2 = (double)this.forwards.z() * pDistanceOffset + (double)this.up.z() * pVerticalOffset + (double)this.left.z() * pHorizontalOffset;

        this.setPosition(new Vec3(this.position.x + d0, this.position.y + d1, this.position.z + d2));
    }

    // redo the setup with the camera detached in orthoview, then let the ruler view place it if that's active
    @Inject(method="setup", at=@At("TAIL"))
    public void setup(BlockGetter pLevel, Entity pEntity, boolean pDetached, boolean pThirdPersonReverse, float pPartialTick, CallbackInfo ci) {
        // At the tail these assignments repeat what the original setup did, overwriting its
        // result.
        this.initialized = true;
        this.level = pLevel;
        this.entity = pEntity;
        // Orthoview detaches the camera like third person, even when the caller passed false.
        this.detached = pDetached || OrthoviewClientEvents.isEnabled();
        this.setRotation(pEntity.getViewYRot(pPartialTick), pEntity.getViewXRot(pPartialTick));
        // Position is interpolated between the previous and current tick, plus the interpolated
        // eye height.
        this.setPosition(Mth.lerp(pPartialTick, pEntity.xo, pEntity.getX()),
                Mth.lerp(pPartialTick, pEntity.yo, pEntity.getY()) + (double)Mth.lerp(pPartialTick, this.eyeHeightOld, this.eyeHeight),
                Mth.lerp(pPartialTick, pEntity.zo, pEntity.getZ()));
        if (this.detached) {
            if (pThirdPersonReverse) {
                this.setRotation(this.yRot + 180.0F, -this.xRot);
            }

            // Pulls back by whatever getMaxZoom returns for a starting distance of 4.
            this.move(-this.getMaxZoom(4.0), 0.0D, 0.0D);
        } else if (pEntity instanceof LivingEntity && ((LivingEntity)pEntity).isSleeping()) {
            Direction direction = ((LivingEntity)pEntity).getBedOrientation();
            // A sleeping entity faces opposite to its bed's orientation, or yaw 0 if there is
            // none.
            this.setRotation(direction != null ? direction.toYRot() - 180.0F : 0.0F, 0.0F);
            this.move(0.0D, 0.3D, 0.0D);
        }

        // Runs last, so the ruler view wins over orthoview and the sleeping pose. It marks the
        // camera detached.
        if (RulerView.isActive()) {
            this.detached = true;
            Vec3 camPos = RulerView.placeCamera(pLevel, pEntity, pPartialTick);
            this.setRotation(RulerView.getCamYaw(), RulerView.getCamPitch());
            this.setPosition(camPos);
        }
    }
}
