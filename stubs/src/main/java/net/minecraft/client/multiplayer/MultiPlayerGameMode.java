// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The player's block actions, done on the in-process server player: breaking adds the block's
 * destroy progress each call until it reaches 1, then the server breaks the block.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private BlockPos destroyPos;
    private float destroyProgress;

    public MultiPlayerGameMode(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    public GameType getPlayerMode() { return serverPlayer.gameMode.getGameModeForPlayer(); }

    public boolean isDestroying() { return destroyPos != null; }

    public boolean continueDestroyBlock(BlockPos pos, Direction direction) {
        if (!pos.equals(destroyPos)) {
            destroyPos = pos.immutable();
            destroyProgress = 0;
        }
        BlockState state = serverPlayer.level().getBlockState(pos);
        if (state.isAir()) {
            stopDestroyBlock();
            return false;
        }
        destroyProgress += getPlayerMode() == GameType.CREATIVE ? 1.0F
                : state.getDestroyProgress(serverPlayer, serverPlayer.level(), pos);
        // No delay follows a break here; Minecraft waits five ticks before it starts on the next
        // block.
        if (destroyProgress >= 1.0F) {
            stopDestroyBlock();
            serverPlayer.gameMode.destroyBlock(pos);
        }
        return true;
    }

    public void stopDestroyBlock() {
        destroyPos = null;
        destroyProgress = 0;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand, hit);
    }
}
