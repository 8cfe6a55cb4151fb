/*
 * Tracks the inventory slot holding the grenade being cooked, whether it is armed, and the
 * animation-clock tick of arming. requestDraw records the slot and clears armed; arm sets armed
 * directly without stamping a tick; markArmed sets armed and records the tick; clear resets
 * everything. adsHoldComplete uses that tick with a skill-scaled hold length, and drawIndicator
 * paints the selected slot.
 */
package syvilor.client.grenade;

import syvilor.client.ClientAnimClock;
import syvilor.client.SkillsClientData;
import syvilor.gui.stash.drag.DragSource;
import syvilor.skill.Skill;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

/** Client-side grenade cook UI state. */
public final class GrenadeCookClientData {
    public static final long FUSE_MS = 3500L;

    private static DragSource source = null;
    private static int gridX = -1;
    private static int gridY = -1;
    private static int pocketSlot = -1;
    private static BlockPos containerPos = BlockPos.ZERO;
    private static boolean armed = false;
    /**
     * -1000 puts the arm tick far in the past, so on a non-negative clock a grenade armed through
     * arm() without markArmed passes the hold check at once.
     */
    private static long armTick = -1000L;

    private GrenadeCookClientData() {}

    public static void requestDraw(DragSource src, int gx, int gy, int ps, BlockPos pos) {
        source = src; gridX = gx; gridY = gy; pocketSlot = ps; containerPos = pos; armed = false;
    }

    public static void arm(DragSource src, int gx, int gy, int ps, BlockPos pos, boolean isArmed) {
        source = src; gridX = gx; gridY = gy; pocketSlot = ps; containerPos = pos; armed = isArmed;
    }

    public static void markArmed() {
        armed = true;
        armTick = ClientAnimClock.tick;
    }

    public static void clear() {
        source = null; gridX = -1; gridY = -1; pocketSlot = -1; containerPos = BlockPos.ZERO; armed = false; armTick = -1000L;
    }

    /** True when not armed, or once the ADS hold after arming has lasted long enough. */
    public static boolean adsHoldComplete() {
        // For example, armed at tick 100 with a 24-tick hold, this turns true at tick 124.
        return !isArmed() || ClientAnimClock.tick - armTick >= throwableAdsHoldTicks();
    }

    private static long throwableAdsHoldTicks() {
        int level = SkillsClientData.level(Skill.THROWABLES);
        // Level is capped at 50: level 0 gives 26 ticks, level 20 gives 26/1.1 ≈ 23.6, rounded to
        // 24, and level 50 gives 26/1.25 = 20.8, rounded to 21.
        float scale = 1f / (1f + 0.005f * Math.min(level, 50));
        return Math.max(1L, Math.round(26f * scale));
    }

    public static boolean isDrawn() { return source != null; }
    public static boolean isArmed() { return isDrawn() && armed; }

    public static int[] storedCoords() {
        // Packs the source ordinal first, then gridX, gridY and pocketSlot; null when nothing is
        // drawn.
        return isDrawn() && source != null
                ? new int[]{source.ordinal(), gridX, gridY, pocketSlot} : null;
    }
    public static BlockPos storedContainerPos() { return containerPos; }
    public static boolean isCooking(String src, int gx, int gy, int ps) {
        if (!isDrawn() || source == null) return false;
        if (!source.name().equals(src)) return false;
        // Only POCKET matches by slot index; every other source compares grid coordinates, and src
        // must equal the enum constant's name.
        return source == DragSource.POCKET ? pocketSlot == ps : (gridX == gx && gridY == gy);
    }

    /** Pulsing border over the cooked slot. */
    public static void drawIndicator(GuiGraphics g, int x, int y, int w, int h) {
        if (!isDrawn()) return;
        // The sine of milliseconds over 160 repeats about once per second, sweeping red between 40
        // and 220.
        int red = 130 + (int)(90.0 * Math.sin(System.currentTimeMillis() / 160.0));
        // Fully opaque, green fixed at 0x22, blue zero.
        int color = 0xFF000000 | (red << 16) | (0x22 << 8);
        // Four 2-pixel strips for top, bottom, left and right, overlapping at the corners.
        g.fill(x,       y,       x + w, y + 2,     color);
        g.fill(x,       y + h-2, x + w, y + h,     color);
        g.fill(x,       y,       x + 2, y + h,     color);
        g.fill(x + w-2, y,       x + w, y + h,     color);
        // Translucent fill while armed
        if (isArmed()) g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0x33E33A00);
    }
}
