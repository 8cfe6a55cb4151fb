// Stand-in for the host's ResourceLocation: only the members the mod calls, written from those callers.
package net.minecraft.resources;

public class ResourceLocation {
}
