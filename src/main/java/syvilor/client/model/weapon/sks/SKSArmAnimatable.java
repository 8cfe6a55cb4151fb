/*
 * Drives the SKS first-person arms through a single GeckoLib controller. Each frame, its state
 * handler measures the shared ClientAnimClock tick against timestamps held in static fields on
 * SKSItem. It plays the first action whose window is still open, in a fixed priority order, and
 * otherwise falls back to the run or idle loops. Eating, read from ClientEatingState, overrides
 * all of these with a stow and then a heal loop. The static trigger methods restart the stored
 * controller and do nothing until registerControllers has run. Sound keyframes are mapped to sound
 * events and played for the local player.
 */
package syvilor.client.model.weapon.sks;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.firearm.SKSItem;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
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

public class SKSArmAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    /**
     * Each one-shot action ends in the idle loop, so the arms are already idling when the action
     * finishes inside its window.
     */
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Unlike the other actions, holster has no trailing loop after it.
     */
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    /**
     * A reload chains the reload clip, the shared load clip and then idle; the empty reload
     * differs only in its first clip.
     */
    private static final RawAnimation ANIM_RELOAD = RawAnimation.begin()
            .thenPlay("reload_sw").thenPlay("load").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin()
            .thenPlay("reload_empty_sw").thenPlay("load").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin()
            .thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin()
            .thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin()
            .thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin()
            .thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin()
            .thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin()
            .thenLoop("heal");

    /**
     * The blend length in ticks, used only when the handler falls through to the movement loops.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Static so the trigger methods can reach it without an instance; it holds the controller from
     * the most recent registerControllers call.
     */
    private static AnimationController<SKSArmAnimatable> armCtrl;

    public SKSArmAnimatable(Properties properties) {
        super(properties);
    }

    /**
     * The trigger methods only force the controller to restart. The state handler decides which
     * animation then plays, from the SKSItem timestamps.
     */
    public static void triggerFireAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * The blend is cleared before the reset so the draw starts without blending, even before the
     * state handler next runs.
     */
    public static void triggerDrawAnim() {
        if (armCtrl != null) {
            armCtrl.transitionLength(0);
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerUnloadAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerUnchamberAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerCheckMagAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerCheckChamberAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerCheckGunAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        var ctrl = new AnimationController<SKSArmAnimatable>(this, "arm_ctrl", 0, state -> {
            AnimationController<SKSArmAnimatable> self = state.getController();
            Minecraft mc     = Minecraft.getInstance();
            // The SKSItem timestamps are compared against this clock, and getTick below reads the
            // same clock.
            long tick        = ClientAnimClock.tick;

            // Action animations switch instantly and play at normal speed. Only the movement branch
            // at the end restores a blend and sets its own speed.
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);

            // On the first eating frame, the stow start is stamped and the controller reset;
            // wasEating keeps this from repeating on later frames.
            boolean currentlyEating = ClientEatingState.isEating();
            if (currentlyEating) {
                if (!SKSItem.wasEating) {
                    SKSItem.wasEating   = true;
                    SKSItem.eatStowTick = tick;
                    self.forceAnimationReset();
                }
                // For example, with eatStowTick 100, ticks 100 to 114 show the holster and tick
                // 115 onward loops heal.
                long eatStowAge = tick - SKSItem.eatStowTick;
                if (eatStowAge < 15L) {
                    // The stow runs at normal speed, as set above.
                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }
            // On the first frame after eating ends, eatDrawTick is stamped so the draw plays for
            // the next 15 ticks.
            if (SKSItem.wasEating) {
                SKSItem.wasEating   = false;
                SKSItem.eatDrawTick = tick;
                self.forceAnimationReset();
            }

            long eatDrawAge = tick - SKSItem.eatDrawTick;
            // The age >= 0 test skips timestamps later than the current tick, so each window
            // covers the stamp tick up to stamp plus length minus one. The checks run in priority
            // order, so overlapping windows resolve to the earlier check: for example holster over
            // draw, unload over reload, and any reload over fire.
            if (eatDrawAge >= 0 && eatDrawAge < 15L)
                return state.setAndContinue(ANIM_DRAW);

            long holsterAge = tick - SKSItem.holsterTick;
            if (holsterAge >= 0 && holsterAge < 15L)
                return state.setAndContinue(ANIM_HOLSTER);

            long drawAge = tick - SKSItem.drawTick;
            if (drawAge >= 0 && drawAge < 15L)
                return state.setAndContinue(ANIM_DRAW);

            long lootAge = tick - SKSItem.lootTick;
            if (lootAge >= 0 && lootAge < 20L)
                return state.setAndContinue(ANIM_LOOT);

            long unloadAge = tick - SKSItem.unloadTick;
            if (unloadAge >= 0 && unloadAge < 35L)
                return state.setAndContinue(ANIM_UNLOAD);

            long unchamberAge = tick - SKSItem.unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < 35L)
                return state.setAndContinue(ANIM_UNCHAMBER);

            // Both reload windows and their animations come from SKSItem methods. The empty reload
            // is tested first, so it wins if both windows are open.
            long reloadEmptyAge = tick - SKSItem.reloadEmptyTick;
            if (reloadEmptyAge >= 0 && reloadEmptyAge < SKSItem.reloadEmptyWindowTicks())
                return state.setAndContinue(SKSItem.reloadEmptyFlowAnimation());

            long reloadAge = tick - SKSItem.reloadTick;
            if (reloadAge >= 0 && reloadAge < SKSItem.reloadWindowTicks())
                return state.setAndContinue(SKSItem.reloadFlowAnimation());

            long fireAge = tick - SKSItem.fireTick;
            // For example, with fireTick 50, ticks 50 and 51 play fire. If fireLocksOpen is set,
            // ticks 52 to 59 show the empty idle; otherwise fire continues until tick 59.
            if (fireAge >= 0 && fireAge < 10L) {
                if (SKSItem.fireLocksOpen && fireAge >= 2L) {
                    return state.setAndContinue(ANIM_IDLE_EMPTY);
                }
                return state.setAndContinue(ANIM_FIRE);
            }

            long checkMagAge = tick - SKSItem.checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < 40L)
                return state.setAndContinue(ANIM_CHECK_MAG);

            long checkChamberAge = tick - SKSItem.checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < 35L)
                return state.setAndContinue(ANIM_CHECK_CHAMBER);

            long checkGunAge = tick - SKSItem.checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < 45L)
                return state.setAndContinue(ANIM_CHECK_GUN);

            // The handler reaches this point only when no action window is open, so only the
            // movement loops get the blend.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);

            boolean isSprinting = mc.player != null && mc.player.isSprinting();
            self.setAnimationSpeed(isSprinting ? 1.5 : 1.0);
            // Sprinting always shows the run loop at 1.5 speed. The empty-locked idle applies only
            // while walking or standing.
            if (!isSprinting && SKSItem.isVisuallyEmptyLocked(mc))
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            return state.setAndContinue(isSprinting ? ANIM_RUN : ANIM_IDLE);
        });
        // Both bolt and slide keyframe names map to the same two SKS sounds, and unknown names
        // play nothing. Without a local player, the handler does nothing at all.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "bolt_out", "slide_out" -> ModSounds.SKS_SLIDE_OUT.get();
                case "bolt_in", "slide_in" -> ModSounds.SKS_SLIDE_IN.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                case "loot" -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default -> null;
            };
            if (snd != null) FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1.0f);
        });
        // Stored so the static trigger methods can reset this controller.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public double getTick(Object animatable) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? 0 : ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
