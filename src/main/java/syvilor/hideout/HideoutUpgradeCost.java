/*
 * Holds three lookup tables for hideout module upgrades, all keyed by one long that packs a module
 * and a level, and fills them once in the static initializer through the cost, prerequisite and
 * trader helpers. getCost turns stored suppliers into fresh stacks, getPrerequisites and
 * arePrerequisitesMet tell which modules must come first, and getTraderRequirement returns loyalty
 * levels. The helpers are private and only called from the static block, so the tables never
 * change after class initialisation; the only order callers need is that the item registry is
 * ready before getCost first runs.
 */
package syvilor.hideout;

import syvilor.items.ModItems;
import syvilor.items.currency.RublesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What each hideout module level needs: materials (taken from the stash), prerequisite modules
 * and trader loyalty levels.
 *
 * <p>Level 1 (building the module) needs the prerequisites declared on
 * {@link HideoutModuleType}; higher levels need the ones registered here. A level with no
 * registered cost is free.
 */
public final class HideoutUpgradeCost {

    private HideoutUpgradeCost() {}

    /**
     * traderId is a lowercase key such as mechanic; level is the loyalty needed.
     */
    public record TraderRequirement(String traderId, int level) {}

    /**
     * Stacks are built when asked for, not at class load, so the item registry only has to be
     * ready by the first getCost.
     */
    private static final Map<Long, List<Supplier<ItemStack>>> COSTS = new HashMap<>();
    /**
     * Only read for levels above 1, so an entry at level 1 here would be ignored by
     * getPrerequisites.
     */
    private static final Map<Long, List<HideoutModuleType.Prerequisite>> PREREQUISITES = new HashMap<>();
    /**
     * Unlike PREREQUISITES, level 1 entries here are used, for example Scav Case level 1 needing
     * prapor at 2.
     */
    private static final Map<Long, List<TraderRequirement>> TRADERS = new HashMap<>();

    // Same packing as HideoutSkillRequirement: module ordinal in the high 32 bits, level in the low.
    private static long key(HideoutModuleType module, int level) {
        // The mask stops a negative level from sign-extending over the module bits. Example:
        // ordinal 2 and level 3 give 0x0000000200000003.
        return ((long) module.ordinal() << 32) | (level & 0xFFFFFFFFL);
    }

    private static void cost(HideoutModuleType module, int level, int rubles, Object... itemCounts) {
        // Appends to any list already there, so two calls for the same module and level add up
        // instead of replacing each other.
        List<Supplier<ItemStack>> list = COSTS.computeIfAbsent(key(module, level), k -> new ArrayList<>());
        // Currency always comes first in the list. 0 rubles, as for the Christmas tree, adds no
        // currency stack.
        if (rubles > 0) list.add(() -> RublesItem.create(rubles));
        // itemCounts alternates item supplier and count: ModItems.BOLTS, 2, ModItems.WD40, 1.
        for (int i = 0; i + 1 < itemCounts.length; i += 2) {
            @SuppressWarnings("unchecked")
            Supplier<? extends Item> item = (Supplier<? extends Item>) itemCounts[i];
            // A trailing item with no count is skipped by the i + 1 bound. A wrong type in either
            // position throws ClassCastException during class initialisation.
            int count = (Integer) itemCounts[i + 1];
            // item.get() runs inside the supplier, so at class load only the supplier object is
            // stored.
            list.add(() -> new ItemStack(item.get(), count));
        }
    }

    /**
     * Each call appends one more required module for that key, and all of them must be met for
     * arePrerequisitesMet to pass.
     */
    private static void prerequisite(HideoutModuleType module, int level, HideoutModuleType required, int requiredLevel) {
        PREREQUISITES.computeIfAbsent(key(module, level), k -> new ArrayList<>())
                .add(new HideoutModuleType.Prerequisite(required, requiredLevel));
    }

    /**
     * Appends, so one level can list several traders, and the array from getTraderRequirement
     * keeps their call order.
     */
    private static void trader(HideoutModuleType module, int level, String traderId, int loyaltyLevel) {
        TRADERS.computeIfAbsent(key(module, level), k -> new ArrayList<>())
                .add(new TraderRequirement(traderId, loyaltyLevel));
    }

    static {
        // ── Security ──
        cost(HideoutModuleType.SECURITY, 1, 5000, ModItems.BOLTS, 2, ModItems.PACK_OF_NAILS, 2);
        cost(HideoutModuleType.SECURITY, 2, 40000, ModItems.PACK_OF_SCREWS, 3, ModItems.METAL_SPARE_PARTS, 2);
        cost(HideoutModuleType.SECURITY, 3, 150000, ModItems.ELECTRIC_MOTOR, 1, ModItems.BUNDLE_OF_WIRES, 3);
        // Security's first two levels have no prerequisites in this table. Level 3 waits on
        // Generator level 2, and Generator level 3 in turn needs Security level 2.
        prerequisite(HideoutModuleType.SECURITY, 3, HideoutModuleType.GENERATOR, 2);

        // ── Generator ──
        cost(HideoutModuleType.GENERATOR, 1, 50000, ModItems.SPARK_PLUG, 1, ModItems.CORRUGATED_HOSE, 1);
        cost(HideoutModuleType.GENERATOR, 2, 150000, ModItems.ELECTRIC_MOTOR, 1, ModItems.POWER_CORD, 2);
        cost(HideoutModuleType.GENERATOR, 3, 400000, ModItems.PHASE_CONTROL_RELAY, 2, ModItems.CAR_BATTERY, 1);
        prerequisite(HideoutModuleType.GENERATOR, 2, HideoutModuleType.VENTS, 1);
        prerequisite(HideoutModuleType.GENERATOR, 3, HideoutModuleType.SECURITY, 2);
        // Generator level 3 needs both a module and a trader, so getTraderRequirement returns one
        // entry for it and null for levels 1 and 2.
        trader(HideoutModuleType.GENERATOR, 3, "mechanic", 2);

        // ── Workbench ──
        cost(HideoutModuleType.WORKBENCH, 1, 10000, ModItems.BOLTS, 2, ModItems.SCREW_NUTS, 2);
        cost(HideoutModuleType.WORKBENCH, 2, 80000, ModItems.TOOLSET, 1, ModItems.WD40, 2);
        cost(HideoutModuleType.WORKBENCH, 3, 250000, ModItems.WEAPON_PARTS, 3, ModItems.PLIERS_ELITE, 1);
        prerequisite(HideoutModuleType.WORKBENCH, 2, HideoutModuleType.GENERATOR, 1);
        prerequisite(HideoutModuleType.WORKBENCH, 3, HideoutModuleType.ILLUMINATION, 2);
        trader(HideoutModuleType.WORKBENCH, 2, "mechanic", 2);
        trader(HideoutModuleType.WORKBENCH, 3, "mechanic", 3);

        // ── Med Station ──
        cost(HideoutModuleType.MED_STATION, 1, 20000, ModItems.BANDAGE, 3, ModItems.ANALGIN, 1);
        cost(HideoutModuleType.MED_STATION, 2, 100000, ModItems.MEDICAL_TOOLS, 1, ModItems.DISPOSABLE_SYRINGE, 2);
        cost(HideoutModuleType.MED_STATION, 3, 300000, ModItems.OPHTHALMOSCOPE, 1, ModItems.MEDICAL_BLOODSET, 2);
        prerequisite(HideoutModuleType.MED_STATION, 2, HideoutModuleType.GENERATOR, 1);
        prerequisite(HideoutModuleType.MED_STATION, 3, HideoutModuleType.VENTS, 2);
        trader(HideoutModuleType.MED_STATION, 2, "therapist", 2);
        trader(HideoutModuleType.MED_STATION, 3, "therapist", 3);

        // ── Nutrition Unit ──
        cost(HideoutModuleType.KITCHEN, 1, 25000, ModItems.WATER_FILTER, 1, ModItems.CANNED_BEEF_STEW_SMALL, 2);
        cost(HideoutModuleType.KITCHEN, 2, 120000, ModItems.CORRUGATED_HOSE, 2, ModItems.PRESSURE_GAUGE, 1);
        cost(HideoutModuleType.KITCHEN, 3, 350000, ModItems.ELECTRIC_MOTOR, 1, ModItems.RADIATOR_HELIX, 2);
        prerequisite(HideoutModuleType.KITCHEN, 2, HideoutModuleType.WATER_COLLECTOR, 1);
        prerequisite(HideoutModuleType.KITCHEN, 3, HideoutModuleType.GENERATOR, 2);
        trader(HideoutModuleType.KITCHEN, 3, "jaeger", 2);

        // ── Lavatory ──
        cost(HideoutModuleType.LAVATORY, 1, 5000, ModItems.TOILET_PAPER, 1, ModItems.SOAP, 1);
        cost(HideoutModuleType.LAVATORY, 2, 60000, ModItems.CORRUGATED_HOSE, 2, ModItems.DUCT_TAPE, 2);
        cost(HideoutModuleType.LAVATORY, 3, 200000, ModItems.ELECTRIC_MOTOR, 1, ModItems.SILICONE_TUBE, 2);
        prerequisite(HideoutModuleType.LAVATORY, 2, HideoutModuleType.WATER_COLLECTOR, 1);
        prerequisite(HideoutModuleType.LAVATORY, 3, HideoutModuleType.GENERATOR, 2);

        // ── Stash (level 1 is the starting stash) ──
        cost(HideoutModuleType.STASH, 2, 250000);
        // Stash upgrades cost rubles only: getCost(STASH, 3) gives a single stack of 1000000
        // rubles. STASH level 1 has no entry, so it gives an empty list.
        cost(HideoutModuleType.STASH, 3, 1000000);
        cost(HideoutModuleType.STASH, 4, 2500000);
        trader(HideoutModuleType.STASH, 3, "prapor", 2);
        trader(HideoutModuleType.STASH, 4, "prapor", 3);

        // ── Vents ──
        cost(HideoutModuleType.VENTS, 1, 15000, ModItems.CORRUGATED_HOSE, 1, ModItems.DUCT_TAPE, 1);
        cost(HideoutModuleType.VENTS, 2, 80000, ModItems.CPU_FAN, 2, ModItems.INSULATING_TAPE, 2);
        cost(HideoutModuleType.VENTS, 3, 200000, ModItems.ELECTRIC_MOTOR, 1, ModItems.MILITARY_CORRUGATED_TUBE, 1);
        prerequisite(HideoutModuleType.VENTS, 2, HideoutModuleType.GENERATOR, 1);
        prerequisite(HideoutModuleType.VENTS, 3, HideoutModuleType.GENERATOR, 2);

        // ── Air Filtering Unit ──
        cost(HideoutModuleType.AIR_FILTERING, 1, 500000, ModItems.FP100_FILTER_ABSORBER, 1, ModItems.MILITARY_CORRUGATED_TUBE, 2);
        // Air Filtering level 1 has a trader requirement here, but its build prerequisites come
        // from HideoutModuleType.
        trader(HideoutModuleType.AIR_FILTERING, 1, "skier", 3);

        // ── Intelligence Center ──
        cost(HideoutModuleType.INTELLIGENCE_CENTER, 1, 80000, ModItems.DIARY, 1, ModItems.SLIM_DIARY, 1);
        cost(HideoutModuleType.INTELLIGENCE_CENTER, 2, 300000, ModItems.MILITARY_FLASH_DRIVE, 1, ModItems.PC_CPU, 2);
        cost(HideoutModuleType.INTELLIGENCE_CENTER, 3, 800000, ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR, 1, ModItems.MILITARY_COFDM_TRANSMITTER, 1);
        prerequisite(HideoutModuleType.INTELLIGENCE_CENTER, 3, HideoutModuleType.GENERATOR, 3);
        trader(HideoutModuleType.INTELLIGENCE_CENTER, 2, "skier", 2);
        trader(HideoutModuleType.INTELLIGENCE_CENTER, 3, "peacekeeper", 3);

        // ── Bitcoin Farm ──
        cost(HideoutModuleType.BITCOIN_FARM, 1, 400000, ModItems.CPU_FAN, 5, ModItems.POWER_SUPPLY_UNIT, 5);
        cost(HideoutModuleType.BITCOIN_FARM, 2, 800000, ModItems.PRINTED_CIRCUIT_BOARD, 5, ModItems.SSD_DRIVE, 2);
        cost(HideoutModuleType.BITCOIN_FARM, 3, 1500000, ModItems.PHASED_ARRAY_ELEMENT, 2, ModItems.VPX_FLASH_STORAGE_MODULE, 1);
        prerequisite(HideoutModuleType.BITCOIN_FARM, 2, HideoutModuleType.GENERATOR, 3);
        // Bitcoin Farm level 3 depends on Solar Power level 1, which itself needs mechanic at
        // loyalty 3.
        prerequisite(HideoutModuleType.BITCOIN_FARM, 3, HideoutModuleType.SOLAR_POWER, 1);
        trader(HideoutModuleType.BITCOIN_FARM, 1, "mechanic", 2);

        // ── Water Collector ──
        cost(HideoutModuleType.WATER_COLLECTOR, 1, 30000, ModItems.CORRUGATED_HOSE, 2, ModItems.SILICONE_TUBE, 1);
        cost(HideoutModuleType.WATER_COLLECTOR, 2, 120000, ModItems.WATER_FILTER, 2, ModItems.PRESSURE_GAUGE, 1);
        cost(HideoutModuleType.WATER_COLLECTOR, 3, 350000, ModItems.ELECTRIC_MOTOR, 1, ModItems.PIPE_GRIP_WRENCH, 1);
        prerequisite(HideoutModuleType.WATER_COLLECTOR, 2, HideoutModuleType.GENERATOR, 1);
        prerequisite(HideoutModuleType.WATER_COLLECTOR, 3, HideoutModuleType.GENERATOR, 2);

        // ── Rest Space ──
        cost(HideoutModuleType.REST_SPACE, 1, 15000, ModItems.PACK_OF_NAILS, 2, ModItems.BOLTS, 1);
        cost(HideoutModuleType.REST_SPACE, 2, 90000, ModItems.WORKING_LCD, 1, ModItems.POWER_CORD, 1);
        cost(HideoutModuleType.REST_SPACE, 3, 250000, ModItems.DVD_DRIVE, 1, ModItems.PC_CPU, 1);
        prerequisite(HideoutModuleType.REST_SPACE, 2, HideoutModuleType.GENERATOR, 1);
        prerequisite(HideoutModuleType.REST_SPACE, 3, HideoutModuleType.HEATING, 2);

        // ── Illumination ──
        cost(HideoutModuleType.ILLUMINATION, 1, 5000, ModItems.CLASSIC_MATCHES, 2);
        cost(HideoutModuleType.ILLUMINATION, 2, 40000, ModItems.LIGHT_BULB, 3, ModItems.POWER_CORD, 1);
        cost(HideoutModuleType.ILLUMINATION, 3, 120000, ModItems.ENERGY_SAVING_LAMP, 3, ModItems.BUNDLE_OF_WIRES, 2);
        prerequisite(HideoutModuleType.ILLUMINATION, 2, HideoutModuleType.GENERATOR, 1);

        // ── Shooting Range ──
        cost(HideoutModuleType.SHOOTING_RANGE, 1, 30000, ModItems.PACK_OF_NAILS, 3, ModItems.BOLTS, 2);
        cost(HideoutModuleType.SHOOTING_RANGE, 2, 150000, ModItems.METAL_SPARE_PARTS, 3, ModItems.WEAPON_PARTS, 1);
        cost(HideoutModuleType.SHOOTING_RANGE, 3, 400000, ModItems.ELECTRIC_MOTOR, 1, ModItems.MILITARY_CABLE, 2);
        prerequisite(HideoutModuleType.SHOOTING_RANGE, 2, HideoutModuleType.ILLUMINATION, 2);
        prerequisite(HideoutModuleType.SHOOTING_RANGE, 3, HideoutModuleType.GENERATOR, 2);
        trader(HideoutModuleType.SHOOTING_RANGE, 3, "prapor", 3);

        // ── Booze Generator ──
        cost(HideoutModuleType.BOOZE_GENERATOR, 1, 300000, ModItems.CORRUGATED_HOSE, 3, ModItems.PRESSURE_GAUGE, 2);

        // ── Cultist Circle ──
        cost(HideoutModuleType.CULTIST_CIRCLE, 1, 50000, ModItems.DRY_FUEL, 2, ModItems.HUNTING_MATCHES, 2);
        cost(HideoutModuleType.CULTIST_CIRCLE, 2, 200000, ModItems.ANTIQUE_TEAPOT, 1, ModItems.CAT_FIGURINE, 1);
        cost(HideoutModuleType.CULTIST_CIRCLE, 3, 600000, ModItems.GOLDEN_ROOSTER_FIGURINE, 1, ModItems.GOLD_SKULL_RING, 1);

        // ── Defective Wall (six stages of repair) ──
        for (int level = 1; level <= 6; level++) {
            // Rubles and screws grow with the stage: stage 4 costs 80000 rubles, 4 packs of screws
            // and 1 cold welding, and stage 6 costs 120000 rubles and 6 packs.
            cost(HideoutModuleType.DEFECTIVE_WALL, level, 20000 * level,
                    ModItems.PACK_OF_SCREWS, level, ModItems.POXERAM_COLD_WELDING, 1);
        }

        // ── Gear Rack ──
        cost(HideoutModuleType.GEAR_RACK, 1, 100000, ModItems.BOLTS, 4, ModItems.PACK_OF_SCREWS, 2);
        // Only one item pair here, so level 2 is rubles plus 4 metal spare parts.
        cost(HideoutModuleType.GEAR_RACK, 2, 250000, ModItems.METAL_SPARE_PARTS, 4);
        cost(HideoutModuleType.GEAR_RACK, 3, 500000, ModItems.METAL_SPARE_PARTS, 6, ModItems.RATCHET_WRENCH, 1);
        trader(HideoutModuleType.GEAR_RACK, 3, "ragman", 3);

        // ── Hall of Fame ──
        cost(HideoutModuleType.HALL_OF_FAME, 1, 100000, ModItems.DOGTAG_CASE, 1);
        cost(HideoutModuleType.HALL_OF_FAME, 2, 300000, ModItems.BRONZE_LION_FIGURINE, 1, ModItems.HORSE_FIGURINE, 1);
        cost(HideoutModuleType.HALL_OF_FAME, 3, 800000, ModItems.GOLDEN_NECK_CHAIN, 2, ModItems.ROLER_SUBMARINER_WATCH, 1);
        prerequisite(HideoutModuleType.HALL_OF_FAME, 2, HideoutModuleType.ILLUMINATION, 2);
        prerequisite(HideoutModuleType.HALL_OF_FAME, 3, HideoutModuleType.GENERATOR, 3);

        // ── Heating ──
        cost(HideoutModuleType.HEATING, 1, 10000, ModItems.DRY_FUEL, 1, ModItems.CLASSIC_MATCHES, 1);
        cost(HideoutModuleType.HEATING, 2, 60000, ModItems.RADIATOR_HELIX, 2, ModItems.BUNDLE_OF_WIRES, 1);
        cost(HideoutModuleType.HEATING, 3, 200000, ModItems.ELECTRIC_MOTOR, 1, ModItems.RADIATOR_HELIX, 3);
        prerequisite(HideoutModuleType.HEATING, 2, HideoutModuleType.GENERATOR, 1);
        prerequisite(HideoutModuleType.HEATING, 3, HideoutModuleType.GENERATOR, 2);

        // ── Gym ──
        cost(HideoutModuleType.GYM, 1, 400000, ModItems.FIERCE_BLOW_SLEDGEHAMMER, 1, ModItems.METAL_SPARE_PARTS, 4);

        // ── Library ──
        cost(HideoutModuleType.LIBRARY, 1, 300000, ModItems.TECH_MANUAL, 2, ModItems.BAKEEZY_COOK_BOOK, 1);

        // ── Scav Case ──
        cost(HideoutModuleType.SCAV_CASE, 1, 950000);
        // Scav Case costs rubles only, and prapor loyalty 2 is its one other gate in these tables.
        trader(HideoutModuleType.SCAV_CASE, 1, "prapor", 2);

        // ── Solar Power ──
        cost(HideoutModuleType.SOLAR_POWER, 1, 1000000, ModItems.PHASE_CONTROL_RELAY, 4, ModItems.MILITARY_POWER_FILTER, 2);
        trader(HideoutModuleType.SOLAR_POWER, 1, "mechanic", 3);

        // ── Weapon Rack ──
        cost(HideoutModuleType.WEAPON_RACK, 1, 60000, ModItems.BOLTS, 3, ModItems.PACK_OF_SCREWS, 2);
        cost(HideoutModuleType.WEAPON_RACK, 2, 150000, ModItems.METAL_SPARE_PARTS, 3);
        cost(HideoutModuleType.WEAPON_RACK, 3, 350000, ModItems.WEAPON_PARTS, 2, ModItems.RATCHET_WRENCH, 1);

        // ── Christmas Tree ──
        cost(HideoutModuleType.CHRISTMAS_TREE, 1, 0, ModItems.CHRISTMAS_TREE_ORNAMENT_RED, 1,
                ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER, 1, ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET, 1);
    }

    /** Materials for reaching {@code level}; empty when the level is free. */
    public static List<ItemStack> getCost(HideoutModuleType module, int level) {
        // The suppliers run on every call, so each caller gets new stacks it may consume or change
        // without touching the table. Example: SECURITY level 1 gives 5000 rubles, 2 bolts and 2
        // packs of nails, in that order.
        List<ItemStack> out = new ArrayList<>();
        for (Supplier<ItemStack> s : COSTS.getOrDefault(key(module, level), List.of())) {
            out.add(s.get());
        }
        return out;
    }

    /** Modules that must be built first: the module's own list for level 1, the table above for the rest. */
    public static HideoutModuleType.Prerequisite[] getPrerequisites(HideoutModuleType module, int level) {
        // Level 0 or below also takes this branch. The clone keeps callers from changing the
        // module's own array.
        if (level <= 1) return module.getPrerequisites().clone();
        // A level with no entry gives an empty array, meaning no prerequisites.
        return PREREQUISITES.getOrDefault(key(module, level), List.of())
                .toArray(new HideoutModuleType.Prerequisite[0]);
    }

    /** True when every module of {@link #getPrerequisites} is at or above its level. */
    public static boolean arePrerequisitesMet(HideoutData hideout, HideoutModuleType module, int level) {
        // An empty prerequisite array gives true. Example: WORKBENCH level 3 needs ILLUMINATION 2,
        // so a hideout whose illumination is at level 1 gets false.
        for (HideoutModuleType.Prerequisite prereq : getPrerequisites(module, level)) {
            if (hideout.getModuleLevel(prereq.module()) < prereq.level()) return false;
        }
        return true;
    }

    /** Trader loyalty levels needed for {@code level}, or null when there are none. */
    public static TraderRequirement[] getTraderRequirement(HideoutModuleType module, int level) {
        List<TraderRequirement> list = TRADERS.get(key(module, level));
        // Null, not an empty array, for a level with no entry, unlike getCost and
        // getPrerequisites, so callers must check for null. Each call builds a new array.
        return list == null ? null : list.toArray(new TraderRequirement[0]);
    }
}
