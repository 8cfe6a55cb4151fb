/*
 * Defines the Mosin's firearm stats and drives its client-side gun animation from static start
 * ticks set by trigger code. Each frame it tests those ticks in a fixed priority order that
 * MosinArmAnimatable shares. A reload is one chained clip sized by the number of rounds to load:
 * reloadFlowTicks gives its length, reloadFlowAnimation builds its clips, and getReloadTicks uses
 * the same formula, so the reported load time matches the animation. The built chain is cached and
 * rebuilt only when the round count changes. Two caches and a single published gunCtrl keep GUI
 * renders apart from the in-world gun.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.mosin.MosinArmAnimatable;
import syvilor.client.model.weapon.mosin.MosinItemModel;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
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
 * Mosin: bolt-action 7.62x54mmR rifle with a 5-round internal magazine, loaded round by round.
 * <p>
 * The client animation state is kept in the static start ticks below, compared against
 * ClientAnimClock.tick by the gun controller here and by {@link MosinArmAnimatable}. A reload
 * plays one flow: bolt out, one load per round, bolt in; its length follows the round count.
 */
public class MosinItem extends FirearmItem implements GeoItem {

    /**
     * Ammo id written into each of the five rounds of the default stack.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x54r_lps";

    /**
     * Two caches keep the GUI model from sharing animation state with the in-world model.
     * getAnimatableInstanceCache picks one by MosinItemModel.isGuiRender.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Returned while MosinItemModel.isGuiRender is set; the controller registered into it is never
     * stored in gunCtrl.
     */
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    // Start ticks of the client-side animations (ClientAnimClock.tick). -1000 keeps every window
    // closed until a trigger runs.
    public static volatile long fireTick = -1000L;
    public static volatile long lootTick = -1000L;
    public static volatile long reloadTick = -1000L;
    /**
     * Second reload start tick, tested before reloadTick. Both play the same flow and are sized by
     * reloadRounds, which is read every frame rather than only at the trigger, so a change during
     * a reload resizes the window and rebuilds the chain.
     */
    public static volatile long reloadEmptyTick = -1000L;
    /** Rounds the running reload loads; sets the number of "load" clips in the flow. */
    public static volatile int reloadRounds = 1;
    public static volatile long unloadTick = -1000L;
    public static volatile long unchamberTick = -1000L;
    public static volatile long checkMagTick = -1000L;
    public static volatile long checkChamberTick = -1000L;
    public static volatile long checkGunTick = -1000L;
    public static volatile long drawTick = -1000L;
    public static volatile long holsterTick = -1000L;
    /**
     * Flipped by the gun controller on the first frame that eating starts or stops, which is also
     * when eatStowTick or eatDrawTick is stamped.
     */
    public static volatile boolean wasEating = false;
    public static volatile long eatStowTick = -1000L;
    public static volatile long eatDrawTick = -1000L;

    /** Window lengths in ticks, the same as the ones MosinArmAnimatable uses. */
    public static final long DRAW_ANIM_TICKS = 15L;
    public static final long HOLSTER_ANIM_TICKS = 15L;
    public static final long LOOT_ANIM_TICKS = 20L;
    public static final long UNLOAD_ANIM_TICKS = 35L;
    public static final long UNCHAMBER_ANIM_TICKS = 35L;
    /** Shot plus bolt cycle. */
    public static final long FIRE_ANIM_TICKS = 40L;
    public static final long CHECK_MAG_ANIM_TICKS = 40L;
    public static final long CHECK_CHAMBER_ANIM_TICKS = 35L;
    public static final long CHECK_GUN_ANIM_TICKS = 45L;

    /** Reload flow parts: bolt out and bolt in once, one load per round. */
    public static final long BOLT_OUT_TICKS = 10L;
    /**
     * Example: 10 ticks plus 12 per round plus 10 ticks, so one round takes 32 ticks and a full
     * five take 80.
     */
    public static final long LOAD_ROUND_TICKS = 12L;
    public static final long BOLT_IN_TICKS = 10L;
    public static final double RUN_ANIM_SPEED = 1.5;
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /** Length of a reload flow that loads the given number of rounds (at least one). */
    public static long reloadFlowTicks(int rounds) {
        // Example: 3 rounds give 10 + 36 + 10 = 56 ticks. Zero or negative counts are raised to 1,
        // giving 32, so every reload has bolt out, at least one load and bolt in.
        return BOLT_OUT_TICKS + Math.max(1, rounds) * LOAD_ROUND_TICKS + BOLT_IN_TICKS;
    }

    /** Window of the running reload, for the rounds in reloadRounds. */
    public static long reloadWindowTicks() {
        return reloadFlowTicks(reloadRounds);
    }

    /** The flow is rebuilt only when the round count changes, so the controller keeps seeing the
     *  same animation while a reload runs. */
    private static RawAnimation flowAnim;
    /**
     * -1 can never equal a clamped count, which is at least 1, so the first call always builds the
     * chain.
     */
    private static int flowAnimRounds = -1;

    /** Bolt out, one "load" per round of the running reload, bolt in, then idle. */
    public static RawAnimation reloadFlowAnimation() {
        // Clamped the same way as reloadFlowTicks, so the number of load clips matches the rounds
        // the window was sized for.
        int rounds = Math.max(1, reloadRounds);
        if (flowAnim == null || flowAnimRounds != rounds) {
            RawAnimation anim = RawAnimation.begin().thenPlay("bolt_out");
            // Adds one "load" per round, matching the one LOAD_ROUND_TICKS per round in
            // reloadFlowTicks; 3 rounds give bolt_out, load, load, load, bolt_in.
            for (int i = 0; i < rounds; i++) anim = anim.thenPlay("load");
            // Keeping the built chain means that while the count holds, every frame hands the
            // controller the same object.
            flowAnim = anim.thenPlay("bolt_in").thenLoop("idle");
            flowAnimRounds = rounds;
        }
        return flowAnim;
    }

    /**
     * Holds only the non-GUI controller, so triggers restart the in-world animation and not the
     * inventory icon. It stays null until registerControllers runs.
     */
    private static AnimationController<MosinItem> gunCtrl;

    // The loot trigger records its start tick, resets the gun controller and forwards to the arms.

    public static void triggerLootAnim(Entity holder) {
        // Stamping lootTick opens the 20-tick loot window, and the reset restarts the in-world
        // gun's clip from its beginning.
        lootTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MosinArmAnimatable.triggerLootAnim();
    }

    public MosinItem(Item.Properties properties) {
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    /** A default stack starts with a full internal magazine of 7.62x54R LPS. */
    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // getMaxMagazine is 5, so the default stack holds five copies of DEFAULT_AMMO_KEY. Unlike
        // MP5Item, no setMagazineLoaded call is made here.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, rounds);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<MosinItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new GeoItemRenderer<>(new MosinItemModel());
                return renderer;
            }
        });
    }

    // ---- Animation definitions (same clip names as the arm animatable) ----

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    /**
     * Fire chains the shot clip and the bolt clip before idle, all inside the 40-tick
     * FIRE_ANIM_TICKS window.
     */
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenPlay("bolt_action").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Read once, at registration: it decides whether this controller becomes gunCtrl.
        boolean forGui = MosinItemModel.isGuiRender;
        AnimationController<MosinItem> ctrl = new AnimationController<MosinItem>(this, "gun_ctrl", 0, state -> {
            AnimationController<MosinItem> self = state.getController();
            // Blending is cleared on every frame; only the final idle and run branch turns it back
            // on.
            self.transitionLength(0);

            // Other entities' guns, GUI, holster and held renders show a static idle pose.
            Entity holder = state.getData(DataTickets.ENTITY);
            // A gun held by another entity is frozen at idle with speed 0, because the static
            // ticks describe only the local player's actions.
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            if (MosinItemModel.isGuiRender || MosinItemModel.isHolsterRender || MosinItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Eating outranks everything: holster, then heal; draw plays once eating stops. The
            // edge latch (wasEating) is shared with the arm animatable.
            self.setAnimationSpeed(1.0);
            // Example: eating starts at tick 400; holster plays for ticks 400 to 414, then heal.
            // Unlike MP5Item, every clip before the movement branch runs at speed 1.0, including
            // the reload flow.
            if (ClientEatingState.isEating()) {
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = now;
                    self.forceAnimationReset();
                }
                // The stow window is 15 ticks, measured from the tick stamped on the first eating
                // frame.
                if (now - eatStowTick < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
                return state.setAndContinue(ANIM_HEAL);
            }
            if (wasEating) {
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }

            // Same priority order as the arm animatable, so gun and arms always play one clip.
            if (now - eatDrawTick >= 0 && now - eatDrawTick < DRAW_ANIM_TICKS) return state.setAndContinue(ANIM_DRAW);
            if (now - holsterTick >= 0 && now - holsterTick < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
            if (now - drawTick >= 0 && now - drawTick < DRAW_ANIM_TICKS) return state.setAndContinue(ANIM_DRAW);
            if (now - lootTick >= 0 && now - lootTick < LOOT_ANIM_TICKS) return state.setAndContinue(ANIM_LOOT);
            if (now - unloadTick >= 0 && now - unloadTick < UNLOAD_ANIM_TICKS) return state.setAndContinue(ANIM_UNLOAD);
            if (now - unchamberTick >= 0 && now - unchamberTick < UNCHAMBER_ANIM_TICKS) return state.setAndContinue(ANIM_UNCHAMBER);
            // Both reload windows are sized by reloadWindowTicks when tested. For example,
            // reloadRounds 2 gives 44 ticks, so a reload stamped at tick 300 shows the flow
            // through tick 343.
            if (now - reloadEmptyTick >= 0 && now - reloadEmptyTick < reloadWindowTicks()) return state.setAndContinue(reloadFlowAnimation());
            if (now - reloadTick >= 0 && now - reloadTick < reloadWindowTicks()) return state.setAndContinue(reloadFlowAnimation());
            // Fire ranks below both reloads and above the inspection clips, and its age test has
            // the same lower bound as the rest.
            if (now - fireTick >= 0 && now - fireTick < FIRE_ANIM_TICKS) return state.setAndContinue(ANIM_FIRE);
            if (now - checkMagTick >= 0 && now - checkMagTick < CHECK_MAG_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_MAG);
            if (now - checkChamberTick >= 0 && now - checkChamberTick < CHECK_CHAMBER_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_CHAMBER);
            if (now - checkGunTick >= 0 && now - checkGunTick < CHECK_GUN_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_GUN);

            // Idle and run blend over 5 ticks; run plays at 1.5x speed.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            // Idle and run are the only resting clips here; there is no empty-chamber idle as in
            // MP5Item.
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            self.setAnimationSpeed(sprinting ? RUN_ANIM_SPEED : 1.0);
            return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
        });
        // Only the in-world controller is published, so triggers never reset the GUI copy.
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Switches on the same flag the model sets for GUI renders, so each kind of render keeps
        // its own animation state.
        return MosinItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object object) {
        // GUI and holster renders pin animation time at 0, and so does having no loaded level.
        if (MosinItemModel.isGuiRender || MosinItemModel.isHolsterRender) return 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // Adding the partial tick makes animation time move smoothly between client ticks.
        return (double) ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ---- Firearm properties ----

    @Override public int getMaxMagazine() { return 5; }

    /** The scope mount (Kochetov) sits in "mount". */
    @Override
    public List<String> getModSlots() {
        // Unlike MP5Item, this list has a "sight" slot and no "magazine" slot.
        return List.of("muzzle", "sight", "mount", "tactical", "ammo");
    }

    @Override public String getCaliber() { return "7.62x54mmR"; }
    /** Damage of the default 7.62x54R LPS round. */
    @Override public float getBaseDamage() { return 81f; }
    /** Equals FIRE_ANIM_TICKS, so the shot-and-bolt animation finishes as the cooldown ends. */
    @Override public int getCooldownTicks() { return (int) FIRE_ANIM_TICKS; }
    /** Loading round by round: the flow for the rounds the magazine still takes. */
    @Override public int getReloadTicks(ItemStack stack) {
        // The rounds still missing set the time. For example, with two loaded, 3 remain, which
        // gives 56 ticks; a full rifle leaves 0, which is raised to one load and gives 32.
        return (int) reloadFlowTicks(getMaxMagazine() - getMagazineAmmo(stack));
    }
    /**
     * Unload takes as long as the unload animation window, 35 ticks, however many rounds are
     * loaded.
     */
    @Override public int getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.SNIPER; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.RIFLE_762X39; }

    @Override public SoundEvent getFireSound() { return ModSounds.MOSIN_FIRE.get(); }
    @Override public SoundEvent getReloadSound() { return ModSounds.MOSIN_LOAD_AMMO.get(); }

    @Override public float getErgonomics() { return 35f; }
    @Override public float getVerticalRecoil() { return 240f; }
    @Override public float getHorizontalRecoil() { return 330f; }
    @Override public float getAccuracyMOA() { return 1.8f; }
    @Override public float getEffectiveDistance() { return 800f; }
    @Override public float getMuzzleVelocity() { return 865f; }
}
