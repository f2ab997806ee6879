/*
 * Turns ordinary vanilla mobs into RTS units driven by datapack unit definitions, keeping one
 * mutable AdaptedState per entity UUID in a shared concurrent map. register strips the mob's
 * vanilla goals, adds the attack, garrison and ranged goals, scales its attributes from the unit
 * properties and runs the spawn script. After that, the public setters and job starters only write
 * fields of that state. tickAll, called with a server level, reads those fields for each adapted
 * mob loaded there and turns them into navigation, attacks on entities or buildings, portal
 * travel, build animation, item pickup, deposits, gathering and hunting. Order inside tickAll
 * matters: the script command is applied first, then targeting, then movement, then the worker
 * jobs. A worker that is returning to a building pauses gathering and hunting until it has
 * deposited.
 */
package com.britenix.reignofnether.unit.adapter;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.alliance.AlliancesServerEvents;
import com.britenix.reignofnether.building.BuildingPlacement;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.GarrisonableBuilding;
import com.britenix.reignofnether.building.buildings.placements.PortalPlacement;
import com.britenix.reignofnether.building.production.ProductionItems;
import com.britenix.reignofnether.datapack.UnitScriptEngine;
import com.britenix.reignofnether.registrars.BlockRegistrar;
import com.britenix.reignofnether.research.ResearchServerEvents;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.ResourceSource;
import com.britenix.reignofnether.resources.ResourceSources;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitProperties;
import com.britenix.reignofnether.unit.UnitRegistry;
import com.britenix.reignofnether.unit.UnitType;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * All members are static, so adapted-unit state is shared by every caller and every level passed
 * to tickAll.
 */
public class DatapackUnitAdapter {
    /**
     * Master switch for allowing the datapack adapter to break soft blocks (terrain destruction).
     * Defaults to false.
     */
    public static boolean ALLOW_TERRAIN_DESTRUCTION = false;


	/**
	 * Per-entity state keyed by UUID. register adds entries. unregister removes them, and so does
	 * tickAll once the entity is removed or dead; mobs that simply are not loaded keep their
	 * entry.
	 */
	private static final Map<UUID, AdaptedState> STATES = new ConcurrentHashMap<>();

	/**
	 * Membership is checked by UUID, so any reference to the same entity gives the same answer.
	 */
	public static boolean isAdapted(LivingEntity entity) {
		return STATES.containsKey(entity.getUUID());
	}

	@Nullable
	public static AdaptedState getState(LivingEntity entity) {
		// Returns null for entities that were never registered or whose state was dropped; every
		// setter below then does nothing.
		return STATES.get(entity.getUUID());
	}

	/**
	 * Mutable orders, timers and worker inventory for one adapted unit. Fields are public and are
	 * written both by the static helpers and by tickAll; all cooldown fields count server ticks,
	 * one per tickAll call.
	 */
	public static class AdaptedState {
		public final UUID entityId;
		public final Identifier unitId;
		/**
		 * Compared against building owners, player names and alliances; a null or blank owner
		 * turns off auto-aggro and deposits.
		 */
		public String ownerName;
		/**
		 * While true, auto-aggro is skipped, and the move path stops re-pathing once navigation is
		 * done.
		 */
		public boolean holdPosition = false;
		/**
		 * Followed only when there is no live forcedTarget and no attackBuildingPos.
		 */
		@Nullable public BlockPos moveTarget = null; // ground target
		/**
		 * Takes priority over both the building target and the move target in tickAll.
		 */
		@Nullable public LivingEntity forcedTarget = null; // entity target
		/**
		 * Followed only when there is no live forcedTarget; cleared once the building has no
		 * placed blocks left.
		 */
		@Nullable public BlockPos attackBuildingPos = null; // building target
		/**
		 * Shared by the building-attack, move and deposit paths. The setters reset it to 0 so that
		 * the next tick issues a fresh moveTo at once.
		 */
		public int recalcPathCooldown = 0;
		/**
		 * Set to 20 after each hit on a building and counted down only while the unit is in melee
		 * range.
		 */
		public int attackCooldownTicks = 0;
		/**
		 * Stays null when the properties forbid garrisoning or when adding the goal threw, which
		 * makes garrison a no-op.
		 */
		@Nullable public AdapterGarrisonGoal garrisonGoal = null;
		/**
		 * Set to 40 after an auto-aggro pick, and by hunting when no prey is found, which holds
		 * off the next auto-aggro scan.
		 */
		public int aggroCooldown = 0;
		/**
		 * Set to 20 after a soft block is broken, so at most one block breaks per second.
		 */
		public int terrainBreakCooldown = 0;
		/**
		 * True while the build tool is swapped in; setBuildingState only saves and restores the
		 * hand on a change of this flag.
		 */
		public boolean buildingAnim = false;
		/**
		 * Renewed to 12 by setBuildingAnimationForNearbyWorkers; when it runs out without renewal,
		 * tickAll ends the animation.
		 */
		public int buildingAnimTTL = 0;
		/**
		 * Reset on each change of building state; tickAll swings on tickCount instead.
		 */
		public int buildSwingCooldown = 0;
        /**
         * Copy of the main-hand stack taken when the build tool goes in, restored when building
         * ends.
         */
        public ItemStack prevMainHand = ItemStack.EMPTY;

        // Worker/gather support
        public final List<ItemStack> items = new ArrayList<>();
        /**
         * Cap on the summed resource value of items for the pickup loop only; returns are
         * triggered by atThreshold, which uses its own limits.
         */
        public int maxResources = 100;
        @Nullable public BlockPos gatherTarget = null;
        /**
         * NONE disables the gather step even when gatherTarget is set.
         */
        public ResourceName gatherTargetName = ResourceName.NONE;
        @Nullable public ResourceSource targetResourceSource = null;
        /**
         * Counts down only while the worker is within 2 blocks of the target; loaded from the
         * source's ticksToGather.
         */
        public int gatherTicksLeft = 0;
        /**
         * FIFO queue of adjacent blocks of the same resource, filled after each mined block;
         * duplicates are skipped.
         */
        public final List<BlockPos> todoGatherTargets = new ArrayList<>();
        /**
         * Counts consecutive out-of-range gather ticks spent on the same block; more than 40
         * abandons the target.
         */
        public int stationaryWithTargetTicks = 0;
        @Nullable public BlockPos lastOnPos = null;
        /**
         * Non-null means the worker is walking to deposit; gather and hunt steps are skipped until
         * the deposit clears it.
         */
        @Nullable public BuildingPlacement returnBuilding = null;
        /**
         * Set when the return begins, so the deposit step knows whether to head back to
         * gatherTarget.
         */
        public boolean resumeGatherAfterDeposit = false;
        /**
         * Set when the return begins, so the deposit step turns hunting back on.
         */
        public boolean resumeHuntAfterDeposit = false;
        // Hunting job
        public boolean hunting = false;
        @Nullable public BlockPos huntCenter = null;
        /**
         * startHunting clamps this to 8..96; the default 24 applies when it has not been called.
         */
        public int huntRadius = 24;

		public AdaptedState(UUID id, Identifier unitId, String owner) {
			this.entityId = id;
			this.unitId = unitId;
			this.ownerName = owner;
		}
	}

	/**
	 * Order matters: goals are cleared and added first, the state is stored, then attributes are
	 * scaled. Each step has its own try, so a failure in one step is logged and the rest still
	 * run.
	 */
	public static void register(Mob mob, UnitType<?> unitType, String ownerName) {
		// Attribute scaling below multiplies base values, so this early return keeps a second call
		// from compounding the bonuses or stripping the goals again.
		if (isAdapted(mob))
			return;

		// Clear inherited goals from vanilla entity
		try {
			// Goal selector, then target selector
			List<WrappedGoal> goals;
			// The goals are copied before removal because removing from the selector's live
			// collection while iterating it can throw ConcurrentModificationException.
			goals = new ArrayList<>(mob.goalSelector.getAvailableGoals());
			for (var g : goals) mob.goalSelector.removeGoal(g.getGoal());

			goals = new ArrayList<>(mob.targetSelector.getAvailableGoals());
			for (var g : goals) mob.targetSelector.removeGoal(g.getGoal());

		} catch (Throwable t) {
			// A failure here is logged only, and registration goes on with whatever vanilla goals
			// remain.
			ReignOfNether.LOGGER.warn("Failed to clear AI goals for {}: {}", mob.getType().toShortString(), t.getMessage());
		}

        // Add our RTS targeting attack goal
        try {
            // Priority 2, ahead of our adapter goals (garrison at 3, ranged at 4)
            mob.goalSelector.addGoal(2, new RTSAttackGoal(mob));
        } catch (Throwable t) {
            ReignOfNether.LOGGER.warn("Failed to add RTSAttackGoal to {}: {}", mob.getType().toShortString(), t.getMessage());
        }

		// The unit id is taken from the given type, and later lookups resolve it again through
		// UnitRegistry.
		AdaptedState st = new AdaptedState(mob.getUUID(), unitType.getId(), ownerName);
		STATES.put(mob.getUUID(), st);

		// Lets the mob collect dropped items by vanilla means; any failure is ignored.
		try { mob.setCanPickUpLoot(true); } catch (Throwable ignored) {}
		// If datapack unit properties say this unit cannot garrison, don't add the AdapterGarrisonGoal.
		try {
			// Defaults to true, so a missing properties object or a thrown lookup still adds the
			// garrison goal.
			boolean allowGarrison = true;
			try {
				UnitProperties p = unitType.getProperties();
				if (p != null) allowGarrison = p.canGarrison();
			} catch (Throwable ignored) {}
			if (allowGarrison) {
				st.garrisonGoal = new AdapterGarrisonGoal(mob);
				mob.goalSelector.addGoal(3, st.garrisonGoal);
			}
		} catch (Throwable t) {
			ReignOfNether.LOGGER.warn("Failed to add AdapterGarrisonGoal to {}: {}", mob.getType().toShortString(), t.getMessage());
		}


        // Add a lightweight ranged attack goal when unit is marked ranged in properties
        try {
            // Looked up again by id instead of using the unitType parameter, so the registered
            // entry's properties decide ranged behaviour.
            UnitType<?> ut = UnitRegistry.getUnitType(st.unitId);
            if (ut != null && ut.getProperties() != null && ut.getProperties().isRanged()) {
                // The range is raised to at least 12, so an attack range of 8 becomes 12, while 20
                // stays 20.
                double range = Math.max(ut.getProperties().getAttackRange(), 12);
                mob.goalSelector.addGoal(4, new AdapterRangedAttackGoal(mob, range));
            }
        } catch (Throwable t) {
            ReignOfNether.LOGGER.warn("Failed to add AdapterRangedAttackGoal to {}: {}", mob.getType().toShortString(), t.getMessage());
        }

        // Apply datapack unit properties to entity over vanilla defaults
        try {
            UnitType<?> ut2 = UnitRegistry.getUnitType(st.unitId);
            if (ut2 != null) {
                UnitProperties props = ut2.getProperties();
                if (props != null) {
                    // Flying
                    if (props.isFlying()) {
                        // Gravity is turned off here, and tickAll steers flying units directly
                        // through their MoveControl.
                        mob.setNoGravity(true);
                    }
                    // Movement speed multiplier
                    if (mob.getAttributes().hasAttribute(Attributes.MOVEMENT_SPEED)) {
                        AttributeInstance inst = mob.getAttribute(Attributes.MOVEMENT_SPEED);
                        if (inst != null) {
                            double base = inst.getBaseValue();
                            // The multiplier has a floor of 0.1, so a base speed of 0.25 with
                            // multiplier 1.4 becomes 0.35, and with 0 it becomes 0.025.
                            double mult = Math.max(0.1, props.getMoveSpeedMultiplier());
                            inst.setBaseValue(base * mult);
                        }
                    }
                    // Follow range
                    if (mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE)) {
                        AttributeInstance follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
                        // A vision range of 0 or less leaves the vanilla follow range in place.
                        if (follow != null && props.getVisionRange() > 0) follow.setBaseValue(props.getVisionRange());
                    }
                    // Aggression scales attack damage
                    if (mob.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)) {
                        AttributeInstance atk = mob.getAttribute(Attributes.ATTACK_DAMAGE);
                        if (atk != null) {
                            double base = atk.getBaseValue();
                            // Aggression is clamped to 0..1 and adds up to 30%: aggression 0.5
                            // gives scale 1.15, so a base damage of 4 becomes 4.6.
                            double scale = 1.0 + Math.max(0.0, Math.min(1.0, props.getAggressionLevel())) * 0.30; // up to +30%
                            atk.setBaseValue(base * scale);
                        }
                    }
                    // Defense/resilience
                    if (mob.getAttributes().hasAttribute(Attributes.ARMOR)) {
                        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
                        if (armor != null) {
                            double base = armor.getBaseValue();
                            // Defense is clamped to 0..1 and adds up to 50%: defense 0.5 turns a
                            // base armor of 2 into 2.5.
                            double scale = 1.0 + Math.max(0.0, Math.min(1.0, props.getDefenseLevel())) * 0.50; // up to +50%
                            armor.setBaseValue(base * scale);
                        }
                    }
                    if (mob.getAttributes().hasAttribute(Attributes.MAX_HEALTH)) {
                        AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
                        if (hp != null) {
                            double base = hp.getBaseValue();
                            // Defense 1.0 gives scale 1.2, so a base max health of 20 becomes 24;
                            // only the base value is changed here.
                            double scale = 1.0 + Math.max(0.0, Math.min(1.0, props.getDefenseLevel())) * 0.20; // up to +20% HP
                            hp.setBaseValue(base * scale);
                        }
                    }
                    // Swimming
                    if (props.canSwim()) mob.setPathfindingMalus(BlockPathTypes.WATER, -1.0F);
                    // Ladder climbing (pathing penalty heuristic)
                    mob.setMaxUpStep(props.canClimbLadders() ? 1.0F : 0.6F);
                }
            }
        } catch (Throwable t) {
            ReignOfNether.LOGGER.warn("Failed to apply datapack unit properties to {}: {}", mob.getType().toShortString(), t.getMessage());
        }

        // Invoke datapack script onSpawn hook if present
        UnitScriptEngine.ScriptBundle scripts = UnitScriptEngine.getScripts(unitType.getId());
        // The spawn hook runs with no arguments, after the state is stored, so a failing script
        // leaves the unit fully registered.
        if (scripts != null && scripts.onSpawn != null) {
            try {
                scripts.onSpawn.run();
            } catch (Exception ex) {
                // Only Exception is caught here; errors that are not Exceptions propagate to the
                // caller.
                ReignOfNether.LOGGER.error("Error in unit AI on_spawn for {}: {}", unitType.getId(), ex.getMessage());
            }
        }
	}

	/**
	 * Drops only the state map entry; the replaced goals and scaled attributes stay on the entity.
	 */
	public static void unregister(LivingEntity entity) {
		STATES.remove(entity.getUUID());
	}

	/**
	 * Only the stored owner name changes; it takes effect on the next alliance, deposit or
	 * building check.
	 */
	public static void setOwner(Mob mob, String owner) {
		AdaptedState st = getState(mob);
		if (st != null)
			st.ownerName = owner;
	}


	/**
	 * Resetting recalcPathCooldown makes the next tickAll call issue moveTo at once. A null
	 * position ends ground movement.
	 */
	public static void setMoveTarget(Mob mob, @Nullable BlockPos pos) {
		AdaptedState st = getState(mob);
		if (st != null) {
			st.moveTarget = pos;
			st.recalcPathCooldown = 0;
		}
	}

	/**
	 * Holding keeps moveTarget set after arrival and suppresses auto-aggro; it does not clear
	 * existing targets.
	 */
	public static void setHold(Mob mob, boolean hold) {
		AdaptedState st = getState(mob);
		if (st != null) {
			st.holdPosition = hold;
		}
	}

	/**
	 * tickAll mirrors this onto the mob's vanilla target each tick while it is alive; null hands
	 * control back to the building and move paths.
	 */
	public static void setForcedTarget(Mob mob, @Nullable LivingEntity target) {
		AdaptedState st = getState(mob);
		if (st != null) {
			st.forcedTarget = target;
		}
	}

    /**
     * A dead target counts as none here, even before tickAll clears the field.
     */
    public static boolean hasForcedTarget(Mob mob) {
        AdaptedState st = getState(mob);
        return st != null && st.forcedTarget != null && st.forcedTarget.isAlive();
    }

	/**
	 * The building position and current owner are handed to the garrison goal; nothing happens
	 * without a goal.
	 */
	public static void garrison(Mob mob, BlockPos buildingPos) {
		AdaptedState st = getState(mob);
		if (st != null && st.garrisonGoal != null) {
			st.garrisonGoal.setBuildingTarget(buildingPos, st.ownerName);
		}
	}

	/**
	 * Uses no adapter state, so it also works on mobs that were never registered, but only on the
	 * server.
	 */
	public static void ungarrison(Mob mob) {
		if (mob.level() instanceof ServerLevel level) {
			for (var building : BuildingServerEvents.getBuildings()) {
				// A mob more than 2 blocks above the building origin inside its footprint counts
				// as garrisoned; only the first such garrisonable building is used.
				if (building.isPosInsideBuilding(mob.getOnPos()) &&
					mob.getOnPos().getY() > building.originPos.getY() + 2 &&
					building instanceof GarrisonableBuilding garr) {
					BlockPos bp = building.originPos.offset(garr.getExitPosition());
					// The 0.5 offsets put the mob at the centre of the exit block.
					mob.teleportTo(bp.getX() + 0.5f, bp.getY() + 0.5f, bp.getZ() + 0.5f);
					break;
				}
			}
		}
	}

	/**
	 * Resolves every stored UUID in the given level only; mobs in other dimensions or unloaded
	 * chunks are skipped but keep their state.
	 */
	public static List<Mob> getAdaptedMobs(ServerLevel level) {
		if (STATES.isEmpty()) return List.of();
		List<Mob> out = new ArrayList<>();
		for (UUID id : STATES.keySet()) {
			Entity e = level.getEntity(id);
			if (e instanceof Mob mob && !mob.isRemoved() && !mob.isDeadOrDying()) {
				out.add(mob);
			}
		}
		return out;
	}

	////////////////////////////////////
	// Public helpers for commands/logic
	////////////////////////////////////

	public static void startGathering(Mob mob, ResourceName name, BlockPos target) {
		// Gathering needs the unit to be registered as a worker. If the type lookup throws, the
		// check is skipped and gathering starts anyway.
		AdaptedState st = getState(mob);
		if (st == null) return;
		// only workers can gather
		try {
			UnitType<?> ut = UnitRegistry.getUnitType(st.unitId);
			if (ut == null || ut.getProperties() == null || !ut.getProperties().isWorker()) return;
		} catch (Throwable ignored) {}
		// Cancels any hunt and pending deposit so the two jobs do not both run; carried items are
		// kept.
		st.hunting = false;
		st.huntCenter = null;
		st.returnBuilding = null;
		st.resumeHuntAfterDeposit = false;
		st.gatherTargetName = name;
		st.gatherTarget = target;
		// Clearing the source makes tickAll load ticksToGather for the new block on its next call.
		st.targetResourceSource = null;
		st.gatherTicksLeft = 0;
		st.todoGatherTargets.clear();
		// Clear any combat target and set movement to the resource
		setForcedTarget(mob, null);
		// The move target is set so the move path walks to the resource, while tickAll's gather
		// step decides when to mine.
		setMoveTarget(mob, target);
	}

    public static void startHunting(Mob mob, BlockPos center, int radius) {
        AdaptedState st = getState(mob);
        if (st == null) return;
        // Only workers hunt
        try {
            UnitType<?> ut = UnitRegistry.getUnitType(st.unitId);
            if (ut == null || ut.getProperties() == null || !ut.getProperties().isWorker()) return;
        } catch (Throwable ignored) {}
        st.hunting = true;
        st.huntCenter = center;
        // The radius is clamped to 8..96: 4 becomes 8, 200 becomes 96 and 30 stays 30. No prey is
        // chosen here; tickAll picks the nearest animal each tick.
        st.huntRadius = Math.max(8, Math.min(radius, 96));
        st.returnBuilding = null;
        // Gathering is not cleared here, so a worker can have both jobs set; tickAll runs the
        // gather step before the hunt step.
        st.resumeGatherAfterDeposit = false;
    }

    /**
     * Clears both jobs and any pending deposit, but leaves moveTarget, forcedTarget and carried
     * items as they are.
     */
    public static void stopJobs(Mob mob) {
        AdaptedState st = getState(mob);
        if (st == null) return;
        st.hunting = false;
        st.huntCenter = null;
        st.gatherTarget = null;
        st.todoGatherTargets.clear();
        st.returnBuilding = null;
        st.resumeGatherAfterDeposit = false;
        st.resumeHuntAfterDeposit = false;
    }

	public static void returnResourcesToClosest(Mob mob) {
		AdaptedState st = getState(mob);
		if (st == null) return;
		if (mob.level().isClientSide()) return;
		if (!(mob.level() instanceof ServerLevel level)) return;
		BuildingPlacement closest = null;
		double best = Double.MAX_VALUE;
		// Picks the built, resource-accepting building of the same owner whose nearest ground
		// position is closest by squared distance.
		for (BuildingPlacement b : BuildingServerEvents.getBuildings()) {
			if (!b.isBuilt) continue;
			if (!b.getBuilding().canAcceptResources) continue;
			// The owner must match exactly, so allied buildings are never chosen; a null owner
			// matches nothing.
			if (st.ownerName == null || !st.ownerName.equals(b.ownerName)) continue;
			BlockPos bp = b.getClosestGroundPos(mob.getOnPos(), 1);
			double d = bp.distSqr(mob.getOnPos());
			if (d < best) { best = d; closest = b; }
		}
		// With no match, returnBuilding stays null and the worker keeps its items.
		if (closest != null) {
			st.returnBuilding = closest;
			setMoveTarget(mob, closest.getClosestGroundPos(mob.getOnPos(), 1));
		}
	}

	/**
	 * No built or owner check is made here; tickAll drops the target if the building is gone or
	 * not built.
	 */
	public static void returnResourcesTo(Mob mob, BuildingPlacement building) {
		AdaptedState st = getState(mob);
		if (st == null) return;
		st.returnBuilding = building;
		setMoveTarget(mob, building.getClosestGroundPos(mob.getOnPos(), 1));
	}

    /**
     * A null or blank ownerName counts workers of every owner; distance is measured to the block
     * centre against range squared.
     */
    public static int countWorkersNear(ServerLevel level, String ownerName, BlockPos center, double range) {
        List<Mob> mobs = getAdaptedMobs(level);
        if (mobs.isEmpty()) return 0;
        double r2 = range * range;
        int count = 0;
        for (Mob mob : mobs) {
            AdaptedState st = getState(mob);
            if (st == null) continue;
            if (ownerName != null && !ownerName.isBlank() && !ownerName.equals(st.ownerName)) continue;
            UnitType<?> ut = UnitRegistry.getUnitType(st.unitId);
            if (ut == null || ut.getProperties() == null || !ut.getProperties().isWorker()) continue;
            if (mob.distanceToSqr(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5) <= r2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only building == true has an effect. Stopping happens in tickAll when buildingAnimTTL runs
     * out, so callers must keep calling to keep the animation going.
     */
    public static void setBuildingAnimationForNearbyWorkers(ServerLevel level, String ownerName, BlockPos center, double range, boolean building) {
        List<Mob> mobs = getAdaptedMobs(level);
        if (mobs.isEmpty()) return;
        double r2 = range * range;
        for (Mob mob : mobs) {
            AdaptedState st = getState(mob);
            if (st == null) continue;
            if (ownerName != null && !ownerName.isBlank() && !ownerName.equals(st.ownerName)) continue;
            UnitType<?> ut = UnitRegistry.getUnitType(st.unitId);
            if (ut == null || ut.getProperties() == null || !ut.getProperties().isWorker()) continue;
            if (mob.distanceToSqr(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5) <= r2) {
                if (building) {
                    // The renewal lasts 12 ticks, so the animation ends about 0.6 s after the last
                    // call.
                    st.buildingAnimTTL = 12; // renew for ~0.6s
                    setBuildingState(mob, st, true);
                }
            }
        }
    }

    /**
     * Acts only on a change of buildingAnim, so repeated calls neither re-save the hand nor
     * restore it twice.
     */
    private static void setBuildingState(Mob mob, AdaptedState st, boolean building) {
        if (building) {
            if (!st.buildingAnim) {
                st.buildingAnim = true;
                st.buildSwingCooldown = 0;
                // preserve and swap to the build tool
                try {
                    ItemStack cur = mob.getItemBySlot(EquipmentSlot.MAINHAND);
                    // A copy is saved so that swapping in the tool cannot change the stack that
                    // will be restored.
                    st.prevMainHand = cur.copy();
                    if (!cur.is(Items.f_42384_)) {
                        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42384_));
                    }
                } catch (Throwable ignored) {}
            }
        } else if (st.buildingAnim) {
            st.buildingAnim = false;
            try {
                // restore previous
                if (!st.prevMainHand.isEmpty()) {
                    mob.setItemSlot(EquipmentSlot.MAINHAND, st.prevMainHand);
                } else {
                    // if previous empty and current is our build tool, set empty
                    ItemStack cur = mob.getItemBySlot(EquipmentSlot.MAINHAND);
                    if (cur.is(Items.f_42384_)) mob.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                }
            } catch (Throwable ignored) {}
            // The saved stack is cleared so the next build session saves the hand afresh.
            st.prevMainHand = ItemStack.EMPTY;
            st.buildSwingCooldown = 0;
        }
    }

	/**
	 * Tick all adapted mobs on server: runs script hooks and handles attack, movement,
	 * building animation, gathering and hunting orders. Flying units are additionally
	 * steered directly via their MoveControl.
	 */
	public static void tickAll(ServerLevel level) {
		if (STATES.isEmpty()) return;
		// Iterates a snapshot of the keys so that entries can be removed inside the loop; units
		// registered during this call are handled on the next one.
		for (UUID id : new ArrayList<>(STATES.keySet())) {
			AdaptedState st = STATES.get(id);
			if (st == null) continue;
			// An entity that is not a LivingEntity also yields null here and keeps its state.
			LivingEntity e = level.getEntity(id) instanceof LivingEntity le ? le : null;
			// Mobs not loaded in this level (unloaded chunk or other dimension) keep their state.
			if (e == null) continue;
			// Removed or dead entities drop their state for good. A later register
			// call would be needed to adapt them again.
			if (!(e instanceof Mob mob) || e.isRemoved() || e.isDeadOrDying()) {
				// entity gone
				STATES.remove(id);
				// Nothing else removes entries for dead units, so a dead mob's orders cannot
				// linger.
				continue;
			}

			// Run datapack script onTick hook if present
			UnitType<?> unitType = UnitRegistry.getUnitType(st.unitId);

            // Pull unit capability properties (fallbacks are neutral)
            double speedFactor = 1.0;
            // Neutral fallbacks for a missing type or properties: no flight steering, no
            // auto-aggro, and no worker steps.
            boolean isFlying = false;
            float aggression = 0.0f;
            float defense = 0.0f;
            boolean isWorkerUnit = false;

            if (unitType != null) {
                UnitScriptEngine.ScriptBundle scripts = UnitScriptEngine.getScripts(unitType.getId());
                if (scripts != null && scripts.onTick != null) {
                    try {
                        // The script sees the mob's numeric entity id, its position and its
                        // current vanilla target id, with -1 when there is none.
                        Map<String, Object> ctx = new HashMap<>();
                        ctx.put("id", mob.getId());
                        ctx.put("x", mob.getX());
                        ctx.put("y", mob.getY());
                        ctx.put("z", mob.getZ());
                        ctx.put("has_target", mob.getTarget() != null);
                        ctx.put("target_id", mob.getTarget() != null ? mob.getTarget().getId() : -1);

                        // A returned map without "cmd" leaves all orders unchanged for this tick.
                        Map<String, Object> ret = scripts.onTick.apply(ctx);
                        if (ret != null && ret.containsKey("cmd")) {
                            String cmd = String.valueOf(ret.get("cmd"));
                            switch (cmd) {
                                case "move" -> {
                                    // Coordinates are rounded to the nearest block, and missing
                                    // keys fall back to the mob's position, so x = 10.6 becomes
                                    // 11.
                                    int tx = (int) Math.round(((Number) ret.getOrDefault("x", mob.getX())).doubleValue());
                                    int ty = (int) Math.round(((Number) ret.getOrDefault("y", mob.getY())).doubleValue());
                                    int tz = (int) Math.round(((Number) ret.getOrDefault("z", mob.getZ())).doubleValue());
                                    // The forced target is cleared first; otherwise the entity
                                    // attack path would override the new move order.
                                    setForcedTarget(mob, null);
                                    setMoveTarget(mob, new BlockPos(tx, ty, tz));
                                }
                                case "attack" -> {
                                    // A negative or missing target id is ignored; entity ids are
                                    // looked up in this level only.
                                    int tid = (int) Math.round(((Number) ret.getOrDefault("target", -1)).doubleValue());
                                    LivingEntity tgt = tid >= 0 ? (LivingEntity) level.getEntity(tid) : null;
                                    if (tgt != null) {
                                        setForcedTarget(mob, tgt);
                                    }
                                }
                                case "hold" -> {
                                    // A "hold" value that is not a Boolean counts as true.
                                    boolean hold = ret.get("hold") instanceof Boolean b ? b : true;
                                    setHold(mob, hold);
                                }
                                // Hold state and the building target are left as they are.
                                case "clear" -> {
                                    setForcedTarget(mob, null);
                                    setMoveTarget(mob, null);
                                }
                                default -> {}
                            }
                        }
                    } catch (Exception ex) {
                        // Casting failures from values that are not numbers are caught here too,
                        // so a bad script only logs and the unit keeps ticking.
                        ReignOfNether.LOGGER.error("Error in unit AI on_tick for {}: {}", unitType.getId(), ex.getMessage());
                    }
                }

                // Apply unit-type capability overrides
                UnitProperties props = unitType.getProperties();
                if (props != null) {
                    // Same clamping as in register: speed is floored at 0.1, and aggression and
                    // defense are clamped to 0..1.
                    speedFactor = Math.max(0.1, props.getMoveSpeedMultiplier());
                    isFlying = props.isFlying();
                    aggression = Math.max(0.0f, Math.min(1.0f, props.getAggressionLevel()));
                    defense = Math.max(0.0f, Math.min(1.0f, props.getDefenseLevel()));
                    isWorkerUnit = props.isWorker();
                }
            }

        // Auto-aggro toward nearest visible non-allied if idle and aggressive
            if (st.aggroCooldown > 0) st.aggroCooldown--;
            // Cooldowns tick down once per call, before anything reads them.
            if (st.terrainBreakCooldown > 0) st.terrainBreakCooldown--;
        // A dead forced target is dropped so auto-aggro and the other paths can take over this
        // same tick.
        if (st.forcedTarget != null && !st.forcedTarget.isAlive()) st.forcedTarget = null;
        // Auto-aggro only starts for idle units: not holding, no forced target and no vanilla
        // target.
        if (!st.holdPosition && st.forcedTarget == null && mob.getTarget() == null) {
            if (aggression > 0.0f && st.aggroCooldown <= 0 && unitType != null) {
            // The radius is the vision range with a floor of 8, or 16 without properties, times
            // max(0.5, aggression): vision 20 gives 10 at aggression 0.3 and 16 at 0.8.
            double radius = Math.max(8.0,
                unitType.getProperties() != null ? unitType.getProperties().getVisionRange() : 16.0);
            radius *= Math.max(0.5, aggression); // more aggressive -> larger effective radius
                // The search area is a cube around the block position, not a sphere.
                AABB box = new AABB(mob.blockPosition()).inflate(radius);
                // The first qualifying candidate in the order the level returns them is taken,
                // which need not be the nearest.
                List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, box, le -> le != mob && le.isAlive());
                for (LivingEntity cand : candidates) {
                    // Prefer enemies; ignore allied owners
                    String otherOwner = null;
                    if (cand instanceof Unit u) otherOwner = u.getOwnerName();
                    else if (cand instanceof Player p) otherOwner = p.getName().getString();
                    // Only units and players with a non-blank owner name can be aggroed, so
                    // animals and ownerless mobs are skipped.
                    if (otherOwner == null || otherOwner.isBlank()) continue;
                    // A unit with no owner of its own never auto-aggroes, since alliance cannot be
                    // judged.
                    if (st.ownerName == null || st.ownerName.isBlank()) continue;
                    if (AlliancesServerEvents.isAllied(st.ownerName, otherOwner)) continue;
                    setForcedTarget(mob, cand);
                    // A 40-tick wait follows before the next scan.
                    st.aggroCooldown = 40;
                    break;
                }
            }
        }            // Entity attack path
            // While a live forced target exists, the building and move paths are skipped, but
            // their targets are kept for later.
            if (st.forcedTarget != null && st.forcedTarget.isAlive()) {
                if (mob.getTarget() != st.forcedTarget) mob.setTarget(st.forcedTarget);
                // Re-pathing every 10 ticks at speed 1.2 limits pathfinding work while the target
                // moves.
                if (mob.tickCount % 10 == 0) {
                    mob.getNavigation().moveTo(st.forcedTarget, 1.2D);
                }
                // If flying, steer directly towards target to avoid ground path requirements
                if (isFlying) {
                    var tp = st.forcedTarget.position();
                    // Steering is set every tick for flyers, so they head straight at the target
                    // even where no ground path exists.
                    mob.getMoveControl().setWantedPosition(tp.x, tp.y, tp.z, speedFactor);
                }

                // If a soft block blocks our way to the target, break it
                maybeBreakSoftBlockToward(level, mob, st, st.forcedTarget.blockPosition(), unitType);
            } else {

            // Building attack path
            if (st.attackBuildingPos != null) {
                var b2 = BuildingUtils.findBuilding(false, st.attackBuildingPos);
                // A building that is gone or has no placed blocks left ends the building attack.
                if (b2 == null || b2.getBlocksPlaced() <= 0) {
                    st.attackBuildingPos = null;
                } else {
                    BlockPos approach = b2.getClosestGroundPos(mob.getOnPos(), 1);
                    double dist2 = mob.distanceToSqr(Vec3.atCenterOf(approach));
                    // 4.0 is a squared distance, so the unit walks until it is within 2 blocks of
                    // the approach position.
                    if (dist2 > 4.0) {
                        // Re-paths when the 10-tick cooldown expires or navigation has finished.
                        if (st.recalcPathCooldown <= 0 || mob.getNavigation().isDone()) {
                            mob.getNavigation().moveTo(approach.getX(), approach.getY(), approach.getZ(), 1.0D);
                            st.recalcPathCooldown = 10;
                        } else { st.recalcPathCooldown--; }
                        // Fly-through approach
                        if (isFlying) {
                            var ap = Vec3.atCenterOf(approach);
                            mob.getMoveControl().setWantedPosition(ap.x, ap.y, ap.z, speedFactor);
                        }

                        // While walking towards building, attempt to clear soft blocks if needed
                        maybeBreakSoftBlockToward(level, mob, st, approach, unitType);
                    } else {
                        if (st.attackCooldownTicks <= 0) {
                            // Damage has a floor of 1, so mobs without an attack damage attribute
                            // still chip buildings.
                            double baseDmg = 1.0;
                            AttributeInstance ai = mob.getAttribute(Attributes.ATTACK_DAMAGE);
                            if (ai != null) {
                                baseDmg = Math.max(1.0, ai.getBaseValue());
                            }
                            // Aggression provides a multiplier on building damage too
                            double dmgFloat = baseDmg * (1.0 + aggression * 0.25) * b2.getMeleeDamageMult();
                            int dmg = (int) Math.floor(dmgFloat);
                            // Fractional chance for an extra point
                            if (mob.getRandom().nextDouble() < (dmgFloat - dmg)) dmg++;
                            if (dmg > 0) {
                                b2.destroyRandomBlocks(dmg);
                                b2.lastAttacker = mob;
                            }
                            mob.swing(InteractionHand.MAIN_HAND);
                            // 20 ticks between hits, counted down only while the unit stays in
                            // range.
                            st.attackCooldownTicks = 20;
                        } else st.attackCooldownTicks--;
                    }
                }
            } else if (st.moveTarget != null) {
				// Ground move path
                double dist2 = mob.distanceToSqr(Vec3.atCenterOf(st.moveTarget));
                // Arrival is within 2 blocks. A held unit keeps its target so that it heads back
                // if pushed away.
                if (dist2 < 4.0) {
                    if (st.holdPosition) {
                        // keep holding
                    } else {
                        st.moveTarget = null; // reached destination
                    }
                } else if (!st.holdPosition || !mob.getNavigation().isDone()) {
                    if (st.recalcPathCooldown <= 0 || mob.getNavigation().isDone()) {
                        mob.getNavigation().moveTo(st.moveTarget.getX(), st.moveTarget.getY(), st.moveTarget.getZ(), 1.0D);
                        // The 20-tick cooldown is a fallback: a finished navigation triggers a new
                        // path at once.
                        st.recalcPathCooldown = 20; // 1 second
                    } else { st.recalcPathCooldown--; }
                    // Fly-through for aerial units: steer directly towards target
                    if (isFlying) {
                        var mp = Vec3.atCenterOf(st.moveTarget);
                        mob.getMoveControl().setWantedPosition(mp.x, mp.y, mp.z, speedFactor);
                    }

                    // Attempt to break soft blocks along the path toward the move target
                    maybeBreakSoftBlockToward(level, mob, st, st.moveTarget, unitType);
                }

                // Check for building portal transport after movement
                var b = BuildingUtils.findBuilding(false, st.moveTarget);
                if (b instanceof PortalPlacement portal) {
                    if (portal.getPortalType() == PortalPlacement.PortalType.TRANSPORT && portal.hasDestination()) {
                        BlockPos entry = portal.getClosestGroundPos(mob.getOnPos(), 1);
                        if (mob.distanceToSqr(Vec3.atCenterOf(entry)) <= 3.0D) {
                            var dest = BuildingUtils.findBuilding(false, portal.destination);
                            if (dest instanceof PortalPlacement destPortal) {
                                // The exit is offset one block up and two along z from the
                                // destination portal's origin.
                                BlockPos exit = dest.originPos.offset(0, 1, 2);
                                mob.teleportTo(exit.getX() + 0.5, exit.getY() + 0.5, exit.getZ() + 0.5);
                                // The move order ends after teleporting, so the unit does not walk
                                // back to the entry portal.
                                st.moveTarget = null;
                            }
                        }
                    }
                }
            } else if (mob.getTarget() != null && mob.getTarget().isDeadOrDying()) {
				// A dying vanilla target is only cleared when the unit has no orders at all.
				mob.setTarget(null);
			}

        }
            // Handle building animation timeout/re-application
            if (st.buildingAnimTTL > 0) {
                // The animation ends on the first tick after the TTL reaches 0 without renewal.
                st.buildingAnimTTL--;
            } else if (st.buildingAnim) {
                setBuildingState(mob, st, false);
            }

            // Keep the build tool in mainhand while building and periodically swing
            if (st.buildingAnim) {
                // The tool is put back each tick in case anything replaced it during building; the
                // swing every 10 ticks shows the building action.
                try {
                    ItemStack cur = mob.getItemBySlot(EquipmentSlot.MAINHAND);
                    if (!cur.is(Items.f_42384_)) {
                        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42384_));
                    }
                } catch (Throwable ignored) {}
                if (mob.tickCount % 10 == 0) {
                    mob.swing(InteractionHand.MAIN_HAND);
                }
            }

		// Worker resource pickup: pick up dropped ItemEntity within 1 block (if worker)

		try {

			// Pickup runs for workers on every other tick, in a box 1 block wider sideways and 0.5
			// taller than the mob.
			if (isWorkerUnit) {

				if ((mob.tickCount % 2) == 0) {

					AABB box = mob.getBoundingBox().inflate(1.0, 0.5, 1.0);

					for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {

						// Items that are still under a pickup delay are left alone.
						if (item.isRemoved() || item.hasPickUpDelay()) continue;

						ItemStack stack = item.getItem();

						if (stack.isEmpty()) continue;

						// Only pick up valid resource items

						ResourceSource rs = ResourceSources.getFromItem(stack.getItem());

						// Only items that map to a resource source are taken.
						if (rs == null) continue;

						// Try to add to our carried list (respect capacity)

						while (stack.getCount() > 0 && getCarriedValue(st) < st.maxResources) {

							// The vanilla pickup hooks run once per single item taken.
							mob.onItemPickup(item);

							mob.take(item, 1);

							st.items.add(new ItemStack(stack.getItem(), 1));

							stack.shrink(1);

						}

						// Fully drained item entities are removed; partly taken stacks stay on the
						// ground with their reduced count.
						if (stack.getCount() <= 0) item.discard();

					// If at the carry threshold after pickup and not already returning, nudge return behavior

					if (atThreshold(st, st.ownerName, level) && st.returnBuilding == null) {

						// The resume flags record which job to go back to once the deposit is
						// done.
						st.resumeGatherAfterDeposit = st.gatherTarget != null;

						st.resumeHuntAfterDeposit = st.hunting;

						returnResourcesToClosest(mob);

					}

					}

				}
            }
        } catch (Throwable ignored) {}

            // Return-to-building behavior: approach, then deposit
            if (isWorkerUnit && st.returnBuilding != null) {
                // The building must still be listed and built on every tick, or the return is
                // cancelled and items are kept.
                var b = st.returnBuilding;
                if (!BuildingServerEvents.getBuildings().contains(b) || !b.isBuilt) {
                    st.returnBuilding = null;
                } else {
                    BlockPos approach = b.getClosestGroundPos(mob.getOnPos(), 1);
                    // 2.25 is a squared distance, so the worker deposits once within 1.5 blocks.
                    if (mob.distanceToSqr(Vec3.atCenterOf(approach)) > 2.25) {
                        if (st.recalcPathCooldown <= 0 || mob.getNavigation().isDone()) {
                            mob.getNavigation().moveTo(approach.getX(), approach.getY(), approach.getZ(), 1.0D);
                            st.recalcPathCooldown = 10;
                        } else { st.recalcPathCooldown--; }
                    } else {
                        // Deposit carried resources
                        var res = Resources.getTotalResourcesFromItems(st.items);
                        if (res.getTotalValue() > 0) {
                            res.ownerName = st.ownerName;
                            // The totals are credited to the unit's owner, and the same amounts
                            // are shown as floating text at the worker.
                            ResourcesServerEvents.addSubtractResources(res);
                            ResourcesClientboundPacket.showFloatingText(res, mob.blockPosition());
                            st.items.clear();
                        }
                        st.returnBuilding = null;
                        if (st.resumeGatherAfterDeposit && st.gatherTarget != null) {
                            // Gathering resumes by walking back to the stored target; hunting
                            // resumes by setting the flag, and tickAll picks fresh prey.
                            setMoveTarget(mob, st.gatherTarget);
                        } else if (st.resumeHuntAfterDeposit && st.huntCenter != null) {
                            st.hunting = true;
                        }
                        // Both flags are cleared so later returns start from a clean state.
                        st.resumeGatherAfterDeposit = false;
                        st.resumeHuntAfterDeposit = false;
                    }
                }
            }

        // Gather job handling
        if (isWorkerUnit && st.gatherTarget != null && st.gatherTargetName != ResourceName.NONE && st.returnBuilding == null) {
            // Ensure we have a resource source reference to know ticks cost
            if (st.targetResourceSource == null) {
                // The source is loaded once per target to set the gather time; if no source is
                // found, the time is 0.
                st.targetResourceSource = ResourceSources.getFromBlockPos(st.gatherTarget, level);
                st.gatherTicksLeft = st.targetResourceSource != null ? st.targetResourceSource.ticksToGather : 0;
            }
            // Recompute source to match name
            var cur = ResourceSources.getFromBlockPos(st.gatherTarget, level);
            if (cur == null || cur.resourceName != st.gatherTargetName) {
                // Find an adjacent todo target or stop
                if (!st.todoGatherTargets.isEmpty()) {
                    // Skips the rest of this unit's tick, including hunting, so the new target is
                    // handled from the next call.
                    st.gatherTarget = st.todoGatherTargets.remove(0);
                    st.targetResourceSource = null;
                    // Next tick will set path toward new target
                    continue;
                } else {
                    st.gatherTarget = null;
                    st.targetResourceSource = null;
                    st.gatherTicksLeft = 0;
                }
            } else {
                // Ensure movement toward the target
                setMoveTarget(mob, st.gatherTarget);
                double d2 = mob.distanceToSqr(Vec3.atCenterOf(st.gatherTarget));
                if (d2 <= 4.0) {
                    // In range: gather ticks
                    st.gatherTicksLeft = Math.max(0, st.gatherTicksLeft - 1);
                    if (st.gatherTicksLeft == 0) {
                        // Mine the resource (break block/set state) and grant items
                        var bs = level.getBlockState(st.gatherTarget);
                        // Ore blocks, apart from one excluded block, are replaced so the spot
                        // stays solid: cobblestone normally, or the walkable magma block inside
                        // nether range.
                        if (st.gatherTargetName == ResourceName.ORE && bs.getBlock() != Blocks.f_152588_) {
                            level.destroyBlock(st.gatherTarget, false);
                            var replace = Blocks.COBBLESTONE.defaultBlockState();
                            try {
                                if (BuildingUtils.isInNetherRange(false, st.gatherTarget)) {
                                    replace = BlockRegistrar.WALKABLE_MAGMA_BLOCK.get().defaultBlockState();
                                }
                            } catch (Throwable ignored) {}
                            level.setBlockAndUpdate(st.gatherTarget, replace);
                        } else {
                            // Other resources are removed outright; false means the block drops
                            // nothing, and items come only from the grant below.
                            level.destroyBlock(st.gatherTarget, false);
                        }
                        if (st.targetResourceSource != null && !st.targetResourceSource.items.isEmpty()) {
                            // Each mined block grants one copy of the source's first item, and
                            // nothing if it lists none.
                            st.items.add(new ItemStack(st.targetResourceSource.items.get(0)));
                        }
                        // Queue adjacent resource blocks of same type
                        for (BlockPos adj : MiscUtil.findAdjacentBlocks(st.gatherTarget,
                            bp -> {
                                var r2 = ResourceSources.getFromBlockPos(bp, level);
                                return r2 != null && r2.resourceName == st.gatherTargetName;
                            })) {
                            if (!st.todoGatherTargets.contains(adj)) st.todoGatherTargets.add(adj);
                        }
                        // The next target comes from the front of the queue; an empty queue ends
                        // the gather job.
                        st.gatherTarget = st.todoGatherTargets.isEmpty() ? null : st.todoGatherTargets.remove(0);
                        st.targetResourceSource = null;
                        st.gatherTicksLeft = 0;
                        // Auto-return if threshold reached
                        if (atThreshold(st, st.ownerName, level)) {
                            st.resumeGatherAfterDeposit = true;
                            returnResourcesToClosest(mob);
                        }
                    }
                } else {
                    // Stuck detection near target
                    if (st.lastOnPos != null && st.lastOnPos.equals(mob.getOnPos())) {
                        st.stationaryWithTargetTicks++;
                        if (st.stationaryWithTargetTicks > 40) {
                            // abort and move to next
                            st.gatherTarget = null;
                            st.targetResourceSource = null;
                            st.stationaryWithTargetTicks = 0;
                        }
                    } else {
                        st.stationaryWithTargetTicks = 0;
                    }
                    st.lastOnPos = mob.getOnPos();
                }
            }
        }

        // Hunting handling: auto-pursue nearest huntable animal near center. Workers only.
        if (isWorkerUnit && st.hunting && st.returnBuilding == null) {
            // If at cap, return
            boolean needDeposit = atThreshold(st, st.ownerName, level);
            if (needDeposit) {
                st.resumeHuntAfterDeposit = true;
                returnResourcesToClosest(mob);
                // Skips the rest of this unit's tick; hunting picks up again after the deposit.
                continue;
            }
            // If currently engaging a forcedTarget on auto-aggro, keep doing that
            if (hasForcedTarget(mob) && mob.getTarget() != null && mob.getTarget().isAlive()) {
                // allow combat to resolve
            } else {
                // Without a hunt centre, the search is centred on the worker's current block.
                LivingEntity prey = findNearestHuntableAnimal(level, mob, st.huntCenter != null ? st.huntCenter : mob.blockPosition(), st.huntRadius);
                if (prey != null) {
                    setForcedTarget(mob, prey);
                } else {
                    // nothing to hunt, idle a bit then try again
                    if (st.aggroCooldown <= 0) { st.aggroCooldown = 40; }
                }
            }
        }
    }
    }

    // Attempt to break a single soft block if it blocks the path toward target
    private static void maybeBreakSoftBlockToward(ServerLevel level, Mob mob, AdaptedState st, BlockPos target,
                                                  @Nullable UnitType<?> unitType) {
        // Four gates must all pass: a known type, properties, the unit's terrain permission and
        // the global switch, and then the cooldown.
        if (unitType == null) return;
        UnitProperties props = unitType.getProperties();
        if (props == null) return;
        if (!props.canDestroyTerrain()) return;
        // Master switch for terrain destruction
        if (!ALLOW_TERRAIN_DESTRUCTION) return;
        if (st.terrainBreakCooldown > 0) return;

        // Only the signs of x and z are used, giving one of eight neighbouring columns: a target
        // east and slightly north gives (1, 0, -1). Height is ignored.
        Vec3 dir = new Vec3(target.getX() + 0.5 - mob.getX(),
                            target.getY() + 0.1 - mob.getY(),
                            target.getZ() + 0.5 - mob.getZ());
        int sx = (int) Math.signum(dir.x);
        int sz = (int) Math.signum(dir.z);
        BlockPos ahead = mob.blockPosition().offset(sx, 0, sz);
        BlockPos aheadUp = ahead.above();
        // Prefer breaking at feet level, then waist/head level
        if (tryBreakIfSoft(level, ahead) || tryBreakIfSoft(level, aheadUp)) {
            st.terrainBreakCooldown = 20; // ~1s
        }
    }

    private static boolean tryBreakIfSoft(ServerLevel level, BlockPos bp) {
        BlockState bs = level.getBlockState(bp);
        // Returning false for air means an open path never starts the cooldown.
        if (bs.isAir()) return false; // air
        // Do not break blocks inside any building (applies to player and enemy buildings)
        for (var building : BuildingServerEvents.getBuildings()) {
            // Blocks inside any building are protected, whoever owns it.
            if (building.isPosInsideBuilding(bp)) return false;
        }
        float hardness = bs.getDestroySpeed(level, bp); // negative for indestructible blocks
        if (hardness < 0) return false;
        // Only allow soft blocks: hardness <= 0.6
        if (hardness > 0.6f) return false;
        // Blocks with a block entity, such as containers, are never broken.
        if (level.getBlockEntity(bp) != null) return false; // block entity, skip
        // false means no drops; the result reports whether the block was actually removed.
        return level.destroyBlock(bp, false);
    }

    /**
     * This order is followed only when the unit has no live forced target; the reset cooldown
     * triggers an immediate re-path.
     */
    public static void setAttackBuildingTarget(Mob mob, @Nullable BlockPos bp) {
        AdaptedState st = getState(mob);
        if (st != null) {
            st.attackBuildingPos = bp;
            st.recalcPathCooldown = 0;
        }
    }

    /**
     * The value is recomputed from the whole item list on every call.
     */
    private static int getCarriedValue(AdaptedState st) {
        return Resources.getTotalResourcesFromItems(st.items).getTotalValue();
    }

    // Carry threshold that triggers a return: 100 with the resource capacity research, otherwise 50
    private static boolean atThreshold(AdaptedState st, String ownerName, ServerLevel level) {
        // If the research lookup throws, the worker is treated as not having it.
        boolean hasCarryBags = false;
        try {
            hasCarryBags = ResearchServerEvents.playerHasResearch(ownerName, ProductionItems.RESEARCH_RESOURCE_CAPACITY);
        } catch (Throwable ignored) {}
        int threshold = hasCarryBags ? 100 : 50;
        return getCarriedValue(st) >= threshold;
    }

    // Finds nearest huntable animal within radius that is still alive
    @Nullable
    private static LivingEntity findNearestHuntableAnimal(ServerLevel level, Mob mob, BlockPos center, int radius) {
        // A cube of the given radius around the centre; animals of any owner qualify, and distance
        // is measured to the mob, not to the centre.
        AABB box = new AABB(center).inflate(radius);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, box,
            le -> le instanceof Animal && le.isAlive());
        LivingEntity best = null; double bestD = Double.MAX_VALUE;
        for (LivingEntity le : candidates) {
            double d = le.distanceToSqr(mob);
            if (d < bestD) { bestD = d; best = le; }
        }
        return best;
    }

}
