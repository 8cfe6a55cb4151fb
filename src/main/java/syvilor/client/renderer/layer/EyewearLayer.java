/*
 * Draws equipped eyewear on players in third person and, via renderForFpp, in the first-person
 * view, accepting only AFGLassItem. Both paths read the eyewear slot and draw with one shared
 * static GeckoLib renderer. A PlayerStanceAnimatable makes the glasses follow the body pose. The
 * third-person path gets the animatable from PlayerGeckoBodyLayer by UUID and transforms the pose
 * stack itself. The first-person path uses the caller's pose stack and animatable.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.eyewear.AFGlassLayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.eyewear.AFGLassItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Renders equipped eyewear on the third-person player. Currently AFGlass
 * is the only baked variant.
 */
public class EyewearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Static, so all layer instances and both render paths share one renderer.
     */
    private static final AFGlassLayerGeoModel AFGLASS_MODEL = new AFGlassLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer AFGLASS_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(AFGLASS_MODEL);

    public EyewearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing draws without character data, with an empty eyewear slot, or with any item other
        // than AFGLassItem.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;

        PlacedItem eyewear = character.getEquippedItem(EquipmentSlotType.EYEWEAR);
        if (eyewear == null) return;

        ItemStack stack = eyewear.getItem().getStack();
        if (!(stack.getItem() instanceof AFGLassItem)) return;

        // Skips drawing until PlayerGeckoBodyLayer holds a stance animatable for this player's
        // UUID.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Flip X and Y out of the vanilla render pose.
        poseStack.scale(-1f, -1f, 1f);
        // With the flip, this cancels the vanilla model transform and returns to feet-origin space
        // for the geo model.
        poseStack.translate(0.0, -1.5, 0.0);

        // Comes after the flip and shift, so it offsets the glasses in the geo model's space.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        AFGLASS_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        poseStack.popPose();
    }

    /** First-person camera render for the local character.
     *  Skips the prone offset. */
    public static void renderForFpp(PoseStack poseStack,
                                    PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer,
                                    int packedLight,
                                    float partialTick) {
        // Uses only the local character, never resolveFor. The same slot and item checks as the
        // third-person path must pass before drawing.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem eyewear = ClientPlayerData.getCharacter()
                .getEquippedItem(EquipmentSlotType.EYEWEAR);
        if (eyewear == null) return;
        if (!(eyewear.getItem().getStack().getItem() instanceof AFGLassItem)) return;
        // Draws straight into the caller's pose stack with no flip or shift.
        AFGLASS_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
    }
}
