// Stand-in for the host's NbtUtils: only the members the mod calls, written from those callers.
package net.minecraft.nbt;

public class NbtUtils {
}
