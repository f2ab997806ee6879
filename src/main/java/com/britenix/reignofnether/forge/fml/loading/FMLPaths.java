package com.britenix.reignofnether.forge.fml.loading;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The Forge-style named folders, taken from the Fabric loader. */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        // Each call asks the Fabric loader again; every value other than CONFIGDIR gives the game
        // folder.
        return this == CONFIGDIR ? FabricLoader.getInstance().getConfigDir() : FabricLoader.getInstance().getGameDir();
    }
}
