/*
 * Defines the MP5's firearm stats and drives its client-side gun animation. Trigger code such as
 * triggerLootAnim stamps a public static start tick from ClientAnimClock.tick. Every frame, the
 * gun_ctrl handler tests each window in a fixed priority order and plays the first one still open,
 * falling back to run or idle. MP5ArmAnimatable reads the same static fields, so the two must keep
 * the same order and window lengths to stay in step. Two instance caches keep GUI renders apart,
 * and only the in-world controller is stored in gunCtrl for resets.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.mp5.MP5ArmAnimatable;
import syvilor.client.model.weapon.mp5.MP5ItemModel;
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
 * MP5: select-fire 9x19mm submachine gun fed from the 30-round MP5 magazine.
 * <p>
 * The client animation state is kept in the static start ticks below, compared against
 * ClientAnimClock.tick by the gun controller here and by {@link MP5ArmAnimatable}. Those ticks
 * hold only the local player's actions.
 */
public class MP5Item extends FirearmItem implements GeoItem {

    /** Which reload animation plays: magazine swap with a round chambered, with an empty
     *  magazine (chamber empty too), or into an empty magazine well. */
    public enum ReloadKind { TACTICAL, EMPTY_MAG, NO_MAG }

    /**
     * Ammo id written into every round of the default stack's magazine.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:9x19_pst_gzh";

    /**
     * Two caches keep the GUI model from sharing animation state with the in-world model.
     * getAnimatableInstanceCache picks one by MP5ItemModel.isGuiRender.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Returned while MP5ItemModel.isGuiRender is set; the controller registered into it is never
     * stored in gunCtrl.
     */
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    // Start ticks of the client-side animations (ClientAnimClock.tick). -1000 keeps every window
    // closed until a trigger runs.
    public static volatile long fireTick = -1000L;
    public static volatile long fireModeTick = -1000L;
    public static volatile long lootTick = -1000L;
    public static volatile long reloadTick = -1000L;
    /**
     * Read together with reloadTick: the kind picks both the window length and the clip of the
     * running reload.
     */
    public static volatile ReloadKind reloadKind = ReloadKind.TACTICAL;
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

    /** Window lengths in ticks, the same as the ones MP5ArmAnimatable uses. The reload windows
     *  stay within the server's magazine load time (FirearmItem.getReloadTicks, 62). */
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
     * Example: a tactical reload stamped at tick 1000 plays through tick 1049. At tick 1050 the
     * age equals 50 and the check falls through to the next window.
     */
    public static final long RELOAD_TACTICAL_TICKS = 50L;
    public static final long RELOAD_EMPTY_MAG_TICKS = 62L;
    public static final long RELOAD_NO_MAG_TICKS = 45L;
    public static final double RELOAD_ANIM_SPEED = 0.7;
    public static final double RUN_ANIM_SPEED = 1.5;
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /** Reload window for a kind. A null kind counts as an empty-magazine reload. */
    public static long reloadWindowFor(ReloadKind kind) {
        if (kind == ReloadKind.TACTICAL) return RELOAD_TACTICAL_TICKS;
        if (kind == ReloadKind.NO_MAG) return RELOAD_NO_MAG_TICKS;
        return RELOAD_EMPTY_MAG_TICKS;
    }

    /**
     * Holds only the non-GUI controller, so triggers restart the in-world animation and not the
     * inventory icon. It stays null until registerControllers runs.
     */
    private static AnimationController<MP5Item> gunCtrl;

    // The loot trigger records its start tick, resets the gun controller and forwards to the arms.

    public static void triggerLootAnim(Entity holder) {
        // Stamping lootTick opens the 20-tick loot window. The reset makes the in-world gun start
        // the loot clip from its beginning instead of carrying on with its current state.
        lootTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP5ArmAnimatable.triggerLootAnim();
    }

    public MP5Item(Item.Properties properties) {
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    /** A default stack starts with a full magazine of 9x19 PST. */
    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // getMaxMagazine returns 30 here, so the default stack holds 30 copies of DEFAULT_AMMO_KEY
        // and is marked as having a magazine seated.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, rounds);
        setMagazineLoaded(stack, true);
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeoItemRenderer<MP5Item> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request and then reused.
                if (renderer == null) renderer = new GeoItemRenderer<>(new MP5ItemModel());
                return renderer;
            }
        });
    }

    // ---- Animation definitions (same clip names as the arm animatable) ----

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_NO_MAG = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    /**
     * Uses the same mapping as reloadWindowFor: any kind other than TACTICAL or NO_MAG, null
     * included, plays the empty-magazine clip.
     */
    private static RawAnimation reloadAnimFor(ReloadKind kind) {
        if (kind == ReloadKind.TACTICAL) return ANIM_RELOAD_TACTICAL;
        if (kind == ReloadKind.NO_MAG) return ANIM_RELOAD_NO_MAG;
        return ANIM_RELOAD_EMPTY_MAG;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Read once, at registration: it decides whether this controller becomes gunCtrl.
        boolean forGui = MP5ItemModel.isGuiRender;
        AnimationController<MP5Item> ctrl = new AnimationController<MP5Item>(this, "gun_ctrl", 0, state -> {
            AnimationController<MP5Item> self = state.getController();
            // Blending is cleared on every frame; only the idle and run branches at the end turn
            // it back on, so triggered clips cut in at once.
            self.transitionLength(0);

            // Other entities' guns, GUI, holster and held renders show a static idle pose.
            Entity holder = state.getData(DataTickets.ENTITY);
            // A gun held by another entity is frozen at idle with speed 0, because the static
            // ticks describe only the local player's actions.
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            if (MP5ItemModel.isGuiRender || MP5ItemModel.isHolsterRender || MP5ItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Eating outranks everything: holster, then heal; draw plays once eating stops. The
            // edge latch (wasEating) is shared with the arm animatable.
            if (ClientEatingState.isEating()) {
                // First frame of eating: stamp the stow start and reset, so the holster clip
                // begins from its first frame.
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = now;
                    self.forceAnimationReset();
                }
                self.setAnimationSpeed(1.0);
                // Example: eating starts at tick 200; holster plays for ticks 200 to 212 and heal
                // plays from tick 213 on.
                if (now - eatStowTick < HOLSTER_ANIM_TICKS) return state.setAndContinue(ANIM_HOLSTER);
                return state.setAndContinue(ANIM_HEAL);
            }
            // First frame after eating stops: stamp the redraw start. The draw window below then
            // runs for 13 ticks before the normal chain resumes.
            if (wasEating) {
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }
            long eatDrawAge = now - eatDrawTick;
            // The age >= 0 test keeps a start tick that lies ahead of the clock from opening a
            // window. With the clock at 0 or above, the -1000 default gives an age of at least
            // 1000, which is far beyond every window.
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Same priority order as the arm animatable, so gun and arms always play one clip.
            self.setAnimationSpeed(1.0);
            // Holster is tested before draw, so when both windows are open the holster clip wins.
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

            ReloadKind kind = reloadKind;
            long reloadAge = now - reloadTick;
            // reloadKind is read once into kind, so the window test and the chosen clip use the
            // same value even if the volatile field is written during the frame.
            if (reloadAge >= 0 && reloadAge < reloadWindowFor(kind)) {
                // The reload clip plays at 0.7 speed. The window is still counted in
                // ClientAnimClock ticks, so it ends on the tick count, not when the clip ends.
                self.setAnimationSpeed(RELOAD_ANIM_SPEED);
                return state.setAndContinue(reloadAnimFor(kind));
            }

            // Fire ranks below reload and above the inspection clips; a shot at tick 500 shows the
            // fire clip through tick 509.
            if (now - fireTick < FIRE_ANIM_TICKS) return state.setAndContinue(ANIM_FIRE);
            if (now - fireModeTick < FIRE_MODE_ANIM_TICKS) return state.setAndContinue(ANIM_FIRE_MODE);

            long checkMagAge = now - checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < CHECK_MAG_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_MAG);
            long checkChamberAge = now - checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < CHECK_CHAMBER_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_CHAMBER);
            long checkGunAge = now - checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < CHECK_GUN_ANIM_TICKS) return state.setAndContinue(ANIM_CHECK_GUN);

            // Idle and run blend over 5 ticks; run plays at 1.5x speed.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            if (mc.player != null && mc.player.isSprinting()) {
                self.setAnimationSpeed(RUN_ANIM_SPEED);
                return state.setAndContinue(ANIM_RUN);
            }
            ItemStack stack = MP5ItemModel.currentStack;
            // The idle_empty clip is used only when the rendered stack is a FirearmItem with no
            // chambered round; a null stack or any other item falls through to plain idle.
            if (stack != null && stack.getItem() instanceof FirearmItem gun && !gun.hasChamberRound(stack)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(ANIM_IDLE);
        });
        // Only the in-world controller is published, so triggers never reset the GUI copy.
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Switches on the same flag the model sets for GUI renders, so each kind of render reads
        // and writes its own animation state.
        return MP5ItemModel.isGuiRender ? guiCache : cache;
    }

    @Override
    public double getTick(Object object) {
        // GUI and holster renders pin animation time at 0, and so does having no loaded level.
        if (MP5ItemModel.isGuiRender || MP5ItemModel.isHolsterRender) return 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // Adding the partial tick makes animation time move smoothly between client ticks; for
        // example, tick 120 at 40% of the way to the next tick gives 120.4.
        return (double) ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ---- Firearm properties ----

    @Override public int getMaxMagazine() { return MP5Mag30Item.MP5_CAPACITY; }
    @Override public Item getMagazineItem() { return ModItems.MP5_MAG_30.get(); }

    /** The scope mount (MFI HK) sits in "mount". */
    @Override
    public List<String> getModSlots() {
        // Unlike the Mosin list, this one has a "magazine" slot and no "sight" slot.
        return List.of("muzzle", "mount", "tactical", "magazine", "ammo");
    }

    @Override public String getCaliber() { return "9x19mm"; }
    /** Damage of the default 9x19 PST round. */
    @Override public float getBaseDamage() { return 54f; }
    /**
     * If the cooldown counts game ticks, two ticks between shots at 20 ticks per second allows up
     * to 10 rounds per second in AUTO.
     */
    @Override public int getCooldownTicks() { return 2; }
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE, FiringMode.AUTO); }
    /**
     * Unload takes as long as the unload animation window, 30 ticks, for any stack.
     */
    @Override public int getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.SMG; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.PISTOL_9X19; }

    @Override public SoundEvent getFireSound() { return ModSounds.MP5_FIRE.get(); }
    @Override public SoundEvent getReloadSound() { return ModSounds.MP5_MAG_IN.get(); }

    @Override public float getErgonomics() { return 60f; }
    @Override public float getVerticalRecoil() { return 40f; }
    @Override public float getHorizontalRecoil() { return 160f; }
    @Override public float getAccuracyMOA() { return 4.0f; }
    @Override public float getEffectiveDistance() { return 200f; }
    @Override public float getMuzzleVelocity() { return 400f; }
}
