/*
 * Square button that paints one of three glyphs from plain rectangle fills instead of a texture.
 * build gives it an empty label, a tooltip and square bounds. renderWidget picks opaque white or
 * the muted idle colour from the hover/focus state, and a press plays the mod's click sound
 * instead of the default one.
 */
package syvilor.client.screen;

import syvilor.sounds.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/** vector glyphs we draw ourselves (no platform emoji - renders the same everywhere) */
public class GlyphLinkButton extends Button {

    /**
     * Each value has its own case in renderWidget; a value without a case would draw only the
     * hover backing.
     */
    public enum Glyph { WEB, YOUTUBE, X }

    /**
     * ARGB colours for the glyph strokes: muted when idle, opaque white when hovered or focused.
     */
    private static final int IDLE = 0xFF9AA396, HOVER = 0xFFFFFFFF;

    private final Glyph glyph;

    protected GlyphLinkButton(Builder builder, Glyph glyph) {
        super(builder);
        this.glyph = glyph;
    }

    /**
     * Width and height are both size, because renderWidget uses getWidth alone as the side length
     * of the square; Builder.build(fn) passes the configured builder into the subclass
     * constructor.
     */
    public static Button build(Glyph glyph, int x, int y, int size, Component tooltip, OnPress onPress) {
        return new Button.Builder(Component.empty(), onPress).bounds(x, y, size, size)
                .tooltip(Tooltip.create(tooltip)).build(b -> new GlyphLinkButton(b, glyph));
    }

    @Override
    public void playDownSound(SoundManager handler) {
        handler.play(SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0F));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Focus counts as hover, so keyboard navigation lights the glyph the same way the mouse
        // does.
        boolean hovered = isHoveredOrFocused();
        int c = hovered ? HOVER : IDLE;
        int x = getX(), y = getY(), s = getWidth();
        // The translucent backing reaches 3px past the bounds on every side, outside the clickable
        // area.
        if (hovered) g.fill(x - 3, y - 3, x + s + 3, y + s + 3, 0x30FFFFFF);
        switch (glyph) {
            case WEB -> {
                // Ring inset 2px; with s = 16 it spans x+2 to x+14, so size is 12.
                outlineCircle(g, x + 2, y + 2, s - 4, c);
                g.fill(x + 2, y + s / 2, x + s - 2, y + s / 2 + 1, c); // equator
                g.fill(x + s / 2, y + 2, x + s / 2 + 1, y + s - 2, c); // prime meridian
            }
            case YOUTUBE -> {
                // Two overlapping rects, one wide and short, one narrow and tall, leave notched
                // corners; with s = 16 they are x+1..x+15 by y+4..y+12 and x+2..x+14 by y+3..y+13.
                g.fill(x + 1, y + 4, x + s - 1, y + s - 4, c);          // rounded rect
                g.fill(x + 2, y + 3, x + s - 2, y + s - 3, c);
                int tx = x + s / 2 - 2, ty = y + s / 2;                 // play triangle (cutout)
                // Columns shrink by 2px per step: i = 0 covers ty-4 to ty+5 (9px), i = 4 only ty
                // to ty+1, giving a right-pointing 5px-wide triangle in a fixed dark colour whose
                // size ignores s.
                for (int i = 0; i < 5; i++) g.fill(tx + i, ty - 4 + i, tx + i + 1, ty + 5 - i, 0xFF0B0F0D);
            }
            case X -> { // two thick diagonals
                // Each step stamps a 2x2 square one pixel further along the diagonal, the second
                // mirrored horizontally; s = 16 gives 8 steps, and s of 8 or less draws nothing.
                for (int i = 0; i < s - 8; i++) {
                    g.fill(x + 4 + i, y + 4 + i, x + 6 + i, y + 6 + i, c);
                    g.fill(x + s - 6 - i, y + 4 + i, x + s - 4 - i, y + 6 + i, c);
                }
            }
        }
    }

    /** rounded 1px ring = circle stroke (plain fills, no AA - crisp at any GUI scale) */
    private static void outlineCircle(GuiGraphics g, int x, int y, int size, int color) {
        // Straight edges stop 3px short of each end, and the 2x2 squares at offset 1 fill those
        // gaps; size must be at least 6 for the edges to have any length.
        g.fill(x + 3, y, x + size - 3, y + 1, color);             // top
        g.fill(x + 3, y + size - 1, x + size - 3, y + size, color); // bottom
        g.fill(x, y + 3, x + 1, y + size - 3, color);             // left
        g.fill(x + size - 1, y + 3, x + size, y + size - 3, color); // right
        g.fill(x + 1, y + 1, x + 3, y + 3, color);                  // corners
        g.fill(x + size - 3, y + 1, x + size - 1, y + 3, color);
        g.fill(x + 1, y + size - 3, x + 3, y + size - 1, color);
        g.fill(x + size - 3, y + size - 3, x + size - 1, y + size - 1, color);
    }
}
