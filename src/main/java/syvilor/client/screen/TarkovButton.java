/*
 * Draws a button as a translucent dark box with a one-pixel outline, a 3 px accent strip inside
 * the left edge and a centred label, and supplies a builder that creates this class.
 */
package syvilor.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Solid dark button, thin border, left accent strip and centered label.
 */
public class TarkovButton extends ModButton {

    private static final int BG = 0xCC10140F;
    private static final int BG_HOVER = 0xCC1B241A;
    private static final int BORDER = 0xFF33392C;
    private static final int BORDER_HOVER = 0xFFE0A04A;
    private static final int BORDER_DISABLED = 0xFF2A2A2A;
    private static final int TEXT = 0xFFC9C9C0;
    private static final int TEXT_HOVER = 0xFFFFFFFF;
    private static final int TEXT_DISABLED = 0xFF5A5A5A;
    private static final int ACCENT_IDLE = 0x552A3A2A;
    /**
     * The accent strip starts 1 px inside the outline and runs from top to bottom inside it.
     */
    private static final int ACCENT_W = 3;

    protected TarkovButton(Builder builder) {
        super(builder);
    }

    public static Builder tarkovBuilder(Component message, OnPress onPress) {
        return new Builder(message, onPress) {
            // Overriding build makes the usual builder calls produce a TarkovButton.
            @Override
            public Button build() {
                return this.build(TarkovButton::new);
            }
        };
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Hover counts only on an enabled button, so a disabled one never shows hover colours.
        boolean hover = this.active && this.isHoveredOrFocused();
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), hover ? BG_HOVER : BG);
        g.renderOutline(getX(), getY(), getWidth(), getHeight(), (!this.active) ? BORDER_DISABLED : hover ? BORDER_HOVER : BORDER);

        // Disabled buttons get no accent; zero means the fill is skipped.
        int accent = !this.active ? 0 : (hover ? BORDER_HOVER : ACCENT_IDLE);
        if (accent != 0) {
            g.fill(getX() + 1, getY() + 1, getX() + 1 + ACCENT_W, getY() + getHeight() - 1, accent);
        }

        int textColor = !this.active ? TEXT_DISABLED : hover ? TEXT_HOVER : TEXT;
        Font font = Minecraft.getInstance().font;
        int textX = getX() + getWidth() / 2;
        // Centres by the font's line height, so a 22 px button with 9 px lines draws its text at y
        // + 6.
        int textY = getY() + (getHeight() - font.lineHeight) / 2;
        g.drawCenteredString(font, getMessage(), textX, textY, textColor);
    }

}
