/*
 * Empties a pistol magazine or an internal-magazine firearm on the server and turns its rounds
 * back into ammo items. handle runs on the server thread through enqueueWork. It builds a Ctx for
 * the container named by the packet and finds the stack there, then either passes MP133, Mosin and
 * SKS weapons to unloadInternalMagazine or unloads an M9A3 magazine itself. Rounds are grouped by
 * item ID and placed into an ordered list of grids: existing stacks are topped up first, then new
 * 1x1 items are added. Anything left goes to the pockets and then to the ground. Afterwards the
 * changed container grids are written back to their item stacks, and the stash, slots and pockets
 * are synced to the client.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class UnloadMagPacketHandler {

    // Source identifiers
    private static final int SRC_STASH     = 0;
    /**
     * These numbers must match the magSource value the client sends. buildCtx treats any other
     * value as unknown and aborts, and the public internal-magazine path uses -1 for a weapon with
     * no known source.
     */
    private static final int SRC_EQUIPMENT = 1;
    private static final int SRC_RIG       = 2;
    private static final int SRC_BACKPACK  = 3;
    private static final int SRC_POCKET    = 4;
    private static final int SRC_POUCH     = 5;

    /**
     * Pairs a source code with the stack that owns a grid and the grid read from it.
     * containerStack is null for stash, equipment and pocket, and inv is null for equipment and
     * pocket. persist needs both to write anything back.
     */
    private record Ctx(int src, ItemStack containerStack, GridInventory inv) {}

    public static void handle(UnloadMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Only stash unloads are refused while the raid guard blocks the player; other sources
            // still go ahead.
            if (RaidStashGuard.blocks(player) && packet.magSource() == SRC_STASH) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            // Build the primary context (the container that directly holds the item)
            Ctx ctx = buildCtx(packet, player, character, stashData);
            if (ctx == null) return;

            // Resolve the item stack being unloaded
            ItemStack magStack = resolveStack(ctx, packet, character, stashData);
            if (magStack == null || magStack.isEmpty()) return;

            // If an internal-magazine weapon holds no rounds, unloadInternalMagazine returns false
            // without changes and control falls through to the magazine check below.
            if (magStack.getItem() instanceof FirearmItem firearm
                    && isInternalMagazineWeapon(magStack)
                    && unloadInternalMagazine(player, character, stashData, ctx, packet.magSource(),
                            packet.equipmentSlot(), firearm, magStack)) {
                return;
            }

            if (!(magStack.getItem() instanceof M9A3Mag17Item)) return;

            // Read rounds
            List<String> rounds = new ArrayList<>(M9A3Mag17Item.getRounds(magStack));
            // A magazine with no round list but a MAGAZINE_AMMO count is treated as holding that
            // many rounds of one fixed ammo ID. For example, a count of 5 gives five copies of
            // that ID.
            if (rounds.isEmpty()) {
                int legacyCount = magStack.getOrDefault(ModDataComponents.MAGAZINE_AMMO.get(), 0);
                if (legacyCount > 0) {
                    for (int i = 0; i < legacyCount; i++) {
                        rounds.add("syvilor:9x19_pst_gzh");
                    }
                }
            }
            if (rounds.isEmpty()) return;

            // Group by item ID
            Map<String, Integer> grouped = new LinkedHashMap<>();
            // LinkedHashMap keeps first-seen order, so ammo types are placed in the order they
            // first appear. For example, rounds [A, B, A] become {A=2, B=1}.
            for (String r : rounds) grouped.merge(r, 1, Integer::sum);

            // Ordered list of containers to return the ammo into, starting with the mag's own container
            List<Ctx> ctxOrder = buildCtxOrder(ctx, packet.magSource(), character, player, stashData);

            for (var entry : grouped.entrySet()) {
                Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
                // IDs that resolve to air are skipped here, yet those rounds are still cleared
                // from the magazine below.
                if (ammoItem == null || ammoItem == Items.AIR) continue;

                int remaining = entry.getValue();
                // Each container takes what it can and passes the rest on. For example, if the
                // mag's container accepts 12 of 20 rounds, the backpack is offered the other 8.
                for (Ctx c : ctxOrder) {
                    if (remaining <= 0) break;
                    if (c.inv() == null) continue;
                    remaining = placeAmmoInGrid(c.inv(), ammoItem, remaining);
                }
                // Pocket fallback (skipped when source is pocket)
                if (remaining > 0 && packet.magSource() != SRC_POCKET) {
                    remaining = placeAmmoInPocket(character, ammoItem, remaining);
                }
                // Drop leftover to world
                if (remaining > 0) {
                    player.drop(new ItemStack(ammoItem, remaining), false);
                }
            }

            // Clear rounds from the magazine
            M9A3Mag17Item.setRounds(magStack, List.of());

            // Persist changed grid sources
            for (Ctx c : ctxOrder) {
                persist(c, player);
            }

            // Sync
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlots(player, character,
                    equipmentSlotFor(ctx.src(), packet.equipmentSlot()),
                    EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.syncPockets(player, character);
        });
    }

    /**
     * Maps a source code to the equipment slot whose contents changed. SRC_EQUIPMENT returns the
     * slot from the packet, while stash, pocket and unknown codes return null.
     */
    private static EquipmentSlotType equipmentSlotFor(int src, EquipmentSlotType eqSlot) {
        if (src == SRC_EQUIPMENT) return eqSlot;
        if (src == SRC_RIG) return EquipmentSlotType.TACTICAL_RIG;
        if (src == SRC_BACKPACK) return EquipmentSlotType.BACKPACK;
        if (src == SRC_POUCH) return EquipmentSlotType.POUCH;
        return null;
    }

    /**
     * Puts the magazine's own container first, then the equipped backpack unless the magazine
     * already came from it, so the backpack is never listed twice. With no backpack the list holds
     * only magCtx.
     */
    private static List<Ctx> buildCtxOrder(Ctx magCtx, int magSrc, CharacterData character,
                                            ServerPlayer player, StashData stashData) {
        List<Ctx> order = new ArrayList<>();
        order.add(magCtx);
        // Add backpack as alternative if mag isn't there
        if (magSrc != SRC_BACKPACK) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot != null && !slot.isEmpty()
                    && slot.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
                ItemStack cs = slot.getItem().getItem().getStack();
                GridInventory inv = BackpackUtils.getInventory(cs, bp.getGridWidth(), bp.getGridHeight(),
                        player.registryAccess());
                order.add(new Ctx(SRC_BACKPACK, cs, inv));
            }
        }
        return order;
    }

    /**
     * Entry point for callers outside the packet flow; rounds go to rig, backpack, pockets and
     * ground, never the stash.
     */
    public static boolean unloadInternalMagazine(ServerPlayer player, CharacterData character, StashData stashData,
                                                 FirearmItem gun, ItemStack weaponStack) {
        return unloadInternalMagazine(player, character, stashData, gun, weaponStack, false);
    }

    public static boolean unloadInternalMagazine(ServerPlayer player, CharacterData character, StashData stashData,
                                                 FirearmItem gun, ItemStack weaponStack, boolean fromStash) {
        // With no weapon context, rounds follow the loose-ammo order. Source -1 matches no SRC
        // constant, so the stash is left out unless fromStash is set.
        return unloadInternalMagazine(player, character, stashData, null, fromStash ? SRC_STASH : -1, null,
                gun, weaponStack);
    }

    /**
     * Returns false with nothing changed when the weapon holds no rounds, which lets handle fall
     * through. Otherwise it places or drops every round, clears the weapon's rounds and returns
     * true.
     */
    private static boolean unloadInternalMagazine(ServerPlayer player, CharacterData character, StashData stashData,
                                                  Ctx weaponCtx, int weaponSource, EquipmentSlotType weaponEqSlot,
                                                  FirearmItem gun, ItemStack weaponStack) {
        List<String> rounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));
        if (rounds.isEmpty()) return false;

        Map<String, Integer> grouped = new LinkedHashMap<>();
        for (String r : rounds) grouped.merge(r, 1, Integer::sum);

        List<Ctx> ctxOrder = weaponCtx != null
                ? buildCtxOrder(weaponCtx, weaponSource, character, player, stashData)
                : buildLooseAmmoCtxOrder(character, player, stashData, weaponSource == SRC_STASH);
        for (var entry : grouped.entrySet()) {
            Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
            if (ammoItem == null || ammoItem == Items.AIR) continue;

            int remaining = entry.getValue();
            for (Ctx c : ctxOrder) {
                if (remaining <= 0) break;
                if (c.inv() == null) continue;
                remaining = placeAmmoInGrid(c.inv(), ammoItem, remaining);
            }
            // Unlike the magazine path, pockets are tried here whatever the weapon's source was.
            if (remaining > 0) remaining = placeAmmoInPocket(character, ammoItem, remaining);
            if (remaining > 0) player.drop(new ItemStack(ammoItem, remaining), false);
        }

        gun.setMagazineRounds(weaponStack, List.of());
        gun.setMagazineLoaded(weaponStack, true);

        for (Ctx c : ctxOrder) persist(c, player);
        if (weaponCtx != null) persist(weaponCtx, player);
        PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        // Rig, backpack and pouch are all resynced because the loose-ammo order may have written
        // into the rig or backpack.
        CharacterSyncUtil.syncSlots(player, character,
                weaponCtx != null ? equipmentSlotFor(weaponCtx.src(), weaponEqSlot) : null,
                EquipmentSlotType.BACKPACK, EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.POUCH);
        CharacterSyncUtil.syncPockets(player, character);
        return true;
    }

    /**
     * Lists rig, then backpack, then the stash when allowStash is set. Empty or non-matching slots
     * are left out, so the list can be empty, and then every round goes to pockets or the ground.
     */
    private static List<Ctx> buildLooseAmmoCtxOrder(CharacterData character, ServerPlayer player,
                                                    StashData stashData, boolean allowStash) {
        List<Ctx> order = new ArrayList<>();
        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()
                && rigSlot.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            order.add(new Ctx(SRC_RIG, rigStack,
                    RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(),
                            player.registryAccess())));
        }
        EquipmentSlotData backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
        if (backpackSlot != null && !backpackSlot.isEmpty()
                && backpackSlot.getItem().getItem().getStack().getItem() instanceof BackpackItem backpack) {
            ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();
            order.add(new Ctx(SRC_BACKPACK, backpackStack,
                    BackpackUtils.getInventory(backpackStack, backpack.getGridWidth(), backpack.getGridHeight(),
                            player.registryAccess())));
        }
        if (allowStash) {
            order.add(new Ctx(SRC_STASH, null, stashData.getStash()));
        }
        return order;
    }

    /**
     * Only these three classes keep their rounds on the weapon itself. Any other firearm goes on
     * to the magazine check in handle.
     */
    private static boolean isInternalMagazineWeapon(ItemStack stack) {
        return stack.getItem() instanceof MP133Item
                || stack.getItem() instanceof MosinItem
                || stack.getItem() instanceof SKSItem;
    }

    /**
     * Works in two passes. First it tops up matching stacks to their max size, then it adds new
     * 1x1 items of up to a default full stack each until the grid refuses one. It returns what did
     * not fit. For example, 70 rounds with a max of 60 and an existing stack of 50: the stack
     * takes 10, a new item takes 60, and it returns 0.
     */
    private static int placeAmmoInGrid(GridInventory inv, Item ammoItem, int remaining) {
        for (PlacedItem pi : inv.getItems()) {
            if (remaining <= 0) break;
            ItemStack existing = pi.getItem().getStack();
            if (existing.getItem() != ammoItem) continue;
            int space = existing.getMaxStackSize() - existing.getCount();
            if (space <= 0) continue;
            int transfer = Math.min(space, remaining);
            existing.grow(transfer);
            remaining -= transfer;
        }
        int maxStack = ammoItem.getDefaultMaxStackSize();
        while (remaining > 0) {
            int count = Math.min(remaining, maxStack);
            boolean placed = inv.addItem(new GridItem(new ItemStack(ammoItem, count), 1, 1));
            // A refused add ends the loop, and the unplaced remainder is returned for the next
            // container to take.
            if (!placed) break;
            remaining -= count;
        }
        return remaining;
    }

    private static int placeAmmoInPocket(CharacterData character, Item ammoItem, int remaining) {
        PocketInventory pocket = character.getPocketInventory();
        int maxStack = ammoItem.getDefaultMaxStackSize();
        // The pocket is treated as four fixed slots, and matching stacks are topped up before any
        // empty slot is used.
        for (int i = 0; i < 4 && remaining > 0; i++) {
            PlacedItem pi = pocket.getItem(i);
            if (pi == null) continue;
            ItemStack existing = pi.getItem().getStack();
            if (existing.getItem() != ammoItem) continue;
            int space = existing.getMaxStackSize() - existing.getCount();
            if (space <= 0) continue;
            int transfer = Math.min(space, remaining);
            existing.grow(transfer);
            remaining -= transfer;
        }
        // Each empty slot gets a new stack of up to maxStack at cell 0,0. setItem has no failure
        // result here, so at most four new stacks are made and anything beyond them is returned.
        for (int i = 0; i < 4 && remaining > 0; i++) {
            if (pocket.getItem(i) != null) continue;
            int count = Math.min(remaining, maxStack);
            ItemStack newStack = new ItemStack(ammoItem, count);
            GridItem gi = new GridItem(newStack, 1, 1);
            PlacedItem placed = new PlacedItem(gi, 0, 0);
            pocket.setItem(i, placed);
            remaining -= count;
        }
        return remaining;
    }

    // ── Context builders ──────────────────────────────────────────────────────

    private static Ctx buildCtx(UnloadMagPacket p, ServerPlayer player,
                                CharacterData character, StashData stashData) {
        // Equipment and pocket contexts have no grid; their item is found by slot in resolveStack.
        // The stash grid is kept so the rounds go back into it. An unknown source returns null and
        // the handler aborts.
        return switch (p.magSource()) {
            case SRC_STASH -> new Ctx(SRC_STASH, null, stashData.getStash());
            case SRC_EQUIPMENT -> new Ctx(SRC_EQUIPMENT, null, null);
            case SRC_POCKET -> new Ctx(SRC_POCKET, null, null);
            // An empty slot, or one holding the wrong item type, yields null and aborts the whole
            // unload.
            case SRC_RIG -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof RigItem rig)) yield null;
                GridInventory inv = RigUtils.getInventory(cs, rig.getGridWidth(), rig.getGridHeight(),
                        player.registryAccess());
                yield new Ctx(SRC_RIG, cs, inv);
            }
            case SRC_BACKPACK -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof BackpackItem bp)) yield null;
                GridInventory inv = BackpackUtils.getInventory(cs, bp.getGridWidth(), bp.getGridHeight(),
                        player.registryAccess());
                yield new Ctx(SRC_BACKPACK, cs, inv);
            }
            case SRC_POUCH -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield null;
                ItemStack cs = slot.getItem().getItem().getStack();
                if (!(cs.getItem() instanceof PouchItem pouch)) yield null;
                GridInventory inv = PouchUtils.getInventory(cs, pouch.getGridWidth(), pouch.getGridHeight(),
                        player.registryAccess());
                yield new Ctx(SRC_POUCH, cs, inv);
            }
            default -> null;
        };
    }

    // ── Stack resolution ──────────────────────────────────────────────────────

    private static ItemStack resolveStack(Ctx ctx, UnloadMagPacket p,
                                          CharacterData character, StashData stashData) {
        // handle changes the returned stack in place and then persists the container, so this must
        // be the stack held by that container.
        return switch (ctx.src()) {
            case SRC_STASH -> {
                PlacedItem pi = stashData.getStash().getItemAt(p.magGridX(), p.magGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
            case SRC_EQUIPMENT -> {
                EquipmentSlotType eqSlot = p.equipmentSlot();
                if (eqSlot == null) yield null;
                EquipmentSlotData slot = character.getSlot(eqSlot);
                yield (slot != null && !slot.isEmpty()) ? slot.getItem().getItem().getStack() : null;
            }
            case SRC_POCKET -> {
                int pocketSlot = p.magPocketSlot();
                // A pocket index outside 0 to 3 yields null and ends the unload.
                if (pocketSlot < 0 || pocketSlot >= 4) yield null;
                PlacedItem pi = character.getPocketInventory().getItem(pocketSlot);
                yield pi != null ? pi.getItem().getStack() : null;
            }
            default -> {
                // Rig, backpack and pouch look up the packet's cell in the grid that buildCtx read
                // from the container.
                if (ctx.inv() == null) yield null;
                PlacedItem pi = ctx.inv().getItemAt(p.magGridX(), p.magGridY());
                yield pi != null ? pi.getItem().getStack() : null;
            }
        };
    }

    // ── Persist ───────────────────────────────────────────────────────────────

    private static void persist(Ctx ctx, ServerPlayer player) {
        // The stash and pockets are left as they are here; the caller sends the whole stash and
        // the pockets to the client separately.
        if (ctx.src() == SRC_STASH || ctx.src() == SRC_POCKET) return;
        if (ctx.containerStack() == null || ctx.inv() == null) return;
        switch (ctx.src()) {
            case SRC_RIG -> RigUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case SRC_BACKPACK -> BackpackUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            case SRC_POUCH -> PouchUtils.saveInventory(ctx.containerStack(), ctx.inv(), player.registryAccess());
            default -> {}
        }
    }
}
