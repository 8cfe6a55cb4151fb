/*
 * Drives the AK74 first-person arm animation through one GeckoLib controller whose predicate picks
 * the animation anew on each evaluation. It compares ClientAnimClock.tick with action tick stamps
 * held as static fields on AK74Item. The trigger methods only reset that controller so the current
 * pick restarts from its first frame; which clip plays is decided by the predicate. The controller
 * last built is kept in a static field, and sound keyframes are mapped to firearm sounds played
 * through FirearmSoundBroadcast.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.FirearmItem;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AK74ArmAnimatable extends Item implements GeoItem {
    /**
     * Per-item GeckoLib animation state required by GeoItem.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    /**
     * One-shot clips end in a looping idle, so after playing once they settle into idle even if
     * the predicate keeps returning the same animation.
     */
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Has no idle tail; during eating it is shown for the stow window before ANIM_HEAL takes over.
     */
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    /**
     * Reuses the reload_empty clip, so no-mag and empty-mag reloads look the same.
     */
    private static final RawAnimation ANIM_RELOAD_NO_MAG = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    /**
     * Blend length in ticks for ordinary idle and run switches; every action branch overrides it
     * to 0 so one-shots start without blending.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Null until registerControllers runs, so any trigger called before then does nothing.
     */
    private static AnimationController<AK74ArmAnimatable> armCtrl;

    /**
     * Resetting makes the predicate's pick restart from frame one, so a second shot inside the
     * 10-tick fire window replays fire instead of continuing the running clip.
     */
    public static void triggerFireAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerFireModeAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * Also zeroes the blend so the draw clip snaps in with no transition from the previous pose.
     */
    public static void triggerDrawAnim() {
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadAnim(AK74Item.ReloadKind kind) {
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

    /**
     * TACTICAL maps to reload_sw, NO_MAG to reload_empty, and any other kind, null included, to
     * the empty-mag reload.
     */
    private static RawAnimation reloadAnimFor(AK74Item.ReloadKind kind) {
        if (kind == AK74Item.ReloadKind.TACTICAL) return ANIM_RELOAD_TACTICAL;
        if (kind == AK74Item.ReloadKind.NO_MAG) return ANIM_RELOAD_NO_MAG;
        return ANIM_RELOAD_EMPTY_MAG;
    }

    public AK74ArmAnimatable(Properties properties) {
        super(properties);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Checks run in priority order and the first window containing the current tick wins. For
        // example, when a draw window and a reload window are both open, draw plays.
        AnimationController<AK74ArmAnimatable> ctrl = new AnimationController<>(this, "arm_ctrl", 0, state -> {
            // Restores the default blend first; branches that need a hard cut set it back to 0.
            state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            boolean eatingNow = ClientEatingState.isEating();
            // On the first eating tick, stamps the stow start and resets so holster begins at its
            // first frame. Holster runs for 13 ticks, then heal loops: a stow stamped at 100 shows
            // holster through 112 and heal from 113.
            if (eatingNow) {
                if (!AK74Item.wasEating) {
                    AK74Item.wasEating = true;
                    AK74Item.eatStowTick = now;
                    if (armCtrl != null) armCtrl.forceAnimationReset();
                }
                long eatStowAge = now - AK74Item.eatStowTick;
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                if (eatStowAge < 13) {
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }

            // The first tick after eating ends stamps a draw start, giving the same 13-tick draw
            // window as a normal draw.
            if (AK74Item.wasEating) {
                AK74Item.wasEating = false;
                AK74Item.eatDrawTick = now;
                if (armCtrl != null) armCtrl.forceAnimationReset();
            }
            long eatDrawAge = now - AK74Item.eatDrawTick;
            // A stamp ahead of the clock gives a negative age, which the lower bound excludes.
            if (eatDrawAge >= 0 && eatDrawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            long holsterAge = now - AK74Item.holsterTick;
            if (holsterAge >= 0 && holsterAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            long drawAge = now - AK74Item.drawTick;
            if (drawAge >= 0 && drawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            long lootAge = now - AK74Item.lootTick;
            // Loot lasts 20 ticks; unload and unchamber below each last 30.
            if (lootAge >= 0 && lootAge < 20) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            long unloadAge = now - AK74Item.unloadTick;
            if (unloadAge >= 0 && unloadAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }

            long unchamberAge = now - AK74Item.unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            AK74Item.ReloadKind reloadKind = AK74Item.reloadKind;
            long reloadAge = now - AK74Item.reloadTick;
            // The window length comes from AK74Item.reloadWindowFor for the current kind. The clip
            // plays at 0.7 speed, so one second of clip takes about 1.43 seconds.
            if (reloadAge >= 0 && reloadAge < AK74Item.reloadWindowFor(reloadKind)) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(0.7);
                return state.setAndContinue(reloadAnimFor(reloadKind));
            }

            // Fire shows for 10 ticks after fireTick: a shot at tick 200 keeps the fire clip
            // through tick 209.
            if (now - AK74Item.fireTick < 10) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }

            if (now - AK74Item.fireModeTick < 10) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }

            long checkMagAge = now - AK74Item.checkMagTick;
            // Inspection windows are 54 ticks for magazine, 39 for chamber and 40 for the whole
            // gun.
            if (checkMagAge >= 0 && checkMagAge < 54) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }

            long checkChamberAge = now - AK74Item.checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < 39) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }

            long checkGunAge = now - AK74Item.checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < 40) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // Run plays at 1.5 times speed and keeps the 5-tick default blend, so entering and
            // leaving the sprint is smoothed.
            boolean sprinting = mc.player != null && mc.player.isSprinting();

            if (sprinting) {
                state.getController().setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            }

            state.getController().setAnimationSpeed(1.0);
            // With no active weapon, or one that is not a FirearmItem, plain idle is used; a
            // firearm with no chambered round shows idle_empty.
            ItemStack active = getActiveWeaponStack();
            if (active != null && active.getItem() instanceof FirearmItem firearm) {
                if (!firearm.hasChamberRound(active)) {
                    return state.setAndContinue(ANIM_IDLE_EMPTY);
                }
            }
            return state.setAndContinue(ANIM_IDLE);
        });

        // Unknown keyframe sound names produce no sound. "loot" plays whatever
        // AK74Item.lootAmbientSound holds, and volume and pitch are fixed at 1.
        ctrl.setSoundKeyframeHandler(event -> {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player == null) return;
            SoundEvent soundEvent = switch (event.getKeyframeData().getSound()) {
                case "mag_out"       -> ModSounds.AKM_MAG_OUT.get();
                case "insert"        -> ModSounds.AKM_MAG_INSERT.get();
                case "mag_in"        -> ModSounds.AKM_MAG_IN.get();
                case "slide_out"     -> ModSounds.AKM_SLIDE_OUT.get();
                case "slide_in"      -> ModSounds.AKM_SLIDE_IN.get();
                case "fire_mode"     -> ModSounds.FIRE_MODE.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                case "loot"          -> AK74Item.lootAmbientSound;
                default              -> null;
            };
            if (soundEvent != null) FirearmSoundBroadcast.play(mc.player, soundEvent, 1.0f, 1.0f);
        });

        // Stored before the controller is added, so the trigger methods always reach the newest
        // controller.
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
        // Animation time is the shared client clock plus the partial tick, so clip playback stays
        // in step with the tick stamps the predicate compares; with no level loaded, time stays 0.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    /**
     * Reads the local character rather than a given player, and returns null, not EMPTY, when
     * there is no character, the slot is empty or nothing is placed.
     */
    private static ItemStack getActiveWeaponStack() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return null;
        EquipmentSlotData slot = character.getSlot(character.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        PlacedItem placed = slot.getItem();
        return placed != null ? placed.getItem().getStack() : null;
    }
}
