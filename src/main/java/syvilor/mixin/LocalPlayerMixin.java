/*
 * Lowers the first-person camera for the local player after vanilla Camera.setup has placed it,
 * using the stance and poseProgress kept in StanceClientData. The injected method finds the
 * player's interpolated base height and derives the vanilla eye offset from the camera position.
 * It then rewrites only Y: prone blends that offset toward a fixed height, and crouching uses a
 * fixed standing height minus a scaled drop. With progress at 0 or any other stance, the camera is
 * left untouched.
 */
package syvilor.mixin;

import syvilor.client.StanceClientData;
import syvilor.stance.StanceType;

import net.minecraft.client.Camera;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caméra de la 1re personne pour prone / crouch : repositionne verticalement la caméra à la fin
 * de {@code Camera#setup}, selon la posture courante et {@code poseProgress}.
 *
 * <ul>
 *   <li><b>PRONE</b> : l'œil reste posé sur la base interpolée du joueur ; la hauteur d'œil
 *       vanilla est mélangée vers {@link #PRONE_EYE_HEIGHT} selon {@code poseProgress}.</li>
 *   <li><b>CROUCHING</b> : l'œil est placé à la hauteur debout (1.62) moins
 *       {@link #CROUCH_EYE_DROP}, lissé par {@code poseProgress}.</li>
 * </ul>
 */
@Mixin(Camera.class)
public abstract class LocalPlayerMixin {

    /** Distance de l'œil au sol en prone (bloc). */
    private static final double PRONE_EYE_HEIGHT = 0.4;

    /** Abaissement total de la caméra en accroupi, en blocs, appliqué selon poseProgress. */
    private static final double CROUCH_EYE_DROP = 0.35;

    /**
     * These shadows bind to Camera's own position methods. The injection must run at RETURN so
     * that it reads the position setup has just computed and overwrites it last.
     */
    @Shadow protected abstract void setPosition(double x, double y, double z);
    @Shadow public abstract Vec3 getPosition();

    @Inject(method = "setup", at = @At("RETURN"))
    private void lowerCameraWhenProne(BlockGetter level, Entity focusedEntity, boolean thirdPerson,
                                      boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // Seule la vue 1re personne du joueur local est concernée.
        if (thirdPerson || !(focusedEntity instanceof LocalPlayer)) return;

        // The branches below treat p as a blend factor and do nothing when it is 0 or less.
        float p = StanceClientData.poseProgress;
        Vec3 pos = getPosition();
        // Y de base du joueur, interpolé sur la frame.
        double body = Mth.lerp(partialTick, focusedEntity.yo, focusedEntity.getY());
        // Hauteur de l'œil vanilla au-dessus de cette base.
        double eyeOffset = pos.y - body;

        // Example, prone with p = 0.5 and a vanilla offset of 1.62: body + 0.81 + 0.2 = body +
        // 1.01, and at p = 1 the eye sits at body + 0.4. Crouching ignores the vanilla offset, so
        // p = 1 gives body + 1.27.
        if (StanceClientData.stance == StanceType.PRONE && p > 0f) {
            // Mélange la hauteur d'œil vanilla vers la hauteur prone selon p.
            setPosition(pos.x, body + eyeOffset * (1.0 - p) + PRONE_EYE_HEIGHT * p, pos.z);
        } else if (StanceClientData.stance == StanceType.CROUCHING && p > 0f) {
            // Hauteur debout (1.62) abaissée de CROUCH_EYE_DROP lissé par p.
            setPosition(pos.x, body + 1.62 - CROUCH_EYE_DROP * p, pos.z);
        }
    }
}
