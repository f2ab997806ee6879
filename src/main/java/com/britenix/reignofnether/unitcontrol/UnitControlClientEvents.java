package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import com.britenix.reignofnether.forge.client.event.InputEvent;
import com.britenix.reignofnether.forge.client.event.MovementInputUpdateEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only state holder for unit control; all fields are static, so one control session and one
 * pending notification exist per client at a time.
 */
public class UnitControlClientEvents {
    
    private static final Minecraft MC = Minecraft.getInstance();
    
    // Notification state
    private static boolean hasControlNotification = false;
    private static int notificationUnitId = -1;
    private static int notificationTicks = 0;
    private static final int NOTIFICATION_DURATION = 100; // 5 seconds
    
    // Attack cooldown
    private static final int ATTACK_COOLDOWN_TICKS = 10; // 0.5 seconds
    private static int attackCooldown = 0;
    private static boolean wasAttackPressed = false;
    
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // Ticks fire in START and END phases; only END is handled, so cooldowns and notification
        // timers advance once per tick (20 per second).
        if (evt.phase != TickEvent.Phase.END) return;
        
        // Update cooldowns
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        
        // Update unit control manager
        UnitControlManager.tick();
        
        // Handle movement when controlling a unit
        if (UnitControlManager.isControllingUnit()) {
            // WASD and jump input is stored by the MovementInputUpdateEvent handler
            // We only need to handle movement here if there's actual input
            if (Math.abs(currentForward) > 0.01 || Math.abs(currentStrafe) > 0.01 || currentJump) {
                // Vertical input is always passed as 0; only forward, strafe, jump, sprint and
                // sneak come from the player's input.
                UnitControlManager.handleMovementInput(currentForward, currentStrafe, 0, currentJump, currentSprint, currentSneak);
            }
            
            // Update unit rotation based on mouse look (vanilla camera)
            if (MC.player != null && UnitControlManager.getControlledUnit() != null) {
                LivingEntity unit = UnitControlManager.getControlledUnit();
                // Use the player's actual rotation for the unit
                unit.setYRot(MC.player.getYRot()); // Y rotation (yaw)
                unit.setXRot(MC.player.getXRot()); // X rotation (pitch)
                // Update previous rotations for smooth interpolation
                unit.yRotO = unit.getYRot();
                unit.xRotO = unit.getXRot();
            }
        }
        
        // Update notification
        if (hasControlNotification) {
            // Counts up from 0, so with NOTIFICATION_DURATION of 100 the reminder shows at ticks
            // 20, 40, 60 and 80, and the notice clears at 100.
            notificationTicks++;
            
            // Show notification reminder every second
            if (notificationTicks % 20 == 0 && MC.player != null) {
                MC.player.sendSystemMessage(Component.literal(
                    "§6Press TAB to take control of your unit under attack!"));
            }
            
            // Clear after duration
            if (notificationTicks >= NOTIFICATION_DURATION) {
                clearControlNotification();
            }
        }
    }
    
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key evt) {
        // Only fresh presses count; repeat and release actions are dropped, and nothing runs
        // before a local player exists.
        if (evt.getAction() != GLFW.GLFW_PRESS || MC.player == null) return;
        
        // TAB key (SDL scancode 43) for taking control
        if (evt.getKey() == 43 && hasControlNotification) {
            System.out.println("[UnitControlClient] TAB pressed - taking control");
            takeControlOfNotifiedUnit();
        }
        
        // ESC key (SDL scancode 41) for releasing control
        if (evt.getKey() == 41 && UnitControlManager.isControllingUnit()) {
            System.out.println("[UnitControlClient] ESC pressed - releasing control");
            // The server is told first, then the local state is dropped, so both sides stop
            // controlling together.
            UnitControlReleaseControlPacket.sendToServer();
            UnitControlManager.releaseControl();
        }
    }
    
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent evt) {
        // Only handle movement when controlling a unit
        if (!UnitControlManager.isControllingUnit()) {
            return;
        }
        
        // Store the movement input for the client tick handler to use
        currentForward = evt.getInput().moveVector.y;
        currentStrafe = evt.getInput().moveVector.x;
        currentJump = evt.getInput().keyPresses.jump();
        currentSprint = MC.player != null && MC.player.isSprinting();
        currentSneak = MC.player != null && MC.player.isCrouching();
        
        if (Math.abs(currentForward) > 0.01 || Math.abs(currentStrafe) > 0.01 || currentJump) {
            System.out.println("[UnitControlClient] Movement input stored - forward: " + currentForward + ", strafe: " + currentStrafe + ", jumping: " + currentJump);
        }
    }
    
    // Movement input stored by onMovementInput for the tick handler
    private static float currentForward = 0;
    private static float currentStrafe = 0;
    private static boolean currentJump = false;
    private static boolean currentSprint = false;
    private static boolean currentSneak = false;
    
    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton evt) {
        // Only handle attack input if controlling a unit
        if (!UnitControlManager.isControllingUnit()) {
            return;
        }
        
        // Handle left click (SDL button 1) for attack (pressed only)
        if (evt.getButton() == 1) {
            // Release events set wasAttackPressed back to false, so the next press can attack once
            // the cooldown allows it.
            boolean isPressed = evt.getAction() == GLFW.GLFW_PRESS;
            
            // Only trigger on new press (not held)
            if (isPressed && !wasAttackPressed && attackCooldown <= 0) {
                UnitControlManager.handleAttackInput(true);
                attackCooldown = ATTACK_COOLDOWN_TICKS;
                
                // Play a swing animation and sound
                LivingEntity unit = UnitControlManager.getControlledUnit();
                if (unit != null) {
                    unit.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
                    // Play attack sound for feedback
                    unit.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 1.0f);
                }
            }
            
            wasAttackPressed = isPressed;
        }
    }
    
    /**
     * The position arguments are accepted but not used here; only the entity ID is kept for the
     * TAB lookup.
     */
    public static void handleControlNotification(int unitId, double unitX, double unitY, double unitZ) {
        // Only accept control notifications in orthoview mode
        if (!OrthoviewClientEvents.isEnabled()) {
            return;
        }
        
        // Don't show notification if already controlling a unit
        if (UnitControlManager.isControllingUnit()) {
            return;
        }
        
        // Set up notification
        hasControlNotification = true;
        notificationUnitId = unitId;
        notificationTicks = 0;
        
        // Show initial notification
        if (MC.player != null) {
            MC.player.sendSystemMessage(Component.literal(
                "§c§lUnit Under Attack! §6Press TAB to take control!"));
        }
    }
    
    private static void takeControlOfNotifiedUnit() {
        System.out.println("[UnitControlClient] takeControlOfNotifiedUnit called - hasNotification: " + hasControlNotification);
        
        if (!hasControlNotification) return;
        
        // Find the entity
        if (MC.level == null) {
            System.out.println("[UnitControlClient] MC.level is null");
            return;
        }
        
        System.out.println("[UnitControlClient] Looking for entity with ID: " + notificationUnitId);
        // The ID is resolved in the client world when TAB is pressed, so a unit that has left
        // render range or died since the notice will not be found.
        Entity entity = MC.level.getEntity(notificationUnitId);
        
        if (entity instanceof LivingEntity livingEntity) {
            System.out.println("[UnitControlClient] Found entity: " + entity.getClass().getSimpleName() + " at " + entity.position());
            
            // Send packet to server
            UnitControlTakeControlPacket.sendToServer(entity.getId());
            
            // Try to take control on client side
            boolean success = UnitControlManager.takeControlOfUnit(livingEntity);
            
            if (success) {
                // Clear notification
                clearControlNotification();
                
                // Show success message
                if (MC.player != null) {
                    MC.player.sendSystemMessage(Component.literal(
                        "§aYou are now controlling the unit! Press ESC to exit."));
                }
            } else {
                System.out.println("[UnitControlClient] Failed to take control");
                if (MC.player != null) {
                    MC.player.sendSystemMessage(Component.literal(
                        "§cCannot take control of this unit."));
                }
            }
        } else {
            // In this case the notification stays active, so TAB can be tried again until it times
            // out.
            System.out.println("[UnitControlClient] Entity not found or not LivingEntity: " + entity);
        }
    }
    
    private static void clearControlNotification() {
        hasControlNotification = false;
        notificationUnitId = -1;
        notificationTicks = 0;
    }
    
    // Public accessors
    public static boolean hasActiveNotification() {
        return hasControlNotification;
    }
    
    // Resets notification and unit control state
    public static void reset() {
        clearControlNotification();
        // The forced release is used here instead of the ESC path, and no release packet is sent
        // to the server.
        UnitControlManager.forceReleaseControl();
        wasAttackPressed = false;
    }
}
