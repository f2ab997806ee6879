// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;

/** A connected player on the server. Everything sent to it prints to stdout as "[name] text". */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final GameProfile profile;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.profile = profile;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public GameProfile getGameProfile() { return profile; }

    // level() stays typed Level: callers test it with instanceof ServerLevel
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println("[" + profile.getName() + "] " + (overlay ? "(overlay) " : "") + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** Changes the game mode; false when it already was that mode. */
    public boolean setGameMode(GameType mode) {
        if (!gameMode.changeGameModeForPlayer(mode)) return false;
        updateAbilities(mode);
        return true;
    }

    private void updateAbilities(GameType mode) {
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().flying = mode == GameType.SPECTATOR || (getAbilities().flying && mode == GameType.CREATIVE);
        getAbilities().mayBuild = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
    }

    public GameType gameMode() { return gameMode.getGameModeForPlayer(); }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    /** Teleport within the player's level (there is one level), then face yaw/pitch. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yaw, float pitch, boolean resetCamera) {
        // The level, relatives and resetCamera arguments are ignored; Minecraft moves the player
        // to another level when one is given.
        if (isPassenger()) stopRiding();
        teleportTo(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setYHeadRot(yaw);
        return true;
    }

    /** After respawn: keep the game mode. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // Only the game mode carries over; Minecraft also copies inventory and experience when
        // keepEverything is set.
        setGameMode(old.gameMode());
    }

    public CommandSourceStack createCommandSourceStack() {
        int permission = server.getPlayerList().isOp(profile) ? 4 : 0;
        return new CommandSourceStack(this::sendSystemMessage, position(), new Vec2(getXRot(), getYRot()), serverLevel(), permission,
            profile.getName(), Component.literal(profile.getName()), server, this);
    }

    /** Throws the stack from the player's hand height as an item entity in the level; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean thrownFromHand, Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }
}
