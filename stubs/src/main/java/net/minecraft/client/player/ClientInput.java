// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/** The movement keys held this tick and the move vector they make (x: left +, y: forward +). */
public class ClientInput {
    public Input keyPresses = new Input(false, false, false, false, false, false, false);
    public Vec2 moveVector = Vec2.ZERO;

    /** Reads the movement key mappings. */
    public void tick(Options options) {
        // Jump and sprint stay false here; Minecraft reads their keys.
        keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), false, options.keyShift.isDown(), false);
        float strafe = axis(keyPresses.left(), keyPresses.right());
        float forward = axis(keyPresses.forward(), keyPresses.backward());
        moveVector = new Vec2(strafe, forward).normalized();
    }

    private static float axis(boolean positive, boolean negative) {
        return positive == negative ? 0.0F : positive ? 1.0F : -1.0F;
    }
}
