/*
 * A Minecraft Button that draws its own fill, outline and centered label. The border and text
 * colors follow an on/off supplier that is read on every frame. It plays a mod click sound when
 * pressed. Instances come from builder(), whose Builder subclass makes build() produce this type.
 */
package syvilor.client.preview.widget;

import syvilor.sounds.ModSounds;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Button that renders with state-driven colors (highlighted border and text when on).
 * isHoveredOrFocused() picks the fill color.
 */
public class ToggleIconButton extends Button {

    /**
     * Polled on each render, so the on/off state is owned by the caller and is never cached here.
     */
    private final BooleanSupplier isOn;

    /**
     * ARGB colors. The backgrounds use alpha CC, so they are partly see-through; the borders and
     * text are fully opaque.
     */
    private static final int BG          = 0xCC10140F;
    private static final int BG_HOVER    = 0xCC1B241A;
    private static final int BORDER      = 0xFF33392C;
    private static final int BORDER_ON   = 0xFFE0A04A;
    private static final int TEXT        = 0xFFC9C9C0;
    private static final int TEXT_ON     = 0xFFFFFFFF;

    protected ToggleIconButton(Builder builder, BooleanSupplier isOn) {
        super(builder);
        this.isOn = isOn;
    }

    public static Builder builder(Component message,
                                  OnPress onPress,
                                  BooleanSupplier isOn) {
        // Overriding build lets the usual chained builder calls still yield a ToggleIconButton
        // that carries isOn.
        return new Builder(message, onPress) {
            @Override
            public Button build() {
                return build(b -> new ToggleIconButton(b, isOn));
            }
        };
    }

    @Override
    public void playDownSound(SoundManager handler) {
        // Replaces the default button click with the mod's own sound at pitch 1.0.
        handler.play(SimpleSoundInstance
                .forUI(ModSounds.BUTTON_CLICK.get(), 1.0f));
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean on = isOn.getAsBoolean();
        boolean hovered = isHoveredOrFocused();

        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(),
                hovered ? BG_HOVER : BG);
        g.renderOutline(getX(), getY(), getWidth(), getHeight(), on ? BORDER_ON : BORDER);

        Font font = Minecraft.getInstance().font;
        // The text is centered vertically with integer division. For example, a height of 20 and a
        // lineHeight of 9 give an offset of 5.
        g.drawCenteredString(font, getMessage(),
                getX() + getWidth() / 2,
                getY() + (getHeight() - font.lineHeight) / 2,
                on ? TEXT_ON : TEXT);
    }
}
