/*
 * Converts mouse positions into cells of the client's stash grid, which is drawn at a fixed pixel
 * origin with 30-pixel cells and offset by a scroll in rows. getHoveredItem looks up the item
 * under the cursor. renderGhostPlacement tints the cells a dragged item would cover, choosing the
 * colour from whether it can merge, can be placed, or is a weapon mod dropped on a host. The
 * stored scroll is added when turning screen rows into grid rows and subtracted when drawing, so
 * setStashScroll must be kept current for the lookups and the drawing to line up.
 */
package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.component.ModDataComponents;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.WeaponModItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/**
 * Processes drag-and-drop operations and validates placements
 */
public class DragDropProcessor {
    
    /**
     * These pixel constants must match where the stash is actually drawn, or clicks and highlights
     * land on the wrong cells.
     */
    private static final int STASH_X = 605;
    private static final int STASH_Y = 60;
    private static final int SLOT_SIZE = 30;
    
    /**
     * The number of rows scrolled past the top of the visible area.
     */
    private int stashScroll;
    
    public DragDropProcessor(int stashScroll) {
        this.stashScroll = stashScroll;
    }
    
    public void setStashScroll(int scroll) {
        this.stashScroll = scroll;
    }
    
    /**
     * Gets the item currently under the mouse cursor
     */
    public PlacedItem getHoveredItem(int mouseX, int mouseY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        
        // The hover area is 330 × 450 pixels, which is 11 by 15 cells.
        if (mouseX < STASH_X || mouseX > STASH_X + 330 || mouseY < STASH_Y || mouseY > STASH_Y + 450) {
            return null;
        }
            
        // For example, mouse (700, 130) gives column 95 / 30 = 3 and row 70 / 30 = 2, plus the
        // scroll.
        int gridX = (mouseX - STASH_X) / SLOT_SIZE;
        int gridY = (mouseY - STASH_Y) / SLOT_SIZE + stashScroll;
        
        return stash.getItemAt(gridX, gridY);
    }
    
    /**
     * Renders ghost placement indicator for drag operations
     */
    public void renderGhostPlacement(GuiGraphics g, int mouseX, int mouseY, PlacedItem draggedItem, int dragOffsetX, int dragOffsetY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        
        if (draggedItem == null) {
            return;
        }
        
        // The grab offset is subtracted so the result is the dragged item's top-left cell. An item
        // grabbed one cell right of its corner, with the mouse over column 4, yields column 3.
        int gridX = (mouseX - STASH_X) / SLOT_SIZE - dragOffsetX;
        int gridY = (mouseY - STASH_Y) / SLOT_SIZE - dragOffsetY + stashScroll;
        int itemWidth = draggedItem.getItem().getWidth();
        int itemHeight = draggedItem.getItem().getHeight();
        
        boolean canMerge = false;
        // Merging is judged only from the item at the would-be top-left cell.
        PlacedItem target = stash.getItemAt(gridX, gridY);
        if (target != null) {
            ItemStack sourceStack = draggedItem.getItem().getStack();
            ItemStack targetStack = target.getItem().getStack();
            
            // Each currency merges only while the target's amount component is below that
            // currency's cap (1,000,000; 50,000; 50,000; 10,000). A missing component counts as 0.
            if (sourceStack.is(ModItems.RUB.get()) && targetStack.is(ModItems.RUB.get())) {
                int targetAmount = targetStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                canMerge = targetAmount < 1_000_000;
            } else if (sourceStack.is(ModItems.USD.get()) && targetStack.is(ModItems.USD.get())) {
                int targetAmount = targetStack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
                canMerge = targetAmount < 50_000;
            } else if (sourceStack.is(ModItems.EUR.get()) && targetStack.is(ModItems.EUR.get())) {
                int targetAmount = targetStack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
                canMerge = targetAmount < 50_000;
            } else if (sourceStack.is(ModItems.BSCOIN.get()) && targetStack.is(ModItems.BSCOIN.get())) {
                int targetAmount = targetStack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
                canMerge = targetAmount < 10_000;
            } else if (sourceStack.is(targetStack.getItem())) {
                canMerge = targetStack.getCount() < targetStack.getMaxStackSize();
            }
        }
        
        boolean canPlace = stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, draggedItem);
        boolean modOntoHost = target != null
            && draggedItem.getItem().getStack().getItem() instanceof WeaponModItem
            && ModHost.of(target.getItem().getStack()) != null;
        int color;
        // Order matters: the mod-on-host colour beats merge, merge beats plain placement, and red
        // is the fallback. The literals are ARGB values with partial alpha, so the grid shows
        // through.
        if (modOntoHost) {
            color = StashRenderer.resolveHighlightColor(draggedItem, target, canPlace);
        } else if (canMerge) {
            color = 0x66FFD700;
        } else if (canPlace) {
            color = 0x3300FF00;
        } else {
            color = 0x55FF0000;
        }
            
            for (int x = 0; x < itemWidth; x++) {
                for (int y = 0; y < itemHeight; y++) {
                    int screenX = STASH_X + (gridX + x) * SLOT_SIZE;
                    int screenY = STASH_Y + (gridY - stashScroll + y) * SLOT_SIZE;
                    
                    // Only the vertical bounds are clipped, so cells scrolled above or below the
                    // visible 450-pixel band are skipped. Each drawn cell gets the tint plus a
                    // 1-pixel white border on all four sides.
                    if (screenY >= STASH_Y && screenY < STASH_Y + 450) {
                        g.fill(screenX, screenY, screenX + SLOT_SIZE, screenY + SLOT_SIZE, color);
                        g.fill(screenX, screenY, screenX + SLOT_SIZE, screenY + 1, 0xAAFFFFFF);
                        g.fill(screenX, screenY, screenX + 1, screenY + SLOT_SIZE, 0xAAFFFFFF);
                        g.fill(screenX, screenY + SLOT_SIZE - 1, screenX + SLOT_SIZE, screenY + SLOT_SIZE, 0xAAFFFFFF);
                        g.fill(screenX + SLOT_SIZE - 1, screenY, screenX + SLOT_SIZE, screenY + SLOT_SIZE, 0xAAFFFFFF);
                    }
                }
            }
        
    }
    
    /**
     * Converts mouse coordinates to grid coordinates in stash
     */
    public int getGridXFromMouse(int mouseX) {
        // Unlike getHoveredItem there is no bounds check, so positions outside the stash give
        // columns or rows outside the grid.
        return (mouseX - STASH_X) / SLOT_SIZE;
    }
    
    public int getGridYFromMouse(int mouseY) {
        return (mouseY - STASH_Y) / SLOT_SIZE + stashScroll;
    }
}
