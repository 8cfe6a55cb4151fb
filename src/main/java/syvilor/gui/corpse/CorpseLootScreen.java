/*
 * Shows a dead character's gear from the client-side corpse snapshot beside the player's own
 * panel, and turns mouse input on it into corpse packets; nothing here changes the snapshot
 * itself. The layout helpers give each equipment slot, pocket and rig or backpack cell a screen
 * box. spotAt turns the mouse position into a CorpseSpot, itemAt turns that spot back into an
 * item, and every drag, drop, menu action and popup click is named to the server by such a spot. A
 * drag keeps the grabbed item, its source spot and its grab offset from mouseClicked to
 * mouseReleased, and feed is tried before a plain move, put or take. containerTick advances the
 * search and round-loading timers and closes the screen once the corpse entity is gone.
 */
package syvilor.gui.corpse;

import syvilor.character.CharacterData;
import syvilor.client.CorpseLootClientData;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.client.search.ClientCorpseSearchState;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.stash.StashScreen;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.corpse.DetachCorpseMagPacket;
import syvilor.network.corpse.DropCorpseItemPacket;
import syvilor.network.corpse.LoadCorpseMagRoundPacket;
import syvilor.network.corpse.MoveCorpseItemPacket;
import syvilor.network.corpse.PutCorpseItemPacket;
import syvilor.network.corpse.QuickMoveFromCorpseContainerPacket;
import syvilor.network.corpse.ReloadCorpseWeaponPacket;
import syvilor.network.corpse.ReloadCorpseWeaponWithMagPacket;
import syvilor.network.corpse.TakeCorpseItemPacket;
import syvilor.network.corpse.UnloadCorpseMagPacket;
import syvilor.network.corpse.UseCorpseItemPacket;
import syvilor.network.search.CancelCorpseSearchPacket;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * A corpse being looted: the stash screen's character panel on the left and the dead
 * character's gear on the right (equipment, pockets, rig and backpack contents), read from
 * {@link CorpseLootClientData#snapshot}. While the corpse search runs, the places not yet revealed
 * are covered. Items move between the corpse and the player by dragging; a magazine dropped on a
 * corpse gun reloads it and rounds dropped on a corpse magazine load it. Right-click on a corpse
 * item opens the stash screen's context menu with the actions a corpse payload exists for; a
 * container in the corpse's rig or backpack opens in a popup, and a click on an item in it moves
 * that item to the player. The server's snapshot resync redraws the result.
 */
public class CorpseLootScreen extends StashScreen {

    /** Right panel origin: where the stash grid sits on the stash screen. */
    private static final int PANEL_X = 605;
    private static final int EQUIP_Y = 60;
    private static final int EQUIP_SIZE = 60;
    /**
     * Four pixels wider than a slot, so the gap between neighbouring slots belongs to no slot and
     * inBox matches neither.
     */
    private static final int EQUIP_PITCH_X = 64;
    /** Leaves room for each slot's label above it. */
    private static final int EQUIP_PITCH_Y = 74;
    /**
     * Fourteen slots in five columns make three rows, at y 60, 134 and 208; the last row ends at
     * 268, above the pockets at 290.
     */
    private static final int EQUIP_COLS = 5;
    private static final int POCKET_Y = 290;
    private static final int POCKET_SIZE = 30;
    private static final int POCKET_PITCH = 32;
    /** Only the four plain pockets; the special slots never reach a corpse. */
    private static final int POCKET_COUNT = 4;
    /**
     * Below the pocket row, which ends at 320.
     */
    private static final int GRID_Y = 342;
    private static final int CELL = 24;
    /**
     * The backpack grid starts 170 px right of the rig grid, on the same row.
     */
    private static final int BACKPACK_X = PANEL_X + 170;

    private static final int HIDDEN_COLOR = 0xEE0B0E0B;
    private static final int SEARCH_COLOR = 0x88E0A04A;

    /** The same slots, in the same order, as the character panel shows. */
    private static final List<EquipmentSlotType> EQUIP_SLOTS = List.of(
            EquipmentSlotType.EARPIECE, EquipmentSlotType.HEADWEAR, EquipmentSlotType.FACE_COVER,
            EquipmentSlotType.EYEWEAR, EquipmentSlotType.ARMBAND, EquipmentSlotType.DOGTAG,
            EquipmentSlotType.BODY_ARMOR, EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK,
            EquipmentSlotType.POUCH, EquipmentSlotType.ON_SLING, EquipmentSlotType.HOLSTER,
            EquipmentSlotType.SCABBARD, EquipmentSlotType.ON_BACK);

    /**
     * A place on the corpse, in the packets' terms: EQUIP (x = slot ordinal), POCKET (x = index)
     * or RIG / BACKPACK (x, y = cell).
     */
    private record CorpseSpot(String zone, int x, int y) {}

    /* ---- drag of a corpse item ---- */
    private PlacedItem dragged;
    /**
     * Where the dragged item was taken from; for a grid item this is its top-left cell, which the
     * packets and renderGrid use to name it.
     */
    private CorpseSpot dragFrom;
    /**
     * Cells between the grabbed cell and the item's top-left corner; zero for equipment and pocket
     * drags.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /** Kept from render for the search overlay, which renderRightPanel draws. */
    private float partialTick;

    /** The stash menu's actions that have a corpse payload; the others are left off the corpse's menu. */
    private static final Set<ContextAction> CORPSE_ACTIONS = EnumSet.of(ContextAction.INSPECT, ContextAction.USE,
            ContextAction.USE_SINGLE, ContextAction.DROP, ContextAction.RELOAD, ContextAction.DETACH_MAG,
            ContextAction.UNLOAD);

    /* ---- context menu on a corpse item, and the place it was opened on ---- */
    private final ContextMenuState menu = new ContextMenuState();
    private final ContextMenuRenderer menuRenderer = new ContextMenuRenderer();
    /**
     * The actions name their item by this spot, so it is kept from the right-click that opened the
     * menu until an action is chosen.
     */
    private CorpseSpot menuSpot;

    /** A container from the corpse's rig or backpack, opened from the menu; null when none. */
    private ContainerPopup container;

    /** Rounds dropped on a corpse magazine, loaded one per interval. */
    private final CorpseMagLoadingState magLoading = new CorpseMagLoadingState();

    /**
     * A fresh stash menu with id 0 backs the stash screen; the corpse itself is reached only
     * through CorpseLootClientData.
     */
    public CorpseLootScreen(Inventory playerInventory, Component title) {
        super(new StashMenu(0, playerInventory), playerInventory, title);
    }

    @Override
    protected boolean showsStash() {
        // Returning false keeps the stash grid out of its place, which the corpse panel takes
        // instead.
        return false;
    }

    /**
     * Every packet names the corpse by this entity id, read fresh from the shared client data on
     * each call.
     */
    private static int corpseId() {
        return CorpseLootClientData.openCorpseEntityId;
    }

    /**
     * The corpse's gear as last sent by the server; every read here goes through it, so a resync
     * shows on the next frame.
     */
    private static CharacterData snapshot() {
        return CorpseLootClientData.snapshot;
    }

    @Override
    protected void containerTick() {
        ClientCorpseSearchState.tick();
        // A corpse that is gone (despawned, out of range of the client) closes the screen.
        Entity corpse = minecraft.level == null ? null : minecraft.level.getEntity(corpseId());
        if (corpse == null || corpse.isRemoved()) {
            onClose();
            return;
        }
        // tick returns true on the ticks a round is due, and each true sends one round packet, so
        // five rounds are spread over five intervals. This step runs after the corpse check, so no
        // round packet goes out for a corpse that is gone.
        if (magLoading.tick()) {
            send(new LoadCorpseMagRoundPacket(corpseId(), magLoading.getMagZone(), magLoading.getMagX(),
                    magLoading.getMagY(), magLoading.isAmmoFromCorpse(), magLoading.getAmmoZone(),
                    magLoading.getAmmoX(), magLoading.getAmmoY()));
        }
        // A stale popup is dropped here, so render and clicks stop using it.
        if (container != null && container.isStale()) container = null;
    }

    // ==================== LAYOUT ====================

    private static int equipX(int index) {
        // Example: index 7 (TACTICAL_RIG) is column 2 and row 1, so x = 605 + 2 × 64 = 733 and,
        // from equipY, y = 60 + 74 = 134.
        return PANEL_X + (index % EQUIP_COLS) * EQUIP_PITCH_X;
    }

    private static int equipY(int index) {
        return EQUIP_Y + (index / EQUIP_COLS) * EQUIP_PITCH_Y;
    }

    private static int pocketX(int index) {
        return PANEL_X + index * POCKET_PITCH;
    }

    /** Left edge of a corpse grid zone. */
    private static int gridX(String zone) {
        // Every zone other than RIG maps to the backpack column.
        return "RIG".equals(zone) ? PANEL_X : BACKPACK_X;
    }

    /** The rig's or backpack's contents, read from the corpse's worn stack; null when none. */
    private GridInventory gridOf(String zone) {
        // Without a level there are no registries to read the stack's contents with.
        if (minecraft.level == null) return null;
        PlacedItem host = snapshot().getEquippedItem(
                "RIG".equals(zone) ? EquipmentSlotType.TACTICAL_RIG : EquipmentSlotType.BACKPACK);
        if (host == null) return null;
        ItemStack stack = host.getItem().getStack();
        // The worn item must also be of the matching kind; on a mismatch the result is null, which
        // hides that grid and its hit area.
        if ("RIG".equals(zone) && stack.getItem() instanceof RigItem rig) {
            return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(),
                    minecraft.level.registryAccess());
        }
        if ("BACKPACK".equals(zone) && stack.getItem() instanceof BackpackItem bp) {
            return BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(),
                    minecraft.level.registryAccess());
        }
        return null;
    }

    // ==================== RENDER ====================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.partialTick = partialTick;
        super.render(g, mouseX, mouseY, partialTick);
        if (dragged != null) {
            int w = dragged.getItem().getWidth() * CELL;
            int h = dragged.getItem().getHeight() * CELL;
            // The grabbed cell's centre sits on the cursor: with an offset of 1, the box starts 24
            // + 12 = 36 px left of the mouse.
            int x = mouseX - dragOffsetX * CELL - CELL / 2;
            int y = mouseY - dragOffsetY * CELL - CELL / 2;
            g.pose().pushPose();
            // Moved forward in depth so the carried item draws over the panels beneath it.
            g.pose().translate(0, 0, 500);
            StashRenderer.renderInventoryItem(g, dragged, x, y, w, h, null, -1, true);
            g.pose().popPose();
        }
        // The popup and then the menu are drawn last, with the menu on top of everything else.
        if (container != null) renderContainer(g, mouseX, mouseY);
        menuRenderer.render(g, font, menu, width, height);
    }

    /** The opened container: a header with its name and close button over its grid. */
    private void renderContainer(GuiGraphics g, int mouseX, int mouseY) {
        GridInventory grid = container.getInventory();
        // Once the container is gone from its host, the grid is null and nothing is drawn.
        if (grid == null) return;
        int x = container.getX();
        int y = container.getY();
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        g.fill(x, y, x + container.getWidth(), y + container.getHeight(), 0xF0101410);
        g.drawString(font, container.getTitle(), x + ContainerPopup.PADDING, y + 4, 0xFFD9DED6, false);
        g.drawString(font, "X", x + container.getWidth() - 10, y + 4, 0xFFB64437, false);
        // The popup's own cell size, not the corpse grids' CELL.
        int cell = ContainerPopup.CELL_SIZE;
        int left = container.getGridOriginX();
        int top = container.getGridOriginY();
        for (int cy = 0; cy < grid.getHeight(); cy++) {
            for (int cx = 0; cx < grid.getWidth(); cx++) {
                StashRenderer.drawSlot(g, left + cx * cell, top + cy * cell, cell, cell);
            }
        }
        for (PlacedItem item : grid.getItems()) {
            int ix = left + item.getGridX() * cell;
            int iy = top + item.getGridY() * cell;
            int w = item.getItem().getWidth() * cell;
            int h = item.getItem().getHeight() * cell;
            StashRenderer.renderInventoryItem(g, item, ix, iy, w, h, null, -1, inBox(mouseX, mouseY, ix, iy, w, h));
        }
        g.pose().popPose();
    }

    @Override
    protected void renderRightPanel(GuiGraphics g, int mouseX, int mouseY) {
        CharacterData corpse = snapshot();
        // The title sits 34 px above the first equipment row, at y 26.
        g.drawString(font, title, PANEL_X, EQUIP_Y - 34, 0xFFD9DED6, false);

        for (int i = 0; i < EQUIP_SLOTS.size(); i++) {
            EquipmentSlotType type = EQUIP_SLOTS.get(i);
            int x = equipX(i);
            int y = equipY(i);
            // Labels are the slot names with underscores turned into spaces, for example BODY
            // ARMOR.
            StashRenderer.drawSlotLabel(g, font, type.name().replace('_', ' '), x, y, EQUIP_SIZE);
            StashRenderer.drawSlot(g, x, y, EQUIP_SIZE, EQUIP_SIZE);
            PlacedItem item = corpse.getEquippedItem(type);
            // The item being dragged is left out here and drawn only at the cursor.
            if (item != null && item != dragged) {
                StashRenderer.renderInventoryItem(g, item, x, y, EQUIP_SIZE, EQUIP_SIZE, null, -1,
                        inBox(mouseX, mouseY, x, y, EQUIP_SIZE, EQUIP_SIZE), type);
            }
        }

        // The label spans all four pockets: 4 × 32 = 128 px.
        StashRenderer.drawSlotLabel(g, font, "POCKETS", PANEL_X, POCKET_Y, POCKET_COUNT * POCKET_PITCH);
        for (int i = 0; i < POCKET_COUNT; i++) {
            int x = pocketX(i);
            StashRenderer.drawSlot(g, x, POCKET_Y, POCKET_SIZE, POCKET_SIZE);
            PlacedItem item = corpse.getPocketInventory().getItem(i);
            if (item != null && item != dragged) {
                StashRenderer.renderInventoryItem(g, item, x, POCKET_Y, POCKET_SIZE, POCKET_SIZE, null, i,
                        inBox(mouseX, mouseY, x, POCKET_Y, POCKET_SIZE, POCKET_SIZE));
            }
        }

        renderGrid(g, "RIG", mouseX, mouseY);
        renderGrid(g, "BACKPACK", mouseX, mouseY);

        // The search cover is drawn last so it lies over the items it hides.
        if (ClientCorpseSearchState.isActiveFor(corpseId())) renderSearch(g);
    }

    private void renderGrid(GuiGraphics g, String zone, int mouseX, int mouseY) {
        GridInventory grid = gridOf(zone);
        if (grid == null) return;
        int left = gridX(zone);
        StashRenderer.drawSlotLabel(g, font, zone, left, GRID_Y, grid.getWidth() * CELL);
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                StashRenderer.drawSlot(g, left + x * CELL, GRID_Y + y * CELL, CELL, CELL);
            }
        }
        for (PlacedItem item : grid.getItems()) {
            // Grid items are matched to the drag by zone and top-left cell, not by identity.
            if (dragged != null && dragFrom.zone().equals(zone)
                    && item.getGridX() == dragFrom.x() && item.getGridY() == dragFrom.y()) continue;
            int x = left + item.getGridX() * CELL;
            int y = GRID_Y + item.getGridY() * CELL;
            int w = item.getItem().getWidth() * CELL;
            int h = item.getItem().getHeight() * CELL;
            StashRenderer.renderInventoryItem(g, item, x, y, w, h, null, -1, inBox(mouseX, mouseY, x, y, w, h));
        }
    }

    /** Covers each search slot not yet revealed; the one being searched fills up as it goes. */
    private void renderSearch(GuiGraphics g) {
        for (ClientCorpseSearchState.Slot slot : ClientCorpseSearchState.getSlots()) {
            if (slot.revealed) continue;
            int x, y, w, h;
            switch (slot.zone) {
                case "EQUIP" -> {
                    // EQUIP search slots carry the slot's ordinal; indexOf maps it to its display
                    // position, and a slot type this screen does not show is skipped.
                    int index = EQUIP_SLOTS.indexOf(EquipmentSlotType.values()[slot.x]);
                    if (index < 0) continue;
                    x = equipX(index);
                    y = equipY(index);
                    w = h = EQUIP_SIZE;
                }
                case "POCKET" -> {
                    x = pocketX(slot.x);
                    y = POCKET_Y;
                    w = h = POCKET_SIZE;
                }
                case "RIG", "BACKPACK" -> {
                    // Grid slots carry a cell and a size in cells, so a 2 × 1 shape covers 48 × 24
                    // px.
                    x = gridX(slot.zone) + slot.x * CELL;
                    y = GRID_Y + slot.y * CELL;
                    w = slot.width * CELL;
                    h = slot.height * CELL;
                }
                default -> { continue; }
            }
            g.fill(x, y, x + w, y + h, HIDDEN_COLOR);
            float progress = ClientCorpseSearchState.getSlotProgress(slot.zone, slot.x, slot.y, partialTick);
            if (progress > 0f) {
                // A 3 px bar along the bottom edge grows with progress: 0.5 on a 60 px slot fills
                // 30 px.
                g.fill(x, y + h - 3, x + (int) (w * progress), y + h, SEARCH_COLOR);
            }
        }
    }

    private static boolean inBox(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The right and bottom edges are excluded, so a point on a shared border belongs to one
        // box only.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    // ==================== INPUT ====================

    /** The corpse place under the mouse (for grids, the cell), or null off the corpse's gear. */
    private CorpseSpot spotAt(double mouseX, double mouseY) {
        // Checked in the order equipment, pockets, rig, backpack; the first box under the mouse
        // wins.
        for (int i = 0; i < EQUIP_SLOTS.size(); i++) {
            if (inBox(mouseX, mouseY, equipX(i), equipY(i), EQUIP_SIZE, EQUIP_SIZE)) {
                return new CorpseSpot("EQUIP", EQUIP_SLOTS.get(i).ordinal(), 0);
            }
        }
        for (int i = 0; i < POCKET_COUNT; i++) {
            if (inBox(mouseX, mouseY, pocketX(i), POCKET_Y, POCKET_SIZE, POCKET_SIZE)) {
                return new CorpseSpot("POCKET", i, 0);
            }
        }
        for (String zone : List.of("RIG", "BACKPACK")) {
            GridInventory grid = gridOf(zone);
            if (grid == null) continue;
            int left = gridX(zone);
            if (inBox(mouseX, mouseY, left, GRID_Y, grid.getWidth() * CELL, grid.getHeight() * CELL)) {
                // The cell comes from the pixel offset: mouseX 650 over the rig gives (650 − 605)
                // / 24 = 1.
                return new CorpseSpot(zone, (int) ((mouseX - left) / CELL), (int) ((mouseY - GRID_Y) / CELL));
            }
        }
        return null;
    }

    private PlacedItem itemAt(CorpseSpot spot) {
        return switch (spot.zone()) {
            // EQUIP spots store the slot's ordinal, which is turned back into the slot type here.
            case "EQUIP" -> snapshot().getEquippedItem(EquipmentSlotType.values()[spot.x()]);
            case "POCKET" -> snapshot().getPocketInventory().getItem(spot.x());
            default -> {
                GridInventory grid = gridOf(spot.zone());
                // A grid zone whose host is missing has no items.
                yield grid == null ? null : grid.getItemAt(spot.x(), spot.y());
            }
        };
    }

    private static boolean isGrid(String zone) {
        return "RIG".equals(zone) || "BACKPACK".equals(zone);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // An open menu takes the whole click: a left click on an action runs it, and any click
        // then closes the menu.
        if (menu.isOpen()) {
            int index = menuRenderer.getActionAt(menu, mouseX, mouseY);
            if (button == 0 && index >= 0) {
                // Runs before menu.close so that the OPEN action can still read the menu's anchor.
                runMenuAction(menu.getActions().get(index), menu.getStack(), menu.getSource(), menuSpot);
            }
            menu.close();
            return true;
        }
        // The popup lies over the panels, so a click inside its window goes to it first.
        if (container != null && container.isOverWindow(mouseX, mouseY)) {
            clickContainer(mouseX, mouseY, button);
            return true;
        }
        // While the stash screen is carrying one of the player's items, clicks skip the corpse and
        // go to the stash screen.
        CorpseSpot spot = hasDraggedItem() ? null : spotAt(mouseX, mouseY);
        if (spot == null) return super.mouseClicked(mouseX, mouseY, button);
        PlacedItem item = itemAt(spot);
        // A click on an empty corpse place, or with any other button, is consumed without effect.
        if (item == null || button != 0 && button != 1) return true;
        if (button == 1) {
            // Grid items are named by their top-left cell, so that cell replaces the clicked one.
            openMenu(isGrid(spot.zone()) ? new CorpseSpot(spot.zone(), item.getGridX(), item.getGridY()) : spot,
                    item, mouseX, mouseY);
            return true;
        }
        dragged = item;
        if (isGrid(spot.zone())) {
            // Grid items are named by their top-left cell and grabbed where the mouse is.
            dragFrom = new CorpseSpot(spot.zone(), item.getGridX(), item.getGridY());
            // Example: an item at (2, 1) grabbed at cell (3, 2) gives an offset of (1, 1).
            dragOffsetX = spot.x() - item.getGridX();
            dragOffsetY = spot.y() - item.getGridY();
        } else {
            dragFrom = spot;
            dragOffsetX = 0;
            dragOffsetY = 0;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The drag state is cleared after the drop, whatever the drop sent.
        if (dragged != null && button == 0) {
            dropCorpseItem(mouseX, mouseY);
            dragged = null;
            dragFrom = null;
            return true;
        }
        // A drag out of the character panel that ends on the corpse's gear goes onto the corpse.
        CorpseSpot to = button == 0 && previewDraggedItem() != null ? spotAt(mouseX, mouseY) : null;
        if (to != null) {
            ContextItemSource from = previewDraggedSource();
            String zone = playerZone(from);
            if (zone != null) {
                int srcX = switch (zone) {
                    case "EQUIP" -> from.equipmentSlot().ordinal();
                    case "POCKET" -> from.pocketSlot();
                    default -> from.gridX();
                };
                // EQUIP and POCKET are named by a single index, grids by a cell.
                int srcY = "EQUIP".equals(zone) || "POCKET".equals(zone) ? 0 : from.gridY();
                // A magazine or rounds from the player are offered to the corpse item first. Only
                // when feed declines is the item put on the corpse, at the raw cell under the
                // mouse.
                if (!feed(to, previewDraggedItem(), false, new CorpseSpot(zone, srcX, srcY))) {
                    PacketDistributor.sendToServer(new PutCorpseItemPacket(corpseId(), zone, srcX, srcY,
                            to.zone(), to.x(), to.y(), previewDraggedItem().getItem().isRotated()));
                }
            }
            // The player's drag is cleared even when its source is the stash and nothing was sent.
            previewClearDraggedItem();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** On the corpse: a move between its places; on the character panel: a take. */
    private void dropCorpseItem(double mouseX, double mouseY) {
        boolean rotated = dragged.getItem().isRotated();
        CorpseSpot to = spotAt(mouseX, mouseY);
        // A reload or round loading takes the drop; otherwise it becomes a move.
        if (to != null && feed(to, dragged, true, dragFrom)) return;
        if (to != null) {
            // Grid targets are shifted back by the grab offset: an offset of (1, 1) released over
            // cell (5, 4) places the top-left corner at (4, 3).
            int toX = isGrid(to.zone()) ? to.x() - dragOffsetX : to.x();
            int toY = isGrid(to.zone()) ? to.y() - dragOffsetY : to.y();
            // A drop back on its own place sends nothing.
            if (to.zone().equals(dragFrom.zone()) && toX == dragFrom.x() && toY == dragFrom.y()) return;
            PacketDistributor.sendToServer(new MoveCorpseItemPacket(corpseId(),
                    dragFrom.zone(), dragFrom.x(), dragFrom.y(), to.zone(), toX, toY, rotated));
            return;
        }
        // Off the corpse, the stash screen picks the player place under the mouse; if there is
        // none, or it is a stash place, nothing is sent.
        ContextItemSource target = previewStashDropTarget(dragged.getItem().getStack(), mouseX, mouseY);
        if (target == null) return;
        String zone = playerZone(target);
        if (zone == null) return;
        int targetX = switch (zone) {
            case "EQUIP" -> target.equipmentSlot().ordinal();
            case "POCKET" -> target.pocketSlot();
            // Grid targets use the grab offset, as on the corpse side.
            default -> target.gridX() - dragOffsetX;
        };
        int targetY = "EQUIP".equals(zone) || "POCKET".equals(zone) ? 0 : target.gridY() - dragOffsetY;
        // EQUIP and POCKET are named by their index, grids by their cell.
        boolean indexed = !isGrid(dragFrom.zone());
        // The packet takes an index and then a cell; whichever part the source does not use is
        // sent as 0.
        PacketDistributor.sendToServer(new TakeCorpseItemPacket(corpseId(), dragFrom.zone(),
                indexed ? dragFrom.x() : 0, indexed ? 0 : dragFrom.x(), indexed ? 0 : dragFrom.y(),
                zone, targetX, targetY, rotated));
    }

    /**
     * A magazine dropped on a corpse gun reloads the gun with it; rounds dropped on a corpse
     * magazine are loaded into it one by one. Returns false, sending nothing, for any other drop.
     */
    private boolean feed(CorpseSpot to, PlacedItem carried, boolean fromCorpse, CorpseSpot from) {
        PlacedItem target = itemAt(to);
        // An item dropped on itself is never treated as a reload.
        if (target == null || target == carried) return false;
        // A target in a grid is named by its top-left cell.
        CorpseSpot at = isGrid(to.zone()) ? new CorpseSpot(to.zone(), target.getGridX(), target.getGridY()) : to;
        ItemStack targetStack = target.getItem().getStack();
        ItemStack carriedStack = carried.getItem().getStack();
        // fromCorpse tells the server whether the from spot is a corpse place or a player place.
        if (targetStack.getItem() instanceof FirearmItem gun && gun.isCompatibleMagazine(carriedStack)) {
            send(new ReloadCorpseWeaponWithMagPacket(corpseId(), at.zone(), at.x(), at.y(),
                    fromCorpse, from.zone(), from.x(), from.y()));
            return true;
        }
        if (targetStack.getItem() instanceof M9A3Mag17Item mag
                && M9A3Mag17Item.isCompatibleAmmoForMagazine(targetStack, carriedStack)) {
            // Example: a magazine of capacity 10 holding 6 has room 4; dropping 3 rounds queues 3,
            // and dropping 9 queues 4.
            int room = mag.getCapacity() - M9A3Mag17Item.getAmmo(targetStack);
            // A full magazine declines, so the drop falls through to a plain move or put.
            if (room <= 0) return false;
            magLoading.start(fromCorpse, from.zone(), from.x(), from.y(), at.zone(), at.x(), at.y(),
                    Math.min(room, carriedStack.getCount()));
            return true;
        }
        return false;
    }

    // ==================== CONTEXT MENU ====================

    /** Opens the menu for the corpse item at spot (a grid item's top-left cell). */
    private void openMenu(CorpseSpot spot, PlacedItem item, double mouseX, double mouseY) {
        ItemStack stack = item.getItem().getStack();
        // The drag source tells the action builder which corpse place the item is in.
        DragSource source = switch (spot.zone()) {
            case "EQUIP" -> DragSource.CORPSE_EQUIP;
            case "POCKET" -> DragSource.CORPSE_POCKET;
            default -> DragSource.CORPSE_STORAGE_CELL;
        };
        List<ContextAction> actions = new ArrayList<>(ContextActionBuilder.build(stack, source, true, false));
        // Only actions that have a corpse packet are kept.
        actions.removeIf(action -> !CORPSE_ACTIONS.contains(action));
        // The builder offers OPEN in the stash only; a container on the corpse opens in the popup.
        if (isGrid(spot.zone()) && GroundContainerUtil.isContainer(stack)) actions.add(ContextAction.OPEN);
        EquipmentSlotType slot = "EQUIP".equals(spot.zone()) ? EquipmentSlotType.values()[spot.x()] : null;
        // The source carries the pocket index or -1, and the equipment slot or null.
        ContextItemSource src = new ContextItemSource(source, spot.x(), spot.y(),
                "POCKET".equals(spot.zone()) ? spot.x() : -1, slot, BlockPos.ZERO);
        // Stored for runMenuAction, which gets it back through mouseClicked.
        menuSpot = spot;
        menu.open(item, stack, src, actions, (int) mouseX, (int) mouseY);
    }

    private void runMenuAction(ContextAction action, ItemStack stack, ContextItemSource src, CorpseSpot spot) {
        int id = corpseId();
        switch (action) {
            // Inspect stays on the client and sends no packet.
            case INSPECT -> PreviewManager.open(stack, src);
            // As on the stash screen: an amount past the body parts lets the server pick the part.
            case USE -> send(new UseCorpseItemPacket(id, spot.zone(), spot.x(), spot.y(), true, 99));
            case USE_SINGLE -> send(new UseCorpseItemPacket(id, spot.zone(), spot.x(), spot.y(), false, 99));
            case DROP -> send(new DropCorpseItemPacket(id, spot.zone(), spot.x(), spot.y()));
            case RELOAD -> send(new ReloadCorpseWeaponPacket(id, spot.zone(), spot.x(), spot.y()));
            case DETACH_MAG -> send(new DetachCorpseMagPacket(id, spot.zone(), spot.x(), spot.y()));
            case UNLOAD -> send(new UnloadCorpseMagPacket(id, spot.zone(), spot.x(), spot.y()));
            // The popup is anchored where the menu opened and reads its grid through
            // containerGrid, so it follows the latest snapshot. The host zone and cell let
            // clickContainer name the container later.
            case OPEN -> container = new ContainerPopup(DragSource.NESTED_CONTAINER, null,
                    stack.getHoverName().getString(), () -> containerGrid(spot), menu.getAnchorX(), menu.getAnchorY(),
                    null, "RIG".equals(spot.zone()) ? DragSource.CORPSE_RIG_HOST : DragSource.CORPSE_BACKPACK_HOST,
                    spot.x(), spot.y());
            default -> { }
        }
    }

    /** The grid of the container at spot in the corpse's rig or backpack; null once it is gone. */
    private GridInventory containerGrid(CorpseSpot spot) {
        GridInventory host = gridOf(spot.zone());
        // The spot is the container's top-left cell in its host grid.
        PlacedItem item = host == null ? null : host.getItemAt(spot.x(), spot.y());
        return item == null ? null : GroundContainerUtil.getInventory(item.getItem().getStack(),
                minecraft.level.registryAccess());
    }

    /** Close button, or a left click on an item: that item moves to the player. */
    private void clickContainer(double mouseX, double mouseY, int button) {
        // Other buttons do nothing, though mouseClicked still consumes the click.
        if (button != 0) return;
        if (container.isOverCloseButton(mouseX, mouseY)) {
            container = null;
            return;
        }
        int[] cell = container.cellAt(mouseX, mouseY);
        GridInventory grid = container.getInventory();
        // A click off the grid, or on an empty cell, sends nothing.
        PlacedItem item = cell == null || grid == null ? null : grid.getItemAt(cell[0], cell[1]);
        if (item == null) return;
        String hostZone = container.getHostZone() == DragSource.CORPSE_RIG_HOST ? "RIG" : "BACKPACK";
        // The host is named by zone and cell, and the inner item by its top-left cell.
        send(new QuickMoveFromCorpseContainerPacket(corpseId(), hostZone, container.getHostX(), container.getHostY(),
                item.getGridX(), item.getGridY()));
    }

    private static void send(CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }

    /** The zone name the corpse packets use for a place on the player, or null for the stash. */
    private static String playerZone(ContextItemSource place) {
        return switch (place.source()) {
            // The character panel's equipment source maps to the EQUIP name that corpse spots use.
            case EQUIPMENT -> "EQUIP";
            case POCKET, RIG, BACKPACK, POUCH -> place.source().name();
            // Any other source, such as the stash, has no zone in the corpse packets.
            default -> null;
        };
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the menu if it is open, otherwise the popup; only when neither is open
        // does it reach super and close the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && (menu.isOpen() || container != null)) {
            if (menu.isOpen()) menu.close();
            else container = null;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Also reached from containerTick when the corpse entity is gone, so that path cancels a
     * running search too.
     */
    @Override
    public void onClose() {
        // Leaving mid-search stops the search on the server.
        if (ClientCorpseSearchState.isActiveFor(corpseId())) {
            PacketDistributor.sendToServer(new CancelCorpseSearchPacket(corpseId()));
        }
        super.onClose();
    }
}
