/*
 * Client-side static helpers build a packet holding an action, a block position and a gear slot,
 * and send it to the server through PacketHandler. The buffer constructor and encode() must keep
 * the same field order. On the server, handle() queues work that takes the sending player and
 * routes the action to RulerServer for descend, ascend, gear upgrades and tier sync, or to
 * RulerAbilities for using and learning abilities. Every packet carries all three fields, so
 * actions that ignore the position or slot still send BlockPos.ZERO and SWORD.
 */
package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client -> server: descend or ascend, upgrade a gear slot, ask for the
 * tier sync, or use / learn an ability.
 */
public class RulerServerboundPacket {

    /**
     * writeEnum sends the constant's ordinal, so reordering or inserting constants changes the
     * wire format, and client and server must share the same list.
     */
    public enum Action { DESCEND, ASCEND, UPGRADE, REQUEST,
        CRY, ESCORT, HORSE, HOME, LEARN_CRY, LEARN_ESCORT, LEARN_HORSE, LEARN_HOME }

    private final Action action;
    private final BlockPos pos;
    private final RulerGear.Slot slot;

    public static void descend(BlockPos pos) {
        PacketHandler.INSTANCE.sendToServer(new RulerServerboundPacket(
                Action.DESCEND, pos, RulerGear.Slot.SWORD));
    }

    public static void ascend() {
        PacketHandler.INSTANCE.sendToServer(new RulerServerboundPacket(
                Action.ASCEND, BlockPos.ZERO, RulerGear.Slot.SWORD));
    }

    public static void upgrade(RulerGear.Slot slot) {
        PacketHandler.INSTANCE.sendToServer(new RulerServerboundPacket(
                Action.UPGRADE, BlockPos.ZERO, slot));
    }

    public static void request() {
        PacketHandler.INSTANCE.sendToServer(new RulerServerboundPacket(
                Action.REQUEST, BlockPos.ZERO, RulerGear.Slot.SWORD));
    }

    public static void ability(RulerAbilities.Ability ability) {
        // A switch expression over the enum with no default must cover every Ability, so adding an
        // Ability stops compilation here and in learn() until it is mapped.
        Action action = switch (ability) {
            case CRY -> Action.CRY;
            case ESCORT -> Action.ESCORT;
            case HORSE -> Action.HORSE;
            case HOME -> Action.HOME;
        };
        PacketHandler.INSTANCE.sendToServer(new RulerServerboundPacket(
                action, BlockPos.ZERO, RulerGear.Slot.SWORD));
    }

    public static void learn(RulerAbilities.Ability ability) {
        Action action = switch (ability) {
            case CRY -> Action.LEARN_CRY;
            case ESCORT -> Action.LEARN_ESCORT;
            case HORSE -> Action.LEARN_HORSE;
            case HOME -> Action.LEARN_HOME;
        };
        PacketHandler.INSTANCE.sendToServer(new RulerServerboundPacket(
                action, BlockPos.ZERO, RulerGear.Slot.SWORD));
    }

    public RulerServerboundPacket(Action action, BlockPos pos, RulerGear.Slot slot) {
        this.action = action;
        this.pos = pos;
        this.slot = slot;
    }

    /**
     * Reads in exactly the order encode() writes: action, then position, then slot. Any mismatch
     * would misread every field after it.
     */
    public RulerServerboundPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(Action.class);
        this.pos = buffer.readBlockPos();
        this.slot = buffer.readEnum(RulerGear.Slot.class);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(this.action);
        buffer.writeBlockPos(this.pos);
        buffer.writeEnum(this.slot);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The work runs later on the server's work queue, not in the network handler. The sender
        // can be null, and then the packet is dropped without effect.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;
            switch (this.action) {
                case DESCEND -> RulerServer.descend(player, this.pos);
                case ASCEND -> RulerServer.ascend(player);
                case UPGRADE -> RulerServer.upgrade(player, this.slot);
                case REQUEST -> RulerServer.syncTiers(player);
                case CRY -> RulerAbilities.use(player, RulerAbilities.Ability.CRY);
                case ESCORT -> RulerAbilities.use(player, RulerAbilities.Ability.ESCORT);
                case HORSE -> RulerAbilities.use(player, RulerAbilities.Ability.HORSE);
                case HOME -> RulerAbilities.use(player, RulerAbilities.Ability.HOME);
                case LEARN_CRY -> RulerAbilities.upgrade(player, RulerAbilities.Ability.CRY);
                case LEARN_ESCORT -> RulerAbilities.upgrade(player, RulerAbilities.Ability.ESCORT);
                case LEARN_HORSE -> RulerAbilities.upgrade(player, RulerAbilities.Ability.HORSE);
                case LEARN_HOME -> RulerAbilities.upgrade(player, RulerAbilities.Ability.HOME);
            }
        });
        // Marked handled straight away, before the queued work has run.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
