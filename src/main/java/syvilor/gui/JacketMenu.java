package syvilor.gui;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Single-row chest-style container menu for the jacket's inventory.
 * The menu always stays valid regardless of player position.
 */
public class JacketMenu extends ChestMenu {

    public JacketMenu(int containerId, Inventory playerInventory, Container container) {
        // The row count of 1 must match GENERIC_9x1. The container needs at least 9 slots.
        super(MenuType.GENERIC_9x1, containerId, playerInventory, container, 1);
    }

    public static JacketMenu create(int containerId, Inventory playerInventory) {
        // A fresh, empty 9-slot container fills the single row of nine.
        return new JacketMenu(containerId, playerInventory, new SimpleContainer(9));
    }

    @Override
    public boolean stillValid(Player player) { return true; }
}
