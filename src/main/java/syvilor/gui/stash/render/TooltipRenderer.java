/*
 * Shows hover tooltips for stash items. A placed grid item is unwrapped to its ItemStack, the
 * stack is turned into tooltip lines, and Minecraft's GuiGraphics tooltip renderer draws them at
 * the mouse position using the client's font. The line builder is static, so other code can build
 * the same lines without a renderer instance.
 */
package syvilor.gui.stash.render;

import syvilor.inventory.grid.PlacedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class TooltipRenderer {
    private final Minecraft minecraft;

    public TooltipRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A null item draws nothing. Otherwise this delegates through the item's wrapped stack.
     */
    public void renderItemTooltip(GuiGraphics g, PlacedItem item, int mouseX, int mouseY) {
        if (item == null) return;
        renderStackTooltip(g, item.getItem().getStack(), mouseX, mouseY);
    }

    public void renderStackTooltip(GuiGraphics g, ItemStack stack, int mouseX, int mouseY) {
        // Empty stacks are skipped, so an empty slot shows no tooltip box.
        if (stack == null || stack.isEmpty()) return;
        Font font = minecraft.font;
        List<Component> lines = buildTooltipLines(stack);
        // Optional.empty() means no extra tooltip image component; only the text lines are drawn.
        g.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
    }

    /**
     * The list currently holds just one line, the stack's hover name.
     */
    public static List<Component> buildTooltipLines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        return lines;
    }
}
