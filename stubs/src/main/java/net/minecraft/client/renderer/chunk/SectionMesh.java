// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SectionMesh {
    private final List<BlockEntity> renderableBlockEntities = new ArrayList<>();

    public List<BlockEntity> getRenderableBlockEntities() {
        return renderableBlockEntities;
    }
}
