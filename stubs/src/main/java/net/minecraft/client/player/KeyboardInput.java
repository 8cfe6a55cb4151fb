// Stand-in for the host's KeyboardInput: reads the movement keys from Options.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) { this.options = options; }

    private static float calculateImpulse(boolean a, boolean b) { return a == b ? 0.0F : (a ? 1.0F : -1.0F); }

    @Override
    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        forwardImpulse = calculateImpulse(up, down);
        leftImpulse = calculateImpulse(left, right);
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
        if (isSneaking) { leftImpulse *= sneakingSpeedMultiplier; forwardImpulse *= sneakingSpeedMultiplier; }
    }
}
