package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.Vec3;

/**
 * Manages possession of Reign of Nether mobs for direct control.
 */
public class UnitControlManager {
    
    private static Minecraft MC = null;
    
    // Current possessed unit state
    private static LivingEntity controlledUnit = null;
    private static boolean wasOrthoviewEnabled = false;
    private static Vec3 previousCameraPos = Vec3.ZERO;
    // the possessed unit's goals, held while the player drives it
    private static List<WrappedGoal> heldGoals = List.of();
    private static List<WrappedGoal> heldTargets = List.of();
    private static boolean isControllingUnit = false;
    
    // Camera control modes
    public enum UnitControlMode {
        DISABLED,
        FIRST_PERSON,    // Player view from unit's eyes
        THIRD_PERSON_CLOSE  // Close follow camera behind unit
    }
    
    private static UnitControlMode controlMode = UnitControlMode.DISABLED;
    
    // Control limits
    private static int ticksInControl = 0;
    private static final int MAX_CONTROL_TICKS = 20 * 15; // 15 seconds max control
    
    
    /**
     * Check if player is currently controlling a unit.
     */
    public static boolean isControllingUnit() {
        return isControllingUnit && controlledUnit != null && controlledUnit.isAlive();
    }
    
    /**
     * Get the currently controlled unit.
     */
    public static LivingEntity getControlledUnit() {
        return controlledUnit;
    }
    
    /**
     * Get current control mode.
     */
    public static UnitControlMode getControlMode() {
        return controlMode;
    }
    
    /**
     * Takes control of a friendly unit.
     */
    public static boolean takeControlOfUnit(LivingEntity unit) {
        System.out.println("[UnitControl] takeControlOfUnit called for unit: " + unit.getClass().getSimpleName());
        
        // Both interfaces are needed: the unit interface for AI reset and the mob type for goal
        // selectors.
        if (!(unit instanceof Unit) || !(unit instanceof Mob)) {
            System.out.println("[UnitControl] Unit is not valid type: " + unit.getClass().getSimpleName());
            return false;
        }
        
        // Can't take control if already controlling a unit or orthoview is off
        if (isControllingUnit || !OrthoviewClientEvents.isEnabled()) {
            System.out.println("[UnitControl] Cannot take control - already controlling: " + isControllingUnit + ", orthoview enabled: " + OrthoviewClientEvents.isEnabled());
            return false;
        }
        
        System.out.println("[UnitControl] Taking control of unit at position: " + unit.position());
        
        // Store current camera state
        MC = Minecraft.getInstance();
        storePreviousCameraState();
        
        // Temporarily disable orthoview for unit control
        System.out.println("[UnitControl] Temporarily disabling orthoview for unit control");
        if (OrthoviewClientEvents.isEnabled()) {
            OrthoviewClientEvents.toggleEnable();
            System.out.println("[UnitControl] Orthoview disabled: " + !OrthoviewClientEvents.isEnabled());
        }
        
        controlledUnit = unit;
        isControllingUnit = true;
        controlMode = UnitControlMode.FIRST_PERSON; // Default to first person
        ticksInControl = 0;
        
        System.out.println("[UnitControl] Control state set - isControllingUnit: " + isControllingUnit);
        
        // Disable unit's AI
        disableUnitAI((Unit) unit);
        
        // Set camera to unit's entity for first person
        MC.setCameraEntity(unit);
        MC.options.setCameraType(CameraType.FIRST_PERSON);
        System.out.println("[UnitControl] Set camera entity to unit: " + unit.getClass().getSimpleName());
        
        System.out.println("[UnitControl] Successfully took control of unit");
        return true;
    }
    
    /**
     * Releases control of the currently possessed unit.
     */
    public static void releaseControl() {
        System.out.println("[UnitControl] releaseControl called - isControllingUnit: " + isControllingUnit + ", controlledUnit: " + 
                          (controlledUnit != null ? controlledUnit.getClass().getSimpleName() : "null"));
        
        if (!isControllingUnit || controlledUnit == null) {
            System.out.println("[UnitControl] Nothing to release");
            return;
        }
        
        System.out.println("[UnitControl] Releasing control of unit");
        
        // Re-enable unit's AI
        if (controlledUnit instanceof Unit unit) {
            enableUnitAI(unit);
        }
        
        // Return camera to player
        if (MC.player != null) {
            MC.setCameraEntity(MC.player);
            System.out.println("[UnitControl] Restored camera entity to player");
        }
        
        // Re-enable orthoview if it was disabled for unit control
        System.out.println("[UnitControl] Re-enabling orthoview");
        // Orthoview comes back only if it was on when control began, and only if something else
        // has not already enabled it.
        if (wasOrthoviewEnabled && !OrthoviewClientEvents.isEnabled()) {
            OrthoviewClientEvents.toggleEnable();
            System.out.println("[UnitControl] Orthoview re-enabled: " + OrthoviewClientEvents.isEnabled());
        }
        
        // Clear control state
        controlledUnit = null;
        isControllingUnit = false;
        controlMode = UnitControlMode.DISABLED;
        ticksInControl = 0;
        
        System.out.println("[UnitControl] Control released - isControllingUnit: " + isControllingUnit);
    }
    
    /**
     * Called every tick to update controlled unit state.
     */
    public static void tick() {
        // Nothing counts while idle, so the counter starts at zero from each take-control.
        if (!isControllingUnit) return;
        
        // Debug logging
        if (ticksInControl % 20 == 0) { // Log every second
            System.out.println("[UnitControl] Tick " + ticksInControl + " - controlling: " + isControllingUnit + 
                             ", unit alive: " + (controlledUnit != null && controlledUnit.isAlive()) +
                             ", camera locked: " + OrthoviewClientEvents.isCameraLocked() +
                             ", transitioning: " + UnitControlTransitions.isTransitioning() +
                             ", camera type: " + MC.options.getCameraType());
        }
        
        // Check if unit is still valid
        if (controlledUnit == null || !controlledUnit.isAlive()) {
            System.out.println("[UnitControl] Unit died or became null, releasing control");
            releaseControl();
            return;
        }
        
        // Keep the camera in first person while controlling
        if (MC.options.getCameraType() != CameraType.FIRST_PERSON) {
            System.out.println("[UnitControl] Camera switched to " + MC.options.getCameraType() + ", forcing back to FIRST_PERSON");
            MC.options.setCameraType(CameraType.FIRST_PERSON);
        }
        // Applied every tick regardless, so the player cannot leave first person while
        // controlling.
        MC.options.setCameraType(CameraType.FIRST_PERSON);
        
        ticksInControl++;
        
        // Check timeout
        if (ticksInControl >= MAX_CONTROL_TICKS) {
            System.out.println("[UnitControl] Timeout reached, releasing control");
            releaseControl();
        }
    }
    
    /**
     * Force releases control (for external calls).
     */
    public static void forceReleaseControl() {
        if (isControllingUnit) {
            // Make sure camera stays unlocked after release
            OrthoviewClientEvents.unlockCam();
            releaseControl();
        }
    }
    
    // Camera management
    private static void storePreviousCameraState() {
        wasOrthoviewEnabled = OrthoviewClientEvents.isEnabled();
        System.out.println("[UnitControl] Stored camera state - orthoview was: " + wasOrthoviewEnabled);
        
        // Store previous position for smooth transitions
        if (MC.player != null) {
            previousCameraPos = MC.player.position();
        }
    }
    
    /**
     * Not called by any method in this class.
     */
    private static void restorePreviousCameraState() {
        if (wasOrthoviewEnabled) {
            MC.options.setCameraType(CameraType.FIRST_PERSON);
            // Start smooth transition back to orthoview
            UnitControlTransitions.startTransitionToOrthoview(
                previousCameraPos,
                OrthoviewClientEvents.getCamRotX(),
                OrthoviewClientEvents.getCamRotY()
            );
        }
    }
    
    // AI management
    private static void disableUnitAI(Unit unit) {
        // After the shared behaviour reset, both goal selectors are emptied so no goal resumes
        // while the player drives the unit.
        Unit.fullResetBehaviours(unit);
        // Additional protection - clear any remaining goals
        if (unit instanceof Mob mob) {
            heldGoals = List.copyOf(mob.goalSelector.getAvailableGoals());
            heldTargets = List.copyOf(mob.targetSelector.getAvailableGoals());
            mob.goalSelector.removeAllGoals(goal -> true);
            mob.targetSelector.removeAllGoals(goal -> true);
            System.out.println("[UnitControl] Cleared all AI goals from unit");
        }
    }
    
    private static void enableUnitAI(Unit unit) {
        // Puts back the goals that disabling removed, the same objects the unit's orders drive.
        if (unit instanceof Mob mob) {
            heldGoals.forEach(w -> mob.goalSelector.addGoal(w.getPriority(), w.getGoal()));
            heldTargets.forEach(w -> mob.targetSelector.addGoal(w.getPriority(), w.getGoal()));
        }
        System.out.println("[UnitControl] Restored AI goals for unit");
    }
    
    
    /**
     * Handles movement input when controlling a unit.
     */
    public static void handleMovementInput(float forward, float strafe, float up, boolean jump) {
        // The short form never sprints or sneaks.
        handleMovementInput(forward, strafe, up, jump, false, false);
    }
    
    /**
     * Handles movement input when controlling a unit with sprint/sneak.
     */
    public static void handleMovementInput(float forward, float strafe, float up, boolean jump, boolean sprint, boolean sneak) {
        if (!isControllingUnit || controlledUnit == null) return;
        
        // Debug input reception - only log when there's actual movement input
        if (Math.abs(forward) > 0.01 || Math.abs(strafe) > 0.01 || jump) {
            System.out.println("[UnitControl] handleMovementInput called - forward: " + forward + ", strafe: " + strafe + ", jump: " + jump);
        }
        
        // Send network packet to server, then forward to input handler
        UnitControlMovementPacket.sendToServer(forward, strafe, up, jump, sprint, sneak);
        UnitControlInputHandler.applyMovementInput(controlledUnit, forward, strafe, up, jump, sprint, sneak);
    }
    
    /**
     * Handles attack input when controlling a unit.
     */
    public static void handleAttackInput(boolean isAttacking) {
        if (!isControllingUnit || controlledUnit == null) return;
        
        if (isAttacking) {
            UnitControlInputHandler.handleAttackInput(controlledUnit);
        }
    }
    
    /**
     * Server-side method to handle movement packets.
     */
    public static void handleServerMovementInput(float forward, float strafe, float up, boolean jump, boolean sprint, boolean sneak, ServerPlayer sender) {
        // Find the controlled unit for this player
        LivingEntity unit = findControlledUnitForPlayer(sender);
        if (unit == null) return;
        
        // Apply movement to the unit server-side
        UnitControlInputHandler.applyMovementInput(unit, forward, strafe, up, jump, sprint, sneak);
    }
    
    /**
     * Server-side tracking of which units players are controlling.
     */
    private static final Map<UUID, Integer> serverControlledUnits = new ConcurrentHashMap<>();
    
    /**
     * Server-side method to record that a player controls a unit.
     */
    public static boolean serverTakeControlOfUnit(ServerPlayer player, LivingEntity unit) {
        if (player == null || unit == null) return false;
        // Only a living unit owned by this exact player, looked up by name, can be recorded.
        if (!isOwnedControllableUnit(player, unit)) return false;
        
        // Replaces any earlier unit for the same player, so each player holds at most one.
        serverControlledUnits.put(player.getUUID(), unit.getId());
        return true;
    }
    
    private static boolean isOwnedControllableUnit(ServerPlayer player, LivingEntity entity) {
        if (!(entity instanceof Unit unit) || !(entity instanceof Mob) || !entity.isAlive()) return false;
        String ownerName = unit.getOwnerName();
        if (ownerName == null || ownerName.isEmpty()) return false;
        MinecraftServer server = player.getServer();
        // Compared by reference, so a different player with the same name at another time does not
        // match.
        return server != null && server.getPlayerList().getPlayerByName(ownerName) == player;
    }
    
    /**
     * Server-side method to release control of a unit.
     */
    public static void serverReleaseControlOfUnit(ServerPlayer player) {
        if (player == null) return;
        
        serverControlledUnits.remove(player.getUUID());
    }
    
    /**
     * Server-side method when player takes control of a unit.
     */
    public static boolean onPlayerTakesControl(ServerPlayer player, LivingEntity unit) {
        return serverTakeControlOfUnit(player, unit);
    }
    
    /**
     * Server-side method when player releases control.
     */
    public static void onPlayerReleasesControl(ServerPlayer player) {
        serverReleaseControlOfUnit(player);
    }
    
    /**
     * Finds the unit that a player is currently controlling.
     */
    private static LivingEntity findControlledUnitForPlayer(ServerPlayer player) {
        if (player == null || player.level() == null) return null;
        
        Integer unitId = serverControlledUnits.get(player.getUUID());
        if (unitId == null) return null;
        
        // The id is looked up in the player's current level, so a unit in another dimension is not
        // found and null is returned.
        Entity entity = player.level().getEntity(unitId);
        return entity instanceof LivingEntity living ? living : null;
    }
    
    /**
     * Validate if a unit can be controlled by a player.
     */
    public static boolean canControlUnit(LivingEntity entity) {
        // Reads client orthoview state, so a server-side caller gets whatever that client flag
        // holds in the same process.
        return entity instanceof Unit 
               && entity instanceof Mob
               && entity.isAlive()
               && OrthoviewClientEvents.isEnabled();
    }
    
    public static boolean shouldSkipOrthoviewUpdates() {
        return false;
    }
}
