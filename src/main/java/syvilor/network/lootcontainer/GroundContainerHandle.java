/*
 * Wraps a GroundLootEntity whose item is a container as a ContainerHandle. The grid inventory is
 * read from the entity's item stack once, at construction. setChanged writes that grid back into
 * the stack and gives the entity a copy. The layout, name and item filter are read from the
 * entity's current item on each call.
 */
package syvilor.network.lootcontainer;

import syvilor.entity.GroundLootEntity;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class GroundContainerHandle implements ContainerHandle {

    private final GroundLootEntity entity;
    private final HolderLookup.Provider provider;
    private final GridInventory inventory;

    private GroundContainerHandle(GroundLootEntity entity, HolderLookup.Provider provider) {
        this.entity = entity;
        this.provider = provider;
        // The inventory is read at construction, using the registry access of the player who
        // resolved the handle.
        this.inventory = GroundContainerUtil.getInventory(entity.getItem(), provider);
    }

    public static GroundContainerHandle resolve(ServerPlayer player, int entityId) {
        if (!(player.level().getEntity(entityId) instanceof GroundLootEntity entity)) return null;
        // A ground item that is not a container resolves to null, which callers treat as unusable.
        if (!GroundContainerUtil.isContainer(entity.getItem())) return null;
        return new GroundContainerHandle(entity, player.registryAccess());
    }

    @Override
    public GridInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean acceptsItem(ItemStack stack) {
        // Only stash container items limit their contents; any other container accepts every
        // stack.
        if (entity.getItem().getItem() instanceof StashContainerItem sc) return sc.isAllowedItem(stack);
        return true;
    }

    @Override
    public void setChanged() {
        ItemStack stack = entity.getItem();
        // Writes the in-memory grid into the entity's current stack, then hands a copy of that
        // stack back to the entity.
        GroundContainerUtil.saveInventory(stack, inventory, provider);
        entity.setItem(stack.copy());
    }

    public void markSearched() {
        ItemStack stack = entity.getItem();
        // Flags the stack as searched and, like setChanged, stores a copy of it back on the
        // entity.
        GroundContainerUtil.setSearched(stack, true);
        entity.setItem(stack.copy());
    }

    @Override
    public String typeName() {
        return entity.getItem().getHoverName().getString();
    }

    @Override
    public int gridWidth() {
        return inventory.getWidth();
    }

    @Override
    public int gridHeight() {
        return inventory.getHeight();
    }

    @Override
    public List<SlotLayout> layout() {
        return GroundContainerUtil.getLayout(entity.getItem());
    }
}
