/*
 * Resolves fixed resource locations for the UsecapCoyoteItem through FrozenGuiGeoModel, reusing
 * the bearcapblk geometry with the coyote texture. The animatable argument is never consulted.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.UsecapCoyoteItem;

import net.minecraft.resources.ResourceLocation;

public class UseccapCoyoteModel extends FrozenGuiGeoModel<UsecapCoyoteItem> {
    @Override
    public ResourceLocation getModelResource(UsecapCoyoteItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/bearcapblk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UsecapCoyoteItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/useccapcoyote.png");
    }

    @Override
    public ResourceLocation getAnimationResource(UsecapCoyoteItem animatable) {
        // Unlike most headwear item models here, this one loads the bearcapblk animation, not the
        // untar one.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/bearcapblk.animation.json");
    }
}
