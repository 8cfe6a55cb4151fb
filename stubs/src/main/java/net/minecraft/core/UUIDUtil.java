// Stand-in for the host's UUIDUtil: only the members the mod calls, written from those callers.
package net.minecraft.core;

public class UUIDUtil {
}
