package syvilor.inventory.grid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ItemData {
    private ItemStack stack;

    public ItemData(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getStack() {
        return stack;
    }
    public void setStack(ItemStack stack) {
        this.stack = stack;
    }

    // Serialize to NBT
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        if (!stack.isEmpty()) {
            // An empty stack writes nothing, and load returns an empty stack when the entry is
            // absent.
            tag.put("stack", stack.saveOptional(registries));
        }
    }

    // Deserialize from NBT
    public static ItemData load(CompoundTag tag, HolderLookup.Provider registries) {
        ItemStack stack = ItemStack.EMPTY;
        if (tag.contains("stack")) {
            stack = ItemStack.parseOptional(registries, tag.getCompound("stack"));
        }
        return new ItemData(stack);
    }
}
