// Stand-in for the host's DeferredHolder: only the members the mod calls, written from those callers.
// Refers to a registry entry by id; the value is looked up (and then kept) the first time it is needed.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private volatile T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private T lookup() {
        T v = value;
        if (v == null) {
            Registry<?> r = BuiltInRegistries.byKey(key.registry());
            if (r != null && r.containsKey(key.location())) value = v = (T) r.get(key.location());
        }
        return v;
    }

    @Override public T get() {
        T v = lookup();
        if (v == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return v;
    }

    @Override public R value() { return get(); }

    void bind(T v) { value = v; }

    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }

    /**
     * Equal only to another DeferredHolder with the same key, where the host also accepts any
     * reference Holder with that key.
     */
    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key == key; }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
