/*
 * Draws a bear uniform model over players whose character side is BEAR, reusing the body renderer
 * shared with the armor and backpack layers. The third-person render resolves per-player data and
 * animation state, then sets the same flipped, lifted and prone-adjusted pose as those layers. The
 * first-person entry uses the caller's pose and temporarily hides the arm bones of the shared
 * model while a weapon is held.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.uniform.bear.BearStandardGeoModel;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Renders the single-mesh bear uniform on top of the player body when the
 * character's side is BEAR.
 *
 * Reuses {@link PlayerGeckoBodyLayer.PlayerBodyRenderer} (the same renderer
 * the armor and backpack layers use).
 */
public class BearUniformLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Static and shared by both render paths, so bone visibility set on it is seen by every render
     * until restored.
     */
    private static final BearStandardGeoModel GEO_MODEL = new BearStandardGeoModel();

    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(GEO_MODEL);

    public BearUniformLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        CharacterData characterData = ClientPlayerData.resolveFor(player);
        // Either missing data or any side other than BEAR skips the uniform entirely.
        if (characterData == null || characterData.getSide() != CharacterSide.BEAR) return;

        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Same base transform as the armor and backpack layers, so the uniform lines up with their
        // models.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0, -1.5, 0.0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        poseStack.popPose();
    }

    /**
     * First-person entry — hides the Left Arm and Right Arm bones in the
     * geo model while the player is holding a weapon. Other bones render
     * normally.
     */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        CharacterData characterData = ClientPlayerData.getCharacter();
        if (characterData == null || characterData.getSide() != CharacterSide.BEAR) return;

        // Read once and reused for both hiding and restoring, so the restore always matches what
        // was hidden even if the weapon state changes during the render.
        boolean holdingGun = PlayerGeckoBodyLayer.isHoldingWeapon();
        if (holdingGun) {
            // ifPresent makes a missing bone name a silent no-op rather than an error.
            GEO_MODEL.getBone("Left Arm").ifPresent(b -> b.setHidden(true));
            GEO_MODEL.getBone("Right Arm").ifPresent(b -> b.setHidden(true));
        }

        RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        if (holdingGun) {
            // Visibility is put back right after the draw because GEO_MODEL is shared with
            // third-person rendering, which would otherwise lose the arms.
            GEO_MODEL.getBone("Left Arm").ifPresent(b -> b.setHidden(false));
            GEO_MODEL.getBone("Right Arm").ifPresent(b -> b.setHidden(false));
        }
    }
}
