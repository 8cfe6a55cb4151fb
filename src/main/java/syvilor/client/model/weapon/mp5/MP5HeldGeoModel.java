/*
 * Picks the third-person held-weapon resources on every call by checking whether the player's
 * active weapon slot holds the Saiga 9 item. If it does, the getters return the Saiga 9 geo,
 * texture and the AKM player animation file; otherwise they return the MP5 set. Each getter calls
 * isHoldingSaiga9 on its own, so the three agree only while the equipped item stays the same
 * between calls.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import net.minecraft.resources.ResourceLocation;

/**
 * GeckoLib geo/texture/animation resources for the held MP5 or Saiga 9.
 * Resolves by reading the active weapon slot.
 */
public class MP5HeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable anim) {
        if (isHoldingSaiga9(anim)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/saiga9.geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/mp5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable anim) {
        if (isHoldingSaiga9(anim)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga9.png");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable anim) {
        if (isHoldingSaiga9(anim)) {
            // Saiga 9 uses the AKM player animations.
            return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json");
        }
        // Everything else uses MP5 player animations.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json");
    }

    /**
     * Character data is resolved for the animatable's own player rather than the local one, so
     * each rendered player gets resources matching their own weapon. A missing animatable, player,
     * character or equipped item counts as not Saiga 9 and yields the MP5 resources.
     */
    private static boolean isHoldingSaiga9(PlayerStanceAnimatable anim) {
        if (anim == null || anim.getPlayer() == null) return false;
        CharacterData cd = ClientPlayerData.resolveFor(anim.getPlayer());
        if (cd == null) return false;
        PlacedItem pi = cd.getEquippedItem(cd.getActiveWeaponSlot());
        return pi != null && pi.getItem().getStack()
                .is(ModItems.SAIGA9.get());
    }
}
