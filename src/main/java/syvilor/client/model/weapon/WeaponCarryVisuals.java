/*
 * Keeps a fixed table that maps an equipment slot and an item to the geometry and texture used
 * when that item is carried in that slot. The static initializer fills it once, when the class is
 * first used, and reads each item from ModItems at that point. Lookups go by slot first, then by
 * item, and return null when either level has no entry, which WeaponCarryGeoModel turns into its
 * fallback paths.
 */
package syvilor.client.model.weapon;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Slot + item registry of carry visuals for the shared {@link WeaponCarryGeoModel}.
 */
public final class WeaponCarryVisuals {
    /**
     * An EnumMap keyed by slot, each entry holding a HashMap from item to its visual; only slots
     * that received a registration have an inner map.
     */
    private static final Map<EquipmentSlotType, Map<Item, WeaponCarryVisual>> VISUALS =
            new EnumMap<>(EquipmentSlotType.class);

    static {
        // Each of the fifteen items is registered for both ON_SLING and ON_BACK with identical
        // paths, so a weapon looks the same in either carry slot.
        register(EquipmentSlotType.ON_SLING, ModItems.MP133.get(),
                "geo/weapon/tpp_gun/mp133.geo.json", "textures/model/mp133.png");
        register(EquipmentSlotType.ON_BACK, ModItems.MP133.get(),
                "geo/weapon/tpp_gun/mp133.geo.json", "textures/model/mp133.png");

        register(EquipmentSlotType.ON_SLING, ModItems.MP5.get(),
                "geo/weapon/tpp_gun/mp5.geo.json", "textures/model/mp5.png");
        register(EquipmentSlotType.ON_BACK, ModItems.MP5.get(),
                "geo/weapon/tpp_gun/mp5.geo.json", "textures/model/mp5.png");

        register(EquipmentSlotType.ON_SLING, ModItems.SAIGA9.get(),
                "geo/weapon/tpp_gun/saiga9.geo.json", "textures/model/saiga9.png");
        register(EquipmentSlotType.ON_BACK, ModItems.SAIGA9.get(),
                "geo/weapon/tpp_gun/saiga9.geo.json", "textures/model/saiga9.png");

        register(EquipmentSlotType.ON_SLING, ModItems.SAIGA12K.get(),
                "geo/weapon/tpp_gun/saiga12.geo.json", "textures/model/saiga12.png");
        register(EquipmentSlotType.ON_BACK, ModItems.SAIGA12K.get(),
                "geo/weapon/tpp_gun/saiga12.geo.json", "textures/model/saiga12.png");

        // VITYAZ has its own geometry but reuses the saiga9 texture.
        register(EquipmentSlotType.ON_SLING, ModItems.VITYAZ.get(),
                "geo/weapon/tpp_gun/vityaz.geo.json", "textures/model/saiga9.png");
        register(EquipmentSlotType.ON_BACK, ModItems.VITYAZ.get(),
                "geo/weapon/tpp_gun/vityaz.geo.json", "textures/model/saiga9.png");

        register(EquipmentSlotType.ON_SLING, ModItems.AKM.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AKM.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");

        register(EquipmentSlotType.ON_SLING, ModItems.VPO_136.get(),
                "geo/weapon/tpp_gun/vpo136.geo.json", "textures/model/vpo136.png");
        register(EquipmentSlotType.ON_BACK, ModItems.VPO_136.get(),
                "geo/weapon/tpp_gun/vpo136.geo.json", "textures/model/vpo136.png");

        register(EquipmentSlotType.ON_SLING, ModItems.VPO_101.get(),
                "geo/weapon/tpp_gun/vpo101.geo.json", "textures/model/vpo101.png");
        register(EquipmentSlotType.ON_BACK, ModItems.VPO_101.get(),
                "geo/weapon/tpp_gun/vpo101.geo.json", "textures/model/vpo101.png");

        // VPO_209 reuses the AKM geometry and texture rather than paths of its own.
        register(EquipmentSlotType.ON_SLING, ModItems.VPO_209.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");
        register(EquipmentSlotType.ON_BACK, ModItems.VPO_209.get(),
                "geo/weapon/tpp_gun/akm.geo.json", "textures/model/akm.png");

        register(EquipmentSlotType.ON_SLING, ModItems.AK74.get(),
                "geo/weapon/tpp_gun/ak74.geo.json", "textures/model/ak74.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK74.get(),
                "geo/weapon/tpp_gun/ak74.geo.json", "textures/model/ak74.png");

        register(EquipmentSlotType.ON_SLING, ModItems.AK74M.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AK74M.get(),
                "geo/weapon/tpp_gun/ak74m.geo.json", "textures/model/ak74m.png");

        register(EquipmentSlotType.ON_SLING, ModItems.AKS_74U.get(),
                "geo/weapon/tpp_gun/aks74u.geo.json", "textures/model/aks74u.png");
        register(EquipmentSlotType.ON_BACK, ModItems.AKS_74U.get(),
                "geo/weapon/tpp_gun/aks74u.geo.json", "textures/model/aks74u.png");

        register(EquipmentSlotType.ON_SLING, ModItems.MOSIN.get(),
                "geo/weapon/tpp_gun/mosin.geo.json", "textures/model/mosin.png");
        register(EquipmentSlotType.ON_BACK, ModItems.MOSIN.get(),
                "geo/weapon/tpp_gun/mosin.geo.json", "textures/model/mosin.png");

        register(EquipmentSlotType.ON_SLING, ModItems.SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/sks.png");
        register(EquipmentSlotType.ON_BACK, ModItems.SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/sks.png");
        // OP_SKS shares the SKS geometry and differs only in its texture.
        register(EquipmentSlotType.ON_SLING, ModItems.OP_SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/opsks.png");
        register(EquipmentSlotType.ON_BACK, ModItems.OP_SKS.get(),
                "geo/weapon/tpp_gun/sks.geo.json", "textures/model/opsks.png");
    }

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private WeaponCarryVisuals() {
    }

    /**
     * Both paths are resolved under the syvilor namespace. Registering the same slot and item
     * again replaces the earlier visual, because put overwrites.
     */
    private static void register(EquipmentSlotType slot, Item item, String geoPath, String texturePath) {
        // computeIfAbsent creates a slot's inner map on its first registration: the first ON_SLING
        // call makes that map, and later ON_SLING calls add to it.
        VISUALS.computeIfAbsent(slot, s -> new HashMap<>()).put(item, new WeaponCarryVisual(
                ResourceLocation.fromNamespaceAndPath("syvilor", geoPath),
                ResourceLocation.fromNamespaceAndPath("syvilor", texturePath)));
    }

    /**
     * Accepts any slot; a slot never registered or an item not listed returns null rather than
     * throwing.
     */
    public static WeaponCarryVisual get(EquipmentSlotType slot, Item item) {
        Map<Item, WeaponCarryVisual> bySlot = VISUALS.get(slot);
        return bySlot != null ? bySlot.get(item) : null;
    }
}
