package syvilor.repair;

import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.skill.SkillEffects;
import syvilor.util.ArmorUtil;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Condition is a 0..1 fraction capped by a ceiling. Each repair lowers the ceiling, and it never
 * drops below MIN_CEILING.
 */
public final class RepairSystem {
    /**
     * Cost is base price × restored gap × 0.6. Each repair costs the ceiling 20% of the restored
     * gap.
     */
    public static final float COST_RATIO = 0.6f;
    public static final float CEILING_LOSS_RATIO = 0.20f;
    public static final float MIN_CEILING = 0.20f;
    /** Minimum repairable gap. Below this the item counts as fully repaired. */
    public static final float MIN_REPAIRABLE_GAP = 0.01f;

    /** Fallback base price for items no trader prices in rubles. */
    private static final int FALLBACK_BASE_PRICE = 10_000;

    /** Applied to trader buy prices to derive a base price for items no trader sells. */
    private static final float BUY_TO_SELL_MULTIPLIER = 2.0f;

    private RepairSystem() {}

    /** Built lazily from the trader registry, then cached. */
    private static volatile Map<Item, Integer> basePriceCache;

    /** True for firearms and for equipment that has a durability. */
    public static boolean isRepairable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (stack.getItem() instanceof FirearmItem) return true;
        return stack.getItem() instanceof EquipmentBaseItem eq && eq.getMaxDurability() > 0;
    }

    /** Condition is capped at the current ceiling, so a stale or hand-edited component
     *  can never advertise more life than the item is allowed. */
    public static float condition(ItemStack stack) {
        return Math.min(ceiling(stack), rawCondition(stack));
    }

    private static float rawCondition(ItemStack stack) {
        if (stack.getItem() instanceof FirearmItem gun) {
            return clamp01(gun.getWeaponDurability(stack));
        }
        if (stack.getItem() instanceof EquipmentBaseItem eq && eq.getMaxDurability() > 0) {
            return clamp01(eq.getCurrentDurability(stack) / (float) eq.getMaxDurability());
        }
        return 1f;
    }

    public static float ceiling(ItemStack stack) {
        // A missing component means the item was never repaired, so the ceiling is 1. Stored
        // values are forced into [0.2, 1].
        float c = stack.getOrDefault(ModDataComponents.DURABILITY_CEILING.get(), 1f);
        return Math.max(MIN_CEILING, Math.min(1f, c));
    }

    /** Factory durability scaled by the current ceiling. Zero means not repairable. */
    public static int effectiveMaxDurability(ItemStack stack) {
        int factoryMax = factoryMaxDurability(stack);
        if (factoryMax <= 0) return 0;
        // Example: factory max 250 at ceiling 0.5 gives 125. The floor of 1 keeps a repairable
        // item from reporting 0, which callers read as not repairable.
        return Math.max(1, Math.round(factoryMax * ceiling(stack)));
    }

    public static int factoryMaxDurability(ItemStack stack) {
        // Firearms store condition as a fraction, so a fixed 100 stands in for their factory
        // maximum.
        if (stack.getItem() instanceof FirearmItem) return 100;
        if (stack.getItem() instanceof EquipmentBaseItem eq) return eq.getMaxDurability();
        return 0;
    }

    public static float repairableAmount(ItemStack stack) {
        if (!isRepairable(stack)) return 0f;
        return Math.max(0f, ceiling(stack) - condition(stack));
    }

    /** True if the gap to the ceiling is at least {@link #MIN_REPAIRABLE_GAP}. */
    public static boolean canRepair(ItemStack stack) {
        return repairableAmount(stack) >= MIN_REPAIRABLE_GAP;
    }

    /** Ruble cost to repair the missing condition back to the CURRENT ceiling (the
     *  player pays for the wear they're trying to undo, not for any future loss). */
    public static int repairCost(ItemStack stack) {
        float gap = repairableAmount(stack);
        if (gap < MIN_REPAIRABLE_GAP) return 0;
        // Example: base 20000 and gap 0.3 give 20000 × 0.3 × 0.6 = 3600. Any real repair costs at
        // least 1.
        return Math.max(1, Math.round(basePrice(stack.getItem()) * gap * COST_RATIO));
    }

    public static float ceilingAfterRepair(ItemStack stack) {
        float gap = repairableAmount(stack);
        // This preview leaves out the skill multiplier, so it matches applyRepair only when the
        // player is null or the multiplier is 1.
        return Math.max(MIN_CEILING, ceiling(stack) - (gap * CEILING_LOSS_RATIO));
    }

    /**
     * Repairs without a player, so the full ceiling wear always applies.
     */
    public static boolean applyRepair(ItemStack stack) {
        return applyRepair(stack, null);
    }

    /**
     * Repairs {@code stack} in place. {@code player} may be null to skip the
     * skill-based wear reduction. When non-null, weapon and vest repairs scale
     * the post-repair ceiling loss by the player's wear multiplier.
     */
    public static boolean applyRepair(ItemStack stack, ServerPlayer player) {
        // The gap must be read before the condition is reset, because both the ceiling loss and
        // the cost depend on it.
        float gap = repairableAmount(stack);
        if (gap < MIN_REPAIRABLE_GAP) return false;

        float target = ceiling(stack);
        setCondition(stack, target);

        float wearMult = repairWearMultiplier(stack, player);
        // Example: ceiling 0.9, gap 0.4 and multiplier 1 give 0.9 − 0.08 = 0.82.
        float nextCeiling = Math.max(MIN_CEILING, target - (gap * CEILING_LOSS_RATIO * wearMult));
        stack.set(ModDataComponents.DURABILITY_CEILING.get(), nextCeiling);
        if (stack.getItem() instanceof FirearmItem gun) {
            // A repair also clears any jam.
            gun.clearJam(stack);
        }
        return true;
    }

    private static float repairWearMultiplier(ItemStack stack, ServerPlayer player) {
        if (player == null) return 1f;
        if (stack.getItem() instanceof FirearmItem) {
            return SkillEffects.weaponRepairWearMultiplier(player);
        }
        // Heavy is tested before light, so a material matching both gets the heavy multiplier.
        if (stack.getItem() instanceof EquipmentBaseItem eq
                && ArmorUtil.isHeavyMaterial(eq.getArmorMaterial())) {
            return SkillEffects.heavyVestRepairWearMultiplier(player);
        }
        if (stack.getItem() instanceof EquipmentBaseItem eq
                && ArmorUtil.isLightMaterial(eq.getArmorMaterial())) {
            return SkillEffects.lightVestRepairWearMultiplier(player);
        }
        return 1f;
    }

    private static void setCondition(ItemStack stack, float fraction) {
        if (stack.getItem() instanceof FirearmItem) {
            stack.set(ModDataComponents.WEAPON_DURABILITY.get(), clamp01(fraction));
        } else if (stack.getItem() instanceof EquipmentBaseItem eq && eq.getMaxDurability() > 0) {
            // Equipment durability is an integer, so the stored condition may land slightly off
            // the target after rounding.
            eq.setCurrentDurability(stack, Math.round(eq.getMaxDurability() * clamp01(fraction)));
        }
    }

    public static int basePrice(Item item) {
        Map<Item, Integer> cache = basePriceCache;
        // Concurrent first calls may each build a map, and whichever is stored last is kept.
        if (cache == null) {
            cache = buildPriceCache();
            basePriceCache = cache;
        }
        // Items priced by no trader in rubles fall back to 10000.
        return cache.getOrDefault(item, FALLBACK_BASE_PRICE);
    }

    /** Drops the cached base prices so they are rebuilt on next use. */
    public static void invalidatePriceCache() {
        basePriceCache = null;
    }

    private static Map<Item, Integer> buildPriceCache() {
        Map<Item, Integer> sells = new HashMap<>();
        Map<Item, Integer> buys  = new HashMap<>();
        for (TraderData.Trader trader : TraderData.getAll()) {
            for (TraderData.Offer offer : trader.sells()) {
                if (offer.currency() != TraderData.Currency.RUB) continue;
                // Across traders, the highest ruble price for an item wins.
                sells.merge(offer.item().get(), offer.priceRubles(), Math::max);
            }
            for (TraderData.Offer offer : trader.buys()) {
                if (offer.currency() != TraderData.Currency.RUB) continue;
                buys.merge(offer.item().get(), offer.priceRubles(), Math::max);
            }
        }
        // Sell prices take priority; items that traders only buy get a price
        // derived from their buy price.
        for (Map.Entry<Item, Integer> e : buys.entrySet()) {
            // Example: a buy price of 5000 becomes a base of 10000. Existing sell prices are never
            // overwritten.
            sells.putIfAbsent(e.getKey(), Math.round(e.getValue() * BUY_TO_SELL_MULTIPLIER));
        }
        return sells;
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
