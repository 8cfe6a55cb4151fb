/*
 * Moves or merges one item inside a grid container on the server. It resolves the container and
 * requires the source cell to be revealed by search. It then either merges into a matching stack
 * at the destination, or moves the item if the cells are free and the layout allows it. Each
 * successful change is saved through the handle, and the whole grid is resent to the player,
 * followed by a drop sound.
 */
package syvilor.network.lootcontainer;

import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.search.SearchManager;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveContainerItemPacketHandler {

    public static void handle(MoveContainerItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The cast has no type check, so this handler expects a server-side context with a
            // ServerPlayer.
            ServerPlayer player = (ServerPlayer) context.player();

            // A null handle covers every refusal: out of reach, wrong owner, blocked stash, or no
            // container at the position.
            ContainerHandle container = ContainerResolver.resolve(player, packet.containerPos());
            if (container == null) return;

            // The revealed check uses the raw containerPos, so reference positions are looked up
            // in their encoded form.
            if (!SearchManager.isRevealed(packet.containerPos(), packet.srcX(), packet.srcY())) return;

            GridInventory inv = container.getInventory();
            // The item found may cover the source cell without being anchored there, which is why
            // its own origin is compared below.
            PlacedItem placed = inv.getItemAt(packet.srcX(), packet.srcY());
            if (placed == null) return;

            // Dropping an item onto its current origin does nothing and sends no update.
            if (placed.getGridX() == packet.dstX() && placed.getGridY() == packet.dstY()) return;

            PlacedItem existingAtDst = inv.getItemAt(packet.dstX(), packet.dstY());
            boolean merged = false;

            // A merge is tried only when a different item occupies the destination cell.
            if (existingAtDst != null && existingAtDst != placed) {
                ItemStack sourceStack = placed.getItem().getStack();
                ItemStack targetStack = existingAtDst.getItem().getStack();

                if (!targetStack.isEmpty()) {
                    // RUB stacks merge by their RUB_AMOUNT component rather than by count, up to
                    // 1,000,000 per stack. For example, a target of 999,000 and a source of 5,000
                    // give free 1,000 and transfer 1,000, leaving the target at 1,000,000 and the
                    // source at 4,000.
                    if (sourceStack.is(ModItems.RUB.get()) && targetStack.is(ModItems.RUB.get())) {
                        int targetAmount = targetStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                        int maxPerStack = 1_000_000;
                        int free = maxPerStack - targetAmount;
                        
                        int sourceAmount = sourceStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                        int transfer = Math.min(free, sourceAmount);
                        
                        if (transfer > 0) {
                            targetStack.set(ModDataComponents.RUB_AMOUNT.get(), targetAmount + transfer);
                            sourceAmount -= transfer;
                            if (sourceAmount <= 0) {
                                inv.removeItem(placed);
                            } else {
                                sourceStack.set(ModDataComponents.RUB_AMOUNT.get(), sourceAmount);
                                // As in the plain-stack branch, the reduced source is removed and
                                // placed again at its own origin.
                                inv.removeItem(placed);
                                inv.placeItem(new PlacedItem(placed.getItem(), placed.getGridX(), placed.getGridY()));
                            }
                            merged = true;
                        }
                    } else if (ItemStack.isSameItemSameComponents(sourceStack, targetStack)) {
                        int free = targetStack.getMaxStackSize() - targetStack.getCount();
                        int transfer = Math.min(free, sourceStack.getCount());
                        // A full target gives a transfer of 0, so merged stays false and the
                        // request falls through to the normal move checks.
                        if (transfer > 0) {
                            targetStack.setCount(targetStack.getCount() + transfer);
                            int remaining = sourceStack.getCount() - transfer;
                            if (remaining <= 0) {
                                inv.removeItem(placed);
                            } else {
                                sourceStack.setCount(remaining);
                                // Keep the leftover source stack in its original cells
                                inv.removeItem(placed);
                                inv.placeItem(new PlacedItem(placed.getItem(), placed.getGridX(), placed.getGridY()));
                            }
                            merged = true;
                        }
                    }
                }
            }

            if (!merged) {
                // The move must fit the free grid space, with the item's own cells counted as
                // empty, and must also fit the container's slot layout.
                if (!inv.canPlaceIgnoring(placed.getItem(), packet.dstX(), packet.dstY(), placed)) return;
                if (!ContainerLayouts.fits(container.layout(), packet.dstX(), packet.dstY(),
                        placed.getItem().getWidth(), placed.getItem().getHeight())) return;
                // The same item object is removed and placed again with its origin at the
                // destination.
                inv.removeItem(placed);
                inv.placeItem(new PlacedItem(placed.getItem(), packet.dstX(), packet.dstY()));
            }

            // Saving runs after either a merge or a move; every path that returned earlier changes
            // and saves nothing.
            container.setChanged();

            // The whole grid is serialized and sent again as an OpenLootContainerPayload, not as a
            // delta.
            CompoundTag gridNBT = inv.saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player,
                    new OpenLootContainerPayload(
                            packet.containerPos(), gridNBT,
                            container.typeName(), container.gridWidth(), container.gridHeight(),
                            container.layout()
                    )
            );

            // The sound uses the source item's stack, which after a full merge is the stack that
            // was removed.
            ItemActionSounds.drop(player, placed.getItem().getStack());
        });
    }
}
