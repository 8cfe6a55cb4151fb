// Stand-in for the host's DataComponentType: only the members the mod calls, written from those callers.
package net.minecraft.core.component;

public class DataComponentType {
}
