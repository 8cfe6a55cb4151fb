/*
 * Draws the client's body-part health, reading every value fresh from the client data holders on
 * each call. render prints a compact text column of HP per part. renderHealthScreen draws a
 * silhouette, top-left status icons and one card per part. While drawing, it records each icon's
 * position in statusIconHits, and getStatusTooltipAt later searches those positions, so tooltips
 * always match the last frame drawn. getBodyPartAt repeats the card coordinates by hand, so any
 * layout change must be made in both places. DragMode decides which cards get a green drop-target
 * frame while a medical item is dragged.
 */
package syvilor.gui.stash.render;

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

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer zdravotního stavu částí těla: sloupcový layout 3 sekce (HEAD/THORAX/STOMACH,
 * ARMS, LEGS) a health screen s kartami jednotlivých částí.
 */
public class BodyPartsRenderer {

    /**
     * Each icon is blitted whole, as a texture declared ICON_SIZE pixels square, so the image
     * files are expected to be drawn at that size.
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

    // Status ikonky v body-part kartách.
    private static final ResourceLocation LIGHT_BLEEDING_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/light_bleeding.png");
    private static final ResourceLocation HEAVY_BLEEDING_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/heavy_bleeding.png");
    private static final ResourceLocation FRESH_WOUND_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/fresh_wound.png");

    /**
     * ARGB colours with opaque alpha. hpColor picks one of the first four from the HP ratio; the
     * last two are for labels and divider lines.
     */
    private static final int COLOR_HEALTHY  = 0xFF22CC44;
    private static final int COLOR_INJURED  = 0xFFFFCC00;
    private static final int COLOR_CRITICAL = 0xFFCC2222;
    private static final int COLOR_BLACKED  = 0xFF444444;
    private static final int COLOR_LABEL    = 0xFFAAAAAA;
    private static final int COLOR_DIVIDER  = 0xFF333333;

    /**
     * Used both as the drawn icon size and as the square hover hit area. Icons in a row step by
     * ICON_SIZE + 2, and icons in a column step by ICON_SIZE + 4.
     */
    private static final int ICON_SIZE = 10;

    /** Status icon hit area (screen coords) + tooltip key building info. */
    private record StatusIconHit(int x, int y, String key, String partLabel) {}

    /** Plněno při každém renderHealthScreen, slouží pro hover detekci. */
    private final List<StatusIconHit> statusIconHits = new ArrayList<>();

    /** Tooltip pro status ikonku pod kurzorem (null jinak). */
    public List<Component> getStatusTooltipAt(double mx, double my) {
        // Searches hits in the order they were drawn and returns the first match. Before the first
        // renderHealthScreen call the list is empty, so the result is null.
        for (StatusIconHit hit : statusIconHits) {
            if (!over(mx, my, hit.x(), hit.y(), ICON_SIZE, ICON_SIZE)) continue;
            List<Component> lines = new ArrayList<>();
            Component title = Component.translatable("ui.syvilor.status." + hit.key())
                    .withStyle(ChatFormatting.WHITE);
            // Only card icons carry a part label; the top-left status icons are stored with a null
            // label and show the bare title.
            lines.add(hit.partLabel() == null ? title : Component.empty().append(title)
                    .append(Component.literal(" — " + hit.partLabel()).withStyle(ChatFormatting.DARK_GRAY)));
            lines.add(Component.translatable("ui.syvilor.status." + hit.key() + ".desc")
                    .withStyle(ChatFormatting.GRAY));
            return lines;
        }
        return null;
    }

    /**
     * Each row advances y by 11 and each divider by 5. With y = 0, the rows land at 0, 11, 22, 38,
     * 49, 65 and 76.
     */
    public void render(GuiGraphics g, Font font, int x, int y) {
        int lineH = 11;
        int divH  = 5;

        // HEAD / THORAX / STOMACH
        renderLine(g, font, x, y, "HEAD",    BodyPart.HEAD);
        y += lineH;
        renderLine(g, font, x, y, "THORAX",  BodyPart.THORAX);
        y += lineH;
        renderLine(g, font, x, y, "STOMACH", BodyPart.STOMACH);
        y += lineH;

        // Divider
        g.fill(x, y + 1, x + 80, y + 2, COLOR_DIVIDER);
        y += divH;

        // ARMS
        renderLine(g, font, x, y, "L ARM", BodyPart.LEFT_ARM);
        y += lineH;
        renderLine(g, font, x, y, "R ARM", BodyPart.RIGHT_ARM);
        y += lineH;

        // Divider
        g.fill(x, y + 1, x + 80, y + 2, COLOR_DIVIDER);
        y += divH;

        // LEGS
        renderLine(g, font, x, y, "L LEG", BodyPart.LEFT_LEG);
        y += lineH;
        renderLine(g, font, x, y, "R LEG", BodyPart.RIGHT_LEG);
    }

    /**
     * HP values are truncated by the int cast, so 34.7/40.0 prints as "34/40". The HP text always
     * starts 55 px right of the label, whatever the label's width.
     */
    private void renderLine(GuiGraphics g, Font font, int x, int y, String label, BodyPart part) {
        float current = BodyPartsClientData.get(part);
        float max = BodyPartsClientData.getMax(part);
        int hpColor = hpColor(current, max);

        g.drawString(font, label, x, y, COLOR_LABEL, false);

        String hpText = (int) current + "/" + (int) max;
        int hpX = x + 55;
        g.drawString(font, hpText, hpX, y, hpColor, false);
    }

    /** Render bez hover highlightu (žádný drag). */
    public void renderHealthScreen(GuiGraphics g, Font font, int x, int y, Minecraft mc) {
        // With no drag mode, the -1 mouse coordinates are never hit-tested.
        renderHealthScreen(g, font, x, y, mc, false, -1, -1);
    }

    /** Which meds variant is being dragged — drives valid-drop highlighting on body parts. */
    public enum DragMode { NONE, SALEWA, CMS, SURV12, SPLINT }

    /** Salewa drag bool → SALEWA. */
    public void renderHealthScreen(GuiGraphics g, Font font, int x, int y, Minecraft mc,
                                   boolean draggingSalewa, double mouseX, double mouseY) {
        // This overload can only select SALEWA or NONE; other modes need the DragMode overload.
        DragMode mode = draggingSalewa ? DragMode.SALEWA : DragMode.NONE;
        renderHealthScreen(g, font, x, y, mc, mode, mouseX, mouseY);
    }

    /** Health screen: silueta těla, status ikonky a karty částí těla. */
    public void renderHealthScreen(GuiGraphics g, Font font, int x, int y, Minecraft mc,
                                   DragMode mode, double mouseX, double mouseY) {
        // getBodyPartAt applies the same 16 px offset, which keeps the card hit-boxes aligned with
        // the drawn cards.
        int baseY = y + 16;
        // The list must be cleared here because icons are re-added on every frame. Without this,
        // old positions would pile up and keep producing tooltips.
        statusIconHits.clear();

        // Centrovaná silueta těla.
        int cx = x + 120;
        // The low alpha (0x22) makes the silhouette a faint backdrop behind the cards.
        int sColor = 0x22AACCAA;
        // HEAD (blok nahoře) + krk
        g.fill(cx - 13,  baseY + 2,   cx + 13,  baseY + 36,  sColor);
        g.fill(cx - 5,   baseY + 36,  cx + 5,   baseY + 48,  sColor);
        // THORAX (největší)
        g.fill(cx - 34,  baseY + 48,  cx + 34,  baseY + 140, sColor);
        // R ARM
        g.fill(cx - 58,  baseY + 48,  cx - 34,  baseY + 158, sColor);
        // L ARM
        g.fill(cx + 34,  baseY + 48,  cx + 58,  baseY + 158, sColor);
        // STOMACH (mezi thorax a legs)
        g.fill(cx - 30,  baseY + 140, cx + 30,  baseY + 162, sColor);
        // LEGS (dva bloky)
        g.fill(cx - 30,  baseY + 162, cx - 7,   baseY + 260, sColor);
        g.fill(cx + 7,   baseY + 162, cx + 30,  baseY + 260, sColor);

        // Which body part is currently hovered — drives drop-slot highlight.
        BodyPart hovered = (mode != DragMode.NONE) ? getBodyPartAt(mouseX, mouseY, x, y) : null;
        // When no painkiller is running, an active poisoning shows the pain icon in this same top
        // slot.
        if (VitalsClientData.painkillerTicks > 0) {
            // Ikonka analgetika: posledních 5 s bliká v intervalu 300 ms.
            boolean blink = VitalsClientData.painkillerTicks <= 100
                    && (System.currentTimeMillis() / 300) % 2 == 0;
            if (!blink) {
                g.blit(PAINKILLER_ICON, x + 4, baseY + 4, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            }
            statusIconHits.add(new StatusIconHit(x + 4, baseY + 4, "painkillers", null));
            // Odpočet v sekundách vedle ikony.
            int sec = VitalsClientData.painkillerTicks / 20;
            g.drawString(font, sec + "s", x + 4 + ICON_SIZE + 2, baseY + 5, 0xFF88DDFF, false);
        } else if (PoisoningClientData.isActive()) {
            g.blit(PAIN_ICON, x + 4, baseY + 4, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(x + 4, baseY + 4, "pain", null));
        }

        // Contusion ikonka + timer — nahoře vlevo, pod ikonou analgetika.
        if (ContusionClientData.isActive()) {
            int iconX = x + 4;
            // The top-left slots have fixed rows at baseY + 4, 18, 32 and 46. An inactive effect
            // leaves its row empty rather than shifting the icons below it up.
            int iconY = baseY + 4 + ICON_SIZE + 4; // 4px mezera pod ikonou analgetika
            g.blit(CONTUSION_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "contusion", null));
            int sec = ContusionClientData.ticks() / 20;
            g.drawString(font, sec + "s", iconX + ICON_SIZE + 2, iconY + 1, 0xFFCCDDFF, false);
        }

        // Poisoning ikonka + timer — pod contusion.
        if (PoisoningClientData.isActive()) {
            int iconX = x + 4;
            int iconY = baseY + 4 + (ICON_SIZE + 4) * 2;
            g.blit(POISONING_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "poisoning", null));
            // A poisoning that lasts until treated has no countdown, so "!" is shown instead of
            // seconds.
            String label = PoisoningClientData.isUntilTreated() ? "!" : (PoisoningClientData.ticks() / 20) + "s";
            g.drawString(font, label, iconX + ICON_SIZE + 2, iconY + 1, 0xFF77FF66, false);
        }

        // Overweight ikonka — pod poisoning.
        float weightKg = WeightCalculator.calculateTotalGrams(ClientPlayerData.getCharacter()) / 1000f;
        // Critical is tested first, so at most one of the two overweight icons appears in the
        // fourth slot.
        if (StaminaEvents.isCriticalOverweight(weightKg, SkillsClientData.level(Skill.STRENGTH))) {
            int iconX = x + 4;
            int iconY = baseY + 4 + (ICON_SIZE + 4) * 3;
            g.blit(CRITICAL_OVERWEIGHT_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "critical_overweight", null));
        } else if (StaminaEvents.isOverweight(weightKg, SkillsClientData.level(Skill.STRENGTH))) {
            int iconX = x + 4;
            int iconY = baseY + 4 + (ICON_SIZE + 4) * 3;
            g.blit(OVERWEIGHT_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "overweight", null));
        }

        // Card positions and widths must match the hit-boxes in getBodyPartAt.
        renderBodyPartCard(g, font, x + 150, baseY + 8,   78, "HEAD",      BodyPart.HEAD,        hovered, mode);

        renderBodyPartCard(g, font, x + 82,  baseY + 72,  96, "THORAX",    BodyPart.THORAX,      hovered, mode);
        // Ruce po stranách, STOMACH mezi nimi.
        renderBodyPartCard(g, font, x,       baseY + 124, 75, "RIGHT ARM", BodyPart.RIGHT_ARM,   hovered, mode);
        renderBodyPartCard(g, font, x + 84,  baseY + 124, 72, "STOMACH",   BodyPart.STOMACH,     hovered, mode);
        renderBodyPartCard(g, font, x + 166, baseY + 124, 75, "LEFT ARM",  BodyPart.LEFT_ARM,    hovered, mode);

        // Nohy vedle sebe pod stomachem.
        renderBodyPartCard(g, font, x + 22,  baseY + 192, 86, "RIGHT LEG", BodyPart.RIGHT_LEG,   hovered, mode);
        renderBodyPartCard(g, font, x + 132, baseY + 192, 86, "LEFT LEG",  BodyPart.LEFT_LEG,    hovered, mode);

    }

    /**
     * Vrátí BodyPart na daných screen souřadnicích, nebo null. Inline kopie renderHealthScreen
     * coordů pro hover-test + valid-drop highlight.
     */
    public BodyPart getBodyPartAt(double mx, double my, int x, int y) {
        int baseY = y + 16;
        // Hit-boxy pokrývají karty včetně rámečku.
        if (over(mx, my, x + 149, baseY + 7,   80, 23)) return BodyPart.HEAD;
        if (over(mx, my, x + 81,  baseY + 71,  98, 23)) return BodyPart.THORAX;
        if (over(mx, my, x - 1,   baseY + 123, 77, 23)) return BodyPart.RIGHT_ARM;
        if (over(mx, my, x + 83,  baseY + 123, 74, 23)) return BodyPart.STOMACH;
        if (over(mx, my, x + 165, baseY + 123, 77, 23)) return BodyPart.LEFT_ARM;
        if (over(mx, my, x + 21,  baseY + 191, 88, 23)) return BodyPart.RIGHT_LEG;
        if (over(mx, my, x + 131, baseY + 191, 88, 23)) return BodyPart.LEFT_LEG;
        return null;
    }

    private boolean over(double mx, double my, int x, int y, int w, int h) {
        // Left and top edges are inclusive and right and bottom edges exclusive, so adjacent boxes
        // never share a pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Renderuje kartu jedné části těla: label, HP bar a status ikonky. Jen fill bara
     * má alert barvu; rámeček/panel je neutrální.
     */
    private void renderBodyPartCard(GuiGraphics g, Font font, int x, int y, int barW, String label, BodyPart part, BodyPart hovered, DragMode mode) {
        float current = BodyPartsClientData.get(part);
        float max = BodyPartsClientData.getMax(part);
        int hpColor = hpColor(current, max);

        // Pozadí karty + horní okraj.
        final int signatureEdge = 0xFF2A3A30;
        // The translucent background spans y − 1 to y + 21. The second fill overdraws its top row
        // with the edge colour.
        g.fill(x - 1, y - 1, x + barW + 1, y + 21, 0xBB0A0E12);
        g.fill(x - 1, y - 1, x + barW + 1, y, signatureEdge);

        // Drop-target highlight dle drag módu — jen u relevantních targetů.
        boolean isHovered = hovered == part;
        // A part at 0 HP or below counts as destroyed, and only destroyed parts accept CMS or
        // SURV12.
        boolean isCmsTarget = current <= 0;
        boolean cmsAllowed = part != BodyPart.HEAD && part != BodyPart.THORAX;
        boolean hasFracture = BodyPartsClientData.isFractured(part);
        boolean splintAllowed = part != BodyPart.HEAD && part != BodyPart.THORAX;
        // The frame appears only on the hovered card, and only when that part suits the dragged
        // item. SALEWA needs damaged but not destroyed HP (0 < current < max); the other three
        // modes exclude HEAD and THORAX.
        boolean showHighlight = isHovered && (
                (mode == DragMode.SALEWA && current > 0 && current < max)        // Salewa: poškozená část
                || (mode == DragMode.CMS && isCmsTarget && cmsAllowed)           // CMS: zničená periferie
                || (mode == DragMode.SURV12 && isCmsTarget && cmsAllowed)        // SURV12: zničená periferie
                || (mode == DragMode.SPLINT && hasFracture && splintAllowed));   // Splint: fractured periferie
        if (showHighlight) {
            int bright = 0xFF22AA44; // zelený okraj v highlight módu
            // Four one-pixel lines (top, bottom, left, right) form a frame just outside the card
            // background.
            g.fill(x - 2, y - 2, x + barW + 2, y - 1, bright);
            g.fill(x - 2, y + 21, x + barW + 2, y + 22, bright);
            g.fill(x - 2, y - 2, x - 1, y + 22, bright);
            g.fill(x + barW + 1, y - 2, x + barW + 2, y + 22, bright);
        }

        // Label uvnitř panelu.
        g.drawString(font, label, x + 1, y + 1, COLOR_LABEL, false);

        // HP bar na dolní polovině.
        int barY = y + 11;
        g.fill(x, barY, x + barW, barY + 9, 0xFF1A1A1A);
        // Dividing only when max > 0 avoids a zero divisor; the ratio is clamped at 0 but not at
        // 1. For example, barW 78, current 30 and max 40 give pct 0.75 and fillW 58.
        float pct = max > 0 ? Math.max(0, current / max) : 0;
        int fillW = (int) (barW * pct);
        if (fillW > 0) g.fill(x, barY, x + fillW, barY + 9, hpColor);

        String hpText = (int) current + "/" + (int) max;
        int textW = font.width(hpText);
        // Centres the text on the bar: half the bar width minus half the text width.
        g.drawString(font, hpText, x + barW / 2 - textW / 2, barY + 1, 0xFFFFFFFF, false);

        // Status ikonky pod barem. Order: fracture → light bleeding → heavy bleeding → fresh wound → pain.
        boolean isFractured = BodyPartsClientData.isFractured(part);
        BleedLevel bleedLevel = BodyPartsClientData.getBleedLevel(part);
        // Light and heavy come from a single level, so at most one bleeding icon is drawn.
        boolean isLightBleeding = bleedLevel == BleedLevel.LIGHT;
        boolean isHeavyBleeding = bleedLevel == BleedLevel.HEAVY;

        int iconX = x;
        // Icons start one pixel below the card background and pack left to right in the fixed
        // order. Any absent status takes no space.
        int iconY = y + 23;
        if (isFractured) {
            g.blit(FRACTURE_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "fracture", label));
            iconX += ICON_SIZE + 2;
        }
        if (isLightBleeding) {
            g.blit(LIGHT_BLEEDING_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "light_bleeding", label));
            iconX += ICON_SIZE + 2;
        }
        if (isHeavyBleeding) {
            g.blit(HEAVY_BLEEDING_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "heavy_bleeding", label));
            iconX += ICON_SIZE + 2;
        }
        if (BodyPartsClientData.hasFreshWound(part)) {
            g.blit(FRESH_WOUND_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "fresh_wound", label));
            iconX += ICON_SIZE + 2;
        }
        boolean isLimb = part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM
                || part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
        // Only limbs count as blacked out; a head, thorax or stomach at 0 HP gets no pain icon
        // from this check.
        boolean isBlacked = isLimb && current <= 0;
        // Pain ikonka při zlomenině nebo zničené končetině, pokud neběží analgetikum.
        if ((isFractured || isBlacked) && VitalsClientData.painkillerTicks <= 0) {
            g.blit(PAIN_ICON, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            statusIconHits.add(new StatusIconHit(iconX, iconY, "pain", label));
            iconX += ICON_SIZE + 2;
        }
    }

    /**
     * Thresholds are fractions of max. With max 40: 0 or below is blacked, 9 is critical (below
     * 10), 15 is injured (below 20), and 20 or above is healthy.
     */
    private int hpColor(float current, float max) {
        if (current <= 0) return COLOR_BLACKED;
        if (current < max * 0.25f) return COLOR_CRITICAL;
        if (current < max * 0.5f)  return COLOR_INJURED;
        return COLOR_HEALTHY;
    }
}
