/*
 * Carries players' building commands from client to server. Every action writes the same seven
 * fields in the same order, and the factories fill the fields an action does not use with fixed
 * defaults. handle runs on the server thread and acts only on the sender's own behalf: PLACE when
 * ownerName equals the sender's name, and production commands when the building at pos is a
 * ProductionBuilding the sender owns.
 */
package com.britenix.reignofnether.building;

import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;

/** Client → server: place a building, start or cancel production at one. */
public class BuildingServerboundPacket {

    public enum Action { PLACE, START_PRODUCTION, CANCEL_PRODUCTION }

    private final Action action;
    private final BlockPos pos;       // building origin
    private final String name;        // building name or item name
    private final Rotation rotation;
    private final String ownerName;
    private final int[] builderIds;
    private final boolean flag;       // PLACE: shift-queue; CANCEL_PRODUCTION: the item in progress

    public static void placeBuilding(String buildingName, BlockPos originPos, Rotation rotation, String ownerName,
                                     int[] builderIds, boolean queue) {
        PacketHandler.INSTANCE.sendToServer(new BuildingServerboundPacket(Action.PLACE, originPos, buildingName,
                rotation, ownerName, builderIds, queue));
    }

    public static void startProduction(BlockPos buildingOrigin, String itemName) {
        // Unused fields are filled with Rotation.NONE, an empty owner name and an empty id array,
        // so encode has a value for every field.
        PacketHandler.INSTANCE.sendToServer(new BuildingServerboundPacket(Action.START_PRODUCTION, buildingOrigin,
                itemName, Rotation.NONE, "", new int[0], false));
    }

    public static void cancelProduction(BlockPos buildingOrigin, String itemName, boolean first) {
        PacketHandler.INSTANCE.sendToServer(new BuildingServerboundPacket(Action.CANCEL_PRODUCTION, buildingOrigin,
                itemName, Rotation.NONE, "", new int[0], first));
    }

    public BuildingServerboundPacket(Action action, BlockPos pos, String name, Rotation rotation, String ownerName,
                                     int[] builderIds, boolean flag) {
        this.action = action;
        this.pos = pos;
        this.name = name;
        this.rotation = rotation;
        this.ownerName = ownerName;
        this.builderIds = builderIds;
        this.flag = flag;
    }

    // read in exactly the order encode writes
    public BuildingServerboundPacket(FriendlyByteBuf buffer) {
        this.action = buffer.readEnum(Action.class);
        this.pos = buffer.readBlockPos();
        this.name = buffer.readUtf();
        this.rotation = buffer.readEnum(Rotation.class);
        this.ownerName = buffer.readUtf();
        // The ids travel as a length-prefixed array of varints.
        this.builderIds = buffer.readVarIntArray();
        this.flag = buffer.readBoolean();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeEnum(action);
        buffer.writeBlockPos(pos);
        buffer.writeUtf(name);
        buffer.writeEnum(rotation);
        buffer.writeUtf(ownerName);
        buffer.writeVarIntArray(builderIds);
        buffer.writeBoolean(flag);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player, the command is ignored.
            if (player == null)
                return;
            String sender = player.getName().getString();
            switch (action) {
                // a player places only for themself
                case PLACE -> {
                    // A mismatched ownerName is ignored without reply, and the sender's own name
                    // is what gets passed on.
                    if (sender.equals(ownerName))
                        BuildingServerEvents.placeBuilding(name, player.level(), pos, rotation, sender, builderIds, flag);
                }
                case START_PRODUCTION, CANCEL_PRODUCTION -> {
                    // getBuildingAt also resolves a position inside a building. Anything that is
                    // not a ProductionBuilding owned by the sender is ignored.
                    if (!(BuildingServerEvents.getBuildingAt(pos) instanceof ProductionBuilding pb)
                            || !pb.ownerName.equals(sender))
                        return;
                    if (action == Action.START_PRODUCTION)
                        ProductionBuilding.startProductionItem(pb, name, pos);
                    else
                        ProductionBuilding.cancelProductionItem(pb, name, pos, flag);
                }
            }
        });
        // Marked handled straight away, outside the queued work.
        ctx.get().setPacketHandled(true);
        return true;
    }
}
