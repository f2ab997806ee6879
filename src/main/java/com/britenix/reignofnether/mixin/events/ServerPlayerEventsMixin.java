/*
 * Hooks two ServerPlayer methods so they post events through FabricEvents, treating a true result
 * from post as a cancellation. A game mode change is checked before the method body runs. A drop
 * is checked only after its item entity already exists, so cancelling a drop must undo the spawned
 * entity.
 */
package com.britenix.reignofnether.mixin.events;

import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.entity.item.ItemTossEvent;
import com.britenix.reignofnether.forge.event.entity.player.PlayerEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerEventsMixin {

    /**
     * Runs at HEAD, so a cancelled PlayerChangeGameModeEvent stops the change before any state is
     * touched. Setting the return value to false also skips the original body.
     */
    @Inject(method = "setGameMode", at = @At("HEAD"), cancellable = true)
    private void ron$gameMode(GameType mode, CallbackInfoReturnable<Boolean> cir) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        // The event carries the current mode, read before any change, alongside the requested
        // mode.
        if (FabricEvents.post(new PlayerEvent.PlayerChangeGameModeEvent(self, self.gameMode(), mode)))
            cir.setReturnValue(false);
    }

    /** Posts an {@link ItemTossEvent} for each item the player drops; if the event is cancelled the dropped item
     *  entity is removed and no entity is returned. */
    @Inject(
            method = "drop(Lnet/minecraft/world/item/ItemStack;ZLnet/minecraft/util/Prediction;)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("RETURN"), cancellable = true
    )
    private void ron$toss(ItemStack stack, boolean thrownFromHand, Prediction prediction,
                          CallbackInfoReturnable<ItemEntity> cir) {
        // At RETURN the drop has already run. A null return value leaves no entity to report, so
        // no event is posted.
        ItemEntity item = cir.getReturnValue();
        if (item != null && FabricEvents.post(new ItemTossEvent(item, (ServerPlayer) (Object) this))) {
            // Discarding removes the entity the drop created, and the null return value keeps the
            // caller from using it.
            item.discard();
            cir.setReturnValue(null);
        }
    }
}
