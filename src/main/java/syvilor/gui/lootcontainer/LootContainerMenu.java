/*
 * A menu for a loot container view. It adds no slots and ignores the player inventory it receives.
 * Shift-click moving always yields an empty stack. Its validity depends on the position held in
 * LootContainerClientData.openContainerPos.
 */
package syvilor.gui.lootcontainer;

import syvilor.client.LootContainerClientData;
import syvilor.inventory.ModMenus;
import syvilor.network.lootcontainer.GroundContainerRef;
import syvilor.network.lootcontainer.PlayerContainerRef;
import syvilor.network.lootcontainer.StashItemContainerRef;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LootContainerMenu extends AbstractContainerMenu {

    public LootContainerMenu(int containerId, Inventory playerInv) {
        super(ModMenus.LOOT_CONTAINER_MENU.get(), containerId);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        BlockPos pos = LootContainerClientData.openContainerPos;
        // With no recorded position, the menu stays valid.
        if (pos == null) return true;
        // Entity, player and stash-item references are not real block positions, so they skip the
        // distance check and stay valid.
        if (GroundContainerRef.isEntityRef(pos) || PlayerContainerRef.isPlayerRef(pos) || StashItemContainerRef.isStashItemRef(pos)) return true;
        // Measured from the block's centre: a player 2.0 blocks away keeps the menu, and one 2.5
        // blocks away loses it.
        return player.position().distanceTo(Vec3.atCenterOf(pos)) <= 2.0;
    }
}
