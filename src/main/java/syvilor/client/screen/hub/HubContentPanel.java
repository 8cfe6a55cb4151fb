/*
 * Contract for a panel shown in the hub's content area: it names the nav tab it belongs to, is set
 * up with the hub screen through init, then receives render, input and tick calls and an
 * onDeactivate call. Boolean returns report whether the panel handled the event; charTyped
 * defaults to unhandled and tick to doing nothing.
 */
package syvilor.client.screen.hub;

import syvilor.client.screen.SafeZoneHubScreen;

import net.minecraft.client.gui.GuiGraphics;

public interface HubContentPanel {

    HubNavTab tab();

    void init(SafeZoneHubScreen screen);

    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    boolean mouseClicked(double mouseX, double mouseY, int button);

    boolean mouseReleased(double mouseX, double mouseY, int button);

    boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY);

    boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);

    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    default boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    void onDeactivate();

    /** Called once a client tick while the panel is shown. */
    default void tick() {
    }
}
