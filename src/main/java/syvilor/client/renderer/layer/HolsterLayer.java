/*
 * Renders each player's sidearms onto the body layer's animatable: the HOLSTER pistol and the
 * SCABBARD bayonet. render() resolves the character and animatable, applies the shared flip, lift
 * and prone transform once, then calls renderPistol and draws the bayonet, all within one
 * push/pop. renderPistol chooses the held or holstered mesh by whether HOLSTER is the active
 * weapon slot, and renderGlockSlide adds the slide overlay only when the right mod sits in the
 * receiver slot. The holstered slide relies on WeaponOverlayAnimation's push and pop staying
 * balanced around it.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.model.weapon.m9a3.Glock17HeldGeoModel;
import syvilor.client.model.weapon.m9a3.Glock17HolsterGeoModel;
import syvilor.client.model.weapon.m9a3.Glock17SlideTppGeoModel;
import syvilor.client.model.weapon.m9a3.M9A3HeldGeoModel;
import syvilor.client.model.weapon.m9a3.M9A3HolsterGeoModel;
import syvilor.client.model.weapon.melee.SixKh5HeldGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.weaponmod.ModHost;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the sidearms: the pistol in the HOLSTER slot, in the hand while that slot is the active
 * weapon slot and on the hip otherwise, and the 6KH5 bayonet in the hand while the SCABBARD slot
 * is active. Only the M9A3 and the Glock 17 have holster models; a Glock with a slide installed
 * also gets the slide overlay on the same pose.
 */
public class HolsterLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final M9A3HolsterGeoModel M9A3_HOLSTER_MODEL = new M9A3HolsterGeoModel();
    /**
     * Kept as a field of its own so renderPistol can read its animation resource and make the
     * holstered slide follow the holstered pose.
     */
    private static final Glock17HolsterGeoModel GLOCK17_HOLSTER_MODEL = new Glock17HolsterGeoModel();

    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer M9A3_HELD_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new M9A3HeldGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer M9A3_HOLSTER_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(M9A3_HOLSTER_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GLOCK17_HELD_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new Glock17HeldGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GLOCK17_HOLSTER_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(GLOCK17_HOLSTER_MODEL);
    /**
     * Carries only the slide, so it is always drawn on top of one of the two Glock meshes and
     * never on its own.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GLOCK17_SLIDE_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new Glock17SlideTppGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SIX_KH5_HELD_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new SixKh5HeldGeoModel());

    public HolsterLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Both early returns come before pushPose, so a skipped player leaves the pose stack
     * untouched.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Resolved per rendered player, so every player shows their own sidearms.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;

        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Same flip, lift and prone offset as the body layer, so the holster stays on the hip.
        poseStack.scale(-1f, -1f, 1f);
        poseStack.translate(0.0, -1.5, 0.0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // Pistol and bayonet share the same transformed pose, so the order of the two calls only
        // changes draw order.
        renderPistol(poseStack, animatable, character, buffer, packedLight, partialTick);

        // A scabbard item that is not a SixKh5BayonetItem (instanceof, so subclasses count), or
        // one whose slot is not active, draws nothing here.
        PlacedItem scabbard = character.getEquippedItem(EquipmentSlotType.SCABBARD);
        // The bayonet has no sheathed model, so it is drawn only while in the hand.
        if (scabbard != null && character.getActiveWeaponSlot() == EquipmentSlotType.SCABBARD
                && scabbard.getItem().getStack().getItem() instanceof SixKh5BayonetItem) {
            SIX_KH5_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }

        // Pairs with the single pushPose above and restores the parent's transform for the next
        // layer.
        poseStack.popPose();
    }

    /**
     * Draws at most one pistol mesh, plus the slide for a Glock; a stack that is neither the Glock
     * 17 nor the M9A3 item draws nothing.
     */
    private static void renderPistol(PoseStack poseStack, PlayerStanceAnimatable animatable, CharacterData character,
                                     MultiBufferSource buffer, int packedLight, float partialTick) {
        PlacedItem holster = character.getEquippedItem(EquipmentSlotType.HOLSTER);
        if (holster == null) return;
        ItemStack stack = holster.getItem().getStack();
        // True only while HOLSTER is the active weapon slot; with ON_SLING active, for example,
        // the pistol is drawn holstered.
        boolean held = character.getActiveWeaponSlot() == EquipmentSlotType.HOLSTER;

        // The Glock is checked first: its item class extends the M9A3's, but the stacks differ.
        if (stack.is(ModItems.GLOCK17.get())) {
            if (held) {
                GLOCK17_HELD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                // No animation override is pushed in this held branch, unlike the holstered branch
                // below.
                renderGlockSlide(poseStack, animatable, stack, buffer, packedLight, partialTick);
            } else {
                GLOCK17_HOLSTER_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                // The slide plays the holster file so it stays on the holstered pistol. Pop is in
                // finally so a throwing render never leaves the override set.
                WeaponOverlayAnimation.push(GLOCK17_HOLSTER_MODEL.getAnimationResource(animatable));
                try {
                    renderGlockSlide(poseStack, animatable, stack, buffer, packedLight, partialTick);
                } finally {
                    WeaponOverlayAnimation.pop();
                }
            }
        } else if (stack.is(ModItems.M9A3.get())) {
            // Same held-or-holstered choice as the Glock branch, but with no slide overlay step.
            PlayerGeckoBodyLayer.PlayerBodyRenderer renderer = held ? M9A3_HELD_RENDERER : M9A3_HOLSTER_RENDERER;
            renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }
    }

    /** Draws the slide overlay only when a Glock 17 slide sits in the pistol's "receiver" slot. */
    private static void renderGlockSlide(PoseStack poseStack, PlayerStanceAnimatable animatable, ItemStack stack,
                                         MultiBufferSource buffer, int packedLight, float partialTick) {
        // A null host means there are no mods to read, so no slide is drawn.
        ModHost host = ModHost.of(stack);
        // Only the exact GLOCK17_SLIDE item in "receiver" passes; any other item there skips the
        // overlay.
        if (host == null || !host.getInstalledModStack(stack, "receiver").is(ModItems.GLOCK17_SLIDE.get())) return;
        GLOCK17_SLIDE_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
    }
}
