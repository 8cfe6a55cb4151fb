// Stand-in for the host's BuiltInRegistries: only the members the mod calls, written from those callers.
// Each registry maps ids to values; DeferredRegister fills them when RegisterEvent is posted.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Registries are looked up by id in this map, in place of Minecraft's root registry that holds
     * every built-in registry.
     */
    private static final Map<ResourceLocation, Registry<?>> BY_KEY = new ConcurrentHashMap<>();

    public static final Registry<Block> BLOCK = add(new MappedRegistry<>(Registries.BLOCK,
            ResourceLocation.withDefaultNamespace("air"), () -> Blocks.AIR));
    public static final Registry<Item> ITEM = add(new MappedRegistry<>(Registries.ITEM,
            ResourceLocation.withDefaultNamespace("air"), () -> Items.AIR));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new MappedRegistry<>(Registries.ENTITY_TYPE));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));

    static {
        // Fills both registries from the id maps in one pass, whereas Minecraft's vanilla blocks
        // and items register themselves as their fields initialise.
        Blocks.BY_ID.forEach((id, b) -> Registry.register(BLOCK, ResourceLocation.parse(id), b));
        Items.BY_ID.forEach((id, i) -> Registry.register(ITEM, ResourceLocation.parse(id), i));
        net.minecraft.core.component.DataComponents.bootstrap();
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(Registry<T> r) {
        BY_KEY.put(r.key().location(), r);
        return r;
    }

    /** Stand-in: the registry with this registry id, or null. */
    public static Registry<?> byKey(ResourceLocation registryId) {
        return BY_KEY.get(registryId);
    }

    /** Stand-in: the registry for this key, created empty on first use if the host has no built-in one. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.computeIfAbsent(key.location(), k -> new MappedRegistry<>(key));
    }
}
