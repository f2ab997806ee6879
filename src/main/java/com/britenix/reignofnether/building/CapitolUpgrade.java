package com.britenix.reignofnether.building;

import com.britenix.reignofnether.astral.AstralServerEvents;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.resources.ResourceCost;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Upgradeable capitol. Upgrading rebuilds the displayed structure into the
 * next level's structure and raises population supply and production speed.
 */
public class CapitolUpgrade {
	public static final int MAX_LEVEL = 3;

	// cost to build each level above 1 (index 0 = level 2)
	private static final ResourceCost[] COSTS = {
		ResourceCost.Building(300, 700, 500, 0),
		ResourceCost.Building(700, 1300, 1000, 0),
	};
	public static final int POP_PER_LEVEL = 10;
	public static final float PRODUCTION_SPEED_PER_LEVEL = 0.25f;
	// a max-level capitol repairs one block every this many ticks
	public static final int SELF_REPAIR_TICKS = 60;
	// no self-repair for this long after damage
	public static final int SELF_REPAIR_DELAY_TICKS = 300;

	private final ProductionBuilding building;
	private final String baseStructure; // e.g. "capitol" (level 1)
	private final int basePop;
	private int level = 1;

	public CapitolUpgrade(ProductionBuilding building, String baseStructure, int basePop) {
		this.building = building;
		this.baseStructure = baseStructure;
		this.basePop = basePop;
	}

	public int getLevel() { return level; }
	/** The level the capitol is becoming (current+1 while rebuilding). */
	public int getTargetLevel() { return building.isRebuilding() ? level + 1 : level; }
	public boolean canUpgrade() { return building.isBuilt && !building.isRebuilding() && level < MAX_LEVEL; }
	/** Cost to build a specific level above 1; null if it isn't an upgrade level. */
	public static @Nullable ResourceCost getCost(int toLevel) {
		// Level 2 maps to COSTS[0] and level 3 to COSTS[1]. Any other level returns null.
		return toLevel >= 2 && toLevel <= MAX_LEVEL ? COSTS[toLevel - 2] : null;
	}
	/**
	 * For example, level 3 gives 1 + 0.25 × 2 = 1.5.
	 */
	public float getProductionSpeedMult() { return 1.0f + PRODUCTION_SPEED_PER_LEVEL * (level - 1); }

	public static String structureName(String base, int lvl) {
		// For example, ("capitol", 3) gives "capitol_3". Level 1 or lower uses the base name
		// unchanged.
		return lvl <= 1 ? base : base + "_" + lvl;
	}

	private ArrayList<BuildingBlock> blocksFor(int lvl) {
		return BuildingUtils.getAbsoluteBlockData(
				BuildingBlockData.getBuildingBlocks(structureName(baseStructure, lvl), building.getLevel()),
				building.getLevel(), building.originPos, building.rotation);
	}

	public String getDisplayName(String baseName) {
		return building.isRebuilding()
				? baseName + " \u00b7 " + I18n.get("buildings.reignofnether.capitol_rebuilding", getTargetLevel())
				: baseName + " \u00b7 " + I18n.get("buildings.reignofnether.capitol_level", level);
	}

	// ---- network code: units digit = target level - 1, +10 while rebuilding ----
	public int getCode() { return getTargetLevel() - 1 + (building.isRebuilding() ? 10 : 0); }
	/**
	 * Decodes getCode(). For example, rebuilding from 2 to 3 sends 12, which decodes to target 3
	 * with rebuild on and level 2.
	 */
	public void applyCode(int code) {
		boolean rebuild = code >= 10;
		// Out-of-range codes are clamped to levels 1 to MAX_LEVEL.
		int target = Math.max(1, Math.min(MAX_LEVEL, code % 10 + 1));
		// A repeated code is a no-op, so a resync does not restart a rebuild in progress or reset
		// the structure.
		if (target == getTargetLevel() && rebuild == building.isRebuilding()) return;
		// A rebuild code with target 1 has no previous level, so it is treated as a plain set.
		if (rebuild && target > 1) { // rebuilding from the previous level into the target
			level = target - 1;
			building.startRebuild(blocksFor(level), blocksFor(target));
		} else {
			level = target;
			building.setStructure(blocksFor(level));
		}
		// The bonuses must follow the new level. During a rebuild they reflect the previous level
		// until finish() runs.
		applyBonuses();
	}
	/**
	 * For example, a level 3 capitol gives basePop + 20.
	 */
	private void applyBonuses() { building.popSupply = this.basePop + POP_PER_LEVEL * (level - 1); }
	private void sync() { BuildingClientboundPacket.syncCapitolUpgrade(building.originPos, getCode()); }

	/** Server: begins rebuilding the current structure up to level+1. */
	public void start() {
		if (!canUpgrade()) return;
		// Rebuilding goes from the current level's blocks to the next level's blocks. The level
		// itself only rises in finish().
		building.startRebuild(blocksFor(level), blocksFor(level + 1));
		sync();
		if (building.getLevel() instanceof ServerLevel sl)
			sl.playSound(null, building.centrePos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.5f, 0.7f);
	}

	/** Server: completes the upgrade to the next level. */
	public void finish() {
		// The clamp keeps a repeated finish() call from going past MAX_LEVEL.
		level = Math.min(MAX_LEVEL, level + 1);
		applyBonuses();
		sync();
		// level-up chime + bell + celebration particles
		if (building.getLevel() instanceof ServerLevel sl) {
			sl.playSound(null, building.centrePos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 3f, 0.8f);
			sl.playSound(null, building.centrePos, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 3f, 1.0f);
			// Particles spawn above whichever is higher, the building's top or the world surface
			// at its centre.
			AstralServerEvents.particles(sl, ParticleTypes.TOTEM_OF_UNDYING,
					building.centrePos.getX() + 0.5,
					Math.max(building.maxCorner.getY() + 1,
							sl.getHeight(Heightmap.Types.WORLD_SURFACE,
									building.centrePos.getX(), building.centrePos.getZ())),
					building.centrePos.getZ() + 0.5, 80, 3.0, 2.0, 3.0, 0.3);
			AstralServerEvents.particles(sl, ParticleTypes.HAPPY_VILLAGER,
					building.centrePos.getX() + 0.5, building.minCorner.getY() + 2,
					building.centrePos.getZ() + 0.5, 60, 5.0, 1.0, 5.0, 0.0);
		}
		ServerPlayer owner = NationServerEvents.getPlayer(building.ownerName);
		if (owner != null)
			owner.sendSystemMessage(Component.translatable("buildings.reignofnether.capitol_upgraded", level)
					.withStyle(ChatFormatting.GOLD));
	}

	// only a max-level capitol that isn't rebuilding repairs itself
	public void tick(long tickAge, long lastDamagedTick) {
		if (level < MAX_LEVEL || !building.isBuilt || building.isRebuilding()) return;
		// Repair runs only on ticks that are multiples of 60, and only once at least 300 ticks
		// have passed since the last damage.
		if (tickAge % SELF_REPAIR_TICKS != 0 || tickAge - lastDamagedTick < SELF_REPAIR_DELAY_TICKS) return;
		if (!(building.getLevel() instanceof ServerLevel sl)) return;
		// Nothing is queued once every block is placed.
		if (building.getBlocksPlaced() >= building.getBlocksTotal()) return;
		building.queueNextBlock(sl);
	}
}
