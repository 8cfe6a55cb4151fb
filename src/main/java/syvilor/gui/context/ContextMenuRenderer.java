/*
 * Draws an item's action menu as filled rectangles and text above the rest of the GUI, and maps a
 * mouse position back to the menu row under it. Both render and getActionAt derive the same header
 * text, width, height and clamped top-left corner from a ContextMenuState, so the hit test matches
 * the drawn menu only while those two computations stay identical. Below a header and a divider,
 * each row shows a hand-drawn 10-pixel icon and a translated label, both chosen by switches over
 * ContextAction and drawn in one colour. Neither method writes to the state.
 */
package syvilor.gui.context;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.inventory.grid.ItemShortNameRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;

public class ContextMenuRenderer {
    private static final int ITEM_HEIGHT = 20;
    private static final int PADDING_X = 8;
    private static final int ICON_SIZE = 10;
    /**
     * Label x offset from the menu's left edge: 8 padding + 10 icon + 4 gap = 22 pixels.
     */
    private static final int TEXT_OFFSET_X = PADDING_X + ICON_SIZE + 4;
    private static final int HEADER_HEIGHT = 24;
    private static final int DIVIDER_HEIGHT = 1;

    public void render(GuiGraphics g, Font font, ContextMenuState state, int screenWidth, int screenHeight) {
        // A closed menu draws nothing; after close() the stack and action list are null, so this
        // guard must run before they are read.
        if (!state.isOpen()) return;

        List<ContextAction> actions = state.getActions();
        ItemStack stack = state.getStack();
        stack.getItem();

        // The header prefers the registry's short name and falls back to the upper-cased display
        // name when that is empty; getActionAt repeats this exactly so both measure the same
        // width.
        String itemName = ItemShortNameRegistry.getShortName(stack);
        if (itemName.isEmpty()) {
            itemName = stack.getHoverName().getString().toUpperCase();
        }

        int menuWidth = computeWidth(font, itemName, actions);
        // Height is 24 header + 1 divider + 20 per action + 4 bottom margin; three actions give 24
        // + 1 + 60 + 4 = 89.
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + actions.size() * ITEM_HEIGHT + 4;
        // Clamping the anchor to [0, screen − size] keeps the menu on screen; if the menu is
        // larger than the screen, max falls below min and the min wins, pinning it to 0.
        int x = clamp(state.getAnchorX(), 0, screenWidth - menuWidth);
        int y = clamp(state.getAnchorY(), 0, screenHeight - menuHeight);

        PoseStack pose = g.pose();
        pose.pushPose();
        // The push/pop pair confines this z offset of 2000 to the menu, which lifts it in front of
        // GUI elements drawn at lower depth.
        pose.translate(0.0F, 0.0F, 2000.0F);

        // A translucent dark background, then four 1-pixel grey borders: top, left, right, bottom.
        g.fill(x, y, x + menuWidth, y + menuHeight, 0xF0101010);
        g.fill(x, y, x + menuWidth, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + menuHeight, 0xFF444444);
        g.fill(x + menuWidth - 1, y, x + menuWidth, y + menuHeight, 0xFF444444);
        g.fill(x, y + menuHeight - 1, x + menuWidth, y + menuHeight, 0xFF444444);

        // Orange header text 7 pixels below the top, drawn without a shadow.
        g.drawString(font, itemName, x + PADDING_X, y + 7, 0xFFFFAA00, false);
        int divY = y + HEADER_HEIGHT;
        // The divider is inset 4 pixels from each side and sits right at the bottom of the header.
        g.fill(x + 4, divY, x + menuWidth - 4, divY + DIVIDER_HEIGHT, 0xFF333333);

        for (int i = 0; i < actions.size(); i++) {
            // Row i starts at divY + 1 + 20·i; getActionAt inverts this same formula.
            int iy = divY + DIVIDER_HEIGHT + i * ITEM_HEIGHT;
            // A hovered index of -1 matches no row, so nothing is highlighted.
            if (state.getHoveredIndex() == i) {
                g.fill(x + 1, iy, x + menuWidth - 1, iy + ITEM_HEIGHT, 0x33FFFFFF);
            }
            int color = actionColor(actions.get(i));
            int iconX = x + PADDING_X;
            // The icon is centred vertically in its row: (20 − 10) / 2 = 5 pixels below the row
            // top.
            int iconY = iy + (ITEM_HEIGHT - ICON_SIZE) / 2;
            drawActionIcon(g, actions.get(i), iconX, iconY, color);
            // The label uses the same colour as its icon.
            g.drawString(font, actionLabel(actions.get(i)), x + TEXT_OFFSET_X, iy + 6, color, false);
        }

        // Restores the pose so the z offset does not affect anything drawn afterwards.
        pose.popPose();
    }

    /**
     * Returns the row index under the mouse, or -1. It recomputes the layout from the client font
     * and the GUI-scaled window size rather than from render's arguments, so those must match what
     * render was given.
     */
    public int getActionAt(ContextMenuState state, double mouseX, double mouseY) {
        if (!state.isOpen()) return -1;
        List<ContextAction> actions = state.getActions();
        Font font = Minecraft.getInstance().font;
        ItemStack stack = state.getStack();
        String itemName = ItemShortNameRegistry.getShortName(stack);
        if (itemName.isEmpty()) {
            itemName = stack.getHoverName().getString().toUpperCase();
        }
        int menuWidth = computeWidth(font, itemName, actions);
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + actions.size() * ITEM_HEIGHT + 4;
        int screenWidth = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        int x = clamp(state.getAnchorX(), 0, screenWidth - menuWidth);
        int y = clamp(state.getAnchorY(), 0, screenHeight - menuHeight);

        // horizontal bounds
        if (mouseX < x || mouseX > x + menuWidth) return -1;

        // Points over the header or divider return -1. An index at or beyond the action count,
        // such as a point in the 4-pixel bottom margin, is rejected below. For example, with
        // rowsStartY = 100, mouseY 139.9 gives (int)(39.9 / 20) = 1, the second row.
        int rowsStartY = y + HEADER_HEIGHT + DIVIDER_HEIGHT;
        if (mouseY < rowsStartY) return -1;
        int index = (int) ((mouseY - rowsStartY) / ITEM_HEIGHT);
        if (index < 0 || index >= actions.size()) return -1;
        return index;
    }

    /**
     * Width is max(header text width, 14 + widest label) plus 8 padding on each side. For example,
     * a header of 40 and a widest label of 50 give max(40, 64) + 16 = 80.
     */
    private int computeWidth(Font font, String itemName, List<ContextAction> actions) {
        int w = font.width(itemName);
        for (ContextAction a : actions) {
            w = Math.max(w, 14 + font.width(actionLabel(a)));
        }
        return w + PADDING_X * 2;
    }

    /**
     * Maps each action to a translation key. This switch expression has no default, so adding an
     * enum constant without a case here fails to compile. USE maps to use_all and USE_SINGLE to
     * use, while UNLOAD maps to unload_ammo and DETACH_MAG to unload.
     */
    private String actionLabel(ContextAction action) {
        return switch (action) {
            case OPEN -> I18n.get("ui.syvilor.context.open");
            case USE -> I18n.get("ui.syvilor.context.use_all");
            case USE_SINGLE -> I18n.get("ui.syvilor.context.use");
            case EQUIP -> I18n.get("ui.syvilor.context.equip");
            case INSPECT -> I18n.get("ui.syvilor.context.inspect");
            case SPLIT -> I18n.get("ui.syvilor.context.split");
            case DROP -> I18n.get("ui.syvilor.context.drop");
            case DISCARD -> I18n.get("ui.syvilor.context.discard");
            case UNLOAD -> I18n.get("ui.syvilor.context.unload_ammo");
            case FOLD -> I18n.get("ui.syvilor.context.fold");
            case LOAD_MAG -> I18n.get("ui.syvilor.context.load_ammo");
            case RELOAD -> I18n.get("ui.syvilor.context.reload");
            case DETACH_MAG -> I18n.get("ui.syvilor.context.unload");
            case REMOVE -> I18n.get("ui.syvilor.context.uninstall");
            case INSTALL -> I18n.get("ui.syvilor.context.install");
            case REPAIR -> I18n.get("ui.syvilor.context.repair");
            case SELL -> I18n.get("ui.syvilor.flea.context_sell");
        };
    }

    /**
     * Colours are ARGB with full alpha; any action not listed gets light grey.
     */
    private int actionColor(ContextAction action) {
        return switch (action) {
            case DROP -> 0xFFFF8844;
            case DISCARD -> 0xFFFF4444;
            case REMOVE -> 0xFFFFCC66;
            case INSTALL -> 0xFF88DD88;
            case REPAIR -> 0xFF66CCFF;
            case SELL -> 0xFFE0A04A;
            default -> 0xFFDDDDDD;
        };
    }

    /**
     * This is a statement switch with no default, so an action with no case draws no icon. USE and
     * USE_SINGLE share one icon, and DETACH_MAG reuses the UNLOAD icon.
     */
    private void drawActionIcon(GuiGraphics g, ContextAction action, int x, int y, int color) {
        switch (action) {
            case OPEN -> drawIconOpen(g, x, y, color);
            case USE, USE_SINGLE -> drawIconUse(g, x, y, color);
            case EQUIP -> drawIconEquip(g, x, y, color);
            case INSPECT -> drawIconInspect(g, x, y, color);
            case SPLIT -> drawIconSplit(g, x, y, color);
            case DISCARD -> drawIconDiscard(g, x, y, color);
            case DROP -> drawIconDrop(g, x, y, color);
            case UNLOAD -> drawIconUnload(g, x, y, color);
            case FOLD -> drawIconFold(g, x, y, color);
            case LOAD_MAG -> drawIconLoadMag(g, x, y, color);
            case RELOAD -> drawIconReload(g, x, y, color);
            case DETACH_MAG -> drawIconUnload(g, x, y, color);
            case REMOVE -> drawIconRemove(g, x, y, color);
            case INSTALL -> drawIconInstall(g, x, y, color);
            case REPAIR -> drawIconRepair(g, x, y, color);
            case SELL -> drawIconSell(g, x, y, color);
        }
    }

    /**
     * Like every icon helper, this paints pixel art with fill calls whose end coordinates are
     * exclusive, all within a 10×10 box whose top-left corner is (x, y).
     */
    private void drawIconOpen(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 2, y, x + 8, y + 1, c);
        g.fill(x + 1, y + 1, x + 3, y + 3, c);
        g.fill(x + 7, y + 1, x + 9, y + 3, c);
        g.fill(x + 2, y + 3, x + 8, y + 4, c);
        // body
        g.fill(x + 1, y + 4, x + 2, y + 9, c);
        g.fill(x + 8, y + 4, x + 9, y + 9, c);
        g.fill(x + 2, y + 8, x + 8, y + 9, c);
        // open mouth
        g.fill(x + 4, y + 4, x + 6, y + 5, c);
    }

    /**
     * Columns 8, 6, 4, 2 and 2 pixels tall, each centred on the same row, form a right-pointing
     * triangle.
     */
    private void drawIconUse(GuiGraphics g, int x, int y, int c) {
        g.fill(x, y + 1, x + 1, y + 9, c);
        g.fill(x + 1, y + 2, x + 2, y + 8, c);
        g.fill(x + 2, y + 3, x + 3, y + 7, c);
        g.fill(x + 3, y + 4, x + 4, y + 6, c);
        g.fill(x + 4, y + 4, x + 5, y + 6, c);
    }

    private void drawIconEquip(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 1, y, x + 9, y + 1, c);
        g.fill(x, y + 1, x + 1, y + 6, c);
        g.fill(x + 9, y + 1, x + 10, y + 6, c);
        g.fill(x + 1, y + 6, x + 4, y + 7, c);
        g.fill(x + 6, y + 6, x + 9, y + 7, c);
        g.fill(x + 3, y + 7, x + 5, y + 8, c);
        g.fill(x + 5, y + 7, x + 7, y + 8, c);
        g.fill(x + 4, y + 8, x + 6, y + 10, c);
    }

    private void drawIconInspect(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 2, y + 2, x + 8, y + 3, c);
        g.fill(x + 1, y + 3, x + 2, y + 7, c);
        g.fill(x + 8, y + 3, x + 9, y + 7, c);
        g.fill(x + 2, y + 7, x + 8, y + 8, c);
        g.fill(x + 4, y + 4, x + 6, y + 6, c);
    }

    private void drawIconSplit(GuiGraphics g, int x, int y, int c) {
        g.fill(x, y, x + 2, y + 2, c);
        g.fill(x + 2, y + 2, x + 4, y + 4, c);
        g.fill(x + 8, y, x + 10, y + 2, c);
        g.fill(x + 6, y + 2, x + 8, y + 4, c);
        g.fill(x + 4, y + 4, x + 6, y + 6, c);
        g.fill(x + 2, y + 6, x + 4, y + 8, c);
        g.fill(x, y + 8, x + 2, y + 10, c);
        g.fill(x + 6, y + 6, x + 8, y + 8, c);
        g.fill(x + 8, y + 8, x + 10, y + 10, c);
    }

    private void drawIconDiscard(GuiGraphics g, int x, int y, int c) {
        g.fill(x, y, x + 2, y + 2, c);
        g.fill(x + 8, y, x + 10, y + 2, c);
        g.fill(x + 2, y + 2, x + 4, y + 4, c);
        g.fill(x + 6, y + 2, x + 8, y + 4, c);
        g.fill(x + 4, y + 4, x + 6, y + 6, c);
        g.fill(x + 2, y + 6, x + 4, y + 8, c);
        g.fill(x + 6, y + 6, x + 8, y + 8, c);
        g.fill(x, y + 8, x + 2, y + 10, c);
        g.fill(x + 8, y + 8, x + 10, y + 10, c);
    }

    private void drawIconUnload(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 3, y, x + 7, y + 1, c);
        g.fill(x + 2, y + 1, x + 8, y + 2, c);
        g.fill(x + 2, y + 2, x + 8, y + 7, c);
        g.fill(x + 1, y + 7, x + 9, y + 8, c);
        g.fill(x + 2, y + 8, x + 8, y + 10, c);
    }

    private void drawIconDrop(GuiGraphics g, int x, int y, int c) {
        // down arrow
        g.fill(x + 4, y, x + 6, y + 6, c);
        g.fill(x + 2, y + 5, x + 8, y + 7, c);
        g.fill(x + 3, y + 7, x + 7, y + 8, c);
        g.fill(x + 4, y + 8, x + 6, y + 9, c);
        g.fill(x, y + 9, x + 10, y + 10, c);
    }

    private void drawIconFold(GuiGraphics g, int x, int y, int c) {
        // horizontal line with vertical bracket at left
        g.fill(x + 2, y + 4, x + 8, y + 5, c);
        // vertical bracket indicating collapse
        g.fill(x + 2, y + 3, x + 3, y + 6, c);
        g.fill(x + 3, y + 2, x + 4, y + 7, c);
        // right side
        g.fill(x + 7, y + 4, x + 8, y + 9, c);
        g.fill(x + 6, y + 8, x + 9, y + 9, c);
    }

    private void drawIconInstall(GuiGraphics g, int x, int y, int c) {
        // down arrow + slot bracket
        g.fill(x + 4, y, x + 6, y + 4, c);
        g.fill(x + 2, y + 4, x + 8, y + 5, c);
        g.fill(x + 3, y + 5, x + 7, y + 6, c);
        g.fill(x + 4, y + 6, x + 6, y + 7, c);
        g.fill(x + 1, y + 8, x + 9, y + 10, c);
    }

    private void drawIconRemove(GuiGraphics g, int x, int y, int c) {
        // left-pointing arrow
        g.fill(x + 2, y + 4, x + 8, y + 5, c);
        g.fill(x + 2, y + 3, x + 3, y + 6, c);
        g.fill(x + 3, y + 2, x + 4, y + 7, c);
    }

    private void drawIconRepair(GuiGraphics g, int x, int y, int c) {
        // wrench
        g.fill(x, y + 1, x + 2, y + 2, c);
        g.fill(x + 3, y, x + 5, y + 1, c);
        g.fill(x, y + 2, x + 1, y + 4, c);
        g.fill(x + 4, y + 1, x + 5, y + 3, c);
        g.fill(x + 1, y + 4, x + 4, y + 5, c);
        g.fill(x + 4, y + 5, x + 6, y + 7, c);
        g.fill(x + 6, y + 7, x + 8, y + 9, c);
    }

    private void drawIconSell(GuiGraphics g, int x, int y, int c) {
        // dollar sign
        g.fill(x + 1, y + 1, x + 8, y + 3, c);
        g.fill(x + 1, y + 3, x + 3, y + 9, c);
        g.fill(x + 3, y + 3, x + 9, y + 5, c);
        g.fill(x + 5, y + 5, x + 9, y + 7, c);
        g.fill(x + 7, y + 7, x + 9, y + 9, c);
    }

    private void drawIconLoadMag(GuiGraphics g, int x, int y, int c) {
        // circular outline
        g.fill(x + 3, y, x + 7, y + 1, c);
        g.fill(x + 1, y + 1, x + 3, y + 2, c);
        g.fill(x + 7, y + 1, x + 9, y + 2, c);
        g.fill(x, y + 2, x + 1, y + 5, c);
        g.fill(x + 9, y + 2, x + 10, y + 5, c);
        g.fill(x, y + 5, x + 1, y + 8, c);
        g.fill(x + 9, y + 5, x + 10, y + 8, c);
        g.fill(x + 1, y + 8, x + 3, y + 9, c);
        g.fill(x + 7, y + 8, x + 9, y + 9, c);
        g.fill(x + 3, y + 9, x + 7, y + 10, c);
        // arrow tip at top right
        g.fill(x + 7, y, x + 10, y + 1, c);
        g.fill(x + 8, y + 1, x + 10, y + 3, c);
    }

    private void drawIconReload(GuiGraphics g, int x, int y, int c) {
        // circular outline, same as LOAD_MAG
        g.fill(x + 3, y, x + 7, y + 1, c);
        g.fill(x + 1, y + 1, x + 3, y + 2, c);
        g.fill(x + 7, y + 1, x + 9, y + 2, c);
        g.fill(x, y + 2, x + 1, y + 5, c);
        g.fill(x + 9, y + 2, x + 10, y + 5, c);
        g.fill(x, y + 5, x + 1, y + 8, c);
        g.fill(x + 9, y + 5, x + 10, y + 8, c);
        g.fill(x + 1, y + 8, x + 3, y + 9, c);
        g.fill(x + 7, y + 8, x + 9, y + 9, c);
        g.fill(x + 3, y + 9, x + 7, y + 10, c);
        // arrow tip at top left to distinguish from LOAD_MAG
        g.fill(x, y, x + 3, y + 1, c);
        g.fill(x, y + 1, x + 2, y + 3, c);
    }

    /**
     * Because Math.max is applied last, min takes priority when max < min.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
