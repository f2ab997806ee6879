// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.GhastRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Ghast;

public class GhastRenderer extends MobRenderer<Ghast, GhastRenderState, EntityModel<GhastRenderState>> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/ghast/ghast.png");
    private static final Identifier SHOOTING_TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/ghast/ghast_shooting.png");

    public GhastRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>(context.bakeLayer(ModelLayers.GHAST)) {}, 1.5F);
    }

    @Override
    public GhastRenderState createRenderState() {
        return new GhastRenderState();
    }

    @Override
    public void extractRenderState(Ghast ghast, GhastRenderState state, float partialTicks) {
        // Unlike the game, this does not copy the ghast's charging flag into isCharging, so
        // getTextureLocation keeps giving the plain texture.
        super.extractRenderState(ghast, state, partialTicks);
    }

    @Override
    public Identifier getTextureLocation(GhastRenderState state) {
        return state.isCharging ? SHOOTING_TEXTURE : TEXTURE;
    }

    @Override
    protected void scale(GhastRenderState state, PoseStack poseStack) {
        poseStack.scale(4.5F, 4.5F, 4.5F);
    }
}
