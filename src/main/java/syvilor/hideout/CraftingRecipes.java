/*
 * Defines every hideout crafting recipe in one static table keyed by recipe id, and formats recipe
 * durations for display. initRecipes must run once before getAll or byId return anything: until
 * then the table is empty, so getAll gives an empty list and byId gives null. Each register call
 * reorders its arguments into a CraftingRecipe and stores it under its id. The map keeps insertion
 * order, so getAll lists recipes in the order they are written below. Durations are whole seconds,
 * and the two format methods turn them into a clock form or a minutes-and-seconds label.
 */
package syvilor.hideout;

import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * All hideout crafting recipes.
 * Time values are in seconds.
 */
public final class CraftingRecipes {

    /**
     * Insertion-ordered map from recipe id to recipe. If an id is registered twice, the later
     * recipe replaces the earlier one but keeps the first one's position in the order.
     */
    private static final Map<String, CraftingRecipe> RECIPES = new LinkedHashMap<>();
    /**
     * Guard that makes initRecipes run its body at most once. Later calls return at once without
     * touching the table.
     */
    private static boolean initialized = false;

    private CraftingRecipes() {}

    /**
     * Each ModItems entry is resolved with get() only when this method runs, not when the class
     * loads. The fourth register argument is passed through as the module level the recipe is tied
     * to. For example, wb_7_62x39_ps is registered with WORKBENCH at level 2.
     */
    public static void initRecipes() {
        // The flag is set before any recipe is registered, so a repeated call cannot add entries a
        // second time.
        if (initialized) return;
        initialized = true;

        // ── Workbench ──

        register("wb_ak74_mag", 60, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AK74_MAG_30.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 2),
                item(ModItems.BOLTS.get(), 2),
                item(ModItems.WEAPON_PARTS.get(), 1));

        register("wb_mp5_mag", 60, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.MP5_MAG_30.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.BOLTS.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1));

        // Ammo recipes yield a full stack from a few parts. Here, 2 screw nuts and 1 metal spare
        // part become 60 rounds after 120 seconds. formatDuration shows that time as "2:00".
        register("wb_9x19_m882", 120, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AMMO_9X19_M882.get(), 60),
                item(ModItems.SCREW_NUTS.get(), 2),
                item(ModItems.METAL_SPARE_PARTS.get(), 1));

        register("wb_9x19_pst", 120, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AMMO_9X19_PST.get(), 60),
                item(ModItems.SCREW_NUTS.get(), 2),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.WD40.get(), 1));

        register("wb_5_45_fmj", 180, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AMMO_5_45X39_FMJ.get(), 60),
                item(ModItems.SCREW_NUTS.get(), 2),
                item(ModItems.BOLTS.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1));

        register("wb_7_62x39_ps", 240, HideoutModuleType.WORKBENCH, 2,
                output(ModItems.AMMO_7_62X39_PS.get(), 60),
                item(ModItems.BOLTS.get(), 2),
                item(ModItems.SCREW_NUTS.get(), 3),
                item(ModItems.METAL_SPARE_PARTS.get(), 2));

        register("wb_5_56_m855", 300, HideoutModuleType.WORKBENCH, 2,
                output(ModItems.AMMO_5_56X45_M855.get(), 60),
                item(ModItems.BOLTS.get(), 3),
                item(ModItems.SCREW_NUTS.get(), 3),
                item(ModItems.METAL_SPARE_PARTS.get(), 2),
                item(ModItems.WD40.get(), 1));

        // Only WORKBENCH recipe registered at level 3, and the only one here with an ammo output
        // of 40 rather than 60. Its 360 seconds format as "6:00".
        register("wb_7_62x54r_lps", 360, HideoutModuleType.WORKBENCH, 3,
                output(ModItems.AMMO_7_62X54R_LPS.get(), 40),
                item(ModItems.BOLTS.get(), 4),
                item(ModItems.METAL_SPARE_PARTS.get(), 3),
                item(ModItems.WD40.get(), 2));

        // ── Medical Station ──

        register("med_bandage", 60, HideoutModuleType.MED_STATION, 1,
                output(ModItems.BANDAGE.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 2));

        register("med_analgin", 60, HideoutModuleType.MED_STATION, 1,
                output(ModItems.ANALGIN.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 1),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 1));

        register("med_ibuprofen", 90, HideoutModuleType.MED_STATION, 1,
                output(ModItems.IBUPROFEN.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 2),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 1));

        // Takes BANDAGE as an input, which med_bandage produces. Crafting one kit therefore needs
        // two bandage crafts, or bandages obtained some other way.
        register("med_car_first_aid_kit", 180, HideoutModuleType.MED_STATION, 1,
                output(ModItems.CAR_FIRST_AID_KIT.get(), 1),
                item(ModItems.BANDAGE.get(), 2),
                item(ModItems.PILE_OF_MEDS.get(), 3),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 1));

        register("med_aluminum_splint", 120, HideoutModuleType.MED_STATION, 2,
                output(ModItems.ALUMINUM_SPLINT.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1));

        register("med_augmentin", 240, HideoutModuleType.MED_STATION, 2,
                output(ModItems.AUGMENTIN.get(), 1),
                item(ModItems.SALINE_SOLUTION.get(), 1),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 2),
                item(ModItems.PILE_OF_MEDS.get(), 2));

        // Takes CAR_FIRST_AID_KIT as an input, which med_car_first_aid_kit produces. The chain
        // runs from bandages to car kit to this recipe.
        register("med_salewa", 300, HideoutModuleType.MED_STATION, 2,
                output(ModItems.SALEWA.get(), 1),
                item(ModItems.CAR_FIRST_AID_KIT.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 4),
                item(ModItems.MEDICAL_BLOODSET.get(), 1));

        // Longest MED_STATION recipe at 600 seconds. formatMinutes(600) has no leftover seconds,
        // so it returns only the minutes part, "10" with the minutes label.
        register("med_cms", 600, HideoutModuleType.MED_STATION, 3,
                output(ModItems.CMS.get(), 1),
                item(ModItems.MEDICAL_TOOLS.get(), 2),
                item(ModItems.SALINE_SOLUTION.get(), 2),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 3));

        // ── Hideout Kitchen ──

        register("kit_aquamari", 90, HideoutModuleType.KITCHEN, 1,
                output(ModItems.AQUAMARI.get(), 1),
                item(ModItems.WATER_BOTTLE.get(), 1),
                item(ModItems.SUGAR.get(), 1));

        // Output count is 3. One craft covers the 2 croutons that kit_iskra_ration consumes, with
        // 1 left over.
        register("kit_emelya_croutons", 90, HideoutModuleType.KITCHEN, 1,
                output(ModItems.EMELYA_CROUTONS.get(), 3),
                item(ModItems.INSTANT_NOODLES.get(), 1),
                item(ModItems.CAN_OF_WHITE_SALT.get(), 1));

        register("kit_max_energy", 90, HideoutModuleType.KITCHEN, 1,
                output(ModItems.MAX_ENERGY.get(), 1),
                item(ModItems.SUGAR.get(), 1),
                item(ModItems.WATER_BOTTLE.get(), 1),
                item(ModItems.MAJAICA_COFFEE_BEANS.get(), 1));

        register("kit_condensed_milk", 180, HideoutModuleType.KITCHEN, 2,
                output(ModItems.CONDENSED_MILK.get(), 1),
                item(ModItems.PACK_OF_MILK.get(), 3),
                item(ModItems.SUGAR.get(), 1));

        register("kit_iskra_ration", 240, HideoutModuleType.KITCHEN, 2,
                output(ModItems.ISKRA_RATION.get(), 1),
                item(ModItems.CANNED_BEEF_STEW_SMALL.get(), 1),
                item(ModItems.EMELYA_CROUTONS.get(), 2));

        register("kit_purified_water", 300, HideoutModuleType.KITCHEN, 2,
                output(ModItems.PURIFIED_WATER.get(), 1),
                item(ModItems.WATER_BOTTLE.get(), 2),
                item(ModItems.WATER_FILTER.get(), 1));

        // ── Lavatory ──

        register("lav_toothpaste", 60, HideoutModuleType.LAVATORY, 1,
                output(ModItems.TOOTHPASTE.get(), 1),
                item(ModItems.SODIUM_BICARBONATE.get(), 1),
                item(ModItems.CAN_OF_WHITE_SALT.get(), 1));

        register("lav_soap", 60, HideoutModuleType.LAVATORY, 1,
                output(ModItems.SOAP.get(), 1),
                item(ModItems.SODIUM_BICARBONATE.get(), 1),
                item(ModItems.CAN_OF_WHITE_SALT.get(), 2));

        register("lav_awl", 60, HideoutModuleType.LAVATORY, 1,
                output(ModItems.AWL.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1),
                item(ModItems.BOLTS.get(), 1));

        // Consumes the AWL that lav_awl produces, so the level-1 lavatory recipe feeds this
        // level-2 one.
        register("lav_sewing_kit", 180, HideoutModuleType.LAVATORY, 2,
                output(ModItems.SEWING_KIT.get(), 1),
                item(ModItems.AWL.get(), 1),
                item(ModItems.FLEECE_FABRIC.get(), 1));

        register("lav_pack_of_nails", 120, HideoutModuleType.LAVATORY, 2,
                output(ModItems.PACK_OF_NAILS.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1),
                item(ModItems.BOLTS.get(), 1));

        // Output count of 2 from 2 inputs of another tape item plus toilet paper.
        register("lav_duct_tape", 120, HideoutModuleType.LAVATORY, 2,
                output(ModItems.DUCT_TAPE.get(), 2),
                item(ModItems.KEKTAPE_DUCT_TAPE.get(), 2),
                item(ModItems.TOILET_PAPER.get(), 1));

        // ── Booze Generator ──

        register("booze_moonshine", 900, HideoutModuleType.BOOZE_GENERATOR, 1,
                output(ModItems.FIERCE_HATCHLING_MOONSHINE.get(), 1),
                item(ModItems.SUGAR.get(), 4),
                item(ModItems.WATER_BOTTLE.get(), 2));

        // ── Intelligence Center ──

        register("intel_folder", 300, HideoutModuleType.INTELLIGENCE_CENTER, 1,
                output(ModItems.INTELLIGENCE_FOLDER.get(), 1),
                item(ModItems.SLIM_DIARY.get(), 2),
                item(ModItems.DIARY.get(), 1),
                item(ModItems.TOPOGRAPHIC_SURVEY_MAPS.get(), 1));

        // 480 seconds formats as "8:00". formatMinutes gives "8" with the minutes label, since 480
        // % 60 is 0.
        register("intel_flash_drive", 480, HideoutModuleType.INTELLIGENCE_CENTER, 2,
                output(ModItems.SECURE_FLASH_DRIVE.get(), 1),
                item(ModItems.DAMAGED_HARD_DRIVE.get(), 2),
                item(ModItems.WORKING_LCD.get(), 1),
                item(ModItems.BUNDLE_OF_WIRES.get(), 2));

        register("intel_ssd", 600, HideoutModuleType.INTELLIGENCE_CENTER, 2,
                output(ModItems.SSD_DRIVE.get(), 1),
                item(ModItems.DAMAGED_HARD_DRIVE.get(), 1),
                item(ModItems.WORKING_LCD.get(), 1),
                item(ModItems.CAPACITORS.get(), 2));
    }

    /**
     * Signature order is id, duration, module, level. The CraftingRecipe constructor takes id,
     * module, level, duration, inputs, output, so the arguments are shuffled on the way through.
     * List.of copies the varargs array into an immutable list and throws on a null element.
     */
    private static void register(String id, int durationSeconds, HideoutModuleType module, int moduleLevel,
                                   ItemStack output, ItemStack... inputs) {
        RECIPES.put(id, new CraftingRecipe(id, module, moduleLevel, durationSeconds, List.of(inputs), output));
    }

    /**
     * Builds an input stack. It is identical to output and exists only so each call site reads as
     * input or result.
     */
    private static ItemStack item(Item item, int count) {
        return new ItemStack(item, count);
    }

    private static ItemStack output(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * Copies the current values into a fresh list before wrapping it. The caller gets a read-only
     * snapshot that later registrations do not change.
     */
    public static List<CraftingRecipe> getAll() {
        return Collections.unmodifiableList(new ArrayList<>(RECIPES.values()));
    }

    /**
     * Returns null for an unknown id or before initRecipes has run.
     */
    public static CraftingRecipe byId(String id) {
        return RECIPES.get(id);
    }

    /**
     * Whole minutes, a colon, then seconds padded to two digits. For example, 65 gives 1 and 5, so
     * the result is "1:05". 600 gives "10:00".
     */
    public static String formatDuration(int seconds) {
        int mins = seconds / 60;
        int secs = seconds % 60;
        return mins + ":" + (secs < 10 ? "0" : "") + secs;
    }

    /** Minutes+seconds label (e.g. "21 นาที"). */
    public static String formatMinutes(int seconds) {
        // Integer division drops the remainder, which is then appended only when non-zero. For
        // example, 90 gives 1 minute and 30, so the result has the minutes label followed by "30"
        // and the seconds label. 1260 gives 21 with no seconds, so it returns just "21" with the
        // minutes label.
        int mins = Math.max(0, seconds / 60);
        int secs = seconds % 60;
        if (secs == 0) return mins + " นาที";
        return mins + " นาที " + secs + " วิ";
    }
}
