package com.britenix.reignofnether.unit.modelling.renderers;

import com.britenix.reignofnether.unit.modelling.models.VillagerUnitModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Mob;

/** Base for villager- and illager-bodied units, drawn with the shared villager unit model. */
public abstract class AbstractVillagerUnitRenderer<T extends Mob> extends UnitMobRenderer<T, VillagerUnitModel<T>> {

    /**
     * Takes an already built model, so each subclass chooses which baked layer backs it and its
     * shadow radius.
     */
    protected AbstractVillagerUnitRenderer(EntityRendererProvider.Context context, VillagerUnitModel<T> model, float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
