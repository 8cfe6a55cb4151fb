package syvilor.client.preview.model;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Rarity;

/**
 * Полные данные карточки предпросмотра.
 *
 * @param gridWidth        ширина предмета в клетках сетки
 * @param gridHeight       высота предмета в клетках сетки
 * @param modelResource    ресурс модели предмета
 * @param textureResource  ресурс текстуры предмета
 */
public record PreviewData(
        // скалярные свойства
        String itemId,
        Component displayName,
        String shortName,
        String category,
        Rarity rarity,
        int weightGrams,
        int gridWidth,
        int gridHeight,
        boolean inRaid,
        boolean hasDurability,
        int durability,
        int maxDurability,
        boolean hasArmorClass,
        int armorClass,
        String armorMaterial,
        List<String> statModifiers,
        boolean isHelmet,
        boolean isBodyArmor,
        float ricochetChance,
        float movementSpeedPenalty,
        float turnSpeedPenalty,
        float ergonomicsPenalty,
        List<String> armorAreas,

        boolean isBackpack,
        int backpackContainerSize,

        boolean isRig,
        int rigContainerSize,

        boolean isConsumable,
        boolean isDrink,
        int consumableUseTimeSeconds,
        float consumableEnergy,
        float consumableHydration,

        boolean isMedical,
        String medicalPath,
        int medicalUseTimeSeconds,
        int medicalUses,
        int medicalMaxUses,

        boolean isAmmo,
        float ammoDamage,
        String ammoCaliber,
        float ammoVelocity,
        float ammoAccuracyModifier,
        float ammoRecoil,
        float ammoPenetration,
        float ammoArmorDamageModifier,
        float ammoRicochetModifier,
        float ammoFragmentChance,
        int ammoProjectileCount,

        boolean isMagazine,
        int magazineCapacity,
        int magazineRounds,
        String magazineCaliber,
        int magazineErgonomics,

        boolean isFirearm,
        String firearmPath,
        String firearmTypesOfFire,
        String firearmCaliber,
        int firearmFireRate,
        int firearmMagazineAmmo,
        int firearmMagazineCapacity,
        float firearmErgonomics,
        float firearmAccuracy,
        float firearmVerticalRecoil,
        float firearmHorizontalRecoil,
        float firearmMuzzleVelocity,
        float firearmEffectiveDistance,

        List<PreviewData.WeaponModSlot> firearmModSlots,

        // списки
        List<String> compatibleItems, List<String> requiredItems,
        String modelResource, String textureResource,
        String description) {
    public static final String CATEGORY_EQUIPMENT = "Equipment";

    public static final String CATEGORY_FIREARM = "Firearm";

    public static final String CATEGORY_CONSUMABLE = "Consumable";

    public static final String CATEGORY_MEDICAL = "Medical";

    public static final String CATEGORY_MAGAZINE = "Magazine";

    // Unlike the short categories, this one and CATEGORY_AMMO are full paths joined by " > ". That
    // separator has no link to slot paths.
    public static final String CATEGORY_MAGAZINE_PATH = "Weapon parts & mods > Gear mods > Magazines";

    public static final String CATEGORY_WEAPON_MOD = "Weapon mod";

    public static final String CATEGORY_AMMO = "Ammo > Rounds";

    /** Категория по умолчанию. */
    public static final String CATEGORY_ITEM = "Item";

    /**
     * Описание одного слота оружия. {@code slotId} — путь-иерархия с
     * разделителем {@link #NESTED_SEPARATOR}: «A>B» означает под-точку
     * {@code B} внутри мода, установленного в точку {@code A}.
     *
     * @param slotId           путь слота (последняя компонента — {@link #childOf})
     * @param label            отображаемое имя слота
     * @param installedItemId  регистр-ключ установленного мода
     * @param installedName    красивое имя установленного мода
     */
    public record WeaponModSlot(
            String slotId,
            String label,
            String installedItemId,
            String installedName) {

        /** Разделитель вложенной точки в пути {@code slotId}. */
        public static final String NESTED_SEPARATOR = ">";

        /** true если в слот что-то установлено (не пустая точка). */
        public boolean hasInstalledItem() {
            // A null or whitespace-only id counts as an empty slot.
            return installedItemId != null && !installedItemId.isBlank();
        }

        /** Возвращает родительский путь (всё до последнего {@code >}), или null. */
        public static String parentOf(String slotId) {
            // A null path yields null, as in childOf.
            if (slotId == null)
                return null;
            // Only the last separator splits, so each call removes one level of nesting.
            int split = slotId.lastIndexOf(NESTED_SEPARATOR);
            // "A>B>C" gives "A>B". A path with no separator ("A") or a leading one (">B") has no
            // parent.
            return split <= 0 ? null : slotId.substring(0, split);
        }

        /** Возвращает последний элемент пути. */
        public static String childOf(String slotId) {
            if (slotId == null)
                return null;
            int split = slotId.lastIndexOf(NESTED_SEPARATOR);
            // "A>B>C" gives "C", and a path with no separator is returned whole. "A>" gives an
            // empty string.
            return split < 0 ? slotId : slotId.substring(split + NESTED_SEPARATOR.length());
        }
    }
}
