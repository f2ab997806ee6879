package com.britenix.reignofnether.building.walls;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/** Server → client: a wall cannon was aimed (or fired) at a point. Clients turn the barrel toward it. */
public class WallCannonClientboundPacket {

    // Which cannon: the origin of the wall it sits on.
    private final BlockPos wallOrigin;
    // The aimed point on the ground plane — turned into a facing relative to the bastion centre.
    private final double aimX;
    private final double aimZ;
    // True when the cannon fires, snapping the barrel to the aim and starting the recoil.
    private final boolean fired;

    /**
     * Sent to every client, not only those nearby, so all clients keep this barrel's facing in
     * sync.
     */
    public static void aim(BlockPos wallOrigin, double aimX, double aimZ, boolean fired) {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new WallCannonClientboundPacket(wallOrigin, aimX, aimZ, fired));
    }

    public WallCannonClientboundPacket(BlockPos wallOrigin, double aimX, double aimZ, boolean fired) {
        this.wallOrigin = wallOrigin;
        this.aimX = aimX;
        this.aimZ = aimZ;
        this.fired = fired;
    }

    /**
     * Reads fields in exactly the order encode writes them: position, aimX, aimZ, fired. The two
     * methods must change together.
     */
    public WallCannonClientboundPacket(final FriendlyByteBuf buffer) {
        this.wallOrigin = buffer.readBlockPos();
        this.aimX = buffer.readDouble();
        this.aimZ = buffer.readDouble();
        this.fired = buffer.readBoolean();
    }

    /**
     * This write order is the wire format, so keep it matched field for field with the buffer
     * constructor.
     */
    public void encode(final FriendlyByteBuf buffer) {
        buffer.writeBlockPos(this.wallOrigin);
        buffer.writeDouble(this.aimX);
        buffer.writeDouble(this.aimZ);
        buffer.writeBoolean(this.fired);
    }

    /**
     * The work runs on the main thread, and only on the client, so a dedicated server never loads
     * WallCannonRenderer.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> WallCannonRenderer.onAim(this.wallOrigin, this.aimX, this.aimZ, this.fired)));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
