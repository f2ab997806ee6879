package com.britenix.reignofnether.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Per-entity persistent data compound, via the Holder interface
 *  implemented on Entity. */
public final class PersistentData {
	public static final String PLAYER_PERSISTED = "PlayerPersisted";

	private PersistentData() {}

	public static CompoundTag of(Entity entity) {
		// The cast throws for any entity that does not implement Holder.
		return ((Holder) entity).reignofnether$getPersistentData();
	}

	/** Copies the "PlayerPersisted" sub-compound from one entity to
	 *  another, if the source has it. */
	public static void copyPersisted(Entity from, Entity to) {
		CompoundTag old = of(from);
		if (old.contains(PLAYER_PERSISTED)) {
			// Copied so later edits on either entity do not leak into the other; any existing
			// sub-compound on the target is replaced.
			of(to).put(PLAYER_PERSISTED, old.getCompoundOrEmpty(PLAYER_PERSISTED).copy());
		}
	}

	public interface Holder {
		CompoundTag reignofnether$getPersistentData();
	}
}
