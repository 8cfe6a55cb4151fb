/*
 * Empties a magazine, or a firearm with an internal magazine, lying on a corpse into the looting
 * player's inventory. On the main thread the handler checks the corpse, reach and reveal state,
 * then gets the stack through CorpseWeaponResolver and groups its rounds by ammo id. Each group
 * first fills the player's backpack grid, by topping up matching stacks and then adding new 1x1
 * stacks. What is left goes to the four pocket slots, and anything still left is dropped at the
 * player. The magazine is then emptied and written back through the handle's save callback, and
 * the corpse contents, backpack and pockets are resynced.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class UnloadCorpseMagPacketHandler {

    private static final double MAX_REACH = 2.0;

    /**
     * Every failed check returns with nothing sent to the client, and nothing is changed until all
     * checks pass.
     */
    public static void handle(UnloadCorpseMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            // Only a magazine or weapon the search has revealed can be unloaded.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), packet.srcX(), packet.srcY())) return;

            CharacterData corpseData = corpse.getSnapshot();
            // The resolver turns the zone and position into the stack plus a save callback; null
            // means there is nothing to unload there.
            CorpseWeaponResolver.Handle handle = CorpseWeaponResolver.resolve(
                    corpseData, player, packet.srcZone(), packet.srcX(), packet.srcY());
            if (handle == null) return;

            ItemStack magStack = handle.stack();
            boolean internalMag = magStack.getItem() instanceof FirearmItem gun && gun.usesInternalMagazine();
            // Only internal-magazine firearms and M9A3Mag17Item stacks are accepted; any other
            // item ends the request.
            if (!internalMag && !(magStack.getItem() instanceof M9A3Mag17Item)) return;
            // A stack flagged as reloading is left alone, so rounds are not taken out partway
            // through a reload.
            if (magStack.getOrDefault(ModDataComponents.RELOADING.get(), false)) return;

            List<String> rounds = new ArrayList<>(internalMag
                    ? ((FirearmItem) magStack.getItem()).getMagazineRounds(magStack)
                    : M9A3Mag17Item.getRounds(magStack));
            if (rounds.isEmpty()) return;

            // Count rounds per ammo type, keeping their order
            Map<String, Integer> grouped = new LinkedHashMap<>();
            // The LinkedHashMap keeps the order in which each type was first seen, for example
            // rounds [a, a, b, a] become {a=3, b=1}, and a is placed first.
            for (String key : rounds) grouped.merge(key, 1, Integer::sum);

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotData bpSlot = character.getSlot(EquipmentSlotType.BACKPACK);
            ItemStack bpStack = null;
            GridInventory bpInv = null;
            // If the backpack slot holds no BackpackItem, bpInv stays null and every round goes
            // straight to the pockets.
            if (bpSlot != null && !bpSlot.isEmpty()) {
                Item bpItem = bpSlot.getItem().getItem().getStack().getItem();
                if (bpItem instanceof BackpackItem bp) {
                    bpStack = bpSlot.getItem().getItem().getStack();
                    bpInv = BackpackUtils.getInventory(bpStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                }
            }

            // Backpack first, then pockets; whatever is left is dropped
            boolean bpChanged = false;
            for (var entry : grouped.entrySet()) {
                Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
                if (ammoItem == null || ammoItem == Items.AIR) continue;
                int remaining = entry.getValue();
                if (bpInv != null) {
                    int before = remaining;
                    remaining = placeAmmoInGrid(bpInv, ammoItem, remaining);
                    // bpChanged records whether any round reached the backpack, so the backpack is
                    // saved once after all groups, and only when needed.
                    if (remaining != before) bpChanged = true;
                }
                if (remaining > 0) remaining = placeAmmoInPocket(character, ammoItem, remaining);
                // Example: 40 rounds, of which the backpack takes 25 and the pockets take 10,
                // drops a stack of 5 at the player.
                if (remaining > 0) player.drop(new ItemStack(ammoItem, remaining), false);
            }

            if (bpChanged) BackpackUtils.saveInventory(bpStack, bpInv, player.registryAccess());

            if (internalMag) {
                FirearmItem gun = (FirearmItem) magStack.getItem();
                gun.setMagazineRounds(magStack, List.of());
                gun.setMagazineLoaded(magStack, true);
            } else {
                M9A3Mag17Item.setRounds(magStack, List.of());
            }
            // The emptied stack is written back into the corpse snapshot before the resync below
            // serializes corpseData, so the client sees the cleared magazine.
            handle.save().run();

            CorpseSearchManager.sendResync(player, corpse,
                    corpseData.saveNBT(player.registryAccess()));
            CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.syncPockets(player, character);
        });
    }

    /**
     * Returns how many rounds did not fit. For example, 30 rounds with an existing stack of 50 and
     * a maximum of 60 top it up by 10, then add one new 1x1 stack of 20, which returns 0.
     */
    private static int placeAmmoInGrid(GridInventory inv, Item ammoItem, int remaining) {
        for (PlacedItem pi : inv.getItems()) {
            if (remaining <= 0) break;
            ItemStack existing = pi.getItem().getStack();
            if (existing.getItem() != ammoItem) continue;
            int space = existing.getMaxStackSize() - existing.getCount();
            if (space <= 0) continue;
            int transfer = Math.min(space, remaining);
            existing.grow(transfer);
            remaining -= transfer;
        }
        int maxStack = ammoItem.getDefaultMaxStackSize();
        while (remaining > 0) {
            int place = Math.min(remaining, maxStack);
            GridItem gi = new GridItem(new ItemStack(ammoItem, place), 1, 1);
            // When addItem finds no room, the loop stops and the rest is returned for the pockets
            // to take.
            if (!inv.addItem(gi)) break;
            remaining -= place;
        }
        return remaining;
    }

    /**
     * Uses the same two passes as the grid over pocket slots 0 to 3: top up matching stacks, then
     * fill empty slots. Returns what is still unplaced.
     */
    private static int placeAmmoInPocket(CharacterData character, Item ammoItem, int remaining) {
        PocketInventory pocket = character.getPocketInventory();
        int maxStack = ammoItem.getDefaultMaxStackSize();
        for (int i = 0; i < 4 && remaining > 0; i++) {
            PlacedItem pi = pocket.getItem(i);
            if (pi == null) continue;
            ItemStack existing = pi.getItem().getStack();
            if (existing.getItem() != ammoItem) continue;
            int space = existing.getMaxStackSize() - existing.getCount();
            if (space <= 0) continue;
            int transfer = Math.min(space, remaining);
            existing.grow(transfer);
            remaining -= transfer;
        }
        for (int i = 0; i < 4 && remaining > 0; i++) {
            if (pocket.getItem(i) != null) continue;
            int place = Math.min(remaining, maxStack);
            // Each empty slot takes up to one default-size stack, placed at 0,0, since a pocket
            // holds a single item.
            pocket.setItem(i, new PlacedItem(new GridItem(new ItemStack(ammoItem, place), 1, 1), 0, 0));
            remaining -= place;
        }
        return remaining;
    }
}
