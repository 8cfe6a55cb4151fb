/*
 * Provides an empty container menu for the trade screen, registered under TRADE_MENU, that never
 * closes itself and has nothing to shift-click.
 */
package syvilor.inventory.trade;

import syvilor.inventory.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu behind the trade screen. Trades go through payloads against the stash, so, like
 * StashMenu, it holds no slots.
 */
public class TradeMenu extends AbstractContainerMenu {

    public TradeMenu(int containerId, Inventory playerInventory) {
        // Takes its type from TRADE_MENU and adds no slots, so playerInventory goes unused.
        super(ModMenus.TRADE_MENU.get(), containerId);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing to move, and EMPTY ends the shift-click loop.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
