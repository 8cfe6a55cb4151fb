/*
 * Drives the first-person Mosin hands animation by comparing the current ClientAnimClock tick with
 * timestamp fields kept as statics on MosinItem. The controller's predicate runs a fixed priority
 * list of time windows and plays the first clip whose window still covers the current tick, with
 * eating state from ClientEatingState taking precedence over all of them. The static trigger
 * methods never pick a clip. They only reset the one shared controller so the next clip the
 * predicate picks starts from its first frame. Sound keyframes in the clips are mapped to mod
 * sounds and broadcast from the local player, and playback time comes from the same client clock
 * that the windows use.
 */
package syvilor.client.model.weapon.mosin;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.firearm.MosinItem;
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

/**
 * Animation object for the first-person Mosin hands model.
 */
public class MosinArmAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE  = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN   = RawAnimation.begin().thenLoop("run");
    /**
     * After the fire and bolt_action parts, the clip settles into the idle loop, so the predicate
     * can keep returning it for its whole 40-tick window without the hands freezing.
     */
    private static final RawAnimation ANIM_FIRE  = RawAnimation.begin()
            .thenPlay("fire").thenPlay("bolt_action")
            .thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin()
            .thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin()
            .thenPlay("draw").thenLoop("idle");
    /**
     * This clip has no trailing loop. The predicate selects it only inside its 15-tick windows,
     * for a plain holster or for the start of eating.
     */
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin()
            .thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD = RawAnimation.begin()
            .thenPlay("bolt_out").thenPlay("load").thenPlay("bolt_in")
            .thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin()
            .thenPlay("bolt_out").thenPlay("load").thenPlay("bolt_in")
            .thenLoop("idle");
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
    /**
     * This clip loops for as long as ClientEatingState reports eating, once the 15-tick holster
     * phase is over.
     */
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin()
            .thenLoop("heal");

    /**
     * This blend length is applied only to the idle/run fallback, so movement changes ease in
     * while action clips cut in at once.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;
    /**
     * This holds the controller from the most recent registerControllers call and is shared by
     * every instance. It stays null until registration, so trigger calls made before then do
     * nothing.
     */
    private static AnimationController<MosinArmAnimatable> armCtrl;

    public MosinArmAnimatable(Properties properties) {
        super(properties);
    }

    /**
     * The reset alone does not choose the fire clip. It plays only if MosinItem.fireTick lies
     * within the 40-tick window and no higher-priority window is active.
     */
    public static void triggerFireAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerDrawAnim() {
        if (armCtrl != null) {
            // Blending is zeroed before the reset so the draw clip starts straight from its first
            // frame, without easing out of the previous pose.
            armCtrl.transitionLength(0);
            armCtrl.forceAnimationReset();
        }
    }
    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerReloadAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerUnloadAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerUnchamberAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerCheckMagAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerCheckChamberAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerCheckGunAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<MosinArmAnimatable> ctrl = new AnimationController<>(this, "arm_ctrl", 0, state -> {
            AnimationController<MosinArmAnimatable> self = state.getController();
            Minecraft mc = Minecraft.getInstance();
            // This is the same clock that getTick feeds to GeckoLib, so the window checks and clip
            // playback stay in step.
            long now = ClientAnimClock.tick;
            // Action clips switch with no blending and play at normal speed. Only the idle/run
            // fallback at the end sets MOVEMENT_TRANSITION_TICKS and the run speed again.
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);

            boolean eatingNow = ClientEatingState.isEating();
            if (eatingNow) {
                // On the first tick of eating, the stow time is stamped and the controller is
                // reset, so the holster clip starts from frame zero rather than mid-clip.
                if (!MosinItem.wasEating) {
                    MosinItem.wasEating = true;
                    MosinItem.eatStowTick = now;
                    self.forceAnimationReset();
                }
                // Holster plays for the first 15 ticks after eating starts, then heal loops. Speed
                // is kept at 1.0 here.
                if (now - MosinItem.eatStowTick < 15) {
                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            } else if (MosinItem.wasEating) {
                MosinItem.wasEating = false;
                MosinItem.eatDrawTick = now;
                self.forceAnimationReset();
            }

            // The first matching window wins, so this order is the priority. The ">= 0" half
            // ignores stamps later than now. For example, with drawTick 100 and now 110, the
            // difference 10 falls in [0,15) and draw plays; at now 115 the check fails and lower
            // entries are tried.
            if (now - MosinItem.eatDrawTick >= 0 && now - MosinItem.eatDrawTick < 15) {
                return state.setAndContinue(ANIM_DRAW);
            }
            if (now - MosinItem.holsterTick >= 0 && now - MosinItem.holsterTick < 15) {
                return state.setAndContinue(ANIM_HOLSTER);
            }
            if (now - MosinItem.drawTick >= 0 && now - MosinItem.drawTick < 15) {
                return state.setAndContinue(ANIM_DRAW);
            }
            if (now - MosinItem.lootTick >= 0 && now - MosinItem.lootTick < 20) {
                return state.setAndContinue(ANIM_LOOT);
            }
            if (now - MosinItem.unloadTick >= 0 && now - MosinItem.unloadTick < 35) {
                return state.setAndContinue(ANIM_UNLOAD);
            }
            if (now - MosinItem.unchamberTick >= 0 && now - MosinItem.unchamberTick < 35) {
                return state.setAndContinue(ANIM_UNCHAMBER);
            }
            // The window length and clip for both reload kinds come from MosinItem, and an empty
            // reload is checked before a normal one.
            if (now - MosinItem.reloadEmptyTick >= 0 && now - MosinItem.reloadEmptyTick < MosinItem.reloadWindowTicks()) {
                return state.setAndContinue(MosinItem.reloadFlowAnimation());
            }
            if (now - MosinItem.reloadTick >= 0 && now - MosinItem.reloadTick < MosinItem.reloadWindowTicks()) {
                return state.setAndContinue(MosinItem.reloadFlowAnimation());
            }
            // For example, with fireTick 200, ticks 200 through 239 give ANIM_FIRE and tick 240
            // falls through to the checks below.
            if (now - MosinItem.fireTick >= 0 && now - MosinItem.fireTick < 40) {
                return state.setAndContinue(ANIM_FIRE);
            }
            if (now - MosinItem.checkMagTick >= 0 && now - MosinItem.checkMagTick < 40) {
                return state.setAndContinue(ANIM_CHECK_MAG);
            }
            if (now - MosinItem.checkChamberTick >= 0 && now - MosinItem.checkChamberTick < 35) {
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }
            if (now - MosinItem.checkGunTick >= 0 && now - MosinItem.checkGunTick < 45) {
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // This point is reached only when no window is active, and it is the only branch that
            // restores movement blending.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            // While sprinting, the run clip plays at 1.5 times speed. Without a player, the idle
            // clip plays at normal speed.
            self.setAnimationSpeed(sprinting ? 1.5 : 1.0);
            return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
        });
        // Keyframe sounds are skipped when there is no local player, because the broadcast is made
        // from that player.
        ctrl.setSoundKeyframeHandler(soundKeyframeEvent -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            // The keyframe's sound name is mapped to a sound. "load_ammo" and "insert" share one
            // sound, and any unlisted name yields null, so nothing plays.
            SoundEvent snd = switch (soundKeyframeEvent.getKeyframeData().getSound()) {
                case "bolt_out"  -> ModSounds.MOSIN_BOLT_OUT.get();
                case "bolt_in"   -> ModSounds.MOSIN_BOLT_IN.get();
                case "load_ammo" -> ModSounds.MOSIN_LOAD_AMMO.get();
                case "insert"    -> ModSounds.MOSIN_LOAD_AMMO.get();
                case "slide_in"  -> ModSounds.AKM_SLIDE_IN.get();
                case "slide_out" -> ModSounds.MP133_SLIDE_OUT.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                case "loot" -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default          -> null;
            };
            if (snd != null) {
                FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1.0f);
            }
        });
        // Each registration replaces the static reference, so the triggers act on the controller
        // registered last.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public double getTick(Object object) {
        // Returning 0 without a level keeps the animation time fixed when no world is loaded.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0.0;
        // Adding the partial tick gives a fractional time, so clips advance smoothly between
        // client ticks on the same clock that the predicate's windows use.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
