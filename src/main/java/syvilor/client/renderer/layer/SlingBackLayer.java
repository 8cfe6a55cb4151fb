/*
 * Renders the guns in ON_SLING and ON_BACK for each player on the body layer's animatable,
 * choosing per slot between a dedicated held renderer and that slot's carry renderer. render()
 * walks SLOTS inside one push/pop and, for each filled slot, draws the gun and then renderOverlays
 * for its installed mods. WeaponRenderer ties every gun mesh to the stack it shows: it looks the
 * gun up by slot for the mount texture layer, and hides the stock AKS-74U handguard bone whenever
 * installedAks74uHandguard finds a replacement that renderOverlays will draw. Overlays on carried
 * guns depend on WeaponOverlayAnimation's push and pop staying balanced around them.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponCarryGeoModel;
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.model.weapon.ak74.AK74HeldGeoModel;
import syvilor.client.model.weapon.ak74.AK74MHeldGeoModel;
import syvilor.client.model.weapon.ak74.AKS74UB11HandguardTppGeoModel;
import syvilor.client.model.weapon.ak74.AKS74UHeldGeoModel;
import syvilor.client.model.weapon.ak74.AKS74UWoodenHandguardTppGeoModel;
import syvilor.client.model.weapon.akm.Saiga9HeldGeoModel;
import syvilor.client.model.weapon.akm.VityazHeldGeoModel;
import syvilor.client.model.weapon.mosin.MosinHeldGeoModel;
import syvilor.client.model.weapon.mp133.MP133HeldGeoModel;
import syvilor.client.model.weapon.mp5.MFIHKMountTppGeoModel;
import syvilor.client.model.weapon.mp5.MP5HeldGeoModel;
import syvilor.client.model.weapon.mp5.XPS32TppGeoModel;
import syvilor.client.model.weapon.sks.SKSHeldGeoModel;
import syvilor.client.renderer.weaponmod.MountTextureLayer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.ModHost;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Draws the long guns in the ON_SLING and ON_BACK slots. The gun in the active weapon slot is
 * drawn in the hands with its held model when it has one; every other gun (and an active gun with
 * no held model) goes through the shared carry model for its slot. Weapon-mod overlays (MP5 mount
 * and sight, AKS-74U handguards) are drawn on the same pose as the gun.
 */
public class SlingBackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * The sling is handled before the back; both use the same pose, so this order only affects
     * draw order.
     */
    private static final EquipmentSlotType[] SLOTS = { EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK };

    /** Stock AKS-74U handguard bone, skipped while a custom handguard is drawn over it. */
    private static final String AKS74U_STOCK_HANDGUARD_BONE = "aks74ugtu";

    // Carry models: one per slot, each reading its own slot.
    private static final WeaponCarryGeoModel SLING_CARRY_MODEL = new WeaponCarryGeoModel(EquipmentSlotType.ON_SLING);
    private static final WeaponCarryGeoModel BACK_CARRY_MODEL = new WeaponCarryGeoModel(EquipmentSlotType.ON_BACK);
    /**
     * Each carry renderer gets the same slot as its model, so the mount layer and the handguard
     * check read the gun in that slot, not the active one.
     */
    private static final WeaponRenderer SLING_CARRY_RENDERER = new WeaponRenderer(SLING_CARRY_MODEL, EquipmentSlotType.ON_SLING);
    private static final WeaponRenderer BACK_CARRY_RENDERER = new WeaponRenderer(BACK_CARRY_MODEL, EquipmentSlotType.ON_BACK);

    // Held models. A null slot makes the renderer read the active weapon slot.
    private static final WeaponRenderer MP133_HELD = new WeaponRenderer(new MP133HeldGeoModel(), null);
    private static final WeaponRenderer MP5_HELD = new WeaponRenderer(new MP5HeldGeoModel(), null);
    private static final WeaponRenderer SAIGA9_HELD = new WeaponRenderer(new Saiga9HeldGeoModel(), null);
    private static final WeaponRenderer VITYAZ_HELD = new WeaponRenderer(new VityazHeldGeoModel(), null);
    private static final WeaponRenderer AK74_HELD = new WeaponRenderer(new AK74HeldGeoModel(), null);
    private static final WeaponRenderer AK74M_HELD = new WeaponRenderer(new AK74MHeldGeoModel(), null);
    private static final WeaponRenderer AKS74U_HELD = new WeaponRenderer(new AKS74UHeldGeoModel(), null);
    private static final WeaponRenderer MOSIN_HELD = new WeaponRenderer(new MosinHeldGeoModel(), null);
    /**
     * SKS_HELD serves both the SKS and the OP_SKS items; see heldRendererFor.
     */
    private static final WeaponRenderer SKS_HELD = new WeaponRenderer(new SKSHeldGeoModel(), null);

    // Weapon-mod overlays. Their animation follows the held file unless a carry file is pushed.
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MFI_MOUNT_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new MFIHKMountTppGeoModel());
    /**
     * Drawn only when an MFI mount is installed, on top of it, and never on its own.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer XPS32_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new XPS32TppGeoModel());
    /**
     * At most one of the two handguard overlays is drawn; WeaponRenderer hides the stock handguard
     * bone whenever either is installed, so the overlay replaces it rather than overlapping it.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer B11_HANDGUARD_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new AKS74UB11HandguardTppGeoModel());
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer WOODEN_HANDGUARD_RENDERER =
        new PlayerGeckoBodyLayer.PlayerBodyRenderer(new AKS74UWoodenHandguardTppGeoModel());

    /**
     * The parent goes straight to RenderLayer; beyond the static renderers this layer keeps no
     * state.
     */
    public SlingBackLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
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
        // Resolved per rendered player, so every player shows their own guns.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;

        // The guns follow the body's animatable; with none for this player, nothing is drawn.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Same flip, lift and prone offset as the body layer, so the guns stay on the body.
        poseStack.scale(-1f, -1f, 1f);
        poseStack.translate(0.0, -1.5, 0.0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // Each slot is handled independently: an empty slot is skipped and never affects how the
        // other slot is drawn.
        for (EquipmentSlotType slot : SLOTS) {
            PlacedItem placed = character.getEquippedItem(slot);
            if (placed == null) continue;
            ItemStack stack = placed.getItem().getStack();

            // Only the active slot may use a held renderer; with ON_BACK active and an AK74 on the
            // sling, for example, the sling gun goes down the carry path.
            if (slot == character.getActiveWeaponSlot()) {
                WeaponRenderer held = heldRendererFor(stack);
                // Held overlays run without a pushed animation, unlike the carry overlays further
                // down.
                if (held != null) {
                    held.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
                    renderOverlays(poseStack, animatable, stack, buffer, packedLight, partialTick);
                    // Skips the carry path so the active gun is not drawn a second time on the
                    // body.
                    continue;
                }
            }

            // Only the two SLOTS entries reach this point, so any slot other than ON_SLING is
            // ON_BACK.
            WeaponCarryGeoModel carryModel = slot == EquipmentSlotType.ON_SLING ? SLING_CARRY_MODEL : BACK_CARRY_MODEL;
            // A gun with no carry visual for this slot stays equipped but is not drawn.
            if (!carryModel.hasVisual(animatable)) continue;
            // Chosen the same way as the carry model above, so the model and renderer always refer
            // to the same slot.
            WeaponRenderer carryRenderer = slot == EquipmentSlotType.ON_SLING ? SLING_CARRY_RENDERER : BACK_CARRY_RENDERER;
            carryRenderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

            // The overlays must play the carry file, or they would sit where a held gun would.
            // Pop is in finally so a throwing render never leaves the override set.
            WeaponOverlayAnimation.push(carryModel.getAnimationResource(animatable));
            // Overlays run only after the carry mesh is drawn, and only for guns whose carry model
            // has a visual.
            try {
                renderOverlays(poseStack, animatable, stack, buffer, packedLight, partialTick);
            } finally {
                WeaponOverlayAnimation.pop();
            }
        }

        // Pairs with the single pushPose above and restores the parent's transform for the next
        // layer.
        poseStack.popPose();
    }

    /**
     * The dedicated held model for the stack, or null when the gun has none and is drawn by the
     * carry model even in the hands.
     */
    @Nullable
    private static WeaponRenderer heldRendererFor(ItemStack stack) {
        // ItemStack.is(Item) compares the exact item, so subclasses of these items do not match;
        // the first matching line wins.
        if (stack.is(ModItems.MP133.get())) return MP133_HELD;
        if (stack.is(ModItems.MP5.get())) return MP5_HELD;
        if (stack.is(ModItems.SAIGA9.get())) return SAIGA9_HELD;
        if (stack.is(ModItems.VITYAZ.get())) return VITYAZ_HELD;
        if (stack.is(ModItems.AK74.get())) return AK74_HELD;
        if (stack.is(ModItems.AK74M.get())) return AK74M_HELD;
        if (stack.is(ModItems.AKS_74U.get())) return AKS74U_HELD;
        if (stack.is(ModItems.MOSIN.get())) return MOSIN_HELD;
        // Two items share one held renderer here.
        if (stack.is(ModItems.SKS.get()) || stack.is(ModItems.OP_SKS.get())) return SKS_HELD;
        // Null sends the gun to the slot's carry renderer, even in the active slot.
        return null;
    }

    /** Draws the mod overlays the gun in the stack carries, on the pose the gun was drawn with. */
    private static void renderOverlays(PoseStack poseStack, PlayerStanceAnimatable animatable, ItemStack stack,
                                       MultiBufferSource buffer, int packedLight, float partialTick) {
        // mp5Mount already rejects non-MP5 guns and any other mount, so an empty stack means no
        // MP5 overlays at all.
        ItemStack mount = mp5Mount(stack);
        if (!mount.isEmpty()) {
            MFI_MOUNT_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            // The sight sits in the mount's "scope" slot, so it is drawn only on top of the mount.
            ModHost mountHost = ModHost.of(mount);
            // Only the EOTECH_XPS3_2 item in the mount's "scope" slot draws the sight; any other
            // scope draws nothing here.
            if (mountHost != null && mountHost.getInstalledModStack(mount, "scope").is(ModItems.EOTECH_XPS3_2.get())) {
                XPS32_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
            }
        }

        // Compared by identity with the registry entries; a null result matches neither branch and
        // draws no handguard.
        Item handguard = installedAks74uHandguard(stack);
        if (handguard == ModItems.AKS74U_B11_HANDGUARD.get()) {
            B11_HANDGUARD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (handguard == ModItems.AKS74U_WOODEN_HANDGUARD.get()) {
            WOODEN_HANDGUARD_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }
    }

    /** The MFI HK mount in an MP5's "mount" slot, or EMPTY. */
    private static ItemStack mp5Mount(ItemStack stack) {
        // Any gun that is not an MP5 returns EMPTY before a mod lookup is made.
        if (!stack.is(ModItems.MP5.get())) return ItemStack.EMPTY;
        ModHost host = ModHost.of(stack);
        if (host == null) return ItemStack.EMPTY;
        ItemStack mount = host.getInstalledModStack(stack, "mount");
        // Any mount other than MFI_HK_MOUNT counts as no mount, so neither the mount nor the sight
        // is drawn.
        return mount.is(ModItems.MFI_HK_MOUNT.get()) ? mount : ItemStack.EMPTY;
    }

    /**
     * The wooden or B-11 handguard on an AKS-74U, or null. Any other item in the handguard slot
     * counts as none, so the stock bone stays.
     */
    @Nullable
    private static Item installedAks74uHandguard(ItemStack stack) {
        // Any gun that is not an AKS-74U returns null before a mod lookup, so its bones are never
        // hidden.
        if (!stack.is(ModItems.AKS_74U.get())) return null;
        ModHost host = ModHost.of(stack);
        if (host == null) return null;
        ItemStack handguard = host.getInstalledModStack(stack, "handguard");
        if (!handguard.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
                && !handguard.is(ModItems.AKS74U_B11_HANDGUARD.get())) {
            // With a null result the stock handguard bone keeps rendering and no handguard overlay
            // is drawn.
            return null;
        }
        // Returns the Item rather than the stack so renderOverlays can compare it with the
        // registry entries using ==.
        return handguard.getItem();
    }

    /**
     * Body renderer for a gun model. It reads its gun from one slot (null: the active weapon
     * slot), skips the stock AKS-74U handguard while a custom one is installed, and re-textures an
     * installed scope mount like the scav gear layer does.
     */
    static class WeaponRenderer extends PlayerGeckoBodyLayer.PlayerBodyRenderer {

        /**
         * Null means the gun is looked up in the active weapon slot; the carry renderers pass
         * their own slot.
         */
        @Nullable
        private final EquipmentSlotType slot;

        /**
         * The mount texture layer is added once per renderer and resolves the gun on every render
         * through gunStack.
         */
        WeaponRenderer(GeoModel<PlayerStanceAnimatable> model, @Nullable EquipmentSlotType slot) {
            super(model);
            this.slot = slot;
            // Passing gunStack gives the texture layer the same stack that the handguard check in
            // renderRecursively sees.
            addRenderLayer(new MountTextureLayer<>(this, this::gunStack));
        }

        /**
         * Looked up fresh on each call from the animatable's player, so the stack always reflects
         * current equipment.
         */
        private ItemStack gunStack(PlayerStanceAnimatable animatable) {
            return WeaponModBones.equippedWeapon(animatable.getPlayer(), slot);
        }

        /**
         * Runs for every bone of the model; only the stock AKS-74U handguard bone can be skipped,
         * and only while a custom handguard is installed.
         */
        @Override
        public void renderRecursively(PoseStack poseStack, PlayerStanceAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                      boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                      int colour) {
            // Returning here also skips the bone's children; the overlay draws the replacement.
            if (AKS74U_STOCK_HANDGUARD_BONE.equals(bone.getName())
                    && installedAks74uHandguard(gunStack(animatable)) != null) {
                // renderOverlays draws the replacement handguard on the same pose, so the stock
                // one must not also appear.
                return;
            }
            // Every other bone, and the stock handguard when no custom one is installed, renders
            // normally through the parent.
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }
}
