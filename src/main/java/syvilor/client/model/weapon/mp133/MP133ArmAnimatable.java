/*
 * Drives the MP133 first-person arm animations through one GeckoLib controller whose state handler
 * picks a clip from timestamps and flags held in static fields on MP133Item. The static trigger
 * methods stamp those fields with ClientAnimClock.tick and then reset the shared controller so the
 * new choice takes effect at once. The handler walks a fixed priority list of time windows,
 * measured on the same clock that getTick feeds to GeckoLib, and falls back to run or idle when no
 * window is open. Sound keyframes in the clips are mapped to mod sounds and played for the local
 * player.
 */
package syvilor.client.model.weapon.mp133;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.firearm.MP133Item;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MP133ArmAnimatable extends Item implements GeoItem {

    /**
     * Per-instance GeckoLib state, handed back from getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE           = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN           = RawAnimation.begin().thenLoop("run");
    /**
     * Plays the shot, then the pump stroke, then settles into the idle loop; the 16-tick fire
     * window below decides how long this stays selected.
     */
    private static final RawAnimation ANIM_FIRE          = RawAnimation.begin()
            .thenPlay("fire")
            .thenPlay("pump_action")
            .thenLoop("idle");
    private static final RawAnimation ANIM_LOOT       = RawAnimation.begin()
            .thenPlay("loot")
            .thenLoop("idle");
    /**
     * Unlike the other one-shot clips this keeps looping "reload" after the first play, so the
     * arms stay in the reload motion for as long as the reload window on MP133Item stays open.
     */
    private static final RawAnimation ANIM_RELOAD         = RawAnimation.begin()
            .thenPlay("reload")
            .thenLoop("reload");
    private static final RawAnimation ANIM_RELOAD_EMPTY   = RawAnimation.begin()
            .thenPlay("reload_empty")
            .thenLoop("idle");
    private static final RawAnimation ANIM_RACK           = RawAnimation.begin()
            .thenPlay("pump_action")
            .thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD         = RawAnimation.begin()
            .thenPlay("unload")
            .thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD_EMPTY   = RawAnimation.begin()
            .thenPlay("unload_empty")
            .thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG            = RawAnimation.begin().thenPlay("check_ammo").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY      = RawAnimation.begin().thenPlay("check_ammo").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY_NO_CH= RawAnimation.begin().thenPlay("check_ammo").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER       = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER_EMPTY = RawAnimation.begin().thenPlay("check_chamber_empty").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN          = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY      = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_CHAMBER_EMPTY  = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY_CH   = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW         = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Holster has no follow-up loop; it is only selected inside 14-tick windows, after which the
     * handler picks heal or another clip.
     */
    private static final RawAnimation ANIM_HOLSTER      = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_HEAL         = RawAnimation.begin().thenLoop("heal");

    /**
     * Blend length in ticks, used only when falling back to run or idle; action clips use 0 and
     * reloads use 3.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;
    /**
     * One value shared by every instance: the controller from the most recent registerControllers
     * call. It is null until then, and the trigger methods still stamp their ticks but skip the
     * reset.
     */
    private static AnimationController<MP133ArmAnimatable> armCtrl;

    public MP133ArmAnimatable(Properties properties) {
        super(properties);
    }

    /**
     * Stamps the fire time; the handler shows ANIM_FIRE while fewer than 16 ticks have passed
     * since this stamp.
     */
    public static void triggerFireAnim(Entity holder) {
        MP133Item.fireTick = ClientAnimClock.tick;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim(Entity holder) {
        MP133Item.lootTick = ClientAnimClock.tick;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * isEmpty picks between the unload and unload_empty clips for the whole 24-tick unload window.
     */
    public static void triggerUnloadAnim(Entity holder, boolean isEmpty) {
        MP133Item.unloadTick  = ClientAnimClock.tick;
        MP133Item.unloadEmpty = isEmpty;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerRackAnim(Entity holder) {
        MP133Item.rackTick = ClientAnimClock.tick;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * Stamps no tick. The reload branches read their start and end ticks from MP133Item, so this
     * only makes the controller re-evaluate.
     */
    public static void triggerReloadAnim(Entity holder) {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadEmptyAnim(Entity holder) {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * checkMagEmptyNoChamber is true only when isEmpty and hasChamber are both true, and the
     * handler tests it before checkMagEmpty.
     */
    public static void triggerCheckMagAnim(Entity holder, boolean isEmpty, boolean hasChamber) {
        MP133Item.checkMagTick      = ClientAnimClock.tick;
        MP133Item.checkMagEmpty     = isEmpty;
        MP133Item.checkMagEmptyNoChamber = isEmpty && hasChamber;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerCheckChamberAnim(Entity holder, boolean isEmpty) {
        MP133Item.checkChamberTick  = ClientAnimClock.tick;
        MP133Item.checkChamberEmpty = isEmpty;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * The two flags are stored separately; the handler combines them into one of four check_gun
     * variants.
     */
    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        MP133Item.checkGunTick         = ClientAnimClock.tick;
        MP133Item.checkGunMagEmpty     = magEmpty;
        MP133Item.checkGunChamberEmpty = chamberEmpty;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * Zeroing the blend makes the draw start without blending from the pose that was showing.
     */
    public static void triggerDrawAnim(Entity holder) {
        MP133Item.drawTick = ClientAnimClock.tick;
        if (armCtrl != null) {
            armCtrl.transitionLength(0);
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerHolsterAnim(Entity holder) {
        MP133Item.holsterTick = ClientAnimClock.tick;
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Runs on each controller update and returns at the first open window, so earlier branches
        // pre-empt later ones: eating, post-eating draw, holster, draw, loot, unload, rack, empty
        // reload, reload, fire, the three checks, then run or idle.
        AnimationController<MP133ArmAnimatable> ctrl =
                new AnimationController<>(this, "arm_ctrl", 0, state -> {
                    Minecraft mc = Minecraft.getInstance();
                    long now = ClientAnimClock.tick;

                    // Reset to 0 on every pass so a 3- or 5-tick blend set by an earlier pass does
                    // not carry into the action clips.
                    state.getController().transitionLength(0);

                    // Priority 1: eating & healing (holster first, then heal for as long as eating lasts).
                    boolean eatingNow = ClientEatingState.isEating();
                    if (eatingNow) {
                        // Only the first pass of eating stamps eatStowTick, and later passes keep
                        // that stamp; eating that starts at tick 200 holsters through tick 213 and
                        // heals from 214 on.
                        if (!MP133Item.wasEating) {
                            MP133Item.wasEating = true;
                            MP133Item.eatStowTick = now;  // start holster
                            if (armCtrl != null) armCtrl.forceAnimationReset();
                        }
                        long eatStowAge = now - MP133Item.eatStowTick;
                        // Every branch sets the speed back to 1.0 because the run branch leaves it
                        // at 1.5 on the controller.
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        if (eatStowAge < 14) {
                            // Holster plays for the first 14 ticks.
                            return state.setAndContinue(ANIM_HOLSTER);
                        }
                        // After holstering, hold the healing animation until eating ends.
                        return state.setAndContinue(ANIM_HEAL);
                    }
                    // When eating stops, the first pass stamps eatDrawTick, so eating that ends at
                    // tick 300 shows the draw for ticks 300 to 313 before anything else can play.
                    if (MP133Item.wasEating) {
                        MP133Item.wasEating = false;
                        MP133Item.eatDrawTick = now;  // start draw-back
                        if (armCtrl != null) armCtrl.forceAnimationReset();
                    }
                    long eatDrawAge = now - MP133Item.eatDrawTick;
                    // The age >= 0 test means a stamp later than the current tick opens no window;
                    // the holster, draw, loot, unload, rack and check windows below test it the
                    // same way.
                    if (eatDrawAge >= 0 && eatDrawAge < 14) {
                        // After-eating draw-back over 14 ticks.
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_DRAW);
                    }

                    // Holster and draw take priority over loot and the other actions.
                    long holsterAge = now - MP133Item.holsterTick;
                    // With holster stamped at tick 100, tick 105 gives age 5 and shows the
                    // holster; tick 114 gives age 14 and falls through to the draw check.
                    if (holsterAge >= 0 && holsterAge < 14) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_HOLSTER);
                    }

                    long drawAge = now - MP133Item.drawTick;
                    if (drawAge >= 0 && drawAge < 14) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_DRAW);
                    }

                    long lootAge = now - MP133Item.lootTick;
                    if (lootAge >= 0 && lootAge < 20) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_LOOT);
                    }

                    long unloadAge = now - MP133Item.unloadTick;
                    // unloadEmpty, captured when the unload was triggered, picks the clip for all
                    // 24 ticks.
                    if (unloadAge >= 0 && unloadAge < 24) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(MP133Item.unloadEmpty ? ANIM_UNLOAD_EMPTY : ANIM_UNLOAD);
                    }

                    // Rack window is 10 ticks.
                    long rackAge = now - MP133Item.rackTick;
                    if (rackAge >= 0 && rackAge < 10) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_RACK);
                    }

                    // Reloads use an explicit start and end tick rather than an age, and the empty
                    // reload is checked first, so it wins if both windows are open.
                    if (now >= MP133Item.reloadEmptyTick && now < MP133Item.reloadEmptyWindowEndTick) {
                        // Reload windows are stamped elsewhere; they are only checked here.
                        state.getController().transitionLength(3);
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_RELOAD_EMPTY);
                    }
                    if (now >= MP133Item.reloadTick && now < MP133Item.reloadWindowEndTick) {
                        state.getController().transitionLength(3);
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_RELOAD);
                    }
                    // Fire window: 16 ticks.
                    if (now - MP133Item.fireTick < 16) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_FIRE);
                    }

                    // Inspection windows: 30 / 53 / 50 ticks.
                    long checkMagAge = now - MP133Item.checkMagTick;
                    if (checkMagAge >= 0 && checkMagAge < 30) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        // Within the mag check, the combined empty-and-chamber flag is tested
                        // first, then the empty flag, then the loaded default.
                        RawAnimation checkAnim = MP133Item.checkMagEmptyNoChamber ?
                            ANIM_CHECK_MAG_EMPTY_NO_CH :
                            (MP133Item.checkMagEmpty ? ANIM_CHECK_MAG_EMPTY : ANIM_CHECK_MAG);
                        return state.setAndContinue(checkAnim);
                    }
                    long checkChamberAge = now - MP133Item.checkChamberTick;
                    if (checkChamberAge >= 0 && checkChamberAge < 53) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(MP133Item.checkChamberEmpty ?
                            ANIM_CHECK_CHAMBER_EMPTY :
                            ANIM_CHECK_CHAMBER);
                    }
                    long checkGunAge = now - MP133Item.checkGunTick;
                    if (checkGunAge >= 0 && checkGunAge < 50) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        // Both flags true picks the combined variant, a single true flag picks its
                        // own variant, and neither picks the plain clip.
                        RawAnimation checkGunAnim =
                            (MP133Item.checkGunMagEmpty && MP133Item.checkGunChamberEmpty) ? ANIM_CHECK_GUN_MAG_EMPTY_CH :
                            (MP133Item.checkGunChamberEmpty) ? ANIM_CHECK_GUN_CHAMBER_EMPTY :
                            (MP133Item.checkGunMagEmpty) ? ANIM_CHECK_GUN_MAG_EMPTY :
                            ANIM_CHECK_GUN;
                        return state.setAndContinue(checkGunAnim);
                    }

                    // Reached only when no window is open; the 5-tick blend smooths the switch
                    // between run and idle and the return from action clips.
                    state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
                    // With no local player this counts as not sprinting, so idle is shown.
                    boolean sprinting = mc.player != null && mc.player.isSprinting();
                    if (sprinting) {
                        // Run plays 1.5 times faster than its authored speed.
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.5);
                        return state.setAndContinue(ANIM_RUN);
                    }
                    if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_IDLE);
                });

        // Maps sound names from the animation keyframes to mod sounds, with "loot" using the
        // vanilla leather armour equip sound. Unknown names give null and play nothing, and
        // nothing plays without a local player; sounds go through FirearmSoundBroadcast at volume
        // 1 and pitch 1.
        ctrl.setSoundKeyframeHandler(event -> {
            var mc = Minecraft.getInstance();
            if (mc.player == null) return;
            var snd = switch (event.getKeyframeData().getSound()) {
                case "insert", "load_ammo" -> ModSounds.MP133_MAG_INSERT.get();
                case "mag_in"              -> ModSounds.MP133_MAG_IN.get();
                case "slide"               -> ModSounds.MP133_SLIDE.get();
                case "slide_out"           -> ModSounds.MP133_SLIDE_OUT.get();
                case "mag_out"             -> ModSounds.MP133_MAG_OUT.get();
                case "slide_in"            -> ModSounds.MP133_SLIDE_IN.get();
                case "loot"                -> net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default -> null;
            };
            if (snd != null) FirearmSoundBroadcast.play(mc.player, snd, 1f, 1f);
        });

        // Publishes this controller to the static trigger methods; a later registration replaces
        // it.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public double getTick(Object object) {
        // Returns ClientAnimClock.tick plus the partial tick, so GeckoLib animates smoothly
        // between ticks on the same clock the windows are measured against. With no level loaded
        // it returns 0.
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        var partial = mc.getTimer().getGameTimeDeltaPartialTick(true);
        return ClientAnimClock.tick + partial;
    }
}
