/*
 * Creates the channel that packet classes register on and send through.
 */
package com.britenix.reignofnether.forge.network;

import com.britenix.reignofnether.forge.network.simple.SimpleChannel;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** {@code net.minecraftforge.network.NetworkRegistry}. The name, version and acceptance predicates are not used. */
public final class NetworkRegistry {
	private NetworkRegistry() {
	}

	/**
	 * Each call builds a distinct channel, so two calls with the same name get separate message
	 * tables.
	 */
	public static SimpleChannel newSimpleChannel(Identifier name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
		return new SimpleChannel();
	}
}
