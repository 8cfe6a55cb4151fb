/*
 * Turns mouse coordinates on the stash screen into pocket slot indices, rig and backpack grid
 * items, and backpack layout cells, and builds client-side rig and backpack inventories from the
 * worn stacks. Positions use fixed pixel origins plus StashRenderer and RendererY offsets, and
 * every vertical origin is shifted up by the right-panel scroll. Grid cells and pocket slots are
 * 30 pixels square. The character data is read fresh from ClientPlayerData on every call, and each
 * inventory is rebuilt from the item stack each time it is requested.
 */
package syvilor.gui.stash;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.render.RendererY;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public class InputHelper {

    private final Minecraft minecraft;
    /**
     * The scroll value is fixed at construction and subtracted from every Y origin, so an instance
     * built before a scroll change hit-tests against stale positions.
     */
    private final int rightPanelScroll;

    public InputHelper(Minecraft minecraft, int rightPanelScroll) {
        this.minecraft = minecraft;
        this.rightPanelScroll = rightPanelScroll;
    }

    public PlacedItem getHoveredPocketItem(double mouseX, double mouseY) {
        int pocketIndex = getHoveredPocketSlot(mouseX, mouseY);
        // -1 is the no-slot sentinel returned by getHoveredPocketSlot.
        if (pocketIndex == -1) return null;

        return ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketIndex);
    }

    public int getHoveredPocketSlot(double mouseX, double mouseY) {
        // Seven pockets are tested in index order, and both edges of each slot are inclusive. If
        // two slots share an edge, the lower index wins because the loop returns the first match.
        int slotSize = 30;
        int pocketsY = StashRenderer.getPocketsY() - rightPanelScroll;

        for (int i = 0; i < 7; i++) {
            int x = StashRenderer.pocketSlotX(i);
            if (mouseX >= x && mouseX <= x + slotSize &&
                    mouseY >= pocketsY && mouseY <= pocketsY + slotSize) {
                return i;
            }
        }
        return -1;
    }

    public PlacedItem getHoveredRigItem(double mouseX, double mouseY) {
        EquipmentSlotData rigEquipment = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.TACTICAL_RIG);

        if (rigEquipment == null || rigEquipment.isEmpty()) return null;

        // The stack is reached through the slot's placed item and its inner item.
        ItemStack rigStack = rigEquipment.getItem().getItem().getStack();

        // A non-rig stack in the rig slot is treated the same as having no rig.
        if (!(rigStack.getItem() instanceof RigItem rig)) return null;

        // The inventory is decoded from the stack on each hover call using the level's registry
        // access, so minecraft.level must be non-null here.
        GridInventory inventory = RigUtils.getInventory(rigStack, rig.getGridWidth(),
                rig.getGridHeight(), minecraft.level.registryAccess());

        int startX = 380;
        int startY = 80 - rightPanelScroll;
        int size = 30;

        // The int cast truncates toward zero, so points just left of or above the origin also map
        // to cell 0. For example, mouseX 371 gives (371 - 380) / 30 = -0.3, which becomes column
        // 0. The raw indices go straight to getItemAt without a range check.
        int gridX = (int) ((mouseX - startX) / size);
        int gridY = (int) ((mouseY - startY) / size);

        return inventory.getItemAt(gridX, gridY);
    }

    public PlacedItem getHoveredBackpackItem(double mouseX, double mouseY) {
        EquipmentSlotData backpackEquipment = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.BACKPACK);

        if (backpackEquipment == null || backpackEquipment.isEmpty()) return null;

        ItemStack backpackStack = backpackEquipment.getItem().getItem().getStack();

        if (!(backpackStack.getItem() instanceof BackpackItem backpack)) return null;

        GridInventory inventory = BackpackUtils.getInventory(backpackStack, backpack.getGridWidth(),
                backpack.getGridHeight(), minecraft.level.registryAccess());

        int startX = 380;
        // The backpack grid starts 210 pixels below the rig origin row, moved further by
        // RendererY.getrigY().
        int startY = 210 + RendererY.getrigY() - rightPanelScroll;
        int size = 30;

        int gridX = (int) ((mouseX - startX) / size);
        int gridY = (int) ((mouseY - startY) / size);

        return inventory.getItemAt(gridX, gridY);
    }

    /**
     * Returns the cell as {gridX, gridY} only when it lies inside one of the backpack's layout
     * sections. The inventory is not consulted, so empty cells count.
     */
    public int[] getHoveredBackpackCell(double mouseX, double mouseY) {
        EquipmentSlotData backpackEquipment = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.BACKPACK);

        if (backpackEquipment == null || backpackEquipment.isEmpty()) return null;

        PlacedItem backItem = backpackEquipment.getItem();
        if (backItem == null) return null;

        if (!(backItem.getItem().getStack().getItem() instanceof BackpackItem backpackItem)) return null;

        int startX = 380;
        int startY = 210 + RendererY.getrigY() - rightPanelScroll;
        int size = 30;

        // Uses the same truncating conversion as getHoveredBackpackItem, so the same
        // off-by-a-fraction edge applies.
        int gridX = (int) ((mouseX - startX) / size);
        int gridY = (int) ((mouseY - startY) / size);

        // Each layout section is a half-open rectangle. A section with x 2 and width 3 covers
        // columns 2, 3 and 4.
        for (BackpackSlot slot : backpackItem.getLayout()) {
            if (gridX >= slot.x() && gridX < slot.x() + slot.width() &&
                    gridY >= slot.y() && gridY < slot.y() + slot.height()) {
                return new int[]{gridX, gridY};
            }
        }

        return null;
    }

    /**
     * Uses the same rig lookup as getHoveredRigItem. It returns null when no rig is worn or the
     * worn stack is not a RigItem.
     */
    public GridInventory getRigInventoryClient() {
        EquipmentSlotData rigEquipment = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigEquipment == null || rigEquipment.isEmpty()) return null;
        ItemStack rigStack = rigEquipment.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rig)) return null;
        return RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(),
                minecraft.level.registryAccess());
    }

    /**
     * Mirrors getRigInventoryClient for the backpack slot. It returns null when nothing is worn
     * there or the worn stack is not a BackpackItem.
     */
    public GridInventory getBackpackInventoryClient() {
        EquipmentSlotData backpackEquipment = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.BACKPACK);
        if (backpackEquipment == null || backpackEquipment.isEmpty()) return null;
        ItemStack backpackStack = backpackEquipment.getItem().getItem().getStack();
        if (!(backpackStack.getItem() instanceof BackpackItem backpack)) return null;
        return BackpackUtils.getInventory(backpackStack, backpack.getGridWidth(),
                backpack.getGridHeight(), minecraft.level.registryAccess());
    }
    
}
