// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * The player of this client, paired with its player on the in-process server. Each tick it
 * takes any move the server made (teleports, knockback), walks by the movement keys and gives
 * its position and rotation back to the server player. Inventory and health are the server's.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private static final double WALK_SPEED = 0.2;
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    public ClientInput input = new ClientInput();
    private Vec3 lastSent;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        takeServerPosition();
    }

    /** This player on the server. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override
    public void tick() {
        tickCount++;
        if (lastSent == null || serverPlayer.position().distanceToSqr(lastSent) > 1.0E-6) takeServerPosition();
        input.tick(minecraft.options);
        if (minecraft.gui.screen() == null) walk(input.moveVector);
        serverPlayer.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        serverPlayer.setYHeadRot(getYHeadRot());
        lastSent = serverPlayer.position();
    }

    private void walk(Vec2 move) {
        if (move.x == 0 && move.y == 0) return;
        double yaw = Math.toRadians(getYRot());
        double dx = (move.x * Math.cos(yaw) - move.y * Math.sin(yaw)) * WALK_SPEED;
        double dz = (move.y * Math.cos(yaw) + move.x * Math.sin(yaw)) * WALK_SPEED;
        // Vertical motion is always zero and the speed is fixed here, so there is no gravity,
        // jumping or sprinting as in Minecraft.
        move(MoverType.SELF, new Vec3(dx, 0, dz));
    }

    private void takeServerPosition() {
        snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        setDeltaMovement(serverPlayer.getDeltaMovement());
        lastSent = serverPlayer.position();
    }

    @Override
    public Inventory getInventory() { return serverPlayer.getInventory(); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return serverPlayer.getItemBySlot(slot); }

    @Override
    public Abilities getAbilities() { return serverPlayer.getAbilities(); }

    @Override
    public boolean isCreative() { return serverPlayer.isCreative(); }

    @Override
    public boolean isSpectator() { return serverPlayer.isSpectator(); }

    @Override
    public boolean isLocalPlayer() { return true; }

    /** A chat line shown on this client: printed as the server player's are. */
    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    /** A line shown on this client, in the chat or on the action bar (overlay): printed as the server player's are. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean overlay) {
        System.out.println("[" + getName().getString() + "] " + (overlay ? "(overlay) " : "") + message.getString());
    }

    @Override
    public float getHealth() { return serverPlayer.getHealth(); }

    @Override
    public boolean hasEffect(Holder<MobEffect> effect) { return serverPlayer.hasEffect(effect); }

    @Override
    public boolean isAlive() { return serverPlayer.isAlive(); }
}
