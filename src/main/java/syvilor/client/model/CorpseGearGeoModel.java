/*
 * Chooses the geometry and texture for the gear in one equipment slot of a corpse, with one
 * instance per slot. resolveVisual reads the equipped item from the corpse snapshot and rejects
 * weapons unless they are a holstered M9A3 or Glock 17. It then looks the item up in the scav or
 * the player visual table, depending on the corpse. hasVisual lets callers skip slots with nothing
 * to draw. The ragdoll pose is applied after GeckoLib's own animation step.
 */
package syvilor.client.model;

import syvilor.client.model.scav.ScavGearVisual;
import syvilor.client.model.scav.ScavGearVisuals;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Resolves the gear a corpse has in a fixed slot to its geo/texture, using the scav or the
 * player visual table depending on the corpse.
 */
public class CorpseGearGeoModel extends GeoModel<CorpseGearAnimatable> {
    /**
     * Returned by the geo and texture getters when resolveVisual finds nothing.
     */
    private static final ResourceLocation FALLBACK =
            ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_scav.animation.json");

    private final EquipmentSlotType slot;

    public CorpseGearGeoModel(EquipmentSlotType slot) {
        this.slot = slot;
    }

    /**
     * Called from three methods per render, so it must stay cheap. It returns null for an empty
     * slot, for a rejected weapon, and for an item that is in neither table.
     */
    private ScavGearVisual resolveVisual(CorpseGearAnimatable animatable) {
        PlacedItem placed = animatable.getCorpse().getSnapshot().getEquippedItem(slot);
        if (placed == null) {
            return null;
        }
        ItemStack stack = placed.getItem().getStack();
        // Only WEAPON-category slots are filtered. Example: an SKS in any WEAPON slot yields null
        // here, even though the player table registers it.
        if (slot.getCategory() == EquipmentSlotType.Category.WEAPON && !canRenderCorpseWeapon(stack)) {
            return null;
        }
        return animatable.getCorpse().isScavCorpse()
                ? ScavGearVisuals.get(stack.getItem())
                : CorpsePlayerGearVisuals.get(stack.getItem());
    }

    // Only holstered M9A3 and Glock 17 pistols are drawn on corpses.
    private boolean canRenderCorpseWeapon(ItemStack stack) {
        return slot == EquipmentSlotType.HOLSTER
                && (stack.is(ModItems.M9A3.get()) || stack.is(ModItems.GLOCK17.get()));
    }

    @Override
    public ResourceLocation getModelResource(CorpseGearAnimatable animatable) {
        ScavGearVisual v = resolveVisual(animatable);
        // Only the geometry and texture fall back; the animation always resolves by corpse type.
        return v != null ? v.geo() : FALLBACK;
    }

    @Override
    public ResourceLocation getTextureResource(CorpseGearAnimatable animatable) {
        ScavGearVisual v = resolveVisual(animatable);
        return v != null ? v.texture() : FALLBACK;
    }

    @Override
    public ResourceLocation getAnimationResource(CorpseGearAnimatable animatable) {
        return animatable.getCorpse().isScavCorpse()
                ? ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_scav.animation.json")
                : ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_player.animation.json");
    }

    public boolean hasVisual(CorpseGearAnimatable animatable) {
        return resolveVisual(animatable) != null;
    }

    @Override
    public void setCustomAnimations(CorpseGearAnimatable animatable, long instanceId,
                                     AnimationState<CorpseGearAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Runs after super so that the ragdoll rotations overwrite what the dead animation set on
        // the same bone names.
        CorpseRagdollPoseApplier.apply(this, animatable.getCorpse());
    }
}
