/*
 * Implements a single-stack carried container whose 14x14 grid accepts only items from a fixed
 * loot set. The grid lives in the stack's custom data under one key. getInventory rebuilds the
 * grid from that key on every call, and saveInventory writes it back. The StashContainerItem
 * methods simply route to these helpers and to the loot check. The loot set is built once on first
 * use and then reused.
 */
package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class LuckyScavJunkBoxItem extends Item implements StashContainerItem {
    /**
     * Width and height together give 196 cells. They size every GridInventory built here and must
     * agree with the hard-coded tooltip text.
     */
    public static final int GRID_WIDTH = 14;
    public static final int GRID_HEIGHT = 14;

    /**
     * Key inside the stack's custom data compound that holds the saved grid. Renaming it means
     * grids already saved under the old key are no longer read.
     */
    private static final String INVENTORY_TAG = "junk_box_inventory";
    /**
     * Lazily filled cache of allowed item types. Because it is volatile, a set assigned by one
     * thread is visible to others once it is complete.
     */
    private static volatile Set<Item> LOOT_ITEMS;

    public LuckyScavJunkBoxItem(Properties properties) {
        // Forcing a stack size of one means each stack's custom data describes exactly one box's
        // contents.
        super(properties.stacksTo(1));
    }

    public static boolean isJunkBox(ItemStack stack) {
        return stack.is(ModItems.LUCKY_SCAV_JUNK_BOX.get());
    }

    /**
     * Membership is checked by item type only, so count and components of the content stack play
     * no part.
     */
    public static boolean isAllowedLoot(ItemStack stack) {
        return lootItems().contains(stack.getItem());
    }

    /**
     * True only when the container is a junk box and the content is outside the loot set. Any
     * other container returns false, so callers can run this check on every placement without
     * first testing the container type.
     */
    public static boolean rejectsPlacement(ItemStack containerStack, ItemStack contentStack) {
        return isJunkBox(containerStack) && !isAllowedLoot(contentStack);
    }

    // ------------------------------------------------------------------------
    // StashContainerItem implementation
    // ------------------------------------------------------------------------

    @Override
    public int getGridWidth() {
        return GRID_WIDTH;
    }

    @Override
    public int getGridHeight() {
        return GRID_HEIGHT;
    }

    @Override
    public GridInventory loadInventory(ItemStack stack, HolderLookup.Provider provider) {
        // Delegates to the static helper, so interface callers and direct static callers read the
        // same tag.
        return getInventory(stack, provider);
    }

    @Override
    public void persistInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        saveInventory(stack, inventory, provider);
    }

    @Override
    public boolean isAllowedItem(ItemStack content) {
        return isAllowedLoot(content);
    }

    /**
     * The first call fills a local set and publishes it at the end. Later calls return the cached
     * set, so any change to the lists below only takes effect in a fresh run. Suppliers are
     * resolved at that first call.
     */
    private static Set<Item> lootItems() {
        Set<Item> items = LOOT_ITEMS;
        if (items != null) {
            return items;
        }

        // The set is filled locally and assigned to the field only once complete, so readers never
        // see a half-built set.
        items = new HashSet<>();

        // Valuables.
        addAll(items,
            ModItems.GOLDEN_ROOSTER_FIGURINE,
            ModItems.BRONZE_LION_FIGURINE,
            ModItems.HORSE_FIGURINE,
            ModItems.ANTIQUE_TEAPOT,
            ModItems.CAT_FIGURINE,
            ModItems.ROLER_SUBMARINER_WATCH,
            ModItems.GOLDEN_NECK_CHAIN,
            ModItems.GOLD_SKULL_RING,
            ModItems.CHAINLET,
            ModItems.BEAR_BUDDY_PLUSH_TOY,
            ModItems.PRESS_PASS,
            ModItems.CHRISTMAS_TREE_ORNAMENT_RED,
            ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER,
            ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET
        );

        // Dogtags.
        addAll(items,
            ModItems.BEAR_DOGTAG,
            ModItems.USEC_DOGTAG
        );

        // Computer parts / electronics.
        addAll(items,
            ModItems.SSD_DRIVE,
            ModItems.SECURE_FLASH_DRIVE,
            ModItems.MILITARY_FLASH_DRIVE,
            ModItems.DAMAGED_HARD_DRIVE,
            ModItems.SECURE_MAGNETIC_TAPE_CASSETTE,
            ModItems.WORKING_LCD,
            ModItems.NIXXOR_LENS,
            ModItems.WI_FI_CAMERA,
            ModItems.CAPACITORS,
            ModItems.ELECTRIC_MOTOR,
            ModItems.POWER_SUPPLY_UNIT,
            ModItems.PHASE_CONTROL_RELAY,
            ModItems.PRINTED_CIRCUIT_BOARD,
            ModItems.PC_CPU,
            ModItems.DVD_DRIVE,
            ModItems.CPU_FAN,
            ModItems.POWER_CORD,
            ModItems.VPX_FLASH_STORAGE_MODULE,
            ModItems.PHASED_ARRAY_ELEMENT,
            ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR,
            ModItems.MILITARY_COFDM_TRANSMITTER,
            ModItems.MILITARY_GYROTACHOMETER,
            ModItems.GPS_SIGNAL_AMPLIFIER_UNIT,
            ModItems.MILITARY_POWER_FILTER,
            ModItems.MILITARY_CORRUGATED_TUBE,
            ModItems.MILITARY_BATTERY,
            ModItems.MILITARY_CABLE,
            ModItems.ADVANCED_CURRENT_CONVERTER,
            ModItems.TECH_MANUAL
        );

        // Tools & Equipment.
        addAll(items,
            ModItems.TOOLSET,
            ModItems.ELECTRIC_DRILL,
            ModItems.HAND_DRILL,
            ModItems.PIPE_GRIP_WRENCH,
            ModItems.RATCHET_WRENCH,
            ModItems.WRENCH,
            ModItems.SET_OF_FILES_MASTER,
            ModItems.LEATHERMAN_MULTITOOL,
            ModItems.NIPPERS,
            ModItems.PLIERS_ELITE,
            ModItems.ROUND_PLIERS,
            ModItems.PRESSURE_GAUGE,
            ModItems.BULBEX_CABLE_CUTTER,
            ModItems.METAL_CUTTING_SCISSORS,
            ModItems.FIERCE_BLOW_SLEDGEHAMMER,
            ModItems.SEWING_KIT,
            ModItems.AWL,
            ModItems.MEASURING_TAPE,
            ModItems.WD40,
            ModItems.BODY_ARMOR_REPAIR_KIT
        );

        // Fasteners / plumbing / adhesives.
        addAll(items,
            ModItems.BOLTS,
            ModItems.PACK_OF_NAILS,
            ModItems.PACK_OF_SCREWS,
            ModItems.SCREW_NUTS,
            ModItems.BUNDLE_OF_WIRES,
            ModItems.METAL_SPARE_PARTS,
            ModItems.TSHAPED_PLUG,
            ModItems.SILICONE_TUBE,
            ModItems.CORRUGATED_HOSE,
            ModItems.DUCT_TAPE,
            ModItems.KEKTAPE_DUCT_TAPE,
            ModItems.INSULATING_TAPE,
            ModItems.XENOMORPH_SEALING_FOAM,
            ModItems.SHUSTRILO_SEALING_FOAM,
            ModItems.POXERAM_COLD_WELDING
        );

        // Lighters, lamps, batteries and misc.
        addAll(items,
            ModItems.CRICKENT_LIGHTER,
            ModItems.SURVL_SURVIVOR_LIGHTER,
            ModItems.ZIBBO_LIGHTER,
            ModItems.CLASSIC_MATCHES,
            ModItems.HUNTING_MATCHES,
            ModItems.LIGHT_BULB,
            ModItems.ENERGY_SAVING_LAMP,
            ModItems.SPARK_PLUG,
            ModItems.ANALOG_THERMOMETER,
            ModItems.GREENBAT_BATTERY,
            ModItems.CYCLON_BATTERY,
            ModItems.CAR_BATTERY,
            ModItems.D_SIZE_BATTERY,
            ModItems.AA_BATTERY,
            ModItems.MAGNET,
            ModItems.GAS_MASK_AIR_FILTER
        );

        // Hygiene / cigarettes.
        addAll(items,
            ModItems.TOILET_PAPER,
            ModItems.TOOTHPASTE,
            ModItems.SOAP,
            ModItems.MALBORO_CIGARETTES,
            ModItems.STRIKE_CIGARETTES,
            ModItems.WILSTON_CIGARETTES,
            ModItems.APOLLO_SOYUZ_CIGARETTES
        );

        // Chemicals, explosives and misc.
        addAll(items,
            ModItems.ALKALINE_CLEANER,
            ModItems.SODIUM_BICARBONATE,
            ModItems.CHIMNEY_DRAIN_CLEANER,
            ModItems.PAID_ANTI_ROACH_SPRAY,
            ModItems.CAN_OF_WHITE_SALT,
            ModItems.PLEXIGLASS,
            ModItems.PARACORD,
            ModItems.FIREKLEAN_GUN_LUBE,
            ModItems.CAN_OF_THERMITE,
            ModItems.WATER_FILTER,
            ModItems.DRY_FUEL,
            ModItems.GUNPOWDER_KITE,
            ModItems.OFZ_SHELL,
            ModItems.UZRGM_GRENADE_FUZE,
            ModItems.TP200_TNT_BRICK,
            ModItems.WEAPON_PARTS,
            ModItems.FP100_FILTER_ABSORBER,
            ModItems.RADIATOR_HELIX
        );

        // Fabrics.
        addAll(items,
            ModItems.CORDURA_POLYAMIDE_FABRIC,
            ModItems.ARAMID_FIBER_FABRIC,
            ModItems.RIPSTOP_FABRIC,
            ModItems.FLEECE_FABRIC
        );

        // Documents.
        addAll(items,
            ModItems.INTELLIGENCE_FOLDER,
            ModItems.TOPOGRAPHIC_SURVEY_MAPS,
            ModItems.FACTORY_PLAN_MAP,
            ModItems.DIARY,
            ModItems.SLIM_DIARY,
            ModItems.BAKEEZY_COOK_BOOK

        );

        // Medical supplies.
        addAll(items,
            ModItems.DISPOSABLE_SYRINGE,
            ModItems.PILE_OF_MEDS,
            ModItems.OLOLO_MULTIVITAMINS,
            ModItems.SALINE_SOLUTION,
            ModItems.MEDICAL_TOOLS,
            ModItems.MEDICAL_BLOODSET,
            ModItems.OPHTHALMOSCOPE,
            ModItems.LEDX_SKIN_TRANSILLUMINATOR
        );

        LOOT_ITEMS = items;
        return items;
    }

    @SafeVarargs
    private static void addAll(Set<Item> target, Supplier<? extends Item>... suppliers) {
        for (Supplier<? extends Item> supplier : suppliers) {
            Item item = supplier.get();
            // A supplier that yields null is skipped, so the set never holds null and lookups stay
            // simple.
            if (item != null) {
                target.add(item);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Literal text rather than values derived from the constants: 14 times 14 gives the 196
        // shown.
        tooltip.add(Component.literal("14x14 internal grid (196 slots) for loot items only"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    public static GridInventory getInventory(ItemStack stack, HolderLookup.Provider provider) {
        // A fresh empty grid is created on every call. Edits to the returned grid persist only
        // after saveInventory writes them back to the stack.
        GridInventory inventory = new GridInventory(GRID_WIDTH, GRID_HEIGHT);
        // A stack without custom data falls back to the empty component, so the code below needs
        // no null check.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        // When the key is absent, as on a new box, the empty grid is returned unchanged.
        if (root.contains(INVENTORY_TAG)) {
            inventory.loadNBT(root.getCompound(INVENTORY_TAG), provider);
        }
        return inventory;
    }

    public static void saveInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        CompoundTag inventoryTag = inventory.saveNBT(provider);
        // The existing custom data is copied and extended rather than replaced, so other keys
        // stored there survive the save.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = data.copyTag();
        root.put(INVENTORY_TAG, inventoryTag);
        // Replacing the whole component is what makes the change visible on the stack, since the
        // copied tag is detached from it.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
