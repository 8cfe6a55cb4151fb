/*
 * Computes item weights in grams from a static per-item table, in which unregistered items weigh
 * 0. The stack overload scales the base weight by count and adds loaded contents: magazine rounds,
 * a firearm's magazine with its rounds and chambered round, and each installed mod through a
 * recursive call.
 */
package syvilor.inventory.grid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * Тегло на item-ите в грамове.
 */
public class ItemWeightRegistry {

  private static final Map<Item, Integer> WEIGHTS = new HashMap<>();

  /** Регистрира тегло (в грамове) за даден item. */
  public static void register(Item item, int weightGrams) {
    WEIGHTS.put(item, weightGrams);
  }

  /** Връща тегло в грамове (0 ако не е регистриран). */
  public static int getWeight(Item item) {
    return WEIGHTS.getOrDefault(item, 0);
  }

  /** Връща тегло за конкретен stack, включително композиция за firearm/weaponmod. */
  public static int getWeight(net.minecraft.world.item.ItemStack stack) {
    // Only this base term scales with count; the contents added below are counted once per stack.
    int weight = getWeight(stack.getItem()) * stack.getCount();
    if (stack.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item) {
      weight += getRoundsWeight(syvilor.items.firearm.M9A3Mag17Item.getRounds(stack));
    }
    if (stack.getItem() instanceof syvilor.items.firearm.FirearmItem firearm) {
      if (firearm.hasMagazineLoaded(stack)) {
        // The magazine is not a separate stack, so its weight comes from the firearm type through
        // getMagazineItemWeight.
        weight += getMagazineItemWeight(stack.getItem());
        weight += getRoundsWeight(firearm.getMagazineRounds(stack));
      }
      String chamberedRound = firearm.getChamberedRound(stack);
      if (chamberedRound != null) {
        weight += getWeight(resolveAmmoItem(chamberedRound));
      }
    }
    syvilor.items.weaponmod.ModHost host = syvilor.items.weaponmod.ModHost.of(stack);
    if (host != null) {
      // Each mod goes through this same method, so its count, contents and own mods are included.
      for (net.minecraft.world.item.ItemStack modStack : host.getInstalledModStacks(stack).values()) {
        weight += getWeight(modStack);
      }
    }
    return weight;
  }

  /**
   * Each string is one round: 17 rounds of an ammo registered at 8 g add 136 g.
   */
  private static int getRoundsWeight(java.util.List<String> rounds) {
    int total = 0;
    for (String ammoKey : rounds) {
      total += getWeight(resolveAmmoItem(ammoKey));
    }
    return total;
  }

  private static Item resolveAmmoItem(String ammoKey) {
    return BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(ammoKey));
  }

  /**
   * The first matching instanceof wins, so a firearm class that extends another listed one must
   * come before it; unlisted firearms give 0, leaving only their rounds.
   */
  private static int getMagazineItemWeight(Item firearmItem) {
    if (firearmItem instanceof syvilor.items.firearm.Glock17Item) {
      return getWeight(syvilor.items.ModItems.GLOCK17_MAG_17.get());
    }
    if (firearmItem instanceof syvilor.items.firearm.M9A3Item) {
      return getWeight(syvilor.items.ModItems.M9A3_MAG_17.get());
    }
    if (firearmItem instanceof syvilor.items.firearm.MP5Item) {
      return getWeight(syvilor.items.ModItems.MP5_MAG_30.get());
    }
    if (firearmItem instanceof syvilor.items.firearm.Saiga12KItem) {
      return getWeight(syvilor.items.ModItems.SAIGA12_MAG_5.get());
    }
    if (firearmItem instanceof syvilor.items.firearm.VPO101Item) {
      return getWeight(syvilor.items.ModItems.VPO101_MAG_5.get());
    }
    if (firearmItem instanceof syvilor.items.firearm.AKMItem) {
      return getWeight(syvilor.items.ModItems.AKM_MAG_30.get());
    }
    if (firearmItem instanceof syvilor.items.firearm.AK74MItem) {
      return getWeight(syvilor.items.ModItems.AK74_6L23_MAG_30.get());
    }
    if (firearmItem instanceof syvilor.items.firearm.AK74Item) {
      return getWeight(syvilor.items.ModItems.AK74_MAG_30.get());
    }
    return 0;
  }

  /**
   * Format weight in kilograms for display, e.g. "1.200 kg".
   * Returns empty string if weight is 0.
   */
  public static String getWeightFormatted(Item item) {
    // Uses the item overload, so count and contents are ignored; String.format follows the default
    // locale, which may print a comma as the decimal separator.
    int grams = getWeight(item);
    if (grams == 0) return "";
    return String.format("%.3f kg", grams / 1000.0);
  }
}
