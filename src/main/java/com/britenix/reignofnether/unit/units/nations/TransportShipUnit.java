/*
 * A ship unit that carries up to eight friendly land units. On the server, every fifth tick it
 * scans all units and seats those that follow it, share its owner, stand near it and are not ships
 * or already riding. Seated passengers are laid out in two columns on the deck, rotated with the
 * ship's heading. The Q-key unload ability and ordinary dismounting both use UnloadShip's land
 * search, so passengers are set down ashore when dry ground is close.
 */
package com.britenix.reignofnether.unit.units.nations;

import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.goals.MoveToTargetBlockGoal;
import com.britenix.reignofnether.unit.goals.SelectedTargetGoal;
import com.britenix.reignofnether.unit.interfaces.Unit;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class TransportShipUnit extends ShipUnit {

    public static final float maxHealth = 140f;
    public static final float armorValue = 4f;
    public static final float movementSpeed = 0.26f;

    /**
     * Enforced by the boarding scan and canAddPassenger, and shown in the unload tooltip;
     * positionRider's layout places the eight seats in four rows with forward offsets 0.9, 0.3,
     * -0.3 and -0.9.
     */
    public static final int   CAPACITY        = 8;
    /**
     * Compared against the squared horizontal distance, so the real threshold is 4.5 * 4.5 =
     * 20.25.
     */
    public static final double BOARDING_RANGE = 4.5;

    @Override public float getMovementSpeed() { return movementSpeed; }
    @Override public float getUnitMaxHealth() { return maxHealth; }
    @Override public float getUnitArmorValue() { return armorValue; }
    @Override public @Nullable ResourceCost getCost() { return TransportShipProd.cost; }

    public TransportShipUnit(EntityType<? extends PathfinderMob> entity, Level level) {
        super(entity, level);
        // The ability is registered on both sides, but the button is built only on the client
        // because it reads client-only state such as the cursor action and I18n strings.
        UnloadShip unload = new UnloadShip(this);
        this.abilities.add(unload);
        if (level.isClientSide()) {
            this.abilityButtons.add(unload.getButton(Keybindings.keyQ));
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, movementSpeed)
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.ARMOR, armorValue)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, Unit.getFollowRange());
    }

    @Override protected float getDraft() { return 0.35f; }
    @Override public float getTurnRate() { return 4.5f; }
    @Override protected int getHullClearance() { return 1; }

    @Override public String getNameKey() { return "units.nations.reignofnether.transport_ship"; }

    @Override
    public void initialiseGoals() {
        this.moveGoal = new MoveToTargetBlockGoal(this, false, 2);
        this.targetGoal = new SelectedTargetGoal<>(this, true, false);
    }

    protected void registerGoals() {
        this.initialiseGoals();

        this.goalSelector.addGoal(3, this.moveGoal);
        this.targetSelector.addGoal(2, this.targetGoal);
    }

    // ------------------------------------------------------------------
    // Boarding
    // ------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Boarding runs only on the server and only on ticks divisible by 5 (0, 5, 10, ...), which
        // limits how often the full unit list is scanned.
        if (!this.level().isClientSide() && this.tickCount % 5 == 0)
            boardNearbyFollowers();
    }

    private void boardNearbyFollowers() {
        // The early return skips the scan when full; the check is repeated inside the loop because
        // each startRiding adds to the passenger list.
        if (this.getPassengers().size() >= CAPACITY)
            return;
        for (LivingEntity le : UnitServerEvents.getAllUnits()) {
            if (this.getPassengers().size() >= CAPACITY)
                break;
            if (le instanceof Unit unit
                    && le != this
                    && !(le instanceof ShipUnit)
                    && !le.isPassenger()
                    && le.isAlive()
                    && unit.getFollowTarget() == this
                    && unit.getOwnerName().equals(this.getOwnerName())) {
                // Squared horizontal distance: dx 3, dz 3 gives 18, which is within 20.25 and
                // boards; dx 4, dz 3 gives 25 and is skipped.
                double dx = le.getX() - this.getX();
                double dz = le.getZ() - this.getZ();
                if (dx * dx + dz * dz > BOARDING_RANGE * BOARDING_RANGE)
                    continue;
                if (Math.abs(le.getY() - this.getY()) > 4)
                    continue; // overlapping but on different floors
                // Behaviours are reset before mounting, so the unit's follow target and other
                // behaviour state are cleared as it boards.
                Unit.fullResetBehaviours(unit);
                le.startRiding(this, true, true);
            }
        }
    }

    /**
     * Accepts only non-ship Units while there are fewer than CAPACITY passengers, which matches
     * the filter used by the boarding scan.
     */
    protected boolean canAddPassenger(Entity passenger) {
        return this.getPassengers().size() < CAPACITY
                && passenger instanceof Unit
                && !(passenger instanceof ShipUnit);
    }

    public double getPassengersRidingOffset() {
        return 0.875;
    }

    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // indexOf would return -1 for an entity that is not aboard, so such entities are left
        // unpositioned.
        if (!this.hasPassenger(passenger)) return;
        int index = this.getPassengers().indexOf(passenger);
        // 2 columns (port / starboard) x up to 4 rows, 0.6 blocks apart - all on the deck.
        int side = index % 2;
        // Example: index 5 gives side 1, which is starboard at +0.45, and row 2, whose forward
        // offset is 0.9 - 1.2 = -0.3.
        int row = index / 2;
        double sideOffset = side == 0 ? -0.45 : 0.45;
        double forwardOffset = 0.9 - row * 0.6;

        // Rotates the local (side, forward) offset by the ship's yaw. At yaw 0, sin is 0 and cos
        // is 1, so index 5 sits at x + 0.45, z - 0.3.
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        double targetX = this.getX() + sideOffset * cos - forwardOffset * sin;
        double targetZ = this.getZ() + sideOffset * sin + forwardOffset * cos;

        // Height is the ship's Y plus the 0.875 deck offset, minus the passenger's own attachment
        // height, so its feet rest on the deck.
        moveFunction.accept(passenger, targetX,
                this.getY() + getPassengersRidingOffset() - passenger.getVehicleAttachmentPoint(this).y,
                targetZ);
        // Living passengers turn their bodies to the ship's heading so they face the way it sails.
        if (passenger instanceof LivingEntity le)
            le.yBodyRot = this.getYRot();
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // A dying ship drops passengers at its own X/Z on the water surface instead of searching
        // for shore.
        if (this.isDeadOrDying())
            return new Vec3(this.getX(), getWaterSurfaceSafe(), this.getZ());
        Vec3 land = UnloadShip.findLandNear(this, passenger);
        // Falls back to the parent's dismount location when no dry spot lies within the search
        // radius.
        return land != null ? land : super.getDismountLocationForPassenger(passenger);
    }

    public boolean shouldRiderSit() { return false; }
}
