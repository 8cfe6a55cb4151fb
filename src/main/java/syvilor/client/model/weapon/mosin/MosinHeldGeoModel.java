/*
 * Supplies the third-person rifle model drawn on the player layer, with fixed geometry, texture
 * and animation locations. Each frame it finds the stack the player's character has equipped in
 * the active weapon slot and passes it to WeaponModBones, so the mount bone reflects that specific
 * stack. Any missing link in that lookup gives an empty stack instead.
 */
package syvilor.client.model.weapon.mosin;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Held model (TPP model held by player in hand) for the Mosin Rifle.
 */
public class MosinHeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/mosin.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mosin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mosin.animation.json");
    }

    /**
     * The lookup goes from player to CharacterData, then to the active weapon slot, then to the
     * placed item. A null at any step returns ItemStack.EMPTY, so callers never receive null.
     */
    private static ItemStack heldStack(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) return ItemStack.EMPTY;
        CharacterData character = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (character == null) return ItemStack.EMPTY;
        EquipmentSlotType slot = character.getActiveWeaponSlot();
        if (slot == null) return ItemStack.EMPTY;
        PlacedItem placed = character.getEquippedItem(slot);
        return placed == null ? ItemStack.EMPTY : placed.getItem().getStack();
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
                                    AnimationState<PlayerStanceAnimatable> animationState) {
        // The parent's animations are applied first, and the mount bone adjustment is then applied
        // on top of the resulting pose.
        super.setCustomAnimations(animatable, instanceId, animationState);
        WeaponModBones.applyMountBone(this, heldStack(animatable));
    }
}
