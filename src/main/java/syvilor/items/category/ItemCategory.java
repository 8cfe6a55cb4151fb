/*
 * Fixed set of item categories; the registry reports MISC for any item never given one.
 */
package syvilor.items.category;

public enum ItemCategory {
    WEAPON, Round, MAGAZINE,MOUNT, Medkit, Armor_vest, HELMET, BACKPACK, RIG, CLOTHING, FOOD, DRINK, TOOL, KEY, QUEST, RESOURCE, BUILDING_MATERIAL, ENERGY_ELEMENT, HOUSEHOLD, FLAMMABLE_MATERIAL, SPECIAL_ITEM, CURRENCY, MISC, Injury_treatment, ELECTRONICS, MEDICAL_SUPPLY, INFO_ITEM, Pills, VALUABLE
}
