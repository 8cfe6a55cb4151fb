package syvilor.client.preview.screen;

import syvilor.client.preview.camera.PreviewCamera;
import syvilor.client.preview.input.MouseInputController;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.client.preview.model.PreviewData;
import syvilor.client.preview.panel.InfoPanel;
import syvilor.client.preview.render.PreviewRenderer;
import syvilor.client.preview.widget.ToggleIconButton;
import syvilor.gui.context.ContextItemSource;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Окно 3D-просмотра предмета: слева вращаемая модель, справа карточка
 * параметров, описание и точки модов оружия. Закрытие возвращает на
 * родительский экран.
 */
public class ItemPreviewScreen extends Screen {

    private static final int BG          = 0xF0101210;
    private static final int PANEL       = 0xE0161A14;
    private static final int BORDER      = 0xFF33392C;
    private static final int TITLE_COLOR = 0xFFE0A04A;
    private static final int TEXT_COLOR  = 0xFFC9C9C0;
    private static final int LABEL_COLOR = 0xFF7A8072;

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
    private final ItemStack stack;

    private final PreviewCamera camera = new PreviewCamera();
    private final MouseInputController input = new MouseInputController(camera);
    private final PreviewRenderer renderer = new PreviewRenderer();
    private final InfoPanel infoPanel = new InfoPanel();

    private PreviewData data;

    private int panelX, panelY, panelW, panelH;
    // Model canvas: the left half of the panel below the header.
    private int canvasX0, canvasY0, canvasX1, canvasY1;
    // Text column: the right half.
    private int infoX, infoW;

    /** Set by a press on the canvas, so only drags that started there turn the model. */
    private boolean draggingModel;

    public ItemPreviewScreen(Screen parent, ItemStack stack, ContextItemSource source) {
        super(stack.getHoverName());
        this.parent = parent;
        this.stack = stack;
    }

    @Override
    protected void init() {
        data = PreviewManager.cache().get(stack);

        panelW = Math.min(MAX_PANEL_W, width - 24);
        panelH = Math.min(MAX_PANEL_H, height - 24);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        int half = panelW / 2;
        canvasX0 = panelX + 6;
        canvasY0 = panelY + HEADER_H;
        canvasX1 = panelX + half - 3;
        // The buttons sit under the canvas.
        canvasY1 = panelY + panelH - BUTTON_H - 12;
        infoX = panelX + half + 6;
        infoW = panelW - half - 12;

        int buttonY = canvasY1 + 6;
        int buttonW = (canvasX1 - canvasX0 - 8) / 3;
        addRenderableWidget(ToggleIconButton.builder(Component.literal("Rotate"),
                        b -> camera.toggleAutoRotate(), camera::isAutoRotate)
                .bounds(canvasX0, buttonY, buttonW, BUTTON_H)
                .build());
        addRenderableWidget(ToggleIconButton.builder(Component.literal("Reset"),
                        b -> camera.reset(), () -> false)
                .bounds(canvasX0 + buttonW + 4, buttonY, buttonW, BUTTON_H)
                .build());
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
        camera.tick(1.0F);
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
        renderer.render(g, stack, (canvasX0 + canvasX1) / 2, (canvasY0 + canvasY1) / 2, MODEL_SIZE,
                camera, canvasX0 + 1, canvasY0 + 1, canvasX1 - 1, canvasY1 - 1);

        int y = canvasY0;
        g.drawString(font, "Category: " + data.category(), infoX, y, TEXT_COLOR, false);
        y += LINE_H + 2;
        g.drawString(font, "Weight: " + InfoPanel.weightText(data), infoX, y, TEXT_COLOR, false);
        y += LINE_H + 6;
        y += infoPanel.render(g, font, data, infoX, y, infoW) + 6;

        if (data.description() != null && !data.description().isEmpty()) {
            for (FormattedCharSequence line : font.split(Component.literal(data.description()), infoW)) {
                g.drawString(font, line, infoX, y, LABEL_COLOR, false);
                y += LINE_H;
            }
            y += 6;
        }

        if (data.isFirearm() && !data.firearmModSlots().isEmpty()) {
            g.drawString(font, "Mod slots:", infoX, y, LABEL_COLOR, false);
            y += LINE_H + 2;
            for (PreviewData.WeaponModSlot slot : data.firearmModSlots()) {
                int indent = depth(slot.slotId()) * SLOT_INDENT;
                String installed = slot.hasInstalledItem() ? slot.installedName() : "-";
                g.drawString(font, slot.label() + ": " + installed, infoX + indent, y,
                        slot.hasInstalledItem() ? TEXT_COLOR : LABEL_COLOR, false);
                y += LINE_H;
            }
        }

        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Nesting level of a slot path: "A" is 0, "A>B" is 1. */
    private static int depth(String slotId) {
        int depth = 0;
        for (String parentId = PreviewData.WeaponModSlot.parentOf(slotId); parentId != null;
                parentId = PreviewData.WeaponModSlot.parentOf(parentId)) {
            depth++;
        }
        return depth;
    }

    private boolean isOverCanvas(double mouseX, double mouseY) {
        return mouseX >= canvasX0 && mouseX < canvasX1 && mouseY >= canvasY0 && mouseY < canvasY1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        draggingModel = isOverCanvas(mouseX, mouseY);
        return draggingModel && input.onMouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        draggingModel = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingModel) return input.onMouseDragged(mouseX, mouseY, button, dragX, dragY);
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isOverCanvas(mouseX, mouseY)) return input.onMouseScrolled(scrollY);
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Back to the screen the preview was opened from; a null parent closes the GUI.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Empty, so only the solid fill shows behind the panel. */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }
}
