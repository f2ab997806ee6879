/*
 * Replaces the held-shield rendering of a brute unit that is holding up its shield. The hook runs
 * before the layer's own arm-and-item submission. For any other entity, item or shield state it
 * returns at once and the default path runs. For a raised shield it cancels the default, moves the
 * pose to the hand, turns and offsets the shield, and submits the item state itself.
 */
package com.britenix.reignofnether.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;
import com.britenix.reignofnether.unit.units.piglins.BruteUnit;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brute shield pose: when a brute holds up its shield, replace the default held-item
 * rendering with a raised-shield pose (rotated and translated into place) before submitting.
 */
@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {

    @Inject(
        method = "submitArmWithItem(Lnet/minecraft/client/renderer/entity/state/ArmedEntityRenderState;Lnet/minecraft/client/renderer/item/ItemStackRenderState;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ron$bruteShield(ArmedEntityRenderState state, ItemStackRenderState itemState, ItemStack itemStack,
                                 HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector nodeCollector, int lightCoords,
                                 CallbackInfo ci) {
        // All four must hold: a unit render state, a brute entity, a shield stack and the raised
        // flag.
        if (!(state instanceof UnitRenderState unitState)
            || !(unitState.entity instanceof BruteUnit brute)
            || itemStack.is(Items.SHIELD) == false
            || !brute.isHoldingUpShield)
            return;

        // Cancelled before the empty check, so an empty item state with a raised shield draws
        // nothing at all.
        ci.cancel();
        if (itemState.isEmpty())
            return;
        poseStack.pushPose();
        ((ArmedModel)((ItemInHandLayer)(Object)this).getParentModel()).translateToHand(state, arm, poseStack);
        poseStack.rotateDegrees(Axis.XP, -90.0f);
        poseStack.rotateDegrees(Axis.YP, 90.0f);
        boolean leftHand = arm == HumanoidArm.LEFT;

        // The sideways offset is 1 / 2.5 = 0.4 toward the hand's side: -0.4 for the left arm and
        // 0.4 for the right.
        poseStack.translate((leftHand ? -1 : 1) / 2.5f, 0.125f, -0.225F);
        itemState.submit(poseStack, nodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
