/*
 * Sends an idle scav to the nearest corpse that still holds items, where it crouches and takes one
 * item per randomised pause. canUse rescans for a corpse only every few calls, and only while the
 * scav has no cover alarm and no target. start claims the corpse and begins pathing. tick
 * alternates between approaching and pausing, and the end of each pause runs tryTakeOneItem. After
 * each taken item, onLootTaken resyncs the corpse, plays a pickup sound and alerts other scavs.
 * The claim is released when the corpse is exhausted or nothing could be stored, or else in stop.
 */
package syvilor.entity.ai;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.corpse.CorpseSyncUtil;
import syvilor.sounds.PositionalAudio;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches nearby corpses for loot, only when the scav has no target
 * and is not covering.
 *
 * Every item taken from the corpse is broadcast as a sound
 * via ScavSoundAlerts.lookOnly to nearby scavs.
 */
public class ScavSearchLootGoal extends Goal {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScavSearchLootGoal.class);
    private static final double SEARCH_RADIUS = 12.0;
    private static final double SEARCH_RADIUS_SQR = SEARCH_RADIUS * SEARCH_RADIUS;
    /**
     * The scav must be within 1.5 blocks of the corpse before it starts a pause.
     */
    private static final double LOOT_RADIUS_SQR = 1.5 * 1.5;
    private static final double MOVE_SPEED = 1.0D;
    /**
     * Counted in canUse calls, not in ticks.
     */
    private static final int RECHECK_INTERVAL = 20; 
    private static final int PAUSE_TICKS_MIN = 20; 
    private static final int PAUSE_TICKS_MAX = 40;
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    private final ScavEntity scav;
    /**
     * Claimed in start and released either in tick or in stop. Setting it to null in tick makes
     * canContinueToUse end the goal.
     */
    private CorpseEntity targetCorpse;
    private int cooldown;
    /**
     * A value above zero means the scav is crouched mid-rummage.
     */
    private int pauseTicks;

    public ScavSearchLootGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * While a pause is running, higher-priority goals cannot take over. canContinueToUse can still
     * end the goal, for example when a target appears.
     */
    @Override
    public boolean isInterruptable() {
        
        return this.pauseTicks == 0;
    }

    @Override
    public boolean canUse() {
        // This early return leaves cooldown untouched, so the countdown is frozen while the scav
        // is alarmed or has a target.
        if (scav.hasCoverAlarm() || scav.getTarget() != null) return false;
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // Resetting the cooldown before the scan means at most one scan per 21 calls: 20 calls
        // that count down, then the scan.
        cooldown = RECHECK_INTERVAL;
        targetCorpse = findNearestLootableCorpse();
        return targetCorpse != null;
    }

    @Override
    public boolean canContinueToUse() {
        return targetCorpse != null && targetCorpse.isAlive()
                && hasAnyLoot(targetCorpse.getSnapshot())
                && !scav.hasCoverAlarm()
                && scav.getTarget() == null;
    }

    @Override
    public void start() {
        this.pauseTicks = 0;
        if (targetCorpse != null) {
            // Claiming keeps other scavs from choosing the same corpse through isSearchableBy.
            targetCorpse.claimSearcher(scav);
            scav.getNavigation().moveTo(targetCorpse.getX(), targetCorpse.getY(), targetCorpse.getZ(), MOVE_SPEED);
        }
    }

    @Override
    public void stop() {
        if (targetCorpse != null) {
            targetCorpse.releaseSearcher(scav);
        }
        this.targetCorpse = null;
        this.pauseTicks = 0;
        // Runs on every exit path, so the scav never stays crouched after the goal ends.
        scav.setShiftKeyDown(false);
    }

    @Override
    public void tick() {
        if (targetCorpse == null) return;

        if (pauseTicks > 0) {
            scav.getLookControl().setLookAt(targetCorpse.getX(), targetCorpse.getY(), targetCorpse.getZ());
            pauseTicks--;
            if (pauseTicks == 0) {
                boolean tookSomething = tryTakeOneItem(targetCorpse);
                // If the item was taken and loot remains, targetCorpse stays set. The next tick
                // finds the scav still in range and starts another pause, so the corpse is emptied
                // one item at a time.
                if (!tookSomething || !hasAnyLoot(targetCorpse.getSnapshot())) {
                    // markLooted makes findNearestLootableCorpse skip this corpse from now on,
                    // even if unstorable items are still on it.
                    scav.markLooted(targetCorpse);
                    scav.setShiftKeyDown(false);
                    targetCorpse.releaseSearcher(scav);
                    targetCorpse = null;
                }
            }
            return;
        }

        if (scav.distanceToSqr(targetCorpse) <= LOOT_RADIUS_SQR) {
            scav.getNavigation().stop();
            scav.setShiftKeyDown(true);
            // nextInt(21) gives 0 to 20, so the pause lasts 20 to 40 ticks inclusive.
            pauseTicks = PAUSE_TICKS_MIN + scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
        } else if (scav.getNavigation().isDone()) {
            scav.getNavigation().moveTo(targetCorpse.getX(), targetCorpse.getY(), targetCorpse.getZ(), MOVE_SPEED);
        }
    }

    

    /**
     * Tries to take at most one item from the corpse, equipment slots first,
     * then pockets.
     */
    private boolean tryTakeOneItem(CorpseEntity corpse) {
        CharacterData snapshot = corpse.getSnapshot();

        
        // Slots are checked in enum declaration order, and the first item the scav can store or
        // equip wins. Items it cannot take are left in place.
        for (EquipmentSlotType slotType : EquipmentSlotType.values()) {
            EquipmentSlotData slot = snapshot.getSlot(slotType);
            if (slot == null || slot.isEmpty()) continue;
            ItemStack stack = slot.getItem().getItem().getStack();
            if (stack.isEmpty()) continue;
            // The corpse keeps the item until storing succeeds. Only then is the slot cleared.
            boolean stored = scav.tryStoreOrEquip(stack.copy());
            if (stored) {
                slot.clear();
                onLootTaken(corpse);
                return true;
            }
        }

        
        // Only pocket indices 0 to 3 are examined, both here and in hasAnyLoot.
        for (int i = 0; i < 4; i++) {
            PlacedItem placed = snapshot.getPocketInventory().getItem(i);
            if (placed == null) continue;
            ItemStack stack = placed.getItem().getStack();
            if (stack.isEmpty()) continue;
            boolean stored = scav.tryStoreOrEquip(stack.copy());
            if (stored) {
                snapshot.getPocketInventory().removeItem(i);
                onLootTaken(corpse);
                return true;
            }
        }

        return false;
    }

    private void onLootTaken(CorpseEntity corpse) {
        if (!(scav.level() instanceof ServerLevel serverLevel)) return;
        // Pushes the changed corpse contents out after each removal.
        CorpseSyncUtil.broadcast(corpse, serverLevel.registryAccess());
        
        // Volume 0.6, pitch 0.8 to 1.0, audible range 12.
        PositionalAudio.playPositional(
                serverLevel,
                scav.position(),
                SoundEvents.ITEM_PICKUP,
                SoundSource.NEUTRAL,
                null,
                0.6f,
                0.8f + scav.getRandom().nextFloat() * 0.2f,
                12.0
        );
        
        // Passing the scav as the excluded entity stops it from reacting to its own rummaging.
        ScavSoundAlerts.lookOnly(serverLevel, scav.position(), RUMMAGE_ALERT_RADIUS, scav);
    }

    /**
     * An equipment slot counts as loot when the slot is non-empty, and a pocket counts when it
     * holds any PlacedItem. The stack's own emptiness is not checked here.
     */
    private static boolean hasAnyLoot(CharacterData snapshot) {
        for (EquipmentSlotType slotType : EquipmentSlotType.values()) {
            EquipmentSlotData slot = snapshot.getSlot(slotType);
            if (slot != null && !slot.isEmpty()) return true;
        }
        for (int i = 0; i < 4; i++) {
            if (snapshot.getPocketInventory().getItem(i) != null) return true;
        }
        return false;
    }

    private CorpseEntity findNearestLootableCorpse() {
        // The box is a cube, so the distance check in the filter trims it to a 12-block sphere.
        // For example, a corpse at offset (10,0,10) is about 14.1 blocks away and is rejected.
        AABB area = scav.getBoundingBox().inflate(SEARCH_RADIUS);
        List<CorpseEntity> candidates = scav.level().getEntitiesOfClass(
                CorpseEntity.class,
                area,
                corpse -> corpse.isAlive()
                        && corpse.distanceToSqr(scav) <= SEARCH_RADIUS_SQR
                        && corpse.isSearchableBy(scav)
                        && !scav.hasLooted(corpse)
                        && hasAnyLoot(corpse.getSnapshot())
        );
        // Picks the closest candidate by squared distance, or returns null when none qualify.
        return candidates.stream()
                .min(Comparator.comparingDouble(scav::distanceToSqr))
                .orElse(null);
    }
}
