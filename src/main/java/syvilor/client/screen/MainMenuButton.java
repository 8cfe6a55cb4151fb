/*
 * A Button subclass for menu entries that paints its own flat style: a filled background, a
 * one-pixel outline, a left accent bar, a 16-pixel icon built from fills and chosen by the Icon
 * enum, and left-aligned label text. Instances come from the static build helper, which passes the
 * icon and primary flag through the factory form of Button.Builder. Primary buttons show the
 * highlight border and accent bar even at rest. Other buttons show them only when hovered or
 * focused while active.
 */
package syvilor.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class MainMenuButton extends Button {
    private static final int BG = 0xD00E1210;
    private static final int BG_HOVER = 0xE0182019;
    private static final int BG_PRIMARY = 0xD0142016;
    private static final int BORDER = 0xFF2C3229;
    private static final int BORDER_HOVER = 0xFF7FBF4A;
    private static final int BORDER_PRIMARY = 0xFF7FBF4A;
    private static final int TEXT = 0xFFC9C9C0;
    private static final int TEXT_HOVER = 0xffffffff;
    private static final int ICON = 0xFF9AA396;
    private static final int ICON_HOVER = 0xFFDFE6D8;
    private static final int ACCENT_W = 3;
    /**
     * Text starts 38 pixels in; the icon spans x+15 to x+31, leaving a 7-pixel gap before the
     * label.
     */
    private static final int GUTTER = 38;
    private static final int ICON_BOX = 16;

    public enum Icon { PLAY, WORLD, MODS, OPTIONS, DISCORD, CREDITS, QUIT }

    private final Icon icon;
    private final boolean primary;

    /**
     * Reached through build, which supplies the configured Builder.
     */
    protected MainMenuButton(Builder builder, Icon icon, boolean primary) {
        super(builder);
        this.icon = icon;
        this.primary = primary;
    }

    public static Button build(Component label, Icon icon, boolean primary,
                               int x, int y, int w, int h, OnPress onPress) {
        return new Builder(label, onPress)
                .bounds(x, y, w, h)
                .build(b -> new MainMenuButton(b, icon, primary));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // An inactive button never shows the hover look, even when focused.
        boolean hovered = active && isHoveredOrFocused();
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();

        g.fill(x, y, x + w, y + h, hovered ? BG_HOVER : (primary ? BG_PRIMARY : BG));

        // A non-primary button at rest gets BORDER. Primary buttons always get BORDER_PRIMARY, and
        // hovered non-primary buttons get BORDER_HOVER.
        g.renderOutline(x, y, w, h, !hovered && !primary ? BORDER : (primary ? BORDER_PRIMARY : BORDER_HOVER));

        if (primary || hovered) {
            // The 3-pixel accent bar sits inside the outline, from y+1 to y+h-1.
            g.fill(x + 1, y + 1, x + 1 + ACCENT_W, y + h - 1, BORDER_PRIMARY);
        }

        int iconColor = hovered ? ICON_HOVER : ICON;
        // Centres the 16-pixel icon vertically; a button 24 high puts it at y+4.
        drawIcon(g, x + 11 + 4, y + (h - ICON_BOX) / 2, iconColor);
        // Centres the label by assuming a 9-pixel line height; the final false turns off the text
        // shadow.
        g.drawString(Minecraft.getInstance().font, getMessage(),
                x + GUTTER, y + (h - 9) / 2, hovered ? TEXT_HOVER : TEXT, false);
    }

    /**
     * Each case draws inside a 16x16 box from (x, y) with plain fills. DISCORD cuts its two eyes
     * in a fixed dark colour rather than c.
     */
    private void drawIcon(GuiGraphics g, int x, int y, int c) {
        switch (icon) {
            case PLAY -> {

                // A 12-pixel ring inset by 2, with four ticks reaching the box edges and a 2x2
                // centre dot.
                ring(g, x + 2, y + 2, 12, c);
                g.fill(x + 7, y, x + 9, y + 4, c);
                g.fill(x + 7, y + 12, x + 9, y + 16, c);
                g.fill(x, y + 7, x + 4, y + 9, c);
                g.fill(x + 12, y + 7, x + 16, y + 9, c);

                g.fill(x + 7, y + 7, x + 9, y + 9, c);
            }
            case WORLD -> {
                ring(g, x + 1, y + 1, 14, c);
                g.fill(x + 1, y + 7, x + 15, y + 9, c);
                g.fill(x + 7, y + 1, x + 9, y + 15, c);
            }
            case MODS -> {

                g.renderOutline(x + 1, y + 2, 14, 12, c);
                g.fill(x + 1, y + 6, x + 15, y + 7, c);
                g.fill(x + 7, y + 7, x + 9, y + 13, c);
            }
            case OPTIONS -> {
                g.fill(x + 1, y + 3, x + 15, y + 4, c);
                g.fill(x + 1, y + 8, x + 15, y + 9, c);
                g.fill(x + 1, y + 13, x + 15, y + 14, c);
                g.fill(x + 3, y + 1, x + 6, y + 6, c);
                g.fill(x + 9, y + 6, x + 12, y + 11, c);
                g.fill(x + 5, y + 11, x + 8, y + 16, c);
            }
            case DISCORD -> {
                g.fill(x + 1, y + 3, x + 15, y + 12, c);
                g.fill(x + 3, y + 12, x + 7, y + 14, c);
                g.fill(x + 4, y + 6, x + 6, y + 9, 0xFF10140F);
                g.fill(x + 10, y + 6, x + 12, y + 9, 0xFF10140F);
            }
            case CREDITS -> {

                g.fill(x + 3, y + 2, x + 8, y + 7, c);
                g.fill(x + 1, y + 8, x + 10, y + 14, c);
                g.fill(x + 9, y + 4, x + 13, y + 8, c);
                g.fill(x + 8, y + 9, x + 15, y + 14, c);
            }
            case QUIT -> {

                g.renderOutline(x + 1, y + 1, 8, 14, c);
                g.fill(x + 8, y + 7, x + 15, y + 9, c);
                g.fill(x + 11, y + 4, x + 13, y + 6, c);
                g.fill(x + 11, y + 10, x + 13, y + 12, c);
                g.fill(x + 13, y + 6, x + 15, y + 10, c);
            }
        }
    }

    /**
     * Draws a square outline with clipped corners: each edge stops 3 pixels short of the corner,
     * and a 2x2 block fills the gap. For size 12 the top edge runs x+3 to x+9, and the top-left
     * block covers x+1 to x+3.
     */
    private static void ring(GuiGraphics g, int x, int y, int size, int c) {
        g.fill(x + 3, y, x + size - 3, y + 1, c);
        g.fill(x + 3, y + size - 1, x + size - 3, y + size, c);
        g.fill(x, y + 3, x + 1, y + size - 3, c);
        g.fill(x + size - 1, y + 3, x + size, y + size - 3, c);
        g.fill(x + 1, y + 1, x + 3, y + 3, c);
        g.fill(x + size - 3, y + 1, x + size - 1, y + 3, c);
        g.fill(x + 1, y + size - 3, x + 3, y + size - 1, c);
        g.fill(x + size - 3, y + size - 3, x + size - 1, y + size - 1, c);
    }
}
