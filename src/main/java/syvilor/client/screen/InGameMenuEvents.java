/*
 * Client event handlers that take over the vanilla pause screen. After init, onInit removes every
 * listener the screen added and builds three buttons, chosen by whether the player is in a raid
 * dimension. It stacks them below room kept for the logo and registers them. The static
 * menuWidgets list carries those buttons to onRender, which cancels vanilla drawing, dims the
 * world, draws the logo and renders the buttons itself. onInit must have run for the current
 * screen so that menuWidgets is current and both height sums agree.
 */
package syvilor.client.screen;

import syvilor.event.RaidGameplayEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * replaces the PauseScreen contents with our logo over a dimmed background and a centered
 * column of nav buttons (different buttons in a raid and in the safe zone).
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class InGameMenuEvents {

    /**
     * Shared by the layout in onInit and the height sum in onRender; changing one side alone would
     * move the logo off its buttons.
     */
    private static final int BTN_W = 220;
    private static final int BTN_H = 26;
    private static final int GAP = 6;

    private static final ResourceLocation LOGO =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logo.png");

    /**
     * Pixel rectangle inside the logo sheet and the sheet size, drawn scaled to the LOGO_DST size.
     */
    private static final int LOGO_U = 42, LOGO_V = 299, LOGO_SRC_W = 1462, LOGO_SRC_H = 328;
    private static final int LOGO_TEX_W = 1536, LOGO_TEX_H = 1024;
    private static final int LOGO_DST_W = 220, LOGO_DST_H = 49;

    private static final int LOGO_GAP = 16;

    /**
     * Filled in onInit and read in onRender, because the cancelled vanilla render no longer draws
     * the screen's own widgets.
     */
    private static final List<AbstractWidget> menuWidgets = new ArrayList<>();

    private static boolean inRaid() {
        Minecraft mc = Minecraft.getInstance();
        // With no player loaded this is false, which gives the safe-zone buttons.
        return mc.player != null && RaidGameplayEvents.isRaidDimension(mc.player.level());
    }

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof PauseScreen pause)) return;

        // Removes listeners from a snapshot copy rather than from the live list while walking it.
        for (GuiEventListener listener : List.copyOf(event.getListenersList())) event.removeListener(listener);
        // Cleared on each init, so a re-init such as a window resize doesn't keep the earlier
        // buttons.
        menuWidgets.clear();

        Minecraft mc = Minecraft.getInstance();
        List<Button> buttons = inRaid() ? buildRaidButtons(pause, mc) : buildSafeZoneButtons(pause, mc);

        // With 3 buttons: 3*26 + 2*6 = 90, block = 49 + 16 + 90 = 155; on a screen 240 high, navY
        // = 120 - 77 + 65 = 108.
        int buttonsHeight = buttons.size() * BTN_H + (buttons.size() - 1) * GAP;
        int blockHeight = LOGO_DST_H + LOGO_GAP + buttonsHeight;
        int navX = (pause.width - BTN_W) / 2;
        int navY = pause.height / 2 - blockHeight / 2 + LOGO_DST_H + LOGO_GAP;

        for (Button b : buttons) {
            b.setX(navX); b.setY(navY);
            navY += BTN_H + GAP;
            // addListener makes the button clickable; menuWidgets is what actually draws it.
            event.addListener(b);
            menuWidgets.add(b);
        }
    }

    private static List<Button> buildSafeZoneButtons(PauseScreen pause, Minecraft mc) {
        List<Button> buttons = new ArrayList<>();
        // Built at 0,0; onInit moves each button to its place in the column.
        buttons.add(TarkovButton.tarkovBuilder(Component.translatable("ui.syvilor.settings"),
                b -> mc.setScreen(new OptionsScreen(pause, mc.options)))
                .bounds(0, 0, BTN_W, BTN_H).build());
        buttons.add(TarkovButton.tarkovBuilder(Component.translatable("ui.syvilor.credits"),
                b -> mc.setScreen(new DeveloperCreditsScreen(pause)))
                .bounds(0, 0, BTN_W, BTN_H).build());
        buttons.add(TarkovButton.tarkovBuilder(Component.translatable("ui.syvilor.exit"),
                b -> mc.stop())
                .bounds(0, 0, BTN_W, BTN_H).build());
        return buttons;
    }

    private static List<Button> buildRaidButtons(PauseScreen pause, Minecraft mc) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(TarkovButton.tarkovBuilder(Component.translatable("ui.syvilor.resume"),
                b -> pause.onClose())
                .bounds(0, 0, BTN_W, BTN_H).build());
        buttons.add(TarkovButton.tarkovBuilder(Component.translatable("ui.syvilor.settings"),
                b -> mc.setScreen(new OptionsScreen(pause, mc.options)))
                .bounds(0, 0, BTN_W, BTN_H).build());
        buttons.add(TarkovButton.tarkovBuilder(Component.translatable("ui.syvilor.leave"),
                b -> mc.setScreen(new ExitRaidConfirmScreen(pause)))
                .bounds(0, 0, BTN_W, BTN_H).build());
        return buttons;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof PauseScreen pause)) return;
        // When this pause screen is not the active screen, the event is left alone and vanilla
        // drawing runs.
        if (Minecraft.getInstance().screen != pause) return;
        // Cancelling stops the vanilla background, title and widgets from drawing, so everything
        // visible must be drawn below.
        event.setCanceled(true);

        GuiGraphics g = event.getGuiGraphics();
        int width = pause.width, height = pause.height;

        g.fill(0, 0, width, height, 0x90000000); // dim the world

        // Math.max keeps the gap term from going negative when the list is empty; with 3 buttons
        // this matches onInit, so the logo top sits 65px above the first button.
        int buttonsHeight = menuWidgets.size() * BTN_H + Math.max(0, menuWidgets.size() - 1) * GAP;
        int blockHeight = LOGO_DST_H + LOGO_GAP + buttonsHeight;
        int blockTop = height / 2 - blockHeight / 2;

        g.blit(LOGO, width / 2 - LOGO_DST_W / 2, blockTop, LOGO_DST_W, LOGO_DST_H,
                LOGO_U, LOGO_V, LOGO_SRC_W, LOGO_SRC_H, LOGO_TEX_W, LOGO_TEX_H);

        for (AbstractWidget w : menuWidgets) {
            w.render(g, event.getMouseX(), event.getMouseY(), event.getPartialTick());
        }
    }
}
