// Stand-in for the host's LivingEntity: only the members the mod calls, written from those callers.
// Health, damage (posting LivingDamageEvent.Pre and LivingDeathEvent), effects, attributes, hands, body/head rotation.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    /**
     * Unlike the game, where health and other living data are synched entity data, this stub
     * defines none, so a client copy never sees the server's health.
     */
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public int hurtTime, deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    private float health;
    protected boolean dead;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        getOrCreateAttribute(Attributes.MAX_HEALTH);
        getOrCreateAttribute(Attributes.MOVEMENT_SPEED);
        AttributeSupplier defaults = DefaultAttributes.getSupplier(type);
        if (defaults != null) defaults.values().forEach((a, v) -> getOrCreateAttribute(a).setBaseValue(v));
        this.health = getMaxHealth();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) health = tag.getFloat("Health"); }

    @Override public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath(); else deathTime = 0;
        tickEffects();
    }

    private void tickEffects() {
        effects.values().removeIf(e -> !e.tick());
    }

    // ---- health and damage
    public float getHealth() { return health; }
    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
        if (this.health > 0) dead = false;
    }
    public float getMaxHealth() { return (float) getOrCreateAttribute(Attributes.MAX_HEALTH).getValue(); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    /**
     * After a hit the entity is shielded for 10 ticks: a further hit in that time only deals what it
     * exceeds the last one by. The damage itself goes through actuallyHurt; zero health calls die.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, nothing here lowers the amount for armor, resistance, absorption or
        // blocking, and no incoming-damage event is posted before it is applied.
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || amount <= 0) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Posts LivingDamageEvent.Pre (its amount may change), lowers health, posts LivingDamageEvent.Post. */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingDamageEvent.Pre pre = MinecraftServer.postGameEvent(new LivingDamageEvent.Pre(this, source, amount));
        float dmg = pre.getNewDamage();
        if (dmg <= 0) return;
        setHealth(health - dmg);
        MinecraftServer.postGameEvent(new LivingDamageEvent.Post(this, source, dmg));
    }

    /** Posts LivingDeathEvent; a cancelled event changes nothing (its handler may restore health). */
    public void die(DamageSource source) {
        if (dead) return;
        // Unlike the game, death here drops no loot or experience and does not switch to the dying
        // pose.
        LivingDeathEvent event = MinecraftServer.postGameEvent(new LivingDeathEvent(this, source));
        if (event.isCanceled()) return;
        dead = true;
    }

    /** Counts the death animation at zero health; a non-player entity is removed after 20 ticks. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    // ---- attributes and effects
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    protected AttributeInstance getOrCreateAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // This stub swaps the new instance in whole; the game merges it into the old one and posts
        // effect events.
        if (old == null || effect.getAmplifier() > old.getAmplifier() || effect.getDuration() > old.getDuration()) {
            effects.put(effect.getEffect(), effect);
            return true;
        }
        return false;
    }
    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }
    public boolean removeEffect(MobEffect effect) { return effects.remove(effect) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return new ArrayList<>(effects.values()); }

    // ---- hands
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public void setMainHandItem(ItemStack stack) { mainHand = stack == null ? ItemStack.EMPTY : stack; }
    public void setOffhandItem(ItemStack stack) { offHand = stack == null ? ItemStack.EMPTY : stack; }

    // ---- view
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }
    public float getScale() { return 1.0f; }
    /** Clear when no solid block stands between the two pairs of eyes. */
    public boolean hasLineOfSight(Entity other) {
        // The game also reports no sight past 128 blocks, but this stub sets no range limit.
        if (other.level() != level()) return false;
        ClipContext ctx = new ClipContext(getEyePosition(), other.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
        return level().clip(ctx).getType() == HitResult.Type.MISS;
    }
}
