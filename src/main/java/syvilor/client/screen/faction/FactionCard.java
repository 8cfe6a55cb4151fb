package syvilor.client.screen.faction;

import syvilor.character.CharacterSide;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Interactive faction card widget for the FactionScreen.
 * Displays the faction image, name, description, and a selection state.
 */
public class FactionCard {

    private final CharacterSide side;
    private int x, y, width, height;

    public FactionCard(CharacterSide side, int x, int y, int width, int height) {
        this.side = side;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Later draws paint over earlier ones, so the call order decides what stays visible on the
     * card.
     */
    public void render(GuiGraphics g, Font font, boolean selected) {
        int bgColor = selected ? 0x552C343A : 0x33111111;
        int borderColor = selected ? 0xFFE0A04A : 0xFF666666;

        g.fill(x, y, x + width, y + height, bgColor);
        g.renderOutline(x, y, width, height, borderColor);

        int centerX = x + width / 2;

        // Faction image area, drawn first so the title and subtitle show over it
        int imgW = 285;
        int imgH = 330;
        // Centers the image across the card; with the 300-wide cards from FactionScreen the offset
        // is (300 - 285) / 2 = 7.
        int imgX = x + (width - imgW) / 2;
        int imgY = y + 5;
        g.blit(side.getTexture(), imgX, imgY, 0, 0, imgW, imgH, 280, 340);

        // Faction title
        g.drawCenteredString(font, side.name(), centerX, y + 12, 0xFFFFFFFF);

        // Subtitle (from lang key)
        Component subtitle = Component.translatable(side.getTitleKey());
        g.drawCenteredString(font, subtitle, centerX + 40, y + 30, 0xFFAAAAAA);

        // Description text area
        Component description = Component.translatable(side.getDescriptionKey());
        // Description starts 80 pixels above the card bottom, and each wrapped line moves down by
        // font.lineHeight with no limit on line count.
        int textY = y + height - 80;
        // Leaves 12 pixels of padding on each side, matching textX.
        int maxWidth = width - 24;
        int textX = x + 12;

        // Wrap text
        var lines = font.split(description, maxWidth);
        for (var line : lines) {
            g.drawString(font, line, textX, textY, 0xFFCCCCCC);
            textY += font.lineHeight;
        }
    }

    /**
     * Edges are inclusive, so a point exactly on x + width or y + height counts as over the card.
     */
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && mx <= x + width && my >= y && my <= y + height;
    }

    public CharacterSide getSide() { return side; }
}
