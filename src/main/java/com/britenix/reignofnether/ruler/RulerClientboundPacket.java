/*
 * Carries every server-to-client ruler update in one packet type made of an Action, a name list
 * and an int array; each factory fills the fields its action does not use with empty values.
 * encode writes the action, the name count, the names and the array, and the buffer constructor
 * reads them back in that order. handle then schedules the matching RulerClient call on the
 * client's main thread.
 */
package com.britenix.reignofnether.ruler;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

// Server -> client ruler state: the ruler list, gear tiers, own temporary blocks,
// ability state, and the start and end of ruler mode.
public class RulerClientboundPacket {

    private final Action action;
    private final List<String> names;
    private final int[] tiers;

    public enum Action { RULERS, TIERS, START, END, BLOCKS, ABILITIES }

    /**
     * A null target broadcasts the list to every player; otherwise only that player gets it.
     */
    public static void syncRulers(List<String> names, ServerPlayer target) {
        RulerClientboundPacket packet = new RulerClientboundPacket(Action.RULERS, names, new int[0]);
        if (target == null)
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        else
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target), packet);
    }

    // Cooldowns, escort count, horse and homecoming state - see RulerClient.setAbilities
    public static void syncAbilities(ServerPlayer target, int[] values) {
        // Six values in the order RulerClient.setAbilities expects; fewer are ignored on arrival.
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target),
                new RulerClientboundPacket(Action.ABILITIES, List.of(), values));
    }
    
    public static void syncTiers(ServerPlayer target, int[] tiers) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target),
                new RulerClientboundPacket(Action.TIERS, List.of(), tiers));
    }

    // This player's own temporary blocks; flat coord triples ride the int[] slot.
    public static void syncBlocks(ServerPlayer target, int[] coords) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target),
                new RulerClientboundPacket(Action.BLOCKS, List.of(), coords));
    }

    // Entering ruler mode
    public static void start(ServerPlayer target) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target),
                new RulerClientboundPacket(Action.START, List.of(), new int[0]));
    }

    // Leaving ruler mode
    public static void end(ServerPlayer target) {
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> target),
                new RulerClientboundPacket(Action.END, List.of(), new int[0]));
    }

    /**
     * The array is kept by reference, not copied; tiers also carries coordinates and ability
     * values depending on the action.
     */
    public RulerClientboundPacket(Action action, List<String> names, int[] tiers) {
        this.action = action;
        this.names = names;
        this.tiers = tiers;
    }

    /**
     * Must read in the same order encode writes, or every field after the first mismatch is
     * misread.
     */
    public RulerClientboundPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(Action.class);
        int n = buffer.readVarInt();
        this.names = new ArrayList<>();
        for (int i = 0; i < n; i++)
            this.names.add(buffer.readUtf());
        this.tiers = buffer.readVarIntArray();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(this.action);
        buffer.writeVarInt(this.names.size());
        for (String name : this.names)
            buffer.writeUtf(name);
        buffer.writeVarIntArray(this.tiers);
    }

    /**
     * enqueueWork moves the switch onto the main thread and DistExecutor runs it only on the
     * client side, so RulerClient is never touched elsewhere; the packet is marked handled at
     * once, before that work runs.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            switch (this.action) {
                case RULERS -> RulerClient.setRulers(this.names);
                case TIERS -> RulerClient.setTiers(this.tiers);
                case START -> RulerClient.onStart();
                case END -> RulerClient.onEnd();
                case BLOCKS -> RulerClient.setOwnBlocks(this.tiers);
                case ABILITIES -> RulerClient.setAbilities(this.tiers);
            }
        }));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
