package syvilor.client.search;

import syvilor.loot.SlotLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Purely client-side container search animation state. Populated by packet
 * handlers when the server confirms a search has started ({@link #onStarted}),
 * ticked locally every client tick ({@link #tick}) and interpolated via
 * {@code partialTick} for smooth rendering between the server's heartbeats.
 *
 * <p>Only one container search is tracked at a time, keyed by its position.
 */
public class ClientSearchState {

    /**
     * Null means no container search is tracked; isActive depends on this.
     */
    private static BlockPos pos;
    private static int totalTicks;

    public static class Slot {
        public final SlotLayout shape;
        public boolean revealed = false;
        public boolean empty = false;

        Slot(SlotLayout shape) {
            this.shape = shape;
        }
    }

    private static final List<Slot> slots = new ArrayList<>();
    private static float displayTicks;
    private static float prevDisplayTicks;

    /**
     * Replaces any earlier search. The order of shapes is the reveal order for getSlotProgress.
     */
    public static void onStarted(BlockPos containerPos, int total, List<SlotLayout> shapes) {
        pos = containerPos;
        displayTicks = 0f;
        prevDisplayTicks = 0f;
        totalTicks = total;
        slots.clear();
        for (SlotLayout shape : shapes) {
            slots.add(new Slot(shape));
        }
    }

    public static void onProgress(BlockPos containerPos, int elapsed, int total) {
        // With no known container search, adopt the heartbeat's position
        // (without slots) unless a corpse search is currently running.
        if (pos == null) {
            if (ClientCorpseSearchState.isActive()) return;
            pos = containerPos;
            slots.clear();
        }
        // Heartbeats for any other container are ignored.
        if (!pos.equals(containerPos)) return;
        // A heartbeat at or past the total means the search has finished.
        if (elapsed >= total) {
            clear();
            return;
        }
        displayTicks = elapsed;
        totalTicks = total;
    }

    /** Called once per client tick — smooths rendering between discrete heartbeats. */
    public static void tick() {
        // prev is copied before advancing so that the lerp covers only the most recent one-tick
        // step.
        prevDisplayTicks = displayTicks;
        if (isActive()) {
            displayTicks += 1f;
        }
    }

    public static void onSlotReveal(BlockPos containerPos, int gridX, int gridY, boolean empty) {
        // Slots are matched by grid x/y only. A reveal with no matching slot, as in a search
        // adopted from a heartbeat, does nothing.
        if (pos == null || !pos.equals(containerPos)) return;
        for (Slot slot : slots) {
            if (slot.shape.x() == gridX && slot.shape.y() == gridY) {
                slot.revealed = true;
                slot.empty = empty;
                return;
            }
        }
    }

    public static void onCancelled(BlockPos containerPos) {
        if (pos != null && pos.equals(containerPos)) {
            clear();
        }
    }

    public static void clear() {
        pos = null;
        displayTicks = 0f;
        prevDisplayTicks = 0f;
        totalTicks = 0;
        slots.clear();
    }

    public static boolean isActive() {
        return pos != null;
    }

    public static boolean isActiveFor(BlockPos containerPos) {
        return pos != null && pos.equals(containerPos);
    }

    public static BlockPos getPos() {
        return pos;
    }

    private static float smoothedTicks(float partialTick) {
        return Mth.lerp(partialTick, prevDisplayTicks, displayTicks);
    }

    public static float getProgress(float partialTick) {
        return totalTicks <= 0 ? 0f : Math.min(1f, smoothedTicks(partialTick) / totalTicks);
    }

    public static float getSecondsRemaining(float partialTick) {
        // Minecraft runs 20 ticks per second. For example, a total of 100 with 30 smoothed ticks
        // gives 70 / 20 = 3.5 s. The value is clamped at 0 once the total is passed.
        return Math.max(0f, totalTicks - smoothedTicks(partialTick)) / 20f;
    }

    public static List<Slot> getSlots() {
        return slots;
    }

    /**
     * Evenly-spaced reveal-interval model driven off the client-smoothed
     * {@code displayTicks}. Returns 0–1.
     */
    public static float getSlotProgress(int index, float partialTick) {
        // The index is not bounds-checked; it only sets the start tick. Spacing matches the corpse
        // variant: 100 ticks over 4 slots gives intervals of 20, and slot 1 runs from tick 20 to
        // 40.
        if (totalTicks <= 0 || slots.isEmpty()) return 0f;

        int revealIntervalTicks = Math.max(1, totalTicks / (slots.size() + 1));
        int slotStartTick = index * revealIntervalTicks;

        float progress = (smoothedTicks(partialTick) - slotStartTick) / revealIntervalTicks;
        return Math.max(0f, Math.min(1f, progress));
    }
}
