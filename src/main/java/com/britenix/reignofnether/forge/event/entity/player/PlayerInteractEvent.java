/*
 * Base for player interactions at a block position. It keeps the hand and the position, and
 * derives the held item and the level from the player each time they are asked for.
 * RightClickBlock adds two results, one for using the block and one for using the item, and both
 * start at DEFAULT.
 */
package com.britenix.reignofnether.forge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * Reads the hand slot when called rather than when the event was built, so a change to the
     * player's hand in between shows up here.
     */
    public ItemStack getItemStack() {
        return getEntity().getItemInHand(hand);
    }

    public Level getLevel() {
        return getEntity().level();
    }

    /** Cancelable; DENY on the block or the item stops using that one. */
    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * These two results are separate from the Result inherited from Event; setResult does not
         * change them, and these setters do not change it.
         */
        private Result useBlock = Result.DEFAULT;
        private Result useItem = Result.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, Direction face) {
            super(player, hand, pos, face);
        }

        public Result getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(Result useBlock) {
            this.useBlock = useBlock;
        }

        public Result getUseItem() {
            return useItem;
        }

        public void setUseItem(Result useItem) {
            this.useItem = useItem;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
