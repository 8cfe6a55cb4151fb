// Stand-in for the host's NbtOps: lets codecs read and write tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    /**
     * Always builds a ListTag, so elements of mixed types throw, whereas the game's ops turn a
     * list of ints into an int array tag.
     */
    @Override public Tag createList(List<Tag> values) {
        ListTag l = new ListTag();
        l.addAll(values);
        return l;
    }

    @Override public Tag createMap(Map<String, Tag> values) {
        CompoundTag c = new CompoundTag();
        values.forEach(c::put);
        return c;
    }

    @Override public DataResult<Number> getNumberValue(Tag in) {
        return in instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + in);
    }

    @Override public DataResult<String> getStringValue(Tag in) {
        return in instanceof StringTag ? DataResult.success(in.getAsString()) : DataResult.error(() -> "Not a string: " + in);
    }

    @Override public DataResult<List<Tag>> getList(Tag in) {
        if (in instanceof ListTag l) return DataResult.success(new ArrayList<>(l));
        if (in instanceof IntArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (int v : a.getAsIntArray()) out.add(IntTag.valueOf(v));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + in);
    }

    @Override public DataResult<Map<String, Tag>> getMap(Tag in) {
        if (!(in instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + in);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) out.put(k, c.get(k));
        return DataResult.success(out);
    }
}
