/*
 * Renders the sulfur cube unit as a block core inside a translucent shell, with the core block and
 * the squash of the body following the unit's core stage. extractRenderState resolves the core
 * block model and stores flash and visibility flags in State. ContentsLayer then draws both the
 * core and the shell, because getRenderType returns null and the base renderer submits no body of
 * its own. scale squashes or stretches the whole model over the first eight ticks of stages 1 and
 * 2.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.unit.modelling.UnitRenderState;
import com.britenix.reignofnether.unit.modelling.models.SulfurCubeModel;
import com.britenix.reignofnether.unit.units.villagers.SulfurCubeUnit;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class SulfurCubeRenderer extends UnitMobRenderer<SulfurCubeUnit, SulfurCubeModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("reignofnether", "textures/entity/sulfur_cube/sulfur_cube_outer.png");
    private static final BlockDisplayContext BLOCK_DISPLAY_CONTEXT = BlockDisplayContext.create();

    private final BlockModelResolver blockModelResolver;

    public SulfurCubeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SulfurCubeModel(ctx.bakeLayer(SulfurCubeModel.LAYER_LOCATION)), 0.65F);
        blockModelResolver = ctx.getBlockModelResolver();
        this.addLayer(new ContentsLayer(this));
    }

    @Override
    public UnitRenderState createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SulfurCubeUnit entity, UnitRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);

        State state = (State) renderState;
        // Stage 1 shows slime and stage 2 shows TNT; stage 0 or any other value shows ice.
        BlockState coreBlockState = switch (entity.getCoreStage()) {
            case 1 -> Blocks.SLIME_BLOCK.defaultBlockState();
            case 2 -> Blocks.TNT.defaultBlockState();
            default -> Blocks.ICE.defaultBlockState();
        };
        blockModelResolver.update(state.core, coreBlockState, BLOCK_DISPLAY_CONTEXT);
        // Integer division makes three-tick steps, and only in stage 2: stageTicks 0 to 2 flash at
        // 0.7, 3 to 5 do not, 6 to 8 flash again, and so on.
        state.flash = entity.getCoreStage() == 2
                && entity.getStageTicks() / 3 % 2 == 0 ? 0.7F : 0.0F;
        state.visible = !renderState.isInvisible;
        // Translucent covers an invisible cube that this player can still see; an invisible cube
        // they cannot see leaves both flags false and is drawn only if it is glowing.
        state.translucent = !state.visible && !renderState.isInvisibleToPlayer;
        state.glowing = state.appearsGlowing();
    }

    @Override
    public Identifier getTextureLocation(SulfurCubeUnit entity) {
        return TEXTURE;
    }

    @Override
    protected @Nullable RenderType getRenderType(UnitRenderState state, boolean bodyVisible, boolean translucent, boolean glowing) {
        return null;
    }

    protected float getFlipDegrees() {
        return 0.0F;
    }

    @Override
    protected void scale(SulfurCubeUnit entity, PoseStack poseStack, float partialTick) {
        float widthScale = 1.0F;
        float heightScale = 1.0F;
        // Ticks into the current stage plus the partial tick, so the squash animates smoothly
        // between ticks.
        float stageProgress = entity.getStageTicks() + partialTick;
        if (entity.getCoreStage() == 1) {
            // Stage 1 flattens the body, and progress reaches 1 after 8 ticks; at 4 ticks progress
            // is 0.5, giving width 1.09 and height 0.85.
            float progress = Mth.clamp(stageProgress / 8.0F, 0.0F, 1.0F);
            widthScale = 1.0F + 0.18F * progress;
            heightScale = 1.0F - 0.30F * progress;
        } else if (entity.getCoreStage() == 2) {
            // Stage 2 starts stretched and relaxes: at 0 ticks the width is 0.90 and the height
            // 1.18, and from 8 ticks on both are back to 1.
            float progress = Math.max(0.0F, 1.0F - stageProgress / 8.0F);
            widthScale = 1.0F - 0.10F * progress;
            heightScale = 1.0F + 0.18F * progress;
        }
        // A fixed enlargement of about 1.11, applied on top of the stage squash.
        float scale = 1.2F / 1.08F;
        poseStack.scale(scale * widthScale, scale * heightScale, scale * widthScale);
    }

    public static class State extends UnitRenderState {
        public final BlockModelRenderState core = new BlockModelRenderState();
        public float flash;
        public boolean visible;
        public boolean translucent;
        public boolean glowing;
    }

    private static class ContentsLayer extends UnitRenderLayer<SulfurCubeUnit, SulfurCubeModel> {
        private ContentsLayer(SulfurCubeRenderer parent) {
            super(parent);
        }

        @Override
        protected void render(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int light, SulfurCubeUnit entity, UnitRenderState renderState) {
            State state = (State) renderState;
            // Nothing is drawn when the cube is invisible to this player and not glowing.
            if (!state.visible && !state.translucent && !state.glowing) {
                return;
            }
            // The flash value becomes the white overlay, so the stage 2 blink whitens both the
            // core and the shell.
            int overlayCoords = LivingEntityRenderer.getOverlayCoords(state, state.flash);

            // The core is skipped in the translucent and glow-only cases, which leaves just the
            // shell.
            if (state.visible && !state.core.isEmpty()) {
                poseStack.pushPose();
                poseStack.translate(0.0F, 0.9375F, 0.0F);
                // The negative Y factor mirrors the block vertically in this pose, and the -0.5
                // shift that follows centres the unit-cube block model on the point set by the
                // first translate.
                poseStack.scale(0.78F, -0.78F, 0.78F);
                poseStack.translate(-0.5F, -0.5F, -0.5F);
                state.core.submit(poseStack, submitNodeCollector, light, overlayCoords, state.outlineColor);
                poseStack.popPose();
            }

            // A glow-only cube (invisible and not translucent) gets only the outline pass.
            RenderType outerRenderType = state.visible || state.translucent
                    ? RenderTypes.entityTranslucent(TEXTURE)
                    : RenderTypes.outline(TEXTURE);
            // Alpha 38 of 255, about 15% opacity, is used in the translucent case; -1 leaves the
            // shell untinted.
            int outerColor = state.translucent ? (38 << 24) | 0xFFFFFF : -1;
            submitNodeCollector.submitModel(
                    getParentModel(),
                    state,
                    poseStack,
                    outerRenderType,
                    light,
                    overlayCoords,
                    outerColor,
                    null,
                    state.outlineColor
            );
        }
    }
}
