/*
 * Lists sixteen equipment slots, each tied to one of five categories that is fixed at construction
 * and returned by getCategory.
 */
package syvilor.inventory.equipment;

public enum EquipmentSlotType {

    // HEAD / FACE
    EARPIECE(Category.HEAD),
    HEADWEAR(Category.HEAD),
    FACE_COVER(Category.HEAD),
    EYEWEAR(Category.HEAD),

    // BODY
    ARMBAND(Category.BODY),
    DOGTAG(Category.BODY),
    BODY_ARMOR(Category.BODY),
    TACTICAL_RIG(Category.BODY),

    // STORAGE
    POCKETS(Category.STORAGE),
    BACKPACK(Category.STORAGE),
    POUCH(Category.STORAGE),

    // WEAPON
    ON_SLING(Category.WEAPON),
    HOLSTER(Category.WEAPON),
    SCABBARD(Category.WEAPON),
    ON_BACK(Category.WEAPON),

    // SULT
    UNIFORM(Category.SULT);

    public enum Category {
        HEAD,
        BODY,
        STORAGE,
        WEAPON,
        SULT
    }

    /**
     * Several slots share a category: EARPIECE, HEADWEAR, FACE_COVER and EYEWEAR are all HEAD.
     * EquipmentSlotData saves slots by their enum name.
     */
    private final Category category;

    EquipmentSlotType(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
