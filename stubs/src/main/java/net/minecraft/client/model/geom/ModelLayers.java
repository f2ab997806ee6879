// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

/**
 * Holds only these few layers. The game's class names a layer location for each of its models.
 */
public final class ModelLayers {
    public static final ModelLayerLocation GHAST = main("ghast");
    public static final ModelLayerLocation HOGLIN = main("hoglin");
    public static final ModelLayerLocation IRON_GOLEM = main("iron_golem");
    public static final ModelLayerLocation MAGMA_CUBE = main("magma_cube");
    public static final ModelLayerLocation PIGLIN = main("piglin");
    public static final ModelLayerLocation WITHER = main("wither");
    public static final ArmorModelSet<ModelLayerLocation> PIGLIN_ARMOR = armor("piglin");

    private ModelLayers() {}

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(name), "main");
    }

    private static ArmorModelSet<ModelLayerLocation> armor(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new ArmorModelSet<>(new ModelLayerLocation(id, "helmet"), new ModelLayerLocation(id, "chestplate"),
                new ModelLayerLocation(id, "leggings"), new ModelLayerLocation(id, "boots"));
    }
}
