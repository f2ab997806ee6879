package com.britenix.reignofnether.forge.network.simple;

import com.britenix.reignofnether.forge.network.NetworkDirection;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * The {@code SimpleImpl} channel recreated over Fabric networking: messages are marshalled as bytes through one
 * pair of registered packets ({@link ToServer} / {@link ToClient}), and the typed builder + {@link #send} / {@link #sendToServer}
 * plus the {@code messageBuilder(class, id, dir).encoder().decoder().consumer().add()} registration mirror Forge's signatures.
 */
public final class SimpleChannel {
	/**
	 * Ids and classes are each one-to-one; registering a repeated id or class replaces the earlier
	 * entry.
	 */
	private final Map<Integer, Kind<?>> byId = new HashMap<>();
	private final Map<Class<?>, Kind<?>> byClass = new HashMap<>();

	/** The running server; {@link PacketDistributor} reaches it through {@link #server()}. */
	private static @Nullable MinecraftServer server;

	/** The client's registry access — a {@code RegistryFriendlyByteBuf} client-side needs it. */
	static @Nullable RegistryAccess clientRegistries;

	/**
	 * The two payload types are registered once per process, however many channels are built.
	 */
	private static boolean payloadsRegistered = false;

	public static @Nullable MinecraftServer server() {
		return server;
	}

	public static void setServer(@Nullable MinecraftServer s) {
		server = s;
	}

	public static void setClientRegistries(@Nullable RegistryAccess r) {
		clientRegistries = r;
	}

	/* ---- sent/received packet counters, snapshotted and reset by takeStats ---- */
	private static final List<SimpleChannel> channels = new CopyOnWriteArrayList<>();
	/** Message ids counted in the stats; higher ids are not tracked. */
	private static final int STAT_IDS = 256;
	/**
	 * Shared by every channel and indexed by message id, so two channels using the same id share a
	 * counter.
	 */
	private static final AtomicLongArray sentCount = new AtomicLongArray(STAT_IDS), sentBytes = new AtomicLongArray(STAT_IDS),
			recvCount = new AtomicLongArray(STAT_IDS), recvBytes = new AtomicLongArray(STAT_IDS);

	private static void count(AtomicLongArray counts, AtomicLongArray bytes, int id, int size, int times) {
		// Ids outside 0..255 and sends to no one are left out of the stats.
		if (id < 0 || id >= STAT_IDS || times <= 0) return;
		counts.addAndGet(id, times);
		// Widened to long before multiplying: a 2,000,000-byte message sent to 2,000 players is
		// 4,000,000,000 bytes, past int.
		bytes.addAndGet(id, (long) size * times);
	}

	/** Snapshot-and-reset one direction's accumulated packet counts as one log-ready line. */
	public static String takeStats(boolean sent) {
		AtomicLongArray counts = sent ? sentCount : recvCount, bytes = sent ? sentBytes : recvBytes;
		long total = 0, totalBytes = 0;
		List<long[]> rows = new ArrayList<>();
		for (int id = 0; id < STAT_IDS; id++) {
			// getAndSet reads and resets each slot at once, so counts arriving during the snapshot
			// land in the next one.
			long n = counts.getAndSet(id, 0), b = bytes.getAndSet(id, 0);
			if (n == 0) continue;
			total += n; totalBytes += b; rows.add(new long[]{id, n, b});
		}
		// Largest byte total first; at most the top six are named.
		rows.sort((x, y) -> Long.compare(y[2], x[2]));
		StringBuilder sb = new StringBuilder(total + " packets " + totalBytes + " bytes");
		for (int i = 0; i < Math.min(6, rows.size()); i++)
			sb.append(i == 0 ? "; biggest: " : ", ").append(nameOf((int) rows.get(i)[0]))
					.append(" x").append(rows.get(i)[1]).append(' ').append(rows.get(i)[2]).append('B');
		return sb.toString();
	}

	/**
	 * Takes the first channel with this id; "#id" when none has it.
	 */
	private static String nameOf(int id) {
		for (SimpleChannel channel : channels) {
			Kind<?> kind = channel.byId.get(id);
			if (kind != null) return kind.cls().getSimpleName();
		}
		return "#" + id;
	}

	/** Dispatch an inbound clientbound payload on the client to every channel that registered {@code id}. */
	public static void receiveOnClient(int id, byte[] data, Executor gameThread, @Nullable RegistryAccess registries) {
		// Counted even when no channel has the id, so unknown ids still show in the stats.
		count(recvCount, recvBytes, id, data.length, 1);
		for (SimpleChannel channel : channels)
			if (channel.byId.containsKey(id)) channel.receive(id, data, NetworkDirection.PLAY_TO_CLIENT, null, gameThread, registries);
	}

	public SimpleChannel() {
		// Every channel ever built stays in the shared list and keeps receiving.
		channels.add(this);
		if (!payloadsRegistered) {
			payloadsRegistered = true;
			PayloadTypeRegistry.serverboundPlay().register(ToServer.TYPE, CODEC_C2S());
			PayloadTypeRegistry.clientboundPlay().register(ToClient.TYPE, CODEC_S2C());
			/* Only the server can receive a serverbound payload, so its only job is to dispatch to every channel's server-bound handler. */
			ServerPlayNetworking.registerGlobalReceiver(ToServer.TYPE, (payload, context) -> {
				for (SimpleChannel channel : channels)
					if (channel.byId.containsKey(payload.id()))
						channel.receive(payload.id(), payload.data(), NetworkDirection.PLAY_TO_SERVER, context.player(),
								context.server(), context.server().registryAccess());
			});
		}
	}

	@SuppressWarnings("unchecked")
	private static StreamCodec<RegistryFriendlyByteBuf, ToServer> CODEC_C2S() {
		// The codec is written against FriendlyByteBuf; because RegistryFriendlyByteBuf extends
		// it, the unchecked cast works at run time.
		return (StreamCodec<RegistryFriendlyByteBuf, ToServer>) (StreamCodec<?, ?>) ToServer.CODEC;
	}

	@SuppressWarnings("unchecked")
	private static StreamCodec<RegistryFriendlyByteBuf, ToClient> CODEC_S2C() {
		return (StreamCodec<RegistryFriendlyByteBuf, ToClient>) (StreamCodec<?, ?>) ToClient.CODEC;
	}

	/* ---- registration ---- */
	public <M> MessageBuilder<M> messageBuilder(Class<M> cls, int id, NetworkDirection direction) {
		return new MessageBuilder<>(this, cls, id, direction);
	}

	<M> void add(Kind<M> kind) {
		byId.put(kind.id(), kind);
		byClass.put(kind.cls(), kind);
	}

	/** Called on the receiving side (server-bound on the server, client-bound on the client): marshal to the registered handler. */
	public void receive(int id, byte[] data, NetworkDirection direction, @Nullable ServerPlayer sender,
			Executor gameThread, @Nullable RegistryAccess registries) {
		Kind<?> kind = byId.get(id);
		// Unknown ids and messages arriving the wrong way are dropped silently.
		if (kind == null || kind.direction() != direction) return;
		handle(kind, data, sender, gameThread, registries);
	}

	@SuppressWarnings("unchecked")
	private <M> void handle(Kind<M> kind, byte[] data, @Nullable ServerPlayer sender, Executor gameThread, @Nullable RegistryAccess registries) {
		// A registry-aware buffer only when registries are known; a decoder that needs them fails
		// without them.
		FriendlyByteBuf buf = registries != null
				? new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), registries)
				: new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
		M msg = kind.decoder().apply(buf);
		NetworkEvent.Context ctx = new NetworkEvent.Context(kind.direction(), sender, gameThread);
		// The handler runs on the thread that received the packet; it must use enqueueWork for
		// game-thread work.
		kind.handler().apply(msg, () -> ctx); /* the returned "handled" flag is ignored */
	}

	@SuppressWarnings("unchecked")
	private <M> byte[] encode(M msg, @Nullable RegistryAccess registries) {
		// Looked up by the exact runtime class, so a subclass of a registered message is rejected.
		Kind<M> kind = (Kind<M>) byClass.get(msg.getClass());
		if (kind == null) throw new IllegalArgumentException("not a registered packet: " + msg.getClass());
		FriendlyByteBuf buf = registries != null
				? new RegistryFriendlyByteBuf(Unpooled.buffer(), registries)
				: new FriendlyByteBuf(Unpooled.buffer());
		kind.encoder().accept(msg, buf);
		byte[] bytes = new byte[buf.readableBytes()];
		buf.readBytes(bytes);
		return bytes;
	}

	private int idOf(Object msg) {
		Kind<?> kind = byClass.get(msg.getClass());
		if (kind == null) throw new IllegalArgumentException("not a registered packet: " + msg.getClass());
		return kind.id();
	}

	/* ---- sending ---- */
	/** Send to clients via the given distributor target (the {@code PacketDistributor.*.with(...)} chain or {@code PacketDistributor.ALL.noArg()}). */
	public void send(PacketDistributor.PacketTarget target, Object msg) {
		MinecraftServer s = server;
		// Before the server is set, messages are encoded without registry access.
		byte[] data = encode(msg, s == null ? null : s.registryAccess());
		ToClient payload = new ToClient(idOf(msg), data);
		int n = 0;
		for (ServerPlayer player : target.players().get()) {
			ServerPlayNetworking.send(player, payload);
			n++;
		}
		// Counted once per recipient with the same size, since the same bytes go to each.
		count(sentCount, sentBytes, payload.id(), data.length, n); /* S2C: one packet to each of the n targets */
	}

	/** Send to the server from the client (serverbound). */
	public void sendToServer(Object msg) {
		// Silently does nothing until a client sender is installed.
		ClientSide.send(this, idOf(msg), encode(msg, clientRegistries));
	}

	/* =====================================================================================================================
	 * Inner types
	 * =================================================================================================================== */

	public record ToServer(int id, byte[] data) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<ToServer> TYPE =
				new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("reignofnether", "to_server"));
		/**
		 * Frame: a VarInt message id, then the length-prefixed message bytes.
		 */
		public static final StreamCodec<FriendlyByteBuf, ToServer> CODEC = StreamCodec.of(
				(buf, packet) -> { buf.writeVarInt(packet.id); buf.writeByteArray(packet.data); },
				buf -> new ToServer(buf.readVarInt(), buf.readByteArray()));

		@Override
		public CustomPacketPayload.Type<ToServer> type() {
			return TYPE;
		}
	}

	public record ToClient(int id, byte[] data) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<ToClient> TYPE =
				new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("reignofnether", "to_client"));
		public static final StreamCodec<FriendlyByteBuf, ToClient> CODEC = StreamCodec.of(
				(buf, packet) -> { buf.writeVarInt(packet.id); buf.writeByteArray(packet.data); },
				buf -> new ToClient(buf.readVarInt(), buf.readByteArray()));

		@Override
		public CustomPacketPayload.Type<ToClient> type() {
			return TYPE;
		}
	}

	record Kind<M>(int id, Class<M> cls, NetworkDirection direction,
			BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiFunction<M, Supplier<NetworkEvent.Context>, Boolean> handler) {
	}

	/* =====================================================================================================================
	 * MessageBuilder: encoder().decoder().consumer().add()
	 * =================================================================================================================== */
	public static final class MessageBuilder<M> {
		private final SimpleChannel channel;
		private final Class<M> cls;
		private final int id;
		private final NetworkDirection direction;
		private BiConsumer<M, FriendlyByteBuf> encoder;
		private Function<FriendlyByteBuf, M> decoder;
		private BiFunction<M, Supplier<NetworkEvent.Context>, Boolean> handler;

		MessageBuilder(SimpleChannel channel, Class<M> cls, int id, NetworkDirection direction) {
			this.channel = channel;
			this.cls = cls;
			this.id = id;
			this.direction = direction;
		}

		public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
			this.encoder = encoder;
			return this;
		}

		public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
			this.decoder = decoder;
			return this;
		}

		/** Handler returning whether it was handled. */
		public MessageBuilder<M> consumer(BiFunction<M, Supplier<NetworkEvent.Context>, Boolean> handler) {
			this.handler = handler;
			return this;
		}

		/** Void handler; treated as handled. */
		public MessageBuilder<M> consumer(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
			// The void form always reports handled.
			return consumer((msg, ctx) -> {
				handler.accept(msg, ctx);
				return true;
			});
		}

		/** Same as {@link #consumer} here. */
		public MessageBuilder<M> consumerNetworkThread(BiFunction<M, Supplier<NetworkEvent.Context>, Boolean> handler) {
			return consumer(handler);
		}

		/** Same as {@link #consumer} here (the context carries Forge's marshalling hook, {@code enqueueWork}). */
		public MessageBuilder<M> consumerMainThread(BiFunction<M, Supplier<NetworkEvent.Context>, Boolean> handler) {
			return consumer(handler);
		}

		public void add() {
			// Parts not set stay null and fail only when the message is first sent or received.
			channel.add(new Kind<>(id, cls, direction, encoder, decoder, handler));
		}
	}

	/** Client-side send seam, installed through {@link #setClientSender}. */
	public interface ClientSender {
		void send(SimpleChannel channel, int messageId, byte[] data);
	}

	/** Holds the client sender; a no-op until one is installed. */
	static final class ClientSide {
		/**
		 * Default sender drops every message.
		 */
		static ClientSender sender = (c, id, data) -> {};

		static void send(SimpleChannel channel, int id, byte[] data) {
			sender.send(channel, id, data);
		}
	}

	/** Install the client-side sender. */
	public static void setClientSender(ClientSender sender) {
		ClientSide.sender = sender;
	}

}
