/*
 * Fixed catalogue of loot container kinds. Each constant carries a display title plus a grid width
 * and height, and serves them through the ContainerTypeInfo getters. The constructor sets the
 * sizes once, and the final fields keep them from changing afterwards.
 */
package syvilor.loot;

public enum LootContainerType implements ContainerTypeInfo {
    /**
     * Arguments are title, width, height. WEAPON_CRATE is 5 columns by 2 rows, or 10 cells;
     * DUFFEL_BAG at 7 by 5 is the largest with 35 cells, and JACKET at 2 by 2 is the smallest with
     * 4.
     */
    WEAPON_CRATE("Weapon Crate", 5, 2),
    WEAPON_BOX_6X3("Weapon box (6x3)", 6, 3),
    WEAPON_BOX_5X5("Weapon box (5x5)", 5, 5),
    WEAPON_BOX_5X2("Weapon box (5x2)", 5, 2),
    WEAPON_BOX_4X4("Weapon box (4X4)", 4, 4),
    WOODEN_AMMO_BOX("Wooden Ammo Box", 3, 3),
    GRENADE_BOX("Grenade Box", 3, 3),
    WOODEN_TOOLBOX("Wooden Toolbox", 4, 3),
    MED_CASE("Medcase", 4, 4),
    SUPPLY_CRATE("Supply Crate", 6, 5),
    TOOL_BOX("Toolbox", 4, 3),
    TGSAFE("TerraGroup Safe", 3, 3),
    SAFE("Safe", 3, 3),
    TS_CRATE("Technical supply crate", 4, 3),
    SPORTS_BAG("Sports bag", 5, 5),
    SCAV_BODY("Scav Body", 4, 4),
    JACKET("Jacket", 2, 2),
    FILING_CABINET("Filing Cabinet", 5, 4),
    DUFFEL_BAG("Duffel Bag", 7, 5),
    BANK_CASH_REGISTER("Bank cash register", 3, 3),
    MEDBAG_SMU06("Medbag SMU06", 4, 3),
    WOODEN_CRATE("Wooden crate", 4, 3),
    GROUND_CACHE("Ground cache", 3, 4),
    BURIED_BARREL_CACHE("Buried barrel cache", 4, 4),
    MEDICAL_SUPPLY_CRATE("Medical supply crate", 4, 3),
    PLASTIC_SUITCASE("Plastic suitcase", 4, 3),
    PC("PC", 3, 3);

    private final String title;
    private final int gridWidth;
    private final int gridHeight;

    LootContainerType(String title, int gridWidth, int gridHeight) {
        this.title = title;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
    }

    public String getTitle()       { return title; }
    public int    getGridWidth()   { return gridWidth; }
    public int    getGridHeight()  { return gridHeight; }
}
