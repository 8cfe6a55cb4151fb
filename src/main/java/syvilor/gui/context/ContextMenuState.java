/*
 * Holds the open context menu: its target item, stack, source, action list, anchor point and
 * hovered row. open() sets every field at once and moves INSPECT to the front of the list. close()
 * nulls the item, stack, source and actions but leaves the anchors unchanged, so the reference
 * getters return null while the menu is closed.
 */
package syvilor.gui.context;

import syvilor.inventory.grid.PlacedItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ContextMenuState {
    private boolean open = false;
    private PlacedItem item;
    private ItemStack stack;
    private ContextItemSource source;
    private List<ContextAction> actions;
    private int anchorX;
    private int anchorY;
    /**
     * -1 means no row is hovered; the renderer compares this value against row indices.
     */
    private int hoveredIndex = -1;

    public void open(PlacedItem item, ItemStack stack, ContextItemSource source,
                     List<ContextAction> actions, int x, int y) {
        this.item = item;
        this.stack = stack;
        this.source = source;
        // Row indices from hit tests refer to this reordered list, so callers must look actions up
        // in getActions() rather than in the list they passed in.
        this.actions = withInspectFirst(actions);
        this.anchorX = x;
        this.anchorY = y;
        // Clears any hover left over from a previously opened menu.
        this.hoveredIndex = -1;
        this.open = true;
    }

    /** Reorder so INSPECT is the first action (top of each menu). */
    private static List<ContextAction> withInspectFirst(List<ContextAction> actions) {
        // The list is returned unchanged if it is null or has fewer than two entries, if INSPECT
        // is absent (-1), or if it is already first (0). Otherwise, for example, [DROP, INSPECT,
        // SPLIT] becomes an unmodifiable [INSPECT, DROP, SPLIT].
        if (actions == null || actions.size() < 2) return actions;
        int idx = actions.indexOf(ContextAction.INSPECT);
        if (idx <= 0) return actions;
        List<ContextAction> reordered = new ArrayList<>(actions);
        reordered.remove(idx);
        reordered.add(0, ContextAction.INSPECT);
        return List.copyOf(reordered);
    }

    public void close() {
        this.open = false;
        this.item = null;
        this.stack = null;
        this.source = null;
        this.actions = null;
        this.hoveredIndex = -1;
    }

    public boolean isOpen() { return open; }
    public PlacedItem getItem() { return item; }
    public ItemStack getStack() { return stack; }
    public ContextItemSource getSource() { return source; }
    public List<ContextAction> getActions() { return actions; }
    public int getAnchorX() { return anchorX; }
    public int getAnchorY() { return anchorY; }
    public int getHoveredIndex() { return hoveredIndex; }
    public void setHoveredIndex(int i) { this.hoveredIndex = i; }
}
