/*
 * Draws the body-armor piece a player has equipped, as a GeckoLib model layered over the player.
 * Each supported armor item type is paired with one shared static renderer, and both the
 * third-person render and the first-person renderForFpp pick the renderer by testing the equipped
 * stack's item class in a fixed order. The third-person path first resolves the player's character
 * data and animation state, then rebuilds the pose before drawing. The first-person path uses the
 * pose the caller already set up. Only the Zhuk-3 armor gets an extra scale and translation.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.armor.Armor6B23_1LayerGeoModel;
import syvilor.client.model.armor.BNTIModule3MLayerGeoModel;
import syvilor.client.model.armor.BNTIZhuk3LayerGeoModel;
import syvilor.client.model.armor.HexgridPlateCarrierLayerGeoModel;
import syvilor.client.model.armor.IOTVGen4LayerGeoModel;
import syvilor.client.model.armor.MFUntarLayerGeoModel;
import syvilor.client.model.armor.PACALayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.armor.Armor6B23_1Item;
import syvilor.items.equipment.armor.BNTIModule3MItem;
import syvilor.items.equipment.armor.BNTIZhuk3Item;
import syvilor.items.equipment.armor.HexgridPlateCarrierItem;
import syvilor.items.equipment.armor.IOTVGen4Item;
import syvilor.items.equipment.armor.MFUntarItem;
import syvilor.items.equipment.armor.PACAItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Vanilla player render layer; all instances share the static models and renderers below, so any
 * per-renderer setting such as the Zhuk-3 scale affects every player at once.
 */
public class ArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    // PACA
    private static final PACALayerGeoModel PACA_MODEL = new PACALayerGeoModel();
    /**
     * Uses the single-argument constructor; every other renderer in this class passes a distinct
     * long (5L to 10L).
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer PACA_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(PACA_MODEL);

    // BNTI Module 3M
    private static final BNTIModule3MLayerGeoModel BNTI_MODEL = new BNTIModule3MLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer BNTI_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(BNTI_MODEL, 5L);

    // 6B23-1
    private static final Armor6B23_1LayerGeoModel SIXB23_MODEL = new Armor6B23_1LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SIXB23_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(SIXB23_MODEL, 6L);

    // IOTV Gen 4
    private static final IOTVGen4LayerGeoModel GEN4_MODEL = new IOTVGen4LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GEN4_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(GEN4_MODEL, 7L);

    // Hexgrid Plate Carrier
    private static final HexgridPlateCarrierLayerGeoModel HGRID_MODEL = new HexgridPlateCarrierLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer HGRID_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(HGRID_MODEL, 8L);

    // BNTI Zhuk-3
    private static final BNTIZhuk3LayerGeoModel ZHUK3_MODEL = new BNTIZhuk3LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ZHUK3_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(ZHUK3_MODEL, 10L);
    // Zhuk-3 is drawn at a reduced scale and shifted by a fixed offset.
    static final float ZHUK3_LAYER_SCALE = 0.75f;
    static final float ZHUK3_OFFSET_X = 0.05f;
    static final float ZHUK3_OFFSET_Y = 0.30f;
    static final float ZHUK3_OFFSET_Z = -0.02f;

    static {
        // Static initializers run in textual order, so ZHUK3_RENDERER is already assigned here;
        // the literal matches ZHUK3_LAYER_SCALE and is applied once, for all later renders.
        ZHUK3_RENDERER.withScale(0.75f);
    }

    /** Translate only for Zhuk-3; other armors are not shifted. */
    private static void applyZhuk3Offset(PoseStack poseStack, net.minecraft.world.item.ItemStack stack) {
        // The test is on the stack itself, so callers may invoke this for any armor; the translate
        // changes the current pose, so the caller must have pushed one.
        if (stack.getItem() instanceof BNTIZhuk3Item) {
            poseStack.translate(ZHUK3_OFFSET_X, ZHUK3_OFFSET_Y, ZHUK3_OFFSET_Z);
        }
    }

    // MF Untar
    private static final MFUntarLayerGeoModel MFUNTAR_MODEL = new MFUntarLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MFUNTAR_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(MFUNTAR_MODEL, 9L);

    public ArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        // Character data is looked up per rendered player, so other players' armor is drawn from
        // their own data; a null result means nothing to draw.
        CharacterData characterData = ClientPlayerData.resolveFor(player);
        if (characterData == null) return;

        // Only the BODY_ARMOR slot is consulted; an empty slot ends the layer.
        PlacedItem armor = characterData.getEquippedItem(EquipmentSlotType.BODY_ARMOR);
        if (armor == null) return;

        ItemStack stack = armor.getItem().getStack();

        // Resolve the matching body renderer upfront; bail if the armor geo
        // isn't one we have a layer for.
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer;
        // First matching instanceof wins, so an item class extending two of these would take the
        // earlier branch.
        if (stack.getItem() instanceof PACAItem) {
            renderer = PACA_RENDERER;
        } else if (stack.getItem() instanceof BNTIModule3MItem) {
            renderer = BNTI_RENDERER;
        } else if (stack.getItem() instanceof Armor6B23_1Item) {
            renderer = SIXB23_RENDERER;
        } else if (stack.getItem() instanceof BNTIZhuk3Item) {
            renderer = ZHUK3_RENDERER;
        } else if (stack.getItem() instanceof IOTVGen4Item) {
            renderer = GEN4_RENDERER;
        } else if (stack.getItem() instanceof HexgridPlateCarrierItem) {
            renderer = HGRID_RENDERER;
        } else if (stack.getItem() instanceof MFUntarItem) {
            renderer = MFUNTAR_RENDERER;
        } else {
            // Unknown armor returns before pushPose, so the pose stack is never left unbalanced.
            return;
        }

        // Animation state is keyed by player UUID; without it the armor cannot follow the body
        // pose, so nothing is drawn.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        // Everything pushed below is undone by popPose after rendering, so no transform leaks into
        // later layers.
        poseStack.pushPose();
        // Reverses the vertical and horizontal flip of the vanilla layer pose and lifts back by
        // 1.5, giving the GeckoLib model the entity-origin space it expects.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0, -1.5, 0.0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);
        // Applied after the prone offset, so the Zhuk-3 shift of (0.05, 0.30, -0.02) is measured
        // in the already prone-adjusted frame.
        applyZhuk3Offset(poseStack, stack);

        // Passes null for the render type and vertex buffer, leaving the renderer to choose them
        // from the buffer source.
        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        poseStack.popPose();
    }

    /** Direct entry for first-person rendering. */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        // Uses the local client's own character, not a per-player lookup, because first-person
        // only ever shows the local player; getCharacter is called again on the next line.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem armor = ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.BODY_ARMOR);
        if (armor == null) return;

        ItemStack stack = armor.getItem().getStack();
        // No flip or translate here: the caller's pose is used as given. Unmatched items simply
        // draw nothing.
        if (stack.getItem() instanceof PACAItem) {
            PACA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BNTIModule3MItem) {
            BNTI_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof Armor6B23_1Item) {
            SIXB23_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BNTIZhuk3Item) {
            // Zhuk-3 is the only branch that changes the pose, so it pushes and pops its own to
            // keep the translation out of the caller's stack.
            poseStack.pushPose();
            applyZhuk3Offset(poseStack, stack);
            ZHUK3_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            poseStack.popPose();
        } else if (stack.getItem() instanceof IOTVGen4Item) {
            GEN4_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof HexgridPlateCarrierItem) {
            HGRID_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MFUntarItem) {
            MFUNTAR_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }
    }
}
