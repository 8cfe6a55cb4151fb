// Stand-in for the host's GuiGraphics: only the members the mod calls; drawing does nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics() { this(Minecraft.getInstance(), new MultiBufferSource.BufferSource()); }

    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public int guiWidth() { return minecraft == null ? 0 : minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft == null ? 0 : minecraft.getWindow().getGuiScaledHeight(); }
    /**
     * Does nothing; the real method draws out the buffered batch.
     */
    public void flush() {}
    public void setColor(float r, float g, float b, float a) {}

    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}
    public void hLine(int x1, int x2, int y, int color) {}
    public void vLine(int x, int y1, int y2, int color) {}
    /**
     * Ignored; the real call clips later drawing to the rectangle.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    /**
     * Returns x plus the stub width, without the extra pixel the real font adds for a shadow.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return x + (font == null ? 0 : font.width(text)); }
    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) { return (int) x + (font == null ? 0 : font.width(text)); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return x + (font == null ? 0 : font.width(text)); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + (font == null ? 0 : font.width(text)); }
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean shadow) { return (int) x + (font == null ? 0 : font.width(text)); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) {}
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {}
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {}

    public void blit(ResourceLocation tex, int x, int y, int u, int v, int width, int height) {}
    public void blit(ResourceLocation tex, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}
    public void blit(ResourceLocation tex, int x, int y, int z, float u, float v, int width, int height, int texWidth, int texHeight) {}
    public void blit(ResourceLocation tex, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {}

    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderItem(ItemStack stack, int x, int y, int seed) {}
    public void renderFakeItem(ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {}

    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) {}
    public void renderTooltip(Font font, Component text, int x, int y) {}
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {}
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {}
}
