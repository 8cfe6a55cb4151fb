/*
 * Chooses geometry, texture and animation for the gear in one equipment slot of a scav, and
 * adjusts bones before rendering. resolveVisual looks up the slot's item in ScavGearVisuals, and
 * resolveStack returns the stack itself. Both return null for an empty or absent slot and for a
 * weapon slot that is not the scav's active one. That null makes the resource getters fall back
 * and hasVisual report false. setCustomAnimations then applies the mount bone and, for three rifle
 * items, shows the magazine bone that matches the loaded magazine.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ScavGearGeoModel extends GeoModel<ScavGearAnimatable> {
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor",
            "animations/scav.animation.json");
    private static final ResourceLocation SIX_KH5_ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/scav_6kh5.animation.json");

    /**
     * The slot this model reads from each scav it is given; it never changes after construction.
     */
    private final EquipmentSlotType slot;

    public ScavGearGeoModel(EquipmentSlotType slot) {
        this.slot = slot;
    }

    public EquipmentSlotType getSlot() {
        return slot;
    }

    /**
     * Only weapon-category slots can be hidden, and only when the scav reports an active weapon
     * slot that is a different one. With no active slot (null), every weapon slot stays visible.
     */
    private boolean isHiddenInactiveWeaponSlot(ScavGearAnimatable animatable) {
        if (slot.getCategory() != EquipmentSlotType.Category.WEAPON) {
            return false;
        }
        EquipmentSlotType activeSlot = animatable.getScav().getActiveWeaponSlot();
        return activeSlot != null && activeSlot != slot;
    }

    private ScavGearVisual resolveVisual(ScavGearAnimatable animatable) {
        if (isHiddenInactiveWeaponSlot(animatable)) {
            return null;
        }
        EquipmentSlotData slotData = animatable.getScav().getEquipmentSlot(slot);
        if (slotData == null || slotData.isEmpty()) {
            return null;
        }
        ItemStack stack = slotData.getItem().getItem().getStack();
        // Yields null when the item has no registered visual, so callers treat an unregistered
        // item like an empty slot.
        return ScavGearVisuals.get(stack.getItem());
    }

    private ItemStack resolveStack(ScavGearAnimatable animatable) {
        if (isHiddenInactiveWeaponSlot(animatable)) {
            return null;
        }
        EquipmentSlotData slotData = animatable.getScav().getEquipmentSlot(slot);
        return slotData == null || slotData.isEmpty() ? null : slotData.getItem().getItem().getStack();
    }

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.geo() : ANIMATION;
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        ScavGearVisual visual = resolveVisual(animatable);
        return visual != null ? visual.texture() : ANIMATION;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        ItemStack stack = resolveStack(animatable);
        if (stack != null) {
            if (stack.is(ModItems.SIX_KH5_BAYONET.get())) {
                return SIX_KH5_ANIMATION;
            }
            if (stack.getItem() instanceof FirearmItem) {
                return ScavGeoModel.resolveAnimationForStack(stack);
            }
        }
        return ScavGeoModel.resolveAnimation(animatable.getScav());
    }

    /**
     * Lets a renderer skip this slot when nothing should be drawn, using the same hidden, empty
     * and unregistered rules as the resource getters.
     */
    public boolean hasVisual(ScavGearAnimatable animatable) {
        return resolveVisual(animatable) != null;
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    AnimationState<ScavGearAnimatable> animationState) {
        ItemStack stack = resolveStack(animatable);
        // Runs before the firearm check, so applyMountBone also receives null for an empty or
        // hidden slot, and receives non-firearm stacks too.
        WeaponModBones.applyMountBone(this, stack);
        if (stack == null || !(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        // AK-74 family: hide all magazine bones when unloaded, else show the bone matching the loaded magazine.
        if (!stack.is(ModItems.AK74.get()) && !stack.is(ModItems.AK74M.get())
                && !stack.is(ModItems.AKS_74U.get())) {
            return;
        }
        // Example: an AK74 loaded with AK74_MAG_30 shows mag and 6l20 and hides 6l23. Any other
        // loaded magazine shows mag and 6l23, and no magazine hides all three.
        boolean magHidden = !gun.hasMagazineLoaded(stack);
        boolean loaded6l20 = !magHidden && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
        // getBone returns an Optional, so a geometry lacking one of these bones is simply skipped.
        getBone("mag").ifPresent(b -> b.setHidden(magHidden));
        getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20));
        getBone("6l23").ifPresent(b -> b.setHidden(magHidden || loaded6l20));
    }
}
