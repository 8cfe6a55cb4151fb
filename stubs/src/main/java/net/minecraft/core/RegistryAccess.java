// Stand-in for the host's RegistryAccess: only the members the mod calls, written from those callers.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** Stand-in: the one registry access there is, backed by the built-in registries. */
    RegistryAccess BUILTIN = new RegistryAccess() {};
    /** Stand-in: the same built-in registries (there is no data-driven registry here to leave out). */
    RegistryAccess EMPTY = BUILTIN;


    @SuppressWarnings("unchecked")
    @Override default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> r = (Registry<T>) BuiltInRegistries.byKey(key.location());
        return r == null ? Optional.empty() : Optional.of(r.asLookup());
    }
}
