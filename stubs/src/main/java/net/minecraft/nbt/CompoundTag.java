// Stand-in for the host's CompoundTag: only the members the mod calls, written from those callers.
package net.minecraft.nbt;

public interface CompoundTag {
}
