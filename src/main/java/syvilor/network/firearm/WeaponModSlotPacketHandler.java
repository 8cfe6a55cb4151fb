/*
 * Handles a client request to install or remove one mod on a firearm held in a pocket, the stash,
 * an equipment slot or a rig, backpack or pouch grid, and runs the change on the server. The
 * request passes the raid guard. The handler then finds the weapon and the host that owns the
 * slot, which is the weapon itself or a copy of a nested mod. It either removes the mod or checks,
 * takes and installs the new one. Rig, backpack and pouch grids are loaded from their container
 * stack into a Ctx, and each change reaches the item only when persist saves it. Pockets, stash
 * and equipment are changed in place on the player's attachment data. Every successful request
 * ends by resending the changed slots, the pockets and, when used, the stash to the client.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.DynamicGridSize;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side path for {@link WeaponModSlotPacket} — install/remove one mod on
 * a firearm that lives in pocket / rig / backpack / pouch / stash / equipment.
 *
 * <p>Install flow: resolve mod from item slot; if the target host is nested
 * inside another mod, walk the path and transact on a copy, then write the
 * changed host back via {@link ModPath#setAt}.
 *
 * <p>If a top-level install grows the weapon's grid footprint, the grown
 * weapon must still fit in place ({@link GridInventory#canPlaceIgnoring});
 * otherwise the install is rejected.
 */
public class WeaponModSlotPacketHandler {

    /**
     * No-argument callback that copies an edited nested host back into the weapon; for a top-level
     * host it does nothing, because the edits are already made on the weapon stack.
     */
    @FunctionalInterface
    private interface ModHostWriteBack { void apply(); }

    /**
     * Where one side of the request lives. For RIG, BACKPACK and POUCH, containerStack is the
     * equipped container and inv is the grid loaded from it. For POCKET, STASH and EQUIPMENT both
     * are null.
     */
    private record Ctx(DragSource src, ItemStack containerStack, GridInventory inv) {}

    public static void handle(WeaponModSlotPacket pkt, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, so the attachment data is not
        // changed while the game ticks.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Either source being blocked cancels the whole request, even a REMOVE that never
            // reads the item source.
            if (RaidStashGuard.blocks(player, pkt.weaponSource())
                    || RaidStashGuard.blocks(player, pkt.itemSource())) return;
            CharacterData ch = player.getData(ModAttachments.CHARACTER.get());
            StashData stash = player.getData(ModAttachments.STASH.get());

            // A null context means the needed container is not equipped, or the equipped item is
            // the wrong kind; the request is dropped.
            Ctx weaponCtx = buildCtx(pkt.weaponSource(), player, ch);
            if (weaponCtx == null) return;
            ItemStack weaponStack = resolve(weaponCtx, pkt.weaponGridX(), pkt.weaponGridY(),
                    pkt.weaponPocketSlot(), pkt.weaponEquipmentSlot(), ch, stash);
            // Stops when the resolved stack is not a mod host.
            ModHost weaponHost = ModHost.of(weaponStack);
            if (weaponHost == null) return;

            // Resolve target host: top-level weapon, or nested under hostModSlot.
            List<String> path = ModPath.split(pkt.hostModSlot());
            // A nested host is copied, so nothing on the weapon changes until writeBack stores the
            // copy at the same path.
            ItemStack hostStack = path.isEmpty() ? weaponStack
                    : ModPath.resolve(weaponStack, path).copy();
            if (hostStack.isEmpty()) return;
            ModHost host = ModHost.of(hostStack);
            if (host == null) return;
            ItemStack targetStack = hostStack;
            // For a nested host, writeBack stores the edited copy back at the same path inside the
            // weapon.
            ModHostWriteBack writeBack = path.isEmpty()
                    ? () -> {}
                    : () -> ModPath.setAt(weaponStack, path, targetStack);

            // The slot must be one the host declares; an unknown slot name ends the request.
            if (!host.getModSlots().contains(pkt.modSlot())) return;
            // The magazine slot is not handled here.
            if (pkt.modSlot().equals("magazine")) return;

            if (pkt.action() == WeaponModSlotPacket.Action.REMOVE) {
                // In a raid, removing a part that would leave the gun without its required parts
                // is refused silently.
                if (isRaidLockedPart(player, targetStack, pkt.modSlot())) return;
                ItemStack removedStack = host.removeMod(targetStack, pkt.modSlot());
                // writeBack comes before persist, so the saved container already holds the nested
                // change.
                writeBack.apply();
                persist(weaponCtx, player);
                // Returned after persist(weaponCtx), so saving the weapon's rig copy cannot
                // overwrite the returned mod.
                returnOldMod(player, ch, removedStack);
                playModSound(player, false);
                sync(player, ch, stash, pkt.weaponSource(), pkt.itemSource(), pkt.weaponEquipmentSlot());
                return;
            }

            // When the mod and the weapon share one container, the loaded grid is reused. Two
            // separate loads of the same container would each be saved, and the later
            // persist(weaponCtx) would write the mod item back into the grid.
            Ctx itemCtx = (pkt.itemSource() == pkt.weaponSource() && weaponCtx.inv() != null)
                    ? weaponCtx
                    : buildCtx(pkt.itemSource(), player, ch);
            if (itemCtx == null) return;
            // No equipment slot is passed for the mod, so an EQUIPMENT item source resolves
            // through the active weapon slot.
            ItemStack modStack = resolve(itemCtx, pkt.itemGridX(), pkt.itemGridY(),
                    pkt.itemPocketSlot(), null, ch, stash);
            if (modStack.isEmpty()) return;
            // canInstallMod decides compatibility on the host that will actually receive the mod,
            // nested or not.
            if (!host.canInstallMod(targetStack, pkt.modSlot(), modStack)) return;

            // Top-level install: verify the weapon's grid can absorb the upsized
            // footprint BEFORE consuming the mod item. Only checked when path empty.
            if (path.isEmpty() && !hasRoomToGrow(weaponCtx, pkt, ch, stash, targetStack, host, modStack)) return;

            // Copied before installMod overwrites the slot, so the old mod can still be returned
            // afterwards; for an empty slot this is an empty stack and returnOldMod does nothing.
            ItemStack oldStack = host.getInstalledModStack(targetStack, pkt.modSlot()).copy();
            // The mod leaves its source, and the source is saved, before the install. When both
            // share a grid, the later persist(weaponCtx) saves a grid that no longer holds the
            // mod.
            remove(itemCtx, pkt.itemGridX(), pkt.itemGridY(), pkt.itemPocketSlot(), ch, stash);
            persist(itemCtx, player);

            host.installMod(targetStack, pkt.modSlot(), modStack);
            writeBack.apply();
            // Same order as the remove path: weapon container saved first, then the old mod
            // returned.
            persist(weaponCtx, player);

            returnOldMod(player, ch, oldStack);
            playModSound(player, true);
            sync(player, ch, stash, pkt.weaponSource(), pkt.itemSource(), pkt.weaponEquipmentSlot());
        });
    }

    /**
     * {@code true} if the weapon (top-level, post-install) can still legally
     * sit where it does:
     * <ol>
     *   <li>top-level footprint unchanged → always fits;</li>
     *   <li>POCKET → only if the grown weapon is still 1×1;</li>
     *   <li>STASH / RIG / BACKPACK / POUCH → in-place check via
     *       {@link GridInventory#canPlaceIgnoring} (never displaces other items).</li>
     * </ol>
     */
    private static boolean hasRoomToGrow(Ctx ctx, WeaponModSlotPacket pkt, CharacterData ch,
                                          StashData stash, ItemStack weaponAfter, ModHost host,
                                          ItemStack modStack) {
        // Installs on a copy only to measure the footprint; the real weapon is untouched.
        ItemStack simulated = weaponAfter.copy();
        host.installMod(simulated, pkt.modSlot(), modStack);
        GridItemSizeRegistry.ItemSize before = DynamicGridSize.of(weaponAfter);
        GridItemSizeRegistry.ItemSize after = DynamicGridSize.of(simulated);
        // An unchanged footprint passes whatever the source is.
        if (before.equals(after)) return true;
        return switch (ctx.src()) {
            // Pocket slots take only 1×1 items, so any growth past 1×1 is refused.
            case POCKET -> after.width() == 1 && after.height() == 1;
            case STASH -> fits(stash.getStash(), pkt.weaponGridX(), pkt.weaponGridY(), simulated);
            // A missing grid counts as no room.
            case RIG, BACKPACK, POUCH -> ctx.inv() != null
                    && fits(ctx.inv(), pkt.weaponGridX(), pkt.weaponGridY(), simulated);
            // EQUIPMENT and any other source have no grid limit here.
            default -> true;
        };
    }

    /** Build a rotation-correct GridItem and ask the inventory whether it fits there. */
    private static boolean fits(GridInventory inv, int gx, int gy, ItemStack simulated) {
        // Looks up the item placed at the weapon's cell and tests the grown size at that item's
        // own origin, ignoring the weapon itself. If the weapon sits rotated, the probe is rotated
        // too. So a 3×1 rifle that grows to 4×1 is tested in the same rotated orientation it
        // already has.
        PlacedItem existing = inv.getItemAt(gx, gy);
        // No item at that cell gives true, so the install is allowed.
        if (existing == null) return true; // defensive
        GridItemSizeRegistry.ItemSize s = DynamicGridSize.of(simulated);
        GridItem probe = new GridItem(simulated, s.width(), s.height());
        if (existing.getItem().isRotated()) probe.rotate();
        return inv.canPlaceIgnoring(probe, existing.getGridX(), existing.getGridY(), existing);
    }

    /**
     * Plays the install/remove sound to the player and to other nearby players.
     */
    private static void playModSound(ServerPlayer player, boolean installing) {
        if (!(player.level() instanceof ServerLevel level)) return;
        SoundEvent sound = installing ? ModSounds.M9A3_SLIDE_IN.get() : ModSounds.M9A3_SLIDE_OUT.get();
        // Pitch falls between 0.88 and 0.98. Both calls share it, so the player and nearby players
        // hear the same sound.
        float pitch = 0.88f + player.getRandom().nextFloat() * 0.1f;
        PositionalAudio.sendSound(player, player.position(),
                sound, SoundSource.PLAYERS, 0.8F, pitch);
        PositionalAudio.playPositional(level, player.position(),
                sound, SoundSource.PLAYERS, player, 0.6F, pitch, 10.0);

    }

    /**
     * In a raid dimension, a part may not be removed if the firearm would then
     * lose its required parts.
     */
    private static boolean isRaidLockedPart(ServerPlayer player, ItemStack weaponStack, String slot) {
        // Outside a raid dimension, no part is locked.
        if (!RaidGameplayEvents.isRaidDimension(player.level())) {
            return false;
        }
        if (!(weaponStack.getItem() instanceof FirearmItem gun)) {
            return false;
        }
        // A gun that already lacks required parts can lose more. Only the change from complete to
        // incomplete is blocked.
        if (!gun.hasRequiredParts(weaponStack)) {
            return false;
        }
        // The removal is tested on a copy, so the check never changes the real stack.
        ItemStack probe = weaponStack.copy();
        gun.removeMod(probe, slot);
        return !gun.hasRequiredParts(probe);
    }

    /**
     * Returns an unseated mod to a free cell of the player's rig grid. Falls
     * back to a free pocket slot, then to dropping on the ground.
     */
    private static void returnOldMod(ServerPlayer player, CharacterData ch, ItemStack oldStack) {
        if (oldStack == null || oldStack.isEmpty()) return;
        // Sized from the registry by item type.
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(oldStack.getItem());
        GridItem gi = new GridItem(oldStack, size.width(), size.height());
        EquipmentSlotData rigSlot = ch.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rig) {
                GridInventory inv = RigUtils.getInventory(
                        rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                // The rig is saved only when addItem found a free place. On failure the grid is
                // left unsaved and the next fallback is tried.
                if (inv.addItem(gi)) {
                    RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                    return;
                }
            }
        }
        // Only 1×1 items may go to a pocket; the first empty one of the four is used.
        if (gi.getWidth() == 1 && gi.getHeight() == 1) {
            PocketInventory pockets = ch.getPocketInventory();
            for (int p = 0; p < 4; p++) {
                if (pockets.getItem(p) == null) {
                    pockets.setItem(p, new PlacedItem(gi, 0, 0));
                    return;
                }
            }
        }
        // Last resort when neither the rig nor the pockets can take the item.
        player.drop(oldStack, false);
    }

    /**
     * Loads the grid for container sources; the grid's size comes from the container item.
     */
    private static Ctx buildCtx(DragSource src, ServerPlayer player, CharacterData ch) {
        return switch (src) {
            case POCKET, STASH, EQUIPMENT -> new Ctx(src, null, null);
            case RIG -> {
                EquipmentSlotData slot = ch.getSlot(EquipmentSlotType.TACTICAL_RIG);
                // An empty rig slot, or a non-rig item in it, yields null, and handle stops.
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack container = slot.getItem().getItem().getStack();
                if (!(container.getItem() instanceof RigItem rig)) yield null;
                yield new Ctx(src, container, RigUtils.getInventory(container,
                        rig.getGridWidth(), rig.getGridHeight(), player.registryAccess()));
            }
            case BACKPACK -> {
                EquipmentSlotData slot = ch.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack container = slot.getItem().getItem().getStack();
                if (!(container.getItem() instanceof BackpackItem bp)) yield null;
                yield new Ctx(src, container, BackpackUtils.getInventory(container,
                        bp.getGridWidth(), bp.getGridHeight(), player.registryAccess()));
            }
            case POUCH -> {
                EquipmentSlotData slot = ch.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack container = slot.getItem().getItem().getStack();
                if (!(container.getItem() instanceof PouchItem pouch)) yield null;
                yield new Ctx(src, container, PouchUtils.getInventory(container,
                        pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess()));
            }
            default -> null;
        };
    }

    /**
     * Never returns null. Every miss gives ItemStack.EMPTY, which callers test with isEmpty. For
     * example, pocket index 7 or an empty stash cell both give EMPTY.
     */
    private static ItemStack resolve(Ctx ctx, int gx, int gy, int ps, EquipmentSlotType eq,
                                      CharacterData ch, StashData stash) {
        return switch (ctx.src()) {
            case POCKET -> {
                // Out-of-range pocket indexes are rejected before the pocket lookup.
                PlacedItem p = isPocketSlot(ps) ? ch.getPocketInventory().getItem(ps) : null;
                yield p == null ? ItemStack.EMPTY : p.getItem().getStack();
            }
            case STASH -> {
                PlacedItem p = stash.getStash().getItemAt(gx, gy);
                yield p == null ? ItemStack.EMPTY : p.getItem().getStack();
            }
            case EQUIPMENT -> {
                // Packet with null slot -> resolve using the character's active
                // weapon slot.
                EquipmentSlotType effectiveSlot = eq != null ? eq : ch.getActiveWeaponSlot();
                EquipmentSlotData s = ch.getSlot(effectiveSlot);
                yield (s == null || s.isEmpty()) ? ItemStack.EMPTY : s.getItem().getItem().getStack();
            }
            default -> {
                // RIG, BACKPACK and POUCH read from the grid loaded in the context.
                if (ctx.inv() == null) yield ItemStack.EMPTY;
                PlacedItem p = ctx.inv().getItemAt(gx, gy);
                yield p == null ? ItemStack.EMPTY : p.getItem().getStack();
            }
        };
    }

    /**
     * Uses the same lookups as resolve, so the item taken is the one just checked. The change is
     * not saved until persist is called.
     */
    private static void remove(Ctx ctx, int gx, int gy, int ps, CharacterData ch, StashData stash) {
        switch (ctx.src()) {
            case POCKET -> {
                if (isPocketSlot(ps)) ch.getPocketInventory().setItem(ps, null);
            }
            case STASH -> {
                PlacedItem p = stash.getStash().getItemAt(gx, gy);
                // The stash is changed directly on its attachment data, and sync sends it to the
                // client.
                if (p != null) stash.getStash().removeItem(p);
            }
            default -> {
                // Sources without a loaded grid change nothing here.
                if (ctx.inv() == null) return;
                PlacedItem p = ctx.inv().getItemAt(gx, gy);
                if (p != null) ctx.inv().removeItem(p);
            }
        }
    }

    private static boolean isPocketSlot(int ps) {
        // Valid pocket indexes are 0 to 3, matching the four pockets returnOldMod scans.
        return ps >= 0 && ps < 4;
    }

    private static void persist(Ctx ctx, ServerPlayer player) {
        // Only container sources need saving; the other sources were edited in place.
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case RIG -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case POUCH -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            default -> {}
        }
    }

    private static void sync(ServerPlayer player, CharacterData ch, StashData stash,
                             DragSource weaponSource, DragSource itemSource, EquipmentSlotType weaponEquipmentSlot) {
        // The weapon's equipment slot is resent only when the weapon came from equipment. Rig,
        // backpack and pouch are always resent because either side, or returnOldMod, may have
        // written into them.
        CharacterSyncUtil.syncSlots(player, ch,
                weaponSource == DragSource.EQUIPMENT ? weaponEquipmentSlot : null,
                EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
        CharacterSyncUtil.syncPockets(player, ch);
        // The full stash is serialized and sent only when the weapon or the mod came from it.
        if (weaponSource == DragSource.STASH || itemSource == DragSource.STASH) {
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())), new CustomPacketPayload[0]);
        }
    }
}
