/*
 * Drives the first-person 6kh5 arm animations from tick stamps kept as static fields on
 * SixKh5BayonetItem. The static triggers stamp the current ClientAnimClock tick and restart the
 * shared controller. The controller's predicate checks the clock against each stamp in a fixed
 * priority order and plays the first one still inside its window, falling back to run or idle.
 * registerControllers must run first, since it stores the controller in armCtrl. Sound keyframes
 * named chack and loot become sounds sent through FirearmSoundBroadcast.
 */
package syvilor.client.model.weapon.melee;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.melee.SixKh5BayonetItem;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Client-side first-person arm animatable for the 6kh5.
 * Ability anims (draw, holster, fire) play with transitionLength(0).
 */
public class SixKh5ArmAnimatable extends Item implements GeoItem {
    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE       = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN        = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_FIRE       = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_HEAVY = RawAnimation.begin().thenPlay("fire_heavy").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW       = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER    = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_CHACK      = RawAnimation.begin().thenPlay("chack").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT       = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL       = RawAnimation.begin().thenLoop("heal");

    /**
     * Blend applied at the start of every predicate pass; each one-shot branch then sets 0 so it
     * cuts in instantly, and only the switches between run and idle blend over these 5 ticks.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Static, so the most recent registration is shared by all instances; while it is null, the
     * triggers only store their tick.
     */
    private static AnimationController<SixKh5ArmAnimatable> armCtrl;

    /**
     * Only the light fire and draw triggers set the blend to 0 before restarting, but the
     * predicate sets 0 for every one-shot branch on its next pass anyway.
     */
    public static void triggerFireAnim() {
        SixKh5BayonetItem.fireTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerFireHeavyAnim() {
        SixKh5BayonetItem.fireHeavyTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.forceAnimationReset(); }
    }

    public static void triggerDrawAnim() {
        SixKh5BayonetItem.drawTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerHolsterAnim() {
        SixKh5BayonetItem.holsterTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.forceAnimationReset(); }
    }

    public static void triggerShowAnim() {
        SixKh5BayonetItem.showTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.forceAnimationReset(); }
    }

    public static void triggerLootAnim() {
        SixKh5BayonetItem.lootTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.forceAnimationReset(); }
    }

    public SixKh5ArmAnimatable(Properties properties) {
        super(properties);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The order of the checks sets priority: a draw stamped during an open holster window is
        // hidden until that window ends, and fire plays only when no eating, draw, holster or loot
        // window is active.
        var ctrl = new AnimationController<>(this, "arm_ctrl", 0, state -> {
            state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
            var mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Eating is edge-detected through wasEating. The first eating pass stamps eatStowTick
            // and restarts the controller, and the first non-eating pass after it stamps
            // eatDrawTick so the arm draws back in.
            boolean eatingNow = ClientEatingState.isEating();
            if (eatingNow) {
                if (!SixKh5BayonetItem.wasEating) {
                    SixKh5BayonetItem.wasEating = true;
                    SixKh5BayonetItem.eatStowTick = now;
                    if (armCtrl != null) armCtrl.forceAnimationReset();
                }
                long eatStowAge = now - SixKh5BayonetItem.eatStowTick;
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                // The holster plays for 18 ticks after eating starts, then heal loops: with
                // eatStowTick 100, ticks 100 to 117 show holster and 118 onward shows heal.
                if (eatStowAge < 18) return state.setAndContinue(ANIM_HOLSTER);
                return state.setAndContinue(ANIM_HEAL);
            } else if (SixKh5BayonetItem.wasEating) {
                SixKh5BayonetItem.wasEating = false;
                SixKh5BayonetItem.eatDrawTick = now;
                if (armCtrl != null) armCtrl.forceAnimationReset();
            }
            long eatDrawAge = now - SixKh5BayonetItem.eatDrawTick;
            // The age >= 0 test keeps a stamp ahead of the clock from opening a window. The draw
            // and holster windows last 18 ticks and loot lasts 20.
            if (eatDrawAge >= 0 && eatDrawAge < 18) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            long holsterAge = now - SixKh5BayonetItem.holsterTick;
            if (holsterAge >= 0 && holsterAge < 18) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            long drawAge = now - SixKh5BayonetItem.drawTick;
            if (drawAge >= 0 && drawAge < 18) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            long lootAge = now - SixKh5BayonetItem.lootTick;
            if (lootAge >= 0 && lootAge < 20) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            // These three checks have no age >= 0 bound. Fire and heavy fire last 12 ticks, and
            // show lasts 35.
            if (now - SixKh5BayonetItem.fireTick < 12) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }

            if (now - SixKh5BayonetItem.fireHeavyTick < 12) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_HEAVY);
            }

            if (now - SixKh5BayonetItem.showTick < 35) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHACK);
            }

            // With no player, sprinting reads false and the arm idles; run plays at 1.5 times
            // normal speed.
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            if (sprinting) {
                state.getController().setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            } else {
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_IDLE);
            }
        });

        // Any keyframe sound name other than chack or loot, or a pass with no player, plays
        // nothing.
        ctrl.setSoundKeyframeHandler(event -> {
            var mc = Minecraft.getInstance();
            if (mc.player == null) return;
            String sound = event.getKeyframeData().getSound();
            if ("chack".equals(sound)) {
                FirearmSoundBroadcast.play(mc.player, SoundEvents.CHAIN_HIT, 1.0f, 0.5f);
            } else if ("loot".equals(sound)) {
                FirearmSoundBroadcast.play(mc.player, SixKh5BayonetItem.lootAmbientSound, 1.0f, 1.0f);
            }
        });

        // Stored before it is added so the static triggers can restart this controller; a later
        // call replaces it.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public double getTick(Object o) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
