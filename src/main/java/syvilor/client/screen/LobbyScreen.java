/*
 * Shows a raid lobby whose roster, host, map and countdown come only from the server through
 * updateState. The screen itself only sends LobbyActionPacket requests: CREATE, LEAVE, READY,
 * FORCE_START, CANCEL and KICK. init places the action bar, the copy-name button and the per-slot
 * invite and kick buttons from LobbyLayout, and sends CREATE if no room id has arrived yet. Both
 * updateState and init end in updateButtonStates, which matches labels and visibility to the host,
 * ready and countdown state. buildSquadLineup puts the local player in the middle of five slots;
 * button visibility and the per-frame render context handed to LobbyHudRenderer both use it.
 */
package syvilor.client.screen;

import syvilor.client.screen.lobby.LobbyHudRenderer;
import syvilor.client.screen.lobby.LobbyInviteDropdownRenderer;
import syvilor.client.screen.lobby.LobbyLayout;
import syvilor.client.screen.lobby.LobbyPlayerEntry;
import syvilor.client.screen.lobby.LobbyRenderContext;
import syvilor.client.screen.lobby.LobbyUserBadgeRenderer;
import syvilor.network.lobby.LobbyActionPacket;
import syvilor.network.lobby.LobbyStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class LobbyScreen extends Screen {

    private final LobbyHudRenderer hudRenderer = new LobbyHudRenderer();
    /**
     * One dropdown instance is shared by all five add buttons. It gets the first chance at clicks
     * and scrolls and is drawn last.
     */
    private final LobbyInviteDropdownRenderer inviteDropdown = new LobbyInviteDropdownRenderer();

    /**
     * Fields from here to hostUuid are overwritten together by each updateState. roomId stays null
     * until the first state arrives, which is what makes init send CREATE.
     */
    private UUID roomId;
    private String selectedMap;
    private boolean countdownActive;
    private int countdownSeconds;
    private UUID hostUuid;
    /**
     * Holds the entries in the order the server listed them; only updateState rebuilds it.
     */
    private final List<LobbyPlayerEntry> players = new ArrayList<>();

    private Button readyButton;
    private Button cancelButton;
    private Button leaveButton;
    /**
     * Local copy of the player's own ready flag. A click flips it at once, and updateState then
     * overwrites it from the server's entry for the local player.
     */
    private boolean isReady;

    /**
     * Both arrays are indexed by squad slot 0..4 and stay null until init fills them, which is why
     * updateButtonStates checks each entry.
     */
    private final AddSlotButton[] slotAddButtons = new AddSlotButton[5];
    private final KickSlotButton[] slotKickButtons = new KickSlotButton[5];

    public LobbyScreen(String selectedMap) {
        super(Component.literal("Raid Lobby"));
        this.selectedMap = selectedMap;
    }

    // Opens the lobby with the default map
    public LobbyScreen() { this("Skadowsky"); }

    /**
     * Replaces every lobby field with the server's values and then refreshes the buttons. It may
     * run before init, and updateButtonStates then returns early.
     */
    public void updateState(UUID roomId, String selectedMap, boolean countdownActive, int countdownSeconds,
                            UUID hostUuid, List<LobbyStatePayload.PlayerInfo> infos) {
        this.roomId = roomId;
        this.selectedMap = selectedMap;
        this.countdownActive = countdownActive;
        this.countdownSeconds = countdownSeconds;
        this.hostUuid = hostUuid;
        this.players.clear();
        for (LobbyStatePayload.PlayerInfo info : infos) {
            players.add(new LobbyPlayerEntry(info.uuid(), info.name(), info.level(), info.faction(),
                    info.isHost(), info.ready(), info.wasInvited()));
            // With no local player the comparison is against null and never matches. If the local
            // player is missing from infos, isReady keeps its previous value.
            if (info.uuid().equals(Minecraft.getInstance().player != null
                    ? Minecraft.getInstance().player.getUUID() : null)) {
                this.isReady = info.ready();
            }
        }
        updateButtonStates();
    }

    @Override
    protected void init() {
        super.init();
        // init runs again whenever the screen is re-initialised. Once a state has set roomId,
        // later runs no longer request a new room.
        if (roomId == null) {
            sendAction("CREATE", null, selectedMap, false);
        }

        LobbyLayout layout = LobbyLayout.compute(width, height);

        // --- Action bar buttons (bottom) ---
        int btnCenterY = layout.actionBarY() + (layout.actionBarH() - 30) / 2;

        int leaveX = layout.actionBarX() + 12;
        leaveButton = TarkovButton.tarkovBuilder(Component.literal("LEAVE"),
                        (b) -> { sendAction("LEAVE", null, null, false); onClose(); })
                .bounds(leaveX, btnCenterY, 110, 30).build();

        int readyX = layout.centerX() - 70;
        // The same widget doubles as the host's START RAID button: the host sends FORCE_START, and
        // everyone else toggles readiness. updateButtonStates sets the label.
        readyButton = TarkovButton.tarkovBuilder(Component.literal("READY"), (b) -> {
                    boolean isHost = Minecraft.getInstance().player != null
                            && Minecraft.getInstance().player.getUUID().equals(hostUuid);
                    if (isHost) {
                        sendAction("FORCE_START", null, null, false);
                    } else {
                        // The flag is flipped before sending so the packet carries the new value;
                        // the next updateState confirms or overrides it.
                        isReady = !isReady;
                        sendAction("READY", null, null, isReady);
                    }
                })
                .bounds(readyX, btnCenterY, 140, 30).build();

        addRenderableWidget(readyButton);
        addRenderableWidget(leaveButton);

        // Right-aligns the 110-wide cancel button with a 12-pixel margin, mirroring the leave
        // button on the left.
        int cancelX = layout.actionBarX() + layout.actionBarW() - 12 - 110;
        cancelButton = TarkovButton.tarkovBuilder(Component.literal("CANCEL"),
                        (b) -> sendAction("CANCEL", null, null, false))
                .bounds(cancelX, btnCenterY, 110, 30).build();
        // Starts hidden; updateButtonStates shows it only to the host while a countdown runs.
        cancelButton.visible = false;
        addRenderableWidget(cancelButton);

        addCopyNameButton(layout);

        // ----* Invite/Kick slot buttons *----
        int modelY = layout.squadRowY();
        // The add button is centred on the slot: slotX 200 gives a 44-wide box from 178 to 222, 10
        // pixels below the model row. The 20-pixel kick button sits to the right of centre and 5
        // pixels above the row.
        for (int slot = 0; slot < 5; slot++) {
            int slotX = layout.slotCenterX(slot);

            int btnX = slotX - 22;
            int btnY = modelY + 10;
            slotAddButtons[slot] = new AddSlotButton(slot, btnX, btnY, 44, 44);
            addRenderableWidget(slotAddButtons[slot]);

            int kickX = slotX + 20;
            int kickY = modelY - 5;
            slotKickButtons[slot] = new KickSlotButton(kickX, kickY, 20, 20);
            addRenderableWidget(slotKickButtons[slot]);
        }

        // Applies any state that arrived before the widgets existed.
        updateButtonStates();
    }

    private void addCopyNameButton(LobbyLayout layout) {
        // Centres the 22-pixel chip in the header and lays the badge out from 16 pixels inside the
        // right edge. The COPY button is placed on the badge's copy area.
        int chipY = layout.headerY() + (layout.headerH() - 22) / 2;
        int rightEdge = width - 16;
        LobbyUserBadgeRenderer.Layout badge = LobbyUserBadgeRenderer.compute(
                font, LobbyUserBadgeRenderer.localUsername(minecraft), rightEdge, chipY);
        addRenderableWidget(TarkovButton.tarkovBuilder(Component.literal("COPY"),
                        (b) -> LobbyUserBadgeRenderer.copyUsername(minecraft))
                .bounds(badge.copyX(), badge.copyY(), 44, 22).build());
    }

    private void updateButtonStates() {
        // updateState can run before init, when no buttons exist yet.
        if (readyButton == null) return;
        UUID myUuid = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID() : null;
        boolean isHost = myUuid != null && myUuid.equals(hostUuid);
        if (isHost) {
            // Only non-host players are checked. A host alone in a non-empty roster gets an empty
            // stream, allMatch returns true, and START RAID is enabled. An empty roster keeps it
            // disabled.
            boolean allReady = !players.isEmpty()
                    && players.stream().filter(p -> !p.isHost()).allMatch(LobbyPlayerEntry::ready);
            readyButton.setMessage(Component.literal("START RAID"));
            // A running countdown locks the button for host and others alike.
            readyButton.active = !countdownActive && allReady;
        } else {
            readyButton.setMessage(Component.literal(isReady ? "READY" : "NOT READY"));
            readyButton.active = !countdownActive;
        }
        cancelButton.visible = countdownActive && isHost;

        // Slot button visibility
        java.util.List<LobbyPlayerEntry> ordered = myUuid != null ? buildSquadLineup(myUuid) : null;
        for (int i = 0; i < 5; i++) {
            if (slotAddButtons[i] != null) {
                boolean slotTaken = ordered != null && ordered.get(i) != null;
                slotAddButtons[i].visible = !slotTaken && !countdownActive;
            }
            if (slotKickButtons[i] != null) {
                boolean slotHasOther = ordered != null && ordered.get(i) != null
                        && !ordered.get(i).uuid().equals(myUuid);
                slotKickButtons[i].visible = isHost && slotHasOther && !countdownActive;
                // targetUuid changes only when the slot holds another player; otherwise it keeps
                // its last value while the button is hidden.
                if (slotHasOther) slotKickButtons[i].targetUuid = ordered.get(i).uuid();
            }
        }
    }

    /**
     * KICK passes the target player's UUID in targetRoomId; every other call passes null there.
     */
    private void sendAction(String action, UUID targetRoomId, String mapName, boolean ready) {
        PacketDistributor.sendToServer(new LobbyActionPacket(action, targetRoomId, mapName, ready));
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Squad lineup: local player in center slot 2, others fill remaining slots
    // ──────────────────────────────────────────────────────────────────────────

    private java.util.List<LobbyPlayerEntry> buildSquadLineup(UUID myUuid) {
        // Starts with five null slots so set(index) works for every slot and empty slots stay
        // null.
        java.util.List<LobbyPlayerEntry> ordered = new java.util.ArrayList<>(5);
        for (int i = 0; i < 5; i++) ordered.add(null);

        // Stays -1 if the local player is not in the roster, leaving slot 2 empty.
        int localIdx = -1;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).uuid().equals(myUuid)) {
                ordered.set(2, players.get(i));
                localIdx = i;
                break;
            }
        }

        // The other players fill slots 0 and 1, then 3 and 4, in roster order; players beyond four
        // others are dropped. For roster [A, me, B, C]: A goes to 0, B to 1, me to 2, C to 3, and
        // slot 4 stays null.
        int leftSlot = 0, rightSlot = 3;
        for (int i = 0; i < players.size(); i++) {
            if (i == localIdx) continue;
            LobbyPlayerEntry p = players.get(i);
            if (leftSlot < 2) {
                ordered.set(leftSlot, p);
                leftSlot++;
            } else if (rightSlot < 5) {
                ordered.set(rightSlot, p);
                rightSlot++;
            }
        }
        return ordered;
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Rendering
    // ──────────────────────────────────────────────────────────────────────────

    private LobbyRenderContext buildRenderContext(float partialTick) {
        // Without a local player the HUD still gets a five-slot list, all empty.
        UUID localUuid = minecraft != null && minecraft.player != null
                ? minecraft.player.getUUID() : null;
        java.util.List<LobbyPlayerEntry> ordered;
        if (localUuid != null) {
            ordered = buildSquadLineup(localUuid);
        } else {
            ordered = new java.util.ArrayList<>(5);
            for (int i = 0; i < 5; i++) ordered.add(null);
        }
        // Counts every ready entry, the host included when the host's flag is set.
        int readyCount = (int) players.stream().filter(LobbyPlayerEntry::ready).count();
        return new LobbyRenderContext(minecraft, font,
                LobbyLayout.compute(width, height),
                selectedMap, countdownActive, countdownSeconds, hostUuid,
                localUuid, ordered, players.size(), readyCount, partialTick);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The HUD is drawn first, then the widgets via super.render, then the dropdown so it
        // covers them.
        hudRenderer.render(g, buildRenderContext(partialTick));
        super.render(g, mouseX, mouseY, partialTick);
        // Dropdown renders on top of everything, after all widgets
        inviteDropdown.render(g, font, mouseX, mouseY);
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty so no blur is applied over the HUD.
     */
    @Override protected void renderBlurredBackground(float partialTick) {}
    // Empty, so the base render paints no menu background over what render drew before it.
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    /**
     * Esc does nothing; the screen is left through the LEAVE button.
     */
    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void onClose() {
        // Tells the server the player left, then replaces this screen with the hub.
        sendAction("LEAVE", null, null, false);
        SafeZoneHubScreen.openHome(minecraft);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // An open dropdown consumes the scroll before any widget sees it.
        if (inviteDropdown.handleScroll(scrollY)) return true;
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A click the dropdown does not handle falls through to the normal widgets.
        if (inviteDropdown.isOpen() && inviteDropdown.handleClick(mx, my, font)) {
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Inner widgets
    // ──────────────────────────────────────────────────────────────────────────

    /** "+" invite button per squad slot. Opens the shared dropdown on click. */
    private class AddSlotButton extends Button {
        public final int slotIndex;

        public AddSlotButton(int slotIndex, int x, int y, int w, int h) {
            // The press handler is a no-op because onPress is overridden.
            super(x, y, w, h, Component.literal("+"), btn -> {}, DEFAULT_NARRATION);
            this.slotIndex = slotIndex;
        }

        @Override
        public void onPress() {
            // Opens the shared dropdown directly below this button at the same width and tells it
            // which slot it serves.
            inviteDropdown.open(slotIndex, getX(), getY() + getHeight(),
                    getWidth(), font);
        }

        @Override
        public void playDownSound(SoundManager handler) {
            handler.play(SimpleSoundInstance.forUI(syvilor.sounds.ModSounds.BUTTON_CLICK.get(), 1.0f));
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            if (!visible) return;
            // Counts as open only when the dropdown belongs to this slot, so other add buttons
            // keep the plain look.
            boolean isOpen = inviteDropdown.isOpen() && inviteDropdown.getActiveSlot() == slotIndex;
            boolean hovered = isHoveredOrFocused();
            int cx = getX() + getWidth() / 2;
            int cy = getY() + getHeight() / 2;

            // Dark background with thin border, highlighted when hovered or open
            int bg     = (isOpen || hovered) ? 0xDD2A3A2A : 0xCC1A1C1A;
            int border = (isOpen || hovered) ? 0xFFE0A04A : 0xFF3A4034;
            g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), bg);
            g.renderOutline(getX(), getY(), getWidth(), getHeight(), border);

            // Draw + shape, white when hovered or open
            int sizeLine = 12;
            int thickness = 2;
            int colorLine = (isOpen || hovered) ? 0xFFFFFFFF : 0xFF9ACDAF;
            if (isOpen) {
                // Draw chevron caret
                g.drawCenteredString(font, Component.literal("^"), cx, cy - 4, colorLine);
            } else {
                // Draws a plus centred on (cx, cy): a bar 13 wide and 3 high (cx-6 to cx+7, cy-1
                // to cy+2) and a bar 3 wide and 13 high.
                g.fill(cx - sizeLine/2, cy - thickness/2, cx + sizeLine/2 + 1, cy + thickness/2 + 1, colorLine);
                g.fill(cx - thickness/2, cy - sizeLine/2, cx + 2, cy + sizeLine/2 + 1, colorLine);
            }

            if (hovered && !isOpen) {
                g.drawCenteredString(font, Component.literal("INVITE"), cx, cy + 9, 0x88FFFFFF);
            }
        }
    }

    /** "KICK" button shown on other players' cards in your squad. Host only. */
    private class KickSlotButton extends Button {
        /**
         * Set by updateButtonStates. While it is null, pressing sends nothing.
         */
        public UUID targetUuid;

        public KickSlotButton(int x, int y, int w, int h) {
            super(x, y, w, h, Component.literal("X"), btn -> {}, DEFAULT_NARRATION);
        }

        @Override
        public void onPress() {
            if (targetUuid != null) sendAction("KICK", targetUuid, null, false);
        }

        @Override
        public void playDownSound(SoundManager handler) {
            handler.play(SimpleSoundInstance.forUI(syvilor.sounds.ModSounds.BUTTON_CLICK.get(), 1.0f));
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            if (!visible) return;
            boolean hovered = isHoveredOrFocused();
            int bg     = hovered ? 0xDDB64437 : 0xCC2A1A1A; // Dark red/crimson
            int border = hovered ? 0xFFE06050 : 0xFF5A3028; // Bright crimson/red

            g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), bg);
            g.renderOutline(getX(), getY(), getWidth(), getHeight(), border);

            String label = hovered ? "KICK" : "X";
            int color = hovered ? 0xFFFFFFFF : 0xFFE06050;

            g.drawCenteredString(font, Component.literal(label),
                    getX() + getWidth() / 2, getY() + getHeight() / 2 - 4,
                    color);
        }
    }
}
