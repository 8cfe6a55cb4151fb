/*
 * Does the same search, walk, crouch and take-one-item cycle as the block version, but the targets
 * are ground loot entities whose item stack is a container. The inventory lives inside that stack
 * and is decoded through GroundContainerUtil on every check. After a take, the stack is re-saved
 * and set back onto the entity. All inventory access needs a ServerLevel, so outside one the goal
 * neither finds loot nor takes any. The only state is the target entity and the pause counter, and
 * every exit path releases the searcher claim.
 */
package syvilor.entity.ai;

import syvilor.entity.GroundLootEntity;
import syvilor.entity.ScavEntity;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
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
 * Walks to the nearest unsearched lootable {@link GroundLootEntity} container, then crouches nearby
 * and takes <em>one</em> item from its inventory per pause via {@link ScavEntity#tryStoreOrEquip}.
 * If nothing fits, the items are left behind in the container.
 */
public class ScavLootGroundContainerGoal extends Goal {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScavLootGroundContainerGoal.class);

    private static final double SEARCH_RADIUS = 12.0;
    /**
     * 144, used to narrow the cube-shaped entity query to a sphere.
     */
    private static final double SEARCH_RADIUS_SQR = SEARCH_RADIUS * SEARCH_RADIUS;
    private static final double LOOT_RADIUS_SQR = 2.25; // 1.5 blocks
    private static final double MOVE_SPEED = 1.0;
    /**
     * Scans happen at most every 21st canUse call while the goal is idle.
     */
    private static final int RECHECK_INTERVAL = 20;
    /**
     * nextInt(21) gives pauses of 20..40 ticks inclusive.
     */
    private static final int PAUSE_TICKS_MIN = 20;
    private static final int PAUSE_TICKS_MAX = 40;
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    private final ScavEntity scav;
    /**
     * Held by reference, so the entity can die or have its stack changed while targeted;
     * canContinueToUse rechecks both.
     */
    private GroundLootEntity targetContainer;
    private int cooldown;
    private int pauseTicks;

    public ScavLootGroundContainerGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Interruptible only between pauses, so a pause in progress runs until its item attempt.
     */
    public boolean isInterruptable() { return this.pauseTicks == 0; }

    @Override
    public boolean canUse() {
        if (this.scav.hasCoverAlarm() || this.scav.getTarget() != null) return false;
        // The cooldown is decremented only on calls that reach this check.
        if (this.cooldown > 0) { this.cooldown--; return false; }
        this.cooldown = RECHECK_INTERVAL;
        this.targetContainer = findNearestLootableContainer();
        return this.targetContainer != null;
    }

    @Override
    public boolean canContinueToUse() {
        // The checks run in order, so the costly inventory decode in hasAnyLoot is reached only
        // for a live entity whose stack is still a container.
        return this.targetContainer != null
                && this.targetContainer.isAlive()
                && GroundContainerUtil.isContainer(this.targetContainer.getItem())
                && hasAnyLoot(this.targetContainer)
                && !this.scav.hasCoverAlarm()
                && this.scav.getTarget() == null;
    }

    @Override
    public void start() {
        this.pauseTicks = 0;
        if (this.targetContainer != null) {
            // The claim is matched by releaseSearcher in stop and in tick's finish branch.
            this.targetContainer.claimSearcher(this.scav);
            this.scav.getNavigation().moveTo(
                    this.targetContainer.getX(), this.targetContainer.getY(), this.targetContainer.getZ(),
                    MOVE_SPEED);
        }
    }

    @Override
    public void stop() {
        if (this.targetContainer != null) this.targetContainer.releaseSearcher(this.scav);
        this.targetContainer = null;
        this.pauseTicks = 0;
        this.scav.setShiftKeyDown(false);
    }

    @Override
    public void tick() {
        if (this.targetContainer == null) return;

        if (this.pauseTicks > 0) {
            // Looks at the entity's position, not an offset center.
            this.scav.getLookControl().setLookAt(this.targetContainer.getX(), this.targetContainer.getY(), this.targetContainer.getZ());
            this.pauseTicks--;
            if (this.pauseTicks == 0) {
                boolean tookSomething = tryTakeOneItem(this.targetContainer);
                // Finish when nothing fit or the container is now empty; markLooted stores the
                // entity so hasLooted filters it from later scans. Clearing the target makes
                // canContinueToUse fail, and stop then finds no target left to release.
                if (!tookSomething || !hasAnyLoot(this.targetContainer)) {
                    this.scav.markLooted(this.targetContainer);
                    this.scav.setShiftKeyDown(false);
                    this.targetContainer.releaseSearcher(this.scav);
                    this.targetContainer = null;
                }
            }
            return;
        }

        // Squared distance to the entity; for example, 1.4 blocks gives 1.96 ≤ 2.25, which starts
        // a pause.
        if (this.scav.distanceToSqr(this.targetContainer) <= LOOT_RADIUS_SQR) {
            this.scav.getNavigation().stop();
            this.scav.setShiftKeyDown(true);
            this.pauseTicks = PAUSE_TICKS_MIN + this.scav.getRandom().nextInt(PAUSE_TICKS_MAX - PAUSE_TICKS_MIN + 1);
            return;
        }

        // Re-paths only once the previous navigation has ended.
        if (this.scav.getNavigation().isDone()) {
            this.scav.getNavigation().moveTo(
                    this.targetContainer.getX(), this.targetContainer.getY(), this.targetContainer.getZ(),
                    MOVE_SPEED);
        }
    }

    /**
     * Tries the container's inner items in order with {@link ScavEntity#tryStoreOrEquip} until one
     * fits, then writes the updated inventory back to the container stack.
     * Returns true when one item was actually taken.
     */
    private boolean tryTakeOneItem(GroundLootEntity containerEntity) {
        // The inventory codec needs the server's registry access, so nothing can be taken outside
        // a ServerLevel.
        if (!(this.scav.level() instanceof ServerLevel server)) return false;
        ItemStack containerStack = containerEntity.getItem();
        // A fresh inventory is decoded from the stack on every call; null is treated like an empty
        // one.
        GridInventory inv = GroundContainerUtil.getInventory(containerStack, server.registryAccess());
        if (inv != null && !inv.getItems().isEmpty()) {
            // Loops over a snapshot because removeItem changes the live list.
            for (PlacedItem placed : List.copyOf(inv.getItems())) {
                ItemStack stack = placed.getItem().getStack();
                if (stack.isEmpty()) continue;
                if (this.scav.tryStoreOrEquip(stack.copy())) {
                    inv.removeItem(placed);
                    // The updated inventory is written into the stack, and a copy of it is then
                    // handed back to the entity with setItem.
                    GroundContainerUtil.saveInventory(containerStack, inv, server.registryAccess());
                    containerEntity.setItem(containerStack.copy());
                    PositionalAudio.playPositional(server, this.scav.position(),
                            SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, null,
                            0.6F, 0.8F + this.scav.getRandom().nextFloat() * 0.2F, 12.0);
                    ScavSoundAlerts.lookOnly(server, this.scav.position(), RUMMAGE_ALERT_RADIUS, this.scav);
                    return true;
                }
                // Nothing fit — leave the item behind.
            }
            return false;
        }
        return false;
    }

    /**
     * Decodes the stack on each call, so its cost grows with how often it is polled. It always
     * returns false off the server.
     */
    private static boolean hasAnyLoot(GroundLootEntity containerEntity) {
        if (!(containerEntity.level() instanceof ServerLevel server)) return false;
        GridInventory inv = GroundContainerUtil.getInventory(containerEntity.getItem(), server.registryAccess());
        return inv != null && !inv.getItems().isEmpty();
    }

    private GroundLootEntity findNearestLootableContainer() {
        // The inflated box is a cube, so the distance test in the filter trims its corners to a
        // 12-block sphere. hasAnyLoot comes last because it is the most expensive check.
        AABB box = this.scav.getBoundingBox().inflate(SEARCH_RADIUS);
        List<GroundLootEntity> candidates = this.scav.level().getEntitiesOfClass(GroundLootEntity.class, box,
                e -> e.isAlive()
                        && e.distanceToSqr(this.scav) <= SEARCH_RADIUS_SQR
                        && GroundContainerUtil.isContainer(e.getItem())
                        && e.isSearchableBy(this.scav)
                        && !this.scav.hasLooted(e)
                        && hasAnyLoot(e));
        return candidates.stream()
                .min(Comparator.comparingDouble(this.scav::distanceToSqr))
                .orElse(null);
    }
}
