/*
 * Lets a container item kept in the player's stash be opened and edited like a loot container.
 * resolve finds the item at a stash cell and loads that item's own grid. setChanged writes the
 * edited grid back into the same item stack and sends the refreshed stash to the player.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.tool.StashContainerItem;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class StashItemContainerHandle implements ContainerHandle {
    private final ServerPlayer player;
    private final int stashX, stashY;
    /**
     * Kept so that setChanged writes the edited grid onto the same stack object that resolve read
     * from the stash.
     */
    private final ItemStack stack;
    private final GridInventory inventory;

    private StashItemContainerHandle(ServerPlayer player, int stashX, int stashY,
                                     ItemStack stack, GridInventory inventory) {
        this.player = player;
        this.stashX = stashX;
        this.stashY = stashY;
        this.stack = stack;
        this.inventory = inventory;
    }

    /**
     * Returns null in three cases: RaidStashGuard blocks the player, the stash cell is empty, or
     * the item there is not a StashContainerItem. Callers treat a null as nothing to open.
     */
    public static StashItemContainerHandle resolve(ServerPlayer player, int stashX, int stashY) {
        if (RaidStashGuard.blocks(player)) return null;
        StashData stashData = player.getData(ModAttachments.STASH.get());
        PlacedItem placed = stashData.getStash().getItemAt(stashX, stashY);
        if (placed == null) return null;

        ItemStack stack = placed.getItem().getStack();
        if (stack.getItem() instanceof StashContainerItem sc) {
            GridInventory inv = sc.loadInventory(stack, player.registryAccess());
            return new StashItemContainerHandle(player, stashX, stashY, stack, inv);
        }
        return null;
    }

    @Override public GridInventory getInventory() { return inventory; }

    @Override
    public boolean acceptsItem(ItemStack droppedStack) {
        if (stack.getItem() instanceof StashContainerItem sc) {
            return sc.isAllowedItem(droppedStack);
        }
        // A stack whose item is not a StashContainerItem places no restriction on what is dropped
        // in.
        return true;
    }

    @Override
    public void setChanged() {
        if (stack.getItem() instanceof StashContainerItem sc) {
            sc.persistInventory(stack, inventory, player.registryAccess());
        }
        // The whole stash is resent after every change, because the container's contents live
        // inside a stash entry.
        StashData stashData = player.getData(ModAttachments.STASH.get());
        PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
    }

    /**
     * The container title shown to the client is the item's display name.
     */
    @Override public String typeName() { return stack.getHoverName().getString(); }
    @Override public int gridWidth() { return inventory.getWidth(); }
    @Override public int gridHeight() { return inventory.getHeight(); }
}
