/*
 * Carries resource changes from server to client. The static senders build a packet of one Action,
 * encode writes it, and the FriendlyByteBuf constructor reads it back on the client. handle then
 * passes it to ResourcesClientEvents on the client's main thread. How much goes on the wire
 * depends on the action, so the decoder and encode must test the actions in the same order.
 * warnInsufficientResources sends no packet of this class; it puts a translated overlay message
 * straight onto the owner's screen.
 */
package com.britenix.reignofnether.resources;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** Resource stocks and gathering texts, server to client. */
public class ResourcesClientboundPacket {

    public enum Action { SYNC, REMOVE, CLEAR, FLOATING_TEXT }

    /**
     * Fields that an action does not send keep these defaults after decoding; for example, a CLEAR
     * packet arrives with an empty owner, zero amounts and pos ZERO.
     */
    private final Action action;
    private String ownerName = "";
    private int food = 0;
    private int wood = 0;
    private int ore = 0;
    private BlockPos pos = BlockPos.ZERO;

    private ResourcesClientboundPacket(Action action) {
        this.action = action;
    }

    /**
     * Copies the four values out of res, so changing res after this call does not change the
     * packet.
     */
    private static ResourcesClientboundPacket of(Action action, Resources res) {
        ResourcesClientboundPacket p = new ResourcesClientboundPacket(action);
        p.ownerName = res.ownerName;
        p.food = res.food;
        p.wood = res.wood;
        p.ore = res.ore;
        return p;
    }

    /** A null target sends to every player. */
    public static void syncResources(Resources res, @Nullable ServerPlayer target) {
        PacketHandler.send(of(Action.SYNC, res), target);
    }

    public static void removeResources(String ownerName) {
        ResourcesClientboundPacket p = new ResourcesClientboundPacket(Action.REMOVE);
        p.ownerName = ownerName;
        PacketHandler.send(p, null);
    }

    public static void clear(@Nullable ServerPlayer target) {
        PacketHandler.send(new ResourcesClientboundPacket(Action.CLEAR), target);
    }

    /** Shows "+N" texts for the gathered resources at pos, to everyone. */
    public static void showFloatingText(Resources res, BlockPos pos) {
        ResourcesClientboundPacket p = of(Action.FLOATING_TEXT, res);
        p.pos = pos;
        PacketHandler.send(p, null);
    }

    /**
     * Tells the owner which resources they lack. Each flag says whether the owner has enough of
     * that resource; the ones that are false are named. Bots and absent players get nothing.
     */
    public static void warnInsufficientResources(String ownerName, boolean food, boolean wood, boolean ore) {
        ServerPlayer player = findPlayer(ownerName);
        if (player == null)
            return;
        List<String> lacking = new ArrayList<>();
        if (!food)
            lacking.add("food");
        if (!wood)
            lacking.add("wood");
        if (!ore)
            lacking.add("ore");
        if (lacking.isEmpty())
            return;
        // Each further name is folded in with the list key, so lacking food, wood and ore nests as
        // list(list(food, wood), ore); with only one lack, the bare name is used.
        Component names = Component.translatable("resources.reignofnether." + lacking.get(0));
        for (int i = 1; i < lacking.size(); i++)
            names = Component.translatable("resources.reignofnether.list", names,
                    Component.translatable("resources.reignofnether." + lacking.get(i)));
        player.sendOverlayMessage(Component.translatable("resources.reignofnether.insufficient", names));
    }

    private static @Nullable ServerPlayer findPlayer(String name) {
        for (ServerPlayer sp : com.britenix.reignofnether.player.PlayerServerEvents.players)
            if (sp.getName().getString().equals(name))
                return sp;
        return null;
    }

    public ResourcesClientboundPacket(FriendlyByteBuf buf) {
        // The layout is the action, then the owner for all but CLEAR, then food, wood and ore for
        // SYNC and FLOATING_TEXT, then pos for FLOATING_TEXT only.
        this.action = buf.readEnum(Action.class);
        if (this.action == Action.CLEAR)
            return;
        this.ownerName = buf.readUtf();
        if (this.action == Action.REMOVE)
            return;
        this.food = buf.readInt();
        this.wood = buf.readInt();
        this.ore = buf.readInt();
        if (this.action == Action.FLOATING_TEXT)
            this.pos = buf.readBlockPos();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(this.action);
        if (this.action == Action.CLEAR)
            return;
        buf.writeUtf(this.ownerName);
        if (this.action == Action.REMOVE)
            return;
        buf.writeInt(this.food);
        buf.writeInt(this.wood);
        buf.writeInt(this.ore);
        if (this.action == Action.FLOATING_TEXT)
            buf.writeBlockPos(this.pos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued for the main thread, and DistExecutor runs it only on a client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Built for every action, but only SYNC and FLOATING_TEXT read it; for the others it
            // holds the default values.
            Resources res = new Resources(this.ownerName, this.food, this.wood, this.ore);
            switch (this.action) {
                case SYNC -> ResourcesClientEvents.syncResources(res);
                case REMOVE -> ResourcesClientEvents.removeResources(this.ownerName);
                case CLEAR -> ResourcesClientEvents.clear();
                case FLOATING_TEXT -> ResourcesClientEvents.addFloatingTextsFromResources(res, this.pos);
            }
        }));
        // Marked as handled right away, while the queued work may still be waiting to run.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
