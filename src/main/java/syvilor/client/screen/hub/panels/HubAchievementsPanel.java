/*
 * Draws a scrollable, filterable list of achievement cards from a fixed category list built once
 * when the class loads. render draws the header, five filter tabs, then a clipped list of category
 * headers and cards shifted by scrollOffset, then a scroll bar and a summary of all achievements.
 * mouseClicked and mouseScrolled recompute the same tab and list geometry as render to hit-test
 * tabs and clamp scrolling, so a layout change has to be made in all three places. init must run
 * before render or any input, because the host supplies the layout; activeTab and scrollOffset are
 * the only mutable state, and switching tabs resets the scroll to the top.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Achievements panel for the SafeZone hub.
 *
 * Displays achievements grouped by category with progress tracking and rewards.
 * Categories: COMBAT, RAIDS, EXPLORE, SPECIAL.
 */
public final class HubAchievementsPanel implements HubContentPanel {

	/**
	 * Set by init; render and both mouse handlers read its layout, so they assume init has already
	 * run.
	 */
	private SafeZoneHubScreen host;

	// ── Color constants ──────────────────────────────────────────────────
	private static final int TIER_BRONZE    = 0xFFCD7F32;  // Bronze
	private static final int TIER_SILVER    = 0xFFC0C0C0;  // Silver
	private static final int TIER_GOLD      = 0xFFFFD700;  // Gold
	private static final int TIER_DIAMOND   = 0xFFB9F2FF;  // Diamond

	// ── Layout ───────────────────────────────────────────────────────────
	private static final int LIST_X = 60;
	/**
	 * The list spans x 60 to 720, and the scroll bar is drawn 4 px past its right edge.
	 */
	private static final int LIST_W = 660;
	private static final int CAT_HEADER_H = 36;
	/**
	 * Each card takes 72 + 4 = 76 px of scroll height; the height sums in render and mouseScrolled
	 * both use this same pitch.
	 */
	private static final int ACHIEVEMENT_CARD_H = 72;
	private static final int CARD_GAP = 4;
	private static final int TAB_H = 28;
	private static final int SCROLL_BAR_W = 4;

	// ── Color palette ────────────────────────────────────────────────────
	private static final int COLOR_BG           = 0xCC10140F;
	private static final int COLOR_BG_HOVER     = 0xDD1A1F1A;
	private static final int COLOR_BG_COMPLETED = 0xCC0D1810;
	private static final int COLOR_BORDER       = 0x553B3C37;
	private static final int COLOR_TEXT_MAIN    = 0xFFE8E8E8;
	private static final int COLOR_TEXT_MUTED   = 0xFF6F766B;
	private static final int COLOR_TEXT_ACCENT  = 0xFFC8C8C8;
	private static final int COLOR_TEXT_DONE    = 0xFF7AB06A;
	private static final int COLOR_TEXT_TIER    = 0xFFFFD700;
	private static final int COLOR_PROGRESS_BG  = 0x44252525;
	private static final int COLOR_PROGRESS_FILL = 0xFF7AB06A;
	private static final int COLOR_PROGRESS_DONE = 0xFFFFD700;
	private static final int COLOR_REWARD_XP    = 0xFFA0D0FF;
	private static final int COLOR_REWARD_REP   = 0xFFFFD700;
	private static final int COLOR_REWARD_RUB   = 0xFF7AB06A;

	// ── Achievement data structure ──────────────────────────────────────
	private record Achievement(
		String name,
		String desc,
		int current,
		int target,
		String icon,
		int tier,        // 1=Bronze, 2=Silver, 3=Gold, 4=Diamond
		int rewardXp,
		int rewardRep,
		int rewardRub
	) {}

	/**
	 * The color paints the header stripe and title, and the name is matched case-insensitively
	 * against a filter tab label.
	 */
	private record AchievementCategory(
		String name,
		int color,
		List<Achievement> achievements
	) {}

	// ── State ────────────────────────────────────────────────────────────
	private int activeTab = 0; // index into FILTER_TABS
	/**
	 * Index 0 (ALL) shows every category; the other labels must equal category names for
	 * filterAchievements to narrow the list, and FILTER_COLORS is indexed in parallel, so both
	 * arrays need the same length.
	 */
	private static final String[] FILTER_TABS = { "ALL", "COMBAT", "RAIDS", "EXPLORE", "SPECIAL" };
	private static final int[] FILTER_COLORS = {
		COLOR_TEXT_MUTED, 0xFFD35400, 0xFF3498DB,
		0xFF27AE60, 0xFF9B59B6
	};

	/**
	 * Pixel offset of the list from its top, kept within 0 to maxScroll by render and
	 * mouseScrolled; a double so fractional wheel deltas accumulate.
	 */
	private double scrollOffset = 0;

	// ── All achievement categories ─────────────────────────────────────
	private static final List<AchievementCategory> CATEGORIES = buildCategories();

	@Override
	public HubNavTab tab() { return HubNavTab.ACHIEVEMENTS; }

	@Override
	public void init(SafeZoneHubScreen host) {
		this.host = host;
		// Scroll restarts at the top on each init, while activeTab is left as it was.
		scrollOffset = 0;
	}

	// ── Render ───────────────────────────────────────────────────────────

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;
		HubLayout layout = host.layout();

		int topY = layout.contentY() + 10;

		// Header
		String header = "A C H I E V E M E N T S";
		int cx = layout.screenW() / 2;
		g.drawString(font, header, cx - font.width(header) / 2, topY, 0xFFC9C9C0, false);
		// This chain of offsets (contentY + 10, then lineHeight + 6, then + 10 for the tabs) is
		// repeated in mouseClicked and mouseScrolled.
		int headerLineY = topY + font.lineHeight + 6;
		g.fill(cx - 70, headerLineY, cx + 70, headerLineY + 1, 0x443B3C37);

		// ── Filter tabs ─────────────────────────────────────────────────
		int tabY = headerLineY + 10;
		int tabStartX = LIST_X;
		int tabW = 120;

		for (int i = 0; i < FILTER_TABS.length; i++) {
			// Tabs sit side by side, 120 px wide from x 60, covering x 60 to 659; for example
			// mouseX 300 falls in tab 2 (RAIDS), since 60 + 2 * 120 = 300.
			int tx = tabStartX + i * tabW;
			boolean hovered = mouseX >= tx && mouseX < tx + tabW
				&& mouseY >= tabY && mouseY < tabY + TAB_H;
			boolean active = (i == activeTab);

			int bg = active ? 0xCC3B3C37 : (hovered ? 0x663B3C37 : 0x4410140F);
			g.fill(tx, tabY, tx + tabW, tabY + TAB_H, bg);
			// Only the active tab gets a 1 px top stripe in its filter color; inactive tabs draw
			// it fully transparent.
			g.fill(tx, tabY, tx + tabW, tabY + 1,
				active ? FILTER_COLORS[i] : 0x00000000);

			g.drawString(font, FILTER_TABS[i],
				tx + tabW / 2 - font.width(FILTER_TABS[i]) / 2,
				tabY + (TAB_H - font.lineHeight) / 2 + 1,
				active ? FILTER_COLORS[i] : COLOR_TEXT_MUTED, false);
		}

		// ── Achievement list ────────────────────────────────────────────
		int listTop = tabY + TAB_H + 8;
		// The 20 px left below the list holds the summary line drawn at contentH - 12.
		int listBottom = layout.contentY() + layout.contentH() - 20;

		// Filter achievements
		List<AchievementCategory> filtered = filterAchievements();

		// Calculate total content height
		int contentH = 0;
		for (AchievementCategory cat : filtered) {
			// For ALL this is 4 headers and 32 cards: 4 * 36 + 32 * 76 = 2576 px; COMBAT alone
			// gives 36 + 9 * 76 = 720.
			contentH += CAT_HEADER_H + cat.achievements().size() * (ACHIEVEMENT_CARD_H + CARD_GAP);
		}

		int viewH = listBottom - listTop;
		// Clamped again here because a tab switch or a smaller layout can shrink the content below
		// the current offset; when everything fits, maxScroll is 0 and the offset is pinned to 0.
		int maxScroll = Math.max(0, contentH - viewH);
		if (scrollOffset < 0) scrollOffset = 0;
		if (scrollOffset > maxScroll) scrollOffset = maxScroll;

		// Scissor clipping
		g.enableScissor(LIST_X, listTop, LIST_X + LIST_W, listTop + viewH);

		// Items start above listTop by the scroll amount, so scrolling 100 px puts the first
		// header 100 px above the view.
		int cy = listTop - (int) scrollOffset;

		for (AchievementCategory cat : filtered) {
			// Category header
			g.fill(LIST_X, cy, LIST_X + LIST_W, cy + CAT_HEADER_H, COLOR_BG);
			g.fill(LIST_X, cy, LIST_X + LIST_W, cy + 2, cat.color());
			g.drawString(font, cat.name(), LIST_X + 14,
				cy + (CAT_HEADER_H - font.lineHeight) / 2 + 1, cat.color(), false);

			// Category progress indicator
			int doneCount = 0;
			for (Achievement a : cat.achievements()) {
				// Counted as done when current reaches target, so overshoots such as 12/10 also
				// count.
				if (a.current() >= a.target()) doneCount++;
			}
			String doneStr = doneCount + "/" + cat.achievements().size() + " completed";
			g.drawString(font, doneStr,
				LIST_X + LIST_W - font.width(doneStr) - 14,
				cy + (CAT_HEADER_H - font.lineHeight) / 2 + 1, COLOR_TEXT_MUTED, false);

			cy += CAT_HEADER_H;

			// Achievement cards
			for (Achievement a : cat.achievements()) {
				drawAchievementCard(g, font, LIST_X, cy, LIST_W, a, mouseX, mouseY);
				cy += ACHIEVEMENT_CARD_H + CARD_GAP;
			}
		}

		g.disableScissor();

		// Scroll bar
		if (maxScroll > 0) {
			int sbX = LIST_X + LIST_W + SCROLL_BAR_W;
			// Thumb height is proportional to the visible fraction, with a 20 px minimum; viewH
			// 300 and contentH 2576 give 90000 / 2576 = 34 px.
			int sbH = Math.max(20, viewH * viewH / contentH);
			// The thumb travels viewH - sbH as the offset goes from 0 to maxScroll, so at full
			// scroll its bottom meets the view's bottom.
			int sbY = listTop + (int) ((scrollOffset / maxScroll) * (viewH - sbH));
			g.fill(sbX, sbY, sbX + SCROLL_BAR_W, sbY + sbH, 0x773B3C37);
		}

		// ── Summary at bottom ───────────────────────────────────────────
		int totalAll = 0;
		int totalDone = 0;
		// Counts over CATEGORIES rather than the filtered list, so the total stays the same on
		// every tab and turns gold only when every achievement is done.
		for (AchievementCategory cat : CATEGORIES) {
			for (Achievement a : cat.achievements()) {
				totalAll++;
				if (a.current() >= a.target()) totalDone++;
			}
		}
		String summary = "Total: " + totalDone + " / " + totalAll + " achievements completed";
		int sumW = font.width(summary);
		g.drawString(font, summary, cx - sumW / 2, layout.contentY() + layout.contentH() - 12,
			totalDone == totalAll ? 0xFFFFD700 : COLOR_TEXT_MUTED, false);
	}

	/**
	 * Draws one card of fixed height at (x, y); a completed state overrides both the hover
	 * background and the tier accent color.
	 */
	private void drawAchievementCard(GuiGraphics g, Font font, int x, int y, int w,
			Achievement a, int mouseX, int mouseY) {
		boolean completed = a.current() >= a.target();
		boolean hovered = mouseX >= x && mouseX < x + w
			&& mouseY >= y && mouseY < y + ACHIEVEMENT_CARD_H;

		// Background
		int bg = completed ? COLOR_BG_COMPLETED : (hovered ? COLOR_BG_HOVER : COLOR_BG);
		g.fill(x, y, x + w, y + ACHIEVEMENT_CARD_H, bg);
		g.fill(x, y + ACHIEVEMENT_CARD_H - 1, x + w, y + ACHIEVEMENT_CARD_H, COLOR_BORDER);

		// Left tier accent
		int accentColor = completed ? COLOR_PROGRESS_DONE : getTierColor(a.tier());
		// A 3 px strip on the left, stopping 1 px short of the bottom border line.
		g.fill(x, y, x + 3, y + ACHIEVEMENT_CARD_H - 1, accentColor);

		int textX = x + 14;

		// Achievement icon + name
		g.drawString(font, a.icon(), textX, y + (ACHIEVEMENT_CARD_H - font.lineHeight) / 2 + 1,
			completed ? COLOR_PROGRESS_DONE : COLOR_TEXT_ACCENT, false);
		int nameX = textX + 20;
		g.drawString(font, a.name(), nameX, y + 8,
			completed ? COLOR_TEXT_DONE : COLOR_TEXT_MAIN, false);

		// Description
		g.drawString(font, a.desc(), nameX, y + 22, COLOR_TEXT_MUTED, false);

		// Tier badge (right side)
		String tierName = tierLabel(a.tier());
		// The badge is the text width plus 8 px, right-aligned 10 px from the card edge; the
		// reward text is positioned from tierW too.
		int tierW = font.width(tierName) + 8;
		int tierX = x + w - tierW - 10;
		int tierColor = getTierColor(a.tier());
		g.fill(tierX, y + 4, tierX + tierW, y + 4 + font.lineHeight + 2, 0x443B3C37);
		g.drawString(font, tierName, tierX + tierW / 2 - font.width(tierName) / 2,
			y + 5, tierColor, false);

		// Check mark if completed
		if (completed) {
			g.drawString(font, "✓", x + w - 16,
				y + (ACHIEVEMENT_CARD_H - font.lineHeight) / 2 + 1,
				COLOR_TEXT_DONE, false);
		}

		// ── Progress bar ──────────────────────────────────────────────
		int barX = nameX;
		int barY = y + ACHIEVEMENT_CARD_H - 16;
		// With w = 660 the bar is 490 px wide, leaving room on the right for the progress text.
		int barW = w - 170;
		int barH = 8;
		// Clamped to 1 and forced to 0 when target is 0, which avoids dividing by zero; 7/10 gives
		// 0.7 and fillW (int)(490 * 0.7) = 343, while 12/10 fills all 490.
		float progress = a.target() > 0 ? Math.min(1f, (float) a.current() / a.target()) : 0f;

		// Background track
		g.fill(barX, barY, barX + barW, barY + barH, COLOR_PROGRESS_BG);

		// Fill
		int fillW = (int) (barW * progress);
		// Nothing is filled at zero progress, for example 0/1.
		if (fillW > 0) {
			g.fill(barX, barY, barX + fillW, barY + barH,
				completed ? COLOR_PROGRESS_DONE : COLOR_PROGRESS_FILL);
		}

		// Progress text
		String progText = a.current() + "/" + a.target();
		g.drawString(font, progText, barX + barW + 6,
			barY + (barH - font.lineHeight) / 2 + 1,
			completed ? COLOR_TEXT_DONE : COLOR_TEXT_MUTED);

		// ── Reward info ──────────────────────────────────────────────
		StringBuilder reward = new StringBuilder();
		if (a.rewardXp() > 0) reward.append(" +").append(formatNumber(a.rewardXp())).append(" XP");
		// Reputation is printed with one decimal, so 3 shows as "+3.0 Rep"; rubles get the ruble
		// sign and the K/M formatting.
		if (a.rewardRep() > 0) reward.append(" +").append(String.format("%.1f", (float) a.rewardRep())).append(" Rep");
		if (a.rewardRub() > 0) reward.append(" \u20BD").append(formatNumber(a.rewardRub()));

		// Shown only if at least one reward is positive, right-aligned so it ends 12 px left of
		// the tier badge.
		if (!reward.isEmpty()) {
			int rwX = x + w - tierW - 12 - font.width(reward.toString());
			g.drawString(font, reward.toString(), rwX, y + 22, COLOR_REWARD_XP, false);
		}
	}

	// ── Filter ───────────────────────────────────────────────────────────

	private List<AchievementCategory> filterAchievements() {
		// ALL returns the shared list itself, not a copy.
		if (activeTab == 0) return CATEGORIES; // ALL
		String tabName = FILTER_TABS[activeTab];
		List<AchievementCategory> result = new ArrayList<>();
		for (AchievementCategory cat : CATEGORIES) {
			// Returns on the first match, so at most one category is kept; if no name matches,
			// every category is returned.
			if (cat.name().equalsIgnoreCase(tabName)) {
				result.add(cat);
				return result;
			}
		}
		return CATEGORIES;
	}

	// ── Tier helpers ─────────────────────────────────────────────────────

	private static int getTierColor(int tier) {
		// Tiers 1 to 4 map to their colors; any other value shows as bronze, matching tierLabel's
		// default, so badge text and color agree.
		return switch (tier) {
			case 1 -> TIER_BRONZE;
			case 2 -> TIER_SILVER;
			case 3 -> TIER_GOLD;
			case 4 -> TIER_DIAMOND;
			default -> TIER_BRONZE;
		};
	}

	private static String tierLabel(int tier) {
		return switch (tier) {
			case 1 -> "BRONZE";
			case 2 -> "SILVER";
			case 3 -> "GOLD";
			case 4 -> "DIAMOND";
			default -> "BRONZE";
		};
	}

	/**
	 * Formats a number with K/M suffixes for readability.
	 */
	private static String formatNumber(int n) {
		// One decimal with the default locale's separator: 1500 gives "1.5K", 2_500_000 gives
		// "2.5M", 999 stays "999".
		if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
		if (n >= 1_000) return String.format("%.1fK", n / 1_000.0);
		return String.valueOf(n);
	}

	// ── Input Handling ───────────────────────────────────────────────────

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// Only button 0 (left click) switches tabs.
		if (button == 0) {
			HubLayout layout = host.layout();
			int topY = layout.contentY() + 10;
			Font font = Minecraft.getInstance().font;
			int headerLineY = topY + font.lineHeight + 6;
			int tabY = headerLineY + 10;
			int tabW = 120;

			for (int i = 0; i < FILTER_TABS.length; i++) {
				int tx = LIST_X + i * tabW;
				if (mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + TAB_H) {
					// Clicking the tab that is already active keeps the scroll position, but the
					// click is still consumed.
					if (activeTab != i) {
						activeTab = i;
						scrollOffset = 0;
					}
					// Clicks on a tab are consumed; clicks elsewhere fall through with false.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
		// Scroll the achievement list
		HubLayout layout = host.layout();
		int topY = layout.contentY() + 10;
		Font font = Minecraft.getInstance().font;
		int headerLineY = topY + font.lineHeight + 6;
		int tabY = headerLineY + 10;
		int listTop = tabY + TAB_H + 8;
		List<AchievementCategory> filtered = filterAchievements();

		int contentH = 0;
		for (AchievementCategory cat : filtered) {
			contentH += CAT_HEADER_H + cat.achievements().size() * (ACHIEVEMENT_CARD_H + CARD_GAP);
		}
		// Same height as render's listBottom - listTop, so both clamp to the same maxScroll.
		int viewH = layout.contentY() + layout.contentH() - listTop - 20;
		int maxScroll = Math.max(0, contentH - viewH);

		// Each wheel unit moves 20 px; a positive scrollY scrolls back toward the top.
		scrollOffset -= scrollY * 20.0;
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
		// Consumes the scroll wherever the pointer is, not only over the list.
		return true;
	}

	/**
	 * The panel does not use these events and returns false so the host can handle them.
	 */
	@Override public boolean mouseReleased(double mx, double my, int btn) { return false; }
	@Override public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) { return false; }
	@Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
	@Override public void onDeactivate() {}

	// ── Built-in achievement data ─────────────────────────────────────────

	private static List<AchievementCategory> buildCategories() {
		// Fields in order: name, description, current, target, icon, tier, XP, rep, rubles; a
		// current above target shows as complete with a full bar.
		List<Achievement> combat = List.of(
			new Achievement("First Blood", "Eliminate your first enemy", 1, 1,
				"\u2694", 1, 500, 0, 0),
			new Achievement("Killer", "Eliminate 10 enemies", 7, 10,
				"\u2694", 1, 1000, 1, 5000),
			new Achievement("Massacre", "Eliminate 50 enemies", 34, 50,
				"\u2694", 2, 2500, 3, 15000),
			new Achievement("Unstoppable", "Eliminate 100 enemies", 67, 100,
				"\u2694", 2, 5000, 5, 30000),
			new Achievement("Headhunter", "Get 10 headshot kills", 12, 10,
				"\u25c9", 2, 2000, 2, 10000),
			new Achievement("Precision", "Get 50 headshot kills", 41, 50,
				"\u25c9", 3, 5000, 4, 25000),
			new Achievement("Gunslinger", "Get 5 kills with a pistol", 8, 5,
				"PT", 1, 750, 1, 3000),
			new Achievement("Shotgun Surgeon", "Get 10 kills with shotguns", 14, 10,
				"SG", 2, 1500, 2, 8000),
			new Achievement("Sniper Elite", "Get 15 long-range kills", 22, 15,
				"SN", 3, 4000, 4, 20000)
		);

		List<Achievement> raids = List.of(
			new Achievement("First Raid", "Complete your first raid", 1, 1,
				"\u2605", 1, 500, 0, 0),
			new Achievement("Survivor", "Survive 10 raids", 12, 10,
				"\u2605", 1, 1000, 1, 5000),
			new Achievement("Veteran", "Survive 50 raids", 38, 50,
				"\u2605", 2, 3000, 3, 20000),
			new Achievement("Extraction Master", "Extract 25 times successfully", 28, 25,
				"\u25b6", 2, 2000, 2, 15000),
			new Achievement("Loot Goblin", "Extract with loot worth \u20bd50,000+", 1, 1,
				"\u2315", 1, 750, 1, 5000),
			new Achievement("Pack Rat", "Extract with loot worth \u20bd500,000+", 0, 1,
				"\u2315", 2, 2500, 3, 0),
			new Achievement("Raider", "Eliminate 10 enemies in raids", 15, 10,
				"\u2694", 2, 2000, 2, 10000),
			new Achievement("No Mercy", "Eliminate 3 enemy players in a single raid", 0, 1,
				"\u2694", 3, 5000, 5, 0),
			new Achievement("Clean Sweep", "Complete a raid without taking damage", 3, 1,
				"\u2665", 3, 4000, 4, 25000)
		);

		List<Achievement> explore = List.of(
			new Achievement("Pathfinder", "Discover 5 extraction points", 8, 5,
				"\u2315", 1, 500, 1, 2000),
			new Achievement("Explorer", "Visit every zone on a map", 0, 1,
				"\u2315", 2, 2000, 2, 10000),
			new Achievement("Scout", "Spot 10 enemy players before they see you", 14, 10,
				"\u25c9", 2, 1500, 2, 5000),
			new Achievement("Spider", "Travel 10 km across all raids", 6, 10,
				"\u25ce", 1, 1000, 1, 3000),
			new Achievement("Marathon Runner", "Travel 50 km across all raids", 31, 50,
				"\u25ce", 2, 3000, 3, 15000),
			new Achievement("Treasure Hunter", "Find and loot 25 hidden caches", 22, 25,
				"\u2605", 2, 2000, 2, 12000)
		);

		List<Achievement> special = List.of(
			new Achievement("Humble Beginnings", "Equip your first piece of gear", 1, 1,
				"\u2695", 1, 250, 0, 0),
			new Achievement("Fully Loaded", "Equip all gear slots simultaneously", 1, 1,
				"\u2695", 1, 500, 1, 2000),
			new Achievement("Rich", "Accumulate \u20bd1,000,000 in stash value", 0, 1,
				"\u2605", 3, 5000, 5, 0),
			new Achievement("Tinkerer", "Modify a weapon with 3+ attachments", 4, 1,
				"\u2694", 2, 1500, 2, 8000),
			new Achievement("Field Medic", "Heal 20 injuries using medical items", 28, 20,
				"\u2695", 1, 1000, 1, 3000),
			new Achievement("Iron Will", "Survive 5 raids in a row without dying", 2, 5,
				"\u2622", 2, 3000, 3, 0),
			new Achievement("Daredevil", "Extract with less than 10 HP remaining", 1, 1,
				"\u2665", 3, 4000, 4, 20000),
			new Achievement("Completionist", "Complete all achievements", 0, 32,
				"\u2605", 4, 10000, 10, 100000)
		);

		// These names must match the FILTER_TABS labels, and their colors repeat the FILTER_COLORS
		// entries for the same tabs.
		return List.of(
			new AchievementCategory("COMBAT", 0xFFD35400, combat),
			new AchievementCategory("RAIDS", 0xFF3498DB, raids),
			new AchievementCategory("EXPLORE", 0xFF27AE60, explore),
			new AchievementCategory("SPECIAL", 0xFF9B59B6, special)
		);
	}
}
