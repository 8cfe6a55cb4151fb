/*
 * Keeps the corpse snapshot in step with clients and marks a corpse as looted once nothing
 * takeable is left in it. broadcast serialises the snapshot and sends it to every player tracking
 * the corpse. markLootedIfEmpty walks the equipment slots, the rig and backpack grids, and the
 * pockets through hasAnyLoot and hasContainerLoot. It sets the looted flag only when all of them
 * are empty.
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

import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CorpseSyncUtil {

    private CorpseSyncUtil() {
    }

    /**
     * Pushes the corpse's current snapshot to all players tracking the corpse.
     */
    public static void broadcast(CorpseEntity corpse, HolderLookup.Provider provider) {
        // The corpse id goes with the NBT so each client can tell which corpse the snapshot
        // belongs to. The empty array is the vararg of extra payloads.
        PacketDistributor.sendToPlayersTrackingEntity(corpse,
                new SyncCorpseSnapshotPayload(corpse.getId(), corpse.getSnapshot().saveNBT(provider)),
                new CustomPacketPayload[0]);
    }

    /**
     * If the corpse is now empty (everything taken or dropped), marks its
     * corpse data as looted.
     */
    public static void markLootedIfEmpty(CorpseEntity corpse, HolderLookup.Provider provider) {
        // Nothing happens for a null corpse or one already marked. This method only ever sets
        // looted to true and never clears it.
        if (corpse == null || corpse.getCorpseData().isLooted())
            return;
        if (!hasAnyLoot(corpse.getSnapshot(), provider))
            corpse.getCorpseData().setLooted(true);
    }

    /**
     * Whether the corpse still holds any takeable loot: an equipped item,
     * anything inside a rig/backpack it wears, or a pocket item.
     */
    private static boolean hasAnyLoot(CharacterData data, HolderLookup.Provider provider) {
        // Slots are checked in enum order, and the first piece of real loot ends the search with
        // true.
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            EquipmentSlotData slotData = data.getSlot(type);
            PlacedItem placed = slotData == null ? null : slotData.getItem();
            // A slot holding an empty stack counts the same as an empty slot.
            if (placed == null || placed.getItem().getStack().isEmpty())
                continue;
            // A worn rig or backpack counts only through what is inside it. A corpse whose only
            // item is an empty backpack is therefore treated as empty.
            if (type == EquipmentSlotType.TACTICAL_RIG || type == EquipmentSlotType.BACKPACK) {
                if (hasContainerLoot(placed.getItem().getStack(), provider)) return true;
            } else {
                // Any other non-empty equipment slot is loot in its own right.
                return true;
            }
        }
        
        // Check pocket inventory
        for (int i = 0; i < 4; i++) {
            // Only pocket indices 0 to 3 are checked, and each must hold a non-empty stack to
            // count.
            PlacedItem pocketItem = data.getPocketInventory().getItem(i);
            if (pocketItem != null && !pocketItem.getItem().getStack().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether the rig/backpack stack has at least one item inside its grid.
     */
    private static boolean hasContainerLoot(ItemStack stack, HolderLookup.Provider provider) {
        GridInventory inv = null;
        if (stack.getItem() instanceof RigItem rig) {
            inv = RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), provider);
        } else if (stack.getItem() instanceof BackpackItem bp) {
            inv = BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), provider);
        }
        // A stack that is neither a RigItem nor a BackpackItem leaves inv null, and so it reports
        // no contents.
        return inv != null && !inv.getItems().isEmpty();
    }
}
