/*
 * Runs the M9A3's first-person animation on the client and supplies its fixed pistol figures.
 * Action code stamps the static start ticks. Each controller update ages them against
 * ClientAnimClock.tick and returns the first open clip in priority order, then run, empty idle or
 * idle. Reload picks one of three clips from two flags, and the loot keyframe always plays the
 * same equip sound. getTick, the render flags and currentStack on M9A3ItemModel tie clip time and
 * cache choice to the render in progress.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.m9a3.M9A3ItemModel;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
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
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * M9A3: semi-automatic 9x19mm pistol carried in the holster, and the base of the Glock 17.
 * <p>
 * The M9A3 model carries its own first-person arm, so all animation runs through the gun
 * controller here: it compares the static start ticks below against ClientAnimClock.tick. Those
 * ticks hold only the local player's actions.
 */
public class M9A3Item extends FirearmItem implements GeoItem {

    /**
     * Key written once per round into the default stack's magazine list.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";

    /**
     * Two caches keep the GUI model from sharing animation state with the in-world model.
     * getAnimatableInstanceCache picks one by M9A3ItemModel.isGuiRender.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    // Start ticks of the client-side animations (ClientAnimClock.tick). -1000 keeps every window
    // closed until a trigger runs.
    public static volatile long fireTick = -1000L;
    public static volatile long lootTick = -1000L;
    public static volatile long reloadTick = -1000L;
    /** Kind of the running reload: empty (slide locked back) or tactical (round still
     *  chambered). Neither flag set means a reload into an empty magazine well. */
    public static volatile boolean reloadEmpty = false;
    /**
     * Read together with reloadEmpty in a single predicate pass to size the reload window and pick
     * its clip.
     */
    public static volatile boolean reloadTactical = false;
    public static volatile long unloadTick = -1000L;
    public static volatile long unchamberTick = -1000L;
    public static volatile long checkMagTick = -1000L;
    public static volatile long checkChamberTick = -1000L;
    public static volatile long checkGunTick = -1000L;
    public static volatile long drawTick = -1000L;
    public static volatile long holsterTick = -1000L;
    /**
     * Eating state from the previous predicate run, used to detect when eating starts and stops so
     * each stamp is taken once.
     */
    public static volatile boolean wasEating = false;
    public static volatile long eatStowTick = -1000L;
    public static volatile long eatDrawTick = -1000L;

    /** Window lengths in ticks. The reload windows stay within the server's magazine load time
     *  (FirearmItem.getReloadTicks, 62). */
    public static final long DRAW_ANIM_TICKS = 13L;
    public static final long HOLSTER_ANIM_TICKS = 13L;
    public static final long LOOT_ANIM_TICKS = 20L;
    public static final long UNLOAD_ANIM_TICKS = 30L;
    public static final long UNCHAMBER_ANIM_TICKS = 30L;
    /**
     * Six ticks, shorter than the AKM's ten; the fire window is open while now - fireTick is under
     * 6.
     */
    public static final long FIRE_ANIM_TICKS = 6L;
    public static final long CHECK_MAG_ANIM_TICKS = 54L;
    public static final long CHECK_CHAMBER_ANIM_TICKS = 39L;
    public static final long CHECK_GUN_ANIM_TICKS = 40L;

    public static final long RELOAD_TACTICAL_TICKS = 50L;
    /**
     * The empty and no-magazine windows are both 40 ticks and tactical is 50; at 0.7 speed, 40
     * clock ticks cover 28 ticks of clip time.
     */
    public static final long RELOAD_EMPTY_TICKS = 40L;
    public static final long RELOAD_NO_MAG_TICKS = 40L;
    public static final double RELOAD_ANIM_SPEED = 0.7;
    public static final double RUN_ANIM_SPEED = 1.5;
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Holds only the non-GUI controller, so triggers restart the in-world animation and not the
     * inventory icon. It stays null until registerControllers runs.
     */
    private static AnimationController<M9A3Item> gunCtrl;

    // The loot trigger records its start tick and resets the gun controller.

    public static void triggerLootAnim(Entity holder) {
        // Opens the 20-tick loot window from the current clock. Unlike the AKM trigger, no sound
        // is passed, because the "loot" keyframe here plays a fixed sound.
        lootTick = ClientAnimClock.tick;
        // gunCtrl is static, so all M9A3Item instances and subclasses share it and the latest
        // non-GUI registration replaces it. The reset restarts the loot clip from frame 0 even if
        // it is already current, and is skipped before any in-world controller exists.
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
    }

    public M9A3Item(Item.Properties properties) {
        // Takes the slot before the properties and only HOLSTER, unlike the AKM constructor with
        // its sling and back slots.
        super(EquipmentSlotType.HOLSTER, properties);
    }

    /** A default stack starts with a full magazine of 9x19 PST. */
    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // Fills to getMaxMagazine, the M9A3Mag17Item capacity, with one key per round; a subclass
        // with another capacity gets its own count.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, rounds);
        // The loaded flag is set apart from the round list.
        setMagazineLoaded(stack, true);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<M9A3Item> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new GeoItemRenderer<>(new M9A3ItemModel());
                return renderer;
            }
        });
    }

    // ---- Animation definitions ----

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    /**
     * Plays the same "reload_empty" clip as ANIM_RELOAD_EMPTY; the two cases differ only in their
     * window constants, which are both 40 ticks.
     */
    private static final RawAnimation ANIM_RELOAD_NO_MAG = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Read once, at registration: it decides whether this controller becomes gunCtrl.
        boolean forGui = M9A3ItemModel.isGuiRender;
        // Controller gun_ctrl with a 0 default transition; the predicate below returns the clip to
        // play on each update.
        AnimationController<M9A3Item> ctrl = new AnimationController<M9A3Item>(this, "gun_ctrl", 0, state -> {
            AnimationController<M9A3Item> self = state.getController();
            // Zeroed on each run because the movement branch raises it to 5, and trigger clips
            // must cut in without a blend.
            self.transitionLength(0);

            // Other entities' guns, GUI, holster and held renders show a static idle pose.
            Entity holder = state.getData(DataTickets.ENTITY);
            // A null holder is not treated as another entity and continues to the render flags.
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            if (M9A3ItemModel.isGuiRender || M9A3ItemModel.isHolsterRender || M9A3ItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Eating outranks everything: holster, then heal; draw plays once eating stops.
            if (ClientEatingState.isEating()) {
                // Start of eating: stamp and reset so holster plays from frame 0. Starting at tick
                // 300 gives holster through 312, then heal.
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = now;
                    self.forceAnimationReset();
                }
                self.setAnimationSpeed(1.0);
                if (now - eatStowTick < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
                return state.setAndContinue(ANIM_HEAL);
            }
            if (wasEating) {
                // End of eating: stamp and reset, so draw plays through tick now + 12.
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }
            long eatDrawAge = now - eatDrawTick;
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Priority order: when windows overlap, the earlier branch wins.
            self.setAnimationSpeed(1.0);
            // Speed is back at 1.0 after an earlier run may have left 0, 0.7 or 1.5. Holster,
            // draw, loot, unload and unchamber are tested in that order, and the first open window
            // wins; an unload stamped during an open loot window stays hidden until loot ends.
            long holsterAge = now - holsterTick;
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
            long drawAge = now - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) return state.setAndContinue(ANIM_DRAW);
            long lootAge = now - lootTick;
            if (lootAge >= 0 && lootAge < LOOT_ANIM_TICKS) return state.setAndContinue(ANIM_LOOT);
            long unloadAge = now - unloadTick;
            if (unloadAge >= 0 && unloadAge < UNLOAD_ANIM_TICKS) return state.setAndContinue(ANIM_UNLOAD);
            long unchamberAge = now - unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < UNCHAMBER_ANIM_TICKS) return state.setAndContinue(ANIM_UNCHAMBER);

            // The flags are read once, so the window length and the chosen clip always agree.
            // reloadEmpty is checked first, so it wins when both flags are set.
            boolean empty = reloadEmpty;
            boolean tactical = reloadTactical;
            // Both flags false gives a 40-tick window with the no-magazine clip; tactical alone
            // gives 50 ticks and reload_sw; reloadEmpty set gives 40 ticks and reload_empty
            // whatever tactical holds.
            long reloadWindow = empty ? RELOAD_EMPTY_TICKS : (tactical ? RELOAD_TACTICAL_TICKS : RELOAD_NO_MAG_TICKS);
            long reloadAge = now - reloadTick;
            // A tactical reload stamped at tick 2000 stays open through 2049.
            if (reloadAge >= 0 && reloadAge < reloadWindow) {
                self.setAnimationSpeed(RELOAD_ANIM_SPEED);
                return state.setAndContinue(empty ? ANIM_RELOAD_EMPTY : (tactical ? ANIM_RELOAD_TACTICAL : ANIM_RELOAD_NO_MAG));
            }

            // No lower bound here, unlike the windows around it; placed below reload, so a shot
            // inside a reload window shows the reload clip.
            if (now - fireTick < FIRE_ANIM_TICKS) return state.setAndContinue(ANIM_FIRE);

            long checkMagAge = now - checkMagTick;
            // The inspection windows rank lowest, so any higher stamp whose window is still open
            // overrides them.
            if (checkMagAge >= 0 && checkMagAge < CHECK_MAG_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_MAG);
            long checkChamberAge = now - checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < CHECK_CHAMBER_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_CHAMBER);
            long checkGunAge = now - checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < CHECK_GUN_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_GUN);

            // Idle and run blend over 5 ticks; run plays at 1.5x speed.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            // Sprinting wins over the empty-chamber pose.
            if (mc.player != null && mc.player.isSprinting()) {
                self.setAnimationSpeed(RUN_ANIM_SPEED);
                return state.setAndContinue(ANIM_RUN);
            }
            // Relies on M9A3ItemModel.currentStack being the stack now rendered; null or a
            // non-firearm falls back to plain idle.
            ItemStack stack = M9A3ItemModel.currentStack;
            if (stack != null && stack.getItem() instanceof FirearmItem gun && !gun.hasChamberRound(stack)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(ANIM_IDLE);
        });
        // Keyframe sound names map to mod sounds and play only for the local player. Unknown names
        // stay silent.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Exact-name match; unlike the AKM, there is no "insert" or "fire_mode" mapping, so
            // those names are silent here.
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "mag_out"       -> ModSounds.M9A3_MAG_OUT.get();
                case "mag_in"        -> ModSounds.M9A3_MAG_IN.get();
                case "slide_out"     -> ModSounds.M9A3_SLIDE_OUT.get();
                case "slide_in"      -> ModSounds.M9A3_SLIDE_IN.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                // A fixed sound on every loot keyframe, the same value the AKM plays before its
                // first loot trigger.
                case "loot"          -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default              -> null;
            };
            if (snd != null) FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1.0f);
        });
        // Only the in-world controller is published, so triggers never reset the GUI copy.
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Read on every call, so the GUI flag must be set before GeckoLib fetches the cache for an
        // inventory render.
        return M9A3ItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object object) {
        // GUI and holster renders pin animation time at 0, and so does having no loaded level.
        if (M9A3ItemModel.isGuiRender || M9A3ItemModel.isHolsterRender) return 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // Clock tick plus partial tick, so mid-frame at tick 800 it returns 800.5, on the same
        // base the windows measure against.
        return (double) ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ---- Firearm properties ----

    @Override public int getMaxMagazine() { return M9A3Mag17Item.CAPACITY; }
    /**
     * The magazine item and the capacity that getDefaultInstance fills to both come from
     * M9A3Mag17Item.
     */
    @Override public Item getMagazineItem() { return ModItems.M9A3_MAG_17.get(); }

    @Override public String getCaliber() { return "9x19mm"; }
    /** Damage of the default 9x19 PST round. */
    @Override public float getBaseDamage() { return 54f; }
    @Override public int getCooldownTicks() { return 2; }
    /**
     * SINGLE only, and no fire-mode clip or sound is wired into the controller.
     */
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    /**
     * Unload duration reuses UNLOAD_ANIM_TICKS, so the action and its animation window both last
     * 30 ticks.
     */
    @Override public int getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.PISTOL; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.PISTOL_9X19; }

    @Override public SoundEvent getFireSound() { return ModSounds.M9A3_FIRE.get(); }
    @Override public SoundEvent getReloadSound() { return ModSounds.M9A3_MAG_IN.get(); }

    /**
     * Constant handling figures, the same for every stack.
     */
    @Override public float getErgonomics() { return 88f; }
    @Override public float getVerticalRecoil() { return 330f; }
    @Override public float getHorizontalRecoil() { return 260f; }
    @Override public float getAccuracyMOA() { return 12.0f; }
    @Override public float getEffectiveDistance() { return 50f; }
    @Override public float getMuzzleVelocity() { return 380f; }
}
