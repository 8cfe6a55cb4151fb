// Stand-in for the host's Container: only the members the mod calls, written from those callers.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() { return 99; }

    void setChanged();

    boolean stillValid(Player player);

    void clearContent();

    static boolean stillValidBlockEntity(BlockEntity be, Player player) { return stillValidBlockEntity(be, player, 4.0F); }

    /** True while the block entity is still in its level and the player is within reach of its centre. */
    static boolean stillValidBlockEntity(BlockEntity be, Player player, float reach) {
        if (be.isRemoved() || be.getLevel() == null || be.getLevel().getBlockEntity(be.getBlockPos()) != be) return false;
        double r = reach + 1.0;
        return player.position().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(be.getBlockPos())) <= r * r;
    }
}
