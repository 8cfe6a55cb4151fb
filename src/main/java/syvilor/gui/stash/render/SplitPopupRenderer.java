/*
 * Draws a split dialog centred on screen: a 500 by 220 window with a title bar, the item's name, a
 * 300 px slider with 21 ticks, a knob placed from the current amount, minus, value and plus boxes,
 * an ACCEPT button and a close box. It only draws; the caller supplies the amount and the maximum
 * and handles any input.
 */
package syvilor.gui.stash.render;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.inventory.grid.PlacedItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class SplitPopupRenderer {

    public void render(GuiGraphics g, Font font,
                       int screenWidth, int screenHeight,
                       PlacedItem splitItem,
                       int splitAmount, int maxAmount) {

        final int WINDOW_WIDTH = 500;
        final int WINDOW_HEIGHT = 220;
        final int TITLE_HEIGHT = 24;

        // Integer division centres the window, so odd screen sizes round toward the left and top.
        final int windowX = screenWidth / 2 - WINDOW_WIDTH / 2;
        final int windowY = screenHeight / 2 - WINDOW_HEIGHT / 2;

        PoseStack pose = g.pose();
        pose.pushPose();
        // Pushing z forward by 1000 draws the dialog over anything already rendered. popPose at
        // the end restores the transform for later drawing.
        pose.translate(0, 0, 1000);

        // MAIN WINDOW
        g.fill(windowX, windowY, windowX + WINDOW_WIDTH, windowY + WINDOW_HEIGHT, 0xFF050505);

        // TITLE BAR
        g.fill(windowX, windowY, windowX + WINDOW_WIDTH, windowY + TITLE_HEIGHT, 0xFF1A1A1A);
        g.drawString(font, "SPLIT", windowX + 8, windowY + 8, 0xFFFFFFFF);

        // ITEM NAME
        g.drawCenteredString(font,
                splitItem.getItem().getStack().getHoverName().getString(),
                screenWidth / 2,
                windowY + 45,
                0xFFFFFFFF);

        // SLIDER
        final int sliderX = windowX + 40;
        final int sliderY = windowY + 95;
        final int sliderWidth = 300;

        g.fill(sliderX, sliderY, sliderX + sliderWidth, sliderY + 2, 0xFFAAAAAA);
        for (int i = 0; i <= 20; i++) {
            // Places 21 ticks at every twentieth of the width, which is every 15 px, with the last
            // tick at the slider's right end.
            int tx = sliderX + (i * sliderWidth / 20);
            g.fill(tx, sliderY - 3, tx + 1, sliderY + 6, 0xFFFFFFFF);
        }

        // Amount 1 puts the knob at the left end and maxAmount at the right end. With maxAmount 11
        // and amount 6 it sits 150 px in. The max(1, …) keeps the divisor nonzero when maxAmount
        // is 1.
        int knobX = sliderX + ((splitAmount - 1) * sliderWidth / Math.max(1, maxAmount - 1));
        g.fill(knobX - 5, sliderY - 8, knobX + 5, sliderY + 10, 0xFF666666);

        // AMOUNT CONTROLS
        int amountBoxX = sliderX + sliderWidth + 20;
        // The amount boxes are 24 px tall and start 12 px above the slider line. A 25 px minus box
        // sits left of the 50 px value box and a 25 px plus box sits right of it, each with a 5 px
        // gap.
        int amountBoxY = sliderY - 12;

        g.fill(amountBoxX - 30, amountBoxY, amountBoxX - 5, amountBoxY + 24, 0xFF333333);
        g.drawCenteredString(font, "-", amountBoxX - 18, amountBoxY + 8, 0xFFFFFFFF);

        g.fill(amountBoxX, amountBoxY, amountBoxX + 50, amountBoxY + 24, 0xFF222222);
        g.drawCenteredString(font, String.valueOf(splitAmount), amountBoxX + 25, amountBoxY + 8, 0xFF99CCFF);

        g.fill(amountBoxX + 55, amountBoxY, amountBoxX + 80, amountBoxY + 24, 0xFF333333);
        g.drawCenteredString(font, "+", amountBoxX + 67, amountBoxY + 8, 0xFFFFFFFF);

        // ACCEPT BUTTON
        int acceptX = windowX + 170;
        int acceptY = windowY + 160;
        // ACCEPT is 160 px wide at windowX + 170, which centres it in the 500 px window.
        g.fill(acceptX, acceptY, acceptX + 160, acceptY + 24, 0xFF444444);
        g.drawCenteredString(font, "ACCEPT", acceptX + 80, acceptY + 8, 0xFFFFFFFF);

        // CLOSE BUTTON
        g.fill(windowX + WINDOW_WIDTH - 24, windowY + 4, windowX + WINDOW_WIDTH - 4, windowY + 20, 0xFF550000);
        // The close box is 20 by 16 px, placed 4 px inside the top-right corner.
        g.drawCenteredString(font, "X", windowX + WINDOW_WIDTH - 14, windowY + 8, 0xFFFF4444);

        pose.popPose();
    }
}
