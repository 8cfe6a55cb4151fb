package syvilor.items.equipment;

/**
 * Material families for armour and plates.
 */
public enum ArmorMaterial {
    /**
     * STEEL is also the material EquipmentBaseItem reports for items that declare none.
     */
    STEEL,
    CERAMIC,
    UHMWPE,
    COMBINED,
    ARAMID,
    TITANIUM,
    ALUMINIUM
}
