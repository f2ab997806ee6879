package com.britenix.reignofnether.unit.units.nations;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

// Move control for ShipUnit. Each tick the ship is rotated towards the wanted position at its turn
// rate, and the throttle is set from how far off that heading it is and how close the target is.
public class ShipMoveControl extends MoveControl {
    private final ShipUnit ship;

    public ShipMoveControl(ShipUnit ship) {
        super(ship);
        this.ship = ship;
    }

    @Override
    public void tick() {
        // Every other operation zeroes the throttle, including the WAIT set below. The ship keeps
        // moving only while navigation keeps re-arming MOVE_TO.
        if (this.operation != MoveControl.Operation.MOVE_TO) {
            this.ship.setThrottle(0.0f);
            return;
        }

        double dx = this.wantedX - this.ship.getX();
        double dz = this.wantedZ - this.ship.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Within 0.6 blocks counts as arrived.
        if (dist < 0.6D) {
            this.operation = MoveControl.Operation.WAIT;
            this.ship.setThrottle(0.0f);
            return;
        }

        // Desired yaw — atan2 measures from +X, Minecraft yaw from +Z, hence the −90.
        float targetYaw = (float)(Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0f;

        // Turn toward it, rate-limited by the ship's turn rate.
        float newYaw = this.rotlerp(this.ship.getYRot(), targetYaw, this.ship.getTurnRate());
        this.ship.setYRot(newYaw);
        this.ship.setYBodyRot(newYaw);

        // How well do we line up with the target heading? 0 = facing it, 180 = backwards.
        float angleDiff = Math.abs(Mth.wrapDegrees(targetYaw - newYaw));
        // Throttle drops as the heading error grows, with a floor so the ship keeps moving while swinging.
        float speed = (float)(this.speedModifier * this.ship.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // At 0° the factor is 1.0, at 42.5° it is 0.5 and at 70° about 0.18. Beyond 70° it is
        // fixed at 0.15.
        float turnFactor = angleDiff > 70.0f ? 0.15f : 1.0f - angleDiff / 85.0f;
        // Ease off the throttle on the final approach so the ship slows into the stop point.
        float arriveFactor = (float) Math.max(0.35D, Math.min(1.0D, dist / 3.0D));
        this.ship.setThrottle(speed * turnFactor * arriveFactor);
        // Steer only again once a new wanted position re-arms MOVE_TO.
        this.operation = MoveControl.Operation.WAIT;
    }
}
