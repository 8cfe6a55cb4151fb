/*
 * Drives the AKM's first-person animation on the client and supplies its fixed firearm figures.
 * Action code stamps the static start ticks from ClientAnimClock.tick. On each update, the
 * gun_ctrl predicate ages every stamp against its window length and returns the first open clip in
 * a fixed priority order, falling back to run or idle. getTick feeds GeckoLib the same clock plus
 * the partial tick, so clip time and window ages share one base. The render flags and currentStack
 * on AKMItemModel must be set before GeckoLib reads the cache or runs the predicate, because both
 * branch on them.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.akm.AKMItemModel;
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
 * Kalashnikov AKM: select-fire 7.62x39mm rifle, and the receiver the Saiga-9, Vityaz, Saiga-12K,
 * VPO-136, VPO-101 and VPO-209 build on.
 * <p>
 * The AKM model carries its own first-person arms, so all animation runs through the gun
 * controller here: it compares the static start ticks below against ClientAnimClock.tick. Those
 * ticks hold only the local player's actions.
 */
public class AKMItem extends FirearmItem implements GeoItem {

    /**
     * Written once per round into the magazine's round list; getDefaultInstance writes it
     * getMaxMagazine times.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x39_ps";

    /**
     * Two caches keep the GUI model from sharing animation state with the in-world model.
     * getAnimatableInstanceCache picks one by AKMItemModel.isGuiRender.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    // Start ticks of the client-side animations (ClientAnimClock.tick). -1000 keeps every window
    // closed until a trigger runs.
    public static volatile long fireTick = -1000L;
    public static volatile long fireModeTick = -1000L;
    public static volatile long lootTick = -1000L;
    public static volatile long reloadTick = -1000L;
    /** True when the running reload started with an empty chamber. */
    public static volatile boolean reloadEmpty = false;
    public static volatile long unloadTick = -1000L;
    public static volatile long unchamberTick = -1000L;
    public static volatile long checkMagTick = -1000L;
    public static volatile long checkChamberTick = -1000L;
    public static volatile long checkGunTick = -1000L;
    public static volatile long drawTick = -1000L;
    public static volatile long holsterTick = -1000L;
    /**
     * Eating state seen on the previous predicate run. Comparing it with
     * ClientEatingState.isEating() makes the stow and draw stamps happen once per transition
     * instead of on every frame.
     */
    public static volatile boolean wasEating = false;
    /**
     * Start of the holster clip when eating begins, and of the draw clip when it ends; only the
     * predicate writes these.
     */
    public static volatile long eatStowTick = -1000L;
    public static volatile long eatDrawTick = -1000L;
    /** Ambient sound passed with the most recent loot trigger; played on the "loot" keyframe. */
    public static volatile SoundEvent lootAmbientSound = SoundEvents.ARMOR_EQUIP_LEATHER.value();

    /** Window lengths in ticks. The reload windows stay within the server's magazine load time
     *  (FirearmItem.getReloadTicks, 62). */
    public static final long DRAW_ANIM_TICKS = 13L;
    public static final long HOLSTER_ANIM_TICKS = 13L;
    public static final long LOOT_ANIM_TICKS = 20L;
    public static final long UNLOAD_ANIM_TICKS = 30L;
    public static final long UNCHAMBER_ANIM_TICKS = 30L;
    public static final long FIRE_ANIM_TICKS = 10L;
    public static final long FIRE_MODE_ANIM_TICKS = 10L;
    public static final long CHECK_MAG_ANIM_TICKS = 54L;
    public static final long CHECK_CHAMBER_ANIM_TICKS = 39L;
    public static final long CHECK_GUN_ANIM_TICKS = 40L;

    /**
     * Measured in clock ticks while the clip plays at RELOAD_ANIM_SPEED. The 50-tick tactical
     * window therefore covers 50 × 0.7 = 35 ticks of clip time, and the 62-tick empty window
     * covers 43.4.
     */
    public static final long RELOAD_TACTICAL_TICKS = 50L;
    public static final long RELOAD_EMPTY_TICKS = 62L;
    public static final double RELOAD_ANIM_SPEED = 0.7;
    /**
     * Applied only to the run loop; every other branch sets speed to 1.0, 0.7 or 0.
     */
    public static final double RUN_ANIM_SPEED = 1.5;
    /**
     * Blend length for idle and run only; the predicate resets it to 0 at the start of every run
     * so trigger clips cut in without blending.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Holds only the non-GUI controller, so triggers restart the in-world animation and not the
     * inventory icon. It stays null until registerControllers runs.
     */
    private static AnimationController<AKMItem> gunCtrl;

    // The loot trigger records its start tick and resets the gun controller.

    /** Overwrites whatever ambient sound a previous loot trigger left. */
    public static void triggerLootAnim(Entity holder, SoundEvent ambientSound) {
        // The stamp opens the 20-tick loot window on the predicate's next run. That window
        // outranks unload, reload, fire and the checks, but not holster or draw.
        lootTick = ClientAnimClock.tick;
        lootAmbientSound = ambientSound;
        // gunCtrl is static, so every AKMItem instance, subclasses included, shares it, and each
        // non-GUI registration overwrites it; only the controller registered last is reset. The
        // reset restarts the clip even if loot is already current. Before any in-world controller
        // exists, only the tick and sound are recorded.
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
    }

    public AKMItem(Item.Properties properties) {
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    /** A default stack starts with a full magazine of 7.62x39 PS. */
    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // Bounded by getMaxMagazine(), so a subclass that overrides it gets a fill matching its
        // own capacity, here AKMMagItem.AKM_CAPACITY.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, rounds);
        // The loaded flag is set apart from the round list; writing rounds alone does not set it.
        setMagazineLoaded(stack, true);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<AKMItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // One model covers the whole AKM family; it picks geometry by item class.
                if (renderer == null) renderer = new GeoItemRenderer<>(new AKMItemModel());
                return renderer;
            }
        });
    }

    // ---- Animation definitions ----

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Read once, at registration: it decides whether this controller becomes gunCtrl.
        boolean forGui = AKMItemModel.isGuiRender;
        // Controller named gun_ctrl with a 0-tick default transition; GeckoLib plays whatever
        // RawAnimation this predicate returns each time the controller updates.
        AnimationController<AKMItem> ctrl = new AnimationController<AKMItem>(this, "gun_ctrl", 0, state -> {
            AnimationController<AKMItem> self = state.getController();
            // Reset at the top of every run because the movement branch below raises it to 5;
            // without this the blend would carry over into trigger clips.
            self.transitionLength(0);

            // Other entities' guns, GUI, holster and held renders show a static idle pose.
            Entity holder = state.getData(DataTickets.ENTITY);
            // A missing entity ticket (null holder) is not treated as another entity, so it falls
            // through to the render flags and then the full state machine.
            if (holder != null && holder != Minecraft.getInstance().player) {
                // Speed 0 freezes the idle loop so the pose stays still.
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            if (AKMItemModel.isGuiRender || AKMItemModel.isHolsterRender || AKMItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Eating outranks everything: holster, then heal; draw plays once eating stops.
            if (ClientEatingState.isEating()) {
                // Entry edge: stamp the stow start and reset so the holster clip begins at its
                // first frame. If eating starts at tick 100, holster plays through tick 112 and
                // heal from 113 on.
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
                // Exit edge: stamp the draw start and reset so draw begins at its first frame;
                // stopping at tick 200 gives draw through tick 212.
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }
            long eatDrawAge = now - eatDrawTick;
            // The age >= 0 test keeps a start tick ahead of the clock from opening a window; the
            // same test guards every window below except fire and fire-mode.
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Priority order: when windows overlap, the earlier branch wins.
            self.setAnimationSpeed(1.0);
            // Speed was just set back to 1.0 because an earlier run may have left 0, 0.7 or 1.5.
            // Holster outranks draw: with holster stamped at 100 and draw at 105, holster plays to
            // 112 and draw then shows ticks 113 to 117.
            long holsterAge = now - holsterTick;
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
            long drawAge = now - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) return state.setAndContinue(ANIM_DRAW);
            long lootAge = now - lootTick;
            // Loot ranks below holster and draw, so a loot stamped mid-draw waits for the draw
            // window to close; its 20 ticks still count from the loot stamp, so the overlap is
            // lost.
            if (lootAge >= 0 && lootAge < LOOT_ANIM_TICKS) return state.setAndContinue(ANIM_LOOT);
            long unloadAge = now - unloadTick;
            if (unloadAge >= 0 && unloadAge < UNLOAD_ANIM_TICKS) return state.setAndContinue(ANIM_UNLOAD);
            long unchamberAge = now - unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < UNCHAMBER_ANIM_TICKS) return state.setAndContinue(ANIM_UNCHAMBER);

            // The flag is read once, so the window length and the chosen clip always agree.
            boolean empty = reloadEmpty;
            long reloadAge = now - reloadTick;
            // An empty reload stamped at tick 1000 holds the window through tick 1061; a tactical
            // one holds it through 1049.
            if (reloadAge >= 0 && reloadAge < (empty ? RELOAD_EMPTY_TICKS : RELOAD_TACTICAL_TICKS)) {
                self.setAnimationSpeed(RELOAD_ANIM_SPEED);
                return state.setAndContinue(empty ? ANIM_RELOAD_EMPTY : ANIM_RELOAD_TACTICAL);
            }

            // Fire and fire-mode are tested against an upper bound only, unlike the windows around
            // them. They also sit below reload, so a shot during an open reload window shows the
            // reload clip.
            if (now - fireTick < FIRE_ANIM_TICKS) return state.setAndContinue(ANIM_FIRE);
            if (now - fireModeTick < FIRE_MODE_ANIM_TICKS) return state.setAndContinue(ANIM_FIRE_MODE);

            // The inspection clips rank last among the triggers, so any higher stamp whose window
            // is still open overrides them.
            long checkMagAge = now - checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < CHECK_MAG_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_MAG);
            long checkChamberAge = now - checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < CHECK_CHAMBER_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_CHAMBER);
            long checkGunAge = now - checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < CHECK_GUN_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_GUN);

            // Idle and run blend over 5 ticks; run plays at 1.5x speed.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            // Sprinting is checked before the empty-chamber test, so the run loop shows even with
            // an empty chamber.
            if (mc.player != null && mc.player.isSprinting()) {
                self.setAnimationSpeed(RUN_ANIM_SPEED);
                return state.setAndContinue(ANIM_RUN);
            }
            // currentStack is whatever AKMItemModel last stored; a null stack or a non-FirearmItem
            // falls back to plain idle, and only an empty chamber picks idle_empty.
            ItemStack stack = AKMItemModel.currentStack;
            if (stack != null && stack.getItem() instanceof FirearmItem gun && !gun.hasChamberRound(stack)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(ANIM_IDLE);
        });
        // Keyframe sound names map to mod sounds and play only for the local player. Unknown names
        // stay silent; "loot" plays the ambient sound of the last loot trigger.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Names are matched exactly; "insert" and "mag_in" map to different sounds.
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "mag_out"       -> ModSounds.AKM_MAG_OUT.get();
                case "insert"        -> ModSounds.AKM_MAG_INSERT.get();
                case "mag_in"        -> ModSounds.AKM_MAG_IN.get();
                case "slide_out"     -> ModSounds.AKM_SLIDE_OUT.get();
                case "slide_in"      -> ModSounds.AKM_SLIDE_IN.get();
                case "fire_mode"     -> ModSounds.FIRE_MODE.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                // Read when the keyframe fires, not when the loot starts, so a second loot trigger
                // before the keyframe changes the first clip's sound.
                case "loot"          -> lootAmbientSound;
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
        // Checked on every call, so the GUI flag must already be set when GeckoLib asks for the
        // cache during a GUI render, or that render would use the in-world cache.
        return AKMItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object object) {
        // GUI and holster renders pin animation time at 0, and so does having no loaded level.
        if (AKMItemModel.isGuiRender || AKMItemModel.isHolsterRender) return 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // Whole clock ticks plus the frame's partial tick: at tick 500, a quarter of the way to
        // the next tick, this returns 500.25, on the same base the windows use.
        return (double) ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ---- Firearm properties ----

    @Override public int getMaxMagazine() { return AKMMagItem.AKM_CAPACITY; }
    /**
     * The magazine item and the capacity that getDefaultInstance fills to both come from the AKM
     * magazine.
     */
    @Override public Item getMagazineItem() { return ModItems.AKM_MAG_30.get(); }

    @Override public String getCaliber() { return "7.62x39mm"; }
    /** Damage of the default 7.62x39 PS round. */
    @Override public float getBaseDamage() { return 57f; }
    @Override public int getCooldownTicks() { return 2; }
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE, FiringMode.AUTO); }
    /**
     * Unload time reuses the unload animation window, so changing UNLOAD_ANIM_TICKS changes both.
     */
    @Override public int getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.ASSAULT_RIFLE; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.RIFLE_762X39; }

    @Override public SoundEvent getFireSound() { return ModSounds.AKM_FIRE.get(); }
    /**
     * Same sound as the "mag_in" keyframe.
     */
    @Override public SoundEvent getReloadSound() { return ModSounds.AKM_MAG_IN.get(); }

    /**
     * Constant handling figures, the same for every stack.
     */
    @Override public float getErgonomics() { return 45f; }
    @Override public float getVerticalRecoil() { return 110f; }
    @Override public float getHorizontalRecoil() { return 290f; }
    @Override public float getAccuracyMOA() { return 3.0f; }
    @Override public float getEffectiveDistance() { return 400f; }
    @Override public float getMuzzleVelocity() { return 715f; }
}
