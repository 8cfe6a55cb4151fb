/*
 * Puts an item that a server-side player is moving into the player's own storage: the worn
 * tactical rig, backpack and pouch, each a grid stored on its equipment stack, and the character's
 * pocket slots. Placement reads a grid from the equipment stack and checks both cell occupancy and
 * the item's layout regions. It tries the item unrotated, then rotated, and writes the grid back
 * to the stack only when a spot is found. Merging adds the item to matching stacks already there,
 * moving the count for ordinary items and a per-stack amount component for the three currencies,
 * each with its own cap. tryPlaceAnywhere and tryMergeAnywhere chain the per-zone helpers in a
 * fixed order across all zones.
 */
package syvilor.network.lootcontainer;

import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static helpers; each method reads and mutates the character, the equipment stacks and
 * the passed GridItem or ItemStack directly.
 */
public class PlayerZonePlacer {
    /** Try to place an item in a rig at a specific grid position, or auto-place if tx/ty are negative */
    public static boolean tryPlaceInRigAt(CharacterData character, GridItem gridItem, ServerPlayer player, int tx, int ty) {
        // Without a worn rig there is no grid to place into, so the method fails before touching
        // the item.
        EquipmentSlotData rs = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rs == null || rs.isEmpty()) return false;
        // The equipment slot wraps a placed item whose GridItem holds the rig's ItemStack; the
        // rig's grid contents are stored on that stack.
        ItemStack rigStack = rs.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem ri)) return false;
        // The grid is rebuilt from the rig stack using the rig item's own width and height;
        // changes only persist once saveInventory writes it back.
        GridInventory inv = RigUtils.getInventory(rigStack, ri.getGridWidth(), ri.getGridHeight(), player.registryAccess());
        List<RigSlot> layout = ri.getLayout();

        // Both coordinates must be non-negative for a targeted drop; a negative value in either
        // one switches to the auto-placement scan below.
        if (tx >= 0 && ty >= 0) {
            // A spot needs two checks: free cells in the grid, and the whole item rectangle lying
            // inside one layout region of the rig.
            if (inv.canPlace(gridItem, tx, ty) && fitsInRigLayout(layout, tx, ty, gridItem.getWidth(), gridItem.getHeight())) {
                inv.placeItem(new PlacedItem(gridItem, tx, ty));
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                return true;
            }
            // The rotated shape is tried at the same top-left cell, so a 1×3 item that does not
            // fit there may still fit as 3×1.
            gridItem.rotate();
            if (inv.canPlace(gridItem, tx, ty) && fitsInRigLayout(layout, tx, ty, gridItem.getWidth(), gridItem.getHeight())) {
                inv.placeItem(new PlacedItem(gridItem, tx, ty));
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                return true;
            }
            // On failure the item is rotated a second time, so the caller gets it back after two
            // rotate calls rather than one.
            gridItem.rotate();
            return false;
        }

        // Row-major scan: the first fitting cell from the top-left wins, and every unrotated
        // position is tried before any rotated one.
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(gridItem, x, y) && fitsInRigLayout(layout, x, y, gridItem.getWidth(), gridItem.getHeight())) {
                    inv.placeItem(new PlacedItem(gridItem, x, y));
                    RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                    return true;
                }
            }
        // Only after the whole grid rejects the unrotated shape is the rotated shape scanned, in
        // the same row-major order.
        gridItem.rotate();
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(gridItem, x, y) && fitsInRigLayout(layout, x, y, gridItem.getWidth(), gridItem.getHeight())) {
                    inv.placeItem(new PlacedItem(gridItem, x, y));
                    RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                    return true;
                }
            }
        // Rotates again when neither orientation fits anywhere, matching the targeted branch's
        // failure path.
        gridItem.rotate();
        return false;
    }

    /** Try to place an item in a backpack at a specific grid position, or auto-place if tx/ty are negative */
    public static boolean tryPlaceInBackpackAt(CharacterData character, GridItem gridItem, ServerPlayer player, int tx, int ty) {
        // Same flow as the rig method, but reads the backpack slot and checks regions with
        // fitsInBackpackLayout.
        EquipmentSlotData bs = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bs == null || bs.isEmpty()) return false;
        ItemStack bpStack = bs.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpi)) return false;
        // Only a successful placement below calls BackpackUtils.saveInventory, so a failed attempt
        // never writes the grid back.
        GridInventory inv = BackpackUtils.getInventory(bpStack, bpi.getGridWidth(), bpi.getGridHeight(), player.registryAccess());
        List<BackpackSlot> layout = bpi.getLayout();

        if (tx >= 0 && ty >= 0) {
            if (inv.canPlace(gridItem, tx, ty) && fitsInBackpackLayout(layout, tx, ty, gridItem.getWidth(), gridItem.getHeight())) {
                inv.placeItem(new PlacedItem(gridItem, tx, ty));
                BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
                return true;
            }
            // Try rotated at same position
            gridItem.rotate();
            if (inv.canPlace(gridItem, tx, ty) && fitsInBackpackLayout(layout, tx, ty, gridItem.getWidth(), gridItem.getHeight())) {
                inv.placeItem(new PlacedItem(gridItem, tx, ty));
                BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
                return true;
            }
            // Second rotate on failure, as in the rig method.
            gridItem.rotate();
            return false;
        }

        // Auto-placement: scans unrotated row by row, then rotated, stopping at the first spot
        // that passes both checks.
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(gridItem, x, y) && fitsInBackpackLayout(layout, x, y, gridItem.getWidth(), gridItem.getHeight())) {
                    inv.placeItem(new PlacedItem(gridItem, x, y));
                    BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
                    return true;
                }
            }
        gridItem.rotate();
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(gridItem, x, y) && fitsInBackpackLayout(layout, x, y, gridItem.getWidth(), gridItem.getHeight())) {
                    inv.placeItem(new PlacedItem(gridItem, x, y));
                    BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
                    return true;
                }
            }
        gridItem.rotate();
        return false;
    }

    /**
     * An empty layout means the whole grid is usable, so only the occupancy check in canPlace
     * limits placement.
     */
    private static boolean fitsInRigLayout(List<RigSlot> layout, int sx, int sy, int w, int h) {
        if (layout.isEmpty()) return true;
        return RigUtils.fitsInLayout(layout, sx, sy, w, h);
    }

    /**
     * The item rectangle must sit wholly inside a single slot region; straddling two adjacent
     * regions fails. Example: region at (0,0) of size 2×3 and a 2×2 item at (0,1) gives 0>=0,
     * 2<=2, 1>=0, 3<=3, so it fits; the same item at (1,0) fails because 3 > 2.
     */
    private static boolean fitsInBackpackLayout(List<BackpackSlot> layout, int sx, int sy, int w, int h) {
        if (layout.isEmpty()) return true;
        for (BackpackSlot s : layout)
            if (sx >= s.x() && sx + w <= s.x() + s.width() && sy >= s.y() && sy + h <= s.y() + s.height()) return true;
        return false;
    }

    // ----------------------------------------------------------------
    // Pocket inventory placement
    // ----------------------------------------------------------------

    /** Try to place an item in a specific pocket slot, or a 1×1 item in any free pocket if slotIndex is negative. */
    public static boolean tryPlaceInPocketAt(CharacterData character, GridItem gridItem, int slotIndex) {
        // Pockets hold one item each, always recorded at position (0,0) inside the pocket.
        PocketInventory pockets = character.getPocketInventory();
        // A negative index asks for auto-placement, which only looks at pocket indices 0 to 3 and
        // only accepts 1×1 items.
        if (slotIndex < 0) {
            // Try any free 1×1 pocket
            if (gridItem.getWidth() != 1 || gridItem.getHeight() != 1) return false;
            for (int i = 0; i < 4; i++) {
                // The first empty pocket in index order wins; a pocket counts as empty when
                // getItem returns null.
                if (pockets.getItem(i) == null) {
                    pockets.setItem(i, new PlacedItem(gridItem, 0, 0));
                    return true;
                }
            }
            return false;
        }
        // Targeted placement accepts indices up to 6, so slots 4 to 6 are reachable only by naming
        // them.
        if (slotIndex >= 7) return false;
        // The slot must accept both the item's size (fitsIn) and its stack (canPlaceIn), and must
        // also be empty; nothing is rotated here.
        if (!PocketInventory.fitsIn(slotIndex, gridItem)) return false;
        if (!PocketInventory.canPlaceIn(slotIndex, gridItem.getStack())) return false;
        if (pockets.getItem(slotIndex) != null) return false;
        pockets.setItem(slotIndex, new PlacedItem(gridItem, 0, 0));
        return true;
    }

    // ----------------------------------------------------------------
    // Pouch placement
    // ----------------------------------------------------------------

    /** Try to place an item in the worn pouch at a specific grid position, or auto-place if tx/ty are negative. */
    public static boolean tryPlaceInPouchAt(CharacterData character, GridItem gridItem, ServerPlayer player, int tx, int ty) {
        // Same flow as the rig and backpack methods, applied to the worn pouch.
        EquipmentSlotData ps = character.getSlot(EquipmentSlotType.POUCH);
        if (ps == null || ps.isEmpty()) return false;
        ItemStack pouchStack = ps.getItem().getItem().getStack();
        if (!(pouchStack.getItem() instanceof PouchItem pi)) return false;
        // The pouch grid is rebuilt from the pouch stack and written back only when a placement
        // succeeds.
        GridInventory inv = PouchUtils.getInventory(pouchStack, pi.getGridWidth(), pi.getGridHeight(), player.registryAccess());
        List<PouchSlot> layout = pi.getLayout();

        if (tx >= 0 && ty >= 0) {
            if (inv.canPlace(gridItem, tx, ty) && fitsInPouchLayout(layout, tx, ty, gridItem.getWidth(), gridItem.getHeight())) {
                inv.placeItem(new PlacedItem(gridItem, tx, ty));
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                return true;
            }
            // Rotated attempt at the same cell; on failure the second rotate below is applied
            // before returning false.
            gridItem.rotate();
            if (inv.canPlace(gridItem, tx, ty) && fitsInPouchLayout(layout, tx, ty, gridItem.getWidth(), gridItem.getHeight())) {
                inv.placeItem(new PlacedItem(gridItem, tx, ty));
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                return true;
            }
            gridItem.rotate();
            return false;
        }

        // Row-major auto-scan, unrotated first and then rotated, with the first fitting cell
        // winning.
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(gridItem, x, y) && fitsInPouchLayout(layout, x, y, gridItem.getWidth(), gridItem.getHeight())) {
                    inv.placeItem(new PlacedItem(gridItem, x, y));
                    PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                    return true;
                }
            }
        gridItem.rotate();
        for (int y = 0; y < inv.getHeight(); y++)
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(gridItem, x, y) && fitsInPouchLayout(layout, x, y, gridItem.getWidth(), gridItem.getHeight())) {
                    inv.placeItem(new PlacedItem(gridItem, x, y));
                    PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                    return true;
                }
            }
        gridItem.rotate();
        return false;
    }

    /**
     * Same containment rule as fitsInBackpackLayout: an empty layout allows any cell, otherwise
     * one region must hold the whole item.
     */
    private static boolean fitsInPouchLayout(List<PouchSlot> layout, int sx, int sy, int w, int h) {
        if (layout.isEmpty()) return true;
        for (PouchSlot s : layout)
            if (sx >= s.x() && sx + w <= s.x() + s.width() && sy >= s.y() && sy + h <= s.y() + s.height()) return true;
        return false;
    }

    // ----------------------------------------------------------------
    // Merge into existing stacks — auto-combine same items + currency
    // ----------------------------------------------------------------

    public static boolean tryMergeInPlayerZone(CharacterData character, GridItem gridItem,
                                   String zone, int tx, int ty, ServerPlayer player) {
        // The source stack is changed in place by the merge helpers, so the caller sees the
        // reduced count or amount afterwards.
        ItemStack source = gridItem.getStack();
        if (source.isEmpty()) return false;
        // Rubles are flagged up front because canMerge and the merge helpers take this flag, while
        // USD and BSCOIN are detected from the stacks themselves.
        boolean isRubles = source.is(ModItems.RUB.get());

        // Zone is one of the strings RIG, BACKPACK, POUCH or POCKET; any other value returns
        // false.
        if ("RIG".equals(zone)) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack rigStack = slot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem ri)) return false;
            GridInventory inv = RigUtils.getInventory(rigStack, ri.getGridWidth(), ri.getGridHeight(), player.registryAccess());
            // Merging needs an explicit target cell; negative coordinates give no target and the
            // call returns false.
            PlacedItem existing = (tx >= 0 && ty >= 0) ? inv.getItemAt(tx, ty) : null;
            // The zone's save method is passed so mergeInto can write the changed grid back to
            // this rig stack.
            return existing != null && mergeInto(inv, existing, source, isRubles, rigStack, RigUtils::saveInventory, player);
        }

        if ("BACKPACK".equals(zone)) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack bpStack = slot.getItem().getItem().getStack();
            if (!(bpStack.getItem() instanceof BackpackItem bpi)) return false;
            GridInventory inv = BackpackUtils.getInventory(bpStack, bpi.getGridWidth(), bpi.getGridHeight(), player.registryAccess());
            PlacedItem existing = (tx >= 0 && ty >= 0) ? inv.getItemAt(tx, ty) : null;
            return existing != null && mergeInto(inv, existing, source, isRubles, bpStack, BackpackUtils::saveInventory, player);
        }

        if ("POUCH".equals(zone)) {
            EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack pouchStack = slot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pi)) return false;
            GridInventory inv = PouchUtils.getInventory(pouchStack, pi.getGridWidth(), pi.getGridHeight(), player.registryAccess());
            PlacedItem existing = (tx >= 0 && ty >= 0) ? inv.getItemAt(tx, ty) : null;
            return existing != null && mergeInto(inv, existing, source, isRubles, pouchStack, PouchUtils::saveInventory, player);
        }

        if ("POCKET".equals(zone)) {
            // For pockets tx is the pocket index and only 0 to 3 are looked up; ty is ignored.
            PlacedItem existing = (tx >= 0 && tx < 4) ? character.getPocketInventory().getItem(tx) : null;
            return existing != null && mergeIntoPocket(character.getPocketInventory(), existing, source, isRubles);
        }

        return false;
    }

    /**
     * Changes the target stack in place through the placed item, then writes the whole grid back
     * with the saver, so the change reaches the equipment stack.
     */
    private static boolean mergeInto(GridInventory inv, PlacedItem existing, ItemStack source, boolean isRubles,
                                     ItemStack equipmentStack, GridSaver saver, ServerPlayer player) {
        ItemStack target = existing.getItem().getStack();
        if (!canMerge(source, target, isRubles)) return false;

        if (isRubles) {
            // Currency stacks merge by their amount component, not their count, capped at
            // 1,000,000 rubles, 50,000 USD or 10,000 BSCOIN per stack.
            if (!mergeCurrency(source, target, ModDataComponents.RUB_AMOUNT.get(), 1_000_000)) return false;
        } else if (source.is(ModItems.USD.get()) && target.is(ModItems.USD.get())) {
            if (!mergeCurrency(source, target, ModDataComponents.USD_AMOUNT.get(), 50_000)) return false;
        } else if (source.is(ModItems.BSCOIN.get()) && target.is(ModItems.BSCOIN.get())) {
            if (!mergeCurrency(source, target, ModDataComponents.BS_COIN_AMOUNT.get(), 10_000)) return false;
        } else {
            // Ordinary items move as many units as the target still has room for. Example: max 64,
            // target 60, source 10 gives transfer 4, leaving target 64 and source 6.
            int free = target.getMaxStackSize() - target.getCount();
            int transfer = Math.min(free, source.getCount());
            // A full target gives zero transfer, which fails before anything is saved.
            if (transfer <= 0) return false;
            target.setCount(target.getCount() + transfer);
            source.setCount(source.getCount() - transfer);
        }

        saver.save(equipmentStack, inv, player.registryAccess());
        return true;
    }

    /**
     * Same merge rules as mergeInto, but the pocket needs no save step; the target stack is
     * changed in place.
     */
    private static boolean mergeIntoPocket(PocketInventory pocket, PlacedItem existing, ItemStack source, boolean isRubles) {
        ItemStack target = existing.getItem().getStack();
        if (!canMerge(source, target, isRubles)) return false;

        if (isRubles) {
            if (!mergeCurrency(source, target, ModDataComponents.RUB_AMOUNT.get(), 1_000_000)) return false;
        } else if (source.is(ModItems.USD.get()) && target.is(ModItems.USD.get())) {
            if (!mergeCurrency(source, target, ModDataComponents.USD_AMOUNT.get(), 50_000)) return false;
        } else if (source.is(ModItems.BSCOIN.get()) && target.is(ModItems.BSCOIN.get())) {
            if (!mergeCurrency(source, target, ModDataComponents.BS_COIN_AMOUNT.get(), 10_000)) return false;
        } else {
            int free = target.getMaxStackSize() - target.getCount();
            int transfer = Math.min(free, source.getCount());
            if (transfer <= 0) return false;
            target.setCount(target.getCount() + transfer);
            source.setCount(source.getCount() - transfer);
        }
        return true;
    }

    /**
     * Currency targets need only the same currency type and room left below the cap, so the
     * components are not compared; other items must match item and all components exactly.
     */
    public static boolean canMerge(ItemStack source, ItemStack target, boolean isRubles) {
        // An empty target never merges, so an empty slot stack cannot absorb anything.
        if (target.isEmpty()) return false;
        if (isRubles && target.is(ModItems.RUB.get()))
            return target.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) < 1_000_000;
        if (source.is(ModItems.USD.get()) && target.is(ModItems.USD.get()))
            return target.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0) < 50_000;
        if (source.is(ModItems.BSCOIN.get()) && target.is(ModItems.BSCOIN.get()))
            return target.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0) < 10_000;
        // Non-currency items need the same item type and data components as the target.
        return ItemStack.isSameItemSameComponents(source, target);
    }

    /**
     * Moves as much amount as fits under maxPerStack. Example: target 900,000 rubles and source
     * 250,000 gives free 100,000, so the target becomes 1,000,000 and the source keeps 150,000.
     */
    private static boolean mergeCurrency(ItemStack source, ItemStack target,
                                         DataComponentType<Integer> component, int maxPerStack) {
        int sourceAmount = source.getOrDefault(component, 0);
        int targetAmount = target.getOrDefault(component, 0);
        int free = maxPerStack - targetAmount;
        int transfer = Math.min(free, sourceAmount);
        // A target already at or over the cap gives no transfer, and the method returns false
        // without changing either stack.
        if (transfer <= 0) return false;
        target.set(component, targetAmount + transfer);
        sourceAmount -= transfer;
        // A fully drained source gets amount 0 and count 0, so the count-based emptiness check in
        // isSourceEmpty also sees USD and BSCOIN as empty.
        if (sourceAmount <= 0) {
            source.set(component, 0);
            source.setCount(0);
        } else source.set(component, sourceAmount);
        return true;
    }

    // ----------------------------------------------------------------
    // Try all: place OR merge in all player zones
    // ----------------------------------------------------------------

    /** Try to place the item in the first free spot: pockets, then rig, backpack and pouch. */
    public static boolean tryPlaceAnywhere(CharacterData character, GridItem gridItem, ServerPlayer player) {
        // Placement order is pockets, then rig, backpack and pouch; the first zone that accepts
        // the item ends the search.
        if (tryPlaceInPocketAt(character, gridItem, -1)) return true;
        if (tryPlaceInRigAt(character, gridItem, player, -1, -1)) return true;
        if (tryPlaceInBackpackAt(character, gridItem, player, -1, -1)) return true;
        if (tryPlaceInPouchAt(character, gridItem, player, -1, -1)) return true;
        // No free space in any player zone
        return false;
    }

    /** Try to merge into ALL existing stacks across all player zones. Stops when source is empty. */
    public static boolean tryMergeAnywhere(CharacterData character, GridItem gridItem, ServerPlayer player) {
        // Unlike placement, merging visits the rig, then the backpack, then the pouch and then the
        // pockets, and keeps spreading the source until it is empty.
        ItemStack source = gridItem.getStack();
        if (source.isEmpty()) return false;
        boolean isRubles = source.is(ModItems.RUB.get());
        boolean isCurrency = isRubles
                || source.is(ModItems.USD.get())
                || source.is(ModItems.BSCOIN.get());
        // A non-currency item with a max stack size of 1 can never merge, so the scan is skipped.
        if (!isCurrency && source.getMaxStackSize() <= 1) return false;
        boolean anyMerged = false;

        // 1. Merge into all rig stacks
        EquipmentSlotData rs = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        // The instanceof pattern binds ri only when the worn stack is a rig; otherwise this zone
        // is skipped silently.
        if (rs != null && !rs.isEmpty() && rs.getItem().getItem().getStack().getItem() instanceof RigItem ri) {
            ItemStack rigStack = rs.getItem().getItem().getStack();
            GridInventory inv = RigUtils.getInventory(rigStack, ri.getGridWidth(), ri.getGridHeight(), player.registryAccess());
            // The rig is the first zone scanned, so its result can be assigned directly; later
            // zones OR their result into anyMerged.
            anyMerged = mergeScan(inv, source, isRubles, rigStack, PlayerZonePlacer::saveRig, player);
        }
        // Checked after each zone so a fully spent source stops the search before later zones are
        // read.
        if (isSourceEmpty(source, isRubles)) return true;

        // 2. Merge into all backpack stacks
        EquipmentSlotData bs = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bs != null && !bs.isEmpty() && bs.getItem().getItem().getStack().getItem() instanceof BackpackItem bpi) {
            ItemStack bpStack = bs.getItem().getItem().getStack();
            GridInventory inv = BackpackUtils.getInventory(bpStack, bpi.getGridWidth(), bpi.getGridHeight(), player.registryAccess());
            anyMerged = mergeScan(inv, source, isRubles, bpStack, PlayerZonePlacer::saveBackpack, player) || anyMerged;
        }
        if (isSourceEmpty(source, isRubles)) return true;

        // 3. Merge into all pouch stacks
        EquipmentSlotData ps = character.getSlot(EquipmentSlotType.POUCH);
        if (ps != null && !ps.isEmpty() && ps.getItem().getItem().getStack().getItem() instanceof PouchItem pi) {
            ItemStack pouchStack = ps.getItem().getItem().getStack();
            GridInventory inv = PouchUtils.getInventory(pouchStack, pi.getGridWidth(), pi.getGridHeight(), player.registryAccess());
            anyMerged = mergeScan(inv, source, isRubles, pouchStack, PlayerZonePlacer::savePouch, player) || anyMerged;
        }
        if (isSourceEmpty(source, isRubles)) return true;

        // 4. Merge into pocket stacks
        PocketInventory pocket = character.getPocketInventory();
        // Only pocket indices 0 to 3 are merge targets, matching the auto-placement range.
        for (int i = 0; i < 4; i++) {
            PlacedItem existing = pocket.getItem(i);
            if (existing != null && canMerge(source, existing.getItem().getStack(), isRubles)) {
                if (mergeIntoPocket(pocket, existing, source, isRubles)) anyMerged = true;
                if (isSourceEmpty(source, isRubles)) return true;
            }
        }

        // True when at least one unit or amount moved, even if part of the source is left over.
        return anyMerged;
    }

    /**
     * Puts what a partial merge left in {@code leftover} back on {@code original}: the count, and
     * the amount of a currency, which is kept in a component.
     */
    public static void keepLeftover(ItemStack leftover, ItemStack original) {
        // The count is always copied, but a currency amount is copied only when leftover carries
        // that component.
        original.setCount(leftover.getCount());
        for (var amount : List.of(ModDataComponents.RUB_AMOUNT, ModDataComponents.USD_AMOUNT,
                ModDataComponents.BS_COIN_AMOUNT)) {
            if (leftover.has(amount.get())) original.set(amount.get(), leftover.get(amount.get()));
        }
    }

    /**
     * Rubles are judged by their amount component; USD, BSCOIN and other items by their count,
     * which mergeCurrency sets to 0 when drained.
     */
    private static boolean isSourceEmpty(ItemStack source, boolean isRubles) {
        if (isRubles) return source.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0;
        return source.getCount() <= 0;
    }

    /**
     * Visits every placed item in the order getItems returns them, so one source can be split over
     * several stacks in the same grid.
     */
    private static boolean mergeScan(GridInventory inv, ItemStack source, boolean isRubles,
                                     ItemStack equipmentStack, GridSaver saver, ServerPlayer player) {
        boolean merged = false;
        for (PlacedItem existing : inv.getItems()) {
            if (!canMerge(source, existing.getItem().getStack(), isRubles)) continue;
            // Each successful merge saves the whole grid again through mergeInto, so a scan with
            // several merges writes the equipment stack several times.
            if (mergeInto(inv, existing, source, isRubles, equipmentStack, saver, player)) {
                merged = true;
                if (isSourceEmpty(source, isRubles)) break;
            }
        }
        return merged;
    }

    /**
     * Matches the GridSaver signature, so tryMergeAnywhere can hand it to mergeScan as a method
     * reference.
     */
    private static void saveRig(ItemStack stack, GridInventory inv, RegistryAccess reg) {
        RigUtils.saveInventory(stack, inv, reg);
    }

    private static void saveBackpack(ItemStack stack, GridInventory inv, RegistryAccess reg) {
        BackpackUtils.saveInventory(stack, inv, reg);
    }

    private static void savePouch(ItemStack stack, GridInventory inv, RegistryAccess reg) {
        PouchUtils.saveInventory(stack, inv, reg);
    }

    /**
     * Lets mergeInto and mergeScan write a changed grid back without knowing whether it belongs to
     * a rig, backpack or pouch.
     */
    @FunctionalInterface
    interface GridSaver {
        void save(ItemStack stack, GridInventory inv, RegistryAccess registry);
    }
}
