/*
 * Draws a heading strip at the top of the in-game HUD, and on top of it the quick-use hotbar and a
 * body-part picker for it. Each frame, after the selected-item-name layer, onRenderGui maps
 * compass degrees to pixels around the bar's centre using shortestDelta. In a raid dimension it
 * then adds markers for teammates and open extraction points, using bearingTo to put them on the
 * same 0-to-360 scale as the facing. The picker's state lives in three static fields:
 * openQuickUseBodyPartDropdown sets it, scroll and mouse handlers move the highlighted row, and
 * confirm or close clear it again, with confirm first passing the chosen part to
 * QuickUseHotbarRenderer. Rendering and click handling both take the panel's position from
 * dropdownBounds, so clicks hit the rows that were drawn.
 */
package syvilor.client.overlay;

import syvilor.client.BodyPartsClientData;
import syvilor.client.ExtractionClientData;
import syvilor.client.VitalsClientData;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.raid.ExtractionPoint;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class CompassOverlay {
    /**
     * The bar spans 360 GUI pixels at 4 pixels per degree, so only about 45 degrees either side of
     * the heading fit on it.
     */
    private static final int BAR_WIDTH = 360;
    private static final int BAR_HEIGHT = 14;
    private static final int MARGIN_TOP = 4;
    private static final float PIXELS_PER_DEGREE = 4.0f;
    private static final int TICK_STEP_DEGREES = 15;
    private static final int DROPDOWN_W = 126;
    private static final int ROW_H = 24;
    private static final int HEADER_H = 16;
    private static final ResourceLocation FRACTURE_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/fracture.png");
    private static final ResourceLocation PAIN_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/pain.png");
    private static final ResourceLocation LIGHT_BLEEDING_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "syvilor", "textures/gui/faction/icon/light_bleeding.png");
    private static final ResourceLocation HEAVY_BLEEDING_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "syvilor", "textures/gui/faction/icon/heavy_bleeding.png");
    private static final ResourceLocation FRESH_WOUND_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "syvilor", "textures/gui/faction/icon/fresh_wound.png");

    /**
     * Hotbar slot the picker was opened for; any negative value means the picker is closed. The
     * next field keeps the key code that opened it, so only that same key confirms it.
     */
    private static int quickUseDropdownSlot = -1;
    private static int quickUseDropdownKey = -1;
    /**
     * Index into QUICK_USE_ORDER of the highlighted row; it is reset to 0 (HEAD) on every open and
     * close.
     */
    private static int quickUseSelectedIndex = 0;

    /**
     * Row order of the picker, top to bottom; scroll wrapping, hover hit-testing and the panel
     * height all use its length of seven.
     */
    private static final BodyPart[] QUICK_USE_ORDER = {
        BodyPart.HEAD,
        BodyPart.THORAX,
        BodyPart.STOMACH,
        BodyPart.LEFT_ARM,
        BodyPart.RIGHT_ARM,
        BodyPart.LEFT_LEG,
        BodyPart.RIGHT_LEG
    };

    /**
     * One label per 45 degrees, so deg / 45 indexes them directly, with 0 as N.
     */
    private static final String[] DIRECTIONS = new String[] {
        "N", "NE", "E", "SE", "S", "SW", "W", "NW"
    };

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Drawing after this one vanilla layer keeps the overlay to a single pass per frame.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn with the HUD hidden or while any screen is open, and that includes the
        // picker.
        if (mc.player == null || mc.options.hideGui || mc.screen != null) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int barX = (screenW - BAR_WIDTH) / 2;
        int barY = MARGIN_TOP;

        // Background
        g.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, 0x66000000);

        int centerX = barX + BAR_WIDTH / 2;
        float partialTicks = event.getPartialTick()
                .getGameTimeDeltaPartialTick(false);
        float yaw = mc.player.getViewYRot(partialTicks);
        // Adding 180 to the yaw and folding into [0, 360) puts the heading on the same scale as
        // the labels, with N at 0 and E at 90. The double modulo handles negative yaw: yaw -200
        // gives -20, then 340.
        float facingDeg = ((yaw + 180.0f) % 360.0f + 360.0f) % 360.0f;

        // Minor ticks every 15°, direction labels every 45°
        g.enableScissor(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT);
        for (int deg = 0; deg < 360; deg += TICK_STEP_DEGREES) {
            // Each tick is placed by its signed angular distance from the heading; facing 10°, the
            // 45° (NE) tick has delta 35 and lands 140 pixels right of centre.
            float delta = shortestDelta(deg, facingDeg);
            int px = centerX + Math.round(delta * PIXELS_PER_DEGREE);
            // Ticks up to 20 pixels past either end are still drawn, so labels that straddle an
            // edge are cut by the scissor instead of popping in.
            if (px < barX - 20 || px > barX + BAR_WIDTH + 20) continue;

            // Multiples of 90 get the tallest, red tick; other multiples of 45 get a medium tick
            // and a label; the rest get a short tick.
            boolean major = deg % 90 == 0;
            boolean dir = deg % 45 == 0;

            int tickH = major ? 8 : (dir ? 6 : 3);
            int tickTop = barY + BAR_HEIGHT - tickH;
            int tickColor = major ? 0xFFFF5555 : 0xFFDDDDDD;
            g.fill(px, tickTop, px + 1, barY + BAR_HEIGHT, tickColor);

            if (dir) {
                String cardinal = DIRECTIONS[deg / 45];
                int textColor = cardinal.equals("N") ? 0xFFFF5555 : 0xFFFFFFFF;
                int tw = mc.font.width(cardinal);
                g.drawString(mc.font, cardinal, px - tw / 2, barY + 1, textColor, true);
            }
        }
        g.disableScissor();

        if (RaidGameplayEvents.isRaidDimension(mc.player.level())) {
            // Horizontal extent of the most recently drawn label. Each new label is checked
            // against this range only, and the range carries on from teammate labels into
            // extraction labels, so a teammate label can suppress an extraction label.
            int lastPlayerLeft = Integer.MAX_VALUE;
            int lastPlayerRight = Integer.MIN_VALUE;

            for (UUID id : ExtractionClientData.TEAMMATES) {
                // Teammates the client's level cannot find, or that are removed, get no marker.
                Player teammate = mc.player.level().getPlayerByUUID(id);
                if (teammate == null || teammate.isRemoved()) continue;
                // The teammate position is cut to whole blocks before bearingTo adds 0.5, so the
                // bearing aims at a block centre; the distance below uses the exact position.
                float bearing = bearingTo(
                        mc.player.position().x,
                        mc.player.position().z,
                        new net.minecraft.core.BlockPos((int) teammate.position().x, 0, (int) teammate.position().z));
                float delta = shortestDelta(bearing, facingDeg);
                int px = centerX + Math.round(delta * PIXELS_PER_DEGREE);
                // Unlike ticks, markers are dropped as soon as they fall outside the bar.
                if (px < barX || px > barX + BAR_WIDTH) continue;

                int playerColor = 0xFF55AAFF;
                // Seven one-pixel rows with half-widths rising from 1 to 4 and back form a diamond
                // centred just above the bar's top edge.
                for (int dy = -3; dy <= 3; dy++) {
                    int half = 4 - Math.abs(dy);
                    g.fill(px - half, barY + dy - 1, px + half + 1, barY + dy, playerColor);
                }

                double tdx = teammate.position().x - mc.player.position().x;
                double tdz = teammate.position().z - mc.player.position().z;
                // Distance is horizontal only, ignores height and is rounded to whole metres.
                int dist = (int) Math.round(Math.sqrt(tdx * tdx + tdz * tdz));
                String dText = teammate.getName().getString() + " " + dist + "m";
                float scale = 0.7f;
                int tw = Math.round(mc.font.width(dText) * scale);
                int textLeft = px - tw / 2 - 2;
                int textRight = px + tw / 2 + 2;
                int textY = barY + BAR_HEIGHT + 3;
                int textH = Math.round(mc.font.lineHeight * scale);

                // Teammate label bounds are clamped to 2 pixels inside the screen before the
                // overlap test; the text itself is still placed from the marker.
                textLeft = Math.max(textLeft, 2);
                textRight = Math.min(textRight, screenW - 2);
                if (textLeft <= lastPlayerRight && textRight >= lastPlayerLeft) continue;

                g.fill(textLeft, textY - 1, textRight, textY + textH, 0x66000000);
                g.pose().pushPose();
                // The text is drawn at 0.7 scale by scaling the pose, so its width is pre-scaled
                // to centre it on the marker; push and pop keep the transform away from later
                // draws.
                g.pose().translate(px - tw / 2.0f, textY, 0.0f);
                g.pose().scale(scale, scale, 1.0f);
                g.drawString(mc.font, dText, 0, 0, playerColor, true);
                g.pose().popPose();
                lastPlayerLeft = textLeft;
                lastPlayerRight = textRight;
            }

            for (String entry : ExtractionClientData.EXTRACTIONS) {
                // Entries are expected as name|available; an entry without a second field, or one
                // not marked true, gets no marker.
                String[] parts = entry.split("\\|");
                if (parts.length < 2 || !Boolean.parseBoolean(parts[1])) continue;

                // The name is matched against ExtractionPoint display names, and unknown names are
                // skipped.
                ExtractionPoint point = findExtractionByName(parts[0]);
                if (point == null) continue;

                float bearing = bearingTo(
                        mc.player.position().x,
                        mc.player.position().z,
                        point.getPosition());
                float delta = shortestDelta(bearing, facingDeg);
                int px = centerX + Math.round(delta * PIXELS_PER_DEGREE);
                if (px < barX || px > barX + BAR_WIDTH) continue;

                int extractColor = 0xFF00FF00;
                int triTop = barY - 14;
                int triBottom = barY - 3;
                // Eleven rows whose half-width shrinks from 6 to 1, one step every second row,
                // form a downward-pointing triangle above the bar; a 3-pixel stem then joins it to
                // the bar's top.
                for (int row = 0; row < 11; row++) {
                    int y = triTop + row;
                    int half = 6 - (row / 2);
                    g.fill(px - half, y, px + half + 1, y + 1, extractColor);
                }
                g.fill(px - 1, triBottom, px + 2, barY, extractColor);

                // Distance is measured to the block centre and is horizontal only.
                double dx = point.getPosition().getX() + 0.5 - mc.player.position().x;
                double dz = point.getPosition().getZ() + 0.5 - mc.player.position().z;
                int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                String distText = point.getDisplayName() + " " + dist + "m";
                float scale = 0.7f;
                int tw = Math.round(mc.font.width(distText) * scale);
                int textLeft = px - tw / 2 - 2;
                int textRight = px + tw / 2 + 2;
                int textY = barY + BAR_HEIGHT + 3;
                int textH = Math.round(mc.font.lineHeight * scale);

                // Extraction labels are not clamped to the screen, but they share the overlap test
                // and range with teammate labels.
                if (textLeft <= lastPlayerRight && textRight >= lastPlayerLeft) continue;
                g.fill(textLeft, textY - 1, textRight, textY + textH, 0x66000000);
                g.pose().pushPose();
                g.pose().translate(px - tw / 2.0f, textY, 0.0f);
                g.pose().scale(scale, scale, 1.0f);
                g.drawString(mc.font, distText, 0, 0, 0xFF55FF55, true);
                g.pose().popPose();
                lastPlayerLeft = textLeft;
                lastPlayerRight = textRight;
            }
        }

        // Center marker on top
        int centerLineX = centerX;
        // The heading line is drawn after every tick and marker, so it stays on top.
        g.fill(centerLineX, barY, centerLineX + 1, barY + BAR_HEIGHT, 0xFFFFAA00);
        // The quick-use hotbar sits 20 pixels below the bar, and the picker is drawn after it so
        // the panel covers it.
        QuickUseHotbarRenderer.renderHud(
                g,
                mc.font,
                screenW,
                barY + BAR_HEIGHT + 20);
        renderQuickUseDropdown(g, mc);
    }

    @SubscribeEvent
    public static void onMouseButton(net.neoforged.neoforge.client.event.InputEvent.MouseButton.Pre event) {
        // While the picker is open only presses (action 1) are handled; every other click goes
        // through to the game.
        if (!isQuickUseBodyPartDropdownOpen() || event.getAction() != 1) return;
        // A left press selects the row under the cursor, if any, then confirms with the stored
        // key. It therefore always applies the current selection, even when the click lands
        // outside the rows.
        if (event.getButton() == 0) {
            int hovered = hoveredDropdownRow();
            if (hovered >= 0) quickUseSelectedIndex = hovered;
            confirmQuickUseBodyPartDropdown(quickUseDropdownKey);
            event.setCanceled(true);
        } else if (event.getButton() == 1) {
            // A right press closes the picker without applying anything.
            closeQuickUseBodyPartDropdown();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // While the dropdown is open the wheel moves its selection, and the game does not see it.
        if (handleQuickUseBodyPartScroll(event.getScrollDeltaY())) event.setCanceled(true);
    }

    public static boolean isQuickUseBodyPartDropdownOpen() {
        return quickUseDropdownSlot >= 0;
    }

    /**
     * Opening with a negative slot leaves the picker closed, because being open is read from the
     * slot.
     */
    public static void openQuickUseBodyPartDropdown(int slot, int key) {
        quickUseDropdownSlot = slot;
        quickUseDropdownKey = key;
        quickUseSelectedIndex = 0;
    }

    public static void closeQuickUseBodyPartDropdown() {
        quickUseDropdownSlot = -1;
        quickUseDropdownKey = -1;
        quickUseSelectedIndex = 0;
    }

    /**
     * Scrolling up (positive delta) moves the highlight up a row, and any other value moves it
     * down. floorMod wraps, so scrolling up from HEAD lands on RIGHT_LEG. It returns true only
     * while the picker is open, so callers know to cancel the scroll.
     */
    public static boolean handleQuickUseBodyPartScroll(double yo) {
        if (!isQuickUseBodyPartDropdownOpen()) return false;
        int delta = yo > 0 ? -1 : 1;
        quickUseSelectedIndex = Math.floorMod(quickUseSelectedIndex + delta, QUICK_USE_ORDER.length);
        return true;
    }

    /**
     * Confirms only if the picker is open and keyCode is the key that opened it; the mouse path
     * passes that stored key itself. The chosen part goes to QuickUseHotbarRenderer before the
     * state is cleared, and true tells the caller the input was used.
     */
    public static boolean confirmQuickUseBodyPartDropdown(int keyCode) {
        if (!isQuickUseBodyPartDropdownOpen() || keyCode != quickUseDropdownKey) return false;
        QuickUseHotbarRenderer.quickUseSlot(quickUseDropdownSlot, QUICK_USE_ORDER[quickUseSelectedIndex]);
        closeQuickUseBodyPartDropdown();
        return true;
    }

    private static void renderQuickUseDropdown(GuiGraphics g, Minecraft mc) {
        if (!isQuickUseBodyPartDropdownOpen()) return;
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int[] bounds = dropdownBounds(screenW, screenH);
        int x = bounds[0];
        int y = bounds[1];
        int h = bounds[2];
        // A dark frame 2 pixels wider than the panel on each side, a lighter line along its top,
        // then the header band.
        g.fill(x - 2, y - 2, x + DROPDOWN_W + 2, y + h + 2, 0xDD050806);
        g.fill(x - 2, y - 2, x + DROPDOWN_W + 2, y - 1, 0xFF4D554C);
        g.fill(x, y, x + DROPDOWN_W, y + HEADER_H, 0xDD1A211B);
        g.drawString(mc.font, "BODY PART", x + 6, y + 4, 0xFFD9DED6, false);
        int rowY = y + HEADER_H;
        for (int i = 0; i < QUICK_USE_ORDER.length; i++) {
            boolean selected = i == quickUseSelectedIndex;
            BodyPart part = QUICK_USE_ORDER[i];
            // Each row gets its own top line, amber when selected, which also separates it from
            // the row above.
            g.fill(x, rowY, x + DROPDOWN_W, rowY + ROW_H, selected ? 0xFF26311D : 0xCC111611);
            g.fill(x, rowY, x + DROPDOWN_W, rowY + 1, selected ? 0xFFFFB21A : 0xFF303930);
            String label = selectedLabel(part);
            g.drawString(mc.font, label, x + 6, rowY + 3, selected ? 0xFFFFFFFF : 0xFFB8C0B4, false);
            renderBodyPartRowStatus(g, mc, part, x, rowY);
            rowY += ROW_H;
        }
    }

    private static void renderBodyPartRowStatus(
            GuiGraphics g, Minecraft mc, BodyPart part, int x, int y) {
        // The fill fraction is clamped to [0, 1] and is 0 when the maximum is not positive; for
        // example 35 of 70 fills 36 of the 72 pixels.
        float hp = BodyPartsClientData.get(part);
        float max = BodyPartsClientData.getMax(part);
        float pct = max > 0 ? Math.max(0f, Math.min(1f, hp / max)) : 0f;
        int barX = x + 6;
        int barY = y + ROW_H - 10;
        int barW = 72;
        g.fill(barX, barY, barX + barW, barY + 5, 0xFF171A16);
        int filled = java.lang.Math.round(barW * pct);
        if (filled > 0) g.fill(barX, barY, barX + filled, barY + 5, hpColor(hp, max));

        // Values are truncated to whole numbers and right-aligned 6 pixels in from the row's right
        // edge.
        String hpText = (int) hp + "/" + (int) max;
        g.drawString(mc.font, hpText, x + DROPDOWN_W - 6 - mc.font.width(hpText), y + 3, hpColor(hp, max), false);

        // Status icons start at x + 82, just right of the health bar, and each icon drawn moves
        // the next one 11 pixels right.
        int iconX = x + 82;
        int iconY = y + ROW_H - 11;
        int iconSize = 9;
        if (BodyPartsClientData.isFractured(part)) {
            g.blit(FRACTURE_ICON, iconX, iconY, 0f, 0f, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        }
        // At most one bleed-related icon is shown: heavy or light bleeding, or a fresh wound,
        // which appears only when the part is not bleeding.
        BleedLevel bleed = BodyPartsClientData.getBleedLevel(part);
        if (bleed == BleedLevel.LIGHT) {
            g.blit(LIGHT_BLEEDING_ICON, iconX, iconY, 0f, 0f, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        } else if (bleed == BleedLevel.HEAVY) {
            g.blit(HEAVY_BLEEDING_ICON, iconX, iconY, 0f, 0f, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        } else if (BodyPartsClientData.hasFreshWound(part)) {
            g.blit(FRESH_WOUND_ICON, iconX, iconY, 0f, 0f, iconSize, iconSize, iconSize, iconSize);
            iconX += iconSize + 2;
        }
        // Pain shows for a fractured part, or for an arm or leg at 0 health or below, but not
        // while painkiller ticks remain.
        boolean limbBlacked = isLimb(part) && hp <= 0f;
        if ((BodyPartsClientData.isFractured(part) || limbBlacked)
                && VitalsClientData.painkillerTicks <= 0) {
            g.blit(PAIN_ICON, iconX, iconY, 0f, 0f, iconSize, iconSize, iconSize, iconSize);
        }
    }

    /**
     * Zero or negative health is grey. Otherwise the colour steps at 25, 50 and 75 percent: 35 of
     * 70 is 0.5 and gets the third colour, yellow-green. A non-positive maximum counts as full.
     */
    private static int hpColor(float hp, float max) {
        if (hp <= 0f) return 0xFF444444;
        float pct = max > 0 ? hp / max : 1f;
        if (pct < 0.25f) return 0xFFCC2222;
        if (pct < 0.50f) return 0xFFCC7700;
        if (pct < 0.75f) return 0xFF88CC00;
        return 0xFF22CC44;
    }

    private static boolean isLimb(BodyPart part) {
        return part == BodyPart.LEFT_ARM
                || part == BodyPart.RIGHT_ARM
                || part == BodyPart.LEFT_LEG
                || part == BodyPart.RIGHT_LEG;
    }

    /**
     * Returns the picker row under the cursor, or -1 over the header or outside the panel.
     */
    private static int hoveredDropdownRow() {
        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int[] bounds = dropdownBounds(screenW, screenH);
        int x = bounds[0];
        int y = bounds[1] + HEADER_H;
        // The raw cursor position is scaled into GUI units by the ratio of scaled size to window
        // size before it is compared with the drawn bounds.
        double mx = mc.mouseHandler.xpos() * screenW / mc.getWindow().getScreenWidth();
        double my = mc.mouseHandler.ypos() * screenH / mc.getWindow().getScreenHeight();
        if (mx < x || mx >= x + DROPDOWN_W || my < y || my >= y + QUICK_USE_ORDER.length * ROW_H) return -1;
        // A cursor 30 pixels below the first row's top gives row 1, THORAX.
        return (int) ((my - y) / ROW_H);
    }

    /**
     * Returns {x, y, height} of the panel: centred under the hotbar slot it was opened for, 5
     * pixels below it, then clamped to stay 4 pixels from each screen edge. The height is 16 + 7 *
     * 24 = 184.
     */
    private static int[] dropdownBounds(int screenW, int screenH) {
        int[] slot = QuickUseHotbarRenderer.hudSlotBounds(screenW, quickUseDropdownSlot);
        int h = HEADER_H + QUICK_USE_ORDER.length * ROW_H;
        int x = slot[0] + slot[2] / 2 - DROPDOWN_W / 2;
        int y = slot[1] + slot[3] + 5;
        x = Math.max(4, Math.min(x, screenW - DROPDOWN_W - 4));
        y = Math.max(4, Math.min(y, screenH - h - 4));
        return new int[] {x, y, h};
    }

    private static String selectedLabel(BodyPart part) {
        // The switch expression has no default, so a new BodyPart constant stops this from
        // compiling until it gets a label.
        return switch (part) {
            case HEAD -> "HEAD";
            case THORAX -> "THORAX";
            case STOMACH -> "STOMACH";
            case LEFT_ARM -> "LEFT ARM";
            case RIGHT_ARM -> "RIGHT ARM";
            case LEFT_LEG -> "LEFT LEG";
            case RIGHT_LEG -> "RIGHT LEG";
        };
    }

    private static ExtractionPoint findExtractionByName(String name) {
        // Linear search by display name; it returns null when nothing matches, and the caller then
        // skips the entry.
        for (ExtractionPoint point : ExtractionPoint.values()) {
            if (point.getDisplayName().equals(name)) return point;
        }
        return null;
    }

    /**
     * Gives the bearing from (px, pz) to the centre of pos on the facing scale. A target due north
     * (dz < 0, dx 0) gives atan2 -90, then -180 after subtracting 90, then 0 after the shift; a
     * target due east gives 0, -90, then 90.
     */
    private static float bearingTo(double px, double pz, net.minecraft.core.BlockPos pos) {
        double dx = pos.getX() + 0.5 - px;
        double dz = pos.getZ() + 0.5 - pz;
        float atan = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI));
        float bearing = atan - 90.0f;
        return ((bearing + 180.0f) % 360.0f + 360.0f) % 360.0f;
    }

    private static float shortestDelta(float target, float current) {
        // Java's % keeps the dividend's sign, so the result lies in (-360, 360) before it is
        // folded into [-180, 180]. Target 350 and current 10 give 340, then -20, which places the
        // marker left of centre.
        float delta = (target - current) % 360.0f;
        if (delta > 180.0f) delta -= 360.0f;
        if (delta < -180.0f) delta += 360.0f;
        return delta;
    }
}
