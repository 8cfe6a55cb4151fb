/*
 * Builds a third-person body proxy for a single weapon carried in one equipment slot, fixed at
 * construction, so one class can serve any carry slot such as the sling or back. Lookups resolve
 * the player's client character data and read the item in that slot. The slot and item then select
 * geometry and texture from WeaponCarryVisuals, with a generic player path when nothing is
 * registered. The animation is gated by the player's held-weapon flags and then chosen by the
 * carried item. Custom animation applies the carried stack's mount bone and, for three AK
 * variants, the magazine bones.
 */
package syvilor.client.model.weapon;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Shared third-person body model for slung and backpack single-weapon carry renders.
 */
public class WeaponCarryGeoModel extends PlayerLayerGeoModel {
    /**
     * Returned for geometry and texture when no visual is registered, and as the animation when
     * the player holds none of the weapons checked below.
     */
    private static final ResourceLocation FALLBACK =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player.animation.json");
    private static final ResourceLocation SIXKH5_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_6kh5.animation.json");
    private static final ResourceLocation MP133_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp133.animation.json");
    private static final ResourceLocation MP5_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json");
    private static final ResourceLocation VPO101_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_vpo101.animation.json");
    private static final ResourceLocation AKM_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json");
    private static final ResourceLocation MOSIN_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mosin.animation.json");
    private static final ResourceLocation SKS_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_sks.animation.json");

    /**
     * Every lookup below reads only this one slot of the character's equipment.
     */
    private final EquipmentSlotType slot;

    public WeaponCarryGeoModel(EquipmentSlotType slot) {
        this.slot = slot;
    }

    /**
     * Null when the slot is empty, the character is unresolved, or the slot and item pair has no
     * registered visual.
     */
    private WeaponCarryVisual resolveVisual(PlayerStanceAnimatable animatable) {
        ItemStack stack = resolveStack(animatable);
        return stack != null ? WeaponCarryVisuals.get(slot, stack.getItem()) : null;
    }

    /** Slot contents for the rendered proxy (keys weapon mount bone + AK mag visibility). */
    private ItemStack resolveStack(PlayerStanceAnimatable animatable) {
        // Guards a missing animatable or player before the client character lookup, returning null
        // instead of throwing.
        if (animatable == null || animatable.getPlayer() == null) return null;
        CharacterData character = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (character == null) return null;
        PlacedItem placed = character.getEquippedItem(slot);
        // An empty slot yields null, so resolveVisual returns null and applyAkMagazineBones
        // returns early.
        return placed == null ? null : placed.getItem().getStack();
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The visual is looked up again on each call with no cache, so a weapon swapped into the
        // slot shows on the next lookup.
        WeaponCarryVisual visual = resolveVisual(animatable);
        return visual != null ? visual.geo() : FALLBACK;
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        WeaponCarryVisual visual = resolveVisual(animatable);
        return visual != null ? visual.texture() : FALLBACK;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Without a player there is no slot to read, so the MP133 animation is returned directly
        // rather than FALLBACK.
        if (animatable == null || animatable.getPlayer() == null) return MP133_ANIMATION;

        // Checked first, so holding a 6Kh5 selects its animation whatever sits in the slot.
        if (animatable.isHoldingSixKh5()) {
            return SIXKH5_ANIMATION;
        }
        // If none of these flags is set, FALLBACK is used and the slot is never read. Otherwise
        // the result depends only on the slot's item: holding a pistol with an AK74 in the slot
        // still gives AKM_ANIMATION.
        if (!(animatable.isHoldingMP133() || animatable.isHoldingMP5() || animatable.isHoldingAKM()
                || animatable.isHoldingMosin() || animatable.isHoldingSKS()
                || animatable.isHoldingPistol() || animatable.isHoldingGrenade())) {
            return FALLBACK;
        }

        CharacterData character = ClientPlayerData.resolveFor(animatable.getPlayer());
        PlacedItem placed = character != null ? character.getEquippedItem(slot) : null;
        // ItemStack.EMPTY instead of null lets the is() checks run unguarded; an empty slot
        // matches none and ends at MP133_ANIMATION.
        ItemStack stack = placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
        if (stack.is(ModItems.MP5.get())) {
            return MP5_ANIMATION;
        }
        if (stack.is(ModItems.VPO_101.get())) {
            return VPO101_ANIMATION;
        }
        // Every AK-pattern item here, including both Saiga variants, shares the AKM body
        // animation.
        if (stack.is(ModItems.AKM.get())
                || stack.is(ModItems.VPO_136.get())
                || stack.is(ModItems.VPO_209.get())
                || stack.is(ModItems.AK74.get())
                || stack.is(ModItems.AK74M.get())
                || stack.is(ModItems.AKS_74U.get())
                || stack.is(ModItems.SAIGA9.get())
                || stack.is(ModItems.SAIGA12K.get())) {
            return AKM_ANIMATION;
        }
        if (stack.is(ModItems.MOSIN.get())) {
            return MOSIN_ANIMATION;
        }
        if (stack.is(ModItems.SKS.get())
                || stack.is(ModItems.OP_SKS.get())) {
            return SKS_ANIMATION;
        }
        // Reached for the MP133 and for any other item, such as VITYAZ, which has a carry visual
        // but no animation of its own here.
        return MP133_ANIMATION;
    }

    /**
     * Reports whether the current slot and item pair has any registered visual to draw.
     */
    public boolean hasVisual(PlayerStanceAnimatable animatable) {
        return resolveVisual(animatable) != null;
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable,
                                    long instanceId,
                                    AnimationState<PlayerStanceAnimatable> animationState) {
        // Parent stance handling runs first, then the carried stack's bones are set after it.
        super.setCustomAnimations(animatable, instanceId, animationState);
        ItemStack stack = resolveStack(animatable);
        WeaponModBones.applyMountBone(this, stack);
        applyAkMagazineBones(stack);
    }

    /** Shows the mag bone only when a magazine is loaded, with exactly one of the 6L20 / 6L23 variants. */
    private void applyAkMagazineBones(ItemStack stack) {
        // Any stack other than an AK74, AK74M or AKS_74U firearm returns without touching any
        // bone.
        if (stack == null || !(stack.getItem() instanceof FirearmItem gun)) return;
        if (!stack.is(ModItems.AK74.get()) && !stack.is(ModItems.AK74M.get())
                && !stack.is(ModItems.AKS_74U.get())) {
            return;
        }
        boolean magHidden = !gun.hasMagazineLoaded(stack);
        // Traced: with no magazine, mag, 6l20 and 6l23 are all hidden. With AK74_MAG_30 loaded,
        // mag and 6l20 show and 6l23 hides. Any other loaded magazine shows mag and 6l23 and hides
        // 6l20.
        boolean loaded6l20 = !magHidden
                && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
        getBone("mag").ifPresent(b -> b.setHidden(magHidden));
        getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20));
        getBone("6l23").ifPresent(b -> b.setHidden(magHidden || loaded6l20));
    }
}
