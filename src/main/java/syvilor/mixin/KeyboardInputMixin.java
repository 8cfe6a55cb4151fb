/*
 * Replaces KeyboardInput.tick. Movement and jump keys are read the same way as vanilla.
 * shiftKeyDown is always left false, so the sneak key never sets sneaking through this input. The
 * isSneaking flag passed in still scales movement speed.
 */
package syvilor.mixin;

import net.minecraft.client.Options;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(KeyboardInput.class)
public class KeyboardInputMixin extends Input {

    @Shadow @Final private Options options;

    /**
     * @reason The sneak key no longer drives crouching; shiftKeyDown is always false.
     */
    @Overwrite
    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
        // Standard movement detection (unchanged)
        this.up = this.options.keyUp.isDown();
        this.down = this.options.keyDown.isDown();
        this.left = this.options.keyLeft.isDown();
        this.right = this.options.keyRight.isDown();
        this.forwardImpulse = calculateImpulse(this.up, this.down);
        this.leftImpulse = calculateImpulse(this.left, this.right);
        this.jumping = this.options.keyJump.isDown();
        // Example: holding forward with a multiplier of 0.3 cuts forwardImpulse from 1.0 to 0.3.
        if (isSneaking) {
            this.leftImpulse *= sneakingSpeedMultiplier;
            this.forwardImpulse *= sneakingSpeedMultiplier;
        }

        this.shiftKeyDown = false;
    }

    // Copy of vanilla's private helper.
    private static float calculateImpulse(boolean input, boolean otherInput) {
        // Pressing both opposing keys, or neither, gives 0. Otherwise the first key pressed alone
        // gives 1.0 and the second pressed alone gives -1.0.
        if (input == otherInput) {
            return 0.0f;
        } else {
            return input ? 1.0f : -1.0f;
        }
    }
}
