/*
 * Scales the volume argument of the step-sound playSound calls made by any entity: a player who is
 * not sprinting is heard at a fraction of the normal volume, picked by the stance stored on that
 * player, while sprinting players and non-player entities keep the original volume.
 */
package syvilor.mixin;

import syvilor.attachments.ModAttachments;
import syvilor.stance.StanceType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(Entity.class)
public abstract class EntityFootstepVolumeMixin {

    /**
     * Standing, non-sprinting case: a step at volume 1.0 plays at 0.65.
     */
    private static final float WALK_VOLUME_MULTIPLIER = 0.65f;

    private static final float CROUCH_VOLUME_MULTIPLIER = 0.40f;

    private static final float PRONE_VOLUME_MULTIPLIER = 0.25f;

    /** Quiets a non-sprinting player's footsteps according to their stance. */
    @ModifyArg(
        method = {"playStepSound", "playCombinationStepSounds", "playMuffledStepSound"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;playSound(Lnet/minecraft/sounds/SoundEvent;FF)V"),
        index = 1)
    private float syvilor$adjustPlayerFootstepVolume(float originalVolume) {
        Entity entity = (Entity) (Object) this;

        if (entity instanceof Player player) {
            // Returning before the stance lookup means a sprinting step keeps full volume even
            // while crouched or prone.
            if (player.isSprinting()) {
                return originalVolume;
            }

            StanceType stance = player.getData(ModAttachments.STANCE);
            // As a switch expression with no default, it must cover every StanceType constant to
            // compile.
            float volumeMultiplier = switch (stance) {
                case CROUCHING -> CROUCH_VOLUME_MULTIPLIER;
                case PRONE -> PRONE_VOLUME_MULTIPLIER;
                case STANDING -> WALK_VOLUME_MULTIPLIER;
            };

            // Example: crouching turns 1.0 into 0.40, and prone turns 0.8 into 0.2.
            return originalVolume * volumeMultiplier;
        }

        return originalVolume;
    }
}
