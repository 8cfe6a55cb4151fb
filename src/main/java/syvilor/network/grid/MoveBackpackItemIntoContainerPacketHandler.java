/*
 * Handles the backpack-to-container drag on the server thread. It checks that a backpack is
 * equipped, then finds the target zone's top grid: a world crate by position, a corpse by entity
 * id, or a player zone through ContainerHostResolver. Next it takes the item at the source cell
 * and checks that the target cell holds a different item that is a container and accepts it.
 * ContainerAutoPlace then picks a free cell inside that container, and the item moves there. Each
 * failed check returns before anything changes. On success the backpack, the container stack and
 * the target host are saved in that order, then a stash sync and a drop sound are sent.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.corpse.CorpseHostResolver;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Player drags an item from their equipped backpack's grid onto a container
 * item lying in another zone's grid (stash/rig/backpack/pouch/pocket/corpse/world crate).
 * The item is auto-placed inside that container item.
 */
public class MoveBackpackItemIntoContainerPacketHandler {

    public static void handle(final MoveBackpackItemIntoContainerPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            // The stash is loaded up front because a stash sync is sent at the end whatever the
            // target zone.
            GridInventory stash = stashData.getStash();

            // 1. Znajdź backpack slot + gridInventory
            EquipmentSlotData backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (backpackSlot == null || backpackSlot.isEmpty()) return;
            ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();
            if (!(backpackStack.getItem() instanceof BackpackItem backpack)) return;

            // 2. Resolve TARGET top inventory
            // Dla CONTAINER resolve world crate; dla innych zon corpse lub player host.
            boolean targetIsWorldCrate = "CONTAINER".equals(packet.targetZone());
            ContainerHandle targetCrate = null;
            ContainerHostResolver.Host targetHost = null;
            GridInventory targetTopInventory;
            if (targetIsWorldCrate) {
                // The crate is looked up only by the packet's position; if none is found, the move
                // stops.
                targetCrate = ContainerResolver.resolve(player, packet.targetContainerPos());
                if (targetCrate == null) return;
                targetTopInventory = targetCrate.getInventory();
            } else {
                // Corpse zones need the corpse entity id; every other zone is resolved from the
                // player's own data.
                targetHost = CorpseHostResolver.isCorpseZone(packet.targetZone())
                        ? CorpseHostResolver.resolve(player, packet.targetZone(), packet.targetCorpseEntityId())
                        : ContainerHostResolver.resolve(player, character, stashData, packet.targetZone());
                if (targetHost == null) return;
                targetTopInventory = targetHost.inventory();
            }

            // 3. Pobierz backpack.gridInventory. Gdy target = BACKPACK, reuse inventory hosta,
            //    żeby obie strony operowały na tym samym obiekcie.
            GridInventory backpackInventory = "BACKPACK".equals(packet.targetZone())
                    ? targetHost.inventory()
                    : BackpackUtils.getInventory(backpackStack, backpack.getGridWidth(), backpack.getGridHeight(),
                            player.registryAccess());

            // The source item is looked up by cell, so coordinates that point at an empty cell
            // stop the move.
            PlacedItem item = backpackInventory.getItemAt(packet.backpackX(), packet.backpackY());
            if (item == null) return;

            // 4. Docelowy cell musi zawierać inny item będący kontenerem
            PlacedItem containerItem = targetTopInventory.getItemAt(packet.containerX(), packet.containerY());
            // When the target zone is BACKPACK, both sides share one grid, so this refuses to drop
            // an item into itself.
            if (containerItem == null || containerItem == item) return;
            ItemStack containerStack = containerItem.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;
            GridInventory containerInventory = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (containerInventory == null) return;
            // Only StashContainerItem containers filter what they accept; other containers take
            // any item that fits.
            if (containerStack.getItem() instanceof StashContainerItem sc
                    && !sc.isAllowedItem(item.getItem().getStack())) return;

            // Auto-place w środku kontenera wg jego layoutu
            List<SlotLayout> layout = GroundContainerUtil.getLayout(containerStack);
            // The scan is row-major and tries a second pass with the item rotated; an empty layout
            // allows every cell. For example, a 2×1 item in a one-column container fails the first
            // pass, is rotated to 1×2 and lands at (0,0), staying rotated. If nothing fits, the
            // rotation is undone and null comes back.
            int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInventory, layout, item.getItem());
            if (spot == null) return;

            // 5. Transfer: backpack -> container item
            backpackInventory.removeItem(item);
            item.setGridPosition(spot[0], spot[1]);
            containerInventory.placeItem(item);

            // 6. Save
            if (!"BACKPACK".equals(packet.targetZone())) {
                BackpackUtils.saveInventory(backpackStack, backpackInventory, player.registryAccess());
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            }
            // The container stack is written before the host or crate is saved, so their
            // serialised grid carries the container's new contents.
            GroundContainerUtil.saveInventory(containerStack, containerInventory, player.registryAccess());
            if (targetIsWorldCrate) {
                // After marking the crate changed, the whole crate grid is sent again along with
                // its type, size and layout, so the client view shows the change.
                targetCrate.setChanged();
                CompoundTag gridNBT = targetTopInventory.saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                        packet.targetContainerPos(),
                        gridNBT,
                        targetCrate.typeName(),
                        targetCrate.gridWidth(),
                        targetCrate.gridHeight(),
                        targetCrate.layout()));
            } else {
                targetHost.save().run();
            }
            // A full stash snapshot goes out on every successful move, even when the stash was not
            // involved.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
