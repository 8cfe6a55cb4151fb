/*
 * Renders the headwear stored in a player's character data onto the animatable that the body layer
 * keeps for that player. render() resolves the character, reads the HEADWEAR slot, maps the stack
 * to a renderer through rendererFor, fetches the animatable, and only then draws inside one
 * push/pop of the pose stack; a missing link anywhere in that chain ends the call without drawing.
 * The renderers are static and shared, so the per-player part comes entirely from the character
 * data and the animatable passed on each call. The pose transform must stay in step with
 * PlayerGeckoBodyLayer's, or the mesh drifts off the head.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.headwear.BearcapBKLayerGeoModel;
import syvilor.client.model.headwear.Kolpak1sRiotHelmetLayerGeoModel;
import syvilor.client.model.headwear.LshzLightweightHelmetLayerGeoModel;
import syvilor.client.model.headwear.MsaAchTc2001MichHelmetLayerGeoModel;
import syvilor.client.model.headwear.MsaAchTc2002MichHelmetLayerGeoModel;
import syvilor.client.model.headwear.RatnikBshHelmetLayerGeoModel;
import syvilor.client.model.headwear.TacKekFastMtHelmetLayerGeoModel;
import syvilor.client.model.headwear.UntarHelmetLayerGeoModel;
import syvilor.client.model.headwear.UseccapCoyoteLayerGeoModel;
import syvilor.client.model.headwear.Zsh1_2mHelmetBlackCoverLayerGeoModel;
import syvilor.client.model.headwear.Zsh1_2mHelmetOliveDrabLayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.headwear.BearcapBKItem;
import syvilor.items.equipment.headwear.Kolpak1sRiotHelmetItem;
import syvilor.items.equipment.headwear.LshzLightweightHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2001MichHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2002MichHelmetItem;
import syvilor.items.equipment.headwear.RatnikBshHelmetItem;
import syvilor.items.equipment.headwear.TacKekFastMtHelmetItem;
import syvilor.items.equipment.headwear.UntarHelmetItem;
import syvilor.items.equipment.headwear.UsecapCoyoteItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetBlackCoverItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetOliveDrabItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the equipped headwear (caps and helmets) as a GeckoLib mesh over the player, using the
 * same flip, lift and prone offset as the other equipment layers. Each headwear item class maps
 * to one shared static renderer, and an unknown item draws nothing.
 */
public class HeadwearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * One static model and renderer per headwear type, shared by every player.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer BEARCAP_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new BearcapBKLayerGeoModel());
    /**
     * Field order has no effect on lookup; rendererFor alone decides which of these renderers a
     * stack gets.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer USECCAP_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new UseccapCoyoteLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer UNTAR_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new UntarHelmetLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer KOLPAK_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new Kolpak1sRiotHelmetLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer LSHZ_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new LshzLightweightHelmetLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer TAC_KEK_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new TacKekFastMtHelmetLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer TC2001_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new MsaAchTc2001MichHelmetLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer TC2002_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new MsaAchTc2002MichHelmetLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer RATNIK_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new RatnikBshHelmetLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ZSH_OLIVE_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new Zsh1_2mHelmetOliveDrabLayerGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ZSH_BLACK_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new Zsh1_2mHelmetBlackCoverLayerGeoModel());

    /**
     * The parent goes straight to RenderLayer; beyond the static renderers this layer keeps no
     * state.
     */
    public HeadwearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Called once per rendered player per frame; every early return below happens before pushPose,
     * so a skipped player leaves the pose stack exactly as it was.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Resolved per rendered player, so every player shows their own headwear.
        CharacterData character = ClientPlayerData.resolveFor(player);
        // No character data for this player means there is nothing to read and nothing to draw.
        if (character == null) return;

        PlacedItem headwear = character.getEquippedItem(EquipmentSlotType.HEADWEAR);
        // An empty HEADWEAR slot yields null here and ends the call.
        if (headwear == null) return;

        // The item inside the placed stack decides the mesh; an item that rendererFor does not
        // list returns null and is skipped.
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer = rendererFor(headwear.getItem().getStack());
        if (renderer == null) return;

        // Shares the body layer's animatable so the headwear follows the head; with none for this
        // player, nothing is drawn.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        // The push/pop bracket keeps the flip, lift and prone offset from leaking into the layers
        // rendered after this one.
        poseStack.pushPose();
        // Flip X and Y, then lift 1.5 up in the parent pose, as the body layer does.
        poseStack.scale(-1f, -1f, 1f);
        // Because Y is already flipped, a local point (x, y, z) lands at (-x, 1.5 - y, z) in the
        // parent pose; a bone at model y 0 ends at parent y 1.5.
        poseStack.translate(0.0, -1.5, 0.0);
        // Same prone offset as the body layer, so the headwear stays on the head while prone.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // packedLight is the value the player renderer passed in, so the headwear is lit the same
        // as the player wearing it.
        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        // Restores the parent's transform for the next layer; it pairs with the single pushPose
        // above.
        poseStack.popPose();
    }

    /**
     * Every helmet except the Untar itself extends UntarHelmetItem, so the Untar check must come
     * last. Any other headwear item yields null and is not drawn.
     */
    private static PlayerGeckoBodyLayer.PlayerBodyRenderer rendererFor(ItemStack stack) {
        // Tests run top to bottom and the first match wins, so any class must be tested before a
        // class it extends, or it would get the parent's mesh.
        if (stack.getItem() instanceof BearcapBKItem) return BEARCAP_RENDERER;
        if (stack.getItem() instanceof UsecapCoyoteItem) return USECCAP_RENDERER;
        if (stack.getItem() instanceof Kolpak1sRiotHelmetItem) return KOLPAK_RENDERER;
        if (stack.getItem() instanceof LshzLightweightHelmetItem) return LSHZ_RENDERER;
        if (stack.getItem() instanceof TacKekFastMtHelmetItem) return TAC_KEK_RENDERER;
        if (stack.getItem() instanceof MsaAchTc2001MichHelmetItem) return TC2001_RENDERER;
        if (stack.getItem() instanceof MsaAchTc2002MichHelmetItem) return TC2002_RENDERER;
        if (stack.getItem() instanceof RatnikBshHelmetItem) return RATNIK_RENDERER;
        if (stack.getItem() instanceof Zsh1_2mHelmetOliveDrabItem) return ZSH_OLIVE_RENDERER;
        if (stack.getItem() instanceof Zsh1_2mHelmetBlackCoverItem) return ZSH_BLACK_RENDERER;
        // Reached only by stacks that matched none of the tests above, so only an UntarHelmetItem
        // that is none of the listed types ends up with the Untar mesh.
        if (stack.getItem() instanceof UntarHelmetItem) return UNTAR_RENDERER;
        // Null covers every other item; render() then returns before touching the pose stack.
        return null;
    }
}
