/*
 * Draws a two-column profile tab and handles its clicks and wheel input, with the owner supplying
 * the rectangles and the drawing of frames and the model. The owner must call withLeftPanel and
 * withRightPanel before render or the handlers; until then every box is zero-sized, so no hit test
 * ever matches. Each frame, render rebuilds the rows for the current section straight from the
 * client-side data, so new syncs show without any notice. The section, the requested metric, the
 * row scroll and the model angle are this object's only state, and handleClick and handleScroll
 * change them. The leaderboard is requested when its tab opens, when its metric changes and on
 * every frame it is shown.
 */
package syvilor.gui.playerinventory.render;

import syvilor.client.ExtractionClientData;
import syvilor.client.leaderboard.ClientLeaderboardData;
import syvilor.client.leaderboard.ClientProfileData;
import syvilor.gui.trade.TraderData;
import syvilor.leaderboard.LeaderboardMetric;
import syvilor.network.leaderboard.SyncLeaderboardPacket;
import syvilor.reputation.ReputationData;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

/**
 * The Overall tab: on the left the player model (turned with the mouse wheel), name, level and XP
 * bar; on the right the career stats, the trader standings or the leaderboard, picked with three
 * tabs and scrolled with the wheel. The leaderboard's first line switches the metric it is ranked
 * by; a click on a player's line shows that player's profile until its first line is clicked.
 * Panel frames and the model are drawn by the functions the owner passes in.
 */
public class OverallTabRenderer {

    /** Draws a panel frame at (x, y, w, h). */
    @FunctionalInterface
    public interface PanelDrawer {
        void draw(GuiGraphics g, int x, int y, int w, int h);
    }

    /** Draws the player model centred at (cx, cy), turned by rotationDeg, at the given scale. */
    @FunctionalInterface
    public interface PlayerModelDrawer {
        void draw(GuiGraphics g, int cx, int cy, float rotationDeg, int scale, Player player);
    }

    /**
     * Changing the section through handleClick always resets scrollRows to 0, so a short list
     * never opens scrolled past its end.
     */
    private enum Section { STATS, TRADERS, LEADERBOARD }

    /** The left column takes this share of the left rectangle; the right column the rest of the right one. */
    private static final float LEFT_SHARE = 0.35F;
    /**
     * Pixel layout values; drawTab, rowsTop and handleClick all derive their boxes from TAB_W,
     * TAB_H and PAD, so any change moves drawing and clicking together.
     */
    private static final int GAP = 8;
    private static final int TAB_H = 18;
    private static final int TAB_W = 90;
    private static final int ROW_H = 14;
    private static final int PAD = 10;

    private static final int TEXT = 0xFFD9DED6;
    private static final int MUTED = 0xFF8A9288;
    private static final int ACCENT = 0xFFFFB21A;

    private final Font font;
    private final Minecraft minecraft;
    private final PanelDrawer panelDrawer;
    private final PlayerModelDrawer modelDrawer;

    /**
     * Filled by withLeftPanel/withRightPanel; the render and input methods read them and never
     * change them.
     */
    private int leftX, leftY, leftW, leftH;
    private int rightX, rightY, rightW, rightH;

    private Section section = Section.STATS;
    /** The metric the leaderboard is asked for. */
    private LeaderboardMetric metric = ClientLeaderboardData.metric;
    /**
     * Index into rows() of the first drawn row; handleScroll keeps it between 0 and rows().size()
     * - visibleRows().
     */
    private int scrollRows = 0;
    /**
     * Degrees passed to the model drawer; each wheel notch over the left column adds 15.
     */
    private float modelRotation = 180.0F;

    public OverallTabRenderer(Font font, Minecraft minecraft, PanelDrawer panelDrawer, PlayerModelDrawer modelDrawer) {
        this.font = font;
        this.minecraft = minecraft;
        this.panelDrawer = panelDrawer;
        this.modelDrawer = modelDrawer;
    }

    /**
     * Keeps the given x, y and height but only LEFT_SHARE of the width: w = 600 gives leftW =
     * (int) (600 * 0.35) = 210.
     */
    public OverallTabRenderer withLeftPanel(int x, int y, int w, int h) {
        this.leftX = x;
        this.leftY = y;
        this.leftW = (int) (w * LEFT_SHARE);
        this.leftH = h;
        return this;
    }

    /**
     * Skips the left column's share plus GAP. Given the same rectangle x = 30, w = 600: skip = 210
     * + 8 = 218, so rightX = 248 and rightW = 382. Passing one rectangle to both methods therefore
     * places the columns side by side with GAP between them.
     */
    public OverallTabRenderer withRightPanel(int x, int y, int w, int h) {
        int skip = (int) (w * LEFT_SHARE) + GAP;
        this.rightX = x + skip;
        this.rightY = y;
        this.rightW = w - skip;
        this.rightH = h;
        return this;
    }

    /**
     * The mouse position is not used here; hovering has no effect on drawing.
     */
    public void render(GuiGraphics g, int mouseX, int mouseY) {
        renderLeft(g);
        renderRight(g);
    }

    private void renderLeft(GuiGraphics g) {
        panelDrawer.draw(g, leftX, leftY, leftW, leftH);
        Player player = minecraft.player;
        int cx = leftX + leftW / 2;
        if (player != null) {
            g.drawCenteredString(font, player.getName().getString(), cx, leftY + PAD, TEXT);
            // The model scale is a third of the smaller of the column width and the height left
            // after 90 px for the name and XP bar, and at least 20. For example, leftW = 210 and
            // leftH = 400 give min(210, 310) / 3 = 70.
            int scale = Math.max(20, Math.min(leftW, leftH - 90) / 3);
            // The model is anchored 70 px above the column's bottom, which keeps it above the
            // level text and the XP bar.
            modelDrawer.draw(g, cx, leftY + leftH - 70, modelRotation, scale, player);
        }

        int level = ExtractionClientData.playerLevel;
        int from = ReputationData.xpForLevel(level);
        int to = ReputationData.xpForLevel(level + 1);
        // This is the share of the way from this level's XP threshold to the next. If the next
        // threshold is not above this one, the bar counts as full. Example: from = 1000, to =
        // 1500, totalXp = 1250 gives 250 / 500 = 0.5.
        float progress = to > from ? (float) (ExtractionClientData.totalXp - from) / (to - from) : 1.0F;
        // The clamp keeps the fill inside the bar even when totalXp lies outside the [from, to]
        // pair.
        progress = Math.max(0.0F, Math.min(1.0F, progress));

        int barX = leftX + PAD;
        int barW = leftW - PAD * 2;
        int barY = leftY + leftH - 30;
        g.drawString(font, "LEVEL " + level, barX, barY - 12, ACCENT, false);
        // This shows total XP against the next level's threshold, not the XP gained within the
        // current level.
        String xp = ExtractionClientData.totalXp + " / " + to + " XP";
        g.drawString(font, xp, barX + barW - font.width(xp), barY - 12, MUTED, false);
        g.fill(barX, barY, barX + barW, barY + 6, 0xFF1A211B);
        g.fill(barX, barY, barX + (int) (barW * progress), barY + 6, ACCENT);
    }

    private void renderRight(GuiGraphics g) {
        panelDrawer.draw(g, rightX, rightY, rightW, rightH);
        // Tabs start PAD in from the column and step by TAB_W + 4; handleClick uses the same three
        // boxes.
        drawTab(g, rightX + PAD, "STATS", section == Section.STATS);
        drawTab(g, rightX + PAD + TAB_W + 4, "TRADERS", section == Section.TRADERS);
        drawTab(g, rightX + PAD + (TAB_W + 4) * 2, "LEADERBOARD", section == Section.LEADERBOARD);
        // Asks again once the rows are older than the cache keeps them.
        if (section == Section.LEADERBOARD && !ClientProfileData.isOpen()) {
            ClientLeaderboardData.requestIfStale(metric);
        }

        // Fetched before the loop so the bound check and the drawn rows come from the same list.
        List<String[]> rows = rows();
        int top = rowsTop();
        int visible = visibleRows();
        // This draws at most `visible` rows from scrollRows onward, stopping early at the list's
        // end. Labels are left-aligned, and values are right-aligned to the column edge minus PAD.
        for (int i = 0; i < visible && i + scrollRows < rows.size(); i++) {
            String[] row = rows.get(i + scrollRows);
            int y = top + i * ROW_H;
            g.drawString(font, row[0], rightX + PAD, y, MUTED, false);
            g.drawString(font, row[1], rightX + rightW - PAD - font.width(row[1]), y, TEXT, false);
        }
    }

    private void drawTab(GuiGraphics g, int x, String label, boolean active) {
        int y = rightY + PAD;
        g.fill(x, y, x + TAB_W, y + TAB_H, active ? 0xFF4D554C : 0xFF1A211B);
        g.drawCenteredString(font, label, x + TAB_W / 2, y + 5, active ? ACCENT : TEXT);
    }

    private int rowsTop() {
        // The rows start after PAD, the tab strip and another PAD: rightY = 40 gives 78.
        return rightY + PAD + TAB_H + PAD;
    }

    private int visibleRows() {
        // This counts whole rows between rowsTop and the bottom padding, never fewer than 1. For
        // example, rightY = 40 and rightH = 300 give (340 - 10 - 78) / 14 = 18.
        return Math.max(1, (rightY + rightH - PAD - rowsTop()) / ROW_H);
    }

    private static List<String[]> statRows() {
        List<String[]> rows = new ArrayList<>();
        int raids = ExtractionClientData.raidCount;
        int survived = ExtractionClientData.raidSurvivedCount;
        rows.add(new String[]{"Raids", String.valueOf(raids)});
        rows.add(new String[]{"Survived", String.valueOf(survived)});
        rows.add(new String[]{"Left", String.valueOf(ExtractionClientData.raidLeftCount)});
        // The percentage is an integer and truncated: 7 survived of 9 gives 77%. With no raids it
        // shows "-" instead of dividing by zero.
        rows.add(new String[]{"Survival rate", raids > 0 ? (survived * 100 / raids) + "%" : "-"});
        rows.add(new String[]{"Kills", String.valueOf(ExtractionClientData.killsCount)});
        rows.add(new String[]{"Hits", String.valueOf(ExtractionClientData.hitsCount)});
        rows.add(new String[]{"Damage dealt", String.valueOf(ExtractionClientData.damageDealtToBody)});
        rows.add(new String[]{"Damage absorbed by armor", String.valueOf(ExtractionClientData.damageAbsorbedByArmor)});
        rows.add(new String[]{"Ammo used", String.valueOf(ExtractionClientData.ammoUsed)});
        rows.add(new String[]{"Containers searched", String.valueOf(ExtractionClientData.containersSearched)});
        rows.add(new String[]{"Items looted", String.valueOf(ExtractionClientData.itemsLooted)});
        rows.add(new String[]{"Roubles found", String.valueOf(ExtractionClientData.rublesFound)});
        rows.add(new String[]{"HP healed", String.valueOf(ExtractionClientData.hpHealed)});
        rows.add(new String[]{"Limbs lost", String.valueOf(ExtractionClientData.limbsLost)});
        rows.add(new String[]{"Fractures", String.valueOf(ExtractionClientData.fractures)});
        int seconds = ExtractionClientData.playTimeSeconds;
        // Seconds are dropped: 3725 s gives 3725 / 3600 = 1 hour and 3725 / 60 % 60 = 2 minutes,
        // "1h 2m".
        rows.add(new String[]{"Time played", (seconds / 3600) + "h " + (seconds / 60 % 60) + "m"});
        rows.add(new String[]{"Reputation", String.format("%.2f", ExtractionClientData.totalReputation)});
        return rows;
    }

    private List<String[]> rows() {
        // This is the single source of rows for drawing, clicking and the scroll limit, so all
        // three follow the current section and profile state.
        return switch (section) {
            case STATS -> statRows();
            case TRADERS -> traderRows();
            case LEADERBOARD -> ClientProfileData.isOpen() ? profileRows() : leaderboardRows();
        };
    }

    /** The metric switch, then one line per ranked player. */
    private List<String[]> leaderboardRows() {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"< Ranked by >", metric.name().replace('_', ' ')});
        LeaderboardMetric shown = ClientLeaderboardData.metric;
        // Ranks are positions in the order the rows were received, starting at 1.
        int rank = 1;
        for (SyncLeaderboardPacket.Row row : ClientLeaderboardData.rows) {
            rows.add(new String[]{"#" + rank++ + "  " + row.name(), metricValue(shown, row)});
        }
        return rows;
    }

    private static String metricValue(LeaderboardMetric metric, SyncLeaderboardPacket.Row row) {
        return switch (metric) {
            case LEVEL -> String.valueOf(row.level());
            case KILLS -> String.valueOf(row.kills());
            case KILLS_PMC -> String.valueOf(row.killsPmc());
            case KILLS_SCAV -> String.valueOf(row.killsScav());
            case KD -> String.format("%.2f", row.killDeath());
            case RAIDS -> String.valueOf(row.raids());
            case SURVIVAL -> row.raids() > 0 ? (row.survived() * 100 / row.raids()) + "%" : "-";
            case PLAYTIME -> (row.playTimeSeconds() / 3600) + "h " + (row.playTimeSeconds() / 60 % 60) + "m";
        };
    }

    /** A line back to the list, then the player's progression (only the back line while it is on its way). */
    private static List<String[]> profileRows() {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"< Back", ClientProfileData.name});
        ReputationData p = ClientProfileData.progression;
        // Until the progression has arrived, only the back line is listed.
        if (p == null) return rows;
        rows.add(new String[]{"Level", String.valueOf(p.getLevel())});
        rows.add(new String[]{"XP", String.valueOf(p.getXp())});
        rows.add(new String[]{"Raids", String.valueOf(p.getRaidCount())});
        rows.add(new String[]{"Survived", String.valueOf(p.getRaidSurvivedCount())});
        rows.add(new String[]{"Kills", String.valueOf(p.getKillsCount())});
        rows.add(new String[]{"Items looted", String.valueOf(p.getItemsLooted())});
        int seconds = p.getPlayTimeSeconds();
        rows.add(new String[]{"Time played", (seconds / 3600) + "h " + (seconds / 60 % 60) + "m"});
        rows.add(new String[]{"Reputation", String.format("%.2f", p.getReputation())});
        return rows;
    }

    private static List<String[]> traderRows() {
        List<String[]> rows = new ArrayList<>();
        for (TraderData.Trader trader : TraderData.getAll()) {
            // A trader with no synced reputation counts as 0.
            float rep = ExtractionClientData.traderReputations.getOrDefault(trader.id(), 0.0F);
            // The loyalty level computed from reputation is capped at the trader's maximum level.
            int level = Math.min(TraderReputationData.levelFromRep(rep, trader.repReq()), trader.maxLevel());
            rows.add(new String[]{trader.name(), String.format("%.2f  LL%d", rep, level)});
        }
        return rows;
    }

    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        // The box is half-open: left and top edges are inside and right and bottom edges are
        // outside, so adjacent boxes never both match and a zero-sized box never matches.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Switches the right-hand section when one of its tabs is clicked; on the leaderboard, see the class comment. */
    public boolean handleClick(double mouseX, double mouseY) {
        // Tabs are tested first, so they work in every section and also while a profile is open.
        int y = rightY + PAD;
        if (over(mouseX, mouseY, rightX + PAD, y, TAB_W, TAB_H)) {
            section = Section.STATS;
            scrollRows = 0;
            return true;
        }
        if (over(mouseX, mouseY, rightX + PAD + TAB_W + 4, y, TAB_W, TAB_H)) {
            section = Section.TRADERS;
            scrollRows = 0;
            return true;
        }
        if (over(mouseX, mouseY, rightX + PAD + (TAB_W + 4) * 2, y, TAB_W, TAB_H)) {
            section = Section.LEADERBOARD;
            scrollRows = 0;
            // The request is sent at once rather than waiting for the next frame's render.
            ClientLeaderboardData.requestIfStale(metric);
            return true;
        }
        // Clicks outside the row area, or in sections other than the leaderboard, return false so
        // the owner can handle them.
        if (section != Section.LEADERBOARD || !over(mouseX, mouseY, rightX, rowsTop(), rightW, visibleRows() * ROW_H)) {
            return false;
        }
        int line = (int) ((mouseY - rowsTop()) / ROW_H) + scrollRows;
        if (ClientProfileData.isOpen()) {
            // With a profile open, only its back line does anything; other lines are still
            // consumed.
            if (line == 0) ClientProfileData.close();
        } else if (line == 0) {
            LeaderboardMetric[] all = LeaderboardMetric.values();
            // Cycles through the metrics in declaration order and wraps from the last back to the
            // first.
            metric = all[(metric.ordinal() + 1) % all.length];
            scrollRows = 0;
            ClientLeaderboardData.requestIfStale(metric);
        } else if (line - 1 < ClientLeaderboardData.rows.size()) {
            ClientProfileData.open(ClientLeaderboardData.rows.get(line - 1).uuid());
        }
        // Any click inside the leaderboard's row area is consumed, even when it changed nothing.
        return true;
    }

    /** The wheel turns the model over the left panel and scrolls the rows over the right one. */
    public boolean handleScroll(double mouseX, double mouseY, double scrollY) {
        if (over(mouseX, mouseY, leftX, leftY, leftW, leftH)) {
            // Java's % keeps the sign, so turning the other way gives angles between -345 and 0,
            // which the model drawer receives as they are.
            modelRotation = (modelRotation + (float) scrollY * 15.0F) % 360.0F;
            return true;
        }
        if (over(mouseX, mouseY, rightX, rightY, rightW, rightH)) {
            int total = rows().size();
            int max = Math.max(0, total - visibleRows());
            // Each notch moves one row whatever the delta's size, and a positive (upward) scroll
            // moves toward the top. With 30 rows and 18 visible the limit is 12.
            scrollRows = Math.max(0, Math.min(max, scrollRows - (int) Math.signum(scrollY)));
            return true;
        }
        return false;
    }
}
