/*
 * Shows one item in a panel: a rotatable 3D model on the left and its stats, description and
 * weapon mod slots on the right, with buttons for auto-rotate, camera reset, favourite and close.
 * init lays out the panel from the screen size and loads PreviewData for the stack; tick re-reads
 * the item at its source and reloads the data when the synced copy differs. render rebuilds
 * slotRows each frame, and the mouse handlers hit-test those rows to open the REMOVE menu or drag
 * a mod toward the parent's stash. Both end in a packet to the server; the screen never edits its
 * stack itself and waits for the sync.
 */
package syvilor.client.preview.screen;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.preview.camera.PreviewCamera;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.preview.input.MouseInputController;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.client.preview.model.PreviewData;
import syvilor.client.preview.panel.InfoPanel;
import syvilor.client.preview.render.PreviewRenderer;
import syvilor.client.preview.widget.ToggleIconButton;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.weaponmod.ModPath;
import syvilor.network.firearm.PreviewSlotToStashPacket;
import syvilor.network.firearm.WeaponModSlotPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Окно 3D-просмотра предмета: слева вращаемая модель, справа карточка
 * параметров, описание и точки модов оружия. Закрытие возвращает на
 * родительский экран.
 *
 * <p>Opened from an item's place (its {@link ContextItemSource}), the preview reads the item there
 * again each tick, so it shows what the server syncs back. A right-click on a fitted mod slot
 * offers REMOVE (the mod goes back to the player's gear); a fitted top-level slot dragged out of
 * the panel onto the stash behind it is put in the stash cell under the mouse.
 */
public class ItemPreviewScreen extends Screen {

    /**
     * ARGB colours; the first byte is alpha, so the backdrop and panel let a little of what lies
     * behind show through.
     */
    private static final int BG          = 0xF0101210;
    private static final int PANEL       = 0xE0161A14;
    private static final int BORDER      = 0xFF33392C;
    private static final int TITLE_COLOR = 0xFFE0A04A;
    private static final int TEXT_COLOR  = 0xFFC9C9C0;
    private static final int LABEL_COLOR = 0xFF7A8072;

    /**
     * Upper bounds; on small screens init shrinks the panel to leave a 12-pixel margin on each
     * side.
     */
    private static final int MAX_PANEL_W = 520;
    private static final int MAX_PANEL_H = 300;
    private static final int HEADER_H = 24;
    private static final int BUTTON_H = 16;
    private static final int LINE_H = 10;
    /** Model scale at zoom 1; the camera zoom multiplies it. */
    private static final int MODEL_SIZE = 64;
    /** Each nesting level of a weapon mod slot is indented by this much. */
    private static final int SLOT_INDENT = 8;

    private final Screen parent;
    /** Where the item lies, or null when the preview was opened without one. */
    private final ContextItemSource source;
    /**
     * Replaced with a copy in tick when the item at the source changes.
     */
    private ItemStack stack;

    private final PreviewCamera camera = new PreviewCamera();
    private final MouseInputController input = new MouseInputController(camera);
    private final PreviewRenderer renderer = new PreviewRenderer();
    private final InfoPanel infoPanel = new InfoPanel();

    /**
     * Display data for stack, reloaded from PreviewManager's cache whenever stack is replaced.
     */
    private PreviewData data;

    private int panelX, panelY, panelW, panelH;
    // Model canvas: the left half of the panel below the header.
    private int canvasX0, canvasY0, canvasX1, canvasY1;
    // Text column: the right half.
    private int infoX, infoW;

    /** Set by a press on the canvas, so only drags that started there turn the model. */
    private boolean draggingModel;

    /** A mod slot line as last drawn, for clicks on it. */
    private record SlotRow(PreviewData.WeaponModSlot slot, int x, int y, int w) {}

    /**
     * Rebuilt on every render, so clicks test the lines as last drawn.
     */
    private final List<SlotRow> slotRows = new ArrayList<>();
    private final ContextMenuState menu = new ContextMenuState();
    private final ContextMenuRenderer menuRenderer = new ContextMenuRenderer();
    /** The fitted slot the menu was opened on, or being dragged out; null when none. */
    private PreviewData.WeaponModSlot menuSlot;
    private PreviewData.WeaponModSlot draggedSlot;

    public ItemPreviewScreen(Screen parent, ItemStack stack, ContextItemSource source) {
        // The title comes from the stack passed in and does not change when tick swaps the stack.
        super(stack.getHoverName());
        this.parent = parent;
        this.stack = stack;
        this.source = source;
    }

    @Override
    protected void init() {
        // Loaded here rather than in the constructor; init runs again on a resize, which also
        // redoes the layout and adds the buttons anew.
        data = PreviewManager.cache().get(stack);

        // Example: a 400x240 screen gives panelW min(520, 376) = 376 and panelH min(300, 216) =
        // 216, then panelX 12 and panelY 12.
        panelW = Math.min(MAX_PANEL_W, width - 24);
        panelH = Math.min(MAX_PANEL_H, height - 24);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        // With panelW 376, half is 188: the canvas spans panelX+6 to panelX+185 and the text
        // column starts at panelX+194 with width 376-188-12 = 176.
        int half = panelW / 2;
        canvasX0 = panelX + 6;
        canvasY0 = panelY + HEADER_H;
        canvasX1 = panelX + half - 3;
        // The buttons sit under the canvas.
        canvasY1 = panelY + panelH - BUTTON_H - 12;
        infoX = panelX + half + 6;
        infoW = panelW - half - 12;

        int buttonY = canvasY1 + 6;
        // Three buttons with two 4-pixel gaps fill the canvas width. Example: canvas width 179
        // gives (179-8)/3 = 57.
        int buttonW = (canvasX1 - canvasX0 - 8) / 3;
        addRenderableWidget(ToggleIconButton.builder(Component.literal("Rotate"),
                        b -> camera.toggleAutoRotate(), camera::isAutoRotate)
                .bounds(canvasX0, buttonY, buttonW, BUTTON_H)
                .build());
        // Reset's state supplier is always false, so the button never shows as on.
        addRenderableWidget(ToggleIconButton.builder(Component.literal("Reset"),
                        b -> camera.reset(), () -> false)
                .bounds(canvasX0 + buttonW + 4, buttonY, buttonW, BUTTON_H)
                .build());
        // Both lambdas read the stack field when called, so after tick swaps the stack they act on
        // the current copy.
        addRenderableWidget(ToggleIconButton.builder(Component.literal("Favorite"),
                        b -> PreviewManager.toggleFavorite(stack), () -> PreviewManager.isFavorite(stack))
                .bounds(canvasX0 + (buttonW + 4) * 2, buttonY, buttonW, BUTTON_H)
                .build());
        // Close button in the header's right corner.
        addRenderableWidget(ToggleIconButton.builder(Component.literal("X"),
                        b -> onClose(), () -> false)
                .bounds(panelX + panelW - 20, panelY + 4, 16, 16)
                .build());
    }

    @Override
    public void tick() {
        // The camera advances one step per game tick, whatever the frame rate.
        camera.tick(1.0F);
        ItemStack current = sourceStack();
        // matches compares item, count and components; a null current (no item or no readable
        // source) keeps the last stack on show.
        if (current != null && !ItemStack.matches(current, stack)) {
            // Copied so the preview's stack stays fixed until the next mismatch.
            stack = current.copy();
            data = PreviewManager.cache().get(stack);
        }
    }

    /** The item now at the preview's source in the synced character or stash; null when none. */
    private ItemStack sourceStack() {
        CharacterData character = ClientPlayerData.getCharacter();
        // Without a source, a character or a level there is no place to read, so the preview keeps
        // its stack and mouseClicked allows no mod actions.
        if (source == null || character == null || minecraft.level == null) return null;
        PlacedItem placed = switch (source.source()) {
            case EQUIPMENT -> character.getEquippedItem(source.equipmentSlot());
            case POCKET -> character.getPocketInventory().getItem(source.pocketSlot());
            case STASH -> ClientPlayerData.getStash().getStash().getItemAt(source.gridX(), source.gridY());
            // Container sources read the grid inside the worn rig, backpack or pouch item, at the
            // recorded cell.
            case RIG, BACKPACK, POUCH -> {
                PlacedItem worn = character.getEquippedItem(switch (source.source()) {
                    case RIG -> EquipmentSlotType.TACTICAL_RIG;
                    case BACKPACK -> EquipmentSlotType.BACKPACK;
                    default -> EquipmentSlotType.POUCH;
                });
                // A missing worn item or one with no readable grid gives null.
                GridInventory grid = worn == null ? null
                        : GroundContainerUtil.getInventory(worn.getItem().getStack(), minecraft.level.registryAccess());
                yield grid == null ? null : grid.getItemAt(source.gridX(), source.gridY());
            }
            // Any other source type gives null, so such a preview never refreshes and offers no
            // mod actions.
            default -> null;
        };
        return placed == null ? null : placed.getItem().getStack();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, BG);
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, PANEL);
        g.renderOutline(panelX, panelY, panelW, panelH, BORDER);

        // Header: full name, then the short name in grey.
        int nameEnd = g.drawString(font, data.displayName(), panelX + 8, panelY + 8, TITLE_COLOR, false);
        if (data.shortName() != null && !data.shortName().isEmpty()) {
            g.drawString(font, "(" + data.shortName() + ")", nameEnd + 6, panelY + 8, LABEL_COLOR, false);
        }

        g.renderOutline(canvasX0, canvasY0, canvasX1 - canvasX0, canvasY1 - canvasY0, BORDER);
        // The model is centred on the canvas; the last four arguments are a box one pixel inside
        // the outline.
        renderer.render(g, stack, (canvasX0 + canvasX1) / 2, (canvasY0 + canvasY1) / 2, MODEL_SIZE,
                camera, canvasX0 + 1, canvasY0 + 1, canvasX1 - 1, canvasY1 - 1);

        int y = canvasY0;
        g.drawString(font, "Category: " + data.category(), infoX, y, TEXT_COLOR, false);
        y += LINE_H + 2;
        g.drawString(font, "Weight: " + InfoPanel.weightText(data), infoX, y, TEXT_COLOR, false);
        y += LINE_H + 6;
        // infoPanel.render returns the height it used, so the description starts below it.
        y += infoPanel.render(g, font, data, infoX, y, infoW) + 6;

        if (data.description() != null && !data.description().isEmpty()) {
            for (FormattedCharSequence line : font.split(Component.literal(data.description()), infoW)) {
                g.drawString(font, line, infoX, y, LABEL_COLOR, false);
                y += LINE_H;
            }
            y += 6;
        }

        // Cleared before drawing so rows of slots that vanished after a sync cannot be clicked.
        slotRows.clear();
        if (data.isFirearm() && !data.firearmModSlots().isEmpty()) {
            g.drawString(font, "Mod slots:", infoX, y, LABEL_COLOR, false);
            y += LINE_H + 2;
            for (PreviewData.WeaponModSlot slot : data.firearmModSlots()) {
                // Example: a slot id A>B has depth 1 and is drawn 8 pixels in.
                int indent = depth(slot.slotId()) * SLOT_INDENT;
                String installed = slot.hasInstalledItem() ? slot.installedName() : "-";
                g.drawString(font, slot.label() + ": " + installed, infoX + indent, y,
                        slot.hasInstalledItem() ? TEXT_COLOR : LABEL_COLOR, false);
                // The recorded width runs to the column's right edge, so a click anywhere across
                // the line counts, not only on the text.
                slotRows.add(new SlotRow(slot, infoX + indent, y, infoW - indent));
                y += LINE_H;
            }
        }

        // Buttons draw after the panel content; the dragged mod name and the context menu then
        // draw on top of them.
        super.render(g, mouseX, mouseY, partialTick);
        if (draggedSlot != null) {
            g.drawString(font, draggedSlot.installedName(), mouseX + 6, mouseY, TITLE_COLOR, false);
        }
        menuRenderer.render(g, font, menu, width, height);
    }

    /** The fitted mod slot line under the mouse, or null. */
    private PreviewData.WeaponModSlot fittedSlotAt(double mouseX, double mouseY) {
        for (SlotRow row : slotRows) {
            // Rows are LINE_H tall with no gaps between them; the first row containing the point
            // decides.
            if (mouseX >= row.x() && mouseX < row.x() + row.w() && mouseY >= row.y() && mouseY < row.y() + LINE_H) {
                // An empty slot under the mouse ends the search with null.
                return row.slot().hasInstalledItem() ? row.slot() : null;
            }
        }
        return null;
    }

    /** Takes the mod off; the server puts it in the player's rig, a pocket or at the player's feet. */
    private void removeMod(PreviewData.WeaponModSlot slot) {
        // For a nested slot the host is its parent path, sent with the child part; a top-level
        // slot has no parent and sends an empty host.
        String host = PreviewData.WeaponModSlot.parentOf(slot.slotId());
        // The source fields appear twice in the packet, both times filled with the weapon's own
        // place.
        PacketDistributor.sendToServer(new WeaponModSlotPacket(WeaponModSlotPacket.Action.REMOVE,
                PreviewData.WeaponModSlot.childOf(slot.slotId()), source.source(), source.gridX(), source.gridY(),
                source.pocketSlot(), source.containerPos(), source.equipmentSlot(), source.source(),
                source.gridX(), source.gridY(), source.pocketSlot(), source.containerPos(), host == null ? "" : host));
    }

    /** A top-level mod dropped on the stash of the screen behind goes to the stash cell under the mouse. */
    private void dropSlotOnStash(PreviewData.WeaponModSlot slot, double mouseX, double mouseY) {
        // Only a parent screen that implements PreviewStashDropProvider can take a drop; otherwise
        // the drag ends with nothing sent.
        if (!(parent instanceof PreviewStashDropProvider stashDrop)) return;
        // The mod's own stack is found by its path inside the weapon, so the parent can test where
        // it fits.
        ItemStack mod = ModPath.resolve(stack, ModPath.split(slot.slotId()));
        ContextItemSource target = stashDrop.previewStashDropTarget(mod, mouseX, mouseY);
        // A null target or one that is not a stash cell drops nothing.
        if (target == null || target.source() != DragSource.STASH) return;
        PacketDistributor.sendToServer(new PreviewSlotToStashPacket(slot.slotId(), source.source(), source.gridX(),
                source.gridY(), source.pocketSlot(), source.containerPos(), source.equipmentSlot(),
                target.gridX(), target.gridY()));
    }

    /** Nesting level of a slot path: "A" is 0, "A>B" is 1. */
    private static int depth(String slotId) {
        int depth = 0;
        // Walks up parentOf until it returns null, counting one per step.
        for (String parentId = PreviewData.WeaponModSlot.parentOf(slotId); parentId != null;
                parentId = PreviewData.WeaponModSlot.parentOf(parentId)) {
            depth++;
        }
        return depth;
    }

    private boolean isOverCanvas(double mouseX, double mouseY) {
        return mouseX >= canvasX0 && mouseX < canvasX1 && mouseY >= canvasY0 && mouseY < canvasY1;
    }

    private boolean isOverPanel(double mouseX, double mouseY) {
        return mouseX >= panelX && mouseX < panelX + panelW && mouseY >= panelY && mouseY < panelY + panelH;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (menu.isOpen()) {
            // Any click while the menu is open closes it; a left click on an entry (index 0 or
            // above, REMOVE being the only one) sends the removal first.
            if (button == 0 && menuRenderer.getActionAt(menu, mouseX, mouseY) >= 0) removeMod(menuSlot);
            menu.close();
            return true;
        }
        // Mods come off only an item the preview can find at its place on the player or in the stash.
        PreviewData.WeaponModSlot slot = sourceStack() == null ? null : fittedSlotAt(mouseX, mouseY);
        if (slot != null && button == 1) {
            menuSlot = slot;
            // The menu gets the mod's own stack, found by slot path, with REMOVE as its only
            // action.
            menu.open(null, ModPath.resolve(stack, ModPath.split(slot.slotId())), source,
                    List.of(ContextAction.REMOVE), (int) mouseX, (int) mouseY);
            return true;
        }
        // Only top-level slots can be dragged out; nested ones offer just REMOVE.
        if (slot != null && button == 0 && PreviewData.WeaponModSlot.parentOf(slot.slotId()) == null) {
            draggedSlot = slot;
            return true;
        }
        // Buttons handle their clicks first; only clicks they ignore reach the canvas.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Set on every press that gets this far, so a press outside the canvas clears any earlier
        // rotation state.
        draggingModel = isOverCanvas(mouseX, mouseY);
        return draggingModel && input.onMouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends model rotation.
        draggingModel = false;
        if (draggedSlot != null && button == 0) {
            // Releasing over the panel cancels the drag; only a release outside it, over the
            // screen behind, tries the stash.
            if (!isOverPanel(mouseX, mouseY)) dropSlotOnStash(draggedSlot, mouseX, mouseY);
            draggedSlot = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag that began on the canvas keeps turning the model even after the pointer leaves
        // it.
        if (draggingModel) return input.onMouseDragged(mouseX, mouseY, button, dragX, dragY);
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling zooms only while the pointer is over the canvas.
        if (isOverCanvas(mouseX, mouseY)) return input.onMouseScrolled(scrollY);
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape first closes an open menu; a second Escape reaches the base handler, which closes
        // the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && menu.isOpen()) {
            menu.close();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Back to the screen the preview was opened from; a null parent closes the GUI.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // False keeps a single-player world running while the preview is open.
        return false;
    }

    /** Empty, so only the solid fill shows behind the panel. */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    /** Empty, so the parent render draws no background over the panel, model and text. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
