// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Set<String> getNamespaces();

    /** id = namespace:path below the pack type directory, e.g. reignofnether:reignofnether/units/x.json. */
    Optional<Resource> getResource(Identifier id);

    /** Every file under <type>/<namespace>/<path>/ whose id passes the filter (later packs override earlier). */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);
}
