/*
 * Finds the nearest loot container block that can still give items, claims it and walks to it.
 * Once close, it crouches for a random pause and then takes one item, repeating pauses until the
 * crate is empty or nothing else fits. The only state carried between calls is the target position
 * and the pause counter. Both the finishing branch of tick and stop release the claim, clear the
 * target and stand the scav up. Scanning may also fill an empty crate for the first time through
 * ensureCrateHasLoot.
 */
package syvilor.entity.ai;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.entity.ScavEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.sounds.PositionalAudio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Walks to the nearest unsearched lootable block container within a scan box, then
 * crouches nearby and takes <em>one</em> item per pause. Items are equipped/placed
 * via {@link ScavEntity#tryStoreOrEquip}; if nothing fits, the items are left behind.
 */
public class ScavLootBlockContainerGoal extends Goal {
    /** Horizontal search radius in blocks. */
    private static final int SEARCH_RADIUS_H = 8;
    /** Vertical search radius in blocks. */
    private static final int SEARCH_RADIUS_V = 3;

    /**
     * Squared distance to the crate's block center, so rummaging starts within 2 blocks.
     */
    private static final double LOOT_RADIUS_SQR = 4.0;
    private static final double MOVE_SPEED = 1.0;
    /**
     * Counted in canUse calls: after a scan, the next 40 calls return false without scanning, so
     * scans happen at most every 41st call.
     */
    private static final int RECHECK_INTERVAL = 40;
    /**
     * With MAX 40, nextInt(21) yields 0..20, giving an inclusive pause of 20..40 ticks.
     */
    private static final int PAUSE_TICKS_MIN = 20;
    private static final int PAUSE_TICKS_MAX = 40;
    /**
     * Radius handed to ScavSoundAlerts.lookOnly each time an item is actually taken.
     */
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    private final ScavEntity scav;
    /**
     * Non-null while a crate is being pursued; cleared by stop or when tick decides the crate is
     * finished, which makes canContinueToUse fail.
     */
    private BlockPos targetPos;
    private int cooldown;
    /**
     * Nonzero means a rummage pause is running; the item is taken on the tick it reaches zero.
     */
    private int pauseTicks;

    public ScavLootBlockContainerGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Reports interruptible only between pauses, so a running pause is not cut off before its item
     * grab.
     */
    public boolean isInterruptable() { return this.pauseTicks == 0; }

    @Override
    public boolean canUse() {
        if (this.scav.hasCoverAlarm() || this.scav.getTarget() != null) return false;
        // The cooldown only drops on rejected calls, so a combat or alarm interruption does not
        // consume it.
        if (this.cooldown > 0) { this.cooldown--; return false; }
        this.cooldown = RECHECK_INTERVAL;
        this.targetPos = findNearestLootableCrate();
        return this.targetPos != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.targetPos == null) return false;
        // resolveCrate gives null if the block entity is gone, and hasAnyLoot treats null as
        // empty, so a broken crate ends the goal.
        LootContainerBlockEntity crate = resolveCrate(this.targetPos);
        return hasAnyLoot(crate) && !this.scav.hasCoverAlarm() && this.scav.getTarget() == null;
    }

    @Override
    public void start() {
        this.pauseTicks = 0;
        if (this.targetPos != null) {
            LootContainerBlockEntity crate = resolveCrate(this.targetPos);
            // The claim is paired with releaseSearcher in stop and in tick's finish branch.
            if (crate != null) crate.claimSearcher(this.scav);
            // Paths to the block's base height, while tick measures distance to its vertical
            // center.
            this.scav.getNavigation().moveTo(
                    this.targetPos.getX() + 0.5, this.targetPos.getY(), this.targetPos.getZ() + 0.5, MOVE_SPEED);
        }
    }

    @Override
    public void stop() {
        // If the block entity has disappeared there is nothing to release, and the target is still
        // cleared.
        LootContainerBlockEntity crate = this.targetPos != null ? resolveCrate(this.targetPos) : null;
        if (crate != null) crate.releaseSearcher(this.scav);
        this.targetPos = null;
        this.pauseTicks = 0;
        this.scav.setShiftKeyDown(false);
    }

    @Override
    public void tick() {
        if (this.targetPos == null) return;
        // Block center, used for looking, range checks and re-pathing.
        double tx = this.targetPos.getX() + 0.5;
        double ty = this.targetPos.getY() + 0.5;
        double tz = this.targetPos.getZ() + 0.5;

        if (this.pauseTicks > 0) {
            this.scav.getLookControl().setLookAt(tx, ty, tz);
            this.pauseTicks--;
            if (this.pauseTicks == 0) {
                LootContainerBlockEntity crate = resolveCrate(this.targetPos);
                // Exactly one item is tried per completed pause.
                boolean tookSomething = crate != null && tryTakeOneItem(crate);
                // Finish when nothing fit or the crate is now empty; markLooted makes later scans
                // skip this position via hasLooted. Otherwise pauseTicks stays 0 and the next
                // tick's range check starts another pause.
                if (!tookSomething || !hasAnyLoot(crate)) {
                    this.scav.markLooted(this.targetPos);
                    this.scav.setShiftKeyDown(false);
                    if (crate != null) crate.releaseSearcher(this.scav);
                    this.targetPos = null;
                }
            }
            return;
        }

        // Example: standing at distance 1.8 gives 3.24 ≤ 4.0, so the scav stops, crouches and
        // starts a pause.
        if (this.scav.distanceToSqr(tx, ty, tz) <= LOOT_RADIUS_SQR) {
            this.scav.getNavigation().stop();
            this.scav.setShiftKeyDown(true);
            this.pauseTicks = PAUSE_TICKS_MIN + this.scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
            return;
        }

        // Re-issues the path only after the previous one ended, for example if it stopped short of
        // the crate.
        if (this.scav.getNavigation().isDone()) {
            this.scav.getNavigation().moveTo(tx, ty, tz, MOVE_SPEED);
        }
    }

    /**
     * Tries the crate's items in order with {@link ScavEntity#tryStoreOrEquip} until one fits.
     * Items that don't fit stay in the container.
     * Returns true when one item was actually taken.
     */
    private boolean tryTakeOneItem(LootContainerBlockEntity crate) {
        GridInventory inv = crate.getInventory();
        if (inv.getItems().isEmpty()) return false;

        // Iterates a snapshot so removeItem on the live list cannot disturb the loop.
        for (PlacedItem placed : List.copyOf(inv.getItems())) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.isEmpty()) continue;
            // Offers a copy, so the crate keeps its own stack unless the scav accepts the item.
            if (this.scav.tryStoreOrEquip(stack.copy())) {
                inv.removeItem(placed);
                // Marks the block entity dirty so the removal is saved.
                crate.setChanged();
                if (this.scav.level() instanceof ServerLevel server) {
                    PositionalAudio.playPositional(server, this.scav.position(),
                            SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, null,
                            0.6F, 0.8F + this.scav.getRandom().nextFloat() * 0.2F, 12.0);
                    ScavSoundAlerts.lookOnly(server, this.scav.position(), RUMMAGE_ALERT_RADIUS, this.scav);
                }
                return true;
            }
            // Nothing fit — leave the item behind.
        }
        return false;
    }

    /**
     * Null when there is no block entity at pos or it is another type.
     */
    private LootContainerBlockEntity resolveCrate(BlockPos pos) {
        BlockEntity be = this.scav.level().getBlockEntity(pos);
        return be instanceof LootContainerBlockEntity crate ? crate : null;
    }

    /**
     * Fills an empty crate lazily, at most once per position per server level, using the seeded
     * marker. A seeded crate that is empty returns false, so an emptied crate is never refilled.
     * Outside a ServerLevel there is no marker, and generateLoot is called whenever the crate is
     * empty.
     */
    private boolean ensureCrateHasLoot(LootContainerBlockEntity crate) {
        if (!crate.getInventory().getItems().isEmpty()) return true;
        if (this.scav.level() instanceof ServerLevel server) {
            if (RaidGameplayEvents.isContainerSeeded(server, crate.getBlockPos())) return false;
            crate.generateLoot();
            RaidGameplayEvents.markContainerSeeded(server, crate.getBlockPos());
            return !crate.getInventory().getItems().isEmpty();
        }
        crate.generateLoot();
        return !crate.getInventory().getItems().isEmpty();
    }

    /**
     * Static and null-tolerant, so callers can pass resolveCrate's result directly.
     */
    private static boolean hasAnyLoot(LootContainerBlockEntity crate) {
        return crate != null && !crate.getInventory().getItems().isEmpty();
    }

    /**
     * Checks every position in a 17 × 17 × 7 box (2023 positions) around the scav. The cheap
     * hasLooted test runs before the block entity lookup, and ensureCrateHasLoot may generate loot
     * as part of the filter.
     */
    private BlockPos findNearestLootableCrate() {
        BlockPos origin = this.scav.blockPosition();
        List<BlockPos> allCandidates = new ArrayList<>();
        for (int dx = -SEARCH_RADIUS_H; dx <= SEARCH_RADIUS_H; dx++) {
            for (int dz = -SEARCH_RADIUS_H; dz <= SEARCH_RADIUS_H; dz++) {
                for (int dy = -SEARCH_RADIUS_V; dy <= SEARCH_RADIUS_V; dy++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (this.scav.hasLooted(pos)) continue;
                    LootContainerBlockEntity crate = resolveCrate(pos);
                    if (crate == null) continue;
                    if (!crate.isSearchableBy(this.scav)) continue;
                    if (!ensureCrateHasLoot(crate)) continue;
                    if (!hasAnyLoot(crate)) continue;
                    allCandidates.add(pos);
                }
            }
        }
        // Nearest by squared distance to each block's center; null when no candidate passed.
        return allCandidates.stream()
                .min(Comparator.comparingDouble(p -> this.scav.distanceToSqr(
                        p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5)))
                .orElse(null);
    }
}
