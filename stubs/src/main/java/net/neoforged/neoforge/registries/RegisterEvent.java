// Stand-in for the host's RegisterEvent: posted once per registry on the mod bus; DeferredRegisters
// listening for it put their entries into that registry.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.location().equals(registryKey.location()) ? (Registry<T>) registry : null;
    }

    /** Registers the value if this event is for that registry; does nothing otherwise. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (key.location().equals(registryKey.location())) Registry.register((Registry<T>) registry, id, value.get());
    }

    // Registries whose values other registries' constructors read come first.
    private static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(
            Registries.DATA_COMPONENT_TYPE, NeoForgeRegistries.Keys.ATTACHMENT_TYPES, Registries.SOUND_EVENT,
            Registries.PARTICLE_TYPE, Registries.BLOCK, Registries.ITEM, Registries.ENTITY_TYPE,
            Registries.BLOCK_ENTITY_TYPE, Registries.MENU);

    /**
     * Stand-in helper for the loader: posts one RegisterEvent on the bus for every registry, data
     * components and attachment types first, then sounds, particles, blocks, items, entity types,
     * block entity types, menus, then any other registry a DeferredRegister was created for.
     */
    public static void postAll(IEventBus modBus) {
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>(ORDER);
        keys.addAll(DeferredRegister.registryKeys());
        for (ResourceKey<? extends Registry<?>> key : new ArrayList<>(keys))
            modBus.post(new RegisterEvent(key, BuiltInRegistries.getOrCreate(cast(key))));
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> cast(ResourceKey<? extends Registry<?>> key) {
        return (ResourceKey<? extends Registry<T>>) (ResourceKey<?>) key;
    }
}
