/*
 * Shows the hub's overall tab by giving drawing, clicks and scrolls to an OverallTabRenderer built
 * in init. The panel supplies that renderer with two callbacks: one paints a translucent framed
 * panel, the other draws the player model turned to a given angle. Until init has run, render does
 * nothing and click and scroll return false. Drag, release and key input are never consumed.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.GuiModelRenderState;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.gui.playerinventory.render.OverallTabRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client Overall panel for the extraction hub.
 */
public final class HubOverallPanel implements HubContentPanel {

    private static final int MARGIN = 16;

    private SafeZoneHubScreen host;
    /**
     * Null until init, which is why every delegating method checks it first.
     */
    private OverallTabRenderer overallRenderer;

    @Override
    public HubNavTab tab() {
        return HubNavTab.OVERALL;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
        Minecraft mc = Minecraft.getInstance();
        this.overallRenderer = new OverallTabRenderer(
                mc.font,
                mc,
                this::drawPanel,
                this::renderPlayerModel);

        HubLayout layout = host.layout();
        // Left and right panels receive the same rectangle: the full width less 16 px per side,
        // starting 8 px below the content top and 16 px shorter than the content area; an 854 px
        // screen gives pageW 822.
        int pageX = MARGIN;
        int pageY = layout.contentY() + 8;
        int pageW = layout.screenW() - MARGIN * 2;
        int pageH = layout.contentH() - 16;

        overallRenderer
                .withLeftPanel(pageX, pageY, pageW, pageH)
                .withRightPanel(pageX, pageY, pageW, pageH);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (overallRenderer != null) {
            overallRenderer.render(g, mouseX, mouseY);
        }
    }

    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0x3310140F);
        g.renderOutline(x, y, w, h, 0xFF2C312A);
    }

    /**
     * Temporarily points the player's body, head and facing at rotationDeg with zero pitch, draws
     * it, and always restores the previous rotations.
     */
    private void renderPlayerModel(GuiGraphics g, int centerX, int centerY, float rotationDeg, int scale, Player player) {
        // All six values are saved so the finally block can put the live player's orientation back
        // even if drawing throws.
        float oldYaw = player.getYRot();
        float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot;
        float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot;
        float oldHeadYawO = player.yHeadRotO;

        try {
            player.setXRot(0.0f);
            player.setYRot(rotationDeg);
            // Current and previous-tick values are both set, so partial-tick interpolation cannot
            // blend toward the old angle, and head matches body so the head is not turned relative
            // to it.
            player.yBodyRot = rotationDeg;
            player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg;
            player.yHeadRotO = rotationDeg;

            // A half-turn about Z orients the model for GUI drawing; bodyRotation is the identity,
            // so no further tilt is applied.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf bodyRotation = new Quaternionf();
            GuiModelRenderState.begin();
            try {
                InventoryScreen.renderEntityInInventory(
                        g,
                        centerX,
                        centerY,
                        scale,
                        new Vector3f(),
                        modelRotation,
                        bodyRotation,
                        player);
            } finally {
                // Ending in an inner finally keeps begin and end paired even when the entity
                // render throws.
                GuiModelRenderState.end();
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on success and failure alike; exceptions from the model draw are dropped just
            // above so one failed draw does not abort the frame.
            player.setYRot(oldYaw);
            player.setXRot(oldPitch);
            player.yBodyRot = oldBodyYaw;
            player.yBodyRotO = oldBodyYawO;
            player.yHeadRot = oldHeadYaw;
            player.yHeadRotO = oldHeadYawO;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every mouse button is forwarded; the renderer alone decides whether the click is
        // consumed.
        return overallRenderer != null && overallRenderer.handleClick(mouseX, mouseY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical scroll amount is passed on; horizontal scroll is ignored.
        return overallRenderer != null && overallRenderer.handleScroll(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    @Override
    public void onDeactivate() {
    }
}
