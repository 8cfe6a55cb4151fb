/*
 * Replaces parts of the vanilla HUD with two thin stamina bars in the lower-left corner. Pre-layer
 * handlers cancel the hotbar, health, food, armour, experience and jump-meter layers, and cancel
 * the crosshair in survival only. The chat is lifted by a translated pose pushed in Pre and popped
 * in the matching Post. After the selected-item-name layer, the bars draw from StaminaClientData:
 * stamina against its maximum, and arm stamina against a fixed 100 placed just above.
 */
package syvilor.client.overlay;

import syvilor.client.StaminaClientData;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class StaminaOverlay {

    /**
     * Each bar is 100x3 inside a 1-pixel border, so the framed size is 102x5.
     */
    private static final int BAR_WIDTH   = 100;
    private static final int BAR_HEIGHT  = 3;
    private static final int BAR_BORDER  = 1;
    private static final int MARGIN_LEFT = 8;
    private static final int MARGIN_BOTTOM = 30;  // ระยะจากขอบล่างของจอ
    private static final int BAR_GAP     = 6;     // ระยะระหว่าง stamina กับ arm-stamina

    // ระยะที่ดัน chat ขึ้น
    private static final int CHAT_OFFSET_Y = 46;

    private static final int BAR_BG_COLOR     = 0x88000000;
    private static final int BAR_BORDER_COLOR = 0xCC101610;

    // --- ซ่อน HUD ของ Minecraft ---
    // CHAT ดันขึ้นใน onMoveChatUp; CROSSHAIR จัดการใน onHideVanillaHud (ซ่อนเฉพาะ survival)
    private static final Set<ResourceLocation> HIDDEN_LAYERS = Set.of(
        VanillaGuiLayers.HOTBAR,
        VanillaGuiLayers.PLAYER_HEALTH,
        VanillaGuiLayers.FOOD_LEVEL,
        VanillaGuiLayers.ARMOR_LEVEL,
        VanillaGuiLayers.EXPERIENCE_BAR,
        VanillaGuiLayers.EXPERIENCE_LEVEL,
        VanillaGuiLayers.JUMP_METER
    );

    @SubscribeEvent
    public static void onHideVanillaHud(RenderGuiLayerEvent.Pre event) {
        // CROSSHAIR: ซ่อนเฉพาะ survival
        if (event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            // Outside survival, or with no player or game-mode controller, the crosshair is left
            // to draw normally.
            if (isSurvivalMode()) event.setCanceled(true);
            return;
        }
        if (HIDDEN_LAYERS.contains(event.getName())) {
            event.setCanceled(true);
        }
    }

    private static boolean isSurvivalMode() {
        Minecraft mc = Minecraft.getInstance();
        // Missing either the player or the game-mode controller counts as not survival.
        return mc.player != null
            && mc.gameMode != null
            && mc.gameMode.getPlayerMode() == GameType.SURVIVAL;
    }

    // --- Chat: ดันขึ้น (Pre=push + translate, Post=pop) ---
    @SubscribeEvent
    public static void onMoveChatUp(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.CHAT)) return;
        Minecraft mc = Minecraft.getInstance();
        // The Post handler pops under the same layer and player checks, keeping the pose stack
        // balanced for each push here.
        if (mc.player == null) return;
        event.getGuiGraphics().pose().pushPose();
        // Negative Y moves the chat up because GUI y grows downward.
        event.getGuiGraphics().pose().translate(0f, -CHAT_OFFSET_Y, 0f);
    }

    @SubscribeEvent
    public static void onMoveChatUpPost(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.CHAT)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Must follow the push from onMoveChatUp, or later layers inherit the translation.
        event.getGuiGraphics().pose().popPose();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int x = MARGIN_LEFT;

        // ── Stamina (ขีดเขียว) ──
        float stamina = StaminaClientData.stamina;
        // The maximum is floored at 1 so the division cannot be by zero, and the ratio is clamped
        // to 0..1.
        float maxStamina = Math.max(1f, StaminaClientData.maxStamina);
        float ratio = Math.max(0f, Math.min(1f, stamina / maxStamina));

        int y = screenH - MARGIN_BOTTOM;
        // The bar turns red only at 20% or less, e.g. 30 of 150 stamina gives 0.2, which is not
        // above 0.2.
        int fillColor = (ratio > 0.2f) ? 0xFF44DD44 : 0xFFCC2222;
        drawStaminaBar(g, x, y, ratio, fillColor);

        // ── Arm stamina (ขีดฟ้า อยู่เหนือขีดเขียว) ──
        float armStamina = StaminaClientData.armStamina;
        // Arm stamina is divided by a fixed 100, so 45 gives 0.45.
        float armRatio = Math.max(0f, Math.min(1f, armStamina / 100f));
        // The arm bar sits 6 pixels higher, leaving a 1-pixel gap between the two borders: the
        // lower border starts at y - 1 and the upper ends at y - 2.
        int ay = y - BAR_GAP;
        int armFillColor = (armRatio > 0.2f) ? 0xFF00CCCC : 0xFFCC2222;
        drawStaminaBar(g, x, ay, armRatio, armFillColor);
    }

    private static void drawStaminaBar(GuiGraphics g, int x, int y, float ratio, int fillColor) {
        int outerW = BAR_WIDTH + BAR_BORDER * 2;
        int outerH = BAR_HEIGHT + BAR_BORDER * 2;
        // The border is a filled outer rectangle that the background then covers, leaving only a
        // 1-pixel frame.
        g.fill(x - BAR_BORDER, y - BAR_BORDER, x - BAR_BORDER + outerW, y - BAR_BORDER + outerH, BAR_BORDER_COLOR);
        g.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, BAR_BG_COLOR);
        // Truncation drops tiny ratios, e.g. 0.005 gives 0 pixels and skips the fill.
        int fillW = (int)(BAR_WIDTH * ratio);
        if (fillW > 0) {
            g.fill(x, y, x + fillW, y + BAR_HEIGHT, fillColor);
        }
    }
}
