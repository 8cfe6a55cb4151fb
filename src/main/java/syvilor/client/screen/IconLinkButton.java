/*
 * Square button that draws a region of a texture sheet stretched to its bounds, at 75% alpha when
 * idle and full alpha over a translucent backing when hovered or focused. build creates it through
 * Button.Builder with an empty label and a tooltip, and a press plays the mod's click sound.
 */
package syvilor.client.screen;

import syvilor.sounds.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * small icon-only button: just the texture, brightens on hover, gentle backing tint on hover.
 */
public class IconLinkButton extends Button {

    private static final int HOVER_PAD = 4; // backing padding around the icon on hover

    private final ResourceLocation icon;
    /**
     * u and v are the region's corner and srcWidth/srcHeight its size, both in sheet pixels;
     * texWidth/texHeight are the full sheet size that blit divides by to get texture coordinates.
     */
    private final int u, v, srcWidth, srcHeight, texWidth, texHeight;

    protected IconLinkButton(Builder builder, ResourceLocation icon, int u, int v,
                             int srcWidth, int srcHeight, int texWidth, int texHeight) {
        super(builder);
        this.icon = icon; this.u = u; this.v = v;
        this.srcWidth = srcWidth; this.srcHeight = srcHeight;
        this.texWidth = texWidth; this.texHeight = texHeight;
    }

    public static Button build(ResourceLocation icon, int u, int v, int srcWidth, int srcHeight,
                               int texWidth, int texHeight, int x, int y, int size,
                               Component tooltip, OnPress onPress) {
        // Bounds are size by size, so a source region that isn't square comes out distorted.
        return new Button.Builder(Component.empty(), onPress).bounds(x, y, size, size)
                .tooltip(Tooltip.create(tooltip))
                .build(b -> new IconLinkButton(b, icon, u, v, srcWidth, srcHeight, texWidth, texHeight));
    }

    @Override
    public void playDownSound(SoundManager handler) {
        handler.play(SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0F));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hovered = isHoveredOrFocused();
        if (hovered) {
            // The backing is drawn outside the bounds, so it grows the highlight but not the
            // clickable area.
            g.fill(getX() - HOVER_PAD, getY() - HOVER_PAD,
                    getX() + getWidth() + HOVER_PAD, getY() + getHeight() + HOVER_PAD, 0x40FFFFFF);
        }
        // setColor tints every later draw until it is reset.
        g.setColor(1.0F, 1.0F, 1.0F, hovered ? 1.0F : 0.75F); // always visible, full-bright on hover
        g.blit(icon, getX(), getY(), getWidth(), getHeight(), u, v, srcWidth, srcHeight, texWidth, texHeight);
        // Reset to opaque white so the alpha doesn't carry over to whatever the screen draws next.
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
