package syvilor.mixin;

import syvilor.client.StanceClientData;
import syvilor.stance.StanceType;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the client, bends the local player's eye height toward the current stance by pose progress.
 */
@Mixin(Entity.class)
public abstract class EntityEyeHeightMixin {

    @Inject(method = "getEyeHeight()F", at = @At("RETURN"), cancellable = true)
    private void modifyEyeHeightForStance(CallbackInfoReturnable<Float> cir) {
        // On a dedicated server the eye height is never altered.
        if (!FMLEnvironment.dist.isClient()) return;

        // Only the local player's eye height follows the client-side stance. The class is
        // checked by name so this common mixin never loads client classes on a server.
        if (!getClass().getName().equals("net.minecraft.client.player.LocalPlayer")) return;

        float progress = StanceClientData.poseProgress;
        // With a progress of 0 or less, vanilla's value stays.
        if (progress <= 0f) return;

        if (StanceClientData.stance == StanceType.PRONE) {
            // In third person the eye is kept higher than in first person.
            Minecraft mc = Minecraft.getInstance();
            boolean isThirdPerson = mc.options.getCameraType() != CameraType.FIRST_PERSON;
            float baseEye = cir.getReturnValue();
            float targetEye = isThirdPerson ? 1.20F : 0.35F;
            // Example: base 1.62, first person, progress 0.5 gives 1.62 + (0.35 - 1.62) * 0.5 =
            // 0.985.
            cir.setReturnValue(baseEye + (targetEye - baseEye) * progress);
        } else if (StanceClientData.stance == StanceType.CROUCHING) {
            // This lowers the eye by up to 0.35 at full progress, relative to whatever vanilla
            // returned.
            cir.setReturnValue(cir.getReturnValue() - 0.35F * progress);
        }
    }
}
