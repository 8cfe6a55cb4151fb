/*
 * Gathers client-side scope state: a flag marking the scope render pass, the scope fitted on the
 * held weapon, its magnification, and how far aim-down-sights has progressed into the lens view.
 * isScoping() combines the ADS-driven lensAmount() with the magnification read through the chain
 * of installed mods.
 */
package syvilor.client.scope;

import syvilor.client.ClientFirearmHandler;
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.PUScopeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ScopeState {
    private ScopeState() {}

    public static final boolean PIP_ENABLED = true;

    /**
     * ScopeClientEvents reads this flag and changes the FOV only while it is true.
     */
    public static boolean renderingScopePass = false;

    private static final float LENS_START = 0.75f;

    public static ItemStack scopeOnHeldWeapon() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return ItemStack.EMPTY;
        ItemStack weapon = WeaponModBones.equippedWeapon(mc.player, null);
        ModHost gun = ModHost.of(weapon);
        if (gun == null) return ItemStack.EMPTY;

        // The scope is found through three levels: the weapon's "mount" mod, that mod's own
        // "mount" mod, and then its "scope" mod. A missing host at any level yields
        // ItemStack.EMPTY.
        ItemStack mount = gun.getInstalledModStack(weapon, "mount");
        ModHost mg = ModHost.of(mount);
        if (mg == null) return ItemStack.EMPTY;
        ItemStack rings = mg.getInstalledModStack(mount, "mount");
        ModHost rh = ModHost.of(rings);
        if (rh == null) return ItemStack.EMPTY;
        return rh.getInstalledModStack(rings, "scope");
    }

    public static float magnification() {
        ItemStack scope = scopeOnHeldWeapon();
        // Anything other than a PUScopeItem, including an empty stack, counts as 1x.
        return (scope.getItem() instanceof PUScopeItem optic) ? optic.getMagnification() : 1.0f;
    }

    public static float lensAmount() {
        float ads = ClientFirearmHandler.adsSmooth;
        // Maps adsSmooth from 0.75..1 onto 0..1. For example, 0.875 gives 0.5 and 1.0 gives 1,
        // anything at or below 0.75 gives 0, and values above 1 are clamped to 1.
        if (ads <= LENS_START) return 0f;
        return Math.min(1f, (ads - LENS_START) / (1f - LENS_START));
    }

    public static boolean isScoping() {
        // Both a nonzero lens blend and a magnification above 1 are required, so a 1x optic never
        // counts as scoping.
        return lensAmount() > 0f && magnification() > 1.0f;
    }
}
