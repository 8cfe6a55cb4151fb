// Stand-in for the host's Mob: goal selectors, target, navigation and look control, ticked each server tick.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    protected void registerGoals() {}

    /** The attributes every mob has, at their defaults; entity types add their own on top. */
    public static AttributeSupplier.Builder createMobAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE).add(Attributes.ATTACK_DAMAGE).add(Attributes.ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE);
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    /** Blocks per tick at speed 1.0 (the movement speed attribute scaled down as walking does). */
    public double getSpeedPerTick() { return getAttribute(Attributes.MOVEMENT_SPEED).getValue() * 0.43; }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide() || !isAlive()) return;
        // Both selectors run in full every tick here, while the game re-evaluates goals only every
        // other tick and also ticks move, jump and look controls.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
    }
}
