package syvilor.items.melee;

import syvilor.client.ClientAnimClock;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.melee.SixKh5BayonetModel;
import syvilor.client.model.weapon.melee.SixKh5ArmAnimatable;
import syvilor.client.renderer.layer.PlayerGeckoBodyLayer;
import syvilor.client.renderer.melee.SixKh5BayonetRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 6Kh5 bayonet, worn in the scabbard slot. Animated through GeckoLib: the static
 * {@code triggerXxx} methods record the current {@link ClientAnimClock} tick and reset the
 * controller, and the controller plays the matching take while that trigger's window is open,
 * falling back to idle / run otherwise.
 */
public class SixKh5BayonetItem extends EquipmentBaseItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // --- Animation tick triggers ---
    /** Tick at which the most recent fire / draw / holster / chack / loot animation started.
     *  Compared against the current tick in the animation controller to decide which take plays. */
    public static volatile long fireTick         = -1000;
    /**
     * Starting at -1000 keeps every window closed at launch. At tick 0 the age is 1000, which
     * exceeds every window length.
     */
    public static volatile long fireHeavyTick    = -1000;
    public static volatile long drawTick         = -1000;
    public static volatile long holsterTick      = -1000;
    public static volatile long showTick         = -1000;
    public static volatile long lootTick         = -1000;
    /** Ambient sound passed with the most recent loot trigger. See
     *  {@link #triggerLootAnim(Entity, net.minecraft.sounds.SoundEvent)}. Defaults to leather equip. */
    public static volatile net.minecraft.sounds.SoundEvent lootAmbientSound = net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value();
    /**
     * Tracks whether the local client was eating on the previous animation update of the bayonet.
     * Drives the holster→heal and heal→draw transitions so they fire exactly once at edges of
     * the eat lifecycle. Reset by both edges.
     */
    public static volatile boolean wasEating = false;
    /** Tick at which the most recent eat-start edge fired; the holster take plays for the
     *  first {@link #HOLSTER_ANIM_TICKS} ticks after it, then the heal loop. */
    public static volatile long eatStowTick = -1000;
    /** Tick at which the most recent eat-end (heal→draw) edge fired. */
    public static volatile long eatDrawTick = -1000;

    /** Animation windows in ticks (20 Hz). While a trigger is younger than its window the
     *  controller plays that trigger's take. */
    public static final long DRAW_ANIM_TICKS        = 18L;
    public static final long HOLSTER_ANIM_TICKS     = 18L;
    public static final long FIRE_ANIM_TICKS        = 12L;
    public static final long FIRE_HEAVY_ANIM_TICKS  = 12L;
    public static final long CHECK_SHOW_ANIM_TICKS  = 35L;
    public static final long LOOT_ANIM_TICKS        = 20L;

    /**
     * Static, so one controller is shared across instances. The last non-GUI registration replaces
     * any earlier one, and only it is reset by the triggers.
     */
    private static AnimationController<SixKh5BayonetItem> gunCtrl;

    /**
     * Each trigger records the tick before resetting, so the controller's next evaluation already
     * sees the new window open.
     */
    public static void triggerFireAnim(Entity holder) {
        fireTick = ClientAnimClock.tick;
        // Null until a non-GUI controller registers. The tick is still recorded, so the window
        // applies once a controller exists.
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerFireAnim();
        triggerBodyJerk(holder);
    }

    public static void triggerFireHeavyAnim(net.minecraft.world.entity.Entity holder) {
        fireHeavyTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        SixKh5ArmAnimatable.triggerFireHeavyAnim();
        triggerBodyJerk(holder);
    }

    /**
     * Fires the body-jerk recoil animation on the holder's body model when the holder is a
     * client player.
     */
    private static void triggerBodyJerk(net.minecraft.world.entity.Entity holder) {
        // Only client players get the body jerk; other holders just get the item animation.
        if (holder instanceof AbstractClientPlayer localPlayer) {
            PlayerStanceAnimatable body = PlayerGeckoBodyLayer.getOrCreateAnimatable(localPlayer.getUUID(), localPlayer);
            body.triggerFireAnim();
        }
    }

    public static void triggerDrawAnim(net.minecraft.world.entity.Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.melee.SixKh5ArmAnimatable.triggerDrawAnim();
        syvilor.client.FirearmSoundBroadcast.play(holder,
            syvilor.sounds.ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerHolsterAnim(net.minecraft.world.entity.Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.melee.SixKh5ArmAnimatable.triggerHolsterAnim();
        syvilor.client.FirearmSoundBroadcast.play(holder,
            syvilor.sounds.ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerShowAnim(net.minecraft.world.entity.Entity holder) {
        showTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.melee.SixKh5ArmAnimatable.triggerShowAnim();
    }

    /** Convenience overload — uses the default leather-equip ambient. */
    public static void triggerLootAnim(net.minecraft.world.entity.Entity holder) {
        triggerLootAnim(holder,
                net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value());
    }

    /** Overload with an explicit ambient sound, stored in {@link #lootAmbientSound}. */
    public static void triggerLootAnim(net.minecraft.world.entity.Entity holder, net.minecraft.sounds.SoundEvent ambientSound) {
        lootTick = ClientAnimClock.tick;
        // Overwrites whatever ambient sound a previous loot trigger left.
        lootAmbientSound = ambientSound;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        syvilor.client.model.weapon.melee.SixKh5ArmAnimatable.triggerLootAnim();
    }

    public SixKh5BayonetItem(Properties properties) {
        super(EquipmentSlotType.SCABBARD, properties);
    }

    public float getChopDistanceMeters() { return 0.4f; }
    public float getStabDistanceMeters() { return 0.5f; }
    public int getChopDamage() { return 24; }
    public int getStabDamage() { return 31; }

    /**
     * Registers the {@link SixKh5BayonetRenderer}, created lazily on first use.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SixKh5BayonetRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first render request and then reused.
                if (renderer == null) renderer = new SixKh5BayonetRenderer();
                return renderer;
            }
        });
    }

    private static final RawAnimation ANIM_IDLE    = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN     = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_FIRE    = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_HEAVY = RawAnimation.begin().thenPlay("fire_heavy").thenLoop("idle");
    /** thenLoop("idle") hands the controller back to idle at the end of the draw take, so the
     *  arm doesn't freeze on the last draw frame. */
    private static final RawAnimation ANIM_DRAW    = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /** holster has NO chained idle — the take's end pose is held. */
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_CHACK   = RawAnimation.begin().thenPlay("chack").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT    = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL    = RawAnimation.begin().thenLoop("heal");

    /**
     * Crossfade length between idle and run once no trigger window is open. Every other
     * state swap snaps with {@code transitionLength(0)}.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Captured once at registration, while the lambda below reads isGuiRender again on every
        // evaluation.
        boolean forGui = SixKh5BayonetModel.isGuiRender;
        AnimationController<SixKh5BayonetItem> ctrl = new AnimationController<>(this, "gun_ctrl", 0, state -> {
            AnimationController<SixKh5BayonetItem> self = state.getController();
            // Every state swap snaps; only the idle/run branch below re-enables a crossfade.
            self.transitionLength(0);
            Entity holder = state.getData(DataTickets.ENTITY);
            // Entities other than the local player lock to a frozen idle.
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            // GUI icons and held renders also lock to a frozen idle.
            if (SixKh5BayonetModel.isGuiRender || SixKh5BayonetModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }
            // While eating: holster for its window after the eat-start edge, then the heal loop.
            // After the eat-end edge the draw take plays for its window.
            Minecraft mc = Minecraft.getInstance();
            long currentTick = ClientAnimClock.tick;

            // --- Eat-edge latch: draw ↔ heal ↔ draw ---
            boolean eatingNow = ClientEatingState.isEating();
            // Eating takes precedence over every trigger window below.
            if (eatingNow) {
                // Edge: start eating. Latch the stow tick on the first eating update.
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = currentTick;
                    // Reset so the holster take restarts from its first frame, even if holster was
                    // already playing.
                    self.forceAnimationReset();
                }
                long eatStowAge = currentTick - eatStowTick;
                self.setAnimationSpeed(1.0);
                // If eating starts at tick 100, holster plays through tick 117 and heal loops from
                // 118 until eating stops.
                if (eatStowAge < HOLSTER_ANIM_TICKS) {
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }
            // Edge: stop eating. Latch the draw tick on the first non-eating update after
            // having been eating.
            if (wasEating) {
                wasEating = false;
                eatDrawTick = currentTick;
                // Reset so the draw take starts cleanly out of the heal loop.
                self.forceAnimationReset();
            }
            long eatDrawAge = currentTick - eatDrawTick;
            // The age >= 0 guard ignores a latched tick that is ahead of the clock.
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Windows are checked in a fixed order: holster, draw, loot, fire, heavy fire, show.
            // The first open window wins. For example, holster and draw triggered two ticks apart
            // both have open windows, and holster plays.
            long holsterAge = currentTick - holsterTick;
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }
            long drawAge = currentTick - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            long lootAge = currentTick - lootTick;
            if (lootAge >= 0 && lootAge < LOOT_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            // Fire plays for 12 ticks after its trigger, for example ticks 200 to 211 for a
            // trigger at 200.
            if (currentTick - fireTick < FIRE_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }
            if (currentTick - fireHeavyTick < FIRE_HEAVY_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_HEAVY);
            }

            long showAge = currentTick - showTick;
            if (showAge >= 0 && showAge < CHECK_SHOW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHACK);
            }

            // Outside of any trigger window — crossfade between idle and run.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            if (sprinting) {
                // Run loops at one and a half times normal speed while the local player sprints.
                self.setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            }
            self.setAnimationSpeed(1.0);
            return state.setAndContinue(ANIM_IDLE);
        });
        // Only the non-GUI controller receives the trigger resets.
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Tick source for GeckoLib animation sampling. GUI renders and the no-level case use 0;
     * otherwise the client animation clock plus the partial tick.
     */
    @Override
    public double getTick(Object object) {
        // GUI renders sample at tick 0, so the icon always shows the same pose.
        if (SixKh5BayonetModel.isGuiRender) return 0;
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the clock is not sampled and animations hold at tick 0.
        if (mc.level == null) return 0;
        // A fractional render tick keeps the motion smooth instead of stepping at 20 Hz.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
