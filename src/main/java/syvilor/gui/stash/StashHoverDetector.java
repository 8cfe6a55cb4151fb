/*
 * Maps mouse pixel coordinates on the stash screen to the stash cell, equipment slot, pocket slot,
 * or the cell or item inside the equipped rig, backpack or pouch. Each lookup reads the client's
 * cached player data through ClientPlayerData and subtracts a fixed panel origin. For the right
 * panel that origin is shifted up by rightPanelScroll, and for the backpack it is also shifted
 * down by RendererY's rig height. The offset is then divided by the 30-pixel slot size. Cell
 * lookups test the resulting grid coordinate against the container item's layout slots. Item
 * lookups rebuild the container's GridInventory from its ItemStack on every call and ask it for
 * the item at that coordinate.
 */
package syvilor.gui.stash;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.render.RendererY;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigCell;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side hover detection. Every method converts mouse pixel coordinates
 * to the corresponding grid cell / item.
 */
public class StashHoverDetector {

    /**
     * Pixel origin of the stash grid's top-left cell; SLOT_SIZE is the side of one cell and is
     * also used for the rig, backpack and pouch grids below.
     */
    private static final int STASH_X    = 605;
    private static final int STASH_Y    = 40;
    private static final int SLOT_SIZE  = 30;

    /**
     * With SLOT_SIZE this gives a horizontal hit span of 605 to 935 pixels.
     */
    private static final int STASH_COLS = 11;

    private final Minecraft minecraft;
    private final StashRenderer renderer;

    public StashHoverDetector(Minecraft minecraft, StashRenderer renderer) {
        this.minecraft = minecraft;
        this.renderer  = renderer;
    }

    // ---- main GUIScreen

    public PlacedItem getHoveredItem(int mouseX, int mouseY, int stashScroll) {
        // Defaults to 15 visible stash rows.
        return getHoveredItem(mouseX, mouseY, stashScroll, 15);
    }

    public PlacedItem getHoveredItem(int mouseX, int mouseY, int stashScroll, int visibleRows) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        
        // Both edges are inclusive, so the rightmost and bottom border pixels still count as
        // inside.
        if (mouseX < STASH_X || mouseX > STASH_X + STASH_COLS * SLOT_SIZE)
            return null;
        // Math.max keeps at least one row hit-testable even when visibleRows is zero or negative.
        if (mouseY < STASH_Y || mouseY > STASH_Y + Math.max(1, visibleRows) * SLOT_SIZE)
            return null;

        // Example: mouse (700, 100) with scroll 4 gives gridX = 95 / 30 = 3 and gridY = 60 / 30 +
        // 4 = 6. The scroll is added because the top visible row is stash row stashScroll.
        int gridX = (mouseX - STASH_X) / SLOT_SIZE;
        int gridY = (mouseY - STASH_Y) / SLOT_SIZE + stashScroll;

        return stash.getItemAt(gridX, gridY);
    }

    // ---- Character panel: Equipment slots ------

    /**
     * Returns the CharacterSlot the cursor is hovering over, or null.
     * Pouch, rig and backpack slots move with rightPanelScroll; the others are stationary.
     */
    public CharacterSlot getHoveredCharacterSlot(
            double mouseX, double mouseY,
            List<CharacterSlot> slots, int rightPanelScroll) {
        // Slots are checked in list order and the first hit wins, so where rectangles overlap or
        // share a border the earlier entry takes the cursor.
        for (CharacterSlot slot : slots) {
            int renderY;
            if (slot.type() == EquipmentSlotType.POUCH) {
                // The pouch slot ignores its stored y and takes its top from RendererY, the same
                // origin getPouchContentY uses for pouch cells.
                renderY = RendererY.getPouchContentTopY() - rightPanelScroll;
            } else if (slot.type() == EquipmentSlotType.TACTICAL_RIG) {
                renderY = slot.y() - rightPanelScroll;
            } else if (slot.type() == EquipmentSlotType.BACKPACK) {
                // The backpack slot's stored y is relative to the rig area, so the rig height from
                // RendererY is added before scrolling.
                renderY = slot.y() + RendererY.getrigY() - rightPanelScroll;
            } else {
                // Other equipment slots are stationary and ignore the scroll.
                renderY = slot.y();
            }
            if (mouseX >= slot.x() && mouseX <= slot.x() + slot.width()
                    && mouseY >= renderY && mouseY <= renderY + slot.height()) {
                return slot;
            }
        }
        return null;
    }

    // ---- Character panel: Rig content -----

    public RigCell getHoveredRigCell(double mouseX, double mouseY, int rightPanelScroll) {
        // Plain hover with no dragged-item offset.
        return getHoveredRigCell(mouseX, mouseY, rightPanelScroll, 0, 0);
    }

    /**
     * Returns null when no rig is equipped, when the equipped item is not a RigItem, or when the
     * computed cell lies outside every layout slot, so gaps in the rig layout are not hoverable.
     */
    public RigCell getHoveredRigCell(double mouseX, double mouseY,
            int rightPanelScroll, int dragOffsetX, int dragOffsetY) {
        EquipmentSlotData rigEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.TACTICAL_RIG);

        if (rigEquipment == null || rigEquipment.isEmpty())
            return null;
        PlacedItem rigItem = rigEquipment.getItem();
        
        if (rigItem == null) {
            return null;
        }

            if (!(rigItem.getItem().getStack().getItem() instanceof RigItem rig))
                return null;

            // Rig grid origin is pixel (380, 80) and moves up with the right-panel scroll.
            int startX = 380;
            int startY = 80 - rightPanelScroll;

            // The drag offsets shift the cursor cell back to the dragged item's top-left cell.
            // Example: mouse (455, 140), scroll 0, offset (1, 0) gives (75 / 30) - 1 = 1 and 60 /
            // 30 = 2, so cell (1, 2).
            int gridX = (int) ((mouseX - startX) / (double) SLOT_SIZE) - dragOffsetX;
            int gridY = (int) ((mouseY - startY) / (double) SLOT_SIZE) - dragOffsetY;

            // Layout bounds are half-open: a slot at x 2 with width 3 covers columns 2, 3 and 4.
            for (RigSlot slot : rig.getLayout()) {
                if (gridX >= slot.x() && gridX < slot.x() + slot.width()
                        && gridY >= slot.y() && gridY < slot.y() + slot.height()) {
                    return new RigCell(gridX, gridY);
                }
            }
            return null;
    }

    /* ---- Character panel: Backpack content --- */

    public int[] getHoveredBackpackCell(double mouseX, double mouseY, int rightPanelScroll) {
        return getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll, 0, 0);
    }

    /**
     * Same rules as the rig cell lookup. The result is a two-element array in {x, y} order, or
     * null.
     */
    public int[] getHoveredBackpackCell(double mouseX, double mouseY,
            int rightPanelScroll, int dragOffsetX, int dragOffsetY) {
        EquipmentSlotData backpackEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.BACKPACK);

        if (backpackEquipment == null || backpackEquipment.isEmpty())
            return null;
        PlacedItem backItem = backpackEquipment.getItem();
        if (backItem == null) {
            return null;
        }

            if (!(backItem.getItem().getStack().getItem() instanceof BackpackItem backpackItem))
                return null;

            int startX = 380;
            // The backpack grid starts 210 pixels down plus the rig height, so a taller rig pushes
            // it lower.
            int startY = 210 + RendererY.getrigY() - rightPanelScroll;

            int gridX = (int) ((mouseX - startX) / (double) SLOT_SIZE) - dragOffsetX;
            int gridY = (int) ((mouseY - startY) / (double) SLOT_SIZE) - dragOffsetY;

            for (BackpackSlot slot
                    : backpackItem.getLayout()) {
                if (gridX >= slot.x() && gridX < slot.x() + slot.width()
                        && gridY >= slot.y() && gridY < slot.y() + slot.height()) {
                    return new int[]{gridX, gridY};
                }
            }
            return null;
    }

    // ---- Character panel: Item hover ----

    public PlacedItem getHoveredRigItem(double mouseX, double mouseY, int rightPanelScroll) {
        // Returns whatever the rig inventory holds at the cursor cell. It applies no drag offset
        // and no layout check, leaving out-of-range cells to GridInventory.getItemAt.
        EquipmentSlotData rigEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.TACTICAL_RIG);

        if (rigEquipment == null || rigEquipment.isEmpty())
            return null;
        ItemStack rigStack = rigEquipment.getItem().getItem().getStack();

            if (!(rigStack.getItem() instanceof RigItem rig))
                return null;

            // Needs a loaded client level, because minecraft.level supplies the registry access
            // used to read the inventory from the stack.
            GridInventory inventory = RigUtils.getInventory(rigStack, rig.getGridWidth(),
                    rig.getGridHeight(), minecraft.level.registryAccess());

            // Same origin as getHoveredRigCell, so cell and item lookups agree on which cell is
            // under the cursor.
            int startX = 380;
            int startY = 80 - rightPanelScroll;

            int gridX = (int) ((mouseX - startX) / (double) SLOT_SIZE);
            int gridY = (int) ((mouseY - startY) / (double) SLOT_SIZE);

            return inventory.getItemAt(gridX, gridY);
    }

    /**
     * Backpack counterpart of getHoveredRigItem, using the same origin as getHoveredBackpackCell.
     */
    public PlacedItem getHoveredBackpackItem(double mouseX, double mouseY, int rightPanelScroll) {
        EquipmentSlotData backpackEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.BACKPACK);

        if (backpackEquipment == null || backpackEquipment.isEmpty())
            return null;
        ItemStack backpackStack = backpackEquipment.getItem().getItem().getStack();

            if (!(backpackStack.getItem() instanceof BackpackItem backpack))
                return null;

            GridInventory inventory = BackpackUtils.getInventory(backpackStack,
                    backpack.getGridWidth(), backpack.getGridHeight(),
                    minecraft.level.registryAccess());

            int startX = 380;
            int startY = 210 + RendererY.getrigY() - rightPanelScroll;

            int gridX = (int) ((mouseX - startX) / (double) SLOT_SIZE);
            int gridY = (int) ((mouseY - startY) / (double) SLOT_SIZE);

            return inventory.getItemAt(gridX, gridY);
    }

    // ---- Quick pocket slots ---

    /** Returns the pocket slot index (0-6) under the cursor, or -1. */
    public int getHoveredPocketSlot(double mouseX, double mouseY, int rightPanelScroll) {
        // All seven pocket slots share one row; only the x position varies by index.
        int y = StashRenderer.getPocketsY() - rightPanelScroll;
        for (int i = 0; i < 7; i++) {
            int x = StashRenderer.pocketSlotX(i);
            // Each pocket is a 30-pixel square with inclusive edges. For example, if
            // pocketSlotX(2) is 400, x from 400 to 430 hits index 2.
            if (mouseX >= x && mouseX <= x + 30 && mouseY >= y && mouseY <= y + 30)
                return i;
        }
        return -1;
    }

    /** Returns the PlacedItem in the hovered pocket slot, or null. */
    public PlacedItem getHoveredPocketItem(double mouseX, double mouseY, int rightPanelScroll) {
        // Reuses the slot hit test, so the same bounds and the -1 sentinel apply.
        int slot = getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        if (slot == -1) return null;
        return ClientPlayerData.getCharacter()
                .getPocketInventory().getItem(slot);
    }

    // ---- Drag / layout helpers ----

    public GridInventory getRigInventoryClient() {
        // Builds the equipped rig's GridInventory for drag and placement code, with the same null
        // results as the hover methods when there is no rig or it is not a RigItem.
        EquipmentSlotData rigEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.TACTICAL_RIG);

        if (rigEquipment == null || rigEquipment.isEmpty())
            return null;
        ItemStack rigStack = rigEquipment.getItem().getItem().getStack();

            if (!(rigStack.getItem() instanceof RigItem rig))
                return null;

            return RigUtils.getInventory(rigStack, rig.getGridWidth(),
                    rig.getGridHeight(), minecraft.level.registryAccess());
    }

    public GridInventory getBackpackInventoryClient() {
        // Backpack counterpart of getRigInventoryClient.
        EquipmentSlotData backpackEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.BACKPACK);

        if (backpackEquipment == null || backpackEquipment.isEmpty())
            return null;
        ItemStack backpackStack = backpackEquipment.getItem().getItem().getStack();

            if (!(backpackStack.getItem() instanceof BackpackItem backpack))
                return null;

            return BackpackUtils.getInventory(backpackStack,
                    backpack.getGridWidth(), backpack.getGridHeight(),
                    minecraft.level.registryAccess());
    }

    // ---- Pouch hover ---

    public PouchCell getHoveredPouchCell(double mouseX, double mouseY, int rightPanelScroll) {
        return getHoveredPouchCell(mouseX, mouseY, rightPanelScroll, 0, 0);
    }

    public PouchCell getHoveredPouchCell(double mouseX, double mouseY,
            int rightPanelScroll, int dragOffsetX, int dragOffsetY) {
        // Same shape as the rig cell lookup, but the origin comes from getPouchContentY, so pouch
        // cells follow RendererY's pouch position.
        EquipmentSlotData pouchEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.POUCH);

        if (pouchEquipment == null || pouchEquipment.isEmpty())
            return null;
        PlacedItem pouchPlaced = pouchEquipment.getItem();
        if (pouchPlaced == null) {
            return null;
        }

            if (!(pouchPlaced.getItem().getStack().getItem() instanceof PouchItem pouch))
                return null;

            int startX = 380;
            int startY = getPouchContentY(rightPanelScroll);

            int gridX = (int) ((mouseX - startX) / (double) SLOT_SIZE) - dragOffsetX;
            int gridY = (int) ((mouseY - startY) / (double) SLOT_SIZE) - dragOffsetY;

            for (PouchSlot slot : pouch.getLayout()) {
                if (gridX >= slot.x() && gridX < slot.x() + slot.width()
                        && gridY >= slot.y() && gridY < slot.y() + slot.height()) {
                    return new PouchCell(gridX, gridY);
                }
            }
            return null;
    }

    public PlacedItem getHoveredPouchItem(double mouseX, double mouseY, int rightPanelScroll) {
        // Rebuilds the pouch inventory from its stack on each call and reads the cell under the
        // cursor without a drag offset.
        EquipmentSlotData pouchEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.POUCH);

        if (pouchEquipment == null || pouchEquipment.isEmpty())
            return null;
        ItemStack pouchStack = pouchEquipment.getItem().getItem().getStack();

            if (!(pouchStack.getItem() instanceof PouchItem pouch))
                return null;

            GridInventory inventory = PouchUtils.getInventory(pouchStack,
                    pouch.getGridWidth(), pouch.getGridHeight(),
                    minecraft.level.registryAccess());

            int startX = 380;
            int startY = getPouchContentY(rightPanelScroll);

            int gridX = (int) ((mouseX - startX) / (double) SLOT_SIZE);
            int gridY = (int) ((mouseY - startY) / (double) SLOT_SIZE);

            return inventory.getItemAt(gridX, gridY);
    }

    public GridInventory getPouchInventoryClient() {
        // Pouch counterpart of getRigInventoryClient.
        EquipmentSlotData pouchEquipment =
                ClientPlayerData.getCharacter()
                     .getSlot(EquipmentSlotType.POUCH);

        if (pouchEquipment == null || pouchEquipment.isEmpty())
            return null;
        ItemStack pouchStack = pouchEquipment.getItem().getItem().getStack();

            if (!(pouchStack.getItem() instanceof PouchItem pouch))
                return null;

            return PouchUtils.getInventory(pouchStack,
                    pouch.getGridWidth(), pouch.getGridHeight(),
                    minecraft.level.registryAccess());
    }

    // ---- Private helper -------------------------------

    private int getPouchContentY(int rightPanelScroll) {
        // Shared by the pouch cell and item lookups so both use one origin.
        return RendererY.getPouchContentTopY() - rightPanelScroll;
    }
}
