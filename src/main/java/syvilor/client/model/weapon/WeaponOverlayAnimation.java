/*
 * Holds one process-wide carry-animation override: push sets it, pop clears it, and resolve
 * returns it in place of the held animation while set. A second push replaces the first rather
 * than stacking.
 */
package syvilor.client.model.weapon;

import net.minecraft.resources.ResourceLocation;

public final class WeaponOverlayAnimation {
    private static ResourceLocation current;

    private WeaponOverlayAnimation() {}

    public static void push(ResourceLocation carryAnimation) {
        current = carryAnimation;
    }

    public static void pop() {
        current = null;
    }

    public static ResourceLocation resolve(ResourceLocation heldAnimation) {
        return current != null ? current : heldAnimation;
    }
}
