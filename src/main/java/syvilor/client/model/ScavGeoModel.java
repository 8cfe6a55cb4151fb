/*
 * Picks the geometry, skin and animation file for each scav entity. The geometry is fixed and the
 * skin alternates with the entity id. The animation depends on the weapon held:
 * getAnimationResource asks the entity through resolveAnimation, and resolveAnimationForStack does
 * the same from an item stack. Both resolvers are static and return the shared constants below, so
 * code outside the renderer can choose a file without a model instance.
 */
package syvilor.client.model;

import syvilor.entity.ScavEntity;
import syvilor.items.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ScavGeoModel extends GeoModel<ScavEntity> {

    @Override
    public ResourceLocation getModelResource(ScavEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/scav.geo.json");
    }

    /**
     * There are two skins, and getTextureResource chooses between them by the parity of the entity
     * id.
     */
    private static final ResourceLocation SKIN_1 = ResourceLocation
            .fromNamespaceAndPath("syvilor", "textures/model/scav/scav_1.png");
    private static final ResourceLocation SKIN_2 = ResourceLocation
            .fromNamespaceAndPath("syvilor", "textures/model/scav/scav_2.png");

    /**
     * This is the fallback animation, used whenever no weapon-specific file applies, including an
     * empty hand.
     */
    private static final ResourceLocation BASE_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav.animation.json");

    /**
     * There is one animation per weapon family. Each constant is built once and both resolvers
     * return it, so every lookup hands back the same instance.
     */
    private static final ResourceLocation M9A3_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_m9a3.animation.json");

    private static final ResourceLocation GLOCK17_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_glock17.animation.json");

    private static final ResourceLocation MP133_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_mp133.animation.json");

    private static final ResourceLocation MP5_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_mp5.animation.json");

    private static final ResourceLocation VPO101_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_vpo101.animation.json");

    private static final ResourceLocation AKM_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_akm.animation.json");

    private static final ResourceLocation MOSIN_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_mosin.animation.json");

    private static final ResourceLocation SKS_ANIMATION = ResourceLocation
            .fromNamespaceAndPath("syvilor", "animations/scav_sks.animation.json");

    @Override
    public ResourceLocation getTextureResource(ScavEntity animatable) {
        // Even ids get SKIN_1 and odd ids get SKIN_2. For example, id 42 gives 42 & 1 = 0, so
        // SKIN_1, and id 7 gives 1, so SKIN_2. The bitwise test also handles negative ids: -3 & 1
        // = 1.
        return (animatable.getId() & 1) == 0 ? SKIN_1 : SKIN_2;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavEntity animatable) {
        return resolveAnimation(animatable);
    }

    /**
     * Tests the entity's holding flags in a fixed order and returns the first match. If several
     * flags were true, Glock17 would win over M9A3, and so on down the list. If no flag is true,
     * the base animation is returned.
     */
    public static ResourceLocation resolveAnimation(ScavEntity scav) {
        if (scav.isHoldingGlock17())
            return GLOCK17_ANIMATION;
        if (scav.isHoldingM9A3())
            return M9A3_ANIMATION;
        if (scav.isHoldingMP133())
            return MP133_ANIMATION;
        if (scav.isHoldingMP5())
            return MP5_ANIMATION;
        if (scav.isHoldingVPO101())
            return VPO101_ANIMATION;
        if (scav.isHoldingAKM())
            return AKM_ANIMATION;
        if (scav.isHoldingMosin())
            return MOSIN_ANIMATION;
        if (scav.isHoldingSKS())
            return SKS_ANIMATION;
        return BASE_ANIMATION;
    }

    /**
     * Maps an item stack to an animation file without an entity. A null or empty stack returns the
     * base animation before any item is compared.
     */
    public static ResourceLocation resolveAnimationForStack(ItemStack stack) {
        if (stack == null || stack.isEmpty())
            return BASE_ANIMATION;
        if (stack.is(ModItems.GLOCK17.get()))
            return GLOCK17_ANIMATION;
        if (stack.is(ModItems.M9A3.get()))
            return M9A3_ANIMATION;
        if (stack.is(ModItems.MP133.get()))
            return MP133_ANIMATION;
        if (stack.is(ModItems.MP5.get()))
            return MP5_ANIMATION;
        if (stack.is(ModItems.VPO_101.get()))
            return VPO101_ANIMATION;
        // Nine items, from AKM through VITYAZ, all share the AKM animation, so a weapon added to
        // this group needs no animation file of its own.
        if (stack.is(ModItems.AKM.get()) || stack.is(ModItems.VPO_136.get()) || stack.is(ModItems.VPO_209.get())
                || stack.is(ModItems.AK74.get()) || stack.is(ModItems.AK74M.get()) || stack.is(ModItems.AKS_74U.get())
                || stack.is(ModItems.SAIGA9.get()) || stack.is(ModItems.SAIGA12K.get())
                || stack.is(ModItems.VITYAZ.get()))
            return AKM_ANIMATION;
        if (stack.is(ModItems.MOSIN.get()))
            return MOSIN_ANIMATION;
        // SKS and OP_SKS both use the SKS file. Any item not matched above, weapon or not, falls
        // through to the base animation.
        if (stack.is(ModItems.SKS.get()) || stack.is(ModItems.OP_SKS.get()))
            return SKS_ANIMATION;
        return BASE_ANIMATION;
    }

    /**
     * Calls only the GeckoLib parent, so no bones are adjusted per frame here. Any custom
     * adjustment would belong after the super call.
     */
    @Override
    public void setCustomAnimations(ScavEntity animatable, long instanceId,
            AnimationState<ScavEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
    }
}
