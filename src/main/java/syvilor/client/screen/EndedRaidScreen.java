/*
 * Shows the end-of-raid result in two pages that the bottom buttons switch between. The summary
 * page shows how the raid ended, time survived, earned XP and Rep, the player model and level. The
 * kill list page is a scrollable table of kills. All raid data comes from static fields of
 * ExtractionClientData. init consumes the one-shot survived time, and closing clears the left and
 * survived flags after using them to choose which packets to send. render sets button visibility
 * and labels each frame from currentPage, and mouseScrolled moves the table one row per scroll
 * event. The player model is drawn standing by temporarily overriding its pose, death time and
 * rotations through reflection, then restoring them.
 */
package syvilor.client.screen;

import syvilor.client.ExtractionClientData;
import syvilor.client.GuiModelRenderState;
import syvilor.client.screen.hub.SafeZoneHubHandler;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.network.raid.ResetBodyPartsPayload;
import syvilor.raid.RaidKillEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Ekran KIA / SURVIVED — autorytatywny styl Tarkov.
 *
 * Dwie strony:
 *   SUMMARY   — killer info, czas przetrwany, model gracza, poziom
 *   KILL_LIST — lista wszystkich zebranych kills w raidzie
 */
public class EndedRaidScreen extends Screen {

	// ─── Stałe layout ────────────────────────────────────────────────────────
	private static final int PANEL_W = 380;
	/**
	 * Layout is measured from a panel of PANEL_W by PANEL_H centered in the window; the panel
	 * itself is not filled, only used for positions.
	 */
	private static final int PANEL_H = 340;
	private static final int BUTTON_W = 200;
	private static final int BUTTON_H = 32;

	// ─── Strony ───────────────────────────────────────────────────────────────
	private enum Page { SUMMARY, KILL_LIST }

	// ─── Stan ─────────────────────────────────────────────────────────────────
	private Page currentPage = Page.SUMMARY;
	private Button nextButton;
	private Button backButton;
	private String survivedText = "--:--";
	/**
	 * This is the index of the first visible kill row, kept between 0 and the kill count minus
	 * KILL_LIST_MAX_VISIBLE.
	 */
	private int killListScrollOffset = 0;

	// Kill list – ile wierszy widać naraz
	private static final int KILL_LIST_MAX_VISIBLE = 14;
	private static final int KILL_LIST_ROW_H = 20;

	public EndedRaidScreen() {
		// render draws its own header text rather than this title.
		super(Component.literal("KIA"));
	}

	@Override
	protected void init() {
		int survivedSeconds;
		// A non-negative value is used once and then reset to -1. Any later init falls back to the
		// timer difference; for example, total 1800 with 1325 remaining gives 475 seconds, shown
		// as "07:55".
		if (ExtractionClientData.raidSurvivedSeconds >= 0) {
			survivedSeconds = ExtractionClientData.raidSurvivedSeconds;
			ExtractionClientData.raidSurvivedSeconds = -1;
		} else {
			survivedSeconds = Math.max(0, ExtractionClientData.raidTimeTotal - ExtractionClientData.raidTimeRemaining);
		}
		this.survivedText = formatTime(survivedSeconds);

		int centerX = this.width / 2;
		// The buttons sit 18 pixels below the panel bottom. For a height of 480 that is 240 - 170
		// + 340 + 18 = 428.
		int buttonY = this.height / 2 - PANEL_H / 2 + PANEL_H + 18;

		// NEXT button (CLOSE on kill list)
		this.nextButton = TarkovButton.tarkovBuilder(Component.literal("NEXT ▸"), button -> {
			// On the summary page this button opens the kill list at the top; on the kill list it
			// closes the screen.
			if (this.currentPage == Page.SUMMARY) {
				this.currentPage = Page.KILL_LIST;
				this.killListScrollOffset = 0;
			} else {
				closeScreen();
			}
		}).bounds(centerX - BUTTON_W / 2, buttonY, BUTTON_W, BUTTON_H).build();

		// BACK button (only on kill list)
		this.backButton = TarkovButton.tarkovBuilder(Component.literal("◂ BACK"), button -> {
			// BACK's right edge ends 8 pixels left of NEXT, since its x is centerX - 100 - 200 -
			// 8.
			this.currentPage = Page.SUMMARY;
		}).bounds(centerX - BUTTON_W / 2 - BUTTON_W - 8, buttonY, BUTTON_W, BUTTON_H).build();

		// Both buttons are always added; render decides per frame whether BACK is shown.
		this.addRenderableWidget(this.nextButton);
		this.addRenderableWidget(this.backButton);
	}

	private void closeScreen() {
		// The flags are copied before being cleared, so the branch below still sees the outcome of
		// the raid.
		boolean isLeft = ExtractionClientData.raidIsLeft;
		boolean isSurvived = ExtractionClientData.raidIsSurvived;

		// Clearing the flags here means the next result screen starts from a neutral state.
		ExtractionClientData.raidIsLeft = false;
		ExtractionClientData.raidIsSurvived = false;

		if (this.minecraft != null && this.minecraft.player != null) {
			// If the player neither left nor survived, they died, so a respawn is requested.
			// Otherwise the server is told to exit the raid and to reset body parts.
			if (!isLeft && !isSurvived) {
				// Gracz zginął — respawn
				this.minecraft.player.connection.send(new ServerboundClientCommandPacket(
					ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
			} else {
				// Ucieczka/Przeżycie — wyjście z raidu i reset części ciała
				PacketDistributor.sendToServer(new ExitRaidPayload());
				PacketDistributor.sendToServer(new ResetBodyPartsPayload());
			}
		}
		// The hub open request is made even when there is no player to send packets for.
		SafeZoneHubHandler.requestOpen();
		this.minecraft.setScreen(null);
	}

	@Override
	public void onClose() {
		closeScreen();
		super.onClose();
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// Update button visibility/labels per page
		this.nextButton.visible = true;
		// Page state decides the buttons each frame, so switching pages needs no widget rebuild.
		this.backButton.visible = (this.currentPage == Page.KILL_LIST);
		if (this.currentPage == Page.KILL_LIST) {
			this.nextButton.setMessage(Component.literal("CLOSE"));
		} else {
			this.nextButton.setMessage(Component.literal("NEXT ▸"));
		}

		// Page content is drawn after the widgets, so it paints over them where they overlap.
		this.renderBackground(g, mouseX, mouseY, partialTick);
		super.render(g, mouseX, mouseY, partialTick);

		int panelX = this.width / 2 - PANEL_W / 2;
		int panelY = this.height / 2 - PANEL_H / 2;

		// ── Nagłówek: RAID ENDED ─────────────────────────────────────────
		g.pose().pushPose();
		float raidEndedScale = 1.8F;
		// Translating first and drawing at the origin keeps the header centered when the 1.8 scale
		// is applied; it sits 80 pixels above the panel top.
		g.pose().translate(this.width / 2.0F, (float)(panelY - 80), 0.0F);
		g.pose().scale(raidEndedScale, raidEndedScale, raidEndedScale);
		drawOutlinedCenteredString(g, Component.literal("RAID ENDED"), 0, 0, 0xFFB64437, 0xFF4A0000);
		g.pose().popPose();

		if (this.currentPage == Page.SUMMARY) {
			renderSummaryPage(g, mouseX, mouseY, panelX, panelY);
		} else {
			renderKillListPage(g, mouseX, mouseY, panelX, panelY);
		}
	}

	// ══════════════════════════════════════════════════════════════════════
	// PAGE 1: SUMMARY
	// ══════════════════════════════════════════════════════════════════════
	private void renderSummaryPage(GuiGraphics g, int mouseX, int mouseY, int panelX, int panelY) {
		// ── Sub-header: EARLY EXTRACTION ────────────────────────────────
		g.drawCenteredString(this.font, Component.literal("EARLY EXTRACTION"), this.width / 2, panelY - 50, 0xFF9ACDAF);

		// ── Dane śmierci ────────────────────────────────────────────────
		boolean isSurvived = ExtractionClientData.raidIsSurvived;
		boolean isMia = ExtractionClientData.raidIsMia;
		// Info rows start 20 pixels below y panelY + 160, where the model is drawn.
		int deathInfoYStart = panelY + 180;
		int rowSpacing = 12;
		int col1X = panelX + 40;
		int col2X = panelX + 110;

		// Missing in action shows fixed text rows in place of killer data, because there was no
		// killer.
		if (isMia) {
			g.drawString(this.font, Component.literal("TIME RAN OUT"), col1X, deathInfoYStart, 0xFF6F766B, false);
			g.drawString(this.font, Component.literal("Failed to extract"), col2X, deathInfoYStart, 0xFFC9C9C0, false);
			g.drawString(this.font, Component.literal("REMAINING GEAR"), col1X, deathInfoYStart + rowSpacing, 0xFF6F766B, false);
			g.drawString(this.font, Component.literal("All lost"), col2X, deathInfoYStart + rowSpacing, 0xFFC9C9C0, false);
			g.drawString(this.font, Component.literal("REWARD"), col1X, deathInfoYStart + rowSpacing * 2, 0xFF6F766B, false);
			g.drawString(this.font, Component.literal("None"), col2X, deathInfoYStart + rowSpacing * 2, 0xFFC9C9C0, false);
			g.drawString(this.font, Component.literal("STATUS"), col1X, deathInfoYStart + rowSpacing * 3, 0xFF6F766B, false);
			g.drawString(this.font, Component.literal("Missing In Action"), col2X, deathInfoYStart + rowSpacing * 3, 0xFFB64437, false);
		} else {
			// drawDeathInfoRow replaces an empty value with "-".
			drawDeathInfoRow(g, "KILLER", ExtractionClientData.deathKillerName, col1X, col2X, deathInfoYStart);
			drawDeathInfoRow(g, "FATAL HIT", ExtractionClientData.deathLocation, col1X, col2X, deathInfoYStart + rowSpacing);
			drawDeathInfoRow(g, "WEAPON", ExtractionClientData.deathWeaponName, col1X, col2X, deathInfoYStart + rowSpacing * 2);
			// Distance is shown with one decimal; for example, 12.345 becomes "12.3m".
			drawDeathInfoRow(g, "DISTANCE", String.format("%.1fm", ExtractionClientData.deathDistance), col1X, col2X, deathInfoYStart + rowSpacing * 3);
		}

		// ── Separator ───────────────────────────────────────────────────
		int sepY = deathInfoYStart + rowSpacing * 3 + 14;
		g.fill(panelX + 28, sepY, panelX + PANEL_W - 28, sepY + 1, 0xFF2C312A);

		// ── Status: SURVIVED / KIA ──────────────────────────────────────
		Component statusComponent;
		int boxColor;
		int boxOutlineColor;
		// Survived is checked before MIA, so if both flags are set the box reads SURVIVED.
		if (isSurvived) {
			statusComponent = Component.literal("SURVIVED");
			// The 0x75 alpha makes the box fill translucent, while the outline stays opaque.
			boxColor = 0x752E7D32;
			boxOutlineColor = 0xFF4CAF50;
		} else if (isMia) {
			statusComponent = Component.literal("MIA");
			boxColor = 0x754A4A4A;
			boxOutlineColor = 0xFF6F6F6F;
		} else {
			statusComponent = Component.literal("KILLED IN ACTION");
			boxColor = 0x75B64437;
			boxOutlineColor = 0xFFB64437;
		}

		int statusTextWidth = this.font.width(statusComponent);
		int statusX = this.width / 2;
		int statusY = sepY + 14;
		int boxPadding = 8;
		// The box spans the text width plus 8 pixels on each side, from 7 above to 10 below the
		// text y. Text 50 wide gives a box 66 wide, centered on statusX.
		int boxLeft = statusX - statusTextWidth / 2 - boxPadding;
		int boxTop = statusY - 7;
		int boxRight = statusX + statusTextWidth / 2 + boxPadding;
		int boxBottom = statusY + 10;
		g.fill(boxLeft, boxTop, boxRight, boxBottom, boxColor);
		g.renderOutline(boxLeft, boxTop, boxRight - boxLeft, boxBottom - boxTop, boxOutlineColor);
		g.drawCenteredString(this.font, statusComponent, statusX, statusY, 0xFFFFFFFF);

		// ── Earned XP / Rep ─────────────────────────────────────────────
		int earnedXp = ExtractionClientData.raidEarnedXp;
		float earnedRep = ExtractionClientData.raidEarnedRep;
		int xpSectionY = statusY + 40;

		// The XP block only appears when XP was earned. It pushes the survived time down by 16, or
		// by 28 with a Rep line; otherwise the time sits at statusY + 40.
		if (earnedXp > 0) {
			Component xpText = Component.literal("+ " + earnedXp + " XP");
			Component repText = earnedRep > 0 ? Component.literal("+ " + String.format("%.2f", earnedRep) + " Rep") : null;
			// Totals of 1000 XP or more are shown green, and smaller totals grey.
			int xpColor = earnedXp >= 1000 ? 0xFF4CAF50 : 0xFF9E9E9E;
			g.drawCenteredString(this.font, xpText, this.width / 2, xpSectionY, xpColor);
			int currentY = xpSectionY + 12;
			if (repText != null) {
				g.drawCenteredString(this.font, repText, this.width / 2, currentY, 0xFFFFC107);
				currentY += 12;
			}
			xpSectionY = currentY + 4;
		}

		// ── Czas przetrwany ─────────────────────────────────────────────
		Component survivedLabel = Component.literal("SURVIVED");
		int survivedLabelWidth = this.font.width(survivedLabel);
		int survivedValueWidth = this.font.width(Component.literal(this.survivedText));
		int survivedTimeY = xpSectionY;
		// The label and value are centered together with an 8 pixel gap. A 50 wide label and 30
		// wide value give 88, so the label starts at the center minus 44.
		int totalSurvivedWidth = survivedLabelWidth + 8 + survivedValueWidth;
		int survivedBlockX = this.width / 2;
		g.drawString(this.font, survivedLabel, survivedBlockX - totalSurvivedWidth / 2, survivedTimeY, 0xFF9A9A9A, false);
		g.drawString(this.font, Component.literal(this.survivedText), survivedBlockX - totalSurvivedWidth / 2 + survivedLabelWidth + 8, survivedTimeY, 0xFFFFFFFF, false);

		// ── Player model ────────────────────────────────────────────────
		if (this.minecraft != null && this.minecraft.player != null) {
			// A rotation of 180 degrees turns the model to face the viewer.
			renderPlayerModel(g, this.width / 2, panelY + 160, 180.0F, this.minecraft.player);
		}

		// ── Level ───────────────────────────────────────────────────────
		int playerLevel = ExtractionClientData.playerLevel;
		int levelLeftX = panelX + 18;
		// The "LEVEL" label sits 10 pixels above the panel top, and the number sits 4 below it at
		// double size.
		int levelVerticalCenter = panelY;
		g.drawString(this.font, Component.literal("LEVEL"), levelLeftX, levelVerticalCenter - 10, 0xFF6F766B, false);
		Component levelValue = Component.literal(String.valueOf(playerLevel));
		g.pose().pushPose();
		g.pose().translate(levelLeftX, levelVerticalCenter + 4, 0.0F);
		g.pose().scale(2.0F, 2.0F, 1.0F);
		g.drawString(this.font, levelValue, 0, 0, 0xFF64B5F6, false);
		g.pose().popPose();
	}

	// ══════════════════════════════════════════════════════════════════════
	// PAGE 2: KILL LIST
	// ══════════════════════════════════════════════════════════════════════
	private void renderKillListPage(GuiGraphics g, int mouseX, int mouseY, int panelX, int panelY) {
		// Header
		g.drawCenteredString(this.font, Component.literal("YOUR KILL LIST"), this.width / 2, panelY - 50, 0xFF9ACDAF);

		List<RaidKillEntry> killList = ExtractionClientData.raidKillList;
		// An empty list also resets the offset, so later kills start from the top.
		if (killList.isEmpty()) {
			this.killListScrollOffset = 0;
			g.drawCenteredString(this.font, Component.literal("No kills this raid."), this.width / 2, panelY + 120, 0xFF667777);
			return;
		}

		// Clamp scroll
		int maxOffset = Math.max(0, killList.size() - KILL_LIST_MAX_VISIBLE);
		// Clamping again here covers a list that shrank since the last scroll. For example, 20
		// kills gives a maxOffset of 6.
		if (this.killListScrollOffset > maxOffset) this.killListScrollOffset = maxOffset;
		if (this.killListScrollOffset < 0) this.killListScrollOffset = 0;

		// Table column positions
		int listStartY = panelY + 10;
		// Each column's x matches the header at the same index.
		int[] colX = {panelX + 10, panelX + 35, panelX + 80, panelX + 165, panelX + 200, panelX + 245, panelX + 350};
		String[] headers = {"#", "TIME", "TARGET", "LVL", "FACTION", "WEAPON", "DIST"};

		for (int i = 0; i < headers.length; i++) {
			g.drawString(this.font, Component.literal(headers[i]), colX[i], listStartY, 0xFF6F766B, false);
		}

		// Separator
		int sepY = listStartY + 12;
		g.fill(panelX + 10, sepY, panelX + PANEL_W - 10, sepY + 1, 0xFF2C312A);

		// Scrollable rows area
		int clipTop = sepY + 4;
		int clipBottom = panelY + PANEL_H - 4;
		// Enable scissor
		g.enableScissor(panelX + 8, clipTop, panelX + PANEL_W - 8, clipBottom);

		// Every row is drawn, shifted up by offset rows, and the scissor hides rows outside the
		// clip area.
		int rowY = sepY + 6 - this.killListScrollOffset * KILL_LIST_ROW_H;
		int totalRows = killList.size();

		for (int i = 0; i < totalRows; i++) {
			RaidKillEntry entry = killList.get(i);
			// Kill time is shown as mm:ss; for example, 125 seconds becomes "02:05".
			int mins = entry.timeSeconds() / 60;
			int secs = entry.timeSeconds() % 60;
			String timeStr = String.format("%02d:%02d", mins, secs);

			// Alternating row bg
			if (i % 2 == 1) {
				// Odd rows get a faint white tint so rows alternate.
				g.fill(panelX + 10, rowY - 1, panelX + PANEL_W - 10, rowY + KILL_LIST_ROW_H - 2, 0x15FFFFFF);
			}

			g.drawString(this.font, Component.literal("#" + entry.orderNumber()), colX[0], rowY, 0xFF9A9A9A, false);
			g.drawString(this.font, Component.literal(timeStr), colX[1], rowY, 0xFFC9C9C0, false);
			g.drawString(this.font, Component.literal(entry.targetName()), colX[2], rowY, 0xFFFFFFFF, false);
			g.drawString(this.font, Component.literal("Lv" + entry.targetLevel()), colX[3], rowY, 0xFF9E9E9E, false);
			g.drawString(this.font, Component.literal("[" + entry.targetFaction() + "]"), colX[4], rowY, 0xFF9ACDAF, false);
			g.drawString(this.font, Component.literal(entry.weaponName()), colX[5], rowY, 0xFFC9C9C0, false);
			// "%.0f" rounds the distance to whole meters.
			g.drawString(this.font, Component.literal(String.format("%.0fm", entry.distance())), colX[6], rowY, 0xFFC9C9C0, false);

			rowY += KILL_LIST_ROW_H;
		}

		g.disableScissor();

		// Scroll indicator
		if (maxOffset > 0) {
			int scrollBarX = panelX + PANEL_W - 12;
			int scrollBarTop = sepY + 4;
			int scrollBarHeight = clipBottom - clipTop - 8;
			int trackHeight = scrollBarHeight;
			// The thumb shrinks with the list but never below 12 pixels. With 28 kills, the track
			// is 302 high, the thumb 151, and maxOffset 14. An offset of 7 gives a fraction of
			// 0.5, placing the thumb round(75.5) = 76 below the track top.
			float thumbRatio = (float) KILL_LIST_MAX_VISIBLE / killList.size();
			int thumbHeight = Math.max(12, Math.round(trackHeight * thumbRatio));
			float scrollFraction = (float) this.killListScrollOffset / (float) maxOffset;
			int thumbY = scrollBarTop + Math.round((trackHeight - thumbHeight) * scrollFraction);
			g.fill(scrollBarX, scrollBarTop, scrollBarX + 4, scrollBarTop + scrollBarHeight, 0x332C312A);
			g.fill(scrollBarX, thumbY, scrollBarX + 4, thumbY + thumbHeight, 0xFF6F766B);
		}

		// Total kills counter (bottom left)
		g.drawString(this.font, Component.literal("Total: " + killList.size() + " kills"),
			panelX + 10, panelY + PANEL_H - 12, 0xFF667777, false);
	}

	// ═════════════════════════════════════════════════════════════════════
	// HELPER METHODS
	// ═════════════════════════════════════════════════════════════════════

	private void drawRow(GuiGraphics g, String label, String value, int x, int y) {
		g.drawString(this.font, Component.literal(label), x, y, 0xFFFFFFFF, false);
		g.drawString(this.font, Component.literal(value), x + 82, y, 0xFFFFFFFF, false);
	}

	private void drawDeathInfoRow(GuiGraphics g, String label, String value, int col1X, int col2X, int y) {
		g.drawString(this.font, Component.literal(label), col1X, y, 0xFF6F766B, false);
		g.drawString(this.font, Component.literal(value.isEmpty() ? "-" : value), col2X, y, 0xFFC9C9C0, false);
	}

	private void drawOutlinedCenteredString(GuiGraphics g, Component text, int x, int y, int textColor, int outlineColor) {
		// Eight copies in the outline color, offset by one pixel around the text, form the
		// outline. startX uses the same half width that drawCenteredString uses, so the copies
		// line up with the centered text.
		int textWidth = this.font.width(text);
		int startX = x - textWidth / 2;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					g.drawString(this.font, text, startX + dx, y + dy, outlineColor, false);
				}
			}
		}
		g.drawCenteredString(this.font, text, x, y, textColor);
	}

	private static String formatTime(int totalSeconds) {
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * The reflective handles are looked up once; any that cannot be found stay null, and every use
	 * checks for null first.
	 */
	private static final Field DEATH_TIME_FIELD;
	private static final Method SET_FORCED_POSE_METHOD;
	private static final Field FORCED_POSE_FIELD;

	static {
		Field dt = null;
		try { dt = LivingEntity.class.getDeclaredField("deathTime"); dt.setAccessible(true); } catch (Exception ignored) {}
		DEATH_TIME_FIELD = dt;
		Method m = null;
		try { m = LivingEntity.class.getDeclaredMethod("setForcedPose", Pose.class); m.setAccessible(true); } catch (Exception ignored) {}
		SET_FORCED_POSE_METHOD = m;
		Field fp = null;
		// The forcedPose field is only looked up when the setter method was not found.
		if (m == null) { try { fp = LivingEntity.class.getDeclaredField("forcedPose"); fp.setAccessible(true); } catch (Exception ignored) {} }
		FORCED_POSE_FIELD = fp;
	}

	private void renderPlayerModel(GuiGraphics g, int x, int y, float rotationDeg, LivingEntity player) {
		int oldDeathTime = 0;
		// The rotations are saved so the finally block can put the live player back exactly as it
		// was.
		float oldYaw = player.getYRot(), oldPitch = player.getXRot(), oldBodyYaw = player.yBodyRot;
		float oldBodyYawO = player.yBodyRotO, oldHeadYaw = player.yHeadRot, oldHeadYawO = player.yHeadRotO;
		if (DEATH_TIME_FIELD != null) { try { oldDeathTime = DEATH_TIME_FIELD.getInt(player); } catch (Exception ignored) {} }
		try {
			// Forcing STANDING and a zero death time makes a dead or crouching player render
			// upright, without the death tilt.
			if (SET_FORCED_POSE_METHOD != null) { SET_FORCED_POSE_METHOD.invoke(player, Pose.STANDING); }
			else if (FORCED_POSE_FIELD != null) { FORCED_POSE_FIELD.set(player, Pose.STANDING); }
			if (DEATH_TIME_FIELD != null) DEATH_TIME_FIELD.set(player, 0);
			player.setXRot(0.0f); player.setYRot(rotationDeg); player.yBodyRot = rotationDeg; player.yBodyRotO = rotationDeg; player.yHeadRot = rotationDeg; player.yHeadRotO = rotationDeg;
			// The Z rotation by pi flips the model right side up for inventory-style entity
			// rendering.
			Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
			Quaternionf bodyRotation = new Quaternionf();
			// end runs in its own finally, so the render state is closed even if entity rendering
			// throws.
			GuiModelRenderState.begin();
			try { InventoryScreen.renderEntityInInventory(g, x, y, 100, new Vector3f(), modelRotation, bodyRotation, player); }
			finally { GuiModelRenderState.end(); }
		} catch (Exception ignored) {} finally {
			// Restoring a null forced pose removes the override. Each restore has its own try, so
			// one failure does not skip the others.
			if (SET_FORCED_POSE_METHOD != null) { try { SET_FORCED_POSE_METHOD.invoke(player, (Pose) null); } catch (Exception ignored) {} }
			else if (FORCED_POSE_FIELD != null) { try { FORCED_POSE_FIELD.set(player, null); } catch (Exception ignored) {} }
			if (DEATH_TIME_FIELD != null) { try { DEATH_TIME_FIELD.set(player, oldDeathTime); } catch (Exception ignored) {} }
			player.setYRot(oldYaw); player.setXRot(oldPitch); player.yBodyRot = oldBodyYaw; player.yBodyRotO = oldBodyYawO; player.yHeadRot = oldHeadYaw; player.yHeadRotO = oldHeadYawO;
		}
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The background is a nearly opaque black fill with one-pixel lines along the top and
		// bottom edges.
		g.fill(0, 0, this.width, this.height, 0xF0000000);
		g.fill(0, 0, this.width, 1, 0xFF2C302A);
		g.fill(0, this.height - 1, this.width, this.height, 0xFF2C302A);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (this.currentPage == Page.KILL_LIST) {
			List<RaidKillEntry> killList = ExtractionClientData.raidKillList;
			int maxOffset = Math.max(0, killList.size() - KILL_LIST_MAX_VISIBLE);
			// Each scroll event moves exactly one row, whatever its size. Scrolling up gives a
			// positive scrollY, which becomes -1 and moves toward the first kill.
			int delta = (int) -Math.signum(scrollY);
			this.killListScrollOffset = Math.max(0, Math.min(maxOffset, this.killListScrollOffset + delta));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean shouldCloseOnEsc() { return true; }

	@Override
	public boolean isPauseScreen() { return false; }
}
