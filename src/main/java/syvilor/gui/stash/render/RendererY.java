package syvilor.gui.stash.render;

import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.headwear.BearcapBKItem;
import syvilor.items.equipment.rigs.RigItem;

public class RendererY {

    private static final int BASELINE_RIG_BOTTOM = 140;
    private static final int BASELINE_BACKPACK_BOTTOM = 140;
    private static final int CELL_SIZE = 30;
    private static final int RIG_TOP = 80;

    /** Gap between the bottom of the backpack and the top of the pouch/pocket grid (px). */
    private static final int POUCH_GAP_BELOW_BACKPACK = 20;

    /**
     * Returns how many pixels the rig grid extends below the 140 px baseline. Example: deepest
     * slot bottom at row 3 gives 80 + 3 * 30 = 170, so 30. An empty layout gives 0, and the result
     * is never negative.
     */
    public static int getrigY() {
        // Precondition: the character must be non-null; there is no check here.
        EquipmentSlotData riginv = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (riginv == null || riginv.isEmpty()) {
            return 0;
        }
        PlacedItem rigItem = riginv.getItem();
        if (rigItem == null || !(rigItem.getItem().getStack().getItem() instanceof RigItem rig)) {
            return 0;
        }
        int rigBottom = RIG_TOP;
        for (var slot : rig.getLayout()) {
            rigBottom = Math.max(rigBottom, RIG_TOP + (slot.y() + slot.height()) * CELL_SIZE);
        }
        return Math.max(0, rigBottom - BASELINE_RIG_BOTTOM);
    }

    /**
     * Same calculation as getrigY, applied to the backpack layout.
     */
    public static int getbackpackY() {
        EquipmentSlotData bpInv = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
        if (bpInv == null || bpInv.isEmpty()) {
            return 0;
        }
        PlacedItem bpItem = bpInv.getItem();
        if (bpItem == null || !(bpItem.getItem().getStack().getItem() instanceof BackpackItem backpack)) {
            return 0;
        }
        int backpackBottom = RIG_TOP;
        for (var slot : backpack.getLayout()) {
            backpackBottom = Math.max(backpackBottom, RIG_TOP + (slot.y() + slot.height()) * CELL_SIZE);
        }
        return Math.max(0, backpackBottom - BASELINE_BACKPACK_BOTTOM);
    }

    private static int getBackpackContentTopY() {
        // The backpack grid starts at 210 and is pushed down by any rig overflow.
        return 210 + getrigY();
    }

    /**
     * Returns the pixel Y of the bottom edge of the backpack grid that starts at
     * {@code contentTopY} (see {@link #getBackpackContentTopY()}).
     */
    public static int getBackpackBottomY(int contentTopY) {
        EquipmentSlotData bpInv = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
        if (bpInv == null || bpInv.isEmpty()) return contentTopY;
        PlacedItem bpItem = bpInv.getItem();
        if (bpItem == null || !(bpItem.getItem().getStack().getItem() instanceof BackpackItem bp)) {
            return contentTopY;
        }
        // Example: contentTopY 240 with the deepest slot ending at row 4 gives 240 + 4 * 30 = 360.
        // An empty layout returns contentTopY.
        int maxY = contentTopY;
        for (var slot : bp.getLayout()) {
            maxY = Math.max(maxY, contentTopY + (slot.y() + slot.height()) * CELL_SIZE);
        }
        return maxY;
    }

    /**
     * Returns the pixel Y where the pocket-inventory (pouch) grid should start,
     * vertically aligned below the backpack and right after the tactical rig.
     *
     * <ul>
     *   <li>Backpack equipped  → {@code contentTopY + (bpH × cellSize) + POUCH_GAP_BELOW_BACKPACK}</li>
     *   <li>No backpack        → 130 px below the stash-frame pockets grid</li>
     * </ul>
     */
    public static int getPouchContentTopY() {
        EquipmentSlotData bpInv = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
        boolean hasBackpack = bpInv != null && !bpInv.isEmpty();
        if (hasBackpack) {
            return getBackpackBottomY(getBackpackContentTopY()) + POUCH_GAP_BELOW_BACKPACK;
        } else {
            return StashRenderer.getPocketsY() + 130;
        }
    }

    /**
     * Y position for the pouch label – sits 10 px above the pouch grid.
     */
    public static int getPouchLabelY() {
        return getPouchContentTopY() - 10;
    }

    /**
     * Returns 0 with no headwear, 0.5 for BearcapBKItem, and 1.0 for anything else.
     */
    public static float getheadScale() {
        EquipmentSlotData riginv = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.HEADWEAR);
        if (riginv == null || riginv.isEmpty()) {
            return 0.0f;
        }
        PlacedItem rigItem = riginv.getItem();
        if (rigItem != null){
            if (riginv != null && rigItem.getItem().getStack().getItem() instanceof BearcapBKItem ) {
                return 0.5f;
            }
        } else {
            return 1.0f;
        }
        return 1.0f;
    }


}
