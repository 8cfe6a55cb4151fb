/*
 * Draws a USEC uniform GeckoLib model over players whose character side is USEC, both as a
 * third-person player render layer and through a static first-person entry point. Both paths share
 * one static model and renderer and use the per-player animatable kept by PlayerGeckoBodyLayer, so
 * no uniform is drawn for a player without one.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.uniform.usec.UsecStandardGeoModel;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public class UsecUniformLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Static and shared by every player, so bone visibility changes made in renderForFpp reach
     * every render until they are undone.
     */
    private static final UsecStandardGeoModel GEO_MODEL = new UsecStandardGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(GEO_MODEL);

    public UsecUniformLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        CharacterData data = ClientPlayerData.resolveFor(player);
        if (data == null || data.getSide() != CharacterSide.USEC) return;

        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Flips X and Y and shifts down 1.5 in the flipped space, reversing the flip and offset
        // the vanilla living-entity renderer applies before its layers.
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        poseStack.translate(0.0, -1.5, 0.0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // Null render type and buffer leave their choice to the shared renderer.
        RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        poseStack.popPose();
    }

    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        // Reads the local client's own character instead of resolving one per player.
        CharacterData data = ClientPlayerData.getCharacter();
        if (data == null || data.getSide() != CharacterSide.USEC) return;

        boolean holdingGun = PlayerGeckoBodyLayer.isHoldingWeapon();

        if (holdingGun) {
            // Arms are hidden only while a weapon is held and are shown again right after
            // rendering; without that restore, the shared model would also lose its arms in third
            // person.
            GEO_MODEL.getBone("Left Arm").ifPresent(b -> b.setHidden(true));
            GEO_MODEL.getBone("Right Arm").ifPresent(b -> b.setHidden(true));
        }

        RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        if (holdingGun) {
            GEO_MODEL.getBone("Left Arm").ifPresent(b -> b.setHidden(false));
            GEO_MODEL.getBone("Right Arm").ifPresent(b -> b.setHidden(false));
        }
    }
}
