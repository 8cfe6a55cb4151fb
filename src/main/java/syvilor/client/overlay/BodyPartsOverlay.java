/*
 * Draws a small health silhouette in the top-left corner, with a column of status icons beside it.
 * The figure is built from rectangles on a 16x30 unit grid scaled by SCALE, and each part is
 * coloured by its current-to-max health ratio. The icon column stacks one 10-pixel icon per active
 * condition, read from the client-side body, vitals, contusion, poisoning, skill and character
 * data. It moves down 12 pixels after each icon drawn. Both drawing methods use the origin
 * computed in onRenderGui, so the icons stay lined up with the figure.
 */
package syvilor.client.overlay;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.BodyPartsClientData;
import syvilor.client.ContusionClientData;
import syvilor.client.PoisoningClientData;
import syvilor.client.SkillsClientData;
import syvilor.client.VitalsClientData;
import syvilor.event.StaminaEvents;
import syvilor.inventory.grid.WeightCalculator;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.skill.Skill;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class BodyPartsOverlay {

    /**
     * Each icon texture is blitted whole at 10x10.
     */
    private static final ResourceLocation FRACTURE_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/fracture.png");
    private static final ResourceLocation PAIN_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/pain.png");
    private static final ResourceLocation PAINKILLER_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/painkillers.png");
    private static final ResourceLocation CONTUSION_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/contusion.png");
    private static final ResourceLocation POISONING_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/poisoning.png");
    private static final ResourceLocation OVERWEIGHT_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/overweight.png");
    private static final ResourceLocation CRITICAL_OVERWEIGHT_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/critical_overweight.png");
    private static final ResourceLocation LIGHT_BLEEDING_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/light_bleeding.png");
    private static final ResourceLocation HEAVY_BLEEDING_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/heavy_bleeding.png");
    private static final ResourceLocation FRESH_WOUND_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/fresh_wound.png");
    /**
     * Screen pixels per grid unit, so the figure covers 32x60 pixels.
     */
    private static final int SCALE = 2;

    private static final int MARGIN_LEFT = 8;
    private static final int MARGIN_TOP  = 8;
    private static final int PAD         = 4;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();

        // These match the grid extents: x reaches 16 at the outer edge of the arm placed at 13,
        // and y reaches 30 at the bottom of the legs, which start at 18 and are 12 tall.
        int figW = 16 * SCALE;
        int figH = 30 * SCALE;
        // The figure's origin is at (12, 12).
        int ox = MARGIN_LEFT + PAD;
        int oy = MARGIN_TOP + PAD;

        drawSilhouette(g, ox, oy);
        drawStatusIcons(g, ox, oy, figW);
    }

    private static void drawStatusIcons(GuiGraphics g, int ox, int oy, int figW) {
        // A first pass collects flags over every body part, so each icon appears at most once
        // however many parts share the condition.
        boolean anyFractured = false;
        boolean anyLightBleeding = false;
        boolean anyHeavyBleeding = false;
        boolean anyFreshWound = false;
        boolean anyLimbBlacked = false;
        for (BodyPart part : BodyPart.values()) {
            if (BodyPartsClientData.isFractured(part)) anyFractured = true;
            if (BodyPartsClientData.hasFreshWound(part)) anyFreshWound = true;
            BleedLevel level = BodyPartsClientData.getBleedLevel(part);
            if (level == BleedLevel.LIGHT) anyLightBleeding = true;
            if (level == BleedLevel.HEAVY) anyHeavyBleeding = true;
            boolean isLimb = part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM
                    || part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
            // Only a limb at zero health or less sets this flag; the head, thorax or stomach at
            // zero do not trigger the pain icon here.
            if (isLimb && BodyPartsClientData.get(part) <= 0.0f) anyLimbBlacked = true;
        }

        int iconSize = 10;
        // Icons start one PAD to the right of the figure, at x = 12 + 32 + 4 = 48.
        int ix = ox + figW + PAD;
        int iy = oy;

        if (anyFractured) {
            // Passing u, v of 0 with region and texture size both 10 draws the full texture
            // unscaled.
            g.blit(FRACTURE_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
            // Only drawn icons advance the column, so absent conditions leave no gap.
            iy += iconSize + 2;
        }
        if (anyLightBleeding) {
            g.blit(LIGHT_BLEEDING_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iy += iconSize + 2;
        }
        if (anyHeavyBleeding) {
            g.blit(HEAVY_BLEEDING_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iy += iconSize + 2;
        }
        if (anyFreshWound) {
            g.blit(FRESH_WOUND_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iy += iconSize + 2;
        }
        // Pain shows for a fracture, a blacked-out limb or poisoning, but only while no painkiller
        // is active; in that case the painkiller icon takes its slot.
        if ((anyFractured || anyLimbBlacked || PoisoningClientData.isActive()) && VitalsClientData.painkillerTicks <= 0) {
            g.blit(PAIN_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iy += iconSize + 2;
        }
        if (VitalsClientData.painkillerTicks > 0) {
            // In the last 100 ticks of a painkiller, the icon is hidden on alternate 300 ms
            // wall-clock windows. While it is hidden, iy is not advanced, so the icons below move
            // up a slot for that frame.
            boolean blink = VitalsClientData.painkillerTicks <= 100 && (System.currentTimeMillis() / 300) % 2 == 0;
            if (!blink) {
                g.blit(PAINKILLER_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
                iy += iconSize + 2;
            }
        }
        if (ContusionClientData.isActive()) {
            g.blit(CONTUSION_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iy += iconSize + 2;
        }
        if (PoisoningClientData.isActive()) {
            g.blit(POISONING_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
            iy += iconSize + 2;
        }
        // Carried weight is converted from grams to kilograms. The critical check comes first, so
        // at most one weight icon is drawn, and it is last, so iy is not advanced.
        float weightKg = WeightCalculator.calculateTotalGrams(ClientPlayerData.getCharacter()) / 1000f;
        if (StaminaEvents.isCriticalOverweight(weightKg, SkillsClientData.level(Skill.STRENGTH))) {
            g.blit(CRITICAL_OVERWEIGHT_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
        } else if (StaminaEvents.isOverweight(weightKg, SkillsClientData.level(Skill.STRENGTH))) {
            g.blit(OVERWEIGHT_ICON, ix, iy, 0, 0, iconSize, iconSize, iconSize, iconSize);
        }
    }

    /**
     * All positions are grid units (x, y, width, height) that fill turns into screen pixels.
     */
    private static void drawSilhouette(GuiGraphics g, int ox, int oy) {
        // Голова
        fillPart(g, ox, oy, BodyPart.HEAD, 5, 0, 6, 5);
        // Тело: шея + грудь + живот
        int neckColor = partColor(BodyPart.THORAX);
        // The 2x1 neck strip has no body part of its own and takes the thorax colour.
        fill(g, ox, oy, neckColor, 7, 5, 2, 1);
        fillPart(g, ox, oy, BodyPart.THORAX, 3, 6, 10, 7);
        fillPart(g, ox, oy, BodyPart.STOMACH, 4, 13, 8, 5);
        // Руки
        fillPart(g, ox, oy, BodyPart.LEFT_ARM, 13, 6, 3, 12);
        fillPart(g, ox, oy, BodyPart.RIGHT_ARM, 0, 6, 3, 12);
        // Ноги
        fillPart(g, ox, oy, BodyPart.LEFT_LEG, 4, 18, 4, 12);
        fillPart(g, ox, oy, BodyPart.RIGHT_LEG, 8, 18, 4, 12);
    }

    private static void fillPart(GuiGraphics g, int ox, int oy,
                                  BodyPart part, int ux, int uy, int uw, int uh) {
        fill(g, ox, oy, partColor(part), ux, uy, uw, uh);
    }

    private static void fill(GuiGraphics g, int ox, int oy, int color,
                              int ux, int uy, int uw, int uh) {
        // With the origin at (12, 12), the thorax rectangle (3, 6, 10, 7) becomes the screen
        // rectangle from (18, 24) to (38, 38).
        int px = ox + ux * SCALE;
        int py = oy + uy * SCALE;
        g.fill(px, py, px + uw * SCALE, py + uh * SCALE, color);
    }

    private static int partColor(BodyPart part) {
        float hp  = BodyPartsClientData.get(part);
        float max = BodyPartsClientData.getMax(part);
        // A zero max counts as full health, which avoids a division by zero.
        float pct = max > 0 ? hp / max : 1f;

        // A part at zero health or less is dark grey whatever its ratio. Otherwise, above 75% is
        // green, above 50% yellow-green, above 25% orange, and the rest red; 30 of 100 gives
        // orange.
        if (hp <= 0)       return 0xFF222222;
        if (pct > 0.75f)   return 0xFF22CC44;
        if (pct > 0.50f)   return 0xFF88CC00;
        if (pct > 0.25f)   return 0xFFCC7700;
        return 0xFFCC2222;
    }
}
