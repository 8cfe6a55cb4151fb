package syvilor.inventory.grid;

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
    public void save(CompoundTag tag) {
        if (!stack.isEmpty()) {
            // A null registry provider is passed. An empty stack writes nothing, and load returns
            // an empty stack when the entry is absent.
            tag.put("stack", stack.saveOptional(null));
        }
    }

    // Deserialize from NBT
    public static ItemData load(CompoundTag tag) {
        ItemStack stack = ItemStack.EMPTY;
        if (tag.contains("stack")) {
            stack = ItemStack.parseOptional(null, tag.getCompound("stack"));
        }
        return new ItemData(stack);
    }
}
