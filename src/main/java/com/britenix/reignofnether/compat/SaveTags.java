package com.britenix.reignofnether.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Reads and writes the mod's "ReignOfNether" compound in saved values;
 *  an empty compound is not written. */
public final class SaveTags {
	public static final String KEY = "ReignOfNether";

	private SaveTags() {}

	public static void write(ValueOutput output, CompoundTag tag) {
		// Skipping empty tags keeps the key out of saves; read then yields an empty compound
		// anyway.
		if (!tag.isEmpty()) output.store(KEY, CompoundTag.CODEC, tag);
	}

	public static CompoundTag read(ValueInput input) {
		// A missing entry gives a fresh empty compound, never null.
		return input.read(KEY, CompoundTag.CODEC).orElseGet(CompoundTag::new);
	}
}
