/*
 * Shows a loot container's grid, read from LootContainerClientData, beside the player's panel, and
 * turns drags on it into container packets named by the container's block position. mouseClicked
 * starts a drag by storing the item and the cell it was grabbed at, render draws it at the cursor,
 * and mouseReleased sends a move or a take into a player place. A drag begun on the player's panel
 * and ended on the grid sends a put instead. containerTick advances the search timer and closes
 * the screen once lootMenu reports the player out of reach; closing mid-search cancels the search.
 */
package syvilor.gui.lootcontainer;

import syvilor.client.LootContainerClientData;
import syvilor.client.search.ClientSearchState;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.stash.StashScreen;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.SlotLayout;
import syvilor.network.lootcontainer.MoveContainerItemPacket;
import syvilor.network.lootcontainer.PutContainerItemPacket;
import syvilor.network.lootcontainer.TakeContainerItemPacket;
import syvilor.network.lootcontainer.TakeContainerToEquipPacket;
import syvilor.network.search.CancelSearchPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * An open loot container (crate, ground container, another player's container): the stash
 * screen's character panel on the left and the container grid where the stash grid would be.
 * Everything shown comes from {@link LootContainerClientData}; while a search runs, the cells
 * not yet revealed are covered and the items arrive one by one. Items are moved between the
 * container and the player by dragging, each drop sent as a packet; the server's resend redraws
 * the result.
 */
public class LootContainerScreen extends StashScreen {

    /** Container grid origin and cell size: where the stash grid sits on the stash screen. */
    private static final int GRID_X = 605;
    private static final int GRID_Y = 60;
    /**
     * Cell size in pixels for slots, items and overlays, and for converting the mouse position to
     * a cell.
     */
    private static final int SLOT = 30;

    private static final int HIDDEN_COLOR = 0xEE0B0E0B;
    private static final int SEARCH_COLOR = 0x88E0A04A;
    private static final int TEXT_COLOR = 0xFFC9C9C0;

    /** Kept for its reach check; the stash screen above it runs on a client-side stash menu. */
    private final LootContainerMenu lootMenu;

    /* ---- drag of a container item ---- */
    private PlacedItem dragged;
    /**
     * Cells between the grabbed cell and the item's top-left corner.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /** Kept from render for the search overlay, which renderRightPanel draws. */
    private float partialTick;

    public LootContainerScreen(LootContainerMenu menu, Inventory playerInventory, Component title) {
        // A fresh stash menu with id 0 backs the stash screen; the container itself is reached
        // through LootContainerClientData.
        super(new StashMenu(0, playerInventory), playerInventory, title);
        this.lootMenu = menu;
    }

    @Override
    protected boolean showsStash() {
        return false;
    }

    private static BlockPos pos() {
        // Null when no container is open; searching, the put path and dropContainerItem each check
        // for it.
        return LootContainerClientData.openContainerPos;
    }

    private static GridInventory grid() {
        return LootContainerClientData.containerGrid;
    }

    private static boolean searching() {
        // A search counts only when it is for this container's position.
        return pos() != null && ClientSearchState.isActiveFor(pos());
    }

    @Override
    protected void containerTick() {
        // The search clock advances every tick, before the reach check.
        ClientSearchState.tick();
        // Walking away from the crate closes the screen.
        if (minecraft.player != null && !lootMenu.stillValid(minecraft.player)) {
            onClose();
        }
    }

    // ==================== RENDER ====================

    @Override
    protected void renderRightPanel(GuiGraphics g, int mouseX, int mouseY) {
        GridInventory grid = grid();
        // Nothing is drawn until a grid has arrived.
        if (grid == null) return;
        List<SlotLayout> layout = LootContainerClientData.containerLayout;

        // The label spans the grid: a grid 6 cells wide gives 180 px.
        StashRenderer.drawSlotLabel(g, font, title.getString(), GRID_X, GRID_Y, grid.getWidth() * SLOT);
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                // With a layout only the cells inside one of its sectors are slots.
                if (layout.isEmpty() || inLayout(layout, x, y)) {
                    StashRenderer.drawSlot(g, GRID_X + x * SLOT, GRID_Y + y * SLOT, SLOT, SLOT);
                }
            }
        }

        for (PlacedItem item : grid.getItems()) {
            // The item being dragged is drawn only at the cursor.
            if (item == dragged) continue;
            int x = GRID_X + item.getGridX() * SLOT;
            int y = GRID_Y + item.getGridY() * SLOT;
            int w = item.getItem().getWidth() * SLOT;
            int h = item.getItem().getHeight() * SLOT;
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            StashRenderer.renderInventoryItem(g, item, x, y, w, h, "CONTAINER", -1, hovered);
        }

        // Drawn after the items so the cover hides them.
        if (searching()) renderSearch(g, grid);
    }

    /** Covers every shape not yet revealed; the one being searched fills up as it goes. */
    private void renderSearch(GuiGraphics g, GridInventory grid) {
        List<ClientSearchState.Slot> slots = ClientSearchState.getSlots();
        // Slots are walked by index because their progress is looked up by index.
        for (int i = 0; i < slots.size(); i++) {
            ClientSearchState.Slot slot = slots.get(i);
            if (slot.revealed) continue;
            int x = GRID_X + slot.shape.x() * SLOT;
            int y = GRID_Y + slot.shape.y() * SLOT;
            int w = slot.shape.width() * SLOT;
            int h = slot.shape.height() * SLOT;
            g.fill(x, y, x + w, y + h, HIDDEN_COLOR);
            float progress = ClientSearchState.getSlotProgress(i, partialTick);
            if (progress > 0f) {
                // A 3 px bar grows along the bottom edge: 0.25 on a shape 2 cells wide (60 px)
                // fills 15 px.
                g.fill(x, y + h - 3, x + (int) (w * progress), y + h, SEARCH_COLOR);
            }
        }
        // Shown to one decimal place, rounded: 2.46 s shows as 2.5s.
        String text = String.format("Searching... %.1fs", ClientSearchState.getSecondsRemaining(partialTick));
        // Placed 6 px under the grid: a grid 5 cells high puts it at 60 + 150 + 6 = 216.
        g.drawString(font, text, GRID_X, GRID_Y + grid.getHeight() * SLOT + 6, TEXT_COLOR, false);
    }

    private static boolean inLayout(List<SlotLayout> layout, int x, int y) {
        for (SlotLayout s : layout) {
            // A cell counts if any sector contains it.
            if (s.contains(x, y, 1, 1)) return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.partialTick = partialTick;
        // partialTick is stored before super.render, which draws the right panel and its search
        // overlay.
        super.render(g, mouseX, mouseY, partialTick);
        if (dragged != null) {
            int w = dragged.getItem().getWidth() * SLOT;
            int h = dragged.getItem().getHeight() * SLOT;
            // Centres the grabbed cell on the cursor: with an offset of 1, the box starts 30 + 15
            // = 45 px left of the mouse.
            int x = mouseX - dragOffsetX * SLOT - SLOT / 2;
            int y = mouseY - dragOffsetY * SLOT - SLOT / 2;
            g.pose().pushPose();
            g.pose().translate(0, 0, 500);
            StashRenderer.renderInventoryItem(g, dragged, x, y, w, h, null, -1, true);
            g.pose().popPose();
        }
    }

    // ==================== INPUT ====================

    private boolean isOverGrid(double mouseX, double mouseY) {
        GridInventory grid = grid();
        // The bounds exclude the right and bottom edges, so the pixel just past the last cell is
        // off the grid.
        return grid != null && mouseX >= GRID_X && mouseX < GRID_X + grid.getWidth() * SLOT
                && mouseY >= GRID_Y && mouseY < GRID_Y + grid.getHeight() * SLOT;
    }

    private static int cellX(double mouseX) {
        // Only called with the mouse inside the grid, where the offset is never negative and the
        // cast floors: mouseX 700 gives (700 − 605) / 30 = 3.
        return (int) ((mouseX - GRID_X) / SLOT);
    }

    private static int cellY(double mouseY) {
        return (int) ((mouseY - GRID_Y) / SLOT);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are taken here only while no player item is being carried.
        if (!hasDraggedItem() && isOverGrid(mouseX, mouseY)) {
            // Other buttons over the grid are consumed without effect.
            if (button != 0) return true;
            int cx = cellX(mouseX);
            int cy = cellY(mouseY);
            PlacedItem item = grid().getItemAt(cx, cy);
            if (item != null) {
                dragged = item;
                // Example: an item at (1, 0) grabbed at cell (2, 1) gives an offset of (1, 1).
                dragOffsetX = cx - item.getGridX();
                dragOffsetY = cy - item.getGridY();
            }
            // A left click on an empty cell is consumed as well.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (dragged != null && button == 0) {
            dropContainerItem(mouseX, mouseY);
            // The drag ends after the drop, whatever was sent.
            dragged = null;
            return true;
        }
        // A drag out of the character panel that ends on the grid goes into the container.
        if (button == 0 && previewDraggedItem() != null && isOverGrid(mouseX, mouseY) && pos() != null) {
            ContextItemSource from = previewDraggedSource();
            String zone = playerZone(from);
            if (zone != null) {
                // EQUIP is named by the slot's ordinal, POCKET by its index, grids by their cell.
                int srcX = switch (zone) {
                    case "EQUIP" -> from.equipmentSlot().ordinal();
                    case "POCKET" -> from.pocketSlot();
                    default -> from.gridX();
                };
                int srcY = "EQUIP".equals(zone) || "POCKET".equals(zone) ? 0 : from.gridY();
                // The target is the raw cell under the mouse, not shifted by any grab offset.
                PacketDistributor.sendToServer(new PutContainerItemPacket(pos(), zone, srcX, srcY,
                        cellX(mouseX), cellY(mouseY)));
            }
            // Cleared even for a stash source, which sends nothing.
            previewClearDraggedItem();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** Within the grid: a move; on the character panel: a take into the zone under the mouse. */
    private void dropContainerItem(double mouseX, double mouseY) {
        BlockPos pos = pos();
        // With no open container, the drop is discarded.
        if (pos == null) return;
        int fromX = dragged.getGridX();
        int fromY = dragged.getGridY();
        if (isOverGrid(mouseX, mouseY)) {
            // Example: an offset of (1, 1) released over cell (4, 3) moves the top-left corner to
            // (3, 2).
            int toX = cellX(mouseX) - dragOffsetX;
            int toY = cellY(mouseY) - dragOffsetY;
            // A drop back on its own cell sends nothing.
            if (toX != fromX || toY != fromY) {
                PacketDistributor.sendToServer(new MoveContainerItemPacket(pos, fromX, fromY, toX, toY));
            }
            return;
        }
        ContextItemSource to = previewStashDropTarget(dragged.getItem().getStack(), mouseX, mouseY);
        if (to == null) return;
        switch (to.source()) {
            // Equipment targets use a separate packet that takes the slot type itself.
            case EQUIPMENT -> PacketDistributor.sendToServer(
                    new TakeContainerToEquipPacket(pos, fromX, fromY, to.equipmentSlot()));
            case POCKET -> PacketDistributor.sendToServer(
                    new TakeContainerItemPacket(pos, fromX, fromY, "POCKET", to.pocketSlot(), 0));
            case RIG, BACKPACK, POUCH -> PacketDistributor.sendToServer(
                    new TakeContainerItemPacket(pos, fromX, fromY, to.source().name(),
                            to.gridX() - dragOffsetX, to.gridY() - dragOffsetY));
            // A stash place, or any other source, sends nothing.
            default -> { }
        }
    }

    /** The zone name the container packets use for a place on the player, or null for the stash. */
    private static String playerZone(ContextItemSource from) {
        // Only the put path uses this; dropContainerItem switches on the source directly.
        return switch (from.source()) {
            case EQUIPMENT -> "EQUIP";
            case POCKET, RIG, BACKPACK, POUCH -> from.source().name();
            default -> null;
        };
    }

    @Override
    public void onClose() {
        // Leaving mid-search stops the search on the server.
        if (searching()) {
            PacketDistributor.sendToServer(new CancelSearchPacket(pos()));
        }
        super.onClose();
    }
}
