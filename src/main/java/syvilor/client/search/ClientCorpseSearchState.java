package syvilor.client.search;

import syvilor.network.search.CorpseSearchStartedPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * Purely client-side corpse search animation state — the corpse analogue
 * of {@link ClientSearchState}, keyed by the corpse's entity id.
 *
 * <p>Slots are revealed in list order, evenly spaced across
 * {@code totalTicks}.
 */
public class ClientCorpseSearchState {

    public static class Slot {
        public final String zone;
        public final int x, y, width, height;
        public boolean revealed = false;
        public boolean empty = false;

        Slot(String zone, int x, int y, int width, int height) {
            this.zone = zone;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * -1 marks "no corpse search"; isActive, clear and onSlotReveal all rely on this sentinel.
     */
    private static int entityId = -1;
    private static int totalTicks;

    private static final List<Slot> slots = new ArrayList<>();
    private static float displayTicks;
    private static float prevDisplayTicks;

    /**
     * Replaces any earlier search outright. The order of shapes becomes the reveal order used by
     * getSlotProgress.
     */
    public static void onStarted(int corpseEntityId, int total, List<CorpseSearchStartedPayload.CorpseSlotShape> shapes) {
        entityId = corpseEntityId;
        totalTicks = total;
        displayTicks = 0f;
        prevDisplayTicks = 0f;
        slots.clear();
        for (CorpseSearchStartedPayload.CorpseSlotShape shape : shapes) {
            slots.add(new Slot(shape.zone(), shape.x(), shape.y(), shape.width(), shape.height()));
        }
    }

    /** Syncs the local timer to a server heartbeat; ignored while no corpse search is active. */
    public static void onProgress(int elapsed, int total) {
        // The heartbeat's elapsed count overwrites the locally advanced count, so drift from
        // tick() is corrected here.
        if (!isActive()) return;
        displayTicks = elapsed;
        totalTicks = total;
    }

    public static void onSlotReveal(int corpseEntityId, String zone, int x, int y, boolean empty) {
        // Reveals for a different corpse are dropped, and a zone/position with no matching slot is
        // ignored.
        if (entityId != corpseEntityId) return;
        for (Slot slot : slots) {
            if (slot.zone.equals(zone) && slot.x == x && slot.y == y) {
                slot.revealed = true;
                slot.empty = empty;
                return;
            }
        }
    }

    /** Called once per client tick — smooths rendering between discrete heartbeats. */
    public static void tick() {
        // prev is copied before advancing so that smoothedTicks interpolates across exactly the
        // last one-tick step.
        prevDisplayTicks = displayTicks;
        if (isActive()) {
            displayTicks += 1f;
        }
    }

    public static void clear() {
        entityId = -1;
        totalTicks = 0;
        displayTicks = 0f;
        prevDisplayTicks = 0f;
        slots.clear();
    }

    public static boolean isActive() {
        return entityId != -1;
    }

    public static boolean isActiveFor(int corpseEntityId) {
        return entityId == corpseEntityId;
    }

    private static float smoothedTicks(float partialTick) {
        return Mth.lerp(partialTick, prevDisplayTicks, displayTicks);
    }

    public static float getProgress(float partialTick) {
        // A non-positive total yields 0 instead of dividing by zero. The result is capped at 1
        // because local ticking can run past the total.
        return totalTicks <= 0 ? 0f : Math.min(1f, smoothedTicks(partialTick) / totalTicks);
    }

    public static List<Slot> getSlots() {
        return slots;
    }

    /**
     * Returns null when no slot matches the zone and position.
     */
    public static Slot getSlot(String zone, int x, int y) {
        for (Slot slot : slots) {
            if (slot.zone.equals(zone) && slot.x == x && slot.y == y) return slot;
        }
        return null;
    }

    /**
     * Same reveal-interval interpolation as
     * {@link ClientSearchState#getSlotProgress}, but the slot is looked up by
     * zone and position: its index in {@link #slots} determines its reveal
     * order, evenly spaced across {@code totalTicks}. Returns 0–1.
     */
    public static float getSlotProgress(String zone, int x, int y, float partialTick) {
        int index = -1;
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot.zone.equals(zone) && slot.x == x && slot.y == y) {
                index = i;
                break;
            }
        }
        // An unknown slot, or no timing yet, reports no progress.
        if (index < 0 || totalTicks <= 0 || slots.isEmpty()) return 0f;

        // The total is split into slots+1 intervals, so the last slot fills one interval before
        // the end. For example, 100 ticks and 4 slots give an interval of 20, and slot 2 runs from
        // tick 40 to 60. max(1, …) keeps the divisor nonzero when slots outnumber ticks.
        int revealIntervalTicks = Math.max(1, totalTicks / (slots.size() + 1));
        int slotStartTick = index * revealIntervalTicks;
        float progress = (smoothedTicks(partialTick) - slotStartTick) / revealIntervalTicks;
        return Math.max(0f, Math.min(1f, progress));
    }
}
