package syvilor.loot.search;

import syvilor.inventory.grid.PlacedItem;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * State for a single in-progress scavenging scan, keyed by the searched position.
 * Progress is reported to the client in {@link #totalDurationTicks} units —
 * there is no normalized fraction, so there is nothing to round.
 */
public class SearchSession {
    /**
     * Matches the key in SearchManager's ACTIVE map. For ground and player-held searches it is a
     * reference position.
     */
    public final BlockPos pos;
    public final ServerLevel level;
    public final UUID playerId;
    /** Player's position at start. Compared every tick to detect movement. */
    public final Vec3 startPos;
    /** Resolved duration of the whole search in ticks. */
    public final int totalDurationTicks;
    /** The exact list of items the search will reveal, in pop-in order. */
    public final List<PlacedItem> revealOrder;
    /** Ticks between item reveals. Set from totalDurationTicks ÷ (revealOrder.size() + 1). */
    public int revealIntervalTicks;
    /** Items found by an earlier, cancelled search; the timed reveals go on after them. */
    public int resumedCount = 0;
    /** The container being searched. */
    public final SearchableContainer container;
    /** Ambient sound played periodically while searching. Captured at session start
     * so a later block-entity change can't switch what's playing. */
    public final SoundEvent ambientSound;

    /**
     * Advanced once per server tick, and only after the movement and distance checks pass.
     */
    public int elapsedTicks = 0;
    /**
     * Index of the next item in revealOrder. It includes items replayed silently on resume, so it
     * never exceeds revealOrder.size().
     */
    public int revealedCount = 0;

    // Tick index on which the next ambient sound fires. Initialized so the first one
    // plays a few ticks after start (see SearchManager).
    public int nextAmbientTick;

    public SearchSession(BlockPos pos, ServerLevel level, UUID playerId,
                         Vec3 startPos,
                         int totalDurationTicks, List<PlacedItem> revealOrder,
                         SearchableContainer container, SoundEvent ambientSound) {
        this.pos = pos;
        this.level = level;
        this.playerId = playerId;
        this.startPos = startPos;
        this.totalDurationTicks = totalDurationTicks;
        this.revealOrder = revealOrder;
        this.container = container;
        this.ambientSound = ambientSound;
        // The +1 makes the last reveal land before the finish. For example, 120 ticks and 3 items
        // gives 30, with reveals at 30, 60 and 90 and the finish at 120. Math.max(1, ...) keeps
        // the tick loop's division nonzero: 3 ticks and 5 items would give 0. An empty list uses
        // the full duration.
        this.revealIntervalTicks = revealOrder.isEmpty()
                ? totalDurationTicks
                : Math.max(1, totalDurationTicks / (revealOrder.size() + 1));
    }
}
