/*
 * Draws the player's equipped tactical rig as a GeckoLib overlay driven by the body layer's
 * PlayerStanceAnimatable, so the rig follows the body's animation. One static model and renderer
 * exist per rig type, and the rig item's class decides which one draws. The third-person path
 * repeats the body layer's flip, shift and prone offset. The first-person path draws in whatever
 * pose the caller passes. Neither path creates an animatable, so in third person nothing is drawn
 * until the body layer has made one for that player.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.rigs.CommandoLayerGeoModel;
import syvilor.client.model.rigs.DIYIdeaLayerGeoModel;
import syvilor.client.model.rigs.PoyasRigLayerGeoModel;
import syvilor.client.model.rigs.ScavVestLayerGeoModel;
import syvilor.client.model.rigs.SecurityVestLayerGeoModel;
import syvilor.client.model.rigs.ThunderboltLayerGeoModel;
import syvilor.client.model.rigs.UleyArmoredRigLayerGeoModel;
import syvilor.client.model.rigs.UmkaLayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.rigs.CommandoItem;
import syvilor.items.equipment.rigs.DIYIdeaItem;
import syvilor.items.equipment.rigs.PoyasRigItem;
import syvilor.items.equipment.rigs.ScavVestItem;
import syvilor.items.equipment.rigs.SecurityVestItem;
import syvilor.items.equipment.rigs.ThunderboltItem;
import syvilor.items.equipment.rigs.UleyArmoredRigItem;
import syvilor.items.equipment.rigs.UmkaItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

public class RigLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * One model per rig type, shared across all players.
     */
    private static final CommandoLayerGeoModel                          COMMANDO_MODEL        = new CommandoLayerGeoModel();
    private static final PoyasRigLayerGeoModel                          POYAS_MODEL           = new PoyasRigLayerGeoModel();
    private static final ThunderboltLayerGeoModel                       THUNDERBOLT_MODEL     = new ThunderboltLayerGeoModel();
    private static final UleyArmoredRigLayerGeoModel                    ULEY_MODEL            = new UleyArmoredRigLayerGeoModel();
    private static final DIYIdeaLayerGeoModel                           DIY_IDEA_MODEL        = new DIYIdeaLayerGeoModel();
    private static final UmkaLayerGeoModel                              UMKA_MODEL            = new UmkaLayerGeoModel();
    private static final ScavVestLayerGeoModel                          SCAV_VEST_MODEL       = new ScavVestLayerGeoModel();
    private static final SecurityVestLayerGeoModel                      SECURITY_MODEL        = new SecurityVestLayerGeoModel();

    /**
     * Every rig renderer uses instance offset 0 except ULEY_RENDERER. Those seven produce the same
     * instance id as the body renderer for the same animatable.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer COMMANDO_RENDERER     = new PlayerGeckoBodyLayer.PlayerBodyRenderer(COMMANDO_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer POYAS_RENDERER        = new PlayerGeckoBodyLayer.PlayerBodyRenderer(POYAS_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer THUNDERBOLT_RENDERER  = new PlayerGeckoBodyLayer.PlayerBodyRenderer(THUNDERBOLT_MODEL);
    /**
     * An offset of 10 separates this rig's id from the body's: for an animatable hashCode of 500,
     * world ids are 510 here and 500 for the body.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ULEY_RENDERER         = new PlayerGeckoBodyLayer.PlayerBodyRenderer(ULEY_MODEL, 10L);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer DIY_IDEA_RENDERER     = new PlayerGeckoBodyLayer.PlayerBodyRenderer(DIY_IDEA_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer UMKA_RENDERER         = new PlayerGeckoBodyLayer.PlayerBodyRenderer(UMKA_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SCAV_VEST_RENDERER    = new PlayerGeckoBodyLayer.PlayerBodyRenderer(SCAV_VEST_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SECURITY_RENDERER     = new PlayerGeckoBodyLayer.PlayerBodyRenderer(SECURITY_MODEL);

    public RigLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        CharacterData character = ClientPlayerData.resolveFor(player);
        // No character data means no rig is drawn.
        if (character == null) return;

        PlacedItem rig = character.getEquippedItem(EquipmentSlotType.TACTICAL_RIG);
        // An empty TACTICAL_RIG slot draws nothing.
        if (rig == null) return;

        ItemStack stack = rig.getItem().getStack();

        // Reads without creating. The head and limb fields on this animatable were last set by the
        // body layer, so this layer must run after it in the same frame to see current values.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        // This transform must match PlayerGeckoBodyLayer.render exactly, or the rig will drift off
        // the body. A change to one needs the same change in the other.
        poseStack.pushPose();
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        poseStack.translate(0, -1.5, 0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // The instanceof checks also match subclasses, and the first match wins. An item matching
        // none of these classes draws nothing, but the push and pop still balance.
        if (stack.getItem() instanceof CommandoItem) {
            COMMANDO_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PoyasRigItem) {
            POYAS_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ThunderboltItem) {
            THUNDERBOLT_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UleyArmoredRigItem) {
            ULEY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof DIYIdeaItem) {
            DIY_IDEA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UmkaItem) {
            UMKA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ScavVestItem) {
            SCAV_VEST_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SecurityVestItem) {
            SECURITY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }

        // Reached on every branch after the push, so the stack is always left balanced.
        poseStack.popPose();
    }

    /**
     * FPP hook — renders the local character's equipped rig.
     */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        // Checks the local character, not the animatable's player. Unlike the body's first-person
        // helper, it hides no bones and writes no bone snapshot.
        if (ClientPlayerData.getCharacter() == null) return;

        PlacedItem rig = ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null) return;

        // No pose transform is applied on this path. The caller's pose is expected to match the
        // one used for the body's first-person render.
        ItemStack stack = rig.getItem().getStack();

        // Same rig-to-renderer mapping as the third-person path. Adding a rig type means adding a
        // branch to both chains.
        if (stack.getItem() instanceof CommandoItem) {
            COMMANDO_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PoyasRigItem) {
            POYAS_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ThunderboltItem) {
            THUNDERBOLT_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UleyArmoredRigItem) {
            ULEY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof DIYIdeaItem) {
            DIY_IDEA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UmkaItem) {
            UMKA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ScavVestItem) {
            SCAV_VEST_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SecurityVestItem) {
            SECURITY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }
    }
}
