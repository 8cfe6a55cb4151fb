// Stand-in for the host's Registry: only the members the mod calls, written from those callers.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value under this id; null when absent (a defaulted registry returns its default instead). */
    T get(ResourceLocation id);

    /** The id of this value; null when absent (a defaulted registry returns its default id instead). */
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);
    Set<ResourceLocation> keySet();
    Stream<T> stream();
    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default HolderLookup.RegistryLookup<T> asLookup() { return key -> getHolder(key.location()); }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
