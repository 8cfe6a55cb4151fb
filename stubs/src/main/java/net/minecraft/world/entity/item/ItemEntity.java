// Stand-in for the host's ItemEntity: only the members the mod calls, written from those callers.
// Holds a stack (as synched data, so the client's copy shows it), pickup delay, thrower and age; falls under
// gravity and despawns after 6000 ticks.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private int pickupDelay;
    private int age;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
        setDeltaMovement(new Vec3(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1));
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
        setDeltaMovement(dx, dy, dz);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_ITEM, ItemStack.EMPTY); }

    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE && pickupDelay != Integer.MAX_VALUE) pickupDelay--;
        Vec3 v = getDeltaMovement();
        if (!isNoGravity()) setDeltaMovement(v.x * 0.98, v.y - 0.04, v.z * 0.98);
        move(MoverType.SELF, getDeltaMovement());
        // This stub uses a flat half for ground friction, while the game scales by the friction of
        // the block underneath.
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.5, 0, 0.5));
        // Unlike the game, nearby item entities never merge their stacks here.
        if (!level().isClientSide() && ++age >= LIFETIME) discard();
        if (!level().isClientSide() && getItem().isEmpty()) discard();
    }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack == null ? ItemStack.EMPTY : stack); }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public void setNoPickUpDelay() { this.pickupDelay = 0; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public int getAge() { return age; }
    public void setThrower(Entity entity) { this.thrower = entity == null ? null : entity.getUUID(); }
    public UUID getThrowerId() { return thrower; }
    @Override public Component getName() { return getItem().isEmpty() ? super.getName() : getItem().getHoverName(); }

    /** Walking over the item puts it in the player's inventory once the pickup delay is over. */
    @Override public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0 || getItem().isEmpty()) return;
        // Unlike the game, this posts no pickup event, checks no owner or target, awards no stats
        // and plays no pickup animation.
        if (player.getInventory().add(getItem()) && getItem().isEmpty()) discard();
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(registryAccess()));
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getInt("PickupDelay");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        if (tag.contains("Item")) setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
        if (getItem().isEmpty()) discard();
    }
}
