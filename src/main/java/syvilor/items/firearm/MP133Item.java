/*
 * Defines the MP133 pump shotgun: fixed firearm stats for the FirearmItem base, plus a GeckoLib
 * controller that picks the gun's first-person animation each frame. The static trigger methods
 * store the current ClientAnimClock tick in shared volatile fields, restart the stored controller
 * and forward to MP133ArmAnimatable so the arms follow. The controller's predicate compares the
 * clock against those stamps in a fixed priority order: eating, holster, draw, loot, unload, rack,
 * reloads, fire and checks, then sprint or idle. GUI, holster and held renders, and guns held by
 * other entities, are frozen on idle at speed 0. Sound keyframes named in the clips are mapped to
 * MP133 sounds and played at the local player.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.mp133.MP133ArmAnimatable;
import syvilor.client.model.weapon.mp133.MP133ItemModel;
import syvilor.client.renderer.weapon.MP133ItemRenderer;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MP133Item extends FirearmItem implements GeoItem {

    /**
     * Two caches keep GUI renders from sharing animation state with the in-world view;
     * getAnimatableInstanceCache switches between them on MP133ItemModel.isGuiRender.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    // Start ticks of the client-side animations (ClientAnimClock.tick)
    public static volatile long fireTick = -1000L;
    /**
     * Every stamp starts at -1000, so while the clock reads 0 or more an age is at least 1000
     * ticks, far past the longest duration below (53). No window is open until a trigger runs.
     */
    public static volatile long lootTick = -1000L;
    public static volatile long reloadTick = -1000L;
    /**
     * The reload windows store an absolute end tick rather than a duration, and the predicate
     * tests now against the range [start, end).
     */
    public static volatile long reloadWindowEndTick = -1000L;
    public static volatile long reloadEmptyTick = -1000L;
    public static volatile long reloadEmptyWindowEndTick = -1000L;
    public static volatile long reloadChainStartTick = -1000L;
    public static volatile boolean reloadChaining = false;
    public static volatile long unloadTick = -1000L;
    public static volatile boolean unloadEmpty = false;
    /**
     * Remembers the previous frame's eating state so the predicate stamps eatStowTick or
     * eatDrawTick only on the frame eating starts or stops.
     */
    public static volatile boolean wasEating = false;
    public static volatile long eatStowTick = -1000L;
    public static volatile long eatDrawTick = -1000L;

    public static volatile long checkMagTick = -1000L;
    public static volatile boolean checkMagEmpty = false;
    /**
     * Set to isEmpty && hasChamber by triggerCheckMagAnim, and it takes precedence over
     * checkMagEmpty when the clip is chosen.
     */
    public static volatile boolean checkMagEmptyNoChamber = false;
    public static volatile long checkChamberTick = -1000L;
    public static volatile boolean checkChamberEmpty = false;
    public static volatile long checkGunTick = -1000L;
    public static volatile boolean checkGunMagEmpty = false;
    public static volatile boolean checkGunChamberEmpty = false;
    public static volatile long drawTick = -1000L;
    public static volatile long holsterTick = -1000L;
    public static volatile long rackTick = -1000L;

    /**
     * Holds the last non-GUI controller built by registerControllers and stays null until then,
     * which is why every trigger null-checks it before resetting.
     */
    private static AnimationController<MP133Item> gunCtrl;

    /**
     * Stamp first, then reset: forceAnimationReset makes the controller start the chosen clip
     * again from its first frame. Without it, two shots in a row would both select ANIM_FIRE and
     * the second would not replay.
     */
    public static void triggerFireAnim(Entity holder) {
        fireTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerFireAnim(holder);
    }

    public static void triggerLootAnim(Entity holder) {
        lootTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerLootAnim(holder);
    }

    public static void triggerDrawAnim(Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerDrawAnim(holder);
        // Draw and holster broadcast the same sound at full volume and normal pitch.
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerHolsterAnim(Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerHolsterAnim(holder);
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    /**
     * The isEmpty flag is stored so the predicate can choose between unload_empty and unload for
     * the whole 24-tick window.
     */
    public static void triggerUnloadAnim(Entity holder, boolean isEmpty) {
        unloadTick = ClientAnimClock.tick;
        unloadEmpty = isEmpty;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerUnloadAnim(holder, isEmpty);
    }

    public static void triggerRackAnim(Entity holder) {
        rackTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerRackAnim(holder);
    }

    /**
     * The window length comes from the caller. For example, a trigger at tick 100 with cycleTicks
     * 27 keeps ANIM_RELOAD selected for ticks 100 through 126. The clip loops "reload", so a
     * longer window keeps replaying it.
     */
    public static void triggerReloadAnim(Entity holder, long cycleTicks) {
        reloadTick = ClientAnimClock.tick;
        reloadWindowEndTick = reloadTick + cycleTicks;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerReloadAnim(holder);
    }

    /**
     * Unlike the normal reload, the empty reload always uses the fixed RELOAD_EMPTY_ANIM_TICKS
     * (30) as its window.
     */
    public static void triggerReloadEmptyAnim(Entity holder) {
        reloadEmptyTick = ClientAnimClock.tick;
        reloadEmptyWindowEndTick = reloadEmptyTick + RELOAD_EMPTY_ANIM_TICKS;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerReloadEmptyAnim(holder);
    }

    public static void triggerCheckMagAnim(Entity holder, boolean isEmpty, boolean hasChamber) {
        checkMagTick = ClientAnimClock.tick;
        checkMagEmpty = isEmpty;
        checkMagEmptyNoChamber = isEmpty && hasChamber;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerCheckMagAnim(holder, isEmpty, hasChamber);
    }

    public static void triggerCheckChamberAnim(Entity holder, boolean isEmpty) {
        checkChamberTick = ClientAnimClock.tick;
        checkChamberEmpty = isEmpty;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerCheckChamberAnim(holder, isEmpty);
    }

    /**
     * Both flags are stored, and the predicate combines them into one of four check_gun variants.
     */
    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = ClientAnimClock.tick;
        checkGunMagEmpty = magEmpty;
        checkGunChamberEmpty = chamberEmpty;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerCheckGunAnim(holder, magEmpty, chamberEmpty);
    }

    public MP133Item(Item.Properties properties) {
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    @Override
    public net.minecraft.world.item.ItemStack getDefaultInstance() {
        // A freshly created stack is fully loaded, with its magazine set to getMaxMagazine(),
        // which is 8.
        net.minecraft.world.item.ItemStack stack = super.getDefaultInstance();
        setMagazineAmmo(stack, getMaxMagazine());
        return stack;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MP133ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and then reused for every later call
                // on this extension instance.
                if (renderer == null) renderer = new MP133ItemRenderer();
                return renderer;
            }
        });
    }

    // ---- Animation definitions ----

    private static final RawAnimation ANIM_IDLE           = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN            = RawAnimation.begin().thenLoop("run");
    /**
     * Fire plays "fire" and then "pump_action" in one chain, so the pump follows each shot without
     * a separate trigger.
     */
    private static final RawAnimation ANIM_FIRE           =
            RawAnimation.begin().thenPlay("fire").thenPlay("pump_action").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT           = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    /**
     * Both stages of the reload clip are "reload", so it keeps looping for as long as the reload
     * window selects it.
     */
    private static final RawAnimation ANIM_RELOAD         = RawAnimation.begin().thenPlay("reload").thenLoop("reload");
    private static final RawAnimation ANIM_RELOAD_EMPTY   =
            RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RACK           =
            RawAnimation.begin().thenPlay("pump_action").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD         = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD_EMPTY   =
            RawAnimation.begin().thenPlay("unload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG      =
            RawAnimation.begin().thenPlay("check_ammo").thenLoop("idle");
    /**
     * The empty and non-empty check variants use the same clip names. Only the constant chosen by
     * the predicate differs.
     */
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY =
            RawAnimation.begin().thenPlay("check_ammo").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY_NO_CH =
            RawAnimation.begin().thenPlay("check_ammo").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER  =
            RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER_EMPTY =
            RawAnimation.begin().thenPlay("check_chamber_empty").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN      =
            RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY =
            RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_CHAMBER_EMPTY =
            RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY_CH =
            RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW           = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * This is the only action clip with no trailing idle loop, so it ends on the holster's last
     * frame.
     */
    private static final RawAnimation ANIM_HOLSTER        = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_HEAL           = RawAnimation.begin().thenLoop("heal");

    /**
     * Durations are counted in ClientAnimClock ticks and decide how long the predicate keeps an
     * action selected. FIRE_ANIM_TICKS matches getCooldownTicks (16).
     */
    public static final long FIRE_ANIM_TICKS = 16L;
    public static final long RELOAD_ANIM_TICKS = 27L;
    public static final long RELOAD_EMPTY_ANIM_TICKS = 30L;
    public static final long RELOAD_EMPTY_DELAY_TICKS = 10L;
    public static final long RACK_ANIM_TICKS = 10L;
    public static final long UNLOAD_ANIM_TICKS = 24L;
    public static final long CHECK_MAG_ANIM_TICKS = 30L;
    public static final long CHECK_CHAMBER_ANIM_TICKS = 53L;
    public static final long CHECK_GUN_ANIM_TICKS = 50L;
    public static final long DRAW_ANIM_TICKS = 14L;
    public static final long HOLSTER_ANIM_TICKS = 14L;
    public static final long LOOT_ANIM_TICKS = 20L;

    public static final double RELOAD_ANIM_SPEED = 1.0;
    public static final long RELOAD_INSERT_DELAY_TICKS = 8L;
    public static final long RELOAD_EMPTY_INSERT_DELAY_TICKS = 15L;
    public static final double RUN_ANIM_SPEED = 1.5;

    /**
     * Only run and idle blend over 5 ticks and reloads over 3. Every other branch keeps the
     * transition at 0, so actions cut in at once.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;
    private static final int RELOAD_TRANSITION_TICKS = 3;

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Read at registration time, so the controller built for the GUI cache is never stored in
        // gunCtrl and triggers reset only the in-world controller.
        boolean forGui = MP133ItemModel.isGuiRender;
        AnimationController<MP133Item> ctrl = new AnimationController<MP133Item>(
                this, "gun_ctrl", 0,
                state -> {
                    AnimationController<MP133Item> self = state.getController();
                    // The transition is reset to 0 on every evaluation, so a branch only blends if
                    // it sets its own length.
                    self.transitionLength(0);

                    Entity holder = state.getData(DataTickets.ENTITY);
                    // Other entities holding the gun get a frozen idle, because the static stamps
                    // reflect only the local player's actions.
                    if (holder != null && holder != Minecraft.getInstance().player) {
                        self.setAnimationSpeed(0.0);
                        return state.setAndContinue(ANIM_IDLE);
                    }

                    // These render modes also freeze on idle frame 0, which matches getTick
                    // returning 0 for GUI and holster renders.
                    if (MP133ItemModel.isGuiRender || MP133ItemModel.isHolsterRender || MP133ItemModel.isHeldRender) {
                        self.setAnimationSpeed(0.0);
                        return state.setAndContinue(ANIM_IDLE);
                    }

                    var mc = Minecraft.getInstance();
                    long now = ClientAnimClock.tick;

                    boolean eatingNow = ClientEatingState.isEating();
                    if (eatingNow) {
                        // On the first eating frame the controller is reset so the holster clip
                        // starts cleanly. For example, eating from tick 500 shows holster for
                        // ticks 500–513 and then loops heal from 514.
                        if (!wasEating) {
                            wasEating = true;
                            eatStowTick = now;
                            self.forceAnimationReset();
                        }
                        long eatStowAge = now - eatStowTick;
                        self.setAnimationSpeed(1.0);
                        if (eatStowAge < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
                        return state.setAndContinue(ANIM_HEAL);
                    } else {
                        // When eating stops, the draw clip plays for DRAW_ANIM_TICKS before the
                        // normal checks resume.
                        if (wasEating) {
                            wasEating = false;
                            eatDrawTick = now;
                            self.forceAnimationReset();
                        }
                        long eatDrawAge = now - eatDrawTick;
                        if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                            self.setAnimationSpeed(1.0);
                            return state.setAndContinue(ANIM_DRAW);
                        }
                    }

                    // Order sets priority: if several windows are open at once, the earliest
                    // branch here wins. For example, a holster triggered during a reload hides the
                    // reload.
                    long holsterAge = now - holsterTick;
                    if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_HOLSTER);
                    }
                    long drawAge = now - drawTick;
                    if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_DRAW);
                    }

                    long lootAge = now - lootTick;
                    if (lootAge >= 0 && lootAge < LOOT_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_LOOT);
                    }

                    long unloadAge = now - unloadTick;
                    if (unloadAge >= 0 && unloadAge < UNLOAD_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(unloadEmpty ? ANIM_UNLOAD_EMPTY : ANIM_UNLOAD);
                    }

                    long rackAge = now - rackTick;
                    if (rackAge >= 0 && rackAge < RACK_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_RACK);
                    }

                    // The empty reload is tested before the normal reload, so it wins if both
                    // windows overlap.
                    if (now >= reloadEmptyTick && now < reloadEmptyWindowEndTick) {
                        self.transitionLength(RELOAD_TRANSITION_TICKS);
                        self.setAnimationSpeed(RELOAD_ANIM_SPEED);
                        return state.setAndContinue(ANIM_RELOAD_EMPTY);
                    }
                    if (now >= reloadTick && now < reloadWindowEndTick) {
                        self.transitionLength(RELOAD_TRANSITION_TICKS);
                        self.setAnimationSpeed(RELOAD_ANIM_SPEED);
                        return state.setAndContinue(ANIM_RELOAD);
                    }

                    // For example, a shot at tick 200 keeps ANIM_FIRE selected through tick 215.
                    if (now - fireTick < FIRE_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_FIRE);
                    }

                    long checkMagAge = now - checkMagTick;
                    if (checkMagAge >= 0 && checkMagAge < CHECK_MAG_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        // The no-chamber flag is tested first, then empty, falling back to the
                        // plain check.
                        RawAnimation checkAnim = checkMagEmptyNoChamber ? ANIM_CHECK_MAG_EMPTY_NO_CH : (checkMagEmpty ? ANIM_CHECK_MAG_EMPTY : ANIM_CHECK_MAG);
                        return state.setAndContinue(checkAnim);
                    }

                    long checkChamberAge = now - checkChamberTick;
                    if (checkChamberAge >= 0 && checkChamberAge < CHECK_CHAMBER_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(checkChamberEmpty ? ANIM_CHECK_CHAMBER_EMPTY : ANIM_CHECK_CHAMBER);
                    }

                    long checkGunAge = now - checkGunTick;
                    if (checkGunAge >= 0 && checkGunAge < CHECK_GUN_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        // Both empty is tested first, then an empty chamber alone, then an empty
                        // magazine alone.
                        RawAnimation checkGunAnim = (checkGunMagEmpty && checkGunChamberEmpty)
                                ? ANIM_CHECK_GUN_MAG_EMPTY_CH
                                : checkGunChamberEmpty
                                    ? ANIM_CHECK_GUN_CHAMBER_EMPTY
                                    : checkGunMagEmpty
                                        ? ANIM_CHECK_GUN_MAG_EMPTY
                                        : ANIM_CHECK_GUN;
                        return state.setAndContinue(checkGunAnim);
                    }

                    self.transitionLength(MOVEMENT_TRANSITION_TICKS);
                    // With no open action window the gun runs at 1.5x speed while the local player
                    // sprints, and otherwise idles at normal speed.
                    boolean sprinting = mc.player != null && mc.player.isSprinting();
                    if (sprinting) {
                        self.setAnimationSpeed(RUN_ANIM_SPEED);
                        return state.setAndContinue(ANIM_RUN);
                    }

                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_IDLE);
                });

        ctrl.setSoundKeyframeHandler(event -> {
            var mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Keyframe sound names map onto MP133 sounds, and "insert" and "load_ammo" share one
            // sound. Unknown names give null and play nothing.
            var snd = switch (event.getKeyframeData().getSound()) {
                case "insert" -> ModSounds.MP133_MAG_INSERT.get();
                case "load_ammo" -> ModSounds.MP133_MAG_INSERT.get();
                case "mag_in" -> ModSounds.MP133_MAG_IN.get();
                case "slide" -> ModSounds.MP133_SLIDE.get();
                case "slide_out" -> ModSounds.MP133_SLIDE_OUT.get();
                case "mag_out" -> ModSounds.MP133_MAG_OUT.get();
                case "slide_in" -> ModSounds.MP133_SLIDE_IN.get();
                default -> null;
            };
            // The sound is played through the local player's playSound at full volume and normal
            // pitch.
            if (snd != null) mc.player.playSound(snd, 1.0f, 1.0f);
        });
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Because the choice follows the current render flag, the same item uses separate
        // animation state in the GUI and in the world.
        return MP133ItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object object) {
        // Returning 0 pins GUI and holster renders to frame 0, and a null level also yields 0.
        if (MP133ItemModel.isGuiRender || MP133ItemModel.isHolsterRender) return 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // Adding the partial tick lets animations advance smoothly between clock ticks instead of
        // stepping once per tick.
        return (double) ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ---- Firearm properties ----

    @Override public int getMaxMagazine() { return 8; }
    @Override public float getBaseDamage() { return 7.0f; }
    @Override public double getAudibleRange() { return 2000.0; }
    @Override public SoundEvent getFireSound() { return ModSounds.MP133_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor() { return ModSounds.MP133_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()  { return ModSounds.MP133_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()    { return ModSounds.MP133_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()    { return ModSounds.MP133_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant(){ return ModSounds.MP133_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound() { return ModSounds.MP133_RELOAD.get(); }
    /**
     * Reload and unload times reuse the client animation constants (27 and 24 ticks), so the
     * action lasts as long as its clip window.
     */
    @Override public int getReloadTicks(ItemStack stack) { return (int) RELOAD_ANIM_TICKS; }
    @Override public int getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    @Override public int getCooldownTicks() { return 16; }
    @Override public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE);
    }
    /**
     * Marks the weapon as pump-action for the base class, alongside the fire clip's built-in
     * pump_action stage.
     */
    @Override public boolean isPumpAction() { return true; }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.SHOTGUN; }
    /**
     * Both ejection delays are 10 ticks, the same as RACK_ANIM_TICKS.
     */
    @Override public int getShellEjectDelayTicks() { return 10; }
    @Override public int getUnchamberEjectDelayTicks() { return 10; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.SHOTGUN_12G; }
    @Override public String getCaliber() { return "12x70mm"; }
    @Override public float getErgonomics() { return 40.0f; }

    @Override public float getVerticalRecoil() { return 397; }
    @Override public float getHorizontalRecoil() { return 522; }
    @Override public float getAccuracyMOA() { return 15.0f; }

    @Override public float getEffectiveDistance() { return 70.0f; }
    @Override public float getMuzzleVelocity() { return 130.0f; }
    /**
     * Aiming in and out reuse vanilla wool place and hit sounds.
     */
    @Override public SoundEvent getAdsInSound() { return SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent getAdsOutSound() { return SoundEvents.WOOL_HIT; }
}
