// Stand-in for the host's DataComponents: only the members the mod calls, written from those callers.
package net.minecraft.core.component;

public class DataComponents {
}
