package syvilor.client.model.tool;

import syvilor.items.tool.M67GrenadeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * M67 파편수류탄 GeckoLib 모델
 */
public class M67GrenadeModel extends GeoModel<M67GrenadeItem> {

    /**
     * 1인칭 시점 렌더 중에는 true로 설정된다.
     * true 이면 즉시 return — 아이템 뼈에 아무것도 적용하지 않는다.
     */
    public static boolean isFppRender = false;

    /** GUI에서 렌더 중에는 true — F1과 동일하게 리그 뼈를 기본값으로 초기화한다 */
    public static boolean isGuiRender = false;

    /** 리그 뼈 목록 — 기본값 초기화 대상 */
    private static final String[] RIG_BONES = { "Waist", "Body", "Right Arm", "gun" };

    @Override
    public ResourceLocation getModelResource(M67GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/m67.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M67GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m67.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M67GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m67.animation.json");
    }

    /**
     * 1인칭이면 아무것도 하지 않고, GUI 렌더 중이면 리그 뼈를 기본값으로 초기화한다.
     */
    @Override
    public void setCustomAnimations(M67GrenadeItem animatable, long instanceId,
            AnimationState<M67GrenadeItem> animationState) {
        // 1인칭: 아이템 측 건드리지 않음
        if (isFppRender) return;
        // GUI: 리그 뼈를 기본값(중립)으로 초기화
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
