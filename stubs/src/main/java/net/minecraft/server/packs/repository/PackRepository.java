// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

/** The data packs in use: the built-in one and the mods' resources on the class path. */
public class PackRepository {
    /**
     * Fixed ids; world datapacks never appear here, unlike Minecraft.
     */
    public Collection<String> getSelectedIds() { return List.of("vanilla", "fabric"); }
}
