/*
 * Gives every entity a lazily created CompoundTag that other code reaches through
 * PersistentData.Holder. The tag is written under the ForgeData key at the end of saveWithoutId
 * and read back at the end of load, so it survives a save and reload alongside the vanilla data.
 */
package com.britenix.reignofnether.mixin.compat;

import com.britenix.reignofnether.compat.PersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityPersistentDataMixin implements PersistentData.Holder {
    /**
     * Stays null until first requested or loaded, so entities that never use it carry no tag.
     */
    @Unique private CompoundTag reignofnether$persistentData;

    @Override
    public CompoundTag reignofnether$getPersistentData() {
        // Callers get the live tag, so changes made to it are saved without any further call.
        if (this.reignofnether$persistentData == null)
            this.reignofnether$persistentData = new CompoundTag();
        return this.reignofnether$persistentData;
    }

    @Inject(method = "saveWithoutId", at = @At("TAIL"))
    private void reignofnether$save(ValueOutput output, CallbackInfo ci) {
        // An empty or never-created tag is not written, so saves get no empty ForgeData entry.
        if (this.reignofnether$persistentData != null && !this.reignofnether$persistentData.isEmpty())
            output.store("ForgeData", CompoundTag.CODEC, this.reignofnether$persistentData);
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void reignofnether$load(ValueInput input, CallbackInfo ci) {
        // Replaced only when the key is present, with a copy of the read tag; an absent key leaves
        // any existing tag as it was.
        input.read("ForgeData", CompoundTag.CODEC)
             .ifPresent(tag -> this.reignofnether$persistentData = tag.copy());
    }
}
