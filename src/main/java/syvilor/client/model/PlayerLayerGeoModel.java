/*
 * Shared base for the models of layers drawn over the player body, such as armor and held items.
 * It applies the same body yaw, arm pitch, head pitch and lean adjustments as PlayerBodyGeoModel,
 * so layer bones follow the body. The class is abstract and implements no model, texture or
 * animation getters. resolveLayerAnimation offers the weapon-based animation choice as a static
 * helper. Stance comes from the animatable's getStance, not from StanceClientData.
 */
package syvilor.client.model;

import syvilor.client.LeanClientData;
import syvilor.stance.StanceType;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Base GeoModel for player-attached layer renderers (armor, items, cosmetic).
 * Applies body-yaw, pitch-follow and lean bone rotations like PlayerBodyGeoModel.
 * Animation selection matches PlayerBodyGeoModel so layer bones stay aligned with the body.
 */
public abstract class PlayerLayerGeoModel extends GeoModel<PlayerStanceAnimatable> {
    /**
     * pi/180, used to turn degree angles into bone radians.
     */
    protected static final float TO_RAD = 0.017453292F;

    /** Body sway from head pitch. */
    public static final float PITCH_FACTOR = 0.3F;

    /** Arms follow pitch more than the body. */
    public static final float ARM_PITCH_FACTOR = 0.7F;

    /**
     * 35 degrees in radians, the same lean scale the body model uses, so layer and body tilt stay
     * equal.
     */
    private static final float LEAN_BODY_Z_RAD = (float) Math.toRadians(35.0);

    /** Same weapon-based selection as {@link PlayerBodyGeoModel#getAnimationResource}, without the eating case. */
    public static ResourceLocation resolveLayerAnimation(PlayerStanceAnimatable animatable) {
        // The checks follow the body model's order and the first match wins, so both orders must
        // stay the same or layers will animate differently from the body.
        String file;
        if (animatable.isHoldingGrenade()) {
            file = "animations/player_f1.animation.json";
        } else if (animatable.isHoldingGlock17()) {
            file = "animations/player_glock17.animation.json";
        } else if (animatable.isHoldingM9A3()) {
            file = "animations/player_m9a3.animation.json";
        } else if (animatable.isHoldingMP133()) {
            file = "animations/player_mp133.animation.json";
        } else if (animatable.isHoldingMP5()) {
            file = "animations/player_mp5.animation.json";
        } else if (animatable.isHoldingVPO101()) {
            file = "animations/player_vpo101.animation.json";
        } else if (animatable.isHoldingAKM()) {
            file = "animations/player_akm.animation.json";
        } else if (animatable.isHoldingMosin()) {
            file = "animations/player_mosin.animation.json";
        } else if (animatable.isHoldingSKS()) {
            file = "animations/player_sks.animation.json";
        } else if (animatable.isHoldingSixKh5()) {
            file = "animations/player_6kh5.animation.json";
        } else {
            file = "animations/player.animation.json";
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor", file);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
            AnimationState<PlayerStanceAnimatable> animationState) {
        float pitchRad  = -animatable.headPitch  * TO_RAD;
        float yawRad    = -animatable.netHeadYaw * TO_RAD;
        float headX     = -animatable.headPitch * ARM_PITCH_FACTOR * TO_RAD;

        // In prone stance yaw goes onto Z rather than Y, matching the body model. Pitch sway is
        // added to X in both branches.
        if (animatable.getStance() == StanceType.PRONE) {
            getBone("Body").ifPresent(b -> {
                b.setRotZ(b.getRotZ() + yawRad);
                b.setRotX(b.getRotX() + pitchRad * PITCH_FACTOR);
            });
        } else {
            getBone("Body").ifPresent(b -> {
                b.setRotY(b.getRotY() + yawRad);
                b.setRotX(b.getRotX() + pitchRad * PITCH_FACTOR);
            });
        }
        // Arms take 70% of the head pitch, added to the animated rotation.
        getBone("Left Arm").ifPresent(b -> b.setRotX(b.getRotX() + pitchRad * ARM_PITCH_FACTOR));
        getBone("Right Arm").ifPresent(b -> b.setRotX(b.getRotX() + pitchRad * ARM_PITCH_FACTOR));
        // Crouching scales head pitch by 0.15 and other stances by 1.0. Combined with the 0.7
        // factor below, a standing 20-degree pitch adds -20 × 1.0 × 0.7 × 0.01745 ≈ -0.244 rad.
        // Unlike the body model, this adds to the animated value and adds no stance tilt.
        float headPitchFrac = animatable.getStance() == StanceType.CROUCHING
                ? 0.15F
                : 1.0F;
        getBone("Head").ifPresent(b -> {
            float pitchH = -animatable.headPitch * headPitchFrac * TO_RAD;
            b.setRotX(b.getRotX() + pitchH * ARM_PITCH_FACTOR);
        });

        final var renderPlayer = animatable.getPlayer();
        final var mc = Minecraft.getInstance();
        float partialTick = animationState.getPartialTick();
        // The local player reads its own smoothed lean, other players read the per-UUID remote
        // value, and a null player gets 0.
        float leanSmooth = renderPlayer == null
                ? 0f
                : (renderPlayer == mc.player
                        ? LeanClientData.getRenderSmooth(partialTick)
                        : LeanClientData.getRemoteRenderSmooth(renderPlayer.getUUID(), partialTick));
        if (Math.abs(leanSmooth) > 0.001f) {
            // Tilt body and arms around Z by the smoothed lean amount.
            float leanZ = -leanSmooth * LEAN_BODY_Z_RAD;
            getBone("Body").ifPresent(b -> b.setRotZ(b.getRotZ() + leanZ));
            getBone("Left Arm").ifPresent(b -> b.setRotZ(b.getRotZ() + leanZ));
            getBone("Right Arm").ifPresent(b -> b.setRotZ(b.getRotZ() + leanZ));
        }
    }
}
