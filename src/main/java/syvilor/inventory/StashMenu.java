/*
 * A container menu tied to the STASH_MENU type with no slots of its own. The constructor ignores
 * the player inventory.
 */
package syvilor.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class StashMenu extends AbstractContainerMenu {

    public StashMenu(int containerId, Inventory playerInventory) {
        super(ModMenus.STASH_MENU.get(), containerId);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return null;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
