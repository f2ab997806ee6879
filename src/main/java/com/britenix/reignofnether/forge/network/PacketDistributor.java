package com.britenix.reignofnether.forge.network;

import com.britenix.reignofnether.forge.network.simple.SimpleChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Targets for {@link SimpleChannel#send}: {@link #ALL} (every player), {@link #PLAYER} (one player), {@link #TRACKING_ENTITY} (everyone watching an entity), {@link #TRACKING_ENTITY_AND_SELF} (everyone watching an entity plus the entity). */
public final class PacketDistributor<T> {
	/**
	 * With no running server, ALL reaches no one instead of failing.
	 */
	public static final PacketDistributor<Void> ALL = new PacketDistributor<>(arg -> {
		MinecraftServer s = SimpleChannel.server();
		return s == null ? List.of() : PlayerLookup.all(s);
	});
	/**
	 * PLAYER reaches exactly the supplied player.
	 */
	public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
	public static final PacketDistributor<Entity> TRACKING_ENTITY =
			new PacketDistributor<>(PlayerLookup::tracking);
	public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> {
		Collection<ServerPlayer> players = new ArrayList<>(PlayerLookup.tracking(e));
		// Adds the entity itself only when it is a player and not already tracking itself, so it
		// never gets the packet twice.
		if (e instanceof ServerPlayer p && !players.contains(p)) players.add(p);
		return players;
	});

	private final Function<T, Collection<ServerPlayer>> players;

	private PacketDistributor(Function<T, Collection<ServerPlayer>> players) {
		this.players = players;
	}

	/** The Forge name for a target without a qualifier (used with {@link #ALL}). */
	public PacketTarget noArg() {
		// Passes null as the qualifier, which only ALL ignores; the other targets need with().
		return new PacketTarget(() -> players.apply(null));
	}

	/** Forge's one-arg form, fed the distributor's qualifier (the player / entity). */
	public PacketTarget with(Supplier<T> arg) {
		// The supplier runs at send time, not when the target is built.
		return new PacketTarget(() -> players.apply(arg.get()));
	}

	public record PacketTarget(Supplier<Collection<ServerPlayer>> players) {
	}
}
