/*
 * Builds randomized loot in two ways: filling a grid container from its configured loot table, and
 * assembling the item list for a scav body. For containers, generate shuffles the table,
 * applyEntry turns each entry into a stack, and tryAdd rolls the entry's chance and places the
 * stack into the GridInventory. A running budget keeps the count of placed grid items at
 * MAX_LOOT_ITEMS or below, and a weapon entry can spend a second slot on a loaded spare magazine.
 * For bodies, rollScavBodyLoot makes independent percentage rolls for gear, exactly one loaded
 * weapon and supplies, then adds a medical item if none was rolled and wears down equipment
 * durability. Every random choice draws from the caller's Random in a fixed order, so reordering
 * any roll changes what a seeded Random produces.
 */
package syvilor.loot;

import syvilor.component.ModDataComponents;
import syvilor.config.LootContainerConfigManager;
import syvilor.config.LootTableConfigManager;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.ModItems;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.items.weaponmod.ModHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Populates containers using {@link LootTableConfigManager}: each container
 * receives at most {@link #MAX_LOOT_ITEMS} items from the configured table,
 * and at least {@link #MIN_LOOT_ITEMS} when any entry can be placed.
 */
public class ContainerLootGenerator {

    /**
     * Threshold for the fallback pass in generate: the guaranteed pass runs only when the
     * chance-based pass placed fewer than this many items, which with a value of 1 means it placed
     * nothing.
     */
    private static final int MIN_LOOT_ITEMS = 1;
    /**
     * Upper bound on grid items placed by the chance-based pass. It is passed down as a budget, so
     * a weapon entry that would also add a magazine gets only its gun when one slot is left.
     */
    private static final int MAX_LOOT_ITEMS = 2;
    /**
     * Scales the entry chance of food, drink and medical items found in containers.
     */
    private static final double CONTAINER_CONSUMABLE_CHANCE_MULTIPLIER = 0.60;

    // Percent chances for optional parts and scav weapon choices.
    private static final int MP5_MFI_HK_MOUNT_CHANCE = 20;
    /**
     * Rolled only after the mount roll succeeds, so an MP5 carries the optic in about 20% of 35%,
     * roughly 7% of cases.
     */
    private static final int MP5_XPS3_2_CHANCE = 35;
    /**
     * Percent chance that a scav OP-SKS gets the dovetail mount installed before it is loaded.
     */
    private static final int OPSKS_DOVETAIL_CHANCE = 25;
    /**
     * Percent chance that a scav AKS-74U has its handguard slot cleared and refilled with the B11
     * handguard.
     */
    private static final int AKS74U_B11_HANDGUARD_CHANCE = 20;
    /**
     * Applies only when the 25% rig roll succeeded, so about 0.25 × 0.70 = 17.5% of scav bodies
     * get a magazine-fed weapon; all others get one from the internal-feed pool.
     */
    private static final int RIG_MAG_WEAPON_CHANCE = 70;
    /**
     * Percent chance that a scav Mosin has the "mosin_sniper" preset applied before its magazine
     * is filled.
     */
    private static final int MOSIN_SNIPER_PRESET_CHANCE = 2;

    // Percent chances for the alternative round type in scav weapons.
    private static final int SLUG_CHAMBER_CHANCE = 15;
    /**
     * Percent chance that a scav pistol-calibre weapon or pistol magazine is loaded with the M882
     * round id instead of the PST gzh id.
     */
    private static final int M882_CHAMBER_CHANCE = 35;

    /** Fill a container with its configured sparse loot. */
    public static void generate(LootContainerType type, GridInventory inv, Random rand) {
        // The table is copied into a new list so that the shuffle below reorders only this copy
        // and never the list held by the config manager.
        List<LootTableConfigManager.LootEntry> entries = new ArrayList<>(LootTableConfigManager.getTable(type));
        // The shuffle gives every entry an equal chance of being considered before the budget runs
        // out. Without it, entries listed first in the config would take the two slots most often.
        Collections.shuffle(entries, rand);

        // Counts grid items actually placed, not entries that passed their roll. A weapon entry
        // can add 2 here: the gun plus its magazine.
        int placed = 0;
        for (LootTableConfigManager.LootEntry e : entries) {
            if (placed >= MAX_LOOT_ITEMS) break;
            // Remaining budget, for example 2 before anything is placed and 1 after a single item.
            // A weapon with a magazine therefore only gets both when it is the first entry to
            // succeed.
            int remaining = MAX_LOOT_ITEMS - placed;
            placed += applyEntry(type, inv, e, rand, false, remaining);
        }

        // Nothing rolled: place the first entry that fits, ignoring its chance.
        if (placed < MIN_LOOT_ITEMS) {
            // The fallback walks the same shuffled order. It can still place nothing if every
            // entry resolves to air or the inventory has no room, and then the container stays
            // empty.
            for (LootTableConfigManager.LootEntry e : entries) {
                // A budget of 1 means a guaranteed weapon entry places only the gun, never its
                // spare magazine.
                if (applyEntry(type, inv, e, rand, true, 1) > 0) {
                    break;
                }
            }
        }
    }

    /**
     * Returns how many grid items this entry placed, from 0 up to budget. With guaranteed set, the
     * percentage roll is skipped but placement can still fail. Entries resolving to air return 0
     * before any random draw.
     */
    private static int applyEntry(
            LootContainerType type,
            GridInventory inv,
            LootTableConfigManager.LootEntry e,
            Random rand,
            boolean guaranteed,
            int budget
    ) {
        int added = switch (e.kind()) {
            case ITEM -> {
                Item item = resolveItem(e.item());
                // An unresolvable id yields 0 here without rolling, so a bad config entry never
                // consumes randomness or budget.
                if (item == Items.AIR) {
                    yield 0;
                }
                ItemStack stack;
                // A firearm listed as a plain ITEM is still built as a loaded loot weapon and its
                // count range is ignored. Unlike the WEAPON kind, it never gets a spare magazine.
                if (item instanceof FirearmItem gun) {
                    stack = createLootWeapon(item, rand);
                } else {
                    // Non-weapon items take their stack size from the entry's inclusive count
                    // range.
                    int count = rollCount(e, rand);
                    stack = new ItemStack(item, count);
                }
                yield tryAdd(type, inv, stack, e.chance(), rand, guaranteed, budget);
            }
            case WEAPON -> {
                Item item = resolveItem(e.item());
                if (item == Items.AIR) {
                    yield 0;
                }
                ItemStack gun = createLootWeapon(item, rand);
                // WEAPON entries go through the two-step path: roll and place the gun, then
                // possibly a loaded magazine with whatever budget is left.
                yield tryAddWeaponWithLoadedMag(type, inv, gun, e.chance(), rand, guaranteed, budget);
            }
            case AMMO -> {
                // AMMO entries pass the count range as a minimum and a span width. For example,
                // countMin 10 and countMax 30 give a span of 21.
                ItemStack stack = LootValueTier.rollAmmo(rand, e.countMin(), e.countMax() - e.countMin() + 1);
                yield tryAdd(type, inv, stack, e.chance(), rand, guaranteed, budget);
            }
            // Each currency kind builds its stack through the currency item's own create factory
            // with the rolled count, and is then rolled and placed like any other item.
            case RUBLES -> tryAdd(type, inv, RublesItem.create(rollCount(e, rand)), e.chance(), rand, guaranteed, budget);
            case USD -> tryAdd(type, inv, USDItem.create(rollCount(e, rand)), e.chance(), rand, guaranteed, budget);
            case BSCOIN -> tryAdd(type, inv, BScoinItem.create(rollCount(e, rand)), e.chance(), rand, guaranteed, budget);
        };
        return added;
    }

    /**
     * Maps a config id string to an item. A null or empty id, an unparseable id or a null registry
     * result all come back as Items.AIR, so callers test one sentinel.
     */
    private static Item resolveItem(String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return Items.AIR;
        }
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) {
            return Items.AIR;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        return item != null ? item : Items.AIR;
    }

    /**
     * Inclusive random count. For example, min 2 and max 5 gives 2 + nextInt(4), so 2 to 5. When
     * max is not above min, min is returned unchanged.
     */
    private static int rollCount(LootTableConfigManager.LootEntry e, Random rand) {
        if (e.countMax() <= e.countMin()) {
            return e.countMin();
        }
        return e.countMin() + rand.nextInt(e.countMax() - e.countMin() + 1);
    }

    /**
     * Rolls and places one stack and returns 1 on success, otherwise 0. The budget check comes
     * first so that an exhausted budget draws no random number. The chance is a percent:
     * nextInt(100) gives 0 to 99, so a chance of 100 always passes. A passed roll can still return
     * 0 when addItem finds no room for the item's grid footprint.
     */
    private static int tryAdd(LootContainerType type, GridInventory inv, ItemStack stack, int chance, Random rand, boolean guaranteed, int budget) {
        if (budget <= 0) return 0;
        if (!guaranteed && rand.nextInt(100) >= effectiveEntryChance(type, stack, chance)) {
            return 0;
        }
        // The grid footprint comes from the size registry by item, not from the stack, so stack
        // count does not change the space a stack occupies.
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
        return inv.addItem(new GridItem(stack, size.width(), size.height())) ? 1 : 0;
    }

    /**
     * Applies the per-container adjustment first, then scales food, drink and medical items by
     * 0.60, rounding and flooring at 1. For example, an adjusted 50 becomes 30, and an adjusted 1
     * gives 0.6, which rounds to 1.
     */
    private static int effectiveEntryChance(LootContainerType type, ItemStack stack, int baseChance) {
        int containerAdjusted = LootContainerConfigManager.effectiveChance(type, baseChance);
        if (!isContainerConsumable(stack)) {
            return containerAdjusted;
        }
        return Math.max(1, (int) Math.round(containerAdjusted * CONTAINER_CONSUMABLE_CHANCE_MULTIPLIER));
    }

    /**
     * An empty or null stack is never treated as a consumable. Otherwise the item's registered
     * category must be one of the five food, drink or medical categories below.
     */
    private static boolean isContainerConsumable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ItemCategory category = ItemCategoryRegistry.getCategory(stack.getItem());
        return category == ItemCategory.FOOD
                || category == ItemCategory.DRINK
                || category == ItemCategory.Medkit
                || category == ItemCategory.Pills
                || category == ItemCategory.Injury_treatment;
    }

    /**
     * The gun's roll uses effectiveEntryChance, while the magazine has its own fixed base chance.
     * If the gun is not placed, no magazine roll happens and no budget is spent.
     */
    private static int tryAddWeaponWithLoadedMag(LootContainerType type, GridInventory inv, ItemStack weapon, int chance, Random rand, boolean guaranteed, int budget) {
        int placed = tryAdd(type, inv, weapon, chance, rand, guaranteed, budget);
        if (placed == 0) return 0;
        // The spare magazine roll skips the consumable penalty.
        budget -= placed;
        // With a budget of 1 (the last slot, or the guaranteed fallback), the function stops after
        // the gun.
        if (budget <= 0) return placed;
        // The magazine's base percent chance goes through the container adjustment only, and uses
        // the same guaranteed flag as the gun.
        placed += tryAddLoadedMagForWeapon(type, inv, weapon, 65, rand, guaranteed, budget);
        return placed;
    }

    /**
     * The chance roll comes before the firearm and magazine checks, so a random number is drawn
     * even when the weapon has no magazine item.
     */
    private static int tryAddLoadedMagForWeapon(LootContainerType type, GridInventory inv, ItemStack weapon, int chance, Random rand, boolean guaranteed, int budget) {
        if (budget <= 0) return 0;
        if (!guaranteed && rand.nextInt(100) >= LootContainerConfigManager.effectiveChance(type, chance)) return 0;
        if (!(weapon.getItem() instanceof FirearmItem gun)) return 0;
        Item magItem = gun.getMagazineItem();
        if (magItem == null) return 0;
        // An empty magazine stack counts as nothing placed.
        ItemStack mag = createLoadedMagazine(magItem, rand);
        if (mag.isEmpty()) return 0;
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(mag.getItem());
        return inv.addItem(new GridItem(mag, size.width(), size.height())) ? 1 : 0;
    }

    /**
     * Builds a container weapon. Default mods are installed, one round id is picked per weapon,
     * and the magazine is filled with a third to all of its capacity. For example, a capacity of
     * 30 gives minRounds 10 and 10 + nextInt(21), so 10 to 30. A capacity of 5 gives 1 to 5. A
     * non-firearm item is returned as a plain one-count stack.
     */
    public static ItemStack createLootWeapon(Item item, Random rand) {
        ItemStack weapon = new ItemStack(item);
        if (!(item instanceof FirearmItem gun)) {
            return weapon;
        }
        gun.installDefaultMods(weapon);
        String roundId = rollWeaponRoundId(item, gun, rand);
        // The floor of 1 keeps nextInt's argument positive when getMaxMagazine reports 0 or less,
        // which yields exactly one round.
        int maxMag = Math.max(1, gun.getMaxMagazine());
        int minRounds = Math.max(1, maxMag / 3);
        int rounds = minRounds + rand.nextInt(maxMag - minRounds + 1);
        List<String> magazine = new ArrayList<>();
        // Every round in the magazine uses the same id, so a weapon never mixes ammo types.
        for (int i = 0; i < rounds; i++) {
            magazine.add(roundId);
        }
        gun.setMagazineRounds(weapon, magazine);
        gun.setMagazineLoaded(weapon, true);
        // chamberFromMag runs last, after the rounds and the loaded flag are set. The scav
        // constructors below use the same order.
        gun.chamberFromMag(weapon);
        return weapon;
    }

    /**
     * Only M9A3Mag17Item magazines receive rolled rounds. Any other magazine item is returned as
     * its default instance, and the stack created above goes unused in that case. A capacity of 17
     * gives minRounds 5 and 5 + nextInt(13), so 5 to 17 rounds.
     */
    private static ItemStack createLoadedMagazine(Item magItem, Random rand) {
        ItemStack mag = new ItemStack(magItem);
        if (!(magItem instanceof M9A3Mag17Item typedMag)) {
            return magItem.getDefaultInstance();
        }
        int capacity = typedMag.getCapacity();
        int minRounds = Math.max(1, capacity / 3);
        int rounds = minRounds + rand.nextInt(capacity - minRounds + 1);
        String roundId = rollMagazineRoundId(magItem, rand);
        List<String> magazine = new ArrayList<>();
        for (int i = 0; i < rounds; i++) {
            magazine.add(roundId);
        }
        M9A3Mag17Item.setRounds(mag, magazine);
        return mag;
    }

    /**
     * Picks the round id by comparing the magazine against registered item instances by identity.
     * The order of checks matters only for the fallthrough to pistol rounds.
     */
    private static String rollMagazineRoundId(Item magItem, Random rand) {
        if (magItem == ModItems.AKM_MAG_30.get()) {
            return LootValueTier.roll762x39RoundId(rand);
        }
        if (magItem == ModItems.AK74_MAG_30.get()) {
            return LootValueTier.roll545x39RoundId(rand);
        }
        if (magItem == ModItems.SAIGA12_MAG_5.get()) {
            return rollScavShotgunRound(rand);
        }
        // Any magazine other than the rifle and shotgun magazines above gets pistol rounds.
        return rollScavPistolRound(rand);
    }

    /**
     * Each branch compares the weapon against specific registered items, and the caliber check
     * runs only after all of them fail. A 9x19mm weapon that is not named above gets the 35% M882
     * roll. Weapons matched by none of the checks get the fixed PST gzh id at the end.
     */
    private static String rollWeaponRoundId(Item weaponItem, FirearmItem gun, Random rand) {
        if (weaponItem == ModItems.AKM.get() || weaponItem == ModItems.VPO_136.get()) {
            return LootValueTier.roll762x39RoundId(rand);
        }
        if (weaponItem == ModItems.VPO_101.get()) {
            return LootValueTier.roll762x51RoundId(rand);
        }
        if (weaponItem == ModItems.VPO_209.get()) {
            return LootValueTier.roll366TkmRoundId(rand);
        }
        if (weaponItem == ModItems.SKS.get() || weaponItem == ModItems.OP_SKS.get()) {
            return LootValueTier.roll762x39RoundId(rand);
        }
        if (weaponItem == ModItems.AK74.get() || weaponItem == ModItems.AK74M.get() || weaponItem == ModItems.AKS_74U.get()) {
            return LootValueTier.roll545x39RoundId(rand);
        }
        if (weaponItem == ModItems.MP133.get() || weaponItem == ModItems.SAIGA12K.get()) {
            // Occasional slug load, otherwise buckshot.
            return rollScavShotgunRound(rand);
        }
        // The Mosin always gets the fixed LPS id with no roll, matching createLoadedMosin.
        if (weaponItem == ModItems.MOSIN.get()) {
            return "syvilor:7_62x54r_lps";
        }
        if ("9x19mm".equals(gun.getCaliber())) {
            return rollScavPistolRound(rand);
        }
        return "syvilor:9x19_pst_gzh";
    }

    /**
     * Scav spawn inventory profile: rolled gear, one weapon, supplies and at
     * least one medical item.
     */
    public static List<ItemStack> rollScavBodyLoot(Random rand) {
        // Items are appended in roll order, and every addIfRolled is an independent roll. A body
        // can therefore carry several helmets or several of the same food category at once.
        List<ItemStack> result = new ArrayList<>();
        if (rand.nextInt(100) < 35) {
            // Backpack thresholds give shares of 48, 34, 12, 4 and 2 percent. For example, a roll
            // of 85 is not below 82 but is below 94, so it yields BERKUT.
            int roll = rand.nextInt(100);
            ItemStack backpack;
            if (roll < 48) {
                backpack = new ItemStack(ModItems.SCAVBACKPACK.get());
            } else if (roll < 82) {
                backpack = new ItemStack(ModItems.MBSS_UCP.get());
            } else if (roll < 94) {
                backpack = new ItemStack(ModItems.BERKUT.get());
            } else if (roll < 98) {
                backpack = new ItemStack(ModItems.PILGRIM.get());
            } else {
                backpack = new ItemStack(ModItems.SIX_SH_118.get());
            }
            result.add(backpack);
        }

        // The rig result is kept because it decides the weapon pool further down. Without a rig,
        // only the internal-feed weapon list is used.
        boolean wearingRig = rand.nextInt(100) < 25;
        if (wearingRig) {
            // Rig thresholds give shares of 25, 25, 18, 12, 10, 6, 3 and 1 percent. Only a roll of
            // 99 reaches the armored rig.
            int roll = rand.nextInt(100);
            ItemStack rig;
            if (roll < 25) {
                rig = new ItemStack(ModItems.COMMANDO.get());
            } else if (roll < 50) {
                rig = new ItemStack(ModItems.THUNDERBOLT.get());
            } else if (roll < 68) {
                rig = new ItemStack(ModItems.DIY_IDEA.get());
            } else if (roll < 80) {
                rig = new ItemStack(ModItems.UMKA.get());
            } else if (roll < 90) {
                rig = new ItemStack(ModItems.SCAV_VEST.get());
            } else if (roll < 96) {
                rig = new ItemStack(ModItems.SECURITY.get());
            } else if (roll < 99) {
                rig = new ItemStack(ModItems.POYAS_RIG.get());
            } else {
                rig = new ItemStack(ModItems.ULEY_ARMORED_RIG.get());
            }
            result.add(rig);
        }

        addIfRolled(result, new ItemStack(ModItems.BEAR_CAP_BLK.get()), 15, rand);
        addIfRolled(result, new ItemStack(ModItems.GHOST_BALACLAVA.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.KOLPAK_1S_RIOT_HELMET.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.TAC_KEK_FAST_MT_HELMET.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.UNTAR_HELMET.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.RATNIK_BSH_HELMET.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get()), 3, rand);
        addIfRolled(result, new ItemStack(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get()), 3, rand);
        addIfRolled(result, new ItemStack(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get()), 3, rand);
        // Headset: an 8% roll, then nextInt(3) picks one of three models with equal odds.
        if (rand.nextInt(100) < 8) {
            int roll = rand.nextInt(3);
            result.add(new ItemStack(roll == 0
                    ? ModItems.COMTAC_2.get()
                    : roll == 1
                        ? ModItems.TACTICAL_SPORT.get()
                        : ModItems.RAZOR.get()));
        }

        addIfRolled(result, new ItemStack(ModItems.SIX_KH5_BAYONET.get()), 30, rand);
        if (rand.nextInt(100) < 20) {
            // Armor thresholds give shares of 25, 21, 16, 11, 11, 10 and 6 percent, within the 20%
            // chance that any armor is present.
            int roll = rand.nextInt(100);
            ItemStack armor;
            if (roll < 25) {
                armor = new ItemStack(ModItems.PACA.get());
            } else if (roll < 46) {
                armor = new ItemStack(ModItems.BNTI_MODULE_3M.get());
            } else if (roll < 62) {
                armor = new ItemStack(ModItems.ARMOR_6B23_1.get());
            } else if (roll < 73) {
                armor = new ItemStack(ModItems.BNTI_ZHUK_3.get());
            } else if (roll < 84) {
                armor = new ItemStack(ModItems.IOTV_GEN4.get());
            } else if (roll < 94) {
                armor = new ItemStack(ModItems.MF_UNTAR.get());
            } else {
                armor = new ItemStack(ModItems.HEXGRID_PLATE_CARRIER.get());
            }
            result.add(armor);
        }

        // Mag-fed weapons only appear with a rig; otherwise an internal-feed weapon.
        if (wearingRig && rand.nextInt(100) < RIG_MAG_WEAPON_CHANCE) {
            addMagFedWeapon(result, rand);
        } else {
            addInternalFeedWeapon(result, rand);
        }

        addIfRolled(result, new ItemStack(ModItems.F1_GRENADE.get()), 20, rand);
        addIfRolled(result, new ItemStack(ModItems.M67_GRENADE.get()), 10, rand);
        // The amount (100 to 1599) is drawn before addIfRolled rolls the 70% chance, so this draw
        // happens even when no rubles are added.
        addIfRolled(result, RublesItem.create(100 + rand.nextInt(1500)), 70, rand);

        addIfRolled(result, new ItemStack(ModItems.ARMY_CRACKERS.get()), 20, rand);
        addIfRolled(result, new ItemStack(ModItems.RYE_CROUTONS.get()), 12, rand);
        addIfRolled(result, new ItemStack(ModItems.SLICKERS_BAR.get()), 10, rand);
        addIfRolled(result, new ItemStack(ModItems.ALYONKA_CHOCOLATE.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.OATFLAKES.get()), 10, rand);
        addIfRolled(result, new ItemStack(ModItems.SUGAR.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.CONDENSED_MILK.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.DEVILDOG_MAYO.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_BEEF_STEW_SMALL.get()), 10, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_HERRING.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_PACIFIC_SAURY.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_BEEF_STEW_LARGE.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_HUMPBACK_SALMON.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.SALTY_DOG_SAUSAGE.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_SPRATS.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_GREEN_PEAS.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.TARKER_DRIED_MEAT.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.INSTANT_NOODLES.get()), 4, rand);
        addIfRolled(result, new ItemStack(ModItems.SQUASH_SPREAD.get()), 3, rand);
        addIfRolled(result, new ItemStack(ModItems.ISKRA_RATION.get()), 12, rand);
        addIfRolled(result, new ItemStack(ModItems.CANNED_DUCK_PATE.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.ICE_GREEN_TEA.get()), 10, rand);
        addIfRolled(result, new ItemStack(ModItems.TAR_COLA.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.APPLE_JUICE.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.HOT_ROD.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.MAX_ENERGY.get()), 4, rand);
        addIfRolled(result, new ItemStack(ModItems.VITA_JUICE.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.GRAND_JUICE.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.PINEAPPLE_JUICE.get()), 4, rand);
        addIfRolled(result, new ItemStack(ModItems.RAT_COLA.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.PACK_OF_MILK.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.PEVKO_BEER.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.EMERGENCY_WATER_RATION.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.KVASS.get()), 4, rand);
        addIfRolled(result, new ItemStack(ModItems.AQUAMARI.get()), 3, rand);
        addIfRolled(result, new ItemStack(ModItems.WHISKEY.get()), 2, rand);
        addIfRolled(result, new ItemStack(ModItems.VODKA.get()), 2, rand);
        addIfRolled(result, new ItemStack(ModItems.FIERCE_HATCHLING_MOONSHINE.get()), 1, rand);

        // Medical and utility items are rolled independently. Any of the medical ones listed in
        // ensureMedicalItem satisfies the guarantee that follows.
        addIfRolled(result, new ItemStack(ModItems.MRE.get()), 30, rand);
        addIfRolled(result, new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 30, rand);
        addIfRolled(result, new ItemStack(ModItems.SALEWA.get()), 15, rand);
        addIfRolled(result, new ItemStack(ModItems.AI2.get()), 45, rand);
        addIfRolled(result, new ItemStack(ModItems.ANALGIN.get()), 35, rand);
        addIfRolled(result, new ItemStack(ModItems.AUGMENTIN.get()), 20, rand);
        addIfRolled(result, new ItemStack(ModItems.IBUPROFEN.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.SPLINT.get()), 25, rand);
        addIfRolled(result, new ItemStack(ModItems.ALUMINUM_SPLINT.get()), 12, rand);
        addIfRolled(result, new ItemStack(ModItems.BANDAGE.get()), 35, rand);
        addIfRolled(result, new ItemStack(ModItems.ARMY_BANDAGE.get()), 25, rand);
        addIfRolled(result, new ItemStack(ModItems.TIGZRESQ_SPLINT.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.IFAK.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.AFAK.get()), 4, rand);
        addIfRolled(result, new ItemStack(ModItems.GRIZZLY.get()), 2, rand);
        addIfRolled(result, new ItemStack(ModItems.AFGLASS.get()), 3, rand);
        addIfRolled(result, new ItemStack(ModItems.CYCLON_BATTERY.get()), 2, rand);
        addIfRolled(result, new ItemStack(ModItems.MILITARY_GYROTACHOMETER.get()), 1, rand);

        // The medical guarantee runs after all rolls so that it sees the full list. The condition
        // pass comes last so that it covers every equipment item added above.
        ensureMedicalItem(result, rand);
        applyScavArmorCondition(result, rand);
        return result;
    }

    /**
     * Corpse equipment spawns with durability rolled between 25% and 90% of
     * its maximum: never new and never fully broken.
     */
    private static void applyScavArmorCondition(List<ItemStack> items, Random rand) {
        // Only stacks whose item is an EquipmentBaseItem with a positive maximum are changed. For
        // max 100: low is ceil(25) = 25, high is min(99, 90) = 90, giving 25 to 90. For max 3: low
        // is 1, high is min(2, 2) = 2, giving 1 to 2.
        for (ItemStack stack : items) {
            if (!(stack.getItem() instanceof EquipmentBaseItem armor)) continue;
            int max = armor.getMaxDurability();
            if (max <= 0) continue;
            int low = Math.max(1, (int) Math.ceil(max * 0.25));
            int high = Math.min(max - 1, (int) Math.floor(max * 0.9));
            // When rounding makes high smaller than low on very small maxima, high is raised to
            // low, so nextInt always gets a positive argument.
            if (high < low) high = low;
            armor.setCurrentDurability(stack, low + rand.nextInt(high - low + 1));
        }
    }

    /**
     * Guarantees at least one medical item; if none was rolled, adds either
     * an AI-2 kit or a splint.
     */
    private static void ensureMedicalItem(List<ItemStack> result, Random rand) {
        // The first matching stack ends the search. If none of the listed medical items is
        // present, one is added below.
        for (ItemStack stack : result) {
            if (stack.is(ModItems.SALEWA.get())
                    || stack.is(ModItems.CAR_FIRST_AID_KIT.get())
                    || stack.is(ModItems.AI2.get())
                    || stack.is(ModItems.SPLINT.get())
                    || stack.is(ModItems.ALUMINUM_SPLINT.get())
                    || stack.is(ModItems.BANDAGE.get())
                    || stack.is(ModItems.ARMY_BANDAGE.get())
                    || stack.is(ModItems.TIGZRESQ_SPLINT.get())
                    || stack.is(ModItems.IFAK.get())
                    || stack.is(ModItems.AFAK.get())
                    || stack.is(ModItems.GRIZZLY.get())
                    || stack.is(ModItems.ANALGIN.get())
                    || stack.is(ModItems.AUGMENTIN.get())
                    || stack.is(ModItems.IBUPROFEN.get())
                    || stack.is(ModItems.VASELINE_BALM.get())) {
                return;
            }
        }
        // Fallback with equal odds: nextBoolean picks the AI-2 kit or the plain splint.
        result.add(rand.nextBoolean() ? new ItemStack(ModItems.AI2.get()) : new ItemStack(ModItems.SPLINT.get()));
    }

    /**
     * Chance is a percent checked against nextInt(100), so 30 passes on 0 to 29. The stack is
     * built by the caller before this call, including any random count in its arguments.
     */
    private static void addIfRolled(List<ItemStack> result, ItemStack stack, int chance, Random rand) {
        if (rand.nextInt(100) < chance) {
            result.add(stack);
        }
    }

    // ------------------------------------------------------------------
    // Scav body-loot weapon constructors (loaded, not bare items)
    // ------------------------------------------------------------------

    private static ItemStack createLoadedM9A3(Random rand) {
        // Scav pistol: full magazine of one rolled pistol round id, then chambered. Unlike
        // container weapons, scav weapons always start with a full magazine.
        ItemStack stack = new ItemStack(ModItems.M9A3.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = rollScavPistolRound(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedGlock17(Random rand) {
        // Built from the item's default instance rather than a bare new stack, then filled to full
        // capacity with one pistol round id like the other scav pistols.
        ItemStack stack = ModItems.GLOCK17.get().getDefaultInstance();
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = rollScavPistolRound(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedMP133(Random rand) {
        // Pump shotgun: every tube round shares one roll, either a 15% slug load or buckshot.
        ItemStack stack = new ItemStack(ModItems.MP133.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = rollScavShotgunRound(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedMP5(Random rand) {
        ItemStack stack = new ItemStack(ModItems.MP5.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            // The optic is installed into the mount before the mount is installed onto the gun.
            // The optic is only added when the mount item is a ModHost.
            if (rand.nextInt(100) < MP5_MFI_HK_MOUNT_CHANCE) {
                ItemStack mount = ModItems.MFI_HK_MOUNT.get().getDefaultInstance();
                if (rand.nextInt(100) < MP5_XPS3_2_CHANCE
                        && mount.getItem() instanceof ModHost rail) {
                    ItemStack optic = ModItems.EOTECH_XPS3_2.get().getDefaultInstance();
                    rail.installMod(mount, "scope", optic);
                }
                gun.installMod(stack, "mount", mount);
            }
            // The fire mode is set before loading. setAutomaticMode changes nothing if the gun has
            // no AUTO mode.
            setAutomaticMode(stack, gun);
            String roundId = rollScavPistolRound(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedSaiga9(Random rand) {
        // Saiga-9: full magazine of one rolled pistol round id, semi as built, no fire-mode
        // change.
        ItemStack stack = new ItemStack(ModItems.SAIGA9.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = rollScavPistolRound(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedSaiga12K(Random rand) {
        // Shotgun fed from a box magazine: one shotgun round id fills the capacity, and the
        // magazine item type is recorded before chambering.
        ItemStack stack = new ItemStack(ModItems.SAIGA12K.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = rollScavShotgunRound(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            // Sets the loaded magazine to the 5-round Saiga magazine before chamberFromMag,
            // keeping the same order as the other steps.
            gun.setLoadedMagazineItem(stack, ModItems.SAIGA12_MAG_5.get());
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedVityaz(Random rand) {
        // Vityaz: switched to AUTO when available, then filled with one rolled pistol round id.
        ItemStack stack = new ItemStack(ModItems.VITYAZ.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            String roundId = rollScavPistolRound(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedAKM(Random rand) {
        // AKM: automatic mode if available, then a full magazine of one rolled 7.62x39 round id
        // from LootValueTier.
        ItemStack stack = new ItemStack(ModItems.AKM.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            String roundId = syvilor.loot.LootValueTier.roll762x39RoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedVPO136(Random rand) {
        // VPO-136: same 7.62x39 loading as the AKM, but the fire mode is left unchanged.
        ItemStack stack = new ItemStack(ModItems.VPO_136.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = syvilor.loot.LootValueTier.roll762x39RoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedVPO101(Random rand) {
        // VPO-101: full magazine of one rolled 7.62x51 round id, no fire-mode change.
        ItemStack stack = new ItemStack(ModItems.VPO_101.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = syvilor.loot.LootValueTier.roll762x51RoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedVPO209(Random rand) {
        // VPO-209: full magazine of one rolled .366 TKM round id, no fire-mode change.
        ItemStack stack = new ItemStack(ModItems.VPO_209.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = syvilor.loot.LootValueTier.roll366TkmRoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedSKS(Random rand) {
        // SKS: full internal magazine of one rolled 7.62x39 round id.
        ItemStack stack = new ItemStack(ModItems.SKS.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = syvilor.loot.LootValueTier.roll762x39RoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedOPSKS(Random rand) {
        ItemStack stack = new ItemStack(ModItems.OP_SKS.get());
        // The mount roll and install happen before the firearm check and use ModHost.of. If no
        // host is returned, the mount is skipped without any error.
        if (rand.nextInt(100) < OPSKS_DOVETAIL_CHANCE) {
            ModHost host = ModHost.of(stack);
            if (host != null) {
                host.installMod(stack, "mount", new ItemStack(ModItems.OP_SKS_DOVETAIL_MOUNT.get()));
            }
        }
        if (stack.getItem() instanceof FirearmItem gun) {
            String roundId = syvilor.loot.LootValueTier.roll762x39RoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedAK74(Random rand) {
        // AK-74: automatic mode if available, then a full magazine of one rolled 5.45x39 round id.
        ItemStack stack = new ItemStack(ModItems.AK74.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            String roundId = syvilor.loot.LootValueTier.roll545x39RoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedAKS74U(Random rand) {
        // Starts from the default instance, which may already hold a handguard, hence the
        // removeMod before installMod on the same slot.
        ItemStack stack = ModItems.AKS_74U.get().getDefaultInstance();
        if (stack.getItem() instanceof FirearmItem gun) {
            if (rand.nextInt(100) < AKS74U_B11_HANDGUARD_CHANCE) {
                // The slot is cleared first so that the B11 handguard replaces whatever occupied
                // "handguard" instead of being added alongside it.
                gun.removeMod(stack, "handguard");
                gun.installMod(stack,
                        "handguard",
                        ModItems.AKS74U_B11_HANDGUARD.get().getDefaultInstance());
            }
            setAutomaticMode(stack, gun);
            String roundId = syvilor.loot.LootValueTier.roll545x39RoundId(rand);
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                mag.add(roundId);
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /**
     * Corpse weapons roll 0.35-0.95 condition (never pristine, never broken).
     */
    private static ItemStack finishScavWeapon(ItemStack stack, Random rand) {
        // nextFloat returns a value from 0 up to but not including 1, so the condition falls
        // between 0.35 and just under 0.95. Non-firearm stacks pass through unchanged.
        if (stack.getItem() instanceof FirearmItem) {
            float condition = 0.35f + rand.nextFloat() * 0.60f;
            stack.set(ModDataComponents.WEAPON_DURABILITY.get(), condition);
        }
        return stack;
    }

    /**
     * Stores the list index of AUTO as the fire-mode component. A weapon without AUTO keeps
     * whatever mode index it already had.
     */
    private static void setAutomaticMode(ItemStack stack, FirearmItem gun) {
        int autoIndex = gun.getFiringModes().indexOf(FiringMode.AUTO);
        if (autoIndex >= 0) {
            stack.set(ModDataComponents.FIRE_MODE_INDEX.get(), autoIndex);
        }
    }

    private static void addMagFedWeapon(List<ItemStack> result, Random rand) {
        // Nine outcomes with equal odds of 1 in 9 each. Every case adds the finished weapon, one
        // spare magazine as its default instance, and a chance-rolled loose ammo stack.
        switch (rand.nextInt(9)) {
            case 0 -> {
                result.add(finishScavWeapon(createLoadedMP5(rand), rand));
                result.add(ModItems.MP5_MAG_30.get().getDefaultInstance());
                // The count 5 + nextInt(20), giving 5 to 24, is drawn before the 60% roll, so the
                // draw happens whether or not the ammo is added.
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(20)), 60, rand);
            }
            case 1 -> {
                result.add(finishScavWeapon(createLoadedSaiga9(rand), rand));
                result.add(ModItems.VITYAZ_MAG_30.get().getDefaultInstance());
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(20)), 60, rand);
            }
            case 2 -> {
                result.add(finishScavWeapon(createLoadedVityaz(rand), rand));
                result.add(ModItems.VITYAZ_MAG_30.get().getDefaultInstance());
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(20)), 60, rand);
            }
            case 3 -> {
                result.add(finishScavWeapon(createLoadedAKM(rand), rand));
                result.add(ModItems.AKM_MAG_30.get().getDefaultInstance());
                // Rifle cases ask LootValueTier for a 7.62x39 ammo stack with arguments 5 and 15,
                // then roll 55% to keep it.
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, 5, 15), 55, rand);
            }
            case 4 -> {
                result.add(finishScavWeapon(createLoadedAK74(rand), rand));
                result.add(ModItems.AK74_MAG_30.get().getDefaultInstance());
                addIfRolled(result, LootValueTier.roll545x39Ammo(rand, 5, 15), 55, rand);
            }
            case 5 -> {
                result.add(finishScavWeapon(createLoadedAKS74U(rand), rand));
                result.add(ModItems.AK74_MAG_30.get().getDefaultInstance());
                addIfRolled(result, LootValueTier.roll545x39Ammo(rand, 5, 15), 55, rand);
            }
            case 6 -> {
                result.add(finishScavWeapon(createLoadedVPO136(rand), rand));
                result.add(ModItems.AKM_MAG_30.get().getDefaultInstance());
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, 5, 15), 55, rand);
            }
            case 7 -> {
                result.add(finishScavWeapon(createLoadedVPO101(rand), rand));
                result.add(ModItems.VPO101_MAG_5.get().getDefaultInstance());
                addIfRolled(result, LootValueTier.roll762x51Ammo(rand, 5, 15), 55, rand);
            }
            default -> {
                result.add(finishScavWeapon(createLoadedVPO209(rand), rand));
                result.add(ModItems.AKM_MAG_30.get().getDefaultInstance());
                addIfRolled(result, LootValueTier.roll366TkmAmmo(rand, 5, 15), 55, rand);
            }
        }
    }

    private static void addInternalFeedWeapon(List<ItemStack> result, Random rand) {
        // Fourteen outcomes with uneven weights: M9A3 2/14, Glock 1/14, MP133 3/14, SKS 3/14,
        // OP-SKS 1/14, Saiga-12K 2/14, and the default covering 10 and 11 gives the Mosin 2/14.
        switch (rand.nextInt(14)) {
            case 0, 1 -> {
                result.add(finishScavWeapon(createLoadedM9A3(rand), rand));
                // Loose 9x19 count of 5 + nextInt(15), giving 5 to 19, at 60%, then a 40% spare
                // magazine as its default instance.
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(15)), 60, rand);
                addIfRolled(result, ModItems.M9A3_MAG_17.get().getDefaultInstance(), 40, rand);
            }
            case 13 -> {
                result.add(finishScavWeapon(createLoadedGlock17(rand), rand));
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(15)), 60, rand);
                addIfRolled(result, ModItems.GLOCK17_MAG_17.get().getDefaultInstance(), 40, rand);
            }
            case 2, 3, 4 -> {
                result.add(finishScavWeapon(createLoadedMP133(rand), rand));
                // Shotgun spares: buckshot 2 to 7 at 25% and slugs 1 to 4 at 12%, rolled
                // independently.
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_BUCKSHOT.get(), 2 + rand.nextInt(6)), 25, rand);
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_LEAD_SLUG.get(), 1 + rand.nextInt(4)), 12, rand);
            }
            case 5, 6, 7 -> {
                result.add(finishScavWeapon(createLoadedSKS(rand), rand));
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, 5, 15), 55, rand);
            }
            case 12 -> {
                result.add(finishScavWeapon(createLoadedOPSKS(rand), rand));
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, 5, 15), 55, rand);
            }
            case 8, 9 -> {
                result.add(finishScavWeapon(createLoadedSaiga12K(rand), rand));
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_BUCKSHOT.get(), 2 + rand.nextInt(6)), 25, rand);
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_LEAD_SLUG.get(), 1 + rand.nextInt(4)), 12, rand);
                addIfRolled(result, ModItems.SAIGA12_MAG_5.get().getDefaultInstance(), 40, rand);
            }
            default -> {
                result.add(finishScavWeapon(createLoadedMosin(rand), rand));
                // Loose LPS rounds, 3 + nextInt(8) giving 3 to 10, at 45%.
                addIfRolled(result, new ItemStack(ModItems.AMMO_7_62X54R_LPS.get(), 3 + rand.nextInt(8)), 45, rand);
            }
        }
    }

    private static ItemStack createLoadedMosin(Random rand) {
        ItemStack stack = new ItemStack(ModItems.MOSIN.get());
        // The preset is applied to the stack before the magazine is filled, so loading happens on
        // the preset-configured weapon.
        if (rand.nextInt(100) < MOSIN_SNIPER_PRESET_CHANCE) {
            // The preset is looked up by its string id at call time.
            WeaponPresets.apply(stack,
                    WeaponPresets.byId("mosin_sniper"));
        }
        if (stack.getItem() instanceof FirearmItem gun) {
            List<String> mag = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                // Every Mosin is loaded with the fixed LPS id, with no ammo roll, whatever preset
                // was applied.
                mag.add("syvilor:7_62x54r_lps");
            }
            gun.setMagazineRounds(stack, mag);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /**
     * nextInt(100) below 15 gives the slug id, so slugs appear in 15% of rolls and buckshot in
     * 85%.
     */
    private static String rollScavShotgunRound(Random rand) {
        return rand.nextInt(100) < SLUG_CHAMBER_CHANCE
                ? "syvilor:12x70_lead_slug"
                : "syvilor:12x70_buckshot";
    }

    /**
     * nextInt(100) below 35 gives M882, so the PST gzh id comes up in the other 65% of rolls.
     */
    private static String rollScavPistolRound(Random rand) {
        return rand.nextInt(100) < M882_CHAMBER_CHANCE
                ? "syvilor:9x19_m882"
                : "syvilor:9x19_pst_gzh";
    }
}
