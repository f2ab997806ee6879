/*
 * Posts a cancellable EntityItemPickupEvent on the server when a player touches an item entity,
 * before ItemEntity.playerTouch runs.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.entity.player.EntityItemPickupEvent;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class ItemEntityEventsMixin {

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void ron$pickup(Player player, CallbackInfo ci) {
        // Cancelling skips the whole touch handling for this contact, so the item stays where it
        // is; client calls are not posted.
        if (!player.level().isClientSide())
            if (FabricEvents.post(new EntityItemPickupEvent(player, (ItemEntity) (Object) this)))
                ci.cancel();
    }
}
