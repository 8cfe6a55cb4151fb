/*
 * Presents a container item the player is wearing in one equipment slot as a loot container that
 * can be opened and searched. resolve reads the worn stack and its grid once. Edits made through
 * getInventory stay on this object until setChanged writes them into the stack and resends the
 * slot. Search state and progress are read from and written to the stack on every call. Only the
 * claim on the current searcher is kept in memory. isStillPresent checks by object identity that
 * the same stack is still worn, so a search ends when the container is taken off or swapped.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchableContainer;
import syvilor.network.character.CharacterSyncUtil;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Container view of the container item a player wears in one equipment slot (rig, backpack,
 * pouch). Search state and progress live in the item's own data, like a ground container, so they
 * travel with the item. The inventory is read once, on creation, and written back by setChanged.
 */
public class PlayerHeldContainer implements ContainerHandle, SearchableContainer {

    private final ServerPlayer player;
    private final EquipmentSlotType slotType;
    /**
     * The exact stack object that was in the slot when resolve ran. isStillPresent compares
     * against it by identity, and setChanged saves into it.
     */
    private final ItemStack stack;
    /**
     * Read once in resolve. Later changes made to the worn stack by other code are not seen here,
     * and edits made here reach the stack only through setChanged.
     */
    private final GridInventory inventory;
    /**
     * The claim on the current searcher is held only on this instance and is never written to the
     * item, so a newly resolved instance starts with no searcher.
     */
    private Entity searcher;

    private PlayerHeldContainer(ServerPlayer player, EquipmentSlotType slotType,
                                ItemStack stack, GridInventory inventory) {
        this.player = player;
        this.slotType = slotType;
        this.stack = stack;
        this.inventory = inventory;
    }

    /**
     * Returns null when the slot is missing or empty, or holds an item that is not a container.
     */
    public static PlayerHeldContainer resolve(ServerPlayer player, EquipmentSlotType slotType) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return null;

        // The worn slot wraps the item in a PlacedItem holding a GridItem, so the stack is reached
        // through both layers.
        ItemStack stack = slot.getItem().getItem().getStack();
        if (!GroundContainerUtil.isContainer(stack)) return null;

        GridInventory inventory = GroundContainerUtil.getInventory(stack, player.registryAccess());
        // A stack that counts as a container can still yield no grid, and that is treated like an
        // empty slot.
        if (inventory == null) return null;
        return new PlayerHeldContainer(player, slotType, stack, inventory);
    }

    // ── ContainerHandle ─────────────────────────────────────────────────────

    @Override
    public GridInventory getInventory() {
        return inventory;
    }

    /**
     * Writes the grid into the worn stack and resends that slot to the owner.
     */
    @Override
    public void setChanged() {
        // The stack is saved before the sync runs, so the resent slot carries the new contents.
        GroundContainerUtil.saveInventory(stack, inventory, player.registryAccess());
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        CharacterSyncUtil.syncSlot(player, character, slotType);
    }

    @Override
    public String typeName() {
        return stack.getHoverName().getString();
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
        return GroundContainerUtil.getLayout(stack);
    }

    @Override
    public boolean acceptsItem(ItemStack dropped) {
        // Only stash container items filter what goes in; any other container takes anything.
        if (stack.getItem() instanceof StashContainerItem sc) return sc.isAllowedItem(dropped);
        return true;
    }

    // ── SearchableContainer ─────────────────────────────────────────────────

    @Override
    public ContainerSearchState getSearchState() {
        return GroundContainerUtil.getSearchState(stack);
    }

    @Override
    public void setSearchState(ContainerSearchState state) {
        GroundContainerUtil.setSearchState(stack, state);
    }

    @Override
    public boolean isSearchableBy(Entity entity) {
        // A claim only blocks other entities while its holder is alive, so a searcher who died
        // leaves the container open to the next one.
        return this.searcher == null || this.searcher == entity || !this.searcher.isAlive();
    }

    @Override
    public void claimSearcher(Entity entity) {
        // Overwrites any existing claim without checking it. Callers are expected to test
        // isSearchableBy first.
        this.searcher = entity;
    }

    @Override
    public void releaseSearcher(Entity entity) {
        // Only the current holder can release the claim, so a late release from an earlier
        // searcher cannot clear a newer searcher's claim.
        if (this.searcher == entity) {
            this.searcher = null;
        }
    }

    @Override
    public int getSavedRevealedCount() {
        return GroundContainerUtil.getSavedRevealedCount(stack);
    }

    @Override
    public void saveSearchProgress(int revealedCount) {
        GroundContainerUtil.saveSearchProgress(stack, revealedCount);
    }

    @Override
    public void clearSearchProgress() {
        GroundContainerUtil.clearSearchProgress(stack);
    }

    /**
     * Present while the player is alive and still wears this same stack in the slot. Taking the
     * container off ends the search.
     */
    @Override
    public boolean isStillPresent() {
        if (!player.isAlive()) return false;
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        EquipmentSlotData slot = character.getSlot(slotType);
        // The check uses reference equality. Putting on a different stack of the same item
        // therefore also counts as the container being gone.
        return slot != null && !slot.isEmpty() && slot.getItem().getItem().getStack() == stack;
    }

    @Override
    public Vec3 searchWorldPosition() {
        // The worn container has no block of its own, so the search is placed at the wearer's
        // position.
        return player.position();
    }
}
