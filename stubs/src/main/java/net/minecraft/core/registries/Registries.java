// Stand-in for the host's Registries: only the members the mod calls, written from those callers.
package net.minecraft.core.registries;

public class Registries {
}
