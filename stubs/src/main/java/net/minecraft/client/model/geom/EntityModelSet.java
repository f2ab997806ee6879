// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Bakes model layers. Layers registered with {@link #register} bake from their definition; a layer
 * with no definition (the host's own mobs, whose geometry the stand-in does not carry) bakes to an
 * empty part that makes its children on first lookup.
 */
public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new ConcurrentHashMap<>();

    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        LAYERS.put(location, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = LAYERS.get(location);
        // The game throws here instead of baking an empty part.
        return definition == null ? ModelPart.lenient() : definition.get().bakeRoot();
    }
}
