/*
 * Draws the skills tab each frame and reacts to clicks and scrolling. render clears the hit list
 * and lays out a row of category buttons, a list of the skills the current filter allows, and a
 * detail card for the selected skill on the right, adding a hit rectangle for each button and row.
 * Clicks change filter, selected and scroll, which the next render reads; scrolling only nudges
 * scroll and leaves the bounds to render. Levels and XP are read from SkillsClientData at draw
 * time, so the panel keeps no copy of them.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.ClientItemActionSounds;
import syvilor.client.SkillsClientData;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.skill.Skill;
import syvilor.skill.SkillCategory;
import syvilor.skill.SkillData;
import syvilor.skill.SkillEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Hub Skills nav: category filter, a scrolling list of skills with level and XP bar from
 * {@link SkillsClientData} (filled by SyncSkillsPacket), and a detail card for the selected skill.
 */
public final class HubSkillsPanel implements HubContentPanel {

    /**
     * MARGIN separates the screen edge, the list and the detail card; ROW_H includes a 2-pixel
     * gap, since rows are drawn ROW_H - 2 tall.
     */
    private static final int MARGIN = 16;
    private static final int FILTER_H = 22;
    private static final int ROW_H = 30;
    private static final int DETAIL_W = 240;

    private static final int PANEL       = 0xCC10140F;
    private static final int ROW_BG      = 0x8810140F;
    private static final int ROW_HOVER   = 0xDD1A1F1A;
    private static final int BORDER      = 0x443B3C37;
    private static final int ACCENT_GOLD = 0xFFE0A04A;
    private static final int TEXT        = 0xFFE8E8E8;
    private static final int MUTED       = 0xFF6F766B;

    /**
     * Rebuilt by every render and read by mouseClicked, so clicks match the last drawn frame.
     */
    private final List<Hit> hits = new ArrayList<>();

    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private SafeZoneHubScreen host;
    /** Null shows every category. */
    private SkillCategory filter;
    /**
     * Starts at the first Skill constant, so Skill must declare at least one; changing the filter
     * does not reset it, so the detail card can show a skill hidden from the list.
     */
    private Skill selected = Skill.values()[0];
    /** Rows scrolled off the top; render clamps it. */
    private int scroll;

    @Override public HubNavTab tab() { return HubNavTab.SKILLS; }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    /**
     * Keeps Skill declaration order.
     */
    private List<Skill> visibleSkills() {
        List<Skill> list = new ArrayList<>();
        for (Skill s : Skill.values()) {
            if (filter == null || s.category == filter) list.add(s);
        }
        return list;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        hits.clear();
        Font font = Minecraft.getInstance().font;
        HubLayout layout = host.layout();
        int top = layout.contentY() + 10;
        int bottom = layout.taskbarY() - 10;

        // ── Category filter ──────────────────────────────────────────────────
        int fx = MARGIN;
        // Each call returns the x where the next button starts, chaining ALL and then every
        // category from left to right.
        fx = drawFilter(g, font, fx, top, "ALL", null, MUTED, mouseX, mouseY);
        for (SkillCategory c : SkillCategory.values()) {
            fx = drawFilter(g, font, fx, top, c.displayName.toUpperCase(), c, c.color, mouseX, mouseY);
        }

        // ── Skill list ───────────────────────────────────────────────────────
        int listX = MARGIN;
        int listY = top + FILTER_H + 10;
        // Three margins (left, between list and card, right) plus the card width come off: with
        // screenW 800 that leaves 800 - 48 - 240 = 512.
        int listW = layout.screenW() - MARGIN * 3 - DETAIL_W;
        // Whole rows only, and at least one even if the space is smaller; 310 pixels of space
        // gives 10 rows.
        int rows = Math.max(1, (bottom - listY) / ROW_H);
        List<Skill> skills = visibleSkills();
        // The highest start is size - rows: 12 skills and 10 rows give a max scroll of 2. When the
        // list fits, size - rows is negative and the outer max pins scroll to 0.
        scroll = Math.max(0, Math.min(scroll, skills.size() - rows));

        SkillData data = SkillsClientData.get();
        // Stops at whichever comes first, the visible row count or the end of the list.
        for (int i = 0; i < rows && scroll + i < skills.size(); i++) {
            Skill s = skills.get(scroll + i);
            int y = listY + i * ROW_H;
            // The hover test leaves out the 2-pixel gap, matching the filled area and the row's
            // hit box.
            boolean hover = mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW_H - 2;
            g.fill(listX, y, listX + listW, y + ROW_H - 2, hover ? ROW_HOVER : ROW_BG);
            g.renderOutline(listX, y, listW, ROW_H - 2, s == selected ? ACCENT_GOLD : BORDER);
            // A 3-pixel strip on the left in the skill's category colour.
            g.fill(listX, y, listX + 3, y + ROW_H - 2, s.category.color);
            g.blit(icon(s), listX + 8, y + 6, 0.0F, 0.0F, 16, 16, 16, 16);
            g.drawString(font, s.displayName, listX + 30, y + 5, TEXT, false);

            int level = SkillsClientData.level(s);
            // From ELITE_LEVEL up, the level number is replaced by ELITE in gold.
            String lv = level >= SkillEffects.ELITE_LEVEL ? "ELITE" : "LV " + level;
            // Right-aligned with a 10-pixel inset by subtracting the text width.
            g.drawString(font, lv, listX + listW - 10 - font.width(lv), y + 5, level >= SkillEffects.ELITE_LEVEL ? ACCENT_GOLD : MUTED, false);
            drawXpBar(g, listX + 30, y + 18, listW - 40, s);
            // A click only changes selected; the gold outline and the detail card follow on the
            // next render.
            hits.add(new Hit(listX, y, listW, ROW_H - 2, () -> selected = s));
        }

        // The card sits MARGIN from the right edge and runs from the list top down to bottom.
        drawDetail(g, font, layout.screenW() - MARGIN - DETAIL_W, listY, bottom, data);
    }

    private int drawFilter(GuiGraphics g, Font font, int x, int y, String label, SkillCategory cat, int color,
                           int mouseX, int mouseY) {
        // Width is the label plus 8 pixels of padding on each side.
        int w = font.width(label) + 16;
        // Reference comparison works because cat is an enum constant, or null for ALL.
        boolean active = filter == cat;
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + FILTER_H;
        g.fill(x, y, x + w, y + FILTER_H, active ? 0xCC2A3A2A : hover ? ROW_HOVER : ROW_BG);
        g.fill(x, y, x + w, y + 2, active ? color : BORDER);
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + 7, active ? TEXT : MUTED);
        // A new filter resets scroll to 0 so the new, possibly shorter list starts at its top.
        hits.add(new Hit(x, y, w, FILTER_H, () -> {
            filter = cat;
            scroll = 0;
        }));
        // Leaves a 6-pixel gap before the next button.
        return x + w + 6;
    }

    /** An empty bar at max level, where xpForNextLevel is 0. */
    private static void drawXpBar(GuiGraphics g, int x, int y, int w, Skill s) {
        // The fill fraction is XP into the level over XP needed: 30 of 120 on a 200-wide bar fills
        // 50 pixels. When need is not positive the fraction is 1.
        int need = SkillsClientData.xpForNextLevel(s);
        float frac = need > 0 ? SkillsClientData.xpIntoLevel(s) / (float) need : 1.0F;
        // The dark track is drawn first, then the coloured fill over it.
        g.fill(x, y, x + w, y + 4, 0xFF1A1C1A);
        g.fill(x, y, x + Math.round(w * frac), y + 4, s.category.color);
    }

    private void drawDetail(GuiGraphics g, Font font, int x, int y, int bottom, SkillData data) {
        Skill s = selected;
        // Fills down to bottom, so the card grows with screen height while its contents stay at
        // fixed offsets from y.
        g.fill(x, y, x + DETAIL_W, bottom, PANEL);
        g.renderOutline(x, y, DETAIL_W, bottom - y, BORDER);
        g.fill(x, y, x + DETAIL_W, y + 3, s.category.color);

        g.blit(icon(s), x + 12, y + 14, 0.0F, 0.0F, 32, 32, 32, 32);
        g.drawString(font, s.displayName, x + 54, y + 16, TEXT, false);
        g.drawString(font, s.category.displayName, x + 54, y + 30, s.category.color, false);

        int level = SkillsClientData.level(s);
        int need = SkillsClientData.xpForNextLevel(s);
        int ty = y + 60;
        g.drawString(font, "LEVEL", x + 12, ty, MUTED, false);
        g.drawString(font, level + " / " + SkillData.MAX_LEVEL, x + 100, ty, TEXT, false);
        ty += 16;
        g.drawString(font, "XP", x + 12, ty, MUTED, false);
        // When need is not positive, MAX is shown in place of the XP figures.
        g.drawString(font, need > 0 ? SkillsClientData.xpIntoLevel(s) + " / " + need : "MAX", x + 100, ty, TEXT, false);
        ty += 16;
        drawXpBar(g, x + 12, ty, DETAIL_W - 24, s);
        ty += 14;
        g.drawString(font, "BONUS", x + 12, ty, MUTED, false);
        // getBonus is scaled by 100 and shown with one decimal: 0.125 shows as +12.5%.
        g.drawString(font, String.format("+%.1f%%", data.getBonus(s) * 100.0F), x + 100, ty, 0xFF7AB06A, false);
        ty += 16;
        g.drawString(font, "AT MAX", x + 12, ty, MUTED, false);
        // maxBonus has no decimals, so 0.25 shows as +25%.
        g.drawString(font, String.format("+%.0f%%", s.maxBonus * 100.0F), x + 100, ty, TEXT, false);
        // The ELITE tag sits 20 pixels below the AT MAX row.
        if (level >= SkillEffects.ELITE_LEVEL) {
            g.drawString(font, "ELITE", x + 12, ty + 20, ACCENT_GOLD, false);
        }
    }

    private static ResourceLocation icon(Skill s) {
        // Icons resolve under the syvilor namespace at the skill's iconPath.
        return ResourceLocation.fromNamespaceAndPath("syvilor", s.iconPath());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; the first matching region in list order runs and
        // the click is consumed.
        if (button != 0) return false;
        for (Hit hit : hits) {
            if (hit.contains(mouseX, mouseY)) {
                ClientItemActionSounds.playUiClick();
                hit.action().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One row per notch; render clamps the result.
        scroll -= (int) Math.signum(scrollY);
        // Scrolling is always consumed, even when the pointer is over the filters or the detail
        // card.
        return true;
    }

    /**
     * Other input is not consumed and falls through to the host.
     */
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public void onDeactivate() {}
}
