// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The in-process "wire": a payload is encoded with its registered codec and decoded again on the other side. */
public final class LocalConnection {
    private LocalConnection() {}

    public static long sentToClient, sentToServer, dropped;

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, T payload, RegistryAccess registries) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registry.get(type);
        if (codec == null) throw new IllegalArgumentException("payload type not registered: " + type);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() != 0)
            throw new IllegalStateException("payload " + type + " left " + buf.readableBytes() + " bytes unread");
        return decoded;
    }
}
