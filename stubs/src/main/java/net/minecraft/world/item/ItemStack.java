// Stand-in for the host's ItemStack: only the members the mod calls, written from those callers.
// Holds an item, a count and a map of data components; saves to a CompoundTag and back.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /**
     * Here the empty stack maps to an empty tag and back, and no registries are used; the game's
     * CODEC fails on an empty stack, and only OPTIONAL_CODEC allows one.
     */
    public static final Codec<ItemStack> CODEC = CompoundTag.CODEC.xmap(
            tag -> parseOptional(null, tag), stack -> (CompoundTag) stack.saveOptional(null));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::writeTo, ItemStack::readFrom);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                writeTo(buf, stack);
            },
            buf -> {
                ItemStack s = readFrom(buf);
                if (s.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return s;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        if (this.item != null) components.putAll(this.item.defaultComponents());
    }

    private boolean emptyMarker() { return this == EMPTY; }

    public boolean isEmpty() {
        return emptyMarker() || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (!emptyMarker()) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(ItemLike other) { return getItem() == other.asItem(); }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }
    public Rarity getRarity() { return isEmpty() ? Rarity.COMMON : item.getRarity(); }

    /**
     * The CUSTOM_NAME component is not checked here; in the game a custom name takes the place of
     * the item's name.
     */
    public Component getHoverName() { return getItem().getName(this); }
    public Component getDisplayName() { return getHoverName(); }

    /**
     * Only the name and the item's own hover text are listed; the game also adds lore,
     * enchantments, attributes and other component lines.
     */
    public List<Component> getTooltipLines(Item.TooltipContext ctx, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        if (!isEmpty()) item.appendHoverText(this, ctx, lines, flag);
        return lines;
    }

    // ---- data components
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (emptyMarker()) return null;
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (emptyMarker()) return null;
        return (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        T next = op.apply(getOrDefault(type, fallback));
        set(type, next);
        return next;
    }

    // ---- copies
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.components.clear();
        c.components.putAll(components);
        return c;
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public ItemStack split(int n) {
        int take = Math.min(n, getCount());
        ItemStack c = copyWithCount(take);
        shrink(take);
        return c;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- saving as tags
    public Tag save(HolderLookup.Provider provider) {
        // The provider is ignored, and every component is written, item defaults included, while a
        // removed default leaves no trace; the game saves only the differences from the item's
        // defaults and marks removals with a leading '!'.
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            Tag t = encodeComponent(e.getKey(), e.getValue());
            ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
            if (t != null && key != null) comps.put(key.toString(), t);
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    /**
     * The prefix tag is ignored here; the game writes the stack's fields into that tag.
     */
    public Tag save(HolderLookup.Provider provider, Tag prefix) { return save(provider); }

    public Tag saveOptional(HolderLookup.Provider provider) {
        return isEmpty() ? new CompoundTag() : save(provider);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider provider, Tag raw) {
        if (!(raw instanceof CompoundTag tag) || !tag.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(id);
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        ItemStack stack = new ItemStack(item, count);
        CompoundTag comps = tag.getCompound("components");
        for (String k : comps.getAllKeys()) {
            ResourceLocation ck = ResourceLocation.tryParse(k);
            DataComponentType<?> type = ck == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(ck);
            if (type == null) continue;
            Object v = decodeComponent(type, comps.get(k));
            if (v != null) stack.components.put(type, v);
        }
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        if (tag == null || tag.isEmpty()) return EMPTY;
        return parse(provider, tag).orElse(EMPTY);
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encodeComponent(DataComponentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        if (codec == null) return null;
        return codec.encodeStart(NbtOps.INSTANCE, (T) value).result().orElse(null);
    }

    private static <T> T decodeComponent(DataComponentType<T> type, Tag tag) {
        Codec<T> codec = type.codec();
        if (codec == null || tag == null) return null;
        return codec.parse(NbtOps.INSTANCE, tag).result().orElse(null);
    }

    // ---- network form: count (0 = empty), item id, then each component with a network codec
    private static void writeTo(RegistryFriendlyByteBuf buf, ItemStack stack) {
        // Items and component types are sent as id strings, and all components go out; the game
        // sends numeric registry ids and only the component patch, so this form does not match the
        // game's packets.
        if (stack.isEmpty()) { buf.writeVarInt(0); return; }
        buf.writeVarInt(stack.count);
        buf.writeUtf(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item)));
        List<Map.Entry<DataComponentType<?>, Object>> sent = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet())
            if (e.getKey().streamCodec() != null && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()) != null)
                sent.add(e);
        buf.writeVarInt(sent.size());
        for (Map.Entry<DataComponentType<?>, Object> e : sent) {
            buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString());
            writeComponent(buf, e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeComponent(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        ((StreamCodec<RegistryFriendlyByteBuf, T>) type.streamCodec()).encode(buf, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T readComponent(RegistryFriendlyByteBuf buf, DataComponentType<T> type) {
        return ((StreamCodec<RegistryFriendlyByteBuf, T>) type.streamCodec()).decode(buf);
    }

    private static ItemStack readFrom(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
        ItemStack stack = new ItemStack(item, count);
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(buf.readUtf()));
            if (type == null) throw new IllegalStateException("Unknown data component in stack");
            stack.components.put(type, readComponent(buf, type));
        }
        return stack;
    }

    @Override
    public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
