// Stand-in for the host's MappedRegistry: a plain two-way map id <-> value, optionally with a default.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Supplier<? extends T> defaultValue;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null, null); }

    /** A defaulted registry: unknown ids give the default value, unknown values the default id. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Supplier<? extends T> defaultValue) {
        this.key = key;
        this.defaultId = defaultId;
        this.defaultValue = defaultValue;
    }

    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        // Only a duplicate id is rejected here. A value registered twice is not checked, and
        // nothing is frozen, while the game's registry also rejects a duplicate value and any
        // registration after freezing.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        holders.put(id, ref);
        return ref;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public synchronized T get(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultValue == null ? v : defaultValue.get();
    }

    @Override public synchronized ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public synchronized Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet())); }
    @Override public synchronized Stream<T> stream() { return new java.util.ArrayList<>(byId.values()).stream(); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }
    @Override public synchronized Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(holders.get(id)); }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
