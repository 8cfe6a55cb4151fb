/*
 * Picks a spent casing's geometry and texture from the entity's casing type, with one shared
 * animation for all types. The tumbling comes from setCustomAnimations, which turns the shell bone
 * each frame by the angle the entity carries. The model and texture switches must stay in step so
 * that the geometry and its skin belong to the same casing.
 */
package syvilor.client.model.weapon;

import syvilor.entity.ShellCasingEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ShellCasingModel extends GeoModel<ShellCasingEntity> {
    // 9x19 (default)
    private static final ResourceLocation MODEL_9X19 =
            ResourceLocation.fromNamespaceAndPath("syvilor", "geo/shell/shell9x19.geo.json");
    private static final ResourceLocation TEXTURE_9X19 =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/shell/shell9x19.png");

    // 7.62x39 (rifles)
    private static final ResourceLocation MODEL_762X39 =
            ResourceLocation.fromNamespaceAndPath("syvilor", "geo/shell/shell762x39.geo.json");
    private static final ResourceLocation TEXTURE_762X39 =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/shell/shell_556.png");

    // 12 Gauge (shotguns)
    private static final ResourceLocation MODEL_12G =
            ResourceLocation.fromNamespaceAndPath("syvilor", "geo/shell/shell12g.geo.json");
    private static final ResourceLocation TEXTURE_12G =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/shell_12g.png");

    // One animation file shared by all casing types
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "animations/weapon/shell_9x19.animation.json");

    @Override
    public ResourceLocation getModelResource(ShellCasingEntity entity) {
        // Any casing type not named here falls to the default branch and renders with the 9x19
        // geometry.
        return switch (entity.getCasingType()) {
            case RIFLE_762X39   -> MODEL_762X39;
            case SHOTGUN_12G    -> MODEL_12G;
            default             -> MODEL_9X19;
        };
    }

    @Override
    public ResourceLocation getTextureResource(ShellCasingEntity entity) {
        // Mirrors the switch in getModelResource, so for example SHOTGUN_12G yields MODEL_12G here
        // and TEXTURE_12G there.
        return switch (entity.getCasingType()) {
            case RIFLE_762X39   -> TEXTURE_762X39;
            case SHOTGUN_12G    -> TEXTURE_12G;
            default             -> TEXTURE_9X19;
        };
    }

    @Override
    public ResourceLocation getAnimationResource(ShellCasingEntity entity) {
        // One file serves every casing type, so the casing types differ only in geometry and
        // texture.
        return ANIMATION;
    }

    /**
     * Drive the {@code shell} bone's Z-axis rotation from the entity's own
     * {@code spinAngle} (degrees), so the casing tumbles in flight.
     */
    @Override
    public void setCustomAnimations(ShellCasingEntity entity,
                                    long instanceId,
                                    AnimationState<ShellCasingEntity> state) {
        // Math.toRadians converts the entity's degrees for the bone, so a spinAngle of 90 gives
        // about 1.571. If the loaded geometry has no bone named shell, ifPresent skips the
        // rotation and nothing turns.
        getBone("shell").ifPresent(b -> b.setRotZ((float) Math.toRadians(entity.spinAngle)));
    }
}
