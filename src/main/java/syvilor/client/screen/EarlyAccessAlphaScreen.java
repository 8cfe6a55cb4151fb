/*
 * Shows a modal notice over the screen that opened it. init sizes a centered panel to fit the
 * wrapped paragraphs and places the continue button at its bottom. render draws the parent
 * underneath, a dim layer, the panel, and as many text lines as fit above the button. The layout
 * fields are written only in init and read in render, so render depends on init having run for the
 * current window size. Closing returns to the parent passed to the constructor.
 */
package syvilor.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class EarlyAccessAlphaScreen extends Screen {
	private static final int MAX_PANEL_WIDTH = 480;
	private static final int BUTTON_WIDTH = 180;
	private static final int BUTTON_HEIGHT = 26;
	private static final int LINE_HEIGHT = 10;
	private static final List<String> PARAGRAPH_KEYS = List.of(
			"screen.syvilor.early_access.welcome",
			"screen.syvilor.early_access.development",
			"screen.syvilor.early_access.feedback",
			"screen.syvilor.early_access.thanks",
			"screen.syvilor.early_access.developer");

	private final Screen parent;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int contentX;
	private int contentWidth;
	private int buttonY;

	public EarlyAccessAlphaScreen(Screen parent) {
		super(Component.translatable("screen.syvilor.early_access.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// The 24 pixel margin leaves 12 pixels on each side in narrow windows, and 18 pixels of
		// inner padding per side gives contentWidth = panelWidth - 36.
		this.panelWidth = Math.min(MAX_PANEL_WIDTH, this.width - 24);
		this.contentX = (this.width - this.panelWidth) / 2 + 18;
		this.contentWidth = this.panelWidth - 36;

		int textHeight = 0;
		for (String paragraphKey : PARAGRAPH_KEYS) {
			// Each paragraph costs its wrapped line count times LINE_HEIGHT plus a 6 pixel gap,
			// which matches how render advances textY. For example, a paragraph wrapping to 3
			// lines adds 36.
			textHeight += this.font.split(Component.translatable(paragraphKey), this.contentWidth).size() * LINE_HEIGHT + 6;
		}

		// The height is 32 for the title area, then the text, the button, and 18 below it. It is
		// capped at height - 16 so the panel stays on screen; when the cap applies, render cuts
		// the text off instead.
		this.panelHeight = Math.min(this.height - 16, 32 + textHeight + BUTTON_HEIGHT + 18);
		this.panelX = (this.width - this.panelWidth) / 2;
		this.panelY = (this.height - this.panelHeight) / 2;
		// The button's bottom edge sits 12 pixels above the panel's bottom edge.
		this.buttonY = this.panelY + this.panelHeight - BUTTON_HEIGHT - 12;

		this.addRenderableWidget(TarkovButton.tarkovBuilder(CommonComponents.GUI_CONTINUE, button -> this.onClose())
				.bounds((this.width - BUTTON_WIDTH) / 2, this.buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Passing -1, -1 as the mouse position keeps the parent's widgets from drawing a hover
		// state under the overlay.
		this.parent.render(graphics, -1, -1, partialTick);
		PoseStack pose = graphics.pose();
		pose.pushPose();
		// Lifting everything by 500 on z keeps the overlay and button in front of whatever depth
		// the parent drew at.
		pose.translate(0.0F, 0.0F, 500.0F);
		graphics.fill(0, 0, this.width, this.height, 0xB0000000);

		graphics.fill(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0xF010140F);
		graphics.renderOutline(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0xFFE0A04A);
		// A solid 4 pixel accent stripe runs down the left edge, inside the outline.
		graphics.fill(this.panelX + 1, this.panelY + 1, this.panelX + 5, this.panelY + this.panelHeight - 1, 0xFFE0A04A);
		graphics.drawCenteredString(this.font, this.title, this.width / 2, this.panelY + 14, 0xFFE0A04A);

		int textY = this.panelY + 34;
		boolean full = false;
		for (int paragraphIndex = 0; paragraphIndex < PARAGRAPH_KEYS.size() && !full; paragraphIndex++) {
			var lines = this.font.split(Component.translatable(PARAGRAPH_KEYS.get(paragraphIndex)), this.contentWidth);
			// The first and last paragraphs are drawn white and the middle ones grey.
			int color = paragraphIndex == 0 || paragraphIndex == PARAGRAPH_KEYS.size() - 1
					? 0xFFFFFFFF
					: 0xFFC9C9C0;
			for (FormattedCharSequence line : lines) {
				// Drawing stops once a line would come within 6 pixels of the button, and full
				// also ends the paragraph loop.
				if (textY + this.font.lineHeight >= this.buttonY - 6) {
					full = true;
					break;
				}

				graphics.drawString(this.font, line, this.contentX, textY, color, false);
				textY += LINE_HEIGHT;
			}
			textY += 6;
		}

		// Widgets are drawn inside the translated pose, so the button stays above the dim layer.
		super.render(graphics, mouseX, mouseY, partialTick);
		pose.popPose();
	}

	@Override
	public void onClose() {
		this.minecraft.setScreen(this.parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Left empty so no blur is applied over the parent screen.
	 */
	@Override
	protected void renderBlurredBackground(float partialTick) {
	}

	/**
	 * Left empty so the base render draws no menu background or panorama over the notice.
	 */
	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}
}
