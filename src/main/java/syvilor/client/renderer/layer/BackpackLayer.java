/*
 * Draws the backpack a player has equipped, as a GeckoLib model over the player body. Six backpack
 * item types each map to one shared static renderer. The third-person render resolves the player's
 * character data and UUID-keyed animation state, sets up the pose, then picks a renderer by
 * instanceof order. The first-person renderForFpp repeats the same selection on the local player's
 * character, but uses the caller's pose unchanged.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.backpack.BerkutLayerGeoModel;
import syvilor.client.model.backpack.MbssUcpLayerGeoModel;
import syvilor.client.model.backpack.PilgrimLayerGeoModel;
import syvilor.client.model.backpack.PillboxLayerGeoModel;
import syvilor.client.model.backpack.ScavBackpackLayerGeoModel;
import syvilor.client.model.backpack.SixSh118LayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BerkutItem;
import syvilor.items.equipment.backpack.MbssUcpItem;
import syvilor.items.equipment.backpack.PilgrimItem;
import syvilor.items.equipment.backpack.PillboxItem;
import syvilor.items.equipment.backpack.ScavBackpackItem;
import syvilor.items.equipment.backpack.SixSh118Item;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * The models and renderers are static, so every BackpackLayer instance and every player share
 * them.
 */
public class BackpackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ScavBackpackLayerGeoModel SCAV_MODEL = new ScavBackpackLayerGeoModel();
    private static final BerkutLayerGeoModel BERKUT_MODEL = new BerkutLayerGeoModel();
    private static final MbssUcpLayerGeoModel MBSS_UCP_MODEL = new MbssUcpLayerGeoModel();

    /**
     * Scav and Berkut use the single-argument constructor; the other four renderers pass a
     * distinct long, from 10L to 13L.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SCAV_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(SCAV_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer BERKUT_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(BERKUT_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MBSS_UCP_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(MBSS_UCP_MODEL, 12L);

    private static final PilgrimLayerGeoModel PILGRIM_MODEL = new PilgrimLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer PILGRIM_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(PILGRIM_MODEL, 10L);

    private static final SixSh118LayerGeoModel SIX_SH_118_MODEL = new SixSh118LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SIX_SH_118_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(SIX_SH_118_MODEL, 13L);

    private static final PillboxLayerGeoModel PILLBOX_MODEL = new PillboxLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer PILLBOX_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(PILLBOX_MODEL, 11L);

    public BackpackLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        // Per-player lookup; a null result means the layer draws nothing for this player.
        CharacterData characterData = ClientPlayerData.resolveFor(player);
        if (characterData == null) return;

        // Only the BACKPACK equipment slot is read, and an empty slot ends the layer before any
        // pose work.
        PlacedItem backpack = characterData.getEquippedItem(EquipmentSlotType.BACKPACK);
        if (backpack == null) return;

        ItemStack stack = backpack.getItem().getStack();

        // The animatable must exist before any pose change, so the early return leaves the pose
        // stack untouched.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Reverses the vanilla layer flip on X and Y; the following translate of -1.5 in flipped
        // space lifts the model back to the entity origin.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0, -1.5, 0.0);
        // Prone adjustment comes after the base transform, so it operates in the GeckoLib model's
        // space.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // Checked in this fixed order; the first matching item class is the one drawn.
        if (stack.getItem() instanceof ScavBackpackItem) {
            SCAV_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MbssUcpItem) {
            MBSS_UCP_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BerkutItem) {
            BERKUT_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PilgrimItem) {
            PILGRIM_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SixSh118Item) {
            SIX_SH_118_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PillboxItem) {
            PILLBOX_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }

        // Unlike ArmorLayer, the push happens before the type test, so this pop also runs when no
        // backpack type matched, keeping the stack balanced.
        poseStack.popPose();
    }

    /** Direct entry for first-person rendering. */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        // First person only shows the local player, so getCharacter is used instead of resolveFor;
        // it is read twice, once for the null test and once for the slot.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem backpack = ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.BACKPACK);
        if (backpack == null) return;

        ItemStack stack = backpack.getItem().getStack();
        // No pose is pushed, since no branch alters it: each renderer draws straight into the
        // caller's pose.
        if (stack.getItem() instanceof ScavBackpackItem) {
            SCAV_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MbssUcpItem) {
            MBSS_UCP_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BerkutItem) {
            BERKUT_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PilgrimItem) {
            PILGRIM_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SixSh118Item) {
            SIX_SH_118_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PillboxItem) {
            PILLBOX_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }
    }
}
