/*
 * Reuses the whole stash screen for the in-raid inventory through the parent's two hooks. Because
 * showsStash returns false, the parent skips the stash frame, stash hit-testing, the sort control,
 * stash scrolling and stash lookups when searching for ammo. renderRightPanel then draws the
 * vitals HUD where the stash grid would sit.
 */
package syvilor.gui.playerinventory;

import syvilor.gui.stash.StashScreen;
import syvilor.gui.stash.render.VitalsHudRenderer;
import syvilor.inventory.StashMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The in-raid inventory (inventory key): the stash screen's character panel, drags and context
 * menu, with the vitals in place of the stash grid, since the stash cannot be reached in a raid.
 */
public class PlayerInventoryScreen extends StashScreen {

    /** Vitals panel: where the stash grid sits on the stash screen. */
    private static final int VITALS_X = 605;
    /**
     * These numbers equal the parent's STASH_X and STASH_Y, so the HUD starts exactly at the
     * top-left corner of the stash grid's area.
     */
    private static final int VITALS_W = 330;
    private static final int VITALS_Y = 60;

    private final VitalsHudRenderer vitals = new VitalsHudRenderer();

    public PlayerInventoryScreen(StashMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected boolean showsStash() {
        return false;
    }

    @Override
    protected void renderRightPanel(GuiGraphics g, int mouseX, int mouseY) {
        vitals.render(g, font, VITALS_X, VITALS_W, VITALS_Y, minecraft);
    }
}
