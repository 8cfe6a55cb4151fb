/*
 * Draws the equipped face cover on players in third person and, via renderForFpp, in the
 * first-person view. Only GhostbalaclavaItem is drawn. Both paths read the face-cover slot and
 * draw with a shared static GeckoLib renderer, posed by a PlayerStanceAnimatable. The third-person
 * path gets the animatable from PlayerGeckoBodyLayer by UUID and adjusts the pose stack. The
 * first-person path uses the pose and animatable its caller passes in.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.facecover.GhostbalaclavaLayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.facecover.GhostbalaclavaItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Renders equipped face cover on the third-person player. Currently the
 * ghost balaclava is the only baked variant.
 */
public class FaceCoverLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Static, so one renderer serves every layer instance and both paths.
     */
    private static final GhostbalaclavaLayerGeoModel GHOST_MODEL = new GhostbalaclavaLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GHOST_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(GHOST_MODEL);

    public FaceCoverLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Returns early without character data, with an empty face-cover slot, or when the item is
        // not GhostbalaclavaItem.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;

        PlacedItem face = character.getEquippedItem(EquipmentSlotType.FACE_COVER);
        if (face == null) return;

        ItemStack stack = face.getItem().getStack();
        if (!(stack.getItem() instanceof GhostbalaclavaItem)) return;

        // No stance animatable for this UUID means the body layer has not set up this player yet,
        // so nothing is drawn.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Flip X and Y out of the vanilla render pose.
        poseStack.scale(-1f, -1f, 1f);
        // Along with the flip, this undoes the vanilla model transform, so the geo model draws
        // from the entity's feet.
        poseStack.translate(0.0, -1.5, 0.0);

        // Runs after the flip and shift so the prone offset moves the balaclava in geo model
        // space.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        GHOST_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        poseStack.popPose();
    }

    /** FPP-camera render — see {@link EyewearLayer#renderForFpp}. */
    public static void renderForFpp(PoseStack poseStack,
                                    PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer,
                                    int packedLight,
                                    float partialTick) {
        // Reads the local character only. There is no prone offset or pose change; the caller's
        // pose stack is used directly.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem face = ClientPlayerData.getCharacter()
                .getEquippedItem(EquipmentSlotType.FACE_COVER);
        if (face == null) return;
        if (!(face.getItem().getStack().getItem() instanceof GhostbalaclavaItem)) return;
        GHOST_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
    }
}
