/*
 * Provides the SKS held in the player's hands in third person, drawn on the player layer. The
 * geometry and animation files are fixed. The texture switches to the OPSKS texture when the
 * player's character has an OPSKSItem in its active weapon slot, which is looked up through
 * ClientPlayerData each time the texture is requested. After the base custom animation pass, the
 * SKS mount bone is applied for the equipped weapon.
 */
package syvilor.client.model.weapon.sks;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.OPSKSItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class SKSHeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/sks.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", isHoldingOPSKS(animatable)
            ? "textures/model/opsks.png" : "textures/model/sks.png");
    }

    /**
     * Returns false for a null animatable, a missing player, no resolved character or an empty
     * active slot, so any of these falls back to the plain SKS texture.
     */
    private static boolean isHoldingOPSKS(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) return false;
        CharacterData character = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (character == null) return false;
        PlacedItem equipped = character.getEquippedItem(character.getActiveWeaponSlot());
        return equipped != null && equipped.getItem().getStack().getItem() instanceof OPSKSItem;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_sks.animation.json");
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // The base pass runs first, and the mount bone is set after it.
        super.setCustomAnimations(animatable, instanceId, animationState);
        WeaponModBones.applySksMountBone(this,
            WeaponModBones.equippedWeapon(animatable.getPlayer(), null));
    }
}
