/*
 * Drives one player's third-person GeckoLib body animation from client state on every frame. The
 * controller added in registerControllers calls stanceController, which reads the animation clock,
 * the fire and throw ticks set by the trigger methods, the eating state, the stance and the
 * limbSwingAmount written by the layer, then picks one clip. The isHolding checks read the item in
 * the active weapon slot of the player's character data so models can choose an animation file.
 * getTick gives GeckoLib the player's own tick count, while the fire and throw windows are
 * measured on ClientAnimClock.tick.
 */
package syvilor.client.model;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.StanceClientData;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.grenade.GrenadeTppClientState;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.stance.StanceType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib animatable for one player's third-person body. PlayerGeckoBodyLayer keeps one per UUID
 * and every equipment layer renders with the same instance, so all of them play the same stance
 * clip. Which animation file plays is chosen by the models from the isHolding checks below.
 */
public class PlayerStanceAnimatable implements GeoAnimatable {
    /**
     * Clip names are looked up in whatever animation file the model picks for the current weapon,
     * so this one set of names serves every weapon.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle_stand");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk_stand");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run_stand");
    private static final RawAnimation ANIM_IDLE_CROUCH = RawAnimation.begin().thenLoop("idle_crouch");
    private static final RawAnimation ANIM_WALK_CROUCH = RawAnimation.begin().thenLoop("walk_crouch");
    private static final RawAnimation ANIM_IDLE_PRONE = RawAnimation.begin().thenLoop("idle_prone");
    private static final RawAnimation ANIM_CRAWL_PRONE = RawAnimation.begin().thenLoop("crawl_prone");
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");
    // A and B name the same clips. Alternating them on each shot hands the controller a different
    // animation than the one it is running, so the fire clip restarts.
    private static final RawAnimation ANIM_FIRE_A = RawAnimation.begin().thenPlay("fire").thenLoop("idle_stand");
    private static final RawAnimation ANIM_FIRE_B = RawAnimation.begin().thenPlay("fire").thenLoop("idle_stand");
    /**
     * Throw plays once and then falls back to the standing idle loop, as fire does.
     */
    private static final RawAnimation ANIM_THROW = RawAnimation.begin().thenPlay("throw").thenLoop("idle_stand");

    /** Ticks the fire clip keeps priority after a shot. */
    private static final long FIRE_ANIM_WINDOW = 5L;

    /** Ticks the throw clip keeps priority, the same 15 the grenade states use. */
    private static final long THROW_ANIM_WINDOW = 15L;

    /** limbSwingAmount above this counts as moving. */
    private static final float MOVING_THRESHOLD = 0.05f;

    /** Blend between stance and movement clips. Fire and throw snap in with no blend. */
    private static final int TRANSITION_TICKS = 4;

    /**
     * Holds this animatable's controllers and bone state; false makes it a per-instance cache,
     * matching one instance per player.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this, false);

    private AbstractClientPlayer player;

    /** Written by PlayerGeckoBodyLayer before each render, read by the models. */
    public float netHeadYaw;
    public float headPitch;
    public float limbSwingAmount;

    /**
     * Tick of the last shot. Starting at -1000 keeps it far outside the 5-tick window: at tick 40
     * the gap is 1040, not below 5, so no fire clip plays before the first shot.
     */
    private long fireTick = -1000L;
    /**
     * Flipped on each shot to pick between ANIM_FIRE_A and ANIM_FIRE_B.
     */
    private boolean fireToggle;
    /**
     * Same starting value as fireTick, tested against the 15-tick throw window.
     */
    private long throwTick = -1000L;

    public PlayerStanceAnimatable(AbstractClientPlayer player) {
        this.player = player;
    }

    /**
     * The entity instance can change (respawn, dimension change) while the UUID stays, so the
     * layer swaps in the current one every frame.
     */
    public void updatePlayer(AbstractClientPlayer player) {
        this.player = player;
    }

    public AbstractClientPlayer getPlayer() {
        return player;
    }

    public StanceType getStance() {
        return StanceClientData.resolveStance(player);
    }

    public ResourceLocation getSkinTexture() {
        return player.getSkin().texture();
    }

    /** Restarts the body fire clip. Called for the shooter of every PlayerFireAnimPayload. */
    public void triggerFireAnim() {
        // Recorded on ClientAnimClock.tick, the clock stanceController compares against, not the
        // tickCount that getTick uses.
        fireTick = ClientAnimClock.tick;
        fireToggle = !fireToggle;
    }

    /** Plays the body throw clip. Called for remote players on a THROW phase. */
    public void triggerGrenadeThrow() {
        throwTick = ClientAnimClock.tick;
    }

    /**
     * The local player counts while a grenade is drawn for cooking; other players follow the
     * phases the server reports, including a short while after the throw.
     */
    public boolean isHoldingGrenade() {
        if (player == null) return false;
        Minecraft mc = Minecraft.getInstance();
        // The local player is found by UUID rather than by instance, since the layer may hand in a
        // new entity object for the same player.
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return GrenadeCookClientData.isDrawn();
        }
        return GrenadeTppClientState.isHoldingGrenade(player.getUUID());
    }

    public boolean isHoldingGlock17() {
        return heldStack().is(ModItems.GLOCK17.get());
    }

    public boolean isHoldingM9A3() {
        return heldStack().is(ModItems.M9A3.get());
    }

    public boolean isHoldingMP133() {
        return heldStack().is(ModItems.MP133.get());
    }

    public boolean isHoldingMP5() {
        return heldStack().is(ModItems.MP5.get());
    }

    public boolean isHoldingVPO101() {
        return heldStack().is(ModItems.VPO_101.get());
    }

    /**
     * AK-pattern rifles, both Saigas and the Vityaz share the AKM animation, as in
     * ScavGeoModel.resolveAnimationForStack.
     */
    public boolean isHoldingAKM() {
        ItemStack stack = heldStack();
        // Any of these items gives true; each test compares the item type only, so data on the
        // stack does not matter.
        return stack.is(ModItems.AKM.get()) || stack.is(ModItems.VPO_136.get())
                || stack.is(ModItems.VPO_209.get()) || stack.is(ModItems.AK74.get())
                || stack.is(ModItems.AK74M.get()) || stack.is(ModItems.AKS_74U.get())
                || stack.is(ModItems.SAIGA9.get()) || stack.is(ModItems.SAIGA12K.get())
                || stack.is(ModItems.VITYAZ.get());
    }

    public boolean isHoldingMosin() {
        return heldStack().is(ModItems.MOSIN.get());
    }

    /** OP-SKS reuses the SKS animation. */
    public boolean isHoldingSKS() {
        ItemStack stack = heldStack();
        return stack.is(ModItems.SKS.get()) || stack.is(ModItems.OP_SKS.get());
    }

    public boolean isHoldingSixKh5() {
        return heldStack().is(ModItems.SIX_KH5_BAYONET.get());
    }

    public boolean isHoldingPistol() {
        // True for either pistol, for callers that only need the weapon class.
        return isHoldingGlock17() || isHoldingM9A3();
    }

    /**
     * The item in the player's active weapon slot, or EMPTY when the player, the character data or
     * the slot is missing.
     */
    private ItemStack heldStack() {
        CharacterData character = ClientPlayerData.resolveFor(player);
        // With no character or no active slot selected the result is EMPTY, so every isHolding
        // check is false.
        if (character == null || character.getActiveWeaponSlot() == null) return ItemStack.EMPTY;
        PlacedItem placed = character.getEquippedItem(character.getActiveWeaponSlot());
        // The item inside the placed entry is checked as well before its stack is read.
        if (placed == null || placed.getItem() == null) return ItemStack.EMPTY;
        return placed.getItem().getStack();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The transition length given here is the starting value; stanceController resets it every
        // frame.
        controllers.add(new AnimationController<>(this, "stance", TRANSITION_TICKS, this::stanceController));
    }

    /**
     * Priority order is throw window, fire window, eating, then stance and movement. Only standing
     * has a run clip.
     */
    private PlayState stanceController(AnimationState<PlayerStanceAnimatable> state) {
        long now = ClientAnimClock.tick;
        // Throw outranks fire. Example: throwTick 100, fireTick 105, now 108: 8 < 15 so throw
        // plays, and by tick 115 the fire window has closed, so that shot shows no fire clip.
        if (now - throwTick < THROW_ANIM_WINDOW) {
            // Zero makes the clip cut in at once instead of blending over 4 ticks.
            state.getController().transitionLength(0);
            return state.setAndContinue(ANIM_THROW);
        }
        if (now - fireTick < FIRE_ANIM_WINDOW) {
            state.getController().transitionLength(0);
            // Setting the other of the two fire animations on each shot makes the controller see a
            // new animation and restart it; during the window the same one is set every frame, so
            // it keeps playing.
            return state.setAndContinue(fireToggle ? ANIM_FIRE_B : ANIM_FIRE_A);
        }
        // Restored every frame because the fire and throw branches set 0 on the same controller.
        state.getController().transitionLength(TRANSITION_TICKS);
        // With no player there is no stance or movement to read, so standing idle plays.
        if (player == null) {
            return state.setAndContinue(ANIM_IDLE);
        }
        if (ClientEatingState.isEatingFor(player)) {
            return state.setAndContinue(ANIM_HEAL);
        }
        // Example: 0.04 counts as still and 0.06 as moving.
        boolean moving = limbSwingAmount > MOVING_THRESHOLD;
        return state.setAndContinue(switch (getStance()) {
            case PRONE -> moving ? ANIM_CRAWL_PRONE : ANIM_IDLE_PRONE;
            case CROUCHING -> moving ? ANIM_WALK_CROUCH : ANIM_IDLE_CROUCH;
            // Standing and any other stance land here; sprinting counts only while moving, so a
            // sprint flag with no limb swing still gives idle.
            default -> moving && player.isSprinting() ? ANIM_RUN : moving ? ANIM_WALK : ANIM_IDLE;
        });
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Follows the player's tickCount plus the partial tick, so body and layers stay in step.
     */
    @Override
    public double getTick(Object object) {
        // With no player the fallback clock has no partial-tick part.
        if (player == null) return ClientAnimClock.tick;
        Minecraft mc = Minecraft.getInstance();
        // tickCount belongs to the current entity instance, so the clips' timeline follows
        // whichever entity updatePlayer last set; the partial tick smooths motion between game
        // ticks.
        return player.tickCount + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
