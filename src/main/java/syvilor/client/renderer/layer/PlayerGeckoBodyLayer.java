/*
 * Draws a GeckoLib body model for each client player as a render layer and records its bone pose
 * for other code to read. One static renderer and one model serve every player; each player gets
 * its own PlayerStanceAnimatable, kept in a UUID-keyed map that the equipment layers also use. The
 * third-person path resolves character data, refreshes the animatable, reverses the parent
 * renderer's flip, applies the prone drop, renders, and then copies bone rotations and positions
 * into PlayerBoneCache. The first-person path reuses the same renderer with some bones hidden for
 * that one draw. Map entries are removed only by cleanup.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.GuiModelRenderState;
import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerBodyGeoModel;
import syvilor.client.model.PlayerBoneCache;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.stance.StanceType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public class PlayerGeckoBodyLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Single model instance shared by every player. Its bones hold whatever the most recent render
     * left in them, so cacheBones has to run right after the render it is meant to record.
     */
    static final PlayerBodyGeoModel GEO_MODEL = new PlayerBodyGeoModel();

    /**
     * One renderer for all players. GeckoLib animation state is told apart per animatable by
     * getInstanceId, not by separate renderer objects.
     */
    private static final PlayerBodyRenderer RENDERER =
            new PlayerBodyRenderer(GEO_MODEL);

    /**
     * Filled by render and getOrCreateAnimatable; entries leave only through cleanup.
     */
    private static final Map<UUID, PlayerStanceAnimatable> ANIMATABLES = new HashMap<>();

    public PlayerGeckoBodyLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        CharacterData character = ClientPlayerData.resolveFor(player);
        // With no resolved character, nothing is drawn and no animatable is created for this
        // player.
        if (character == null) return;

        // The lambda captures only the first player object seen, so updatePlayer below refreshes
        // the reference on every frame.
        PlayerStanceAnimatable animatable = ANIMATABLES.computeIfAbsent(
                player.getUUID(), uuid -> new PlayerStanceAnimatable(player));
        animatable.updatePlayer(player);
        // Head and limb inputs are stored on the animatable before rendering, so this draw sees
        // the current frame's values.
        animatable.netHeadYaw = netHeadYaw;
        animatable.headPitch = headPitch;
        animatable.limbSwingAmount = limbSwingAmount;

        poseStack.pushPose();

        // Reverses the vanilla living-entity renderer's (-1,-1,1) scale and roughly 1.5-block
        // shift, returning to a feet-origin, Y-up space for the GeckoLib model.
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        poseStack.translate(0, -1.5, 0);

        // Runs after the flip, so a negative Y translate here moves the model down.
        applyProneOffset(poseStack, player);

        // Null render type and vertex consumer leave the renderer to choose them from its model
        // and the buffer source.
        RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        poseStack.popPose();

        // Capture bone state after rendering so it can be read elsewhere
        cacheBones(player.getUUID());
    }

    /**
     * Public so RigLayer can drop rigs by the same amount as the body. The drop scales with pose
     * progress: at progress 0.5 the pose moves 0.5 × -1.0 = -0.5 on Y, and any non-prone stance
     * applies no shift.
     */
    public static void applyProneOffset(PoseStack poseStack, AbstractClientPlayer player) {
        if (StanceClientData.resolveStance(player) == StanceType.PRONE) {
            float progress = StanceClientData.resolvePoseProgress(player);
            poseStack.translate(0, PRONE_DROP * progress, 0);
        }
    }

    /**
     * Public and mutable; it is read on each call, so a change takes effect on the next frame.
     */
    public static float PRONE_DROP = -1.0f;

    /**
     * Copies rotations of the body, arms, legs and waist, plus positions of the waist and head,
     * into the player's snapshot. A bone missing from the model leaves its fields at their earlier
     * values.
     */
    private static void cacheBones(UUID uuid) {
        PlayerBoneCache.Snapshot snap = PlayerBoneCache.getOrCreate(uuid);
        GEO_MODEL.getBone("Body").ifPresent(b -> {
            snap.bodyXRot = b.getRotX();
            snap.bodyYRot = b.getRotY();
            snap.bodyZRot = b.getRotZ();
        });
        GEO_MODEL.getBone("Left Arm").ifPresent(b -> {
            snap.leftArmXRot = b.getRotX();
            snap.leftArmYRot = b.getRotY();
            snap.leftArmZRot = b.getRotZ();
        });
        GEO_MODEL.getBone("Right Arm").ifPresent(b -> {
            snap.rightArmXRot = b.getRotX();
            snap.rightArmYRot = b.getRotY();
            snap.rightArmZRot = b.getRotZ();
        });
        GEO_MODEL.getBone("Left Leg").ifPresent(b -> {
            snap.leftLegXRot = b.getRotX(); snap.leftLegYRot = b.getRotY(); snap.leftLegZRot = b.getRotZ();
        });
        GEO_MODEL.getBone("Right Leg").ifPresent(b -> {
            snap.rightLegXRot = b.getRotX(); snap.rightLegYRot = b.getRotY(); snap.rightLegZRot = b.getRotZ();
        });
        GEO_MODEL.getBone("Waist").ifPresent(b -> {
            snap.waistXRot = b.getRotX();
            snap.waistYRot = b.getRotY();
            snap.waistZRot = b.getRotZ();
            // Bone positions are in model pixels, 16 to a block, so a posY of 8 is stored as 0.5.
            snap.waistPosX = b.getPosX() / 16f;
            snap.waistPosY = b.getPosY() / 16f;
            snap.waistPosZ = b.getPosZ() / 16f;
        });
        GEO_MODEL.getBone("Head").ifPresent(b -> {
            snap.headPosX = b.getPosX() / 16f;
            snap.headPosY = b.getPosY() / 16f;
            snap.headPosZ = b.getPosZ() / 16f;
        });
    }

    /**
     * Returns the cached animatable for a player, or null if not yet rendered.
     * Used by the equipment layers to share the body's animatable.
     */
    public static PlayerStanceAnimatable getAnimatable(UUID uuid) {
        // RigLayer relies on the null here to skip drawing until a body animatable exists.
        return ANIMATABLES.get(uuid);
    }

    /**
     * Returns or creates the animatable for a player, for callers that need
     * one before the body layer has rendered.
     */
    public static PlayerStanceAnimatable getOrCreateAnimatable(UUID uuid, AbstractClientPlayer player) {
        // For an existing entry the lambda is not run, so updatePlayer is what points it at the
        // current player object.
        PlayerStanceAnimatable animatable = ANIMATABLES.computeIfAbsent(
                uuid, u -> new PlayerStanceAnimatable(player));
        animatable.updatePlayer(player);
        return animatable;
    }

    /**
     * Returns true if the player's active weapon slot holds a FirearmItem
     * or a SixKh5BayonetItem.
     */
    public static boolean isHoldingWeapon() {
        // Reads the local character rather than any given player, so the result reflects the local
        // loadout only.
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return false;
        EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
        PlacedItem equipped = character.getEquippedItem(activeSlot);
        // Covers both an empty slot and a placed entry that carries no item.
        if (equipped == null || equipped.getItem() == null) return false;
        Item item = equipped.getItem().getStack().getItem();
        return item instanceof FirearmItem || item instanceof SixKh5BayonetItem;
    }

    /**
     * Shared FPP render helper — renders the body with arms optionally hidden
     * based on whether the player is holding a weapon. Head is always hidden.
     */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        // Evaluated once so the hide step and the restore step act on the same bones.
        boolean holdingGun = isHoldingWeapon();

        // The hidden flag lives on the shared model's bones, so it must be cleared before any
        // other render uses RENDERER.
        RENDERER.getGeoModel().getBone("Head").ifPresent(b -> b.setHidden(true));

        if (holdingGun) {
            RENDERER.getGeoModel().getBone("Left Arm").ifPresent(b -> b.setHidden(true));
            RENDERER.getGeoModel().getBone("Right Arm").ifPresent(b -> b.setHidden(true));
        }

        RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);

        // Restore bones so 3P rendering is unaffected
        RENDERER.getGeoModel().getBone("Head").ifPresent(b -> b.setHidden(false));
        if (holdingGun) {
            RENDERER.getGeoModel().getBone("Left Arm").ifPresent(b -> b.setHidden(false));
            RENDERER.getGeoModel().getBone("Right Arm").ifPresent(b -> b.setHidden(false));
        }

        // Cache bones after FPP render as well
        AbstractClientPlayer player = animatable.getPlayer();
        // A null player on the animatable means no bone snapshot is written for this first-person
        // frame.
        if (player != null) {
            cacheBones(player.getUUID());
        }
    }

    /**
     * Removes the cached animatable and bone data for a player.
     */
    public static void cleanup(UUID playerId) {
        // Both stores are keyed by the same UUID and are cleared together.
        ANIMATABLES.remove(playerId);
        PlayerBoneCache.remove(playerId);
    }

    /**
     * Also used by RigLayer for rig models, so rigs animate from the same PlayerStanceAnimatable
     * as the body.
     */
    static class PlayerBodyRenderer extends GeoObjectRenderer<PlayerStanceAnimatable> {

        // Added to the instance id so renderers given distinct offsets
        // don't share an instanceId for the same PlayerStanceAnimatable.
        private final long instanceIdOffset;

        /**
         * An offset of zero gives the same instance id as the body renderer for a given
         * animatable.
         */
        PlayerBodyRenderer(GeoModel<PlayerStanceAnimatable> model) {
            this(model, 0L);
        }

        PlayerBodyRenderer(GeoModel<PlayerStanceAnimatable> model, long instanceIdOffset) {
            super(model);
            this.instanceIdOffset = instanceIdOffset;
        }

        @Override
        public long getInstanceId(PlayerStanceAnimatable animatable) {
            // Include the GUI render flag in the animation key so that GUI and world
            // renders of the same player use separate animation instances.
            long guiOffset = GuiModelRenderState.isRenderingGui() ? 1000003L : 0L;
            // With a hashCode of 500 and offset 0, the id is 500 in the world and 1000503 in a
            // GUI; with offset 10 it is 510 in the world.
            return animatable.hashCode() + instanceIdOffset + guiOffset;
        }

        /**
         * Replaces the base pre-render step with just the scale call, so the model sits at the
         * pose the calling layer set up, with no further offset from this renderer.
         */
        @Override
        public void preRender(PoseStack poseStack, PlayerStanceAnimatable animatable,
                              BakedGeoModel model, @Nullable MultiBufferSource bufferSource,
                              @Nullable VertexConsumer buffer, boolean isReRender,
                              float partialTick, int packedLight, int packedOverlay, int colour) {
            scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack,
                    animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        }
    }
}
