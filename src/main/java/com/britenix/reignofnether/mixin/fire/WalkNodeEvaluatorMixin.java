/*
 * Overrides walking path types for mobs that implement Unit, and leaves every other mob on normal
 * evaluation. A position reported as avoided by UnitStuckHandler becomes BLOCKED. Fire or magma at
 * the position or just below it becomes WALKABLE. A leaf block below becomes FIRE_IN_NEIGHBOR. In
 * every other case no value is set, and the original getPathType decides.
 */
package com.britenix.reignofnether.mixin.fire;

import com.britenix.reignofnether.resources.BlockUtils;
import com.britenix.reignofnether.unit.UnitStuckHandler;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WalkNodeEvaluator.class)
public abstract class WalkNodeEvaluatorMixin extends NodeEvaluator {

    // For units: block avoided positions, let them walk through fire and magma, and penalise standing on leaves
    @Inject(
            at = @At("HEAD"),
            method = "getPathType(Lnet/minecraft/world/level/pathfinder/PathfindingContext;III)Lnet/minecraft/world/level/pathfinder/PathType;",
            cancellable = true
    )
    private void ron$unitPathTypes(
            PathfindingContext pathfindingContext,
            int x,
            int y,
            int z,
            CallbackInfoReturnable<PathType> cir
    ) {
        // this.mob is inherited from NodeEvaluator. For non-units the method returns without
        // setting a value, so the vanilla result stands.
        if (!(this.mob instanceof Unit))
            return;

        // The avoided check comes first, so an avoided position stays BLOCKED even when it holds
        // fire or magma.
        if (UnitStuckHandler.isAvoided(this.mob, x, y, z)) {
            cir.setReturnValue(PathType.BLOCKED);
            return;
        }

        // One mutable position is reused: it reads the block below at y - 1 first, then moves to y
        // for the block at the position itself.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos(x, y - 1, z);
        BlockState bsBelow = pathfindingContext.getBlockState(mutablePos); // for leaf block checking on block below

        // allow pathing through fire or magma, either at this position or directly below it
        mutablePos.setY(y);
        Block b = pathfindingContext.getBlockState(mutablePos).getBlock();
        // Fire or magma takes precedence over leaves, so a leaf block below is only considered
        // when neither is present.
        if (b == Blocks.FIRE || bsBelow.getBlock() == Blocks.FIRE || b == Blocks.MAGMA_BLOCK || bsBelow.getBlock() == Blocks.MAGMA_BLOCK)
            cir.setReturnValue(PathType.WALKABLE);

        else if (BlockUtils.isLeafBlock(bsBelow))
            cir.setReturnValue(PathType.FIRE_IN_NEIGHBOR);
    }
}
