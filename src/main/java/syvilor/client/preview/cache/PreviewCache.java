/*
 * Builds and caches the preview records shown for item stacks, keyed by the item's registry id.
 * get reads the cached entry and calls build again whenever the entry is missing or may be stale,
 * then stores the fresh record under the same id. build sets every field to a default and fills
 * only the fields of the first item-type branch that matches. It then passes all of them, by
 * position, to the PreviewData constructor. Static helpers format numbers, map enum constants and
 * slot names to labels, resolve descriptions and display names, and walk nested weapon mod slots
 * recursively up to a fixed depth.
 */
package syvilor.client.preview.cache;

import syvilor.client.preview.model.PreviewData;
import syvilor.component.ModDataComponents;
import syvilor.event.EatingHandler;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.firearm.AK74MagItem;
import syvilor.items.firearm.AKMMagItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP5Mag30Item;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.AsepticBandageItem;
import syvilor.items.medical.AugmentinItem;
import syvilor.items.medical.CalokBItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GoldenStarBalmItem;
import syvilor.items.medical.HemostatItem;
import syvilor.items.medical.IbuprofenItem;
import syvilor.items.medical.ItemPills;
import syvilor.items.medical.MedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.SplintItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.TourniquetItem;
import syvilor.items.medical.VaselineBalmItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.PUScopeItem;
import syvilor.items.weaponmod.WeaponModItem;
import syvilor.repair.RepairSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Bounded LRU cache of item previews keyed by registry id.
 *
 * Entries with per-stack state (durability, firearms, magazines, weapon mods, uses left) or a
 * different in-raid flag are rebuilt on every lookup.
 */
public class PreviewCache {

    /**
     * Upper bound on cached ids; inserting a 257th distinct id evicts one entry, so the map never
     * holds more than 256.
     */
    private static final int MAX_ENTRIES = 256;

    /**
     * The third constructor argument, true, makes the map access-ordered: every get or put moves
     * that id to the end, so eviction removes the least recently used id rather than the oldest
     * inserted one. 64 and 0.75 only set the initial table size and resize threshold.
     */
    private final Map<String, PreviewData> cache = new LinkedHashMap<String, PreviewData>(64, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PreviewData> eldest) {
            // LinkedHashMap calls this after each put; returning true removes the single eldest
            // entry, which keeps the size at MAX_ENTRIES.
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * Rebuilt records replace the cached one, so the returned instance is shared by every caller
     * until the next rebuild for that id. Text such as hover names and descriptions is fixed when
     * the record is built.
     */
    public PreviewData get(ItemStack stack) {
        // The key depends only on the item type, so all stacks of one item share a single cache
        // slot whatever components they carry.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        PreviewData cached = cache.get(id);
        // A stack without the IN_RAID component counts as not in raid.
        boolean inRaid = stack.getOrDefault(ModDataComponents.IN_RAID.get(), false);
        // These types read ammo counts, ergonomics, installed mods or remaining uses from the stack
        // itself, so a cached entry from another stack of the same item would show stale values.
        boolean perStackState = stack.getItem() instanceof FirearmItem
                || stack.getItem() instanceof M9A3Mag17Item
                || stack.getItem() instanceof WeaponModItem
                || EatingHandler.isConsumable(stack);
        // Per-stack state (current durability, current magazine ammo) changes over
        // time, so rebuild it every time; the rest of each preview is static.
        if (cached == null
                || perStackState
                || cached.hasDurability()
                || cached.inRaid() != inRaid) {
            // Every rebuild condition funnels here, so a changed stack always overwrites the old
            // entry and refreshes its position in the access order.
            PreviewData fresh = build(stack, id);
            cache.put(id, fresh);
            return fresh;
        }
        return cached;
    }

    public void clear() {
        cache.clear();
    }

    /**
     * Produces one immutable snapshot of the stack. Only fields of the branch that matches get
     * real values; the rest keep the defaults set below, which PreviewData receives unchanged.
     */
    private PreviewData build(ItemStack stack, String id) {
        Item item = stack.getItem();
        String shortName = ItemShortNameRegistry.getShortName(stack);
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(item);
        int weight = ItemWeightRegistry.getWeight(stack);
        boolean inRaid = stack.getOrDefault(ModDataComponents.IN_RAID.get(), false);

        // Any item that matches no branch keeps the category "Item" and an empty stat list. The -1
        // defaults for durability, uses and magazine ergonomics mark values that do not apply.
        String category = "Item";
        boolean hasDurability = false;
        int durability = -1;
        int maxDurability = -1;
        boolean hasArmorClass = false;
        int armorClass = 0;
        String material = null;
        List<String> statModifiers = new ArrayList<>();
        boolean isHelmet = false;
        boolean isBodyArmor = false;
        float ricochetChance = 0F;
        float movementSpeedPenalty = 0F;
        float turnSpeedPenalty = 0F;
        float ergonomicsPenalty = 0F;
        List<String> armorAreas = List.of();
        boolean isBackpack = false;
        int backpackContainerSize = 0;
        boolean isRig = false;
        int rigContainerSize = 0;
        boolean isConsumable = false;
        boolean isDrink = false;
        int consumableUseTimeSeconds = 0;
        float consumableEnergy = 0F;
        float consumableHydration = 0F;
        boolean isMedical = false;
        String medicalPath = "";
        int medicalUseTimeSeconds = 0;
        int medicalUses = -1;
        int medicalMaxUses = -1;
        boolean isAmmo = false;
        float ammoDamage = 0F;
        String ammoCaliber = "";
        float ammoVelocity = 0F;
        float ammoAccuracyModifier = 0F;
        float ammoRecoil = 0F;
        float ammoPenetration = 0F;
        float ammoArmorDamageModifier = 0F;
        float ammoRicochetModifier = 0F;
        float ammoFragmentChance = 0F;
        // Defaults to one projectile; the ammo branch overwrites it with the round's own count.
        int ammoProjectileCount = 1;
        boolean isMagazine = false;
        int magazineCapacity = 0;
        int magazineRounds = 0;
        String magazineCaliber = "";
        int magazineErgonomics = -1;
        boolean isFirearm = false;
        String firearmPath = "";
        String firearmTypesOfFire = "";
        String firearmCaliber = "";
        int firearmFireRate = 0;
        int firearmMagazineAmmo = 0;
        int firearmMagazineCapacity = 0;
        float firearmErgonomics = 0F;
        float firearmAccuracy = 0F;
        float firearmVerticalRecoil = 0F;
        float firearmHorizontalRecoil = 0F;
        float firearmMuzzleVelocity = 0F;
        float firearmEffectiveDistance = 0F;
        List<PreviewData.WeaponModSlot> firearmModSlots = List.of();

        // The branches are exclusive and tested in this order, so an item that is several of these
        // types gets only the first match. For example, the firearm branch runs before the weapon
        // mod branch.
        if (item instanceof AmmoItem ammo) {
            category = "Ammo > Rounds";
            isAmmo = true;
            ammoDamage = ammo.getDamage();
            ammoCaliber = ammo.getCaliber();
            // Velocity is not read from the ammo item; it is estimated from the caliber text, so
            // an unknown caliber shows 0.
            ammoVelocity = estimateVelocity(ammoCaliber);
            ammoAccuracyModifier = ammo.getAccuracyModifier();
            ammoRecoil = ammo.getRecoil();
            ammoPenetration = ammo.getPenetration();
            ammoArmorDamageModifier = ammo.getArmorDamageModifier();
            ammoRicochetModifier = ammo.getRicochetModifier();
            ammoFragmentChance = ammo.getFragmentChance();
            ammoProjectileCount = ammo.getProjectileCount();
        } else if (item instanceof FirearmItem gun) {
            category = "Firearm";
            isFirearm = true;
            firearmPath = firearmPath(gun);
            // Modes are joined with commas in list order, e.g. [SINGLE, AUTO] gives "Single fire,
            // Full auto". An empty mode list falls back to "Single fire".
            firearmTypesOfFire = gun.getFiringModes().stream()
                    .map(PreviewCache::formatFiringMode)
                    .reduce((a, b) -> a + ", " + b)
                    .orElse("Single fire");
            firearmCaliber = gun.getCaliber();
            // Converts ticks between shots into rounds per minute using 1200 ticks per minute (20
            // per second). A cooldown of 3 gives 400 and 7 gives 1200/7 = 171.4, rounded to 171. A
            // cooldown of zero or less yields 0 instead of dividing.
            firearmFireRate = gun.getCooldownTicks() > 0
                    ? Math.round(1200.0F / (float) gun.getCooldownTicks())
                    : 0;
            firearmMagazineAmmo = gun.getMagazineAmmo(stack);
            firearmMagazineCapacity = gun.getMaxMagazine();
            firearmErgonomics = gun.getErgonomics(stack);
            firearmAccuracy = gun.getAccuracyMOA();
            firearmVerticalRecoil = gun.getVerticalRecoil();
            firearmHorizontalRecoil = gun.getHorizontalRecoil();
            firearmMuzzleVelocity = gun.getMuzzleVelocity();
            firearmEffectiveDistance = gun.getEffectiveDistance();
            firearmModSlots = buildWeaponModSlots(gun, stack);
            // The stat line appears only for positive ergonomics, while firearmErgonomics is
            // always stored.
            if (gun.getErgonomics(stack) > 0) {
                statModifiers.add("Ergonomics: " + gun.getErgonomics(stack));
            }
            // The magazine line comes straight from the stack component and is added only when the
            // component is present.
            Integer magazineAmmo = stack.get(ModDataComponents.MAGAZINE_AMMO.get());
            if (magazineAmmo != null) {
                statModifiers.add("Magazine ammo: " + magazineAmmo);
            }
        } else if (item instanceof WeaponModItem mod) {
            category = "Weapon mod";
            statModifiers.add("Type: " + mod.getModSlotDisplayName());
            statModifiers.add("Slot: " + mod.getModSlotDisplayName());
            float modErgonomics = mod.getErgonomicsModifier(stack);
            if (modErgonomics != 0F) {
                // A zero modifier is omitted. Otherwise, e.g. -3.0 shows "Ergonomics: -3" and 2.5
                // shows "Ergonomics: +2.5".
                statModifiers.add("Ergonomics: " + signed(modErgonomics));
            }
            if (mod instanceof PUScopeItem scope) {
                statModifiers.add("Zeroing: " + PUScopeItem.zeroingText() + " m");
                statModifiers.add("Sighting range: 500 m");
                statModifiers.add("Modes: 1");
                statModifiers.add("Magnification: " + scope.getMagnification() + "x");
            }
            // Weapon mods can host their own mods, so the same slot walk used for firearms lists
            // their slots and installed parts.
            firearmModSlots = buildWeaponModSlots(mod, stack);
            // An empty result means no listed id resolved to a registered item, and the line is
            // left out.
            String compatible = compatibleWeaponNames(mod);
            if (!compatible.isEmpty()) {
                statModifiers.add("Compatible: " + compatible);
            }
        } else if (item instanceof BackpackItem backpack) {
            category = "Equipment";
            isBackpack = true;
            // Capacity is the grid area, e.g. a 5 by 6 grid gives 30 cells.
            backpackContainerSize = backpack.getGridWidth() * backpack.getGridHeight();
            movementSpeedPenalty = backpack.getMovementSpeedPenalty();
            turnSpeedPenalty = backpack.getTurnSpeedPenalty();
            ergonomicsPenalty = backpack.getErgonomicsPenalty();
            if (movementSpeedPenalty != 0F) statModifiers.add(formatPenalty("Movement speed", movementSpeedPenalty));
            if (turnSpeedPenalty != 0F) statModifiers.add(formatPenalty("Turn speed", turnSpeedPenalty));
            if (ergonomicsPenalty != 0F) statModifiers.add(formatPenalty("Ergonomics", ergonomicsPenalty));
        } else if (item instanceof RigItem rig) {
            category = "Equipment";
            isRig = true;
            rigContainerSize = rig.getGridWidth() * rig.getGridHeight();
        } else if (item instanceof EquipmentBaseItem eq) {
            category = "Equipment";
            if (item instanceof SixKh5BayonetItem bayonet) {
                statModifiers.add("Type: Melee weapon");
                statModifiers.add("Slot: Melee");
                statModifiers.add("Effective distance: Chop " + formatDecimal(bayonet.getChopDistanceMeters()) + "m, Stab " + formatDecimal(bayonet.getStabDistanceMeters()) + "m");
                statModifiers.add("Chop: " + bayonet.getChopDamage() + " Damage");
                statModifiers.add("Stab: " + bayonet.getStabDamage() + " Damage");
            }
            // Durability is shown only when the item defines a positive maximum. The maximum
            // displayed comes from RepairSystem's effective value for this stack, not from
            // eq.getMaxDurability().
            if (eq.getMaxDurability() > 0) {
                hasDurability = true;
                durability = eq.getCurrentDurability(stack);
                maxDurability = RepairSystem.effectiveMaxDurability(stack);
            }
            // Armor class 0 means no armor data; material is read only when the class is positive
            // and otherwise stays null.
            if (eq.getArmorClass() > 0) {
                hasArmorClass = true;
                armorClass = eq.getArmorClass();
                material = eq.getArmorMaterial().name();
            }
            movementSpeedPenalty = eq.getMovementSpeedPenalty();
            turnSpeedPenalty = eq.getTurnSpeedPenalty();
            ergonomicsPenalty = eq.getErgonomicsPenalty();
            if (movementSpeedPenalty != 0F) statModifiers.add(formatPenalty("Movement speed", movementSpeedPenalty));
            if (turnSpeedPenalty != 0F) statModifiers.add(formatPenalty("Turn speed", turnSpeedPenalty));
            if (ergonomicsPenalty != 0F) statModifiers.add(formatPenalty("Ergonomics", ergonomicsPenalty));
            // Helmet and body armor flags come from slot validity, so an item valid in both slots
            // sets both.
            isHelmet = eq.isValidForSlot(EquipmentSlotType.HEADWEAR);
            isBodyArmor = eq.isValidForSlot(EquipmentSlotType.BODY_ARMOR);
            ricochetChance = eq.getRicochetChance();
            armorAreas = eq.getArmorAreas();
        } else if (item instanceof M9A3Mag17Item) {
            category = "Magazine";
            isMagazine = true;
            magazineCapacity = ((M9A3Mag17Item) item).getCapacity();
            magazineRounds = M9A3Mag17Item.getAmmo(stack);
            magazineCaliber = magazineCaliber(item);
            magazineErgonomics = magazineErgonomics(item);
            // E.g. 12 rounds in a 17-round magazine shows "Rounds: 12 / 17".
            statModifiers.add("Rounds: " + magazineRounds + " / " + magazineCapacity);
        } else if (isMedicalItem(stack)) {
            category = "Medical";
            isMedical = true;
            EatingHandler.ConsumableType type = EatingHandler.detectType(stack);
            medicalPath = medicalPath(item);
            // Use time is the type's duration converted from ticks to seconds, rounded, with a
            // minimum of 1. 50 ticks gives 2.5, rounded to 3; 5 ticks gives 0.25, rounded to 0,
            // then raised to 1. An undetected type gives 0.
            medicalUseTimeSeconds = type != null ? Math.max(1, Math.round(type.durationTicks / 20.0F)) : 0;
            medicalUses = EatingHandler.getConsumableUses(stack);
            medicalMaxUses = EatingHandler.getConsumableMaxUses(stack);
            statModifiers.addAll(medicalEffects(item));
        } else if (EatingHandler.isConsumable(stack)) {
            category = "Consumable";
            isConsumable = true;
            // All four consumable values come from one stats record that EatingHandler computes
            // for this stack.
            EatingHandler.ConsumablePreviewStats stats = EatingHandler.getConsumablePreviewStats(stack);
            isDrink = stats.drink();
            consumableUseTimeSeconds = stats.useTimeSeconds();
            consumableEnergy = stats.energy();
            consumableHydration = stats.hydration();
        }

        // Applied after the branches, so any EquipmentBaseItem that is not an EquipmentItem
        // reports "Equipment", even when an earlier branch set another category.
        if (!(item instanceof EquipmentItem) && item instanceof EquipmentBaseItem) {
            category = "Equipment";
        }

        // Arguments are positional and must follow the PreviewData constructor's parameter order
        // exactly. The two empty lists and two nulls fill the trailing fields that are not
        // computed here.
        return new PreviewData(
                id,
                stack.getHoverName(),
                shortName,
                category,
                stack.getRarity(),
                weight,
                size.width(),
                size.height(),
                inRaid,
                hasDurability,
                durability,
                maxDurability,
                hasArmorClass,
                armorClass,
                material,
                statModifiers,
                isHelmet,
                isBodyArmor,
                ricochetChance,
                movementSpeedPenalty,
                turnSpeedPenalty,
                ergonomicsPenalty,
                armorAreas,
                isBackpack,
                backpackContainerSize,
                isRig,
                rigContainerSize,
                isConsumable,
                isDrink,
                consumableUseTimeSeconds,
                consumableEnergy,
                consumableHydration,
                isMedical,
                medicalPath,
                medicalUseTimeSeconds,
                medicalUses,
                medicalMaxUses,
                isAmmo,
                ammoDamage,
                ammoCaliber,
                ammoVelocity,
                ammoAccuracyModifier,
                ammoRecoil,
                ammoPenetration,
                ammoArmorDamageModifier,
                ammoRicochetModifier,
                ammoFragmentChance,
                ammoProjectileCount,
                isMagazine,
                magazineCapacity,
                magazineRounds,
                magazineCaliber,
                magazineErgonomics,
                isFirearm,
                firearmPath,
                firearmTypesOfFire,
                firearmCaliber,
                firearmFireRate,
                firearmMagazineAmmo,
                firearmMagazineCapacity,
                firearmErgonomics,
                firearmAccuracy,
                firearmVerticalRecoil,
                firearmHorizontalRecoil,
                firearmMuzzleVelocity,
                firearmEffectiveDistance,
                firearmModSlots,
                List.of(),
                List.of(),
                null,
                null,
                resolveDescription(stack)
        );
    }

    /**
     * The bayonet's text is fixed here. Any other item looks up its description id plus ".desc",
     * e.g. "item.ns.thing" becomes "item.ns.thing.desc". It returns "" when the current language
     * has no such key, so nothing untranslated is shown.
     */
    private static String resolveDescription(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof SixKh5BayonetItem) {
            return "6Kh5 Bayonet is a melee weapon for close combat. It can be equipped in the melee slot.";
        }
        String key = item.getDescriptionId() + ".desc";
        return Language.getInstance().has(key) ? Component.translatable(key).getString() : "";
    }

    /**
     * Ids that fail to parse or are not registered are skipped silently. The display names are
     * sorted alphabetically and joined with ", ", and an empty list yields "".
     */
    private static String compatibleWeaponNames(WeaponModItem mod) {
        List<String> names = new ArrayList<>();
        for (String itemId : mod.getCompatibleWeapons()) {
            ResourceLocation id = ResourceLocation.tryParse(itemId);
            if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                names.add(new ItemStack(BuiltInRegistries.ITEM.get(id)).getHoverName().getString());
            }
        }
        Collections.sort(names);
        return String.join(", ", names);
    }

    /**
     * Zero and negative values get no added sign, since formatDecimal already prints the minus.
     */
    private static String signed(float value) {
        return (value > 0F ? "+" : "") + formatDecimal(value);
    }

    /**
     * Whole numbers print without a fraction, e.g. 3.0 gives "3" and 2.5 gives "2.5". The int cast
     * is only taken when the value has no fractional part.
     */
    private static String formatDecimal(float value) {
        return value == Math.rint(value)
                ? String.valueOf((int) value)
                : String.valueOf(value);
    }

    /**
     * Matching is a case-insensitive substring test, and the first match wins, so order matters if
     * a caliber text contains more than one key. Null or unrecognised calibers return 0.
     */
    private static float estimateVelocity(String caliber) {
        if (caliber == null) return 0F;
        String normalized = caliber.toLowerCase(Locale.ROOT);
        if (normalized.contains("12x70")) return 450F;
        if (normalized.contains("9x19")) return 380F;
        if (normalized.contains("5.56")) return 890F;
        if (normalized.contains("7.62x39")) return 730F;
        if (normalized.contains(".366")) return 590F;
        if (normalized.contains("7.62x54")) return 800F;
        return 0F;
    }

    /**
     * Only the two AK magazine types are named, and every other item reports 9x19mm.
     */
    private static String magazineCaliber(Item item) {
        if (item instanceof AKMMagItem) return "7.62x39mm";
        if (item instanceof AK74MagItem) return "5.45x39mm";
        return "9x19mm";
    }

    /**
     * Returns the ergonomics penalty for the named magazine types and 0 for any other item. The -1
     * default in build only remains for items that are not magazines.
     */
    private static int magazineErgonomics(Item item) {
        if (item instanceof MP5Mag30Item) return -1;
        if (item instanceof AKMMagItem) return -2;
        if (item instanceof AK74MagItem) return -1;
        return 0;
    }

    /**
     * A stack with no detectable consumable type is never medical; otherwise only the listed types
     * count, and any other type falls to the consumable branch.
     */
    private static boolean isMedicalItem(ItemStack stack) {
        EatingHandler.ConsumableType type = EatingHandler.detectType(stack);
        if (type == null) {
            return false;
        }
        return switch (type) {
            case SALEWA, CAR_KIT, AI2, IFAK, AFAK, GRIZZLY, CMS, SURV12,
                    ANALGIN, AUGMENTIN, IBUPROFEN, VASELINE_BALM, GOLDENSTAR_BALM,
                    SPLINT, ALUMINUM_SPLINT, TIGZRESQ_SPLINT, BANDAGE, ARMY_BANDAGE,
                    TOURNIQUET, HEMOSTAT, CALOK_B -> true;
            default -> false;
        };
    }

    /**
     * Tested in order, and anything not matched, such as bandages and tourniquets, falls into the
     * hemostatic category.
     */
    private static String medicalPath(Item item) {
        if (item instanceof MedkitItem || item instanceof CmsMedkitItem || item instanceof Surv12Item) {
            return "Meds > Injury treatment";
        }
        if (item instanceof ItemPills) {
            return "Meds > Pills & painkillers";
        }
        if (item instanceof SplintItem || item instanceof AluminumSplintItem || item instanceof TigzresqSplintItem) {
            return "Meds > Fracture treatment";
        }
        return "Meds > Hemostatic agents";
    }

    /**
     * The checks are mostly independent ifs, so one item can collect several lines, e.g. a Surv12
     * lists both a restore and the fracture removal. The else-if chains mean Salewa wins over the
     * car kit, and only one of the four energy and hydration blocks applies.
     */
    private static List<String> medicalEffects(Item item) {
        List<String> effects = new ArrayList<>();
        if (item instanceof MedkitItem) effects.add("HP RESOURCE");
        if (item instanceof SalewaMedkitItem) {
            effects.add("REMOVES: Light/Heavy bleeding");
        } else if (item instanceof CarFirstAidKitItem) {
            effects.add("REMOVES: Light bleeding");
        }
        if (item instanceof CmsMedkitItem) effects.add("RESTORES: Destroyed body part");
        if (item instanceof Surv12Item) {
            effects.add("RESTORES: Destroyed body part");
            effects.add("REMOVES: Fracture");
        }
        if (item instanceof SplintItem || item instanceof AluminumSplintItem || item instanceof TigzresqSplintItem) {
            effects.add("REMOVES: Fracture");
        }
        if (item instanceof AsepticBandageItem) effects.add("REMOVES: Light bleeding");
        if (item instanceof TourniquetItem) effects.add("REMOVES: Heavy bleeding (limbs)");
        if (item instanceof HemostatItem || item instanceof CalokBItem) effects.add("REMOVES: Heavy bleeding");

        if (item instanceof ItemPills) effects.add("ADDS: Painkiller effect");
        if (item instanceof AugmentinItem) {
            effects.add("ENERGY: +5");
            effects.add("HYDRATION: -5");
        } else if (item instanceof IbuprofenItem) {
            effects.add("HYDRATION: -17");
        } else if (item instanceof VaselineBalmItem) {
            effects.add("ENERGY: -9");
            effects.add("HYDRATION: -9");
        } else if (item instanceof GoldenStarBalmItem) {
            effects.add("ENERGY: -19");
        }
        return effects;
    }

    /**
     * The switch expression names every constant of the weapon class enum, so it needs no default
     * branch; a new constant needs its own case here.
     */
    private static String firearmPath(FirearmItem gun) {
        return switch (gun.getWeaponClass()) {
            case PISTOL -> "Weapons > Pistols";
            case SMG -> "Weapons > Submachine guns";
            case SHOTGUN -> "Weapons > Shotguns";
            case SNIPER -> "Weapons > Bolt-action rifles";
            case ASSAULT_RIFLE -> "Weapons > Assault rifles";
            case ASSAULT_CARBINE -> "Weapons > Assault carbines";
            case DMR -> "Weapons > Designated marksman rifles";
            case MACHINE_GUN -> "Weapons > Machine guns";
        };
    }

    private static String formatFiringMode(FiringMode mode) {
        return switch (mode) {
            case SINGLE -> "Single fire";
            case AUTO -> "Full auto";
            case BURST -> "Burst";
        };
    }

    /**
     * Same whole-number rule as formatDecimal plus an explicit plus sign, e.g. ("Movement speed",
     * -5.0) gives "Movement speed: -5%" and 2.5 gives "+2.5%".
     */
    private static String formatPenalty(String label, float percent) {
        String value = percent == Math.rint(percent)
                ? String.valueOf((int) percent)
                : String.valueOf(percent);
        return label + ": " + (percent > 0F ? "+" : "") + value + "%";
    }

    /**
     * Produces a flat depth-first list of every slot, each with its full path from the root host.
     */
    private static List<PreviewData.WeaponModSlot> buildWeaponModSlots(ModHost host, ItemStack stack) {
        List<PreviewData.WeaponModSlot> slots = new ArrayList<>();
        collectModSlots(host, stack, "", slots, 0);
        return slots;
    }

    private static void collectModSlots(ModHost host, ItemStack stack, String path,
                                        List<PreviewData.WeaponModSlot> out, int depth) {
        // Depths 0 to 3 are read, so at most four levels of hosts are listed, and hosts nested
        // deeper are skipped without notice.
        if (depth > 3) return;
        Map<String, String> installed = host.getInstalledMods(stack);
        for (String slot : host.getModSlots()) {
            // A slot with nothing installed keeps an empty id and therefore an empty display name.
            String itemId = installed.getOrDefault(slot, "");
            // Nested paths join slot names with '>', e.g. "handguard" then "foregrip" gives
            // "handguard>foregrip".
            String slotPath = path.isEmpty() ? slot : path + ">" + slot;
            // Each slot is added before the recursion into its installed mod, so parents always
            // precede their children in the list.
            out.add(new PreviewData.WeaponModSlot(slotPath, modSlotLabel(slot), itemId, modDisplayName(itemId)));

            ItemStack modStack = host.getInstalledModStack(stack, slot);
            // ModHost.of gives null when the installed stack cannot host mods, which ends the
            // recursion for that branch.
            ModHost nested = ModHost.of(modStack);
            if (nested != null) {
                collectModSlots(nested, modStack, slotPath, out, depth + 1);
            }
        }
    }

    /**
     * A blank id gives "". A registered id gives the item's hover name, and any other id is
     * returned as written, so unknown mods still show something.
     */
    private static String modDisplayName(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return "";
        }
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
            return new ItemStack(BuiltInRegistries.ITEM.get(id)).getHoverName().getString();
        }
        return itemId;
    }

    private static String modSlotLabel(String rawSlot) {
        // The slot name is first passed through ModHost.baseSlot. Unlisted names get underscores
        // replaced by spaces and are uppercased, e.g. "rear_sight" becomes "REAR SIGHT".
        String slot = ModHost.baseSlot(rawSlot);
        return switch (slot) {
            case "magazine" -> "MAG";
            case "muzzle" -> "MUZZLE";
            case "sight" -> "SIGHT";
            case "tactical" -> "TACTICAL";
            case "ammo" -> "AMMO";
            case "stock" -> "STOCK";
            case "grip" -> "GRIP";
            case "foregrip" -> "FOREGRIP";
            case "handguard" -> "HANDGUARD";
            case "mount" -> "MOUNT";
            case "scope" -> "SCOPE";
            default -> slot.replace('_', ' ').toUpperCase(Locale.ROOT);
        };
    }
}
