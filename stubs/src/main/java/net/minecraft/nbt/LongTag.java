// Stand-in for the host's LongTag: an immutable long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;
    private LongTag(long value) { this.value = value; }
    /**
     * Always builds a new tag, whereas Minecraft caches tags for -128 to 1024.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }
    @Override public byte getId() { return TAG_LONG; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public String toString() { return value + "L"; }
}
