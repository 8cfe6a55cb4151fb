/*
 * Popup for a raid invite that draws a panel with the inviter's name, the map and a shrinking
 * countdown bar above accept and decline buttons. Accept sets the accepted flag and sends a JOIN
 * LobbyActionPacket for the room before closing. tick counts up and closes the screen at 300
 * ticks. Every close goes through onClose, which posts a local declined message unless accepted
 * was already set, and the game keeps running underneath.
 */
package syvilor.client.screen;

import syvilor.network.lobby.LobbyActionPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Raid invite popup.
 * Displays:
 *   - Notification that someone invited you
 *   - The map they're going to
 *   - Accept / Decline buttons
 *   - 15-second countdown before auto-dismiss
 */
public class InvitePopupScreen extends Screen {
    private static final int POPUP_W = 320;
    private static final int POPUP_H = 200;
    private final String inviterName;
    private final UUID roomId;
    private final String selectedMap;
    /**
     * Ticks since the popup opened; drives both the auto-close and the bar width.
     */
    private int timerTicks = 0;
    /**
     * Set before onClose in the accept handler; in any other order onClose would also print the
     * declined message.
     */
    private boolean accepted = false;

    public InvitePopupScreen(String inviterName, UUID roomId, String selectedMap) {
        super(Component.literal("Raid Invitation"));
        this.inviterName = inviterName;
        this.roomId = roomId;
        this.selectedMap = selectedMap;
    }

    @Override
    protected void init() {
        super.init();
        int cx = this.width / 2;
        int cy = this.height / 2;

        int btnW = 110;
        int btnH = 30;
        int btnGap = 16;
        // Buttons cover cy+40 to cy+70, inside the panel, which ends at cy+100, and above the bar
        // at cy+72.
        int btnY = cy + 40;

        this.addRenderableWidget(TarkovButton.tarkovBuilder(Component.literal("\u2713 ACCEPT"), b -> {
            accepted = true;
            // Only the action name and the room id are filled in; the other two packet fields are
            // null and false.
            PacketDistributor.sendToServer(
                new LobbyActionPacket("JOIN", roomId, null, false));
            onClose();
        }).bounds(cx - btnW - btnGap / 2, btnY, btnW, btnH).build());

        this.addRenderableWidget(TarkovButton.tarkovBuilder(Component.literal("\u2715 DECLINE"), b -> {
            onClose();
        }).bounds(cx + btnGap / 2, btnY, btnW, btnH).build());
    }

    @Override
    public void tick() {
        super.tick();
        timerTicks++;
        // Auto-dismiss after 15 seconds (300 ticks)
        if (timerTicks >= 300) {
            onClose();
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Dims the whole screen first, since renderBackground is empty.
        g.fill(0, 0, this.width, this.height, 0xBB000000);

        int cx = this.width / 2;
        int cy = this.height / 2;
        int px = cx - POPUP_W / 2;
        int py = cy - POPUP_H / 2;

        // Popup background
        g.fill(px, py, px + POPUP_W, py + POPUP_H, 0xEE1A1C1A);
        g.renderOutline(px, py, POPUP_W, POPUP_H, 0xFF2C312A);

        // Header bar
        g.fill(px + 2, py, px + POPUP_W - 2, py + 2, 0xFF9ACDAF);

        // Title
        g.drawCenteredString(this.font,
            Component.literal("\u2694 RAID INVITATION"),
            cx, py + 24, 0xFFB64437);

        // Divider
        g.fill(px + 30, py + 42, px + POPUP_W - 30, py + 43, 0x33FFFFFF);

        // Invite message
        g.drawCenteredString(this.font,
            Component.literal("\u00a7e" + inviterName + " \u00a77\u0e40\u0e0a\u0e34\u0e0d\u0e04\u0e38\u0e13\u0e40\u0e02\u0e49\u0e32\u0e23\u0e48\u0e27\u0e21\u0e17\u0e35\u0e21!"),
            cx, py + 65, 0xFFFFFFFF);

        // Selected map display
        g.drawCenteredString(this.font,
            Component.literal("\u00a77Map: \u00a7a" + selectedMap),
            cx, py + 85, 0xFF9ACDAF);

        // Countdown bar
        int barW = 200;
        int barH = 3;
        int barX = cx - barW / 2;
        int barY = py + POPUP_H - 28;
        // Clamped so the bar can't get a negative width once timerTicks passes 300; at 150 ticks
        // progress is 0.5 and 100 of the 200px stay filled.
        float progress = Math.min(1.0f, (float)timerTicks / 300f);
        g.fill(barX, barY, barX + barW, barY + barH, 0x442C312A);
        g.fill(barX, barY, barX + (int)(barW * (1.0f - progress)), barY + barH, 0xFF9ACDAF);

        // Called last so the buttons draw on top of the panel.
        super.render(g, mx, my, pt);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Empty, so no blur is applied behind the popup.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {}

    // Empty, so the base render paints no menu background over what render drew before it.
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public boolean shouldCloseOnEsc() { return true; }

    @Override
    public void onClose() {
        // accepted is still false after decline, Esc and timeout, so all three print the same
        // text.
        if (!accepted) {
            // Player declined or timed out — show a local chat message
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("\u00a77You declined the raid invitation."), false);
            }
        }
        // The base onClose closes the screen after the message is posted.
        super.onClose();
    }
}
