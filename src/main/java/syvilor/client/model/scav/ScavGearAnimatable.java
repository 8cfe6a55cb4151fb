/*
 * Drives the looping animation of a gear model attached to one scav and one equipment slot, both
 * fixed at construction. GeckoLib calls registerControllers to install a single controller, then
 * calls movementController on each animation update. That method picks, in priority order, a fire
 * clip while the shot window is open, the heal loop, or a loop derived from stance, movement and
 * weapon carry via resolveStance and resolveAnimation. getTick feeds GeckoLib a time made from the
 * scav's tick count plus the frame's partial tick. The gear models read the scav and slot through
 * the getters.
 */
package syvilor.client.model.scav;

import syvilor.client.ClientAnimClock;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.stance.StanceType;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ScavGearAnimatable implements GeoAnimatable {
    /**
     * Each loop name must match an animation in the animation file the model supplies; the objects
     * are built once and shared by every instance.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle_stand");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk_stand");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run_stand");
    private static final RawAnimation ANIM_IDLE_HELD = RawAnimation.begin().thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_WALK_HELD = RawAnimation.begin().thenLoop("walk_held_holster");
    private static final RawAnimation ANIM_RUN_HELD = RawAnimation.begin().thenLoop("run_held_holster");
    private static final RawAnimation ANIM_IDLE_HELD_SLING = RawAnimation.begin().thenLoop("idle_held_sling");
    private static final RawAnimation ANIM_WALK_HELD_SLING = RawAnimation.begin().thenLoop("walk_held_sling");
    private static final RawAnimation ANIM_RUN_HELD_SLING = RawAnimation.begin().thenLoop("run_held_sling");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");
    private static final RawAnimation ANIM_IDLE_CROUCH = RawAnimation.begin().thenLoop("idle_crouch");
    private static final RawAnimation ANIM_IDLE_HELD_CROUCH = RawAnimation.begin().thenLoop("idle_held_crouch");
    private static final RawAnimation ANIM_IDLE_HELD_CROUCH_SLING = RawAnimation.begin().thenLoop("idle_held_crouch_sling");
    private static final RawAnimation ANIM_WALK_CROUCH = RawAnimation.begin().thenLoop("walk_crouch");
    private static final RawAnimation ANIM_WALK_HELD_CROUCH = RawAnimation.begin().thenLoop("walk_held_crouch");
    private static final RawAnimation ANIM_WALK_HELD_CROUCH_SLING = RawAnimation.begin().thenLoop("walk_held_crouch_sling");
    private static final RawAnimation ANIM_IDLE_PRONE = RawAnimation.begin().thenLoop("idle_prone");
    private static final RawAnimation ANIM_CRAWL_PRONE = RawAnimation.begin().thenLoop("crawl_prone");
    private static final RawAnimation ANIM_IDLE_HELD_PRONE = RawAnimation.begin().thenLoop("idle_held_prone");
    private static final RawAnimation ANIM_CRAWL_HELD_PRONE = RawAnimation.begin().thenLoop("crawl_held_prone");
    private static final RawAnimation ANIM_IDLE_HELD_PRONE_SLING = RawAnimation.begin().thenLoop("idle_held_prone_sling");
    private static final RawAnimation ANIM_CRAWL_HELD_PRONE_SLING = RawAnimation.begin().thenLoop("crawl_held_prone_sling");
    // A and B variants alternate on each shot so the fire animation restarts
    private static final RawAnimation ANIM_HELD_HOLSTER_FIRE_A = RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_HELD_HOLSTER_FIRE_B = RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_HELD_SLING_FIRE_A = RawAnimation.begin().thenPlay("held_sling_fire").thenLoop("idle_held_sling");
    private static final RawAnimation ANIM_HELD_SLING_FIRE_B = RawAnimation.begin().thenPlay("held_sling_fire").thenLoop("idle_held_sling");

    /**
     * Every animation choice here reads this scav's flags, and the gear models use the same entity
     * to find the slot's item.
     */
    private final ScavEntity scav;
    private final EquipmentSlotType slot;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this, false);

    public ScavGearAnimatable(ScavEntity scav, EquipmentSlotType slot) {
        this.scav = scav;
        this.slot = slot;
    }

    public ScavEntity getScav() {
        return scav;
    }

    public EquipmentSlotType getSlot() {
        return slot;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 makes a newly chosen animation start at once, with no blending
        // from the previous one.
        controllers.add(new AnimationController<>(this, "movement", 0, this::movementController));
    }

    private static final Logger LOGGER =
            LoggerFactory.getLogger(ScavGearAnimatable.class);

    /**
     * Prone takes priority over crouching, so a scav retreating behind cover is prone even with
     * its shift key down. Retreating in the open, or being behind cover without retreating, does
     * not make it prone.
     */
    private StanceType resolveStance() {
        if (scav.isRetreating() && scav.isBehindCover()) {
            return StanceType.PRONE;
        }
        if (scav.isShiftKeyDown()) {
            return StanceType.CROUCHING;
        }
        return StanceType.STANDING;
    }

    /**
     * Map (stance, movement, weapon carry) to the matching looping animation.
     */
    private RawAnimation resolveAnimation() {
        StanceType stance = resolveStance();
        boolean moving = scav.isAnimMoving();
        boolean armed = scav.isArmed();
        boolean sling = scav.isArmedWithSling();

        // Sling is tested before armed, so a scav for which both flags are true gets the sling
        // variant. For example, crouching, moving and armed without a sling gives
        // walk_held_crouch.
        return switch (stance) {
            case PRONE -> moving
                    ? sling ? ANIM_CRAWL_HELD_PRONE_SLING
                        : armed ? ANIM_CRAWL_HELD_PRONE : ANIM_CRAWL_PRONE
                    : sling ? ANIM_IDLE_HELD_PRONE_SLING
                        : armed ? ANIM_IDLE_HELD_PRONE : ANIM_IDLE_PRONE;
            case CROUCHING -> moving
                    ? sling ? ANIM_WALK_HELD_CROUCH_SLING
                        : armed ? ANIM_WALK_HELD_CROUCH : ANIM_WALK_CROUCH
                    : sling ? ANIM_IDLE_HELD_CROUCH_SLING
                        : armed ? ANIM_IDLE_HELD_CROUCH : ANIM_IDLE_CROUCH;
            // Sprinting is consulted only in the standing branch. A sprinting scav that is
            // crouching or prone still gets the walk or crawl loop, and sprinting without moving
            // counts as idle.
            default -> moving && scav.isSprinting()
                    ? sling ? ANIM_RUN_HELD_SLING
                        : armed ? ANIM_RUN_HELD : ANIM_RUN
                    : moving
                        ? sling ? ANIM_WALK_HELD_SLING
                            : armed ? ANIM_WALK_HELD : ANIM_WALK
                        : sling ? ANIM_IDLE_HELD_SLING
                            : armed ? ANIM_IDLE_HELD : ANIM_IDLE;
        };
    }

    private PlayState movementController(AnimationState<ScavGearAnimatable> state) {
        try {
            // Example: with fire tick 100, a window of 5 and clock 103, 103 - 100 = 3 < 5, so the
            // fire clip plays. From clock 105 on, the check fails and control falls through to
            // heal or movement.
            long now = ClientAnimClock.tick;
            // Firing outranks healing, and healing outranks movement, because each branch returns
            // before the next one is tested.
            if (scav.isArmed()
                    && (now - scav.getFireTick()) < ScavEntity.getShootAnimWindow()) {
                // Mirrors resolveAnimation's order, so a sling carry uses the sling fire clip even
                // when the scav also counts as armed.
                if (scav.isArmedWithSling()) {
                    return state.setAndContinue(scav.isFireAnimToggle()
                            ? ANIM_HELD_SLING_FIRE_B : ANIM_HELD_SLING_FIRE_A);
                }
                return state.setAndContinue(scav.isFireAnimToggle()
                        ? ANIM_HELD_HOLSTER_FIRE_B : ANIM_HELD_HOLSTER_FIRE_A);
            }
            // Healing shows only when no shot is inside its window, because the fire branch
            // returns first.
            if (scav.isHealing()) {
                return state.setAndContinue(ANIM_HEAL);
            }
            return state.setAndContinue(resolveAnimation());
        } catch (Exception e) {
            LOGGER.error("ScavGearAnimatable for scav {} movementController threw",
                    scav.getId(), e);
            return state.setAndContinue(ANIM_IDLE);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object entity) {
        try {
            // Falls back to the whole tick count when no level is loaded or the result is not finite
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.level != null && mc.getTimer() != null) {
                // Example: tickCount 40 with partial tick 0.25 gives 40.25, so animations advance
                // between game ticks rather than in whole-tick steps.
                double result = scav.tickCount + mc.getTimer().getGameTimeDeltaPartialTick(true);
                if (Double.isFinite(result)) return result;
            }
            return scav.tickCount;
        } catch (Exception e) {
            LOGGER.error("ScavGearAnimatable for scav {} getTick threw", scav.getId(), e);
            return scav.tickCount;
        }
    }

}
