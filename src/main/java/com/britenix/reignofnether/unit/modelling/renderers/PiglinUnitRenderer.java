/*
 * Renders the piglin-style units with the vanilla piglin model and armor layer, choosing each
 * unit's skin from its entity type. UnitHumanoidRenderer resolves the texture by passing the
 * state's entity to getTextureLocation(Mob), which looks that type up in a map built on the first
 * call.
 */
package com.britenix.reignofnether.unit.modelling.renderers;

import com.britenix.reignofnether.registrars.EntityRegistrar;
import com.britenix.reignofnether.unit.modelling.models.PiglinUnitModel;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class PiglinUnitRenderer extends UnitHumanoidRenderer<Mob, PiglinUnitModel> {
    /**
     * Maps each entity type to its skin and stays null until the first texture lookup fills it;
     * the brute and headhunter units share the brute texture.
     */
    private static Map<EntityType<?>, Identifier> TEXTURES = null;

    public PiglinUnitRenderer(EntityRendererProvider.Context ctx) {
        super(ctx,
                new PiglinUnitModel(ctx.bakeLayer(ModelLayers.PIGLIN)),
                new PiglinUnitModel(ctx.bakeLayer(ModelLayers.PIGLIN)),
                0.5F,
                new CustomHeadLayer.Transforms(0.0F, 0.0F, 1.0019531F));
        // Armor is drawn with humanoid models baked from the piglin armor layers, so equipped
        // pieces fit the piglin body.
        this.addLayer((RenderLayer) new HumanoidArmorLayer(this, ArmorModelSet.bake(ModelLayers.PIGLIN_ARMOR, ctx.getModelSet(), HumanoidModel::new), ctx.getEquipmentRenderer()));
    }

    @Override
    public Identifier getTextureLocation(Mob mob) {
        if (TEXTURES == null) {
            // Map.of rejects duplicate keys, so this throws if two registrar entries resolve to
            // the same entity type.
            TEXTURES = Map.of(
                    EntityRegistrar.GRUNT_UNIT.get(), Identifier.withDefaultNamespace("textures/entity/piglin/piglin.png"),
                    EntityRegistrar.BRUTE_UNIT.get(), Identifier.withDefaultNamespace("textures/entity/piglin/piglin_brute.png"),
                    EntityRegistrar.HEADHUNTER_UNIT.get(), Identifier.withDefaultNamespace("textures/entity/piglin/piglin_brute.png"),
                    EntityRegistrar.ZOMBIE_PIGLIN_UNIT.get(), Identifier.withDefaultNamespace("textures/entity/piglin/zombified_piglin.png")
            );
        }
        Identifier texture = TEXTURES.get(mob.getType());
        // Any type missing from the map, such as a piglin unit registered without an entry here,
        // fails with an exception instead of returning a null texture.
        if (texture == null) {
            throw new IllegalArgumentException("I don't know what texture to use for " + mob.getType());
        }
        return texture;
    }
}
