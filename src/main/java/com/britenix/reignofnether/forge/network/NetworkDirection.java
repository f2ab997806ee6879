package com.britenix.reignofnether.forge.network;

/** Forge's {@code NetworkDirection}, limited to the two play directions. */
public enum NetworkDirection {
	/**
	 * Each registered message is bound to one direction and dropped if it arrives the other way.
	 */
	PLAY_TO_SERVER, PLAY_TO_CLIENT
}
