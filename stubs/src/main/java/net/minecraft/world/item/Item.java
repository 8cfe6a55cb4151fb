// Stand-in for the host's Item: only the members the mod calls, written from those callers.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.rarity = properties.rarity;
        this.components = new LinkedHashMap<>(properties.components);
    }

    @Override
    public Item asItem() { return this; }

    Map<DataComponentType<?>, Object> defaultComponents() { return components; }

    /** The registry holder of this item: its key and itself. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        // A new holder is built on each call here; the game returns the one reference it keeps for
        // the item.
        return new Holder.Reference<>(ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(this)), this);
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public Rarity getRarity() { return rarity; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    // ---- overridable hooks the mod's items override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) { return false; }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action,
                                            Player player, SlotAccess access) { return false; }

    /** Lets an item hand its client renderer extensions to the host; the stand-in host does not draw. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    /**
     * These values are fixed here; the game shows the bar on damaged stacks and sizes and colors
     * it by the durability left.
     */
    public boolean isBarVisible(ItemStack stack) { return false; }
    public int getBarWidth(ItemStack stack) { return 13; }
    public int getBarColor(ItemStack stack) { return 0xFFFFFF; }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties durability(int n) { maxDamage = n; maxStackSize = 1; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        /**
         * This is ignored here; in the game, dropped stacks of the item survive fire and lava.
         */
        public Properties fireResistant() { return this; }
        /**
         * This is ignored here; in the game, the item cannot be repaired.
         */
        public Properties setNoRepair() { return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        HolderLookup.Provider registries();

        default Level level() { return null; }

        static TooltipContext of(HolderLookup.Provider provider) { return () -> provider; }

        static TooltipContext of(Level level) { return level == null ? EMPTY : of(level.registryAccess()); }
    }
}
