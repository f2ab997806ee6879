/*
 * Reports the running side from Fabric's environment type; any type other than CLIENT maps to
 * DEDICATED_SERVER.
 */
package com.britenix.reignofnether.forge.api.distmarker;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public static Dist current() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT
            ? CLIENT
            : DEDICATED_SERVER;
    }

    public boolean isClient() {
        return this == CLIENT;
    }
}
