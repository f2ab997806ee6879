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

    @Shadow private Vec3 f_90552_;
    @Shadow @Final private Vector3f f_90554_;
    @Shadow @Final private Vector3f f_90555_;
    @Shadow @Final private Vector3f f_90556_;
    @Shadow private boolean f_90560_;
    @Shadow private float f_90557_;
    @Shadow private float f_90558_;
    @Shadow private boolean f_90549_;
    @Shadow private BlockGetter f_90550_;
    @Shadow private Entity f_90551_;
    @Shadow private float f_90562_;
    @Shadow private float f_90563_;

    @Shadow protected void m_90568_(double pDistanceOffset, double pVerticalOffset, double pHorizontalOffset) {}
    @Shadow private double m_90566_(double pStartingDistance) { return pStartingDistance; }
    @Shadow protected void m_90581_(Vec3 pPos) {}
    @Shadow protected void m_90584_(double pX, double pY, double pZ) {}
    @Shadow protected void m_90572_(float pYRot, float pXRot) {}

    // in orthoview, moves the camera along its axes as usual but 20 blocks further back
    @Inject(method="move",at=@At("HEAD"),cancellable = true)
    protected void move(double pDistanceOffset, double pVerticalOffset, double pHorizontalOffset, CallbackInfo ci) {
        if (!OrthoviewClientEvents.isEnabled())
            return;
        // Cancelling skips the vanilla move, so the offset is applied once, not twice.
        ci.cancel();

        // Pulls the camera 20 blocks back along its look axis, which is negative in this call.
        pDistanceOffset -= 20;

        // The offset is turned from camera axes into world space: look, up and left vectors each
        // scaled by their offset and summed.
        double d0 = (double)this.f_90554_.x() * pDistanceOffset + (double)this.f_90555_.x() * pVerticalOffset + (double)this.f_90556_.x() * pHorizontalOffset;
        double d1 = (double)this.f_90554_.y() * pDistanceOffset + (double)this.f_90555_.y() * pVerticalOffset + (double)this.f_90556_.y() * pHorizontalOffset;
        double d2 = (double)this.f_90554_.z() * pDistanceOffset + (double)this.f_90555_.z() * pVerticalOffset + (double)this.f_90556_.z() * pHorizontalOffset;

        this.m_90581_(new Vec3(this.f_90552_.f_82479_ + d0, this.f_90552_.f_82480_ + d1, this.f_90552_.f_82481_ + d2));
    }

    // redo the setup with the camera detached in orthoview, then let the ruler view place it if that's active
    @Inject(method="setup", at=@At("TAIL"))
    public void setup(BlockGetter pLevel, Entity pEntity, boolean pDetached, boolean pThirdPersonReverse, float pPartialTick, CallbackInfo ci) {
        // Runs at the tail and redoes the whole vanilla setup, so every value set by vanilla is
        // overwritten here.
        this.f_90549_ = true;
        this.f_90550_ = pLevel;
        this.f_90551_ = pEntity;
        // Orthoview forces detached so the player's own model is drawn while the camera is away
        // from it.
        this.f_90560_ = pDetached || OrthoviewClientEvents.isEnabled();
        this.m_90572_(pEntity.m_5675_(pPartialTick), pEntity.m_5686_(pPartialTick));
        // Position is interpolated between last and current tick, and eye height between the two
        // stored heights, to keep motion smooth between ticks.
        this.m_90584_(Mth.m_14139_(pPartialTick, pEntity.f_19854_, pEntity.m_20185_()),
                Mth.m_14139_(pPartialTick, pEntity.f_19855_, pEntity.m_20186_()) + (double)Mth.m_14179_(pPartialTick, this.f_90563_, this.f_90562_),
                Mth.m_14139_(pPartialTick, pEntity.f_19856_, pEntity.m_20189_()));
        if (pDetached) {
            if (pThirdPersonReverse) {
                this.m_90572_(this.f_90558_ + 180.0F, -this.f_90557_);
            }

            // Detached camera is pulled back up to 4 blocks; the shadowed distance check may
            // shorten that to avoid walls.
            this.m_90568_(-this.m_90566_(4.0), 0.0D, 0.0D);
        } else if (pEntity instanceof LivingEntity && ((LivingEntity)pEntity).m_5803_()) {
            Direction direction = ((LivingEntity)pEntity).m_21259_();
            this.m_90572_(direction != null ? direction.m_122435_() - 180.0F : 0.0F, 0.0F);
            this.m_90568_(0.0D, 0.3D, 0.0D);
        }

        // Comes last so the ruler view overrides both the vanilla and orthoview placement.
        if (RulerView.isActive()) {
            this.f_90560_ = true;
            Vec3 camPos = RulerView.placeCamera(pLevel, pEntity, pPartialTick);
            this.m_90572_(RulerView.getCamYaw(), RulerView.getCamPitch());
            this.m_90581_(camPos);
        }
    }
}
