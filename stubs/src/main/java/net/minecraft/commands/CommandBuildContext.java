// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

/** What command arguments may look up while the tree is built: the registries. */
public class CommandBuildContext {
    private final RegistryAccess registries;

    public CommandBuildContext(RegistryAccess registries) {
        this.registries = registries;
    }

    public static CommandBuildContext simple(RegistryAccess registries) {
        return new CommandBuildContext(registries);
    }

    public RegistryAccess registryAccess() { return registries; }
}
