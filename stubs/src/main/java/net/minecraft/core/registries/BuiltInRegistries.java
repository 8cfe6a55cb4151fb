// Stand-in for the host's BuiltInRegistries: only the members the mod calls, written from those callers.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
