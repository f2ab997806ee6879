// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.Identifier;

/** The default skin texture (one for every player here). */
public class DefaultPlayerSkin {
    private static final Identifier DEFAULT = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public static Identifier getDefaultTexture() { return DEFAULT; }
    /**
     * Ignores playerId; the game picks by it.
     */
    public static Identifier getDefaultTexture(UUID playerId) { return DEFAULT; }
}
