package syvilor.gui.popup;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;
import java.util.function.Supplier;

/**
 * Floating viewer for a container's grid inventory. Top-left origin; width/height derive from
 * the inventory; position is caller-supplied.
 */
public class ContainerPopup {

    /**
     * Pixel size of one cell. The grid area is exactly cols * CELL_SIZE by rows * CELL_SIZE.
     */
    public static final int CELL_SIZE = 30;
    public static final int HEADER_HEIGHT = 16;
    public static final int PADDING = 3;

    private final DragSource zone;
    private final EquipmentSlotType slotType;
    private final String title;
    private final Supplier<GridInventory> inventorySupplier;
    /** Shaped display layout for shaped backings; null for a plain rectangular grid. */
    private final List<RigSlot> layout;
    /** Zone and cell this viewer was opened from (null and -1 when it has no host). */
    private final DragSource hostZone;
    private final int hostX;
    private final int hostY;
    private int x;
    private int y;

    /** Consecutive frames the inventory may read missing before the popup counts as stale. */
    private static final int STALE_GRACE_FRAMES = 6;
    /**
     * Advanced only inside isStale, so it counts calls rather than frames. isStale must run once
     * per frame for the grace to mean frames.
     */
    private int consecutiveMisses = 0;

    public ContainerPopup(DragSource zone, EquipmentSlotType slotType, String title,
                          Supplier<GridInventory> inventorySupplier, int x, int y) {
        this(zone, slotType, title, inventorySupplier, x, y, null, null, -1, -1);
    }

    public ContainerPopup(DragSource zone, EquipmentSlotType slotType, String title,
                          Supplier<GridInventory> inventorySupplier, int x, int y, List<RigSlot> layout) {
        this(zone, slotType, title, inventorySupplier, x, y, layout, null, -1, -1);
    }

    public ContainerPopup(DragSource zone, EquipmentSlotType slotType, String title,
                          Supplier<GridInventory> inventorySupplier, int x, int y, List<RigSlot> layout,
                          DragSource hostZone, int hostX, int hostY) {
        this.zone = zone;
        this.slotType = slotType;
        this.title = title;
        this.inventorySupplier = inventorySupplier;
        this.x = x;
        this.y = y;
        this.layout = layout;
        this.hostZone = hostZone;
        this.hostX = hostX;
        this.hostY = hostY;
    }

    /** Zone this viewer was opened from, or null if it has no host. */
    public DragSource getHostZone() { return hostZone; }
    public int getHostX() { return hostX; }
    public int getHostY() { return hostY; }

    /** Shaped display layout, or null for a plain rectangular grid. */
    public List<RigSlot> getLayout() { return layout; }

    public DragSource getZone() { return zone; }
    public EquipmentSlotType getSlotType() { return slotType; }
    public String getTitle() { return title; }
    /**
     * Calls the supplier on every use, so size and hit tests follow inventory changes at once.
     */
    public GridInventory getInventory() { return inventorySupplier.get(); }

    public int getX() { return x; }
    public int getY() { return y; }
    /**
     * No clamping is applied, so the popup can be moved past any screen edge.
     */
    public void move(int dx, int dy) { x += dx; y += dy; }

    public int getWidth() {
        GridInventory inv = getInventory();
        // A missing inventory still sizes the popup as one cell: 1 * 30 + 3 * 2 = 36 wide.
        int cols = inv != null ? inv.getWidth() : 1;
        return cols * CELL_SIZE + PADDING * 2;
    }

    public int getHeight() {
        GridInventory inv = getInventory();
        int rows = inv != null ? inv.getHeight() : 1;
        // Example: 3 rows give 16 + 90 + 6 = 112 pixels tall.
        return HEADER_HEIGHT + rows * CELL_SIZE + PADDING * 2;
    }

    public int getGridOriginX() { return x + PADDING; }
    public int getGridOriginY() { return y + HEADER_HEIGHT + PADDING; }

    public boolean isOverWindow(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + getWidth() && mouseY >= y && mouseY < y + getHeight();
    }

    public boolean isOverHeader(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + getWidth() && mouseY >= y && mouseY < y + HEADER_HEIGHT;
    }

    public boolean isOverCloseButton(double mouseX, double mouseY) {
        // The close button is a square of header height at the right end of the header.
        int closeX = x + getWidth() - HEADER_HEIGHT;
        return mouseX >= closeX && mouseX < closeX + HEADER_HEIGHT
                && mouseY >= y && mouseY < y + HEADER_HEIGHT;
    }

    public boolean isOverGrid(double mouseX, double mouseY) {
        int gx0 = getGridOriginX();
        int gy0 = getGridOriginY();
        // The grid spans the window minus padding and header, which is exactly cols * CELL_SIZE
        // wide.
        return mouseX >= gx0 && mouseX < gx0 + getWidth() - PADDING * 2
                && mouseY >= gy0 && mouseY < gy0 + getHeight() - HEADER_HEIGHT - PADDING * 2;
    }

    /** Grid cell under the mouse, or null if outside the grid. */
    public int[] cellAt(double mouseX, double mouseY) {
        if (!isOverGrid(mouseX, mouseY)) return null;
        // The point is already inside the grid, so the cast acts as a floor. An offset of 65
        // pixels gives cell 2.
        int gx = (int) ((mouseX - getGridOriginX()) / CELL_SIZE);
        int gy = (int) ((mouseY - getGridOriginY()) / CELL_SIZE);
        return new int[]{gx, gy};
    }

    /** Top-left cell for a drop where the grabbed cell is (dragOffsetX, dragOffsetY) within the
     *  item. */
    public int[] cellAt(double mouseX, double mouseY, int dragOffsetX, int dragOffsetY) {
        int[] cell = cellAt(mouseX, mouseY);
        if (cell == null) return null;
        // The result can be negative or past the grid edge, so callers must bounds-check it.
        return new int[]{cell[0] - dragOffsetX, cell[1] - dragOffsetY};
    }

    /** True while this popup's backing inventory is available. */
    public boolean isBackedByEquippedItem() {
        return getInventory() != null;
    }

    /** Whether this popup should auto-close: its backing has been missing for more than
     *  {@link #STALE_GRACE_FRAMES} consecutive checks. */
    public boolean isStale() {
        if (isBackedByEquippedItem()) {
            consecutiveMisses = 0;
            return false;
        }
        // Returns true from the seventh consecutive miss onward. One successful read resets the
        // count.
        consecutiveMisses++;
        return consecutiveMisses > STALE_GRACE_FRAMES;
    }
}
