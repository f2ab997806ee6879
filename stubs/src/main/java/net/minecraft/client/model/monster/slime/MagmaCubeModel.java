// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.model.monster.slime;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;

public class MagmaCubeModel extends EntityModel<SlimeRenderState> {
    public MagmaCubeModel(ModelPart root) {
        super(root);
    }
}
