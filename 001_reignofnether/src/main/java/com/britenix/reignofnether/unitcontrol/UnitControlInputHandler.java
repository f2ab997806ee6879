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
    
    private static final Minecraft MC = Minecraft.m_91087_();
    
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
        if (!(unit instanceof Mob mob) || MC.f_91074_ == null) return;
        
        // Create movement vector based on input
        Vec3 inputVector = new Vec3(strafe, 0, forward);
        inputDebugCounter++;
        
        // Only log when we have actual input and it's time to log
        if (inputVector.m_165925_() > 0.01 && inputDebugCounter % 10 == 0) {
            System.out.println("[UnitInputHandler] Received input - forward: " + forward + ", strafe: " + strafe + ", jump: " + jump);
        }
        
        // Below 0.01 squared length the input is treated as idle; horizontal velocity keeps 80%
        // per call and vertical velocity is untouched, so falling is not slowed.
        if (inputVector.m_165925_() < 0.01) {
            // No significant movement, just dampen velocity
            mob.m_20256_(mob.m_20184_().m_82542_(0.8, 1.0, 0.8));
            return;
        }
        
        // Normalising makes diagonal input as fast as straight input, for example (1, 0, 1)
        // becomes length 1 rather than about 1.41.
        inputVector = inputVector.m_82541_();
        
        // Read only for the log line; the movement direction comes from the camera yaw below.
        float unitYRot = mob.m_146908_();
        // Use the camera yaw to orient the movement
        float cameraYRot = MC.f_91063_.m_109153_().m_90590_();
        
        // Calculate movement vector based on camera rotation
        Vec3 movement = inputVector.m_82524_(-cameraYRot * ((float)Math.PI / 180F));
        
        // Printed on every call with real input, unlike the throttled log above.
        System.out.println("[UnitInputHandler] Movement calc - unitYRot: " + String.format("%.1f", unitYRot) + 
                         ", cameraYRot: " + String.format("%.1f", cameraYRot) + 
                         ", movement: " + movement);
        
        // Adjust speed based on unit's movement speed attribute
        double moveSpeed = Math.min(BASE_MOVE_SPEED, MAX_MOVE_SPEED);
        // A movement speed attribute above the ceiling is capped; when the attribute is missing
        // the base speed is used instead.
        AttributeInstance speedAttribute = mob.m_21051_(Attributes.f_22279_);
        if (speedAttribute != null) {
            moveSpeed = Math.min(speedAttribute.m_22135_(), MAX_MOVE_SPEED);
        }
        
        // Apply sprint/sneak modifier
        if (sprint) {
            moveSpeed *= SPRINT_MULTIPLIER;
        } else if (sneak) {
            moveSpeed *= SNEAK_MULTIPLIER;
        }
        
        // Apply movement input using camera direction
        Vec3 movementInput = inputVector.m_82541_().m_82524_(-cameraYRot * ((float)Math.PI / 180F)).m_82490_(moveSpeed);
        
        // Send network packet to server
        UnitControlMovementPacket.sendToServer(forward, strafe, up, jump, sprint, sneak);
        
        // Apply basic client-side prediction for responsiveness
        if (movementInput.m_165925_() > 0.01) {
            // Turn the unit to face the movement direction
            float newYRot = (float)Math.atan2(-movementInput.f_82479_, movementInput.f_82481_) * (180F / (float)Math.PI);
            // Setting both current and previous yaw stops the renderer from interpolating a spin
            // from the old heading to the new one.
            mob.m_146922_(newYRot);
            mob.f_19859_ = newYRot; // Update previous rotation too
        }
        
        // Handle jumping
        if (jump && mob.m_20096_()) {
            // Adds 0.4 upward only while on the ground, so holding jump in the air has no effect.
            mob.m_20256_(mob.m_20184_().m_82520_(0, 0.4, 0));
        }
    }
    
    
    /**
     * Handles mouse clicks for attacking with the controlled unit.
     */
    public static void handleAttackInput(LivingEntity unit) {
        // The unit must implement the attacker interface; other units ignore attack input.
        if (MC.f_91074_ == null || !(unit instanceof AttackerUnit attackerUnit))
            return;
        
        // Get attack parameters
        double range = attackerUnit.getAttackRange();
        float damage = attackerUnit.getUnitAttackDamage();
        
        // Ray from unit's eye position along the player's look direction
        Vec3 startPos = unit.m_146892_();
        Vec3 lookVec = MC.f_91074_.m_20154_();
        // The ray end is only used for particle direction; targeting uses the box search and cone
        // test below.
        Vec3 endPos = startPos.m_82549_(lookVec.m_82490_(range));
        
        // Particle effects for the attack
        if (MC.f_91073_ != null) {
            MC.f_91061_.m_107332_(unit, ParticleTypes.f_123766_, 5);
            
            // Particle sent from the unit towards the end of the attack ray
            MC.f_91073_.m_7106_(ParticleTypes.f_123809_,
                startPos.f_82479_, startPos.f_82480_, startPos.f_82481_,
                endPos.f_82479_ - startPos.f_82479_, endPos.f_82480_ - startPos.f_82480_, endPos.f_82481_ - startPos.f_82481_);
        }
        
        // Find target
        List<LivingEntity> targets = unit.m_9236_().m_6443_(LivingEntity.class,
            new AABB(unit.m_20183_()).m_82400_(range),
            entity -> entity != unit && entity.m_6084_());
        
        LivingEntity target = null;
        // Starting the best dot at 0.7 accepts only targets within about 45 degrees of the look
        // direction, and the loop keeps the one most closely in line with it.
        double bestDot = 0.7; // Only consider targets within ~45 degree cone
        
        for (LivingEntity potentialTarget : targets) {
            // The direction is measured between feet positions, not eye positions, so a tall or
            // short target changes the angle.
            Vec3 toTarget = potentialTarget.m_20182_().m_82546_(unit.m_20182_()).m_82541_();
            double dot = lookVec.m_82526_(toTarget);
            
            // The search box is cubic, so this distance check trims corner entities that are
            // farther than the range.
            if (dot > bestDot && unit.m_20270_(potentialTarget) <= range) {
                bestDot = dot;
                target = potentialTarget;
            }
        }
        
        if (target != null) {
            // Update unit's target
            attackerUnit.setUnitAttackTarget(target);
            
            // Apply damage (client-side prediction)
            target.f_19802_ = 0; // Reset invulnerability for responsive combat
            target.m_6469_(unit.m_269291_().m_269333_(unit), damage);
            
            // Add knockback for visual feedback
            Vec3 knockback = target.m_20182_().m_82546_(unit.m_20182_()).m_82541_().m_82490_(0.2);
            target.m_20256_(target.m_20184_().m_82549_(knockback));
            
            // Particle effects for hit
            if (MC.f_91073_ != null) {
                MC.f_91073_.m_7106_(ParticleTypes.f_123798_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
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
