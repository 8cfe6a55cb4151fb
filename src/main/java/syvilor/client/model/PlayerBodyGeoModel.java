/*
 * Drives the GeckoLib player body: the geometry is fixed, the texture is the player's own skin
 * taken from the animatable, and the animation file depends on whether the player is eating and
 * which weapon is held. setCustomAnimations then adds head pitch and yaw, stance tilt and body
 * lean on top of the rotations already on the bones. Stance and lean are read from
 * StanceClientData and LeanClientData. The body, arm and leg bones are hidden whenever the
 * player's resolved character data has a side.
 */
package syvilor.client.model;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.LeanClientData;
import syvilor.client.StanceClientData;
import syvilor.client.eating.ClientEatingState;
import syvilor.stance.StanceType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeoModel for the player body renderer.
 */
public class PlayerBodyGeoModel extends GeoModel<PlayerStanceAnimatable> {

    /**
     * 35 degrees, about 0.611 rad, is the tilt reached at a smoothed lean of 1.0 or -1.0.
     */
    private static final float LEAN_BODY_Z_RAD = (float) Math.toRadians(35.0);

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/player.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return animatable.getSkinTexture();
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // While eating, use the default player animation regardless of the held weapon.
        if (ClientEatingState.isEatingFor(animatable.getPlayer())) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player.animation.json");
        }
        // Checks run in a fixed order and the first match wins, so a player counted as holding
        // both a grenade and a Glock gets the f1 file; reordering changes the choice.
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
        AbstractClientPlayer boneOwner = animatable.getPlayer();
        CharacterData character = ClientPlayerData.resolveFor(boneOwner);
        // A null character or a null side leaves the vanilla-style limbs visible.
        final boolean hasUniform = character != null && character.getSide() != null;

        // 0.017453292 is pi/180, the degree-to-radian factor.
        final float toRad = 0.017453292F;
        float progress = StanceClientData.resolvePoseProgress(boneOwner);
        StanceType boneStance = StanceClientData.resolveStance(boneOwner);
        // Tilt scales with pose progress: crouching reaches 0.45 rad (about 25.8 degrees) and
        // prone reaches pi/2 at progress 1, so prone at progress 0.5 gives about 0.785 rad.
        float stanceTilt = switch (boneStance) {
            case CROUCHING -> progress * 0.45f;
            case PRONE -> progress * 1.5707964F;
            default -> 0.0F;
        };
        // Angles are negated so they match the bones' rotation direction.
        float pitchRad = -animatable.headPitch * toRad;
        float yawRad = -animatable.netHeadYaw * toRad;
        final boolean prone = boneStance == StanceType.PRONE;

        getBone("Body").ifPresent(b -> {
            b.setHidden(hasUniform);
            // Children stay visible even when the Body bone itself is hidden.
            b.setChildrenHidden(false);
            // When prone, head yaw turns the body around Z instead of Y.
            if (prone) {
                b.setRotZ(b.getRotZ() + yawRad);
            } else {
                b.setRotY(b.getRotY() + yawRad);
            }
            b.setRotX(b.getRotX() + pitchRad * 0.3F);
        });
        getBone("Left Arm").ifPresent(b -> {
            b.setHidden(hasUniform);
            b.setRotX(b.getRotX() + pitchRad * 0.7F);
        });
        getBone("Right Arm").ifPresent(b -> {
            b.setHidden(hasUniform);
            b.setRotX(b.getRotX() + pitchRad * 0.7F);
        });
        getBone("Left Leg").ifPresent(b -> b.setHidden(hasUniform));
        getBone("Right Leg").ifPresent(b -> b.setHidden(hasUniform));

        // Crouching lets the head follow only 15% of the pitch; other stances use 70%.
        final float headPitchFrac = boneStance == StanceType.CROUCHING
                ? 0.15F
                : 0.7F;
        getBone("Head").ifPresent(b -> {
            // This sets the head's X rotation outright instead of adding to it, replacing the
            // animation's value. At a 30-degree pitch while standing it gives -30 × 0.7 × 0.01745
            // ≈ -0.367 rad. Crouched at progress 1 it gives -0.079 + 0.45 ≈ 0.371 rad.
            b.setRotX(-animatable.headPitch * headPitchFrac * toRad + stanceTilt);
        });

        // Body lean: local player uses its own smoothed value, other players the remote one.
        final var renderPlayer = boneOwner;
        final var mc = Minecraft.getInstance();
        float partialTick = animationState.getPartialTick();
        // A null player means no lean.
        float leanSmooth = renderPlayer == null
                ? 0f
                : (renderPlayer == mc.player
                        ? LeanClientData.getRenderSmooth(partialTick)
                        : LeanClientData.getRemoteRenderSmooth(renderPlayer.getUUID(), partialTick));
        // Leans at or below 0.001 are skipped. A lean of 0.5 subtracts about 0.305 rad around Z
        // from the body and both arms, on top of any prone yaw already added.
        if (Math.abs(leanSmooth) > 0.001f) {
            getBone("Body").ifPresent(b -> b.setRotZ(b.getRotZ() - leanSmooth * LEAN_BODY_Z_RAD));
            getBone("Left Arm").ifPresent(b -> b.setRotZ(b.getRotZ() - leanSmooth * LEAN_BODY_Z_RAD));
            getBone("Right Arm").ifPresent(b -> b.setRotZ(b.getRotZ() - leanSmooth * LEAN_BODY_Z_RAD));
        }
    }
}
