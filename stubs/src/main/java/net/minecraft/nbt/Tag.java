// Stand-in for the host's Tag: only the members the mod calls, written from those callers.
package net.minecraft.nbt;

public class Tag {
}
