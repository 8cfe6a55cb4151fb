/*
 * The trigger methods record the current ClientAnimClock tick in static fields on F1GrenadeItem
 * and reset the shared controller. Each frame, the controller's handler subtracts those stamps
 * from the current tick and picks the first match in this order: holster, draw, throw, armed ADS,
 * sprint run, idle. getTick hands GeckoLib the same clock plus the partial tick, so the stamps and
 * animation playback share one timebase.
 */
package syvilor.client.model.tool;

import syvilor.client.ClientAnimClock;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.items.tool.F1GrenadeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 프래그그레네이드 FPP 팔 아이템 — F1GrenadeItem과 분리된 별도 애니메이터블로 팔을 렌더한다.
 * 애니메이션 상태는 F1GrenadeItem 의 static 틱 값을 기준으로 고른다.
 */
public class F1ArmAnimatable extends Item implements GeoItem {
    /**
     * Per-instance GeckoLib animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 팔 모델의 애니메이션명
    private static final RawAnimation ANIM_IDLE    = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN     = RawAnimation.begin().thenLoop("run");
    /**
     * The left and right throws play once and then drop into the idle loop, so the arm does not
     * freeze on the last throw frame once the 15-tick throw window ends.
     */
    private static final RawAnimation ANIM_LEFT   = RawAnimation.begin().thenPlay("left").thenLoop("idle");
    private static final RawAnimation ANIM_RIGHT  = RawAnimation.begin().thenPlay("right").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW      = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Holster has no loop after it and is only selected while the 18-tick holster window is open.
     */
    private static final RawAnimation ANIM_HOLSTER   = RawAnimation.begin().thenPlay("holster");
    /** ADS 조준 상태 — 마지막 컷을 유지 */
    private static final RawAnimation ANIM_ADS    = RawAnimation.begin().thenPlayAndHold("ads");

    /** 블렌드 전환 틱 */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    // ── 트리거 헬퍼 (F1GrenadeItem static 틱을 그대로 사용) ────────────────────

    /** F1 newly equipped */
    public static void triggerDrawAnim() {
        // Stamping drawTick makes drawAge zero on the next frame, so draw wins for the next 18
        // ticks unless a holster stamp is also recent, because holster is checked first.
        F1GrenadeItem.drawTick = ClientAnimClock.tick;
        // A zero transition plus a reset restarts draw from its first frame instead of blending
        // from the previous pose. The null check covers calls made before registerControllers has
        // run.
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }
    /** F1 unequipped */
    public static void triggerHolsterAnim() {
        F1GrenadeItem.holsterTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.forceAnimationReset(); }
    }
    /** Throw left */
    public static void triggerThrowLeft() {
        F1GrenadeItem.throwTick = ClientAnimClock.tick;
        // The handler reads throwLeft to choose ANIM_LEFT or ANIM_RIGHT for as long as the throw
        // window lasts.
        F1GrenadeItem.throwLeft = true;
        if (armCtrl != null) { armCtrl.forceAnimationReset(); }
    }
    /** Throw right */
    public static void triggerThrowRight() {
        F1GrenadeItem.throwTick = ClientAnimClock.tick;
        F1GrenadeItem.throwLeft = false;
        if (armCtrl != null) { armCtrl.forceAnimationReset(); }
    }

    public F1ArmAnimatable(Properties properties) { super(properties); }

    /**
     * This field is static so the trigger methods can reach it, and each registerControllers call
     * replaces it with the newest controller.
     */
    private static AnimationController<F1ArmAnimatable> armCtrl;

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        armCtrl = new AnimationController<>(
                this, "f1_arm_ctrl", 0,
                state -> {
                    // 기본 전환 틱으로 블렌드(부드러움), 상태 진입 프레임만 아래에서 틱 단위로 스냅한다
                    state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
                    Minecraft mc = Minecraft.getInstance();

                    // holster: 18틱 동안 재생
                    long holsterAge = ClientAnimClock.tick - F1GrenadeItem.holsterTick;
                    // The first matching branch returns, and the age >= 0 check ignores stamps
                    // ahead of the clock. For example, with holsterTick 100, tick 117 gives age 17
                    // and holster still plays, while at tick 118 the age is 18 and the handler
                    // falls through.
                    if (holsterAge >= 0 && holsterAge < 18L) {
                        // 즉시 전환
                        state.getController().transitionLength(0);
                        state.getController().setAnimationSpeed(1.0D);
                        return state.setAndContinue(ANIM_HOLSTER);
                    }
                    // draw: 18틱 동안 재생
                    long drawAge = ClientAnimClock.tick - F1GrenadeItem.drawTick;
                    if (drawAge >= 0 && drawAge < 18L) {
                        // 즉시 전환
                        state.getController().transitionLength(0);
                        state.getController().setAnimationSpeed(1.0D);
                        return state.setAndContinue(ANIM_DRAW);
                    }
                    // throw: 15틱 동안 재생
                    long throwAge = ClientAnimClock.tick - F1GrenadeItem.throwTick;
                    // Only the upper bound is checked here, so a negative age also selects a throw
                    // animation.
                    if (throwAge < 15L) {
                        // 즉시 전환
                        state.getController().transitionLength(0);
                        state.getController().setAnimationSpeed(1.0D);
                        return state.setAndContinue(F1GrenadeItem.throwLeft ? ANIM_LEFT : ANIM_RIGHT);
                    }
                    // 쿠킹(무장) 상태 — GrenadeCookClientData 를 직접 확인한다.
                    if (GrenadeCookClientData.isArmed()) {
                        // The armed state brings back the 5-tick blend, so moving into and out of
                        // the held ADS pose is smoothed rather than snapped.
                        state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
                        state.getController().setAnimationSpeed(1.0D);
                        return state.setAndContinue(ANIM_ADS);
                    }
                    // 일반 — 달리기 중이면 run 을 1.5배속, 아니면 idle
                    boolean isRunning = mc.player != null && mc.player.isSprinting();
                    if (isRunning) {
                        // At 1.5x speed, the run loop advances one and a half animation ticks per
                        // clock tick.
                        state.getController().setAnimationSpeed(1.5D);
                        return state.setAndContinue(ANIM_RUN);
                    }
                    // The speed is reset here because the run branch may have left it at 1.5.
                    state.getController().setAnimationSpeed(1.0D);
                    return state.setAndContinue(ANIM_IDLE);
                }
        );
        // Adding the same instance that armCtrl refers to is what lets the static triggers reset
        // the live controller.
        controllers.add(armCtrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public double getTick(Object object) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level, the clock reads a constant 0, so playback does not advance.
        if (mc.level == null) return 0d;
        // ClientAnimClock 틱에 부분 틱을 더한 값을 사용한다
        return ClientAnimClock.tick
                + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
