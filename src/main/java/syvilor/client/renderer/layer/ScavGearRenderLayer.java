/*
 * Draws one equipment slot's item on each scav as a GeckoLib layer over the scav's own model. Each
 * frame it finds or creates a per-scav animatable and skips weapons while the scav heals or when
 * the slot shows nothing. Otherwise it turns the pose to follow the scav body and shrinks one
 * armor item. It then draws the main gear model, followed by handguard, mount, sight and slide
 * overlay models chosen from the equipped firearm's installed mods. The animatable map and the
 * five overlay caches are all keyed by entity id and pruned together when a new animatable is
 * made, and magazine textures are swapped per bone inside the gear renderer.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.scav.ScavAKS74UB11HandguardGeoModel;
import syvilor.client.model.scav.ScavAKS74UWoodenHandguardGeoModel;
import syvilor.client.model.scav.ScavGearAnimatable;
import syvilor.client.model.scav.ScavGearGeoModel;
import syvilor.client.model.scav.ScavGlock17SlideGeoModel;
import syvilor.client.model.scav.ScavMFIHKMountGeoModel;
import syvilor.client.model.scav.ScavXPS32GeoModel;
import syvilor.client.renderer.ScavRenderer;
import syvilor.client.renderer.weaponmod.MountTextureLayer;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.equipment.armor.BNTIZhuk3Item;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.ModHost;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ScavGearRenderLayer extends GeoRenderLayer<ScavEntity> {

    /**
     * Applied to the "6l20" and "6l23" bones by magazineBoneTexture, only when the matching
     * magazine item is loaded.
     */
    private static final ResourceLocation AK_6L20_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l20.png");
    private static final ResourceLocation AK_6L23_TEXTURE = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l23.png");
    /**
     * Overlay renderer caches, one per overlay model and keyed by scav entity id; entries leave
     * only through the retainAll calls in getOrCreate.
     */
    private final Map<Integer, GearRenderer> aks74uHandguardRenderers = new HashMap<>();
    private final Map<Integer, GearRenderer> aks74uB11HandguardRenderers = new HashMap<>();
    private final Map<Integer, GearRenderer> mfiHkMountRenderers = new HashMap<>();
    private final Map<Integer, GearRenderer> glock17SlideRenderers = new HashMap<>();
    private final Map<Integer, GearRenderer> xps32Renderers = new HashMap<>();

    private static GearRenderer overlayRendererFor(
            Map<Integer, GearRenderer> cache,
            ScavGearAnimatable animatable,
            Supplier<GearRenderer> factory
    ) {
        // The factory runs only the first time an id is seen in this cache, so each scav keeps its
        // own renderer instance per overlay model across frames.
        return cache.computeIfAbsent(animatable.getScav().getId(), id -> factory.get());
    }

    /**
     * Its slot decides which equipment slot this layer reads and draws.
     */
    private final ScavGearGeoModel geoModel;

    /**
     * One main renderer is shared by all scavs for this slot; getInstanceId keeps their animation
     * state apart.
     */
    private final GearRenderer renderer;

    /**
     * One animatable per scav entity id, reused across frames so the same entity keeps its
     * animation state.
     */
    private final Map<Integer, ScavGearAnimatable> animatables = new HashMap<>();

    public ScavGearRenderLayer(GeoRenderer<ScavEntity> entityRenderer,
                               EquipmentSlotType slot) {
        super(entityRenderer);
        this.geoModel = new ScavGearGeoModel(slot);
        this.renderer = new GearRenderer(geoModel);
        // The mount texture layer reads the item through scavSlotStack, i.e. from this layer's
        // slot on the animatable's scav.
        renderer.addRenderLayer(new MountTextureLayer<>(
                renderer,
                ScavGearRenderLayer::scavSlotStack
        ));
    }

    private static ItemStack scavSlotStack(ScavGearAnimatable animatable) {
        EquipmentSlotData data = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Yields EMPTY for a missing or empty slot, so callers can test isEmpty or is(...) without
        // null checks.
        return data == null || data.isEmpty() ? ItemStack.EMPTY : data.getItem().getItem().getStack();
    }

    private ScavGearAnimatable getOrCreate(ScavEntity scav) {
        ScavGearAnimatable a = animatables.get(scav.getId());
        // Reused only if it wraps this exact entity object; a new entity that got a recycled id
        // falls through and gets a fresh animatable.
        if (a != null && a.getScav() == scav) return a;
        // Pruning runs only when a new animatable is made: entries whose scav was removed or sits
        // in another level than this scav are dropped.
        animatables.values().removeIf(old -> old.getScav().isRemoved() || old.getScav().level() != scav.level());
        a = new ScavGearAnimatable(scav, geoModel.getSlot());
        animatables.put(scav.getId(), a);
        // Overlay caches are cut to the ids still in animatables, so a pruned scav loses its
        // overlay renderers too.
        aks74uHandguardRenderers.keySet().retainAll(animatables.keySet());
        aks74uB11HandguardRenderers.keySet().retainAll(animatables.keySet());
        mfiHkMountRenderers.keySet().retainAll(animatables.keySet());
        glock17SlideRenderers.keySet().retainAll(animatables.keySet());
        xps32Renderers.keySet().retainAll(animatables.keySet());
        return a;
    }

    @Override
    public void render(
            PoseStack poseStack,
            ScavEntity animatable,
            BakedGeoModel bakedModel,
            // ^ this bakedModel is the ScavEntity model: ignored.
            @Nullable RenderType renderType,
            MultiBufferSource bufferSource,
            @Nullable VertexConsumer buffer,
            float partialTick,
            int packedLight,
            int packedOverlay
    ) {
        // Called before the early returns, so pruning still happens for scavs that draw nothing
        // this frame.
        ScavGearAnimatable gearAnimatable = getOrCreate(animatable);

        // Weapons are hidden while the scav is healing
        if (animatable.isHealing() && geoModel.getSlot().getCategory() == EquipmentSlotType.Category.WEAPON) {
            return;
        }

        // Returning before pushPose keeps the push/pop pair balanced on every path.
        if (!geoModel.hasVisual(gearAnimatable)) return;

        // Same stack, not a copy; the push at the next line and the pop at the end restore it for
        // later layers.
        PoseStack gearPose = poseStack;
        gearPose.pushPose();

        // Apply the scav body's rotation so the gear follows the body
        if (getRenderer() instanceof ScavRenderer scavRenderer) {
            // Interpolated age, e.g. tickCount 100 and partialTick 0.25 give 100.25.
            float ageInTicks = animatable.tickCount + partialTick;
            // rotLerp takes the short way round: from 350 to 10 degrees at partialTick 0.5 it
            // gives 360, not 180.
            float lerpBodyRot = Mth.rotLerp(partialTick, animatable.yBodyRotO, animatable.yBodyRot);
            scavRenderer.applyBodyRotation(animatable, gearPose, ageInTicks, lerpBodyRot, partialTick);
        }

        // Runs after the body rotation, so the armor offset is along the rotated body axes.
        applyZhuk3Tuning(gearPose, animatable);

        // Overlays are drawn afterwards with the same pose and animatable so they line up with the
        // main model; null render type and buffer leave the choice to the renderer.
        renderer.render(gearPose, gearAnimatable, bufferSource, null, null, packedLight, partialTick);
        renderAks74uHandguard(gearPose, gearAnimatable, bufferSource, packedLight, partialTick);
        renderMp5Mount(gearPose, gearAnimatable, bufferSource, packedLight, partialTick);
        renderGlock17Slide(gearPose, gearAnimatable, bufferSource, packedLight, partialTick);

        gearPose.popPose();
    }

    private void applyZhuk3Tuning(PoseStack gearPose, ScavEntity scav) {
        // Only the BODY_ARMOR layer is adjusted, and only when a BNTIZhuk3Item is worn.
        if (geoModel.getSlot() != EquipmentSlotType.BODY_ARMOR) return;
        EquipmentSlotData data = scav.getEquipmentSlot(EquipmentSlotType.BODY_ARMOR);
        if (data == null || data.isEmpty()) return;
        ItemStack stack = data.getItem().getItem().getStack();
        if (!(stack.getItem() instanceof BNTIZhuk3Item)) return;

        // Translation comes before the scale, so 0.30 up and 0.02 back are in unscaled units; the
        // model is then shrunk to three quarters on every axis.
        gearPose.translate(0.0f, 0.30f, -0.02f);
        gearPose.scale(0.75f, 0.75f, 0.75f);
    }

    /**
     * GeoObjectRenderer for scav gear, keyed per scav through
     * {@link ScavGearAnimatable#getScav()}'s ID.
     */
    private static class GearRenderer extends GeoObjectRenderer<ScavGearAnimatable> {
        GearRenderer(GeoModel<ScavGearAnimatable> model) {
            super(model);
        }

        /**
         * Using the entity id lets one shared renderer keep separate GeckoLib animation state per
         * scav.
         */
        @Override
        public long getInstanceId(ScavGearAnimatable animatable) {
            return animatable.getScav().getId();
        }

        /**
         * The base preRender is not called, so only the scaling below is applied here.
         */
        @Override
        public void preRender(PoseStack poseStack, ScavGearAnimatable animatable, BakedGeoModel model,
                              @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                              boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                              int colour) {
            // Only scale; the pose is already positioned by the layer
            scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                    isReRender, partialTick, packedLight, packedOverlay);
        }

        @Override
        public void renderRecursively(PoseStack poseStack, ScavGearAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                      boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                      int colour) {
            // With a wooden or B11 handguard installed, the stock "aks74ugtu" bone is skipped, and
            // through recursion so are its children, since renderAks74uHandguard draws the
            // replacement model.
            if ("aks74ugtu".equals(bone.getName())
                    && hasAks74uCustomHandguard(resolveStack(animatable))) {
                return;
            }

            // The swapped render type and buffer are passed on to super, so child bones without
            // their own magazine texture are drawn with it as well.
            ResourceLocation magTexture = magazineBoneTexture(animatable, bone);
            if (magTexture != null) {
                // Cutout without back-face culling, using the magazine texture in place of the
                // gear texture.
                renderType = RenderType.entityCutoutNoCull(magTexture);
                buffer = bufferSource.getBuffer(renderType);
            }
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
        }
    }

    /**
     * Null means keep the current texture; e.g. bone "6l23" on an AK74 loaded with AK74_MAG_30
     * returns null, and any firearm other than AK74, AK74M or AKS-74U always does.
     */
    private static ResourceLocation magazineBoneTexture(ScavGearAnimatable animatable, GeoBone bone) {
        ItemStack stack = resolveStack(animatable);
        if (stack.isEmpty() || !(stack.getItem() instanceof FirearmItem firearm)) return null;
        if (!stack.is(ModItems.AK74.get())
                && !stack.is(ModItems.AK74M.get())
                && !stack.is(ModItems.AKS_74U.get())) {
            return null;
        }
        if ("6l20".equals(bone.getName())
                && firearm.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get()) {
            return AK_6L20_TEXTURE;
        }
        if ("6l23".equals(bone.getName())
                && firearm.getLoadedMagazineItem(stack) == ModItems.AK74_6L23_MAG_30.get()) {
            return AK_6L23_TEXTURE;
        }
        return null;
    }

    /**
     * Same lookup as scavSlotStack; the overlay checks call it again each time, so every check
     * reads the slot as it is at that moment.
     */
    private static ItemStack resolveStack(ScavGearAnimatable animatable) {
        EquipmentSlotData data = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return data == null || data.isEmpty() ? ItemStack.EMPTY : data.getItem().getItem().getStack();
    }

    // ── MFI HK Mount detection ────────────────────────────────────────────────

    private static boolean hasMp5Mount(ItemStack stack) {
        // The model check comes first; the FirearmItem test then binds the item for the mount
        // lookup.
        if (!stack.is(ModItems.MP5.get())) return false;
        if (!(stack.getItem() instanceof FirearmItem firearm)) return false;
        return firearm.getInstalledModStack(stack, "mount")
                .is(ModItems.MFI_HK_MOUNT.get());
    }

    private void renderMp5Mount(PoseStack poseStack, ScavGearAnimatable animatable,
                                MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // The sight is checked only after the mount has been drawn, because hasMp5Sight needs the
        // mount to be present.
        if (!hasMp5Mount(resolveStack(animatable))) return;
        GearRenderer mountRenderer = overlayRendererFor(mfiHkMountRenderers, animatable,
                () -> new GearRenderer(new ScavMFIHKMountGeoModel()));
        mountRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        if (!hasMp5Sight(resolveStack(animatable))) return;
        GearRenderer xps32Renderer = overlayRendererFor(xps32Renderers, animatable,
                () -> new GearRenderer(new ScavXPS32GeoModel()));
        xps32Renderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    private static boolean hasMp5Sight(ItemStack stack) {
        // A true hasMp5Mount proves the item is a FirearmItem, so the cast below cannot fail.
        if (!hasMp5Mount(stack)) return false;
        FirearmItem firearm = (FirearmItem) stack.getItem();
        ItemStack mount = firearm.getInstalledModStack(stack, "mount");
        // A mount with no mod host counts as no sight.
        ModHost mountHost = ModHost.of(mount);
        if (mountHost == null) return false;
        return mountHost.getInstalledModStack(mount, "scope")
                .is(ModItems.EOTECH_XPS3_2.get());
    }

    // ── Glock 17 Slide detection ─────────────────────────────────────────────

    private static boolean hasGlockSlide(ItemStack stack) {
        // The slide counts only when installed in the Glock 17's "receiver" mod slot.
        if (!stack.is(ModItems.GLOCK17.get())) return false;
        if (!(stack.getItem() instanceof FirearmItem firearm)) return false;
        return firearm.getInstalledModStack(stack, "receiver")
                .is(ModItems.GLOCK17_SLIDE.get());
    }

    private void renderGlock17Slide(PoseStack poseStack, ScavGearAnimatable animatable,
                                    MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // No slide installed means no overlay and no cache entry for this scav.
        if (!hasGlockSlide(resolveStack(animatable))) return;
        GearRenderer slideRenderer = overlayRendererFor(glock17SlideRenderers, animatable,
                () -> new GearRenderer(new ScavGlock17SlideGeoModel()));
        slideRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }

    // ── AKS-74U Handguard detection ──────────────────────────────────────────

    private static Item installedAks74uHandguard(ItemStack stack) {
        // Returns the handguard item only for an AKS-74U with the wooden or B11 handguard; any
        // other case gives null, which both hides no bone and draws no overlay.
        if (!stack.is(ModItems.AKS_74U.get())) return null;
        if (!(stack.getItem() instanceof FirearmItem firearm)) return null;
        ItemStack handguard = firearm.getInstalledModStack(stack, "handguard");
        if (!handguard.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
                && !handguard.is(ModItems.AKS74U_B11_HANDGUARD.get())) {
            return null;
        }
        return handguard.getItem();
    }

    private static boolean hasAks74uCustomHandguard(ItemStack stack) {
        // Uses the same test that decides drawing in renderAks74uHandguard, so the stock bone is
        // hidden only when a replacement is drawn.
        return installedAks74uHandguard(stack) != null;
    }

    private void renderAks74uHandguard(PoseStack poseStack, ScavGearAnimatable animatable,
                                       MultiBufferSource bufferSource, int packedLight, float partialTick) {
        Item installed = installedAks74uHandguard(resolveStack(animatable));
        if (installed == null) return;
        // B11 selects the B11 cache; the only other non-null result is the wooden handguard, which
        // selects the wooden cache.
        GearRenderer handguardRenderer = installed == ModItems.AKS74U_B11_HANDGUARD.get()
                ? overlayRendererFor(aks74uB11HandguardRenderers, animatable,
                        () -> new GearRenderer(new ScavAKS74UB11HandguardGeoModel()))
                : overlayRendererFor(aks74uHandguardRenderers, animatable,
                        () -> new GearRenderer(new ScavAKS74UWoodenHandguardGeoModel()));
        handguardRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
    }
}
