/*
 * Turns an opened corpse rig or backpack into a ContainerHostResolver.Host whose grid the
 * CONTAINER_* handlers can edit. resolve checks the zone, the corpse entity and the reach, and
 * then finds the equipped rig or backpack in the corpse snapshot. It decodes that item's inner
 * grid and pairs it with a save step. Callers must run save after editing the grid. Save encodes
 * the grid back into the same ItemStack and then sends the whole snapshot through
 * CorpseSearchManager.sendResync.
 */
package syvilor.network.corpse;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.grid.ContainerHostResolver;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * ContainerHostResolver for an opened corpse container (CORPSE_RIG_HOST /
 * CORPSE_BACKPACK_HOST). It hands the CONTAINER_* handlers a GridInventory to
 * operate on — the inner grid of the rig/backpack inside the corpse snapshot.
 *
 * <p>Because the snapshot is an in-memory CharacterData (not a live Attachment),
 * the resolved Host's {@code save} runnable writes the edited grid back into
 * the rig/backpack ItemStack and then resyncs the corpse snapshot via
 * {@link syvilor.loot.search.CorpseSearchManager#sendResync}.
 * Returns null when the zone isn't a corpse zone, the corpse is out
 * of range, or the slot is empty.
 */
public class CorpseHostResolver {

    /**
     * Compared against Entity.distanceTo, so it is a straight-line distance in blocks between the
     * corpse and the player. The other corpse handlers use the same 2.0 limit.
     */
    private static final double MAX_REACH = 2.0;

    /** True when {@code zone} is one of the corpse container-host zones. */
    public static boolean isCorpseZone(String zone) {
        return "CORPSE_RIG_HOST".equals(zone)
                || "CORPSE_BACKPACK_HOST".equals(zone);
    }

    /**
     * Resolves the inner container grid of {@code corpseEntityId}'s equipped
     * rig/backpack, or null if invalid.
     */
    public static ContainerHostResolver.Host resolve(ServerPlayer player, String zone, int corpseEntityId) {
        // Any zone other than the two corpse host zones returns null before the world is looked
        // up.
        if (!isCorpseZone(zone))
            return null;
        // The id is looked up only in the player's current level. A stale id or an entity of
        // another type gives null.
        Entity entity = player.level().getEntity(corpseEntityId);
        if (!(entity instanceof CorpseEntity corpse))
            return null;
        if (corpse.distanceTo(player) > MAX_REACH)
            return null;

        CharacterData corpseData = corpse.getSnapshot();
        // The zone has already passed isCorpseZone, so a zone that is not the rig zone must be the
        // backpack zone.
        final boolean isRig = "CORPSE_RIG_HOST".equals(zone);
        EquipmentSlotType slotType = isRig
                ? EquipmentSlotType.TACTICAL_RIG
                : EquipmentSlotType.BACKPACK;

        // Both a missing slot and an occupied-but-empty slot end in the null return below.
        EquipmentSlotData slotData = corpseData.getSlot(slotType);
        PlacedItem placedRig = slotData == null ? null : slotData.getItem();
        if (placedRig == null)
            return null;
        // The save step writes into this same stack object, which the lambda captures.
        ItemStack hostStack = placedRig.getItem().getStack();

        GridInventory inv;
        if (slotType == EquipmentSlotType.TACTICAL_RIG) {
            // If the rig slot holds something that is not a RigItem, there is no grid to decode,
            // so the result is null.
            if (!(hostStack.getItem() instanceof RigItem rig))
                return null;
            // The grid is decoded with the rig's own width and height, so its cells match the
            // layout the client shows.
            inv = RigUtils.getInventory(hostStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
        } else {
            if (!(hostStack.getItem() instanceof BackpackItem bp))
                return null;
            inv = BackpackUtils.getInventory(hostStack, bp.getGridWidth(), bp.getGridHeight(),
                    player.registryAccess());
        }

        // The Host and the save lambda refer to the same GridInventory object, so edits made
        // through Host are exactly what save writes back.
        final GridInventory finalInv = inv;
        // The stack is written before the resync so that the NBT sent to clients already contains
        // the edited grid.
        return new ContainerHostResolver.Host(inv, () -> {
            // Write the edited grid back into the rig/backpack stack held in the
            // snapshot, then push the updated snapshot to nearby clients.
            if (slotType == EquipmentSlotType.TACTICAL_RIG) {
                RigUtils.saveInventory(hostStack, finalInv, player.registryAccess());
            } else {
                BackpackUtils.saveInventory(hostStack, finalInv, player.registryAccess());
            }
            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
        });
    }
}
