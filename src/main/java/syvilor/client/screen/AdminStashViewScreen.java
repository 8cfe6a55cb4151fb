/*
 * Shows one player's stash grid to an admin and lets them remove one item or clear the whole
 * stash. setData rebuilds a GridInventory from the server's NBT. render draws the visible slot
 * rows, the items and the selection outline, and mouseClicked uses the same item rectangles to
 * toggle the selection. Both actions only send AdminStashActionPacket requests, so the shown grid
 * changes only when setData is called again. Clearing needs two clicks within CLEAR_CONFIRM_MS.
 */
package syvilor.client.screen;

import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.admin.AdminStashActionPacket;
import syvilor.stash.StashData;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Admin: ดู + แก้ Stash ของผู้เล่น
 *
 * แก้ได้แค่ลบไอเทมที่เลือก/ล้างกระเป๋า
 */
public class AdminStashViewScreen extends Screen {

    /**
     * Pixel size of one grid cell. An item spans its width and height in cells times this value.
     */
    private static final int SLOT          = 30;
    private static final int GRID_LEFT     = 24;
    private static final int GRID_TOP      = 44;
    private static final long CLEAR_CONFIRM_MS = 5000L;

    private String ownerName;
    private UUID targetUuid;
    private GridInventory stash;
    /**
     * Compared by identity with the items of the current grid, so setData always clears it.
     */
    private PlacedItem selectedItem;
    private int scroll = 0;
    /**
     * Set by the first clear click. clearArmedAt records when that click came, in
     * System.currentTimeMillis milliseconds.
     */
    private boolean clearArmed = false;
    private long clearArmedAt = 0;
    private Button clearButton;

    public AdminStashViewScreen(String ownerName) {
        super(Component.literal("Admin Stash View"));
        this.ownerName = ownerName == null ? "?" : ownerName;
    }

    /** deserialize StashData เป็น object พร้อมใช้ grid ได้ */
    public void setData(UUID uuid, String name, CompoundTag stashTag) {
        // Computed before the overwrite, so only switching players resets scroll. uuid must not be
        // null.
        boolean newTarget = !uuid.equals(this.targetUuid);
        this.targetUuid = uuid;
        this.ownerName = name == null ? ownerName : name;
        // Without a client level there is no registry access, so the old grid is kept.
        if (minecraft.level == null) return;
        try {
            StashData data = new StashData();
            data.load(stashTag, minecraft.level.registryAccess());
            this.stash = data.getStash();
        } catch (Exception e) {
            // A failed load leaves stash null, which render shows as the same loading message seen
            // before the first data arrives.
            this.stash = null;
        }
        if (newTarget) {
            this.selectedItem = null;
            this.scroll = 0;
        } else {
            this.selectedItem = null; // stash เปลี่ยนแล้ว item เก่าอาจไม่อยู่แล้ว
        }
    }

    @Override
    protected void init() {
        addRenderableWidget(ModButton.modBuilder(Component.literal("ลบไอเทมที่เลือก"), b -> removeSelected())
                .bounds(width - 380, 34, 140, 22).build());
        // Kept in a field so render can swap its label while a clear is armed.
        clearButton = ModButton.modBuilder(Component.literal("ล้าง Stash"), b -> clearStash())
                .bounds(width - 234, 34, 116, 22).build();
        addRenderableWidget(clearButton);
        addRenderableWidget(ModButton.modBuilder(Component.literal("ปิด"), b -> onClose())
                .bounds(width - 112, 34, 88, 22).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xFF0B0E13);
        g.fill(0, 0, width, 3, 0xFFB8860B);
        g.drawCenteredString(font, "STASH — " + ownerName, width / 2, 8, 0xFFD8A700);
        g.drawCenteredString(font, "จัดการ Stash ของผู้เล่น (อ่าน + แก้ไข)", width / 2, 21, 0xFF6B7280);

        // Relabelled every frame from clearArmed, so the label changes as soon as a click arms or
        // fires the clear.
        if (clearButton != null) {
            clearButton.setMessage(Component.literal(clearArmed ? "กดยืนยันอีกครั้ง!" : "ล้าง Stash"));
        }

        if (stash == null) {
            g.drawCenteredString(font, "กำลังโหลด Stash...", width / 2, height / 2, 0xFF9CA3AF);
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }

        int gridBottom = height - 70;
        // Example: height 240 gives gridBottom 170 and (170 - 44) / 30 = 4 visible rows. scroll is
        // then held between 0 and the stash height minus 4.
        int rowsVisible = Math.max(1, (gridBottom - GRID_TOP) / SLOT);
        scroll = Math.max(0, Math.min(scroll, Math.max(0, stash.getHeight() - rowsVisible)));

        g.fill(GRID_LEFT - 4, GRID_TOP - 4, GRID_LEFT + stash.getWidth() * SLOT + 4, gridBottom, 0xFF14181F);
        // Draws only the empty slot backgrounds for the visible rows. Items are drawn on top
        // afterwards at their own sizes.
        for (int y = scroll; y < scroll + rowsVisible && y < stash.getHeight(); y++) {
            for (int x = 0; x < stash.getWidth(); x++) {
                StashRenderer.drawSlot(g, GRID_LEFT + x * SLOT, GRID_TOP + (y - scroll) * SLOT, SLOT, SLOT);
            }
        }

        PlacedItem hoveredItem = null;
        for (PlacedItem placed : stash.getItems()) {
            int px = GRID_LEFT + placed.getGridX() * SLOT;
            int py = GRID_TOP + (placed.getGridY() - scroll) * SLOT;
            int pw = placed.getItem().getWidth() * SLOT;
            int ph = placed.getItem().getHeight() * SLOT;
            // Skips items wholly above the grid top or starting below gridBottom. Items that are
            // partly visible are still drawn.
            if (py + ph < GRID_TOP || py > gridBottom) continue;
            boolean hovered = mouseX >= px && mouseX < px + pw && mouseY >= py && mouseY < py + ph;
            // When rectangles overlap, the last hovered item in iteration order wins.
            if (hovered) hoveredItem = placed;
            StashRenderer.renderInventoryItem(g, placed, px, py, pw, ph, null, -1, hovered);
            if (placed == selectedItem) g.renderOutline(px - 1, py - 1, pw + 2, ph + 2, 0xFFD8A700);
        }

        // Buttons are drawn after the items so they stay on top.
        super.render(g, mouseX, mouseY, partialTick);

        g.fill(0, height - 22, width, height, 0xFF161A22);
        // Hover takes precedence over the selection for the footer text.
        PlacedItem infoItem = hoveredItem != null ? hoveredItem : selectedItem;
        String info = infoItem != null
                ? infoItem.getItem().getStack().getHoverName().getString()
                : "คลิกไอเทมเพื่อเลือก";
        g.drawString(font, info, 12, height - 15, infoItem != null ? 0xFFD8A700 : 0xFF9CA3AF);
        g.drawString(font, "กด ESC เพื่อปิด", width - 12 - font.width("กด ESC เพื่อปิด"), height - 15, 0xFF6B7280);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0 || stash == null) return false;
        for (PlacedItem placed : stash.getItems()) {
            int px = GRID_LEFT + placed.getGridX() * SLOT;
            int py = GRID_TOP + (placed.getGridY() - scroll) * SLOT;
            int pw = placed.getItem().getWidth() * SLOT;
            int ph = placed.getItem().getHeight() * SLOT;
            // Uses the same culling as render, so items that are not drawn cannot be clicked.
            if (py + ph < GRID_TOP || py > height - 70) continue;
            if (mouseX >= px && mouseX < px + pw && mouseY >= py && mouseY < py + ph) {
                // Clicking the selected item again deselects it. The first hit in iteration order
                // is taken.
                selectedItem = (selectedItem == placed) ? null : placed;
                return true;
            }
        }
        // Clicks on empty grid space are consumed without changing the selection.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (super.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) return true;
        // Moves one row per wheel event, and the next render clamps the result.
        scroll -= (int) Math.signum(deltaY);
        return true;
    }

    /**
     * Empty, so no blur is applied behind the screen.
     */
    @Override protected void renderBlurredBackground(float partialTick) {}
    // Empty, so the base render paints no menu background over what render drew before it.
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override public boolean isPauseScreen() { return false; }

    private void removeSelected() {
        if (targetUuid == null || selectedItem == null) return;
        // Identifies the item by its grid origin. The selection stays set until setData clears it.
        PacketDistributor.sendToServer(new AdminStashActionPacket(
                targetUuid, AdminStashActionPacket.StashAction.REMOVE_ITEM,
                selectedItem.getGridX(), selectedItem.getGridY()));
    }

    // กดครั้งแรกเพื่อ arm, กดอีกครั้งภายใน CLEAR_CONFIRM_MS เพื่อยืนยันการล้าง
    private void clearStash() {
        if (targetUuid == null || stash == null) return;
        long now = System.currentTimeMillis();
        // Example: a click at 0 ms arms. A second click at 3000 ms sends CLEAR, but one at 6000 ms
        // is past the 5000 ms window and only re-arms. A click at exactly 5000 ms still confirms,
        // because the test is strictly greater.
        if (!clearArmed || now - clearArmedAt > CLEAR_CONFIRM_MS) {
            clearArmed = true;
            clearArmedAt = now;
            return;
        }
        // Disarmed before sending, so a third click starts a new two-click cycle.
        clearArmed = false;
        PacketDistributor.sendToServer(new AdminStashActionPacket(
                targetUuid, AdminStashActionPacket.StashAction.CLEAR, 0, 0));
    }
}
