/*
 * Draws the equipped earpiece on players in third person and, through renderForFpp, in the
 * first-person view. Both paths read the earpiece slot and map the item class to one of three
 * static GeckoLib renderers via rendererFor. They draw with a PlayerStanceAnimatable so the
 * earpiece follows the body pose. The third-person path gets the animatable from
 * PlayerGeckoBodyLayer by player UUID and transforms the pose stack itself. The first-person path
 * takes pose and animatable from its caller and reads only the local character.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.earpiece.ComTac2LayerGeoModel;
import syvilor.client.model.earpiece.RazorLayerGeoModel;
import syvilor.client.model.earpiece.TacticalSportLayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.earpiece.ComTac2Item;
import syvilor.items.equipment.earpiece.RazorItem;
import syvilor.items.equipment.earpiece.TacticalSportItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Renders earpiece layers on the third-person player. The three earpieces
 * (ComTac 2, Tactical Sport, Razor) each have their own geo model, driven
 * by the shared {@link PlayerStanceAnimatable}.
 */
public class EarpiecesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Models and renderers are static, so every layer instance and both render paths share the
     * same three renderers.
     */
    private static final ComTac2LayerGeoModel COMTAC2_MODEL = new ComTac2LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer COMTAC2_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(COMTAC2_MODEL);

    private static final TacticalSportLayerGeoModel TACTICAL_SPORT_MODEL = new TacticalSportLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer TACTICAL_SPORT_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(TACTICAL_SPORT_MODEL);

    private static final RazorLayerGeoModel RAZOR_MODEL = new RazorLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer RAZOR_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(RAZOR_MODEL);

    public EarpiecesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // resolveFor picks this player's character data; without it, or with an empty earpiece
        // slot, nothing is drawn.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;

        PlacedItem earpiece = character.getEquippedItem(EquipmentSlotType.EARPIECE);
        if (earpiece == null) return;

        ItemStack stack = earpiece.getItem().getStack();
        // Null means the item is none of the three known earpieces, and the layer draws nothing.
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer = rendererFor(stack);
        if (renderer == null) return;

        // The stance animatable is owned by PlayerGeckoBodyLayer; if it has none for this UUID
        // yet, the earpiece is skipped rather than drawn without a pose.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Flip X and Y out of the vanilla render pose.
        poseStack.scale(-1f, -1f, 1f);
        // Together with the flip, this reverses the vanilla living-entity model transform (flip
        // then shift down 1.5), so the geo model draws in the entity's feet-origin space.
        poseStack.translate(0.0, -1.5, 0.0);

        // Applied after the flip and shift, so the prone offset works in the geo model's space.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        // Restores the vanilla pose so later layers are unaffected.
        poseStack.popPose();
    }

    /** First-person camera render for the local character. */
    public static void renderForFpp(PoseStack poseStack,
                                    PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer,
                                    int packedLight,
                                    float partialTick) {
        // Reads the local character directly, not through resolveFor, so this path only ever shows
        // the local player's earpiece. No flip, shift or prone offset is applied; the caller's
        // pose stack is used as given.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem earpiece = ClientPlayerData.getCharacter()
                .getEquippedItem(EquipmentSlotType.EARPIECE);
        if (earpiece == null) return;
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer = rendererFor(earpiece.getItem().getStack());
        if (renderer == null) return;
        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
    }

    /**
     * Checks use instanceof in order, so subclasses match too and the first hit wins; any other
     * item yields null.
     */
    private static PlayerGeckoBodyLayer.PlayerBodyRenderer rendererFor(ItemStack stack) {
        if (stack.getItem() instanceof ComTac2Item) return COMTAC2_RENDERER;
        if (stack.getItem() instanceof TacticalSportItem) return TACTICAL_SPORT_RENDERER;
        if (stack.getItem() instanceof RazorItem) return RAZOR_RENDERER;
        return null;
    }
}
