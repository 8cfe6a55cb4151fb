package syvilor.loot.search;

import syvilor.event.EatingHandler;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.firearm.FirearmItem;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Picks a per-category "found" sound for each loot item as it is revealed in
 * the search grid. The category is inferred from the ItemStack — weapon vs
 * ammo vs currency vs medical vs equipment vs default — so no per-item
 * registration is needed.
 */
public class SearchSoundConfig {

    /**
     * Weapons and equipment share the iron sound. The armor-equip constants are holders, hence
     * .value().
     */
    private static final SoundEvent WEAPON_SOUND = SoundEvents.ARMOR_EQUIP_IRON.value();
    private static final SoundEvent AMMO_SOUND = SoundEvents.ARMOR_EQUIP_CHAIN.value();
    private static final SoundEvent MEDICAL_SOUND = SoundEvents.ARMOR_EQUIP_LEATHER.value();
    /**
     * These two are plain SoundEvent constants.
     */
    private static final SoundEvent CURRENCY_SOUND = SoundEvents.EXPERIENCE_ORB_PICKUP;
    private static final SoundEvent EQUIPMENT_SOUND = SoundEvents.ARMOR_EQUIP_IRON.value();
    private static final SoundEvent DEFAULT_SOUND = SoundEvents.ITEM_PICKUP;

    /**
     * The first match wins, so order matters. A firearm that is also consumable gets the weapon
     * sound, and currency is checked before the consumable test. Empty stacks get the default
     * sound.
     */
    public static SoundEvent finishSoundFor(ItemStack stack) {
        if (stack.isEmpty()) return DEFAULT_SOUND;
        if (stack.getItem() instanceof FirearmItem) return WEAPON_SOUND;
        if (stack.getItem() instanceof AmmoItem) return AMMO_SOUND;
        if (stack.is(ModItems.RUB.get())) return CURRENCY_SOUND;
        if (EatingHandler.isConsumable(stack)) return MEDICAL_SOUND;
        if (stack.getItem() instanceof EquipmentItem) return EQUIPMENT_SOUND;
        return DEFAULT_SOUND;
    }
}
