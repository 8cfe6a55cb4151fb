/*
 * Draws interaction prompts below screen centre after the selected-item-name layer, reading the
 * static state in PickupClientData and InteractionClientData. An inventory-full message takes
 * priority and returns before any other prompt. Otherwise, when there is a target with at least
 * one action, a single action shows as a bordered "[F]" hint, and several actions show as a titled
 * list with the row at selectedIndex marked and brightened. All three layouts start 30 pixels
 * below the vertical centre.
 */
package syvilor.client.overlay;

import syvilor.client.InteractionClientData;
import syvilor.client.PickupClientData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class PickupOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        GuiGraphics g = event.getGuiGraphics();

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int centerX = screenW / 2;

        // แสดงข้อความเมื่อช่องเก็บเต็ม
        if (PickupClientData.isShowingInventoryFull()) {
            String text = "Inventory full";
            int textW = mc.font.width(text);
            int y = screenH / 2 + 30;
            // The backing box reaches 4 pixels past each side of the text and from 3 above its top
            // to 11 below, framing a single line.
            g.fill(centerX - textW / 2 - 4, y - 3, centerX + textW / 2 + 4, y + 11, 0x88000000);
            g.drawString(mc.font, text, centerX - textW / 2, y, 0xFF5555, false);
            return;
        }

        // โชว์ hint [F] เมื่อมี interact target และมี action อย่างน้อย 1 อย่าง
        if (!InteractionClientData.hasTarget()) return;
        List<String> actions = InteractionClientData.actions;
        if (actions.isEmpty()) return;

        String title = InteractionClientData.title;
        int lineHeight = 11;
        int padding = 5;

        // The § codes switch the "[F]" prefix to gold and then reset formatting before the action
        // name.
        if (actions.size() == 1) {
            // แสดงแบบ [F] action
            String hint = "§6[F]§r " + actions.get(0);
            int hintW = mc.font.width(hint);
            // Width adds padding on both sides plus 4 more, and the text starts at padding + 2,
            // leaving 2 spare pixels on each side.
            int boxW = hintW + padding * 2 + 4;
            int boxH = lineHeight + padding * 2;
            int boxX = centerX - boxW / 2;
            int boxY = screenH / 2 + 30;

            g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xBB000000);
            // These four 1-pixel fills trace a translucent orange outline along each edge of the
            // box.
            g.fill(boxX, boxY, boxX + boxW, boxY + 1, 0x55FFAA00);
            g.fill(boxX, boxY + boxH - 1, boxX + boxW, boxY + boxH, 0x55FFAA00);
            g.fill(boxX, boxY, boxX + 1, boxY + boxH, 0x55FFAA00);
            g.fill(boxX + boxW - 1, boxY, boxX + boxW, boxY + boxH, 0x55FFAA00);

            g.drawString(mc.font, hint, boxX + padding + 2, boxY + padding, 0xFFFFFF, false);
            return;
        }

        // Multi-action menu: title header + selectable list
        int contentW = mc.font.width(title);
        // Box width is the widest of the title and each action plus 12; the 12 gives room for the
        // selection prefix, which is not measured itself.
        for (String action : actions) {
            contentW = Math.max(contentW, mc.font.width(action) + 12);
        }

        int boxW = contentW + padding * 2;
        // Height covers the top and bottom padding, the title line, a 2-pixel gap and one line per
        // action, e.g. 3 actions give 10 + 11 + 2 + 33 = 56.
        int boxH = padding * 2 + lineHeight + 2 + actions.size() * lineHeight;
        int boxX = centerX - boxW / 2;
        int boxY = screenH / 2 + 30;

        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0x99000000);

        int textY = boxY + padding;
        g.drawString(mc.font, title, boxX + boxW / 2 - mc.font.width(title) / 2, textY, 0xFFFFFF, false);
        textY += lineHeight + 2;

        for (int i = 0; i < actions.size(); i++) {
            // If selectedIndex matches no index in the list, no row is highlighted.
            boolean selected = (i == InteractionClientData.selectedIndex);
            // Unselected rows get two leading spaces so their labels line up roughly with the
            // arrow-prefixed row.
            String label = (selected ? "► " : "  ") + actions.get(i);
            int color = selected ? 0xFFFFFF : 0xAAAAAA;
            g.drawString(mc.font, label, boxX + padding, textY, color, false);
            textY += lineHeight;
        }
    }
}
