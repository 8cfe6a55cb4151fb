/*
 * Handles a server-side request to detach a part from a weapon and drop it at a chosen cell of the
 * player's stash grid. The part is either the loaded magazine or the mod installed under a named
 * slot. The weapon is located from its source: an equipment slot, the stash, a pocket, or the grid
 * inside an equipped rig, backpack or pouch. A detached stack for the part is built and its
 * placement is checked before the weapon is changed, so a rejected drop leaves everything
 * untouched. The part is then stripped from the weapon and any container grid is written back.
 * Finally the part is placed, and equipment slots, pockets and the stash are re-sent to the
 * client.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PreviewSlotToStashPacketHandler {

    /**
     * Carries the source from lookup to persistence. For RIG, BACKPACK and POUCH it also holds the
     * equipped container stack and its decoded grid, and the weapon is read from that grid. For
     * EQUIPMENT, STASH and POCKET both are null.
     */
    private record Ctx(DragSource src, ItemStack containerStack, GridInventory inv) {}

    public static void handle(PreviewSlotToStashPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player entity = context.player();
            if (!(entity instanceof ServerPlayer player)) return;
            // When RaidStashGuard.blocks is true for this player, the request ends here, before
            // any data is read or changed.
            if (RaidStashGuard.blocks(player)) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            // 1. Resolve the source weapon's ItemStack and host.
            Ctx weaponCtx = buildCtx(packet.weaponSource(), player, character);
            // Null means a container source has no equipped container of the matching item class,
            // or the source is not handled; nothing is changed.
            if (weaponCtx == null) return;

            ItemStack weaponStack = resolveWeapon(weaponCtx, packet, character, stashData);
            ModHost host = ModHost.of(weaponStack);
            // An empty or unrecognised weapon stack yields no host, and the request ends without
            // changes.
            if (host == null) return;

            FirearmItem gun = weaponStack.getItem() instanceof FirearmItem firearm ? firearm : null;

            // 2. Build a detached copy of the stack to place in the stash.
            ItemStack detached = detachedStack(packet.slotId(), weaponStack, host, gun);
            // For example, a "magazine" request on a gun with no magazine loaded ends here, before
            // the weapon or stash is touched.
            if (detached.isEmpty()) return;

            // 3. Footprint for the detached stack.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(detached.getItem());
            // The footprint comes from the per-item size registry and is anchored at the packet's
            // target cell.
            GridItem gridItem = new GridItem(detached, size.width(), size.height());
            PlacedItem placed = new PlacedItem(gridItem, packet.targetGridX(), packet.targetGridY());

            // 4. Validate placement before committing anything.
            if (!stashData.getStash().canPlace(gridItem, packet.targetGridX(), packet.targetGridY())) return;

            // 5. Remove from weapon (mutates the original ItemStack).
            if ("magazine".equals(packet.slotId())) {
                // gun is non-null here: a "magazine" request with no FirearmItem already returned
                // at the isEmpty check. The rounds are emptied as well as the loaded flag cleared,
                // so the rounds now baked into the detached magazine are not also kept in the gun.
                gun.setMagazineRounds(weaponStack, List.of());
                gun.setMagazineLoaded(weaponStack, false);
            } else {
                host.removeMod(weaponStack, packet.slotId());
            }

            // 6. Persist the weapon's container.
            persistWeaponContainer(weaponCtx, player);

            // 7. Place detached stack in stash.
            stashData.getStash().placeItem(placed);

            // 8. Sync equipment slots + stash.
            EquipmentSlotType eqSlotForSource = switch (packet.weaponSource()) {
                case EQUIPMENT -> packet.weaponEquipmentSlot();
                case RIG -> EquipmentSlotType.TACTICAL_RIG;
                case BACKPACK -> EquipmentSlotType.BACKPACK;
                case POUCH -> EquipmentSlotType.POUCH;
                default -> null;
            };
            // Rig, backpack and pouch slots are resent on every call, whatever the source.
            CharacterSyncUtil.syncSlots(player, character, eqSlotForSource,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK,
                    EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            // The whole stash is serialized and sent, which covers both the newly placed part and
            // a weapon that sits in the stash.
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        });
    }

    /**
     * Returns the detached ItemStack to represent the removed part.
     * For the magazine: a new stack of the loaded magazine item with rounds baked in.
     * For other slots: a copy of the installed stack.
     */
    private static ItemStack detachedStack(String slotId, ItemStack weaponStack, ModHost host, FirearmItem gun) {
        if ("magazine".equals(slotId)) {
            // Only an actual FirearmItem with a magazine item defined and a magazine loaded
            // produces a magazine stack; otherwise the caller aborts on EMPTY.
            if (gun == null || gun.getMagazineItem() == null || !gun.hasMagazineLoaded(weaponStack)) {
                return ItemStack.EMPTY;
            }
            Item loadedMagItem = gun.getLoadedMagazineItem(weaponStack);
            // Falls back to the gun's base magazine item when no loaded-magazine item is recorded
            // on the stack.
            if (loadedMagItem == null) loadedMagItem = gun.getMagazineItem();
            ItemStack magStack = new ItemStack(loadedMagItem);
            // Bake the rounds in so they travel with the mag into the stash.
            M9A3Mag17Item.setRounds(magStack,
                    new ArrayList<>(gun.getMagazineRounds(weaponStack)));
            return magStack;
        } else {
            // The copy keeps the detached stack separate from the installed one, which removeMod
            // then takes off the weapon.
            return host.getInstalledModStack(weaponStack, slotId).copy();
        }
    }

    /**
     * For container sources, reads the item in the matching equipment slot and requires the
     * matching item class. It then decodes that item's grid using the item's own width and height.
     */
    private static Ctx buildCtx(DragSource src, ServerPlayer player, CharacterData character) {
        return switch (src) {
            case EQUIPMENT, STASH, POCKET -> new Ctx(src, null, null);
            case RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof RigItem rig)) yield null;
                GridInventory inv = RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(),
                        player.registryAccess());
                yield new Ctx(src, stack, inv);
            }
            case BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof BackpackItem backpack)) yield null;
                GridInventory inv = BackpackUtils.getInventory(stack, backpack.getGridWidth(), backpack.getGridHeight(),
                        player.registryAccess());
                yield new Ctx(src, stack, inv);
            }
            case POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack stack = slot.getItem().getItem().getStack();
                if (!(stack.getItem() instanceof PouchItem pouch)) yield null;
                GridInventory inv = PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(),
                        player.registryAccess());
                yield new Ctx(src, stack, inv);
            }
            // Any other source gives null, which makes handle abort.
            default -> null;
        };
    }

    /**
     * Finds the weapon stack at the packet's location, returning EMPTY rather than null when
     * nothing is there.
     */
    private static ItemStack resolveWeapon(Ctx ctx, PreviewSlotToStashPacket p, CharacterData character,
            StashData stash) {
        return switch (ctx.src()) {
            case EQUIPMENT -> {
                EquipmentSlotType eqSlot = p.weaponEquipmentSlot();
                // A null slot in the packet falls back to the character's active weapon slot.
                if (eqSlot == null) eqSlot = character.getActiveWeaponSlot();
                EquipmentSlotData slot = character.getSlot(eqSlot);
                yield slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
            }
            case STASH -> {
                PlacedItem item = stash.getStash().getItemAt(p.weaponGridX(), p.weaponGridY());
                yield item == null ? ItemStack.EMPTY : item.getItem().getStack();
            }
            case POCKET -> {
                PlacedItem item = character.getPocketInventory().getItem(p.weaponPocketSlot());
                yield item == null ? ItemStack.EMPTY : item.getItem().getStack();
            }
            // Reached for RIG, BACKPACK and POUCH. The packet's weapon grid coordinates are looked
            // up in the container's grid instead of the stash grid.
            default -> {
                if (ctx.inv() == null) yield ItemStack.EMPTY;
                PlacedItem item = ctx.inv().getItemAt(p.weaponGridX(), p.weaponGridY());
                yield item == null ? ItemStack.EMPTY : item.getItem().getStack();
            }
        };
    }

    /**
     * Writes the container's grid back into its equipped stack through the matching utility.
     * Non-container sources, with null stack and grid, return at once.
     */
    private static void persistWeaponContainer(Ctx ctx, ServerPlayer player) {
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case RIG -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case POUCH -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            default -> { /* no container source */ }
        }
    }
}
