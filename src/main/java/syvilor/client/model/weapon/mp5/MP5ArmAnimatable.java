/*
 * Chooses, on every evaluation of one GeckoLib controller, which first-person MP5 arm clip plays.
 * It does this by comparing timestamps kept in static MP5Item fields against ClientAnimClock.tick.
 * The predicate walks a fixed priority list: eating, post-eat draw, holster, draw, loot, unload,
 * unchamber, reload, fire, fire-mode, the three inspections, and then run or idle. The first
 * window still open wins. The static trigger methods only reset the controller stored in armCtrl,
 * so a new clip is picked only when the matching MP5Item tick has also been stamped. A sound
 * keyframe handler turns clip sound names into mod sounds played from the local player.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP5Item;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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

/**
 * MP5 FPP animatable — drives all arm animation states (idle, run, fire, etc.)
 * of the first-person arm model.
 */
public class MP5ArmAnimatable extends Item implements GeoItem {

    /**
     * Built once for this item and handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Raw animation states
    private static final RawAnimation ANIM_IDLE       = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN        = RawAnimation.begin().thenLoop("run");
    /**
     * Each play-then-loop clip falls into the idle loop after its one pass, so a selection window
     * longer than the clip leaves the arm idling until the window closes.
     */
    private static final RawAnimation ANIM_FIRE       = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE  = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT       = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW       = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Unlike the other one-shot clips, holster has no trailing idle loop.
     */
    private static final RawAnimation ANIM_HOLSTER     = RawAnimation.begin().thenPlay("holster");
    // Reload animations — three variants, picked from MP5Item.reloadKind at play time.
    // Durations come from MP5Item.reloadWindowFor.
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL  = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_NO_MAG    = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    // Inspect animations
    private static final RawAnimation ANIM_UNLOAD     = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER  = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG  = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN  = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    /**
     * Looped for as long as eating lasts beyond the holster window.
     */
    private static final RawAnimation ANIM_HEAL       = RawAnimation.begin().thenLoop("heal");

    /** Ticks to smooth between armed (verb) animations and dynamic laps like run/eat. */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /** Restart the arm controller so the next animation state starts from its beginning. */
    public static void triggerFireAnim()     { if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); } }
    public static void triggerFireModeAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerLootAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerDrawAnim() { if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); } }
    public static void triggerHolsterAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerReloadAnim(MP5Item.ReloadKind kind) { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerUnloadAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerUnchamberAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerCheckMagAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerCheckChamberAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    public static void triggerCheckGunAnim() { if (armCtrl != null) armCtrl.forceAnimationReset(); }
    /** Holds the registered controller so the trigger methods can force-reset it. */
    private static AnimationController<MP5ArmAnimatable> armCtrl;

    /** Resolve which reload clip to play for the given MP5 reload kind. */
    private static RawAnimation reloadAnimFor(MP5Item.ReloadKind kind) {
        // The switch has no default, which means it covers every ReloadKind constant. A null kind
        // throws NullPointerException here.
        return switch (kind) {
            case TACTICAL  -> ANIM_RELOAD_TACTICAL;
            case NO_MAG    -> ANIM_RELOAD_NO_MAG;
            case EMPTY_MAG -> ANIM_RELOAD_EMPTY_MAG;
        };
    }

    public MP5ArmAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registered with a zero transition; the predicate sets the real transition length on each
        // call.
        AnimationController<MP5ArmAnimatable> ctrl = new AnimationController<>(
                this, "arm_ctrl", 0, state -> {
            // Add a blend transition when switching between armed and dynamic laps.
            state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
            Minecraft mc = Minecraft.getInstance();
            // All ages below are measured on this clock, which is also the base of getTick, so a
            // window of N ticks matches N ticks of playback.
            long now = ClientAnimClock.tick;

            // Eat animation: when eating, play holster then repeat heal
            boolean eatingNow = ClientEatingState.isEating();
            // The first eating frame latches wasEating and stamps eatStowTick. For example, eating
            // that starts at tick 100 shows holster for ticks 100 to 112, and heal loops from tick
            // 113.
            if (eatingNow) {
                if (!MP5Item.wasEating) {
                    MP5Item.wasEating = true; MP5Item.eatStowTick = now;
                    if (armCtrl != null) armCtrl.forceAnimationReset();
                }
                long eatStowAge = now - MP5Item.eatStowTick;
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                if (eatStowAge < 13L) {
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }
            // Runs once per eating spell because it clears wasEating. It stamps eatDrawTick and
            // resets the controller, so the draw clip below starts from its first frame.
            if (MP5Item.wasEating) { MP5Item.wasEating = false; MP5Item.eatDrawTick = now; if (armCtrl != null) armCtrl.forceAnimationReset(); }

            // Eat-over: play draw if within 13-tick window
            long eatDrawAge = now - MP5Item.eatDrawTick;
            // The lower bound keeps a stamp that is ahead of the clock from opening a window.
            if (eatDrawAge >= 0L && eatDrawAge < 13L) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Holster comes before the other timed animations
            long holsterAge = now - MP5Item.holsterTick;
            // Windows are half-open. With holsterTick at 200, holster is chosen from tick 200
            // through 212 and released at 213.
            if (holsterAge >= 0 && holsterAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            // Draw, loot, unload and unchamber animations
            long drawAge = now - MP5Item.drawTick;
            if (drawAge >= 0 && drawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }
            long lootAge = now - MP5Item.lootTick;
            // Loot holds for 20 ticks. Unload and unchamber below hold for 30 ticks each.
            if (lootAge >= 0 && lootAge < 20) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }
            long unloadAge = now - MP5Item.unloadTick;
            if (unloadAge >= 0 && unloadAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }
            long unchamberAge = now - MP5Item.unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }
            // Reload takes priority over everything below — pick clip by reloadKind
            MP5Item.ReloadKind reloadKind = MP5Item.reloadKind;
            long reloadAge = now - MP5Item.reloadTick;
            // The window length depends on the reload kind. Because the clip plays at 0.7 speed,
            // it runs about 1/0.7 ≈ 1.43 times its authored length inside that window.
            if (reloadAge >= 0L && reloadAge < MP5Item.reloadWindowFor(reloadKind)) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(0.7);
                return state.setAndContinue(reloadAnimFor(reloadKind));
            }
            // Fire/fire-mode beat the inspect animations and run.
            if (now - MP5Item.fireTick < 10L) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }
            if (now - MP5Item.fireModeTick < 10L) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }
            // Inspections rank below fire. Firing during check_mag switches to the fire clip, and
            // once the 10-tick fire window ends, check_mag is selected again only if its 54-tick
            // window is still open.
            long checkMagAge = now - MP5Item.checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < 54) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }
            long checkChamberAge = now - MP5Item.checkChamberTick;
            // Check-chamber holds for 39 ticks and check-gun below holds for 40.
            if (checkChamberAge >= 0 && checkChamberAge < 39) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }
            long checkGunAge = now - MP5Item.checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < 40) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // Sprinting keeps the 5-tick blend set at the top and plays run at 1.5 speed. When
            // there is no local player, the code falls through to the idle branch.
            boolean sprinting = mc.player != null && mc.player.isSprinting();

            if (sprinting) {
                state.getController().setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            } else {
                state.getController().setAnimationSpeed(1.0);
                // Show the empty idle when the active weapon has no chambered round.
                ItemStack active = getActiveWeaponStack();
                if (active != null && active.getItem() instanceof FirearmItem gActive
                        && !gActive.hasChamberRound(active)) {
                    return state.setAndContinue(ANIM_IDLE_EMPTY);
                }
                return state.setAndContinue(ANIM_IDLE);
            }
        });
        // Map keyframe sound names from the animation JSON to mod sounds.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "insert"        -> ModSounds.MP5_MAG_INSERT.get();
                case "mag_in"        -> ModSounds.MP5_MAG_IN.get();
                case "slide_in"      -> ModSounds.MP5_SLIDE_IN.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                case "mag_out"       -> ModSounds.MP5_MAG_OUT.get();
                case "fire_mode"     -> ModSounds.FIRE_MODE.get();
                case "loot"          -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default              -> null;
            };
            if (snd != null) {
                FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1.0f);
            }
        });
        // Published so the static triggers and the eating branches can force-reset this
        // controller.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public double getTick(Object object) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // Adds the partial tick to the client clock so playback advances smoothly between ticks.
        // Without a loaded level, the time is 0.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    /** Stack in the client character's active weapon slot, or null if there is none. */
    private static ItemStack getActiveWeaponStack() {
        CharacterData cd = ClientPlayerData.getCharacter();
        if (cd == null) return null;
        // A missing character, an empty or absent slot, or no placed item each yield null.
        EquipmentSlotData slot = cd.getSlot(cd.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        var pi = slot.getItem();
        return pi != null ? pi.getItem().getStack() : null;
    }

}
