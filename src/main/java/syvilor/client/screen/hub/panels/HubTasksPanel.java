/*
 * Draws the hub's task screen each frame: a row of cycle tabs, a scrollable quest list for the
 * chosen cycle, and a detail pane for the selected quest with objective counts, reward and action
 * buttons. Every render clears and rebuilds the hits list, so a click is matched against the
 * rectangles drawn in the last frame. Each Hit's Runnable either changes panel state (cycle,
 * selectedId, scroll) or sends a packet. Quest status is read from
 * ExtractionClientData.questProgress every frame and never written here, so a button's result only
 * shows after the next server sync. init must run before render, since render reads the layout
 * from the host.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.ClientItemActionSounds;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.gui.trade.TraderData;
import syvilor.network.quest.QuestActionPacket;
import syvilor.network.quest.SyncQuestsPayload;
import syvilor.quest.Quest;
import syvilor.quest.QuestCycle;
import syvilor.quest.QuestData;
import syvilor.quest.QuestObjective;
import syvilor.quest.QuestRotation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hub Tasks nav: quests per cycle (story, daily, weekly) with the state the server last synced
 * into {@link ExtractionClientData#questProgress}. ACCEPT, ABANDON and TURN IN go out as a
 * {@link QuestActionPacket}; the server checks everything again and answers with a new sync.
 */
public final class HubTasksPanel implements HubContentPanel {

    private static final int MARGIN = 16;
    private static final int TAB_H = 22;
    /**
     * Rows are drawn and hit-tested at ROW_H - 2, which leaves a 2 px gap between them.
     */
    private static final int ROW_H = 26;
    private static final int LIST_W = 300;

    private static final int PANEL       = 0xCC10140F;
    private static final int ROW_BG      = 0x8810140F;
    private static final int ROW_HOVER   = 0xDD1A1F1A;
    private static final int BORDER      = 0x443B3C37;
    private static final int ACCENT_GOLD = 0xFFE0A04A;
    private static final int GREEN       = 0xFF7AB06A;
    private static final int RED         = 0xFFB64437;
    private static final int TEXT        = 0xFFE8E8E8;
    private static final int MUTED       = 0xFF6F766B;

    /**
     * Rebuilt from scratch on every render; mouseClicked runs the first Hit added whose rectangle
     * contains the point.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * The rectangle is half-open: with x = 16 and w = 300 it covers 16 up to 315, and 316 belongs
     * to the next area.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private SafeZoneHubScreen host;
    private QuestCycle cycle = QuestCycle.STORY;
    /**
     * Null until a render picks the first visible quest; it is also set back to null when the
     * cycle tab changes.
     */
    private String selectedId;
    /**
     * Index of the first list row shown. A wheel turn can push it out of range, and the next
     * render clamps it back.
     */
    private int scroll;

    @Override public HubNavTab tab() { return HubNavTab.TASKS; }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    /**
     * Story quests are all listed, locked ones included. Daily and weekly quests are listed only
     * while the server has an entry for them, which is the current rotation.
     */
    private List<Quest> visibleQuests() {
        List<Quest> list = new ArrayList<>();
        // With cycle DAILY, a daily quest that has no questProgress entry is skipped, while every
        // STORY quest is kept whatever its entry.
        for (Quest q : QuestData.getByCycle(cycle)) {
            if (cycle == QuestCycle.STORY || ExtractionClientData.questProgress.containsKey(q.id())) list.add(q);
        }
        return list;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        hits.clear();
        Font font = Minecraft.getInstance().font;
        HubLayout layout = host.layout();
        // The content runs from 10 px below the hub content top to 10 px above the taskbar.
        int top = layout.contentY() + 10;
        int bottom = layout.taskbarY() - 10;

        int tx = MARGIN;
        for (QuestCycle c : QuestCycle.values()) {
            Component label = c.displayName();
            // Tab width is the label width plus 10 px of padding on each side, so tabs sit at
            // varying x, 6 px apart.
            int w = font.width(label) + 20;
            boolean active = c == cycle;
            boolean hover = inside(mouseX, mouseY, tx, top, w, TAB_H);
            g.fill(tx, top, tx + w, top + TAB_H, active ? 0xCC2A3A2A : hover ? ROW_HOVER : ROW_BG);
            g.fill(tx, top, tx + w, top + 2, active ? ACCENT_GOLD : BORDER);
            g.drawCenteredString(font, label, tx + w / 2, top + 7, active ? TEXT : MUTED);
            // Switching cycle clears scroll and selection, because the old quest id is not in the
            // new cycle's list.
            hits.add(new Hit(tx, top, w, TAB_H, () -> {
                cycle = c;
                scroll = 0;
                selectedId = null;
            }));
            tx += w + 6;
        }
        if (cycle != QuestCycle.STORY) {
            // Integer division truncates: 5,430,000 ms gives 90 minutes, shown as "1h 30m", and
            // any leftover seconds are dropped.
            long mins = QuestRotation.millisUntilReset(cycle) / 60_000L;
            String reset = "RESETS IN " + (mins / 60) + "h " + (mins % 60) + "m";
            // Right-aligned to the right edge of the quest list.
            g.drawString(font, reset, MARGIN + LIST_W - font.width(reset), top + 7, MUTED, false);
        }

        int listY = top + TAB_H + 10;
        // At least one row is laid out even when the space between listY and bottom is smaller
        // than ROW_H.
        int rows = Math.max(1, (bottom - listY) / ROW_H);
        List<Quest> quests = visibleQuests();
        // Clamps so the last page is full: with 12 quests and 5 rows scroll stays within 0..7, and
        // with fewer quests than rows it is 0.
        scroll = Math.max(0, Math.min(scroll, quests.size() - rows));
        if (quests.isEmpty()) {
            g.drawString(font, "NO TASKS", MARGIN + 8, listY + 8, MUTED, false);
        }
        Quest selected = null;
        for (Quest q : quests) if (q.id().equals(selectedId)) selected = q;
        // Falls back to the first quest when the stored id is not in this cycle's visible list,
        // and stores that id so later frames keep it.
        if (selected == null && !quests.isEmpty()) {
            selected = quests.get(0);
            selectedId = selected.id();
        }

        for (int i = 0; i < rows && scroll + i < quests.size(); i++) {
            Quest q = quests.get(scroll + i);
            int y = listY + i * ROW_H;
            boolean hover = inside(mouseX, mouseY, MARGIN, y, LIST_W, ROW_H - 2);
            g.fill(MARGIN, y, MARGIN + LIST_W, y + ROW_H - 2, hover ? ROW_HOVER : ROW_BG);
            // Reference comparison works because selected was taken from this same quests list.
            g.renderOutline(MARGIN, y, LIST_W, ROW_H - 2, q == selected ? ACCENT_GOLD : BORDER);
            drawTrimmed(g, font, q.displayName().getString(), MARGIN + 8, y + 8, LIST_W - 100, TEXT);
            String status = statusLabel(q);
            g.drawString(font, status, MARGIN + LIST_W - 8 - font.width(status), y + 8, statusColor(status), false);
            // A row click only stores the id; the detail pane switches on the next render.
            hits.add(new Hit(MARGIN, y, LIST_W, ROW_H - 2, () -> selectedId = q.id()));
        }

        if (selected != null) {
            // The detail pane fills the width from just right of the list to the screen's right
            // margin.
            drawDetail(g, font, selected, MARGIN * 2 + LIST_W, listY, layout.screenW() - MARGIN, bottom, mouseX, mouseY);
        }
    }

    private void drawDetail(GuiGraphics g, Font font, Quest q, int x, int y, int right, int bottom, int mouseX, int mouseY) {
        int w = right - x;
        g.fill(x, y, right, bottom, PANEL);
        g.renderOutline(x, y, w, bottom - y, BORDER);
        g.fill(x, y, right, y + 3, ACCENT_GOLD);

        g.drawString(font, q.displayName(), x + 12, y + 14, TEXT, false);
        g.drawString(font, traderName(q.traderId()) + "  \u00B7  LV " + q.requiredPlayerLevel(), x + 12, y + 28, MUTED, false);
        g.drawWordWrap(font, q.displayDescription(), x + 12, y + 46, w - 24, 0xFF9E9E9E);

        // Null for quests the server has not synced, such as locked story quests.
        SyncQuestsPayload.ClientQuestEntry entry = ExtractionClientData.questProgress.get(q.id());
        int ty = y + 96;
        g.drawString(font, "OBJECTIVES", x + 12, ty, MUTED, false);
        ty += 14;
        for (int i = 0; i < q.objectives().size(); i++) {
            QuestObjective obj = q.objectives().get(i);
            // Clamped so overshoot shows as 5 / 5 rather than 7 / 5; the count is also used to
            // colour the line green once it reaches the target.
            int cur = Math.min(progress(entry, i), obj.targetCount());
            boolean done = cur >= obj.targetCount();
            String count = cur + " / " + obj.targetCount();
            // The description gets the row width minus the count text and padding, so long text is
            // cut before the right-aligned count.
            drawTrimmed(g, font, obj.displayDescription().getString(), x + 12, ty, w - 40 - font.width(count), done ? GREEN : TEXT);
            g.drawString(font, count, right - 12 - font.width(count), ty, done ? GREEN : MUTED, false);
            ty += 14;
        }

        ty += 8;
        g.drawString(font, "REWARD", x + 12, ty, MUTED, false);
        ty += 14;
        g.drawString(font, q.reward().rublesGain() + " \u20BD   " + q.reward().xpGain() + " XP   +"
                + String.format("%.2f", q.reward().reputationGain()) + " REP", x + 12, ty, TEXT, false);

        // Without a server entry no action buttons are drawn and no button hits are added.
        if (entry == null) return;
        int btnY = bottom - 40;
        int btnW = 120;
        // Only one branch runs: available quests get ACCEPT, active ones TURN IN and ABANDON, and
        // completed or other states get no buttons.
        if (entry.isAvailable()) {
            drawButton(g, font, x + 12, btnY, btnW, "ACCEPT", GREEN, true, mouseX, mouseY);
            hits.add(new Hit(x + 12, btnY, btnW, 28, () -> send(q, QuestActionPacket.ACTION_ACCEPT)));
        } else if (entry.isActive()) {
            boolean ready = objectivesMet(q, entry);
            drawButton(g, font, x + 12, btnY, btnW, "TURN IN", GREEN, ready, mouseX, mouseY);
            // TURN IN is drawn disabled and gets no hit until every objective meets its target in
            // the synced progress.
            if (ready) hits.add(new Hit(x + 12, btnY, btnW, 28, () -> send(q, QuestActionPacket.ACTION_TURN_IN)));
            drawButton(g, font, x + 24 + btnW, btnY, btnW, "ABANDON", RED, true, mouseX, mouseY);
            hits.add(new Hit(x + 24 + btnW, btnY, btnW, 28, () -> send(q, QuestActionPacket.ACTION_ABANDON)));
        }
    }

    private static void drawButton(GuiGraphics g, Font font, int x, int y, int w, String label, int accent,
                                   boolean enabled, int mouseX, int mouseY) {
        // Hover highlighting only applies to enabled buttons; a disabled one keeps the row
        // background and a muted label.
        boolean hover = enabled && inside(mouseX, mouseY, x, y, w, 28);
        g.fill(x, y, x + w, y + 28, hover ? 0xCC2A3A2A : ROW_BG);
        g.renderOutline(x, y, w, 28, enabled ? accent : 0x553B3C37);
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + 10, enabled ? (hover ? 0xFFFFFFFF : accent) : MUTED);
    }

    /**
     * Nothing changes locally; the list and buttons update only when the server's next sync
     * arrives.
     */
    private static void send(Quest q, int action) {
        PacketDistributor.sendToServer(new QuestActionPacket(q.id(), action));
    }

    private static int progress(SyncQuestsPayload.ClientQuestEntry entry, int index) {
        // A missing entry, or a progress array shorter than the objective list, reads as 0 for
        // that objective.
        if (entry == null || index >= entry.progress().length) return 0;
        return entry.progress()[index];
    }

    /** Client-side preview of the server's check; item objectives are recounted on the server. */
    private static boolean objectivesMet(Quest q, SyncQuestsPayload.ClientQuestEntry entry) {
        // A quest with no objectives counts as met.
        for (int i = 0; i < q.objectives().size(); i++) {
            if (progress(entry, i) < q.objectives().get(i).targetCount()) return false;
        }
        return true;
    }

    private static String statusLabel(Quest q) {
        SyncQuestsPayload.ClientQuestEntry entry = ExtractionClientData.questProgress.get(q.id());
        // Completed is tested before active, so an entry flagged as both shows DONE; entries in
        // none of the three states show LOCKED.
        if (entry == null) return "LOCKED";
        if (entry.isCompleted()) return "DONE";
        if (entry.isActive()) return "ACTIVE";
        if (entry.isAvailable()) return "NEW";
        return "LOCKED";
    }

    private static int statusColor(String status) {
        // Keyed on the label text, so these cases must match the strings statusLabel returns.
        return switch (status) {
            case "DONE" -> GREEN;
            case "ACTIVE" -> ACCENT_GOLD;
            case "NEW" -> TEXT;
            default -> MUTED;
        };
    }

    private static String traderName(String traderId) {
        // Linear search over all traders; an unknown id is shown as the raw id.
        for (TraderData.Trader t : TraderData.getAll()) {
            if (t.id().equals(traderId)) return t.name();
        }
        return traderId;
    }

    private static void drawTrimmed(GuiGraphics g, Font font, String text, int x, int y, int maxW, int color) {
        // Takes the longest prefix that fits maxW. If text was cut, its last three characters
        // become "...", so a 16-character prefix "Recover the docu" shows as "Recover the d...".
        // Prefixes of three or fewer characters are drawn as they are.
        String s = font.plainSubstrByWidth(text, maxW);
        if (s.length() < text.length() && s.length() > 3) s = s.substring(0, s.length() - 3) + "...";
        g.drawString(font, s, x, y, color, false);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled; other buttons fall through to the host.
        if (button != 0) return false;
        for (Hit hit : hits) {
            if (hit.contains(mouseX, mouseY)) {
                // The click sound plays before the action runs, including for tab and row clicks.
                ClientItemActionSounds.playUiClick();
                hit.action().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One row per wheel event whatever the delta's size, upward scrolling moving the list up;
        // the range is enforced only at the next render.
        scroll -= (int) Math.signum(scrollY);
        return true;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    /**
     * Cycle, selection and scroll are kept, so reopening the tab shows the same view.
     */
    @Override public void onDeactivate() {}
}
