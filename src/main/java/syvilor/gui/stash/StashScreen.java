/*
 * Client screen for arranging gear across the stash grid, equipment slots, pockets, the worn rig,
 * backpack and pouch grids, and container popups the server opened. On press, hitTest and itemAt
 * find the zone and item under the mouse and startDrag records the drag. On release, drop tries
 * popups, ammo loading, containers, the quick-use bar, body parts and finally a zone-to-zone
 * packet from sendMove. Modal layers (confirm, split, sip dialog, ammo picker, context menu) take
 * clicks first, in the fixed order of mouseClicked. The screen draws whatever ClientPlayerData
 * holds on each frame. Subclasses replace the right half through showsStash and renderRightPanel.
 */
package syvilor.gui.stash;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ModKeyBindings;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.flea.FleaSellPopupScreen;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.gui.context.AmmoPickerRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ConfirmPopupRenderer;
import syvilor.gui.context.ConfirmPopupState;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.context.WeaponModInstallTarget;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.gui.playerinventory.LooseRoundLoadingState;
import syvilor.gui.playerinventory.MagLoadingState;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.drag.DragDropProcessor;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.drag.HandleRigDrop;
import syvilor.gui.stash.drag.SplitResult;
import syvilor.gui.stash.drag.StashClickHandler;
import syvilor.gui.stash.drag.StashDragHandler;
import syvilor.gui.stash.drag.StashEquipmentHandler;
import syvilor.gui.stash.drag.StashSplitHandler;
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.gui.stash.render.RendererY;
import syvilor.gui.stash.render.SplitPopupRenderer;
import syvilor.gui.stash.render.StashRenderProcessor;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.TooltipRenderer;
import syvilor.gui.stash.render.VitalsHudRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.rigs.RigCell;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.food.WaterBottleItem;
import syvilor.medical.BodyPart;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DropItemPacket;
import syvilor.network.context.UseItemPacket;
import syvilor.network.equipment.MoveEquipToEquipPacket;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacket;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacket;
import syvilor.network.equipment.backpack.MoveFromBackpackPacket;
import syvilor.network.equipment.backpack.MoveInsideBackpackPacket;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.pocket.MoveEquipToPocketPacket;
import syvilor.network.equipment.pocket.MoveFromPocketPacket;
import syvilor.network.equipment.pocket.MoveInsidePocketPacket;
import syvilor.network.equipment.pocket.MovePocketToEquipPacket;
import syvilor.network.equipment.pocket.MoveToPocketPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacket;
import syvilor.network.equipment.pouch.MoveFromPouchPacket;
import syvilor.network.equipment.pouch.MoveInsidePouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToEquipPacket;
import syvilor.network.equipment.pouch.MovePouchToPocketPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.pouch.MoveToPouchPacket;
import syvilor.network.equipment.rig.MoveEquipToRigPacket;
import syvilor.network.equipment.rig.MoveFromRigPacket;
import syvilor.network.equipment.rig.MoveInsideRigPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import syvilor.network.equipment.rig.MoveRigToEquipPacket;
import syvilor.network.equipment.rig.MoveRigToPocketPacket;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.LoadMagPacket;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.ReloadWithMagPacket;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveContainerItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MoveFromNestedContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.network.grid.MoveStashItemIntoContainerPacket;
import syvilor.network.grid.QuickMoveFromContainerPacket;
import syvilor.network.lootcontainer.OpenPlayerContainerPacket;
import syvilor.network.lootcontainer.OpenStashItemContainerPacket;
import syvilor.network.lootcontainer.PlayerContainerRef;
import syvilor.network.lootcontainer.StashItemContainerRef;
import syvilor.network.repair.RepairItemPacket;
import syvilor.network.stash.SortStashPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The stash screen: character panel on the left (equipment slots, rig / backpack / pouch grids,
 * pockets) and the stash grid on the right. Items are moved by dragging; every drop is sent to
 * the server as the move packet for its source and target zone, and the server's sync then
 * redraws the result. Right-click opens the context menu. Embedded in the hub (Gear / Health tabs)
 * through {@link #configureHubEmbed}.
 */
public class StashScreen extends AbstractContainerScreen<StashMenu>
        implements PreviewDragProvider, PreviewStashDropProvider {

    /** Which part of the layout the left panel shows. */
    public enum StashFocus { FULL, HEALTH }

    /** Stash grid origin and size; the same numbers DragDropProcessor and StashRenderProcessor use. */
    private static final int STASH_X = 605;
    private static final int STASH_Y = 60;
    private static final int SLOT = 30;
    private static final int STASH_COLS = 11;
    /**
     * An upper bound only; visibleStashRows shows fewer rows when the screen is too short.
     */
    private static final int STASH_ROWS_VISIBLE = 15;

    /** Rig, backpack and pouch grids start at this x (see StashHoverDetector). */
    private static final int GRID_X = 380;
    /**
     * Top of the rig grid before scrolling; the backpack grid is also shifted down by
     * RendererY.getrigY() when drawn.
     */
    private static final int RIG_Y = 80;
    private static final int BACKPACK_Y = 210;
    private static final int POCKET_COUNT = 7;
    /**
     * Upper bound in pixels for rightPanelScroll; the lower bound is 0.
     */
    private static final int MAX_RIGHT_PANEL_SCROLL = 250;
    /**
     * Height the quick-use bar takes above taskbarY, kept clear by both the stash rows and the
     * loading text.
     */
    private static final int QUICK_USE_H = 60;

    /** The stash's sort control, right-aligned in the strip above the stash grid. */
    private static final int SORT_W = 40;
    private static final int SORT_H = 12;
    /**
     * The sort strip sits 13 px above the stash grid, in the frame margin that renderBg draws 20
     * px tall.
     */
    private static final int SORT_Y = STASH_Y - 13;

    /** Health tab: body-part cards and vitals, placed in the left panel. */
    private static final int HEALTH_X = 40;
    /**
     * Origin passed to the body-part renderer for both drawing and getBodyPartAt, so drawing and
     * drop hits line up.
     */
    private static final int HEALTH_Y = 40;

    /** Equipment slot boxes. Rig, backpack and pouch are moved by StashHoverDetector's rules. */
    private static final List<CharacterSlot> CHARACTER_SLOTS = List.of(
            new CharacterSlot(EquipmentSlotType.EARPIECE, 40, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.HEADWEAR, 120, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.FACE_COVER, 200, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.ARMBAND, 40, 160, 60, 30),
            new CharacterSlot(EquipmentSlotType.DOGTAG, 40, 200, 60, 30),
            new CharacterSlot(EquipmentSlotType.BODY_ARMOR, 120, 160, 60, 60),
            new CharacterSlot(EquipmentSlotType.EYEWEAR, 200, 160, 60, 60),
            new CharacterSlot(EquipmentSlotType.ON_SLING, 40, 240, 140, 60),
            new CharacterSlot(EquipmentSlotType.HOLSTER, 200, 240, 60, 60),
            new CharacterSlot(EquipmentSlotType.ON_BACK, 40, 320, 140, 60),
            new CharacterSlot(EquipmentSlotType.SCABBARD, 200, 320, 60, 60),
            new CharacterSlot(EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.BACKPACK, 310, 210, 60, 60),
            new CharacterSlot(EquipmentSlotType.POUCH, 310, 380, 60, 60));

    /**
     * A place in one of the zones: where an item sits or where the mouse points. pocketSlot is
     * used for POCKET, equipSlot for EQUIPMENT, gridX/gridY for the grids.
     */
    private record Spot(DragSource zone, int gridX, int gridY, int pocketSlot, EquipmentSlotType equipSlot) {
        /**
         * Spots always name the player's own zones, so the container position is BlockPos.ZERO.
         */
        ContextItemSource toContextSource() {
            return new ContextItemSource(zone, gridX, gridY, pocketSlot, equipSlot, BlockPos.ZERO);
        }
    }

    /** An item the player has, with the spot it sits at. */
    private record Carried(Spot spot, PlacedItem item) {}

    /** The screen that last asked the server to open a container, shown as a popup when it comes. */
    private static StashScreen opening;

    /**
     * Renderers, handlers and modal states live for the screen's lifetime; each modal state is
     * checked in render, mouseClicked and mouseScrolled.
     */
    private final StashRenderer renderer = new StashRenderer();
    private final StashRenderProcessor renderProcessor = new StashRenderProcessor();
    private final DragDropProcessor dragDropProcessor = new DragDropProcessor(0);
    private final StashClickHandler clickHandler = new StashClickHandler();
    private final StashDragHandler dragHandler = new StashDragHandler();
    private final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();
    private final HandleRigDrop rigDrop = new HandleRigDrop();
    private final StashSplitState splitState = new StashSplitState();
    private final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    private final WaterUseState waterUseState = new WaterUseState();
    private final ContextMenuState contextMenu = new ContextMenuState();
    private final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    private final ConfirmPopupState confirmPopup = new ConfirmPopupState();
    private final ConfirmPopupRenderer confirmPopupRenderer = new ConfirmPopupRenderer();
    private final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    private final VitalsHudRenderer vitalsRenderer = new VitalsHudRenderer();
    private final PopupManager popups = new PopupManager();
    /** Each opened container's reference, as the server named it, for moves out of it. */
    private final Map<ContainerPopup, BlockPos> popupRefs = new HashMap<>();
    /**
     * Ammo picker and the two loading states are the screen's own; removed() cancels both loads so
     * nothing keeps sending after the screen closes.
     */
    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();
    private final LooseRoundLoadingState looseRoundLoading = new LooseRoundLoadingState();
    private final MagLoadingState magLoading = new MagLoadingState();
    /**
     * Created in init, so this is null before init runs; hitTest, carried and renderCharacterPanel
     * read it.
     */
    private StashHoverDetector hoverDetector;
    private TooltipRenderer tooltipRenderer;

    /**
     * First visible stash row, kept between 0 and stash height minus visible rows.
     */
    private int stashScroll = 0;
    /**
     * Pixels the rig, backpack and pouch grids, their slots and the pockets are moved up by; other
     * equipment slots ignore it.
     */
    private int rightPanelScroll = 0;

    private StashFocus focus = StashFocus.FULL;
    private HubEmbedSettings hubEmbed;
    private SafeZoneHubScreen hubHost;

    /* ---- drag state ---- */
    private PlacedItem draggedItem;
    /**
     * draggedItem is non-null exactly while an item drag is on; mouseReleased clears it together
     * with dragFrom, dragPopup and splitDrag. dragFrom names the item's own spot, its top-left
     * cell for grids.
     */
    private Spot dragFrom;
    /**
     * Grab offset in cells from the item's top-left to the cell that was clicked; it shifts drop
     * targets and the drawn item.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Set from StashClickHandler's result after startDrag; a split drag keeps the source drawn and
     * is dropped only within the stash.
     */
    private boolean splitDrag;
    /**
     * Flips on every R press during a drag, so it is true after an odd number of turns; an unsent
     * drop turns the item once more to undo them.
     */
    private boolean rotatedWhileDragging;
    /** The opened container a drag started in, and the one being moved by its header. */
    private ContainerPopup dragPopup;
    /**
     * Set by a header click and moved by mouseDragged deltas until the next release.
     */
    private ContainerPopup movedPopup;
    /** Where a popup opened from the context menu is placed. */
    private int openX;
    /**
     * Taken from the context menu's anchor when Open is chosen, and read when the server's reply
     * arrives.
     */
    private int openY;

    public StashScreen(StashMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Sets up the screen for the hub: drawn below the hub's nav bar (offsetY) within contentH,
     * without its own header when hideOwnHeader is set, and showing the given focus.
     */
    public void configureHubEmbed(HubEmbedSettings settings, StashFocus focus, SafeZoneHubScreen host) {
        // Nothing is laid out here; render, renderBg, hitTest and keyPressed read these fields
        // each time.
        this.hubEmbed = settings;
        this.focus = focus;
        this.hubHost = host;
    }

    public boolean hasDraggedItem() {
        return draggedItem != null;
    }

    @Override
    public PlacedItem previewDraggedItem() {
        return draggedItem;
    }

    @Override
    public ContextItemSource previewDraggedSource() {
        // Grid spots are already the item's top-left, so the preview gets the same source the
        // context menu would.
        return dragFrom == null ? null : dragFrom.toContextSource();
    }

    @Override
    public void previewClearDraggedItem() {
        // Only the item and its source are cleared; the offsets and flags stay until the next
        // startDrag resets them.
        draggedItem = null;
        dragFrom = null;
    }

    @Override
    public ContextItemSource previewStashDropTarget(ItemStack carried, double mouseX, double mouseY) {
        // No grab offset is applied, so this names the cell under the cursor, not a new top-left.
        Spot spot = hitTest(mouseX, mouseY, false);
        return spot == null ? null : spot.toContextSource();
    }

    /** Overridden by screens that reuse the character panel without the stash grid. */
    protected boolean showsStash() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        // Recreated on each init, which also runs on resize; the detector needs minecraft, which
        // is set before init runs.
        hoverDetector = new StashHoverDetector(minecraft, renderer);
        tooltipRenderer = new TooltipRenderer(minecraft);
    }

    @Override
    public void removed() {
        super.removed();
        // A loose-round load still running is dropped with its held packet, a magazine load with
        // its rounds not yet sent.
        looseRoundLoading.cancel();
        magLoading.cancel();
        // Only this screen's own pending request is cleared, so a reply for it can no longer open
        // a popup.
        if (opening == this) opening = null;
    }

    @Override
    protected void containerTick() {
        // The held reload goes to the server once its last loose round is in.
        if (looseRoundLoading.tick() && !looseRoundLoading.isActive()) {
            send(looseRoundLoading.getPacket());
        }
        // A magazine load sends one round from the dropped stack each step.
        if (magLoading.tick()) {
            send(new LoadMagPacket(magLoading.getAmmoSrc(), magLoading.getAmmoGx(), magLoading.getAmmoGy(),
                    magLoading.getAmmoPocket(), magLoading.getMagSrc(), magLoading.getMagGx(), magLoading.getMagGy(),
                    magLoading.getMagPocket(), 1));
        }
    }

    /**
     * Shows a container the server opened (its OpenLootContainerPayload names a stash cell or a
     * worn slot) as a popup on the stash screen that asked for it. The popup reads the container's
     * grid from the synced stash or equipment, so later syncs show at once. Returns false when no
     * open stash screen asked, and the loot screen opens instead.
     */
    public static boolean showOpenedContainer(BlockPos pos, String title) {
        // Read once so the lambdas below keep the screen that asked, even if `opening` changes
        // later.
        StashScreen screen = opening;
        Screen current = Minecraft.getInstance().screen;
        // Refused unless a screen asked and either it is the current screen or the hub hosting it
        // is; Java's && binds tighter, so the test reads screen == null || (not current && not its
        // hub).
        if (screen == null || current != screen && (current == null || current != screen.hubHost)) return false;
        ContainerPopup popup;
        if (StashItemContainerRef.isStashItemRef(pos)) {
            int x = StashItemContainerRef.stashX(pos);
            int y = StashItemContainerRef.stashY(pos);
            // The supplier re-reads the stash every time it is called, and yields null once (x, y)
            // is no longer the host's top-left cell, for example after the container was moved.
            popup = new ContainerPopup(DragSource.NESTED_CONTAINER, null, title, () -> {
                PlacedItem host = screen.stash().getItemAt(x, y);
                return host == null || host.getGridX() != x || host.getGridY() != y ? null : contentsOf(host);
            }, screen.openX, screen.openY, null, DragSource.STASH, x, y);
        } else if (PlayerContainerRef.isPlayerRef(pos)) {
            EquipmentSlotType slot = PlayerContainerRef.slotType(pos);
            popup = new ContainerPopup(DragSource.NESTED_CONTAINER, slot, title,
                    () -> contentsOf(ClientPlayerData.getCharacter().getEquippedItem(slot)),
                    screen.openX, screen.openY, null, DragSource.EQUIPMENT, -1, -1);
        } else {
            return false;
        }
        // Where the menu was, but inside the screen.
        popup.move(Math.max(0, Math.min(popup.getX(), screen.width - popup.getWidth())) - popup.getX(),
                Math.max(0, Math.min(popup.getY(), screen.height - popup.getHeight())) - popup.getY());
        // Whatever popups.open returns is keyed to the reference, which sendIntoContainer later
        // looks up through dragPopup.
        screen.popupRefs.put(screen.popups.open(popup), pos);
        return true;
    }

    /** The grid inside a container item, or null when the item is gone or holds none. */
    private static GridInventory contentsOf(PlacedItem item) {
        // The level's registry access is needed to read the container's contents from its stack.
        if (item == null || !GroundContainerUtil.isContainer(item.getItem().getStack())) return null;
        return GroundContainerUtil.getInventory(item.getItem().getStack(),
                Minecraft.getInstance().level.registryAccess());
    }

    private boolean embedded() {
        return hubHost != null;
    }

    /**
     * Bottom edge the quick-use bar sits on. Embedded, the screen is sized to the hub content, so
     * this is the top of the hub taskbar.
     */
    private int taskbarY() {
        return height;
    }

    /** Stash rows that fit above the quick-use bar (its cells, label and names take QUICK_USE_H). */
    private int visibleStashRows() {
        // This is the number of rows between STASH_Y and the quick-use bar, from 1 up to 15.
        // Height 600 gives (600 - 60 - 60) / 30 = 16, capped to 15. Height 480 gives 12.
        return Math.max(1, Math.min(STASH_ROWS_VISIBLE, (taskbarY() - QUICK_USE_H - STASH_Y) / SLOT));
    }

    private GridInventory stash() {
        return ClientPlayerData.getStash().getStash();
    }

    // ==================== RENDER ====================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn until character data has arrived; mouseClicked bails out in the same
        // case.
        if (ClientPlayerData.getCharacter() == null) return;
        renderBg(g, partialTick, mouseX, mouseY);

        if (focus == StashFocus.HEALTH) {
            // The drag mode lets the body-part cards react to a dragged item that can be used on
            // them.
            BodyPartsRenderer.DragMode mode = draggedItem != null ? QuickUseHotbarRenderer.dragModeFor(draggedItem) : BodyPartsRenderer.DragMode.NONE;
            bodyPartsRenderer.renderHealthScreen(g, font, HEALTH_X, HEALTH_Y, minecraft, mode, mouseX, mouseY);
            vitalsRenderer.renderForHealthTab(g, font, 30, 540, HEALTH_Y + 260, minecraft);
        } else {
            renderCharacterPanel(g, mouseX, mouseY);
        }
        // Drawn in both focuses, so the stash or a subclass's panel stays on the right on the
        // Health tab.
        renderRightPanel(g, mouseX, mouseY);
        QuickUseHotbarRenderer.render(g, font, width, taskbarY());
        // Called once a frame, as the popups' grace count assumes.
        popups.pruneStale();
        for (ContainerPopup popup : popups.getPopups()) {
            renderPopup(g, popup, mouseX, mouseY);
        }
        // Progress of a held reload, shown just above the quick-use bar.
        if (looseRoundLoading.isActive()) {
            g.drawString(font, "LOADING " + looseRoundLoading.getLoadedCount() + "/"
                    + looseRoundLoading.getTotalRounds(), 40, taskbarY() - QUICK_USE_H - 14, 0xFFE0A04A);
        }

        if (draggedItem != null) {
            // The placement ghost is shown only over the stash and not for split drags, which pick
            // their cell when the popup confirms.
            if (showsStash() && !splitDrag && isOverStash(mouseX, mouseY)) {
                dragDropProcessor.setStashScroll(stashScroll);
                dragDropProcessor.renderGhostPlacement(g, mouseX, mouseY, draggedItem, dragOffsetX, dragOffsetY);
            }
            int w = draggedItem.getItem().getWidth() * SLOT;
            int h = draggedItem.getItem().getHeight() * SLOT;
            // The grabbed cell's centre sits under the cursor. With offset (1, 0) the item is
            // drawn 45 px left and 15 px above the mouse.
            int x = mouseX - dragOffsetX * SLOT - SLOT / 2;
            int y = mouseY - dragOffsetY * SLOT - SLOT / 2;
            g.pose().pushPose();
            // Depth 500 lifts the dragged item above the popups, which draw at 300.
            g.pose().translate(0, 0, 500);
            StashRenderer.renderInventoryItem(g, draggedItem, x, y, w, h, null, -1, true);
            g.pose().popPose();
        } else if (!contextMenu.isOpen() && !splitState.isActive() && !waterUseState.isActive()
                && !confirmPopup.isOpen()) {
            PlacedItem hovered = itemAt(hitTest(mouseX, mouseY, false));
            if (hovered != null) {
                tooltipRenderer.renderItemTooltip(g, hovered, mouseX, mouseY);
            } else if (focus == StashFocus.HEALTH) {
                List<Component> status = bodyPartsRenderer.getStatusTooltipAt(mouseX, mouseY);
                if (status != null && !status.isEmpty()) {
                    g.renderTooltip(font, status, java.util.Optional.empty(), mouseX, mouseY);
                }
            }
        }

        // Drawing order sets stacking: menu, picker, split, sip dialog, then the confirm popup on
        // top of all.
        contextMenuRenderer.render(g, font, contextMenu, width, height);
        if (ammoPicker.isOpen()) {
            // The hovered option is refreshed each frame before drawing, so the highlight follows
            // the mouse.
            ammoPicker.setHoveredIndex(ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height));
            ammoPickerRenderer.render(g, font, ammoPicker, width, height);
        }
        if (splitState.isActive()) {
            splitPopupRenderer.render(g, font, width, height, splitState.getItem(),
                    splitState.getAmount(), splitState.getMaxAmount());
        }
        // The sip dialog has the split popup's layout.
        if (waterUseState.isActive()) {
            splitPopupRenderer.render(g, font, width, height, waterUseState.getItem(),
                    waterUseState.getAmount(), waterUseState.getMaxUses());
        }
        confirmPopupRenderer.render(g, font, confirmPopup, width, height);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The header is skipped only when embedded with hideOwnHeader; a standalone screen always
        // draws it.
        if (hubEmbed == null || !hubEmbed.hideOwnHeader()) {
            g.fill(0, 0, width, 24, 0xEE0B0E0B);
            g.drawString(font, title, 12, 8, 0xFFD9DED6);
        }
        // The left panel's height follows the screen height, ending 50 px above taskbarY.
        renderProcessor.drawPanel(g, 30, 30, 550, taskbarY() - 80);
        if (showsStash()) {
            // The frame reaches 5 px left of the grid and 20 px above it for the label and the
            // sort strip; with 11 columns it is 365 px wide.
            renderProcessor.drawPanel(g, STASH_X - 5, STASH_Y - 20, STASH_COLS * SLOT + 35, visibleStashRows() * SLOT + 25);
        }
    }

    private void renderCharacterPanel(GuiGraphics g, int mouseX, int mouseY) {
        CharacterData character = ClientPlayerData.getCharacter();
        // Vertical offset applied to the backpack's slot and grid, as in slotRenderY.
        int rigY = RendererY.getrigY();

        for (CharacterSlot slot : CHARACTER_SLOTS) {
            int y = slotRenderY(slot, rigY);
            StashRenderer.drawSlot(g, slot.x(), y, slot.width(), slot.height());
            EquipmentSlotData data = character.getSlot(slot.type());
            PlacedItem item = data == null ? null : data.getItem();
            // An empty slot, or one whose item is being dragged, shows its slot name instead, so a
            // dragged item appears only under the cursor.
            if (item == null || item == draggedItem) {
                g.drawCenteredString(font, slot.type().name().replace('_', ' '),
                        slot.x() + slot.width() / 2, y + slot.height() / 2 - 4, 0xFF5A6472);
                continue;
            }
            boolean hovered = mouseX >= slot.x() && mouseX < slot.x() + slot.width()
                    && mouseY >= y && mouseY < y + slot.height();
            StashRenderer.renderInventoryItem(g, item, slot.x(), y, slot.width(), slot.height(),
                    "EQUIPMENT", -1, hovered, slot.type());
        }

        PlacedItem rig = character.getEquippedItem(EquipmentSlotType.TACTICAL_RIG);
        if (rig != null && rig.getItem().getStack().getItem() instanceof RigItem rigItem) {
            // The rig grid scrolls with the panel; its cells come from the rig item's own layout.
            int top = RIG_Y - rightPanelScroll;
            StashRenderer.drawSlotLabel(g, font, "RIG", GRID_X, top, rigItem.getGridWidth() * SLOT);
            for (RigSlot s : rigItem.getLayout()) {
                StashRenderer.drawSlot(g, GRID_X + s.x() * SLOT, top + s.y() * SLOT, s.width() * SLOT, s.height() * SLOT);
            }
            renderGridItems(g, hoverDetector.getRigInventoryClient(), GRID_X, top, "RIG", mouseX, mouseY);
        }

        PlacedItem backpack = character.getEquippedItem(EquipmentSlotType.BACKPACK);
        if (backpack != null && backpack.getItem().getStack().getItem() instanceof BackpackItem bp) {
            // The backpack grid is shifted down by rigY as well as scrolled.
            int top = BACKPACK_Y + rigY - rightPanelScroll;
            StashRenderer.drawSlotLabel(g, font, "BACKPACK", GRID_X, top, bp.getGridWidth() * SLOT);
            for (BackpackSlot s : bp.getLayout()) {
                StashRenderer.drawSlot(g, GRID_X + s.x() * SLOT, top + s.y() * SLOT, s.width() * SLOT, s.height() * SLOT);
            }
            renderGridItems(g, hoverDetector.getBackpackInventoryClient(), GRID_X, top, "BACKPACK", mouseX, mouseY);
        }

        PlacedItem pouch = character.getEquippedItem(EquipmentSlotType.POUCH);
        if (pouch != null && pouch.getItem().getStack().getItem() instanceof PouchItem pouchItem) {
            // The pouch grid starts at the same top as the pouch slot box in slotRenderY.
            int top = RendererY.getPouchContentTopY() - rightPanelScroll;
            StashRenderer.drawSlotLabel(g, font, "POUCH", GRID_X, top, pouchItem.getGridWidth() * SLOT);
            for (PouchSlot s : pouchItem.getLayout()) {
                StashRenderer.drawSlot(g, GRID_X + s.x() * SLOT, top + s.y() * SLOT, s.width() * SLOT, s.height() * SLOT);
            }
            renderGridItems(g, hoverDetector.getPouchInventoryClient(), GRID_X, top, "POUCH", mouseX, mouseY);
        }

        int pocketsY = StashRenderer.getPocketsY() - rightPanelScroll;
        // The label spans from the first pocket's left edge to the last pocket's right edge.
        StashRenderer.drawSlotLabel(g, font, "POCKETS", StashRenderer.pocketSlotX(0), pocketsY,
                StashRenderer.pocketSlotX(POCKET_COUNT - 1) + SLOT - StashRenderer.pocketSlotX(0));
        for (int i = 0; i < POCKET_COUNT; i++) {
            int x = StashRenderer.pocketSlotX(i);
            StashRenderer.drawSlot(g, x, pocketsY, SLOT, SLOT);
            PlacedItem item = character.getPocketInventory().getItem(i);
            if (item != null && item != draggedItem) {
                boolean hovered = mouseX >= x && mouseX < x + SLOT && mouseY >= pocketsY && mouseY < pocketsY + SLOT;
                StashRenderer.renderInventoryItem(g, item, x, pocketsY, SLOT, SLOT, "POCKET", i, hovered);
            }
        }
        renderProcessor.drawRightPanelScrollbar(g, rightPanelScroll);
    }

    private void renderGridItems(GuiGraphics g, GridInventory inv, int startX, int startY, String source,
                                 int mouseX, int mouseY) {
        // inv is null when the zone's grid is not available, for example when nothing is worn
        // there.
        if (inv == null) return;
        for (PlacedItem item : inv.getItems()) {
            // The dragged item is skipped here and drawn at the cursor instead.
            if (item == draggedItem) continue;
            int x = startX + item.getGridX() * SLOT;
            int y = startY + item.getGridY() * SLOT;
            int w = item.getItem().getWidth() * SLOT;
            int h = item.getItem().getHeight() * SLOT;
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            StashRenderer.renderInventoryItem(g, item, x, y, w, h, source, -1, hovered);
        }
    }

    /** An opened container: header with its name and a close box, then its grid and items. */
    private void renderPopup(GuiGraphics g, ContainerPopup popup, int mouseX, int mouseY) {
        int x = popup.getX();
        int y = popup.getY();
        g.pose().pushPose();
        // Depth 300 puts popups above the panels and below the dragged item.
        g.pose().translate(0, 0, 300);
        renderProcessor.drawPanel(g, x, y, popup.getWidth(), popup.getHeight());
        g.drawString(font, popup.getTitle(), x + ContainerPopup.PADDING + 2, y + 4, 0xFFD9DED6);
        // The close mark is drawn inside a header-height square at the right end;
        // isOverCloseButton decides the clicks.
        g.drawString(font, "x", x + popup.getWidth() - ContainerPopup.HEADER_HEIGHT + 5, y + 4, 0xFFD9DED6);
        GridInventory inv = popup.getInventory();
        // The inventory is null once the supplier sees its host gone; only the frame and title are
        // drawn then.
        if (inv != null) {
            for (int gy = 0; gy < inv.getHeight(); gy++) {
                for (int gx = 0; gx < inv.getWidth(); gx++) {
                    StashRenderer.drawSlot(g, popup.getGridOriginX() + gx * SLOT, popup.getGridOriginY() + gy * SLOT, SLOT, SLOT);
                }
            }
            renderGridItems(g, inv, popup.getGridOriginX(), popup.getGridOriginY(), "CONTAINER", mouseX, mouseY);
        }
        g.pose().popPose();
    }

    /** Right half of the screen: the stash grid here; screens without a stash draw their own. */
    protected void renderRightPanel(GuiGraphics g, int mouseX, int mouseY) {
        // Subclasses that override this do not get the stash grid or the sort control drawn.
        renderStash(g, mouseX, mouseY);
    }

    private void renderStash(GuiGraphics g, int mouseX, int mouseY) {
        GridInventory stash = stash();
        int rows = visibleStashRows();
        StashRenderer.drawSlotLabel(g, font, "STASH", STASH_X, STASH_Y, STASH_COLS * SLOT);
        boolean sortHovered = isOverSort(mouseX, mouseY);
        g.fill(sortX(), SORT_Y, sortX() + SORT_W, SORT_Y + SORT_H, sortHovered ? 0xCC3A4A34 : 0xCC232A20);
        g.drawCenteredString(font, "SORT", sortX() + SORT_W / 2, SORT_Y + 2, 0xFFD9DED6);
        // Cells are drawn only for rows the stash actually has, so a short stash leaves the rest
        // of the frame empty.
        for (int y = 0; y < rows && y + stashScroll < stash.getHeight(); y++) {
            for (int x = 0; x < STASH_COLS; x++) {
                renderProcessor.drawGridSlot(g, STASH_X + x * SLOT, STASH_Y + y * SLOT);
            }
        }
        // The scissor clips items that are partly scrolled out at the top or bottom.
        g.enableScissor(STASH_X, STASH_Y, STASH_X + STASH_COLS * SLOT, STASH_Y + rows * SLOT);
        for (PlacedItem item : stash.getItems()) {
            // During a split drag the source stack stays drawn, since only part of it is being
            // moved.
            if (item == draggedItem && !splitDrag) continue;
            int py = STASH_Y + (item.getGridY() - stashScroll) * SLOT;
            int h = item.getItem().getHeight() * SLOT;
            // Items wholly outside the visible rows are skipped. Example: gridY 20 with
            // stashScroll 5 gives py = 60 + 15 * 30 = 510.
            if (py + h < STASH_Y || py > STASH_Y + rows * SLOT) continue;
            int px = STASH_X + item.getGridX() * SLOT;
            int w = item.getItem().getWidth() * SLOT;
            boolean hovered = mouseX >= px && mouseX < px + w && mouseY >= py && mouseY < py + h;
            StashRenderer.renderInventoryItem(g, item, px, py, w, h, "STASH", -1, hovered);
        }
        g.disableScissor();
        renderProcessor.drawStashScrollbar(g, stashScroll, stash.getHeight(), rows);
    }

    private int slotRenderY(CharacterSlot slot, int rigY) {
        // The pouch slot follows the pouch content top; the rig and backpack slots scroll, and the
        // backpack also moves by rigY. All other slots stay fixed.
        if (slot.type() == EquipmentSlotType.POUCH) return RendererY.getPouchContentTopY() - rightPanelScroll;
        if (slot.type() == EquipmentSlotType.TACTICAL_RIG) return slot.y() - rightPanelScroll;
        if (slot.type() == EquipmentSlotType.BACKPACK) return slot.y() + rigY - rightPanelScroll;
        return slot.y();
    }

    // ==================== HIT TESTING ====================

    private static int sortX() {
        // Right-aligned to the stash grid: 605 + 11 * 30 - 40 = 895.
        return STASH_X + STASH_COLS * SLOT - SORT_W;
    }

    private boolean isOverSort(double mouseX, double mouseY) {
        // Without the stash there is no sort control, so clicks there fall through.
        return showsStash() && mouseX >= sortX() && mouseX < sortX() + SORT_W
                && mouseY >= SORT_Y && mouseY < SORT_Y + SORT_H;
    }

    private boolean isOverStash(double mouseX, double mouseY) {
        // The box runs from x 605 to 935 and from y 60 to 60 + 30 * visible rows.
        return mouseX >= STASH_X && mouseX < STASH_X + STASH_COLS * SLOT
                && mouseY >= STASH_Y && mouseY < STASH_Y + visibleStashRows() * SLOT;
    }

    /**
     * The zone and cell under the mouse. As a drop target (withDragOffset) grid cells are shifted
     * by the grab offset, so they name the dragged item's new top-left cell.
     */
    private Spot hitTest(double mouseX, double mouseY, boolean withDragOffset) {
        // Grab offsets are subtracted only for drop targets. For example, mouse (680, 130) with
        // offset (1, 0) and stashScroll 4 gives cell (2 - 1, 2 + 4) = (1, 6).
        int offX = withDragOffset ? dragOffsetX : 0;
        int offY = withDragOffset ? dragOffsetY : 0;

        if (showsStash() && isOverStash(mouseX, mouseY)) {
            int gx = (int) ((mouseX - STASH_X) / SLOT) - offX;
            int gy = (int) ((mouseY - STASH_Y) / SLOT) - offY + stashScroll;
            return new Spot(DragSource.STASH, gx, gy, -1, null);
        }
        // On the Health tab only the right panel takes part in hit testing.
        if (focus == StashFocus.HEALTH) return null;

        // The first match wins, in this order: pockets, equipment slots, rig, backpack, pouch.
        // Overlapping boxes therefore resolve to the earlier zone.
        int pocket = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        // Pocket and equipment spots carry 0, 0 as grid cells, so equal slots make equal spots.
        if (pocket != -1) return new Spot(DragSource.POCKET, 0, 0, pocket, null);

        CharacterSlot slot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
        if (slot != null) return new Spot(DragSource.EQUIPMENT, 0, 0, -1, slot.type());

        RigCell rigCell = hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll);
        if (rigCell != null) return new Spot(DragSource.RIG, rigCell.x() - offX, rigCell.y() - offY, -1, null);

        int[] bpCell = hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll);
        if (bpCell != null) return new Spot(DragSource.BACKPACK, bpCell[0] - offX, bpCell[1] - offY, -1, null);

        PouchCell pouchCell = hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll);
        if (pouchCell != null) return new Spot(DragSource.POUCH, pouchCell.x() - offX, pouchCell.y() - offY, -1, null);
        return null;
    }

    /** The item at a spot, with the spot's grid cell moved to the item's own top-left cell. */
    private PlacedItem itemAt(Spot spot) {
        if (spot == null) return null;
        CharacterData character = ClientPlayerData.getCharacter();
        return switch (spot.zone()) {
            case STASH -> stash().getItemAt(spot.gridX(), spot.gridY());
            case POCKET -> character.getPocketInventory().getItem(spot.pocketSlot());
            case EQUIPMENT -> character.getEquippedItem(spot.equipSlot());
            case RIG -> itemIn(hoverDetector.getRigInventoryClient(), spot);
            case BACKPACK -> itemIn(hoverDetector.getBackpackInventoryClient(), spot);
            case POUCH -> itemIn(hoverDetector.getPouchInventoryClient(), spot);
            // Other zones, including NESTED_CONTAINER, have no item here.
            default -> null;
        };
    }

    private static PlacedItem itemIn(GridInventory inv, Spot spot) {
        return inv == null ? null : inv.getItemAt(spot.gridX(), spot.gridY());
    }

    /** The spot naming an item's own position (its top-left cell for grids). */
    private static Spot origin(Spot spot, PlacedItem item) {
        // Pocket and equipment spots already name the item's own place.
        return switch (spot.zone()) {
            case STASH, RIG, BACKPACK, POUCH -> new Spot(spot.zone(), item.getGridX(), item.getGridY(), -1, null);
            default -> spot;
        };
    }

    // ==================== INPUT ====================

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (ClientPlayerData.getCharacter() == null) return false;

        // Modal layers are tested in this fixed order, and each consumes the click, so nothing
        // under them reacts.
        if (confirmPopup.isOpen()) {
            int target = confirmPopupRenderer.getClickTarget(confirmPopup, mouseX, mouseY, width, height);
            // 1 confirms and -1 closes; any other target keeps the popup open but still consumes
            // the click.
            if (target == 1) confirmPopup.confirm();
            else if (target == -1) confirmPopup.close();
            return true;
        }
        if (splitState.isActive()) {
            splitState.handleClick(mouseX, mouseY, button, width, height);
            return true;
        }
        if (waterUseState.isActive()) {
            waterUseState.handleClick(mouseX, mouseY, button, width, height);
            return true;
        }
        if (ammoPicker.isOpen()) {
            int index = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            // Any click closes the picker; only a left click on an option also loads from it.
            if (button == 0 && index >= 0) {
                loadMag(ammoPicker.getMagSrc(), ammoPicker.getOptions().get(index));
            }
            ammoPicker.close();
            return true;
        }
        if (contextMenu.isOpen()) {
            int index = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (button == 0 && index >= 0) {
                // As with the picker, any click closes the menu, and only a left click on an
                // action runs it.
                runContextAction(contextMenu.getActions().get(index), contextMenu.getItem(),
                        contextMenu.getStack(), contextMenu.getSource());
            }
            contextMenu.close();
            return true;
        }
        // Popups are tested before the sort control and the zones, since they are drawn over them.
        ContainerPopup popup = popups.hitTest(mouseX, mouseY);
        if (popup != null) {
            clickPopup(popup, mouseX, mouseY, button);
            return true;
        }
        if (button == 0 && isOverSort(mouseX, mouseY)) {
            send(SortStashPacket.INSTANCE);
            return true;
        }

        Spot spot = hitTest(mouseX, mouseY, false);
        PlacedItem item = itemAt(spot);
        if (item == null) return false;

        // A right click opens the menu with the item's own spot, whatever cell of it was clicked.
        if (button == 1) {
            ItemStack stack = item.getItem().getStack();
            Spot at = origin(spot, item);
            contextMenu.open(item, stack, at.toContextSource(),
                    ContextActionBuilder.build(stack, at.zone(), !embedded(), true),
                    (int) mouseX, (int) mouseY);
            return true;
        }
        if (button != 0) return false;

        // Stash presses go through StashClickHandler, which gets the shift state to choose split
        // mode; a null result means nothing to drag.
        if (spot.zone() == DragSource.STASH) {
            StashClickHandler.DragResult result = clickHandler.handleClick(mouseX, mouseY, STASH_X, STASH_Y, SLOT,
                    STASH_COLS, visibleStashRows(), stashScroll, hasShiftDown());
            if (result == null) return false;
            startDrag(result.item(), new Spot(DragSource.STASH, result.dragStartX(), result.dragStartY(), -1, null),
                    result.dragOffsetX(), result.dragOffsetY());
            splitDrag = result.splitMode();
            return true;
        }
        Spot at = origin(spot, item);
        // The offset is the clicked cell minus the item's top-left: an item at (2, 3) clicked at
        // (3, 4) gives (1, 1). Pocket and equipment spots give (0, 0).
        startDrag(item, at, spot.gridX() - at.gridX(), spot.gridY() - at.gridY());
        return true;
    }

    /**
     * A click on an opened container: the close box closes it, the header moves it, an item is
     * dragged out, or with shift held taken straight out (to the stash, for a container in it).
     */
    private void clickPopup(ContainerPopup popup, double mouseX, double mouseY, int button) {
        // Any button raises the popup, but only the left button acts on it.
        popups.bringToFront(popup);
        if (button != 0) return;
        if (popup.isOverCloseButton(mouseX, mouseY)) {
            popups.close(popup);
            return;
        }
        if (popup.isOverHeader(mouseX, mouseY)) {
            movedPopup = popup;
            return;
        }
        int[] cell = popup.cellAt(mouseX, mouseY);
        GridInventory inv = popup.getInventory();
        PlacedItem item = cell == null || inv == null ? null : inv.getItemAt(cell[0], cell[1]);
        if (item == null) return;
        if (hasShiftDown()) {
            if (popup.getHostZone() == DragSource.STASH) {
                // For a container in the stash, the server is asked to take the item out by the
                // container's cell.
                send(new QuickMoveFromContainerPacket(DragSource.STASH.name(), popup.getHostX(), popup.getHostY(),
                        item.getGridX(), item.getGridY(), BlockPos.ZERO));
            } else if (showsStash()) {
                // Out of a worn container: into the first stash spot it fits.
                GridInventory stash = stash();
                int[] spot = InventoryUtils.findFirstEmptySpotInStash(stash, item.getItem(), stash.getWidth(),
                        stash.getHeight());
                // With no free stash spot, nothing is sent.
                if (spot != null) moveOutOfPopup(popup, item, new Spot(DragSource.STASH, spot[0], spot[1], -1, null));
            }
            return;
        }
        startDrag(item, new Spot(DragSource.NESTED_CONTAINER, item.getGridX(), item.getGridY(), -1, null),
                cell[0] - item.getGridX(), cell[1] - item.getGridY());
        dragPopup = popup;
    }

    /**
     * Moves an item out of an opened container onto a grid cell. Out of a container in the stash
     * the move names the container's cell; a worn container's grid is its slot's zone, whose own
     * move carries it. Returns false when nothing was sent.
     */
    private boolean moveOutOfPopup(ContainerPopup popup, PlacedItem item, Spot to) {
        boolean rotated = item.getItem().isRotated();
        if (popup.getHostZone() == DragSource.STASH) {
            // Pockets are named by their slot, as cells of a one-row grid.
            boolean pocket = to.zone() == DragSource.POCKET;
            // Pockets are sent as (slot, 0); grid targets as (x, y). rotated carries the item's
            // current orientation.
            send(new MoveFromNestedContainerPacket(DragSource.STASH.name(), popup.getHostX(), popup.getHostY(),
                    item.getGridX(), item.getGridY(), to.zone().name(), pocket ? to.pocketSlot() : to.gridX(),
                    pocket ? 0 : to.gridY(), -1, -1, rotated, "", BlockPos.ZERO, BlockPos.ZERO, -1, -1));
            return true;
        }
        // A worn container's popup belongs to its slot's zone; slot types other than rig, backpack
        // and pouch have no move and return false.
        DragSource zone = popup.getSlotType() == null ? null : switch (popup.getSlotType()) {
            case TACTICAL_RIG -> DragSource.RIG;
            case BACKPACK -> DragSource.BACKPACK;
            case POUCH -> DragSource.POUCH;
            default -> null;
        };
        // The source is the item's cell in the worn grid, so this becomes an ordinary rig,
        // backpack or pouch move.
        return zone != null && sendMove(new Spot(zone, item.getGridX(), item.getGridY(), -1, null), to, rotated);
    }

    private void startDrag(PlacedItem item, Spot from, int offsetX, int offsetY) {
        draggedItem = item;
        dragFrom = from;
        dragOffsetX = offsetX;
        dragOffsetY = offsetY;
        // Split mode and the rotation parity start cleared on every drag.
        splitDrag = false;
        rotatedWhileDragging = false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Slider releases are handled first, so ending a slider drag never drops an item.
        if (splitState.isDraggingSlider()) {
            splitState.stopDragging();
            return true;
        }
        if (waterUseState.isDraggingSlider()) {
            waterUseState.stopDragging();
            return true;
        }
        if (movedPopup != null) {
            movedPopup = null;
            return true;
        }
        if (draggedItem == null || button != 0) return false;

        // drop returns whether anything was sent; if nothing was and the parity is odd, the item
        // turns back to how it was grabbed.
        boolean sent = drop(mouseX, mouseY);
        if (!sent && rotatedWhileDragging) {
            draggedItem.getItem().rotate();
        }
        // The drag ends here whatever drop did.
        draggedItem = null;
        dragFrom = null;
        dragPopup = null;
        splitDrag = false;
        return true;
    }

    /** Sends the move for the current drag to whatever is under the mouse. Returns true if sent. */
    private boolean drop(double mouseX, double mouseY) {
        // A drop onto a popup window only goes into a stash-held container, and never back into
        // the popup it came from.
        ContainerPopup popup = popups.hitTest(mouseX, mouseY);
        if (popup != null) {
            // Onto an opened container's window: into that container.
            return popup != dragPopup && popup.getHostZone() == DragSource.STASH
                    && sendIntoContainer(DragSource.STASH, popup.getHostX(), popup.getHostY());
        }
        Spot under = hitTest(mouseX, mouseY, false);
        PlacedItem target = itemAt(under);
        // A different item under the mouse first gets a chance at ammo loading, then as a
        // container. Split drags skip both.
        if (target != null && target != draggedItem && !splitDrag) {
            if (startLooseRoundLoading(under, target)) return true;
            // Pocket and equipment items are not treated as drop-in containers here.
            if (under.zone() != DragSource.POCKET && under.zone() != DragSource.EQUIPMENT
                    && GroundContainerUtil.isContainer(target.getItem().getStack())) {
                return sendIntoContainer(under.zone(), target.getGridX(), target.getGridY());
            }
        }
        // An item out of an opened container goes into another container, or onto a grid cell.
        if (dragFrom.zone() == DragSource.NESTED_CONTAINER) {
            Spot to = hitTest(mouseX, mouseY, true);
            // Items from a popup cannot go straight into an equipment slot.
            return to != null && to.zone() != DragSource.EQUIPMENT && moveOutOfPopup(dragPopup, draggedItem, to);
        }

        // Dropping on the quick-use bar binds the slot to the item's current place; bindSlot's
        // result is taken as whether anything was done.
        int hotbar = QuickUseHotbarRenderer.hotbarSlotAt(width, taskbarY(), mouseX, mouseY);
        if (hotbar != -1) {
            return QuickUseHotbarRenderer.bindSlot(hotbar, dragFrom.zone(), dragFrom.gridX(), dragFrom.gridY(),
                    dragFrom.pocketSlot());
        }
        // On the Health tab, a usable item dropped on a body part is used on that part, sent as
        // its ordinal.
        if (focus == StashFocus.HEALTH) {
            BodyPart part = bodyPartsRenderer.getBodyPartAt(mouseX, mouseY, HEALTH_X, HEALTH_Y);
            if (part != null && QuickUseHotbarRenderer.dragModeFor(draggedItem) != BodyPartsRenderer.DragMode.NONE) {
                send(new UseItemPacket(dragFrom.zone(), dragFrom.gridX(), dragFrom.gridY(), dragFrom.pocketSlot(),
                        dragFrom.equipSlot(), true, part.ordinal()));
                return true;
            }
        }

        // From here on the target cell accounts for the grab offset.
        Spot to = hitTest(mouseX, mouseY, true);
        if (to == null) return false;
        // Moves within the stash use the stash handlers, which can merge or split.
        if (dragFrom.zone() == DragSource.STASH && to.zone() == DragSource.STASH) {
            return dropInStash(mouseX, mouseY);
        }
        if (to.zone() == DragSource.EQUIPMENT) {
            CharacterSlot slot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            // Equipping from the stash goes through StashEquipmentHandler with the hovered slot;
            // other zones are checked for compatibility on the client first.
            if (dragFrom.zone() == DragSource.STASH) return equipmentHandler.equip(slot, draggedItem);
            if (!EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), to.equipSlot(), draggedItem)) return false;
        }
        return sendMove(dragFrom, to, draggedItem.getItem().isRotated());
    }

    private boolean dropInStash(double mouseX, double mouseY) {
        int startX = dragFrom.gridX();
        int startY = dragFrom.gridY();
        if (splitDrag) {
            // Target top-left cell for the split part, worked out as in hitTest with the grab
            // offset.
            int gx = (int) ((mouseX - STASH_X) / SLOT) - dragOffsetX;
            int gy = (int) ((mouseY - STASH_Y) / SLOT) - dragOffsetY + stashScroll;
            // A null result means the split is not possible there; nothing is sent and the
            // rotation parity is undone.
            SplitResult split = new StashSplitHandler().handleSplit(draggedItem, startX, startY, gx, gy,
                    InventoryUtils.getSplitMaxAmount(draggedItem));
            if (split == null) return false;
            // Only the popup opens here; the amount is chosen in it.
            splitState.begin(split.item(), StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.STASH,
                    split.sourceX(), split.sourceY(), split.targetX(), split.targetY(), -1, split.amount());
            return true;
        }
        // A merge is tried before a move, so dropping onto a matching stack merges instead of
        // moving.
        if (dragHandler.handleMerge(draggedItem, startX, startY, dragOffsetX, dragOffsetY, stashScroll,
                STASH_X, STASH_Y, SLOT, mouseX, mouseY)) {
            return true;
        }
        return dragHandler.handleMove(DragSource.STASH, null, draggedItem, startX, startY, dragOffsetX, dragOffsetY,
                stashScroll, STASH_X, STASH_Y, SLOT, mouseX, mouseY);
    }

    /**
     * Sends the packet for a move between two zones. Same-zone moves use the zone's Inside packet;
     * stash-to-stash moves go through StashDragHandler and stash-to-rig/backpack through
     * HandleRigDrop. Returns false when the pair has no move (same spot, or no packet for it).
     */
    private boolean sendMove(Spot from, Spot to, boolean rotated) {
        int fx = from.gridX(), fy = from.gridY(), fp = from.pocketSlot();
        int tx = to.gridX(), ty = to.gridY(), tp = to.pocketSlot();
        EquipmentSlotType fe = from.equipSlot(), te = to.equipSlot();
        // Records compare all fields, so dropping an item back onto its own spot sends nothing.
        if (from.equals(to)) return false;
        if (from.zone() == DragSource.STASH && to.zone() == DragSource.RIG) {
            // The stash-to-rig and stash-to-backpack helpers take the target cell first, then the
            // source.
            return rigDrop.handleRigDrop(tx, ty, fx, fy, rotated);
        }
        if (from.zone() == DragSource.STASH && to.zone() == DragSource.BACKPACK) {
            return rigDrop.handleBackpackDrop(tx, ty, fx, fy, rotated);
        }

        // Pairs missing here return false. Stash to stash and stash to equipment are handled in
        // drop; NESTED_CONTAINER sources come through moveOutOfPopup as the worn zone.
        CustomPacketPayload packet = switch (to.zone()) {
            case STASH -> switch (from.zone()) {
                case EQUIPMENT -> new UnequipItemPacket(fe, tx, ty, rotated);
                case RIG -> new MoveFromRigPacket(fx, fy, tx, ty, rotated);
                case BACKPACK -> new MoveFromBackpackPacket(fx, fy, tx, ty, rotated);
                case POUCH -> new MoveFromPouchPacket(fx, fy, tx, ty, rotated);
                case POCKET -> new MoveFromPocketPacket(fp, tx, ty, rotated);
                default -> null;
            };
            case EQUIPMENT -> switch (from.zone()) {
                case EQUIPMENT -> new MoveEquipToEquipPacket(fe, te);
                case RIG -> new MoveRigToEquipPacket(fx, fy, te);
                case BACKPACK -> new MoveBackpackToEquipPacket(fx, fy, te);
                case POUCH -> new MovePouchToEquipPacket(fx, fy, te);
                case POCKET -> new MovePocketToEquipPacket(fp, te);
                default -> null;
            };
            case POCKET -> switch (from.zone()) {
                case STASH -> new MoveToPocketPacket(fx, fy, tp);
                case EQUIPMENT -> new MoveEquipToPocketPacket(fe, tp);
                case RIG -> new MoveRigToPocketPacket(fx, fy, tp);
                case BACKPACK -> new MoveBackpackToPocketPacket(fx, fy, tp);
                case POUCH -> new MovePouchToPocketPacket(fx, fy, tp);
                case POCKET -> new MoveInsidePocketPacket(fp, tp);
                default -> null;
            };
            case RIG -> switch (from.zone()) {
                case EQUIPMENT -> new MoveEquipToRigPacket(fe, tx, ty, rotated);
                case RIG -> new MoveInsideRigPacket(fx, fy, tx, ty, rotated);
                case BACKPACK -> new MoveBackpackToRigPacket(fx, fy, tx, ty, rotated);
                case POUCH -> new MovePouchToRigPacket(fx, fy, tx, ty, rotated);
                case POCKET -> new MovePocketToRigPacket(fp, tx, ty, rotated);
                default -> null;
            };
            case BACKPACK -> switch (from.zone()) {
                case EQUIPMENT -> new MoveEquipToBackpackPacket(fe, tx, ty, rotated);
                case RIG -> new MoveRigToBackpackPacket(fx, fy, tx, ty, rotated);
                case BACKPACK -> new MoveInsideBackpackPacket(fx, fy, tx, ty, rotated);
                case POUCH -> new MovePouchToBackpackPacket(fx, fy, tx, ty, rotated);
                case POCKET -> new MovePocketToBackpackPacket(fp, tx, ty, rotated);
                default -> null;
            };
            case POUCH -> switch (from.zone()) {
                case STASH -> new MoveToPouchPacket(fx, fy, tx, ty, rotated);
                case EQUIPMENT -> new MoveEquipToPouchPacket(fe, tx, ty, rotated);
                case RIG -> new MoveRigToPouchPacket(fx, fy, tx, ty, rotated);
                case BACKPACK -> new MoveBackpackToPouchPacket(fx, fy, tx, ty, rotated);
                case POUCH -> new MoveInsidePouchPacket(fx, fy, tx, ty, rotated);
                case POCKET -> new MovePocketToPouchPacket(fp, tx, ty, rotated);
                default -> null;
            };
            default -> null;
        };
        if (packet == null) return false;
        send(packet);
        return true;
    }

    /**
     * Sends the dragged item into the container item whose top-left cell is (containerX,
     * containerY) in a grid zone; the server places it in the first spot that fits. Into a
     * container in a worn grid from the player's own zones goes through ContainerDropHelper.
     */
    private boolean sendIntoContainer(DragSource zone, int containerX, int containerY) {
        int fx = dragFrom.gridX(), fy = dragFrom.gridY(), fp = dragFrom.pocketSlot();
        EquipmentSlotType fe = dragFrom.equipSlot();
        boolean rotated = draggedItem.getItem().isRotated();
        // The target zone's worn slot; stash and other zones map to null and use the generic
        // packets below.
        EquipmentSlotType worn = switch (zone) {
            case RIG -> EquipmentSlotType.TACTICAL_RIG;
            case BACKPACK -> EquipmentSlotType.BACKPACK;
            case POUCH -> EquipmentSlotType.POUCH;
            default -> null;
        };
        // From the player's own zones into a container in a worn grid, ContainerDropHelper does
        // the work; stash and popup sources fall through.
        if (worn != null) {
            switch (dragFrom.zone()) {
                case POCKET -> { return ContainerDropHelper.autoPlaceFromPocket(worn, fp, containerX, containerY, draggedItem); }
                case EQUIPMENT -> { return ContainerDropHelper.autoPlaceFromEquip(fe, worn, containerX, containerY, draggedItem); }
                case RIG -> { return ContainerDropHelper.autoPlaceFromRig(fx, fy, worn, containerX, containerY, draggedItem); }
                case BACKPACK -> { return ContainerDropHelper.autoPlaceFromBackpack(fx, fy, worn, containerX, containerY, draggedItem); }
                case POUCH -> { return ContainerDropHelper.autoPlaceFromPouch(fx, fy, worn, containerX, containerY, draggedItem); }
                default -> { }
            }
        }
        String to = zone.name();
        CustomPacketPayload packet = switch (dragFrom.zone()) {
            case STASH -> new MoveStashItemIntoContainerPacket(fx, fy, to, containerX, containerY, rotated);
            // The source container is named by the reference the server gave when the popup
            // opened.
            case NESTED_CONTAINER -> new MoveContainerItemIntoContainerPacket(popupRefs.get(dragPopup), fx, fy, to,
                    containerX, containerY, rotated, -1, BlockPos.ZERO);
            case POCKET -> new MovePocketItemIntoContainerPacket(fp, to, containerX, containerY, rotated, -1, BlockPos.ZERO);
            case EQUIPMENT -> new MoveEquipItemIntoContainerPacket(fe, to, containerX, containerY, rotated, -1, BlockPos.ZERO);
            case RIG -> new MoveRigItemIntoContainerPacket(fx, fy, to, containerX, containerY, rotated, -1, BlockPos.ZERO);
            case BACKPACK -> new MoveBackpackItemIntoContainerPacket(fx, fy, to, containerX, containerY, rotated, -1, BlockPos.ZERO);
            case POUCH -> new MovePouchItemIntoContainerPacket(fx, fy, to, containerX, containerY, rotated, -1, BlockPos.ZERO);
            default -> null;
        };
        if (packet == null) return false;
        send(packet);
        return true;
    }

    /**
     * Loose rounds dropped onto a gun or a magazine. Onto a gun, the first magazine the player has
     * that takes both is topped up with as many of the rounds as it has room for and swapped into
     * the gun; the packet is held while the rounds go in one at a time. Onto a magazine, the rounds
     * go in from the dropped stack, one LoadMagPacket a step. False when the drop is not such a pair.
     */
    private boolean startLooseRoundLoading(Spot at, PlacedItem target) {
        ItemStack rounds = draggedItem.getItem().getStack();
        ItemStack targetStack = target.getItem().getStack();
        Spot weapon = null;
        Carried mag = null;
        // Onto a gun, the search follows carried()'s order: pockets, rig, backpack, pouch, then
        // the stash. The first magazine that fits both the gun and the rounds is chosen, even if
        // it is full.
        if (targetStack.getItem() instanceof FirearmItem gun) {
            weapon = origin(at, target);
            for (Carried c : carried()) {
                ItemStack s = c.item().getItem().getStack();
                if (gun.isCompatibleMagazine(s) && M9A3Mag17Item.isCompatibleAmmoForMagazine(s, rounds)) {
                    mag = c;
                    break;
                }
            }
        } else if (targetStack.getItem() instanceof M9A3Mag17Item magItem
                && M9A3Mag17Item.isCompatibleAmmoForMagazine(targetStack, rounds)) {
            int room = magItem.getCapacity() - M9A3Mag17Item.getAmmo(targetStack);
            // A full magazine, or rounds dragged out of a popup, are not loaded this way.
            if (room <= 0 || dragFrom.zone() == DragSource.NESTED_CONTAINER) return false;
            // The load handler's source codes follow DragSource order, like the unload one's.
            Spot m = origin(at, target);
            magLoading.start(dragFrom.zone().ordinal(), dragFrom.gridX(), dragFrom.gridY(), dragFrom.pocketSlot(),
                    m.zone().ordinal(), m.gridX(), m.gridY(), m.pocketSlot(), Math.min(room, rounds.getCount()));
            return true;
        }
        if (weapon == null || mag == null) return false;
        ItemStack magStack = mag.item().getItem().getStack();
        int count = Math.min(rounds.getCount(),
                ((M9A3Mag17Item) magStack.getItem()).getCapacity() - M9A3Mag17Item.getAmmo(magStack));
        // The chosen magazine may be full, and then the drop is not treated as loading.
        if (count <= 0) return false;
        Spot m = mag.spot();
        // The reload is held by looseRoundLoading and sent from containerTick once all count
        // rounds are counted in.
        looseRoundLoading.start(new ReloadWithMagPacket(m.zone(), m.gridX(), m.gridY(), m.pocketSlot(), BlockPos.ZERO,
                weapon.zone(), weapon.gridX(), weapon.gridY(), weapon.pocketSlot(), BlockPos.ZERO, weapon.equipSlot(),
                count), count);
        return true;
    }

    /** Every item the player has here: pockets, the worn rig, backpack and pouch, and the stash when shown. */
    private List<Carried> carried() {
        List<Carried> out = new ArrayList<>();
        CharacterData character = ClientPlayerData.getCharacter();
        for (int i = 0; i < POCKET_COUNT; i++) {
            PlacedItem item = character.getPocketInventory().getItem(i);
            // Pockets are scanned by slot index, so lower slots come first.
            if (item != null) out.add(new Carried(new Spot(DragSource.POCKET, 0, 0, i, null), item));
        }
        addCarried(out, DragSource.RIG, hoverDetector.getRigInventoryClient());
        addCarried(out, DragSource.BACKPACK, hoverDetector.getBackpackInventoryClient());
        addCarried(out, DragSource.POUCH, hoverDetector.getPouchInventoryClient());
        // The stash is only searched when shown, so the in-raid screen uses gear alone.
        if (showsStash()) addCarried(out, DragSource.STASH, stash());
        return out;
    }

    private static void addCarried(List<Carried> out, DragSource zone, GridInventory inv) {
        if (inv == null) return;
        for (PlacedItem item : inv.getItems()) {
            out.add(new Carried(new Spot(zone, item.getGridX(), item.getGridY(), -1, null), item));
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (splitState.isDraggingSlider()) {
            splitState.dragSlider(mouseX, width);
            return true;
        }
        if (waterUseState.isDraggingSlider()) {
            waterUseState.dragSlider(mouseX, width);
            return true;
        }
        if (movedPopup != null) {
            // The popup moves by the mouse delta of each drag event.
            movedPopup.move((int) dragX, (int) dragY);
            return true;
        }
        // Drag events are consumed while an item is held, so the base screen does not handle them.
        return draggedItem != null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (splitState.isActive()) {
            splitState.scroll(scrollY);
            return true;
        }
        if (waterUseState.isActive()) {
            waterUseState.scroll(scrollY);
            return true;
        }
        // Open menus swallow the wheel so nothing scrolls under them.
        if (contextMenu.isOpen() || confirmPopup.isOpen()) return true;
        // Anything right of the stash's left edge scrolls the stash, even below the grid.
        if (showsStash() && mouseX >= STASH_X) {
            int maxScroll = Math.max(0, stash().getHeight() - visibleStashRows());
            // One row per notch, and a positive (upward) scroll moves toward the top. The scroll
            // is clamped to the rows that fit.
            stashScroll = Math.max(0, Math.min(maxScroll, stashScroll - (int) Math.signum(scrollY)));
            return true;
        }
        if (focus == StashFocus.FULL) {
            // The panel moves 30 px per notch: scrollY -1 adds 30, clamped between 0 and 250. Only
            // the FULL focus scrolls the panel.
            rightPanelScroll = Math.max(0, Math.min(MAX_RIGHT_PANEL_SCROLL, rightPanelScroll - (int) (scrollY * SLOT)));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes all three overlays at once; otherwise it reaches super, which closes the
        // screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && (contextMenu.isOpen() || confirmPopup.isOpen() || ammoPicker.isOpen())) {
            contextMenu.close();
            confirmPopup.close();
            ammoPicker.close();
            return true;
        }
        // R turns the held item and flips the parity mouseReleased uses to undo an unsent drop.
        if (keyCode == GLFW.GLFW_KEY_R && draggedItem != null) {
            draggedItem.getItem().rotate();
            rotatedWhileDragging = !rotatedWhileDragging;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER && splitState.isActive()) {
            splitState.confirm();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER && waterUseState.isActive()) {
            waterUseState.confirm();
            return true;
        }
        // Embedded in the hub, every other key is left to the hub.
        if (embedded()) return false;
        // Both the game's inventory key and the mod's own key close the standalone screen.
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)
                || ModKeyBindings.INVENTORY_KEY.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ==================== CONTEXT ACTIONS ====================

    private void runContextAction(ContextAction action, PlacedItem item, ItemStack stack, ContextItemSource src) {
        switch (action) {
            case INSPECT -> PreviewManager.open(stack, src);
            case USE -> send(new UseItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                    src.equipmentSlot(), true, 99));
            // A water bottle asks how many sips; anything else is used once.
            case USE_SINGLE -> {
                if (stack.getItem() instanceof WaterBottleItem) {
                    waterUseState.begin(item, src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                            src.equipmentSlot(), src.containerPos());
                } else {
                    send(new UseItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                            src.equipmentSlot(), false, 99));
                }
            }
            case DROP -> send(new DropItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                    src.equipmentSlot(), src.containerPos()));
            // Discarding waits for the confirm popup; the packet is sent only when the player
            // confirms.
            case DISCARD -> confirmPopup.open("Discard " + stack.getHoverName().getString() + "?",
                    () -> send(new DiscardItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                            src.equipmentSlot())));
            case DETACH_MAG -> send(new DetachMagPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                    src.equipmentSlot()));
            case RELOAD -> send(new ReloadPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                    src.equipmentSlot()));
            // The unload handler's source codes follow DragSource order (STASH 0 .. POUCH 5).
            case UNLOAD -> send(new UnloadMagPacket(src.source().ordinal(), src.gridX(), src.gridY(), src.pocketSlot(),
                    src.equipmentSlot()));
            case INSTALL -> WeaponModInstallTarget.install(stack, src);
            case EQUIP -> equipFromMenu(item, src);
            case SPLIT -> splitFromMenu(item, src);
            case OPEN -> openContainer(src);
            case LOAD_MAG -> openAmmoPicker(stack, src);
            case REPAIR -> send(new RepairItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                    src.equipmentSlot()));
            case SELL -> sellFromMenu(item, src);
            default -> { }
        }
    }

    /** Asks the server to open a container in the stash or a worn one; the reply becomes a popup. */
    private void openContainer(ContextItemSource src) {
        // This screen is marked as the one waiting; the popup appears at the menu's anchor when
        // showOpenedContainer runs.
        opening = this;
        openX = contextMenu.getAnchorX();
        openY = contextMenu.getAnchorY();
        // Only stash and worn containers can be opened; other sources send nothing.
        if (src.source() == DragSource.STASH) {
            send(new OpenStashItemContainerPacket(src.gridX(), src.gridY()));
        } else if (src.source() == DragSource.EQUIPMENT) {
            send(new OpenPlayerContainerPacket(src.equipmentSlot()));
        }
    }

    /** Lists the rounds the player has that fit the magazine; picking one loads it from there. */
    private void openAmmoPicker(ItemStack mag, ContextItemSource src) {
        List<AmmoPickerState.AmmoOption> options = new ArrayList<>();
        for (Carried c : carried()) {
            ItemStack s = c.item().getItem().getStack();
            if (M9A3Mag17Item.isCompatibleAmmoForMagazine(mag, s)) {
                // The load handler's source codes follow DragSource order, like the unload one's.
                options.add(new AmmoPickerState.AmmoOption(s.getItem(), c.spot().zone().ordinal(),
                        c.spot().gridX(), c.spot().gridY(), c.spot().pocketSlot(), s.getCount()));
            }
        }
        // With no fitting rounds the picker does not open at all.
        if (!options.isEmpty()) {
            ammoPicker.open(src, options, contextMenu.getAnchorX(), contextMenu.getAnchorY());
        }
    }

    private void loadMag(ContextItemSource mag, AmmoPickerState.AmmoOption ammo) {
        // The source codes are DragSource ordinals, as in startLooseRoundLoading, and no count is
        // given here, unlike the step-by-step load.
        send(new LoadMagPacket(ammo.srcId(), ammo.gridX(), ammo.gridY(), ammo.pocketSlot(),
                mag.source().ordinal(), mag.gridX(), mag.gridY(), mag.pocketSlot()));
    }

    /**
     * Opens the flea sell popup for the item; one outside the stash is listed from the first free
     * stash spot it is moved to. The popup returns to the hub when embedded.
     */
    private void sellFromMenu(PlacedItem item, ContextItemSource src) {
        // The sell popup returns to the hub when embedded, and to this screen otherwise.
        Screen parent = embedded() ? hubHost : this;
        if (src.source() == DragSource.STASH) {
            minecraft.setScreen(new FleaSellPopupScreen(parent, src.gridX(), src.gridY()));
            return;
        }
        GridInventory stash = stash();
        int[] spot = InventoryUtils.findFirstEmptySpotInStash(stash, item.getItem(), stash.getWidth(), stash.getHeight());
        // Without a free stash spot, the item cannot be listed from outside the stash and nothing
        // opens.
        if (spot == null) return;
        // Pocket items are named by their slot in itemX.
        int itemX = src.source() == DragSource.POCKET ? src.pocketSlot() : src.gridX();
        minecraft.setScreen(FleaSellPopupScreen.fromGear(parent, src.source().name(), itemX, src.gridY(),
                spot[0], spot[1]));
    }

    /** Equips into the first empty slot that accepts the item. */
    private void equipFromMenu(PlacedItem item, ContextItemSource src) {
        // Slots are tried in CHARACTER_SLOTS order, so the earliest slot that accepts the item is
        // used.
        for (CharacterSlot slot : CHARACTER_SLOTS) {
            if (!EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), slot.type(), item)) continue;
            if (src.source() == DragSource.STASH) {
                equipmentHandler.equip(slot, item);
            } else {
                sendMove(new Spot(src.source(), src.gridX(), src.gridY(), src.pocketSlot(), src.equipmentSlot()),
                        new Spot(DragSource.EQUIPMENT, 0, 0, -1, slot.type()), item.getItem().isRotated());
            }
            // Only the first accepting slot is tried, even when its move is not sent.
            return;
        }
    }

    /** Stash split from the menu: half the stack into the first free stash spot, via the split popup. */
    private void splitFromMenu(PlacedItem item, ContextItemSource src) {
        // Splitting from the menu only works for stash items.
        if (src.source() != DragSource.STASH) return;
        GridInventory stash = stash();
        int[] spot = InventoryUtils.findFirstEmptySpotInStash(stash, item.getItem(), stash.getWidth(), stash.getHeight());
        if (spot == null) return;
        int max = InventoryUtils.getSplitMaxAmount(item);
        // The amount starts at half the splittable amount and at least 1: a maximum of 7 gives 3.
        splitState.begin(item, StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.STASH,
                src.gridX(), src.gridY(), spot[0], spot[1], -1, Math.max(1, max / 2));
    }

    // ==================== HELPERS ====================

    private static void send(CustomPacketPayload packet) {
        // Every move, use and open request from this screen goes through here to the server.
        PacketDistributor.sendToServer(packet);
    }
}
