// Stand-in for the host's Inventory: only the members the mod calls, written from those callers.
// 36 main slots (0-8 hotbar), 4 armor slots and 1 offhand slot, as one Container.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = fixed(INVENTORY_SIZE);
    public final List<ItemStack> armor = fixed(4);
    public final List<ItemStack> offhand = fixed(1);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> fixed(int n) {
        return Arrays.asList(Collections.nCopies(n, ItemStack.EMPTY).toArray(new ItemStack[0]));
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < INVENTORY_SIZE) return items;
        if (slot < INVENTORY_SIZE + 4) return armor;
        return offhand;
    }

    private int indexIn(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        if (slot < INVENTORY_SIZE + 4) return slot - INVENTORY_SIZE;
        return slot - INVENTORY_SIZE - 4;
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Merges into matching stacks, then fills free slots; the stack shrinks by what was taken. */
    public boolean add(ItemStack stack) {
        // Unlike the game, which first tops up the selected hotbar stack and the offhand stack,
        // this stub merges only into the main slots in index order.
        if (stack == null || stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(move);
                stack.shrink(move);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(free, stack.copyWithCount(move));
            stack.shrink(move);
        }
        return true;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty() && player != null) player.drop(stack, false);
    }

    public List<ItemStack> allItems() {
        List<ItemStack> all = new ArrayList<>(items);
        all.addAll(armor);
        all.addAll(offhand);
        return all;
    }

    @Override public int getContainerSize() { return INVENTORY_SIZE + 5; }
    @Override public boolean isEmpty() {
        for (ItemStack s : allItems()) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : listFor(slot).get(indexIn(slot));
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        return here.isEmpty() || amount <= 0 ? ItemStack.EMPTY : here.split(amount);
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        if (!here.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return here;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexIn(slot), stack == null ? ItemStack.EMPTY : stack);
    }
    /**
     * This stub keeps no change counter, while the game's setChanged increments one.
     */
    @Override public void setChanged() {}
    /**
     * This stub requires the same player, while the game accepts any player within eight blocks of
     * an owner that is not removed.
     */
    @Override public boolean stillValid(Player player) { return player == this.player && player.isAlive(); }
    @Override public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        Collections.fill(armor, ItemStack.EMPTY);
        Collections.fill(offhand, ItemStack.EMPTY);
    }
}
