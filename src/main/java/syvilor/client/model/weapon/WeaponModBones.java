/*
 * Decides which attachment bones of a GeckoLib weapon model are visible from the mods installed on
 * a gun, on its mount, or on the rings sitting on that mount. Lookups go through ModHost, which
 * returns a stack's installed mod stacks by slot name, so nesting is walked as gun "mount" slot,
 * then the mount's own "mount" slot (rings), then any mod in the rings (scope). The isHiddenFor...
 * predicates take a bone name plus the stack that owns the rendered model and answer per bone. The
 * apply... helpers instead toggle bones directly on a GeoModel.
 */
package syvilor.client.model.weapon;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientFirearmHandler;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.WeaponModItem;

import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public final class WeaponModBones {
    public static final String SKS_MOUNT_BONE = "mound";
    public static final String SCOPE_LEAN_BONE = "scope_lean";
    public static final String GUN_RING_BONE = "purings";

    public static final String GUN_SCOPE_BONE = "PUScope";
    public static final String GUN_SCOPE_IMAGE_BONE = "imgscope";
    public static final String GUN_SCOPE_ADS_HIDDEN_BONE = "bone100";

    private WeaponModBones() {}

    /**
     * Hides the "mount" bone unconditionally, then applySksMountBone shows or hides the "mound"
     * bone depending on whether a mount mod is installed.
     */
    public static void applyMountBone(GeoModel<?> model, ItemStack stack) {
        model.getBone("mount").ifPresent(b -> b.setHidden(true));
        applySksMountBone(model, stack);
    }

    /**
     * hasModInstalled only reads FirearmItem stacks, so for any other stack installed is false and
     * "mound" is hidden.
     */
    public static void applySksMountBone(GeoModel<?> model, ItemStack gunStack) {
        boolean installed = hasModInstalled(gunStack, "mount");
        model.getBone("mound").ifPresent(b -> b.setHidden(!installed));
    }

    /**
     * Example: a first cube with pivot z of 8 pixels gives 0.5; a missing bone or a bone with no
     * cubes returns the fallback.
     */
    public static float scopeLeanZ(GeoModel<?> model, float fallback) {
        // Cube pivot is in model pixels; 16 pixels per block
        return model.getBone(SCOPE_LEAN_BONE)
                .flatMap(b -> b.getCubes().stream().findFirst())
                .map(c -> (float) (c.pivot().z() / 16.0))
                .orElse(fallback);
    }

    /**
     * Counts as aiming only past the halfway point of the smoothed sight value, so 0.6 is aiming
     * and exactly 0.5 is not.
     */
    public static boolean isAiming() {
        return ClientFirearmHandler.adsSmooth > 0.5f;
    }

    private static final Set<String> RING_MOUNT_HIDDEN_BONES = Set.of("kochetoy");
    private static final String ATTACHMENT_SCOPE_BONE = "PUScope";
    private static final String MOUNT_RING_BONE = "PUrings";
    private static final Set<String> SCOPE_HIDDEN_BONES = Set.of("kochetoy", MOUNT_RING_BONE);

    /**
     * For a scope model, "kochetoy" and "PUrings" are hidden whatever the stack is.
     */
    public static boolean isHiddenForScope(String boneName) {
        return SCOPE_HIDDEN_BONES.contains(boneName);
    }

    /**
     * For a rings model, "kochetoy" is always hidden and the scope bone shows only when the rings
     * stack has at least one mod installed.
     */
    public static boolean isHiddenForRingMount(String boneName, ItemStack ringStack) {
        if (RING_MOUNT_HIDDEN_BONES.contains(boneName)) return true;
        if (ATTACHMENT_SCOPE_BONE.equals(boneName)) return !hasAnyModInstalled(ringStack);
        return false;
    }

    /**
     * Both checks share one installedRings lookup; every bone other than these two is left
     * visible.
     */
    public static boolean isHiddenForMount(String boneName, ItemStack mountStack) {
        ItemStack rings = installedRings(mountStack);
        if (MOUNT_RING_BONE.equals(boneName)) return rings.isEmpty();          // no rings -> no ring model
        if (ATTACHMENT_SCOPE_BONE.equals(boneName)) return !hasAnyModInstalled(rings); // no scope in rings -> no scope
        return false;
    }

    /**
     * A stack with no ModHost yields EMPTY, which hides the ring bone.
     */
    private static ItemStack installedRings(ItemStack mountStack) {
        ModHost mount = ModHost.of(mountStack);
        return mount == null ? ItemStack.EMPTY : mount.getInstalledModStack(mountStack, "mount");
    }

    public static boolean hasRingsOnMount(ItemStack gunStack) {
        return !ringsOnMount(gunStack).isEmpty();
    }

    public static boolean hasScopeInRings(ItemStack gunStack) {
        return hasAnyModInstalled(ringsOnMount(gunStack));
    }

    /**
     * A missing host at either level, gun or mount, yields EMPTY.
     */
    private static ItemStack ringsOnMount(ItemStack gunStack) {
        ModHost gun = ModHost.of(gunStack);
        if (gun == null) return ItemStack.EMPTY;
        ItemStack mount = gun.getInstalledModStack(gunStack, "mount");
        ModHost mountHost = ModHost.of(mount);
        return mountHost == null ? ItemStack.EMPTY : mountHost.getInstalledModStack(mount, "mount");
    }

    /**
     * True only when the stack has a ModHost and that host reports a non-empty installed-mod
     * collection.
     */
    public static boolean hasAnyModInstalled(ItemStack stack) {
        ModHost host = ModHost.of(stack);
        return host != null && !host.getInstalledMods(stack).isEmpty();
    }

    /**
     * An explicit slot wins; a null slot falls back to the character's active weapon slot. A null
     * player, character, resolved slot or equipped item each give EMPTY.
     */
    public static ItemStack equippedWeapon(AbstractClientPlayer player, EquipmentSlotType slot) {
        if (player == null) return ItemStack.EMPTY;
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return ItemStack.EMPTY;
        EquipmentSlotType resolved = slot != null ? slot : character.getActiveWeaponSlot();
        if (resolved == null) return ItemStack.EMPTY;
        PlacedItem placed = character.getEquippedItem(resolved);
        return placed == null ? ItemStack.EMPTY : placed.getItem().getStack();
    }

    /**
     * Reads the FirearmItem's id map directly rather than ModHost. The slot counts as filled only
     * when the stored id parses, is registered and names a WeaponModItem, so blank or unknown ids
     * count as not installed.
     */
    public static boolean hasModInstalled(ItemStack stack, String slot) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof FirearmItem gun)) return false;
        String itemId = gun.getInstalledMods(stack).get(slot);
        if (itemId == null || itemId.isBlank()) return false;
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        return id != null && BuiltInRegistries.ITEM.containsKey(id) && BuiltInRegistries.ITEM.get(id) instanceof WeaponModItem;
    }
}
