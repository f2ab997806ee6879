/*
 * Exposes flags for whether the Sodium and Iris mods are loaded, each checked once at class
 * initialization.
 */
package com.britenix.reignofnether.compat;

import net.fabricmc.loader.api.FabricLoader;

/** Whether optional mods are loaded alongside. */
public final class Mods {
	public static final boolean SODIUM =
			FabricLoader.getInstance().isModLoaded("sodium");
	public static final boolean IRIS =
			FabricLoader.getInstance().isModLoaded("iris");

	private Mods() {}
}
