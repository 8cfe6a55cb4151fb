// Stand-in for the host's TagKey: only the members the mod calls, written from those callers.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final String registry;
    private final ResourceLocation location;

    private TagKey(String registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> named(String registry, String path) {
        return new TagKey<>(registry, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceLocation location() { return location; }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.registry.equals(registry) && t.location.equals(location);
    }

    @Override
    public int hashCode() { return registry.hashCode() * 31 + location.hashCode(); }

    /**
     * Prints the bare registry string, as TagKey[block / minecraft:wool]; the host's TagKey prints
     * the registry id, minecraft:block.
     */
    @Override
    public String toString() { return "TagKey[" + registry + " / " + location + "]"; }
}
