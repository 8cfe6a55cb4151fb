// Stand-in for the host's NbtUtils: only the members the mod calls, written from those callers.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    /** A UUID as four ints, most significant first. */
    public static IntArrayTag createUUID(UUID uuid) {
        long hi = uuid.getMostSignificantBits(), lo = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.size() != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        int[] v = a.getAsIntArray();
        long hi = ((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL);
        long lo = ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL);
        return new UUID(hi, lo);
    }
}
