package syvilor.client.model.tool;

import syvilor.items.tool.F1GrenadeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * F1 프래그그레네이드 GeckoLib 모델
 */
public class F1GrenadeModel extends GeoModel<F1GrenadeItem> {

    /**
     * 1인칭 시점 렌더 중에는 true 로 설정된다.
     * true 이면 즉시 return — 아이템 뼈에 아무것도 적용하지 않는다.
     * FPP 암 애니메이션은 F1ArmAnimatable→F1FppArmModel 에서 처리된다.
     */
    public static boolean isFppRender = false;

    /** GUI에서 렌더 중에는 true — 리그 뼈를 기본값으로 초기화한다 */
    public static boolean isGuiRender = false;

    /** 리그 뼈 목록 — 기본값 초기화 대상 */
    private static final String[] RIG_BONES = { "Waist", "Body", "Right Arm", "gun" };

    @Override
    public ResourceLocation getModelResource(F1GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/f1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(F1GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/f1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(F1GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/f1.animation.json");
    }

    /**
     * isFppRender is checked first, so when both flags are true no bones are touched.
     */
    @Override
    public void setCustomAnimations(F1GrenadeItem animatable, long instanceId,
            AnimationState<F1GrenadeItem> animationState) {
        // 1인칭: 아이템 측 건드리지 않음
        if (isFppRender) return;
        // GUI: 리그 뼈를 중립값으로 정규화한다.
        if (isGuiRender) {
            for (String boneName : RIG_BONES) {
                // Listed bones that are absent from the geo are skipped. Present ones get position
                // 0, rotation 0 and scale 1, clearing any posed rig transform for the GUI.
                getBone(boneName).ifPresent(bone -> {
                    bone.setPosX(0); bone.setPosY(0); bone.setPosZ(0);
                    bone.setRotX(0); bone.setRotY(0); bone.setRotZ(0);
                    bone.setScaleX(1); bone.setScaleY(1); bone.setScaleZ(1);
                });
            }
        }
    }
}
