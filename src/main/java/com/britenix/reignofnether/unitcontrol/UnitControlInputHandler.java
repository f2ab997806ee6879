package com.britenix.reignofnether.unitcontrol;

import com.britenix.reignofnether.unit.interfaces.AttackerUnit;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Handles player input when controlling a unit.
 */
public class UnitControlInputHandler {
    
    private static final Minecraft MC = Minecraft.getInstance();
    
    // Movement parameters
    private static final double BASE_MOVE_SPEED = 0.4; // Base walking speed
    /**
     * Speed is clamped to this ceiling before sprint or sneak apply, so sprinting tops out at 0.4
     * * 1.8 = 0.72 and sneaking at 0.4 * 0.3 = 0.12.
     */
    private static final double MAX_MOVE_SPEED = 0.4; // Maximum allowed speed
    private static final double SPRINT_MULTIPLIER = 1.8; // Sprint speed multiplier
    private static final double SNEAK_MULTIPLIER = 0.3; // Sneak speed multiplier
    private static final double POSITION_UPDATE_FACTOR = 0.9;
    
    /**
     * Counts every call, input or not, so the input log fires only on calls whose count is a
     * multiple of ten.
     */
    private static int inputDebugCounter = 0;
    
    /**
     * Applies movement input to the controlled unit.
     */
    public static void applyMovementInput(LivingEntity unit, float forward, float strafe, float up, boolean jump, boolean sprint, boolean sneak) {
        // Runs on both sides: the client calls it for prediction and the server calls it from the
        // movement packet, but the null-player check returns early on a dedicated server.
        if (!(unit instanceof Mob mob) || MC.player == null) return;
        
        // Create movement vector based on input
        Vec3 inputVector = new Vec3(strafe, 0, forward);
        inputDebugCounter++;
        
        // Only log when we have actual input and it's time to log
        if (inputVector.horizontalDistanceSqr() > 0.01 && inputDebugCounter % 10 == 0) {
            System.out.println("[UnitInputHandler] Received input - forward: " + forward + ", strafe: " + strafe + ", jump: " + jump);
        }
        
        // Below 0.01 squared length the input is treated as idle; horizontal velocity keeps 80%
        // per call and vertical velocity is untouched, so falling is not slowed.
        if (inputVector.horizontalDistanceSqr() < 0.01) {
            // No significant movement, just dampen velocity
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.8, 1.0, 0.8));
            return;
        }
        
        // Normalising makes diagonal input as fast as straight input, for example (1, 0, 1)
        // becomes length 1 rather than about 1.41.
        inputVector = inputVector.normalize();
        
        // Read only for the log line; the movement direction comes from the camera yaw below.
        float unitYRot = mob.getYRot();
        // Use the camera yaw to orient the movement
        float cameraYRot = MC.gameRenderer.mainCamera().yRot();
        
        // Calculate movement vector based on camera rotation
        Vec3 movement = inputVector.yRot(-cameraYRot * ((float)Math.PI / 180F));
        
        // Printed on every call with real input, unlike the throttled log above.
        System.out.println("[UnitInputHandler] Movement calc - unitYRot: " + String.format("%.1f", unitYRot) + 
                         ", cameraYRot: " + String.format("%.1f", cameraYRot) + 
                         ", movement: " + movement);
        
        // Adjust speed based on unit's movement speed attribute
        double moveSpeed = Math.min(BASE_MOVE_SPEED, MAX_MOVE_SPEED);
        // A movement speed attribute above the ceiling is capped; when the attribute is missing
        // the base speed is used instead.
        AttributeInstance speedAttribute = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttribute != null) {
            moveSpeed = Math.min(speedAttribute.getValue(), MAX_MOVE_SPEED);
        }
        
        // Apply sprint/sneak modifier
        if (sprint) {
            moveSpeed *= SPRINT_MULTIPLIER;
        } else if (sneak) {
            moveSpeed *= SNEAK_MULTIPLIER;
        }
        
        // Apply movement input using camera direction
        Vec3 movementInput = inputVector.normalize().yRot(-cameraYRot * ((float)Math.PI / 180F)).scale(moveSpeed);
        mob.setDeltaMovement(movementInput.x, mob.getDeltaMovement().y, movementInput.z);
        
        // Apply basic client-side prediction for responsiveness
        if (movementInput.horizontalDistanceSqr() > 0.01) {
            // Turn the unit to face the movement direction
            float newYRot = (float)Math.atan2(-movementInput.x, movementInput.z) * (180F / (float)Math.PI);
            // Setting both current and previous yaw stops the renderer from interpolating a spin
            // from the old heading to the new one.
            mob.setYRot(newYRot);
            mob.yRotO = newYRot; // Update previous rotation too
        }
        
        // Handle jumping
        if (jump && mob.onGround()) {
            // Adds 0.4 upward only while on the ground, so holding jump in the air has no effect.
            mob.setDeltaMovement(mob.getDeltaMovement().add(0, 0.4, 0));
        }
    }
    
    
    /**
     * Handles mouse clicks for attacking with the controlled unit.
     */
    public static void handleAttackInput(LivingEntity unit) {
        // The unit must implement the attacker interface; other units ignore attack input.
        if (MC.player == null || !(unit instanceof AttackerUnit attackerUnit))
            return;
        
        // Get attack parameters
        double range = attackerUnit.getAttackRange();
        float damage = attackerUnit.getUnitAttackDamage();
        
        // Ray from unit's eye position along the player's look direction
        Vec3 startPos = unit.getEyePosition();
        Vec3 lookVec = MC.player.getLookAngle();
        // The ray end is only used for particle direction; targeting uses the box search and cone
        // test below.
        Vec3 endPos = startPos.add(lookVec.scale(range));
        
        // Particle effects for the attack
        if (MC.level != null) {
            MC.particleEngine.createTrackingEmitter(unit, ParticleTypes.CRIT, 5);
            
            // Particle sent from the unit towards the end of the attack ray
            MC.level.addParticle(ParticleTypes.SWEEP_ATTACK,
                startPos.x, startPos.y, startPos.z,
                endPos.x - startPos.x, endPos.y - startPos.y, endPos.z - startPos.z);
        }
        
        // Find target
        List<LivingEntity> targets = unit.level().getEntitiesOfClass(LivingEntity.class,
            new AABB(unit.blockPosition()).inflate(range),
            entity -> entity != unit && entity.isAlive());
        
        LivingEntity target = null;
        // Starting the best dot at 0.7 accepts only targets within about 45 degrees of the look
        // direction, and the loop keeps the one most closely in line with it.
        double bestDot = 0.7; // Only consider targets within ~45 degree cone
        
        for (LivingEntity potentialTarget : targets) {
            // The direction is measured between feet positions, not eye positions, so a tall or
            // short target changes the angle.
            Vec3 toTarget = potentialTarget.position().subtract(unit.position()).normalize();
            double dot = lookVec.dot(toTarget);
            
            // The search box is cubic, so this distance check trims corner entities that are
            // farther than the range.
            if (dot > bestDot && unit.distanceTo(potentialTarget) <= range) {
                bestDot = dot;
                target = potentialTarget;
            }
        }
        
        if (target != null) {
            // Update unit's target
            attackerUnit.setUnitAttackTarget(target);
            
            // Apply damage (client-side prediction)
            target.invulnerableTime = 0; // Reset invulnerability for responsive combat
            target.hurt(unit.damageSources().mobAttack(unit), damage);
            
            // Add knockback for visual feedback
            Vec3 knockback = target.position().subtract(unit.position()).normalize().scale(0.2);
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
            
            // Particle effects for hit
            if (MC.level != null) {
                MC.level.addParticle(ParticleTypes.ENCHANTED_HIT,
                    target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                    0, 0, 0);
            }
        }
    }
    
    /**
     * Syncing player look direction with unit control; currently does nothing.
     */
    public static void syncPlayerWithUnit(LivingEntity unit) {
    }
}
