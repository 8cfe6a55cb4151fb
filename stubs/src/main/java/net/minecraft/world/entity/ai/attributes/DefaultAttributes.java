// Stand-in for the host's DefaultAttributes: the attribute sets each living entity type starts with.
// The loader fills it from EntityAttributeCreationEvent (put/putAll); LivingEntity reads it when built.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) { return SUPPLIERS.get(type); }
    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
    public static void putAll(Map<EntityType<? extends LivingEntity>, AttributeSupplier> all) { SUPPLIERS.putAll(all); }
}
