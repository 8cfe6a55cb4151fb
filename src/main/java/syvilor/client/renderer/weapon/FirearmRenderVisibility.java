package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.eating.ClientEatingState;

/** Shared scaling helpers so firearm renderers are hidden during consumable animations. */
final class FirearmRenderVisibility {

    private FirearmRenderVisibility() {}

    /** Scales the pose to zero if the local player is currently eating a consumable. */
    static void applyConsumableScale(PoseStack poseStack) {
        if (ClientEatingState.isEating()) {
            // Zero scale collapses everything later drawn with this pose, hiding the firearm
            // without skipping its render call.
            poseStack.scale(0f, 0f, 0f);
        }
    }
}
