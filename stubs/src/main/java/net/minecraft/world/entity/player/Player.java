// Stand-in for the host's Player: only the members the mod calls, written from those callers.
// Profile (name, UUID), inventory, hands, open menu, item dropping.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** The menu shown when no other container is open (null here: the stand-in has no player menu). */
    public final AbstractContainerMenu inventoryMenu = null;
    public AbstractContainerMenu containerMenu = null;
    public int experienceLevel;
    private int containerCounter;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    /** Creative and spectator players take no damage (except a kill). */
    @Override public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if ((isCreative() || isSpectator()) && !"genericKill".equals(source.getMsgId())) return false;
        return super.hurt(source, amount);
    }

    /** A dead player stays in the level (at zero health) until the host or the mod revives it. */
    @Override protected void tickDeath() { deathTime = Math.min(deathTime + 1, 20); }

    /** Saves health (LivingEntity), the selected slot and every non-empty inventory slot. */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SelectedItemSlot", inventory.selected);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag e = (CompoundTag) s.save(registryAccess());
            // Slot numbers are written as ints by container index here, while the game's
            // Inventory.save writes them as bytes, with armor from 100 and offhand from 150.
            e.putInt("Slot", i);
            items.add(e);
        }
        tag.put("Inventory", items);
        tag.putInt("XpLevel", experienceLevel);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        inventory.clearContent();
        ListTag items = tag.getList("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag e = items.getCompound(i);
            inventory.setItem(e.getInt("Slot"), ItemStack.parseOptional(registryAccess(), e));
        }
        experienceLevel = tag.getInt("XpLevel");
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return gameProfile.getName(); }

    public Inventory getInventory() { return inventory; }
    @Override public ItemStack getMainHandItem() { return inventory.getSelected(); }
    @Override public ItemStack getOffhandItem() { return inventory.offhand.get(0); }
    @Override public void setMainHandItem(ItemStack stack) { inventory.items.set(inventory.selected, stack == null ? ItemStack.EMPTY : stack); }
    @Override public void setOffhandItem(ItemStack stack) { inventory.offhand.set(0, stack == null ? ItemStack.EMPTY : stack); }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    /**
     * Both are fixed at false in this stub, so the check in hurt never blocks damage; in the game
     * they follow the player's game mode.
     */
    public boolean isCreative() { return false; }
    @Override public boolean isSpectator() { return false; }
    /**
     * This is always 0 here, so hasPermissions passes only for level 0 or lower; in the game a
     * server player reports its operator level.
     */
    public int getPermissionLevel() { return 0; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
    public void displayClientMessage(Component message, boolean actionBar) {}

    /** Throws the stack out in front of the player as an item entity added to the level. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack == null || stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (retainOwnership) item.setThrower(this);
        Vec3 look = getLookAngle().scale(0.3);
        item.setDeltaMovement(throwRandomly ? new Vec3(random.nextFloat() * 0.5 - 0.25, 0.2, random.nextFloat() * 0.5 - 0.25) : look.add(0, 0.1, 0));
        level().addFreshEntity(item);
        return item;
    }

    /** Opens the provider's menu as the current container; empty when it made none. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        // The old containerMenu is replaced without removed being called on it, and nothing is
        // sent to a client; the game's server player first closes an open container and then sends
        // the screen.
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != null && containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
