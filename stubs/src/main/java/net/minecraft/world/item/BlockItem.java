// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An item that places a block. The block may be named by id and looked up when first needed. */
public class BlockItem extends Item {
    private Block block;
    private final Identifier blockId;

    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; this.blockId = null; }
    BlockItem(Identifier blockId, Properties properties) { super(properties); this.blockId = blockId; }

    public Block getBlock() {
        if (block == null && blockId != null) block = BuiltInRegistries.BLOCK.getValue(blockId);
        return block;
    }

    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext context) {
        Block b = getBlock();
        if (b == null || context.getLevel() == null) return InteractionResult.FAIL;
        // Places the default state, ignoring placement rules and facing, unlike Minecraft.
        BlockState state = b.defaultBlockState();
        if (!placeBlock(context, state)) return InteractionResult.FAIL;
        if (context.getPlayer() == null || !context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }
}
