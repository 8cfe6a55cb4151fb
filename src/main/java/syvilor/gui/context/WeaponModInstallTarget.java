package syvilor.gui.context;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;
import syvilor.items.weaponmod.WeaponModItem;
import syvilor.network.firearm.WeaponModSlotPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Helpers to install a weapon mod from a context menu by sending a
 * {@link WeaponModSlotPacket.Action#INSTALL} to the server. The slot path is resolved client-side from
 * the synced CharacterData.
 */
public final class WeaponModInstallTarget {

    private WeaponModInstallTarget() {}

    /** Resolved install target: equipped weapon slot, path on that weapon, and mod-slot key. */
    public record Target(EquipmentSlotType weaponSlot, String hostPath, String modSlot) {}

    /**
     * Send an {@link WeaponModSlotPacket.Action#INSTALL} for {@code modStack} (which lives in {@code src})
     * into the first compatible empty slot on any equipped weapon. Returns false if not installable.
     */
    public static boolean install(ItemStack modStack, ContextItemSource src) {
        // A null target (not a mod, no character, or no free slot) or a null source sends nothing.
        Target t = find(modStack);
        if (t == null || src == null) return false;
        // Returns true once the packet is sent; the server's outcome is not known here.
        PacketDistributor.sendToServer(
                new WeaponModSlotPacket(
                        WeaponModSlotPacket.Action.INSTALL, t.modSlot(),
                        DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO, t.weaponSlot(),
                        src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                        src.containerPos(), t.hostPath()));
        return true;
    }

    /** First compatible empty mod slot across the equipped weapons, or null. */
    public static Target find(ItemStack modStack) {
        // Only non-empty WeaponModItem stacks are considered.
        if (modStack == null || modStack.isEmpty() || !(modStack.getItem() instanceof WeaponModItem)) return null;
        CharacterData charData = ClientPlayerData.getCharacter();
        if (charData == null) return null;
        for (EquipmentSlotType weaponSlot : weaponSlots(charData)) {
            PlacedItem placed = charData.getEquippedItem(weaponSlot);
            if (placed == null) continue;
            ItemStack weaponStack = placed.getItem().getStack();
            if (weaponStack.isEmpty()) continue;
            Target t = findOn(weaponStack, modStack, List.of(), weaponSlot);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * The active weapon slot comes first so it gets priority. The other WEAPON-category slots
     * follow in enum order without duplicates.
     */
    private static List<EquipmentSlotType> weaponSlots(CharacterData charData) {
        ArrayList<EquipmentSlotType> out = new ArrayList<>();
        EquipmentSlotType selected = charData.getActiveWeaponSlot();
        if (selected != null && selected.getCategory() == EquipmentSlotType.Category.WEAPON) out.add(selected);
        for (EquipmentSlotType s : EquipmentSlotType.values()) {
            if (s.getCategory() == EquipmentSlotType.Category.WEAPON && !out.contains(s)) out.add(s);
        }
        return out;
    }

    /** DFS for the first compatible empty mod slot at any depth on a weapon tree. */
    private static Target findOn(ItemStack hostStack, ItemStack modStack,
                                 List<String> pathSoFar, EquipmentSlotType weaponSlot) {
        ModHost host = ModHost.of(hostStack);
        if (host == null) return null;
        // First pass checks this host's own empty slots before any nested mod, so a shallower slot
        // always wins over a deeper one. The "magazine" slot is never chosen here.
        for (String slotKey : host.getModSlots()) {
            if (slotKey.equals("magazine")) continue;
            if (!host.getInstalledModStack(hostStack, slotKey).isEmpty()) continue;
            if (host.canInstallMod(hostStack, slotKey, modStack)) {
                // At the top level pathSoFar is empty, so the path is ModPath.join of no keys.
                return new Target(weaponSlot, ModPath.join(pathSoFar), slotKey);
            }
        }
        // Second pass descends into installed mods in slot order and returns the first hit.
        for (String slotKey : host.getModSlots()) {
            ItemStack nested = host.getInstalledModStack(hostStack, slotKey);
            if (nested.isEmpty()) continue;
            // Copies the path so sibling branches do not share one mutable list.
            List<String> nextPath = new ArrayList<>(pathSoFar);
            nextPath.add(slotKey);
            Target t = findOn(nested, modStack, nextPath, weaponSlot);
            if (t != null) return t;
        }
        return null;
    }
}
