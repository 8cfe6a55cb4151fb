/*
 * Splits part of a stack in a pocket slot, an equipment container or a shared grid into a new item
 * at a chosen target cell, and merges currency or same-item stacks. perform and performContainer
 * follow one path. They load the rig, backpack and pouch inventories from their equipped stacks,
 * but only when a zone needs them. Then they find the source, build a split copy with
 * prepareSplit, place it with a helper that retries rotated, call reduceSource, and write each
 * loaded inventory back to its item stack. The source changes only after placement succeeds. Four
 * currency items keep their quantity in a data component instead of the stack count, and the
 * amount helpers and merges branch on those four before falling back to the count.
 */
package syvilor.network.grid;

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

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Разделяет стек предмета: указанное количество переносится в целевую ячейку,
 * остаток остаётся в исходном слоте.
 */
public final class ContainerSplit {

    /**
     * Only static helpers live here; the private constructor prevents instances.
     */
    private ContainerSplit() {}

    /**
     * Returns the quantity that splitting works on. For rubles, dollars, euros and the coin item
     * it is the matching data component, or 0 when that component is absent, so a currency stack
     * can have count 1 yet hold, say, 25 000. Every other item uses the plain stack count.
     */
    private static int amountOf(ItemStack s) {
        if (s.is(ModItems.RUB.get()))     return s.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        if (s.is(ModItems.USD.get()))     return s.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        if (s.is(ModItems.EUR.get()))     return s.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        if (s.is(ModItems.BSCOIN.get()))  return s.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
        return s.getCount();
    }


    // ==================== Подготовка разделения ====================

    public static GridItem prepareSplit(PlacedItem source, int takeAmount) {
        // Builds the split item and leaves the source untouched. It returns null when nothing can
        // be split. takeAmount must be positive and strictly below the current amount: with 10 in
        // the source, 1..9 give a new item, while 10 or more give null, as does a source holding 0
        // or 1.
        if (takeAmount <= 0) return null;

        ItemStack srcStk = source.getItem().getStack();
        boolean isRubles     = srcStk.is(ModItems.RUB.get());
        boolean isUsd        = srcStk.is(ModItems.USD.get());
        boolean isEur        = srcStk.is(ModItems.EUR.get());
        boolean isBsCoin     = srcStk.is(ModItems.BSCOIN.get());
        int currentAmount = amountOf(srcStk);

        // Because takeAmount must be below currentAmount, both the split and the remaining source
        // end up with at least 1.
        if (currentAmount <= 1 || takeAmount >= currentAmount) return null;

        // Copying keeps every component of the source and then overwrites only the quantity. A
        // currency copy keeps its stack count and only its amount component becomes takeAmount.
        ItemStack splitStk = srcStk.copy();
        if (isRubles) {
            splitStk.set(ModDataComponents.RUB_AMOUNT.get(), takeAmount);
        } else if (isUsd) {
            splitStk.set(ModDataComponents.USD_AMOUNT.get(), takeAmount);
        } else if (isEur) {
            splitStk.set(ModDataComponents.EUR_AMOUNT.get(), takeAmount);
        } else if (isBsCoin) {
            splitStk.set(ModDataComponents.BS_COIN_AMOUNT.get(), takeAmount);
        } else {
            splitStk.setCount(takeAmount);
        }

        // The split takes the source's current width and height, so a source that is rotated in
        // its grid yields a split with the same footprint.
        return new GridItem(splitStk, source.getItem().getWidth(), source.getItem().getHeight());
    }

    /** Уменьшает стак источника на takeAmount. */
    public static void reduceSource(PlacedItem source, int takeAmount) {
        // Has no bounds check of its own. Callers must already have had prepareSplit return
        // non-null for the same takeAmount, which keeps the result at 1 or more, e.g. 10 - 4
        // leaves 6.
        ItemStack srcStk = source.getItem().getStack();
        boolean isRubles     = srcStk.is(ModItems.RUB.get());
        boolean isUsd        = srcStk.is(ModItems.USD.get());
        boolean isEur        = srcStk.is(ModItems.EUR.get());
        boolean isBsCoin     = srcStk.is(ModItems.BSCOIN.get());
        int currentAmount = amountOf(srcStk);

        // The new value is written into the stack that getStack returns, using the same
        // currency-or-count branch as prepareSplit.
        int newAmount = currentAmount - takeAmount;
        if (isRubles) {
            srcStk.set(ModDataComponents.RUB_AMOUNT.get(), newAmount);
        } else if (isUsd) {
            srcStk.set(ModDataComponents.USD_AMOUNT.get(), newAmount);
        } else if (isEur) {
            srcStk.set(ModDataComponents.EUR_AMOUNT.get(), newAmount);
        } else if (isBsCoin) {
            srcStk.set(ModDataComponents.BS_COIN_AMOUNT.get(), newAmount);
        } else {
            srcStk.setCount(newAmount);
        }
    }

    // ==================== Операция со стэшем ====================

    // Зоны: 1 — разгрузка, 2 — рюкзак, 3 — карманы, 4 — подсумок, иначе — стэш
    public static ItemStack perform(
            ServerPlayer sp,
            CharacterData data,
            GridInventory stashGrid,
            int srcZone, int srcX, int srcY,
            int tgtZone, int tgtX, int tgtY,
            int takeAmount
    ) {
        // Returns null when the split is refused, ItemStack.EMPTY when the drop lands on the
        // source's own cell, and otherwise the stack that was split off. Zone values other than 1
        // to 4 all address stashGrid, for both source and target.
        if (takeAmount <= 0) return null;

        // Рига: подготовка
        GridInventory rigInv = null; ItemStack rigStack = null;
        // An inventory is loaded only if the source or the target names its zone. An empty slot or
        // an item of the wrong class there rejects the whole operation before anything is touched.
        if (srcZone == 1 || tgtZone == 1) {
            EquipmentSlotData slot = data.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (slot == null || slot.isEmpty()) return null;
            rigStack = slot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rig)) return null;
            // The grid is built from the stack's stored data at the rig's grid size. Edits to
            // rigInv reach the rig stack only through the saveInventory call at the end.
            rigInv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), sp.registryAccess());
        }

        // Рюкзак: подготовка
        GridInventory bpInv = null; ItemStack bpStack = null;
        if (srcZone == 2 || tgtZone == 2) {
            EquipmentSlotData slot = data.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return null;
            bpStack = slot.getItem().getItem().getStack();
            if (!(bpStack.getItem() instanceof BackpackItem bp)) return null;
            bpInv = BackpackUtils.getInventory(bpStack, bp.getGridWidth(), bp.getGridHeight(), sp.registryAccess());
        }

        // Подсумок: подготовка
        GridInventory pouchInv = null; ItemStack pouchStack = null;
        if (srcZone == 4 || tgtZone == 4) {
            EquipmentSlotData slot = data.getSlot(EquipmentSlotType.POUCH);
            if (slot == null || slot.isEmpty()) return null;
            pouchStack = slot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouch)) return null;
            pouchInv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), sp.registryAccess());
        }

        // Pockets come from the character data and are not among the save calls at the end.
        PocketInventory pockets = data.getPocketInventory();

        // Найти источник
        PlacedItem source = switch (srcZone) {
            // rigInv, bpInv and pouchInv are non-null in their cases because a srcZone of 1, 2 or
            // 4 forced that inventory to load above.
            case 1  -> rigInv.getItemAt(srcX, srcY);
            case 2  -> bpInv.getItemAt(srcX, srcY);
            // Pockets are four slots addressed by srcX alone; srcY is ignored, and an index
            // outside 0..3 gives no source.
            case 3  -> srcX >= 0 && srcX < 4 ? pockets.getItem(srcX) : null;
            case 4  -> pouchInv.getItemAt(srcX, srcY);
            default -> stashGrid.getItemAt(srcX, srcY);
        };
        if (source == null) return null;

        // Защита: перетаскивание в ту же ячейку того же инвентаря — no-op
        if (srcZone == tgtZone) {
            // For pockets a same-cell drop compares only the slot index. Returning EMPTY instead
            // of null lets callers tell this harmless no-op apart from a refusal.
            if (srcZone == 3) {
                if (srcX == tgtX) return ItemStack.EMPTY;
            } else {
                if (srcX == tgtX && srcY == tgtY) return ItemStack.EMPTY;
            }
        }

        // Подготовить split
        GridItem splitItem = prepareSplit(source, takeAmount);
        // Null here means the amount cannot be split, which is decided before any placement is
        // attempted.
        if (splitItem == null) return null;

        // Попытка разместить в target
        boolean ok;
        // Rig, backpack and pouch targets must respect their layout slots as well as occupancy,
        // while the stash checks occupancy only. The casts repeat the instanceof checks already
        // made on the same stacks while loading.
        switch (tgtZone) {
            case 1 -> {
                ok = placeWithRotateInLayout(rigInv, ((RigItem) rigStack.getItem()).getLayout(), splitItem, tgtX, tgtY);
            }
            case 2 -> {
                ok = placeWithRotateInLayout(bpInv, ((BackpackItem) bpStack.getItem()).getLayout(), splitItem, tgtX, tgtY);
            }
            case 3 -> {
                // Only the slot index tgtX matters for a pocket target.
                ok = placePocket(pockets, splitItem, tgtX);
            }
            case 4 -> {
                ok = placeWithRotateInLayout(pouchInv, ((PouchItem) pouchStack.getItem()).getLayout(), splitItem, tgtX, tgtY);
            }
            default -> {
                ok = placeWithRotate(stashGrid, splitItem, tgtX, tgtY);
            }
        }
        // On failure nothing has been changed. The split is a separate copy, the source is still
        // whole, and the placement helpers restore the item's orientation.
        if (!ok) return null;

        // Уменьшить источник
        reduceSource(source, takeAmount);

        // Сохранить изменённые инвентари
        if (rigInv != null)   RigUtils.saveInventory(rigStack, rigInv, sp.registryAccess());
        // Saving runs after reduceSource. That way a reduced source inside a backpack or pouch,
        // like the rig on the line above, is written into that equipment's item stack along with
        // the newly placed split.
        if (bpInv != null)    BackpackUtils.saveInventory(bpStack, bpInv, sp.registryAccess());
        if (pouchInv != null) PouchUtils.saveInventory(pouchStack, pouchInv, sp.registryAccess());

        // The returned stack is the same one the placed split holds.
        return splitItem.getStack();
    }

    // ==================== Merge операции ====================

    public static boolean mergeRub(PlacedItem source, PlacedItem target, Runnable removeSource) {
        // Entry point for all four currencies. Matching dollar, euro or coin stacks go to their
        // own merge first, and only two ruble stacks merge here. Any other pairing returns false
        // with no change.
        ItemStack srcStk = source.getItem().getStack();
        ItemStack tgtStk = target.getItem().getStack();
        if (srcStk.is(ModItems.USD.get()) && tgtStk.is(ModItems.USD.get()))
            return mergeUsd(source, target, removeSource);
        if (srcStk.is(ModItems.EUR.get()) && tgtStk.is(ModItems.EUR.get()))
            return mergeEur(source, target, removeSource);
        if (srcStk.is(ModItems.BSCOIN.get()) && tgtStk.is(ModItems.BSCOIN.get()))
            return mergeBsCoin(source, target, removeSource);
        if (!srcStk.is(ModItems.RUB.get()) || !tgtStk.is(ModItems.RUB.get())) return false;

        int srcAmount = srcStk.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        int tgtAmount = tgtStk.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        // Rubles cap at 1 000 000 per stack. Target 999 000 and source 5 000 give freeSpace 1 000,
        // so 1 000 moves and 4 000 stays behind. A full target returns false and moves nothing.
        int maxStack = 1_000_000;
        int freeSpace = maxStack - tgtAmount;
        if (freeSpace <= 0) return false;
        int toTransfer = Math.min(freeSpace, srcAmount);
        tgtStk.set(ModDataComponents.RUB_AMOUNT.get(), tgtAmount + toTransfer);
        srcAmount -= toTransfer;
        // When the source is emptied, the caller's removeSource deletes it from wherever it sits;
        // otherwise the leftover amount is written back to it.
        if (srcAmount <= 0) {
            removeSource.run();
        } else {
            srcStk.set(ModDataComponents.RUB_AMOUNT.get(), srcAmount);
        }
        return true;
    }

    /**
     * Same scheme as rubles with a cap of 10 000. For example, 9 500 in the target plus 800 from
     * the source fills the target to 10 000 and leaves 300 in the source.
     */
    public static boolean mergeBsCoin(PlacedItem source, PlacedItem target, Runnable removeSource) {
        ItemStack srcStk = source.getItem().getStack();
        ItemStack tgtStk = target.getItem().getStack();
        if (!srcStk.is(ModItems.BSCOIN.get()) || !tgtStk.is(ModItems.BSCOIN.get())) return false;

        int srcAmount = srcStk.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
        int tgtAmount = tgtStk.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
        int maxStack = 10_000;
        int freeSpace = maxStack - tgtAmount;
        if (freeSpace <= 0) return false;
        int toTransfer = Math.min(freeSpace, srcAmount);
        tgtStk.set(ModDataComponents.BS_COIN_AMOUNT.get(), tgtAmount + toTransfer);
        srcAmount -= toTransfer;
        if (srcAmount <= 0) {
            removeSource.run();
        } else {
            srcStk.set(ModDataComponents.BS_COIN_AMOUNT.get(), srcAmount);
        }
        return true;
    }

    /**
     * Dollars cap at 50 000 per stack. Otherwise it moves amounts and removes an emptied source
     * exactly as the ruble merge does.
     */
    public static boolean mergeUsd(PlacedItem source, PlacedItem target, Runnable removeSource) {
        ItemStack srcStk = source.getItem().getStack();
        ItemStack tgtStk = target.getItem().getStack();
        if (!srcStk.is(ModItems.USD.get()) || !tgtStk.is(ModItems.USD.get())) return false;

        int srcAmount = srcStk.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        int tgtAmount = tgtStk.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        int maxStack = 50_000;
        int freeSpace = maxStack - tgtAmount;
        if (freeSpace <= 0) return false;
        int toTransfer = Math.min(freeSpace, srcAmount);
        tgtStk.set(ModDataComponents.USD_AMOUNT.get(), tgtAmount + toTransfer);
        srcAmount -= toTransfer;
        if (srcAmount <= 0) {
            removeSource.run();
        } else {
            srcStk.set(ModDataComponents.USD_AMOUNT.get(), srcAmount);
        }
        return true;
    }

    /**
     * Euros share the 50 000 cap used for dollars.
     */
    public static boolean mergeEur(PlacedItem source, PlacedItem target, Runnable removeSource) {
        ItemStack srcStk = source.getItem().getStack();
        ItemStack tgtStk = target.getItem().getStack();
        if (!srcStk.is(ModItems.EUR.get()) || !tgtStk.is(ModItems.EUR.get())) return false;

        int srcAmount = srcStk.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        int tgtAmount = tgtStk.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        int maxStack = 50_000;
        int freeSpace = maxStack - tgtAmount;
        if (freeSpace <= 0) return false;
        int toTransfer = Math.min(freeSpace, srcAmount);
        tgtStk.set(ModDataComponents.EUR_AMOUNT.get(), tgtAmount + toTransfer);
        srcAmount -= toTransfer;
        if (srcAmount <= 0) {
            removeSource.run();
        } else {
            srcStk.set(ModDataComponents.EUR_AMOUNT.get(), srcAmount);
        }
        return true;
    }

    /**
     * The only check here is that both stacks are the same item; components are not compared. It
     * then moves plain counts up to the target's max stack size.
     */
    public static boolean mergeAmmo(PlacedItem source, PlacedItem target, Runnable removeSource) {
        ItemStack srcStk = source.getItem().getStack();
        ItemStack tgtStk = target.getItem().getStack();

        if (!srcStk.is(tgtStk.getItem())) return false;
        if (tgtStk.getCount() >= tgtStk.getMaxStackSize()) return false;

        // With a max of 64, a target of 60 and a source of 10, four move and the source keeps 6. A
        // source reaching 0 is removed through the callback.
        int space = tgtStk.getMaxStackSize() - tgtStk.getCount();
        int toTransfer = Math.min(space, srcStk.getCount());
        tgtStk.setCount(tgtStk.getCount() + toTransfer);
        srcStk.setCount(srcStk.getCount() - toTransfer);
        if (srcStk.getCount() <= 0) removeSource.run();
        return true;
    }

    // ==================== Внутренние разместители ====================

    private static boolean placeWithRotate(GridInventory inv, GridItem item, int px, int py) {
        // Tries the anchor (px, py) as given, then once rotated at the same anchor. On success the
        // item keeps whichever orientation fitted. After two failures it rotates back so the
        // caller gets the item unchanged.
        if (inv.canPlace(item, px, py)) {
            inv.placeItem(new PlacedItem(item, px, py));
            return true;
        }
        item.rotate();
        if (inv.canPlace(item, px, py)) {
            inv.placeItem(new PlacedItem(item, px, py));
            return true;
        }
        item.rotate();
        return false;
    }

    /**
     * Like placeWithRotate, but each orientation must also lie entirely inside one layout slot
     * before occupancy is checked.
     */
    private static <T> boolean placeWithRotateInLayout(GridInventory inv, List<T> layout, GridItem item, int px, int py) {
        if (cellFitsInLayout(layout, px, py, item.getWidth(), item.getHeight()) && inv.canPlace(item, px, py)) {
            inv.placeItem(new PlacedItem(item, px, py));
            return true;
        }
        item.rotate();
        if (cellFitsInLayout(layout, px, py, item.getWidth(), item.getHeight()) && inv.canPlace(item, px, py)) {
            inv.placeItem(new PlacedItem(item, px, py));
            return true;
        }
        item.rotate();
        return false;
    }

    /**
     * A pocket takes only a 1x1 item in an empty slot among the four. The item is stored at (0, 0)
     * because the pocket's position is its slot index.
     */
    private static boolean placePocket(PocketInventory pockets, GridItem item, int slotIdx) {
        if (slotIdx < 0 || slotIdx >= 4) return false;
        if (item.getWidth() != 1 || item.getHeight() != 1) return false;
        if (pockets.getItem(slotIdx) != null) return false;
        pockets.setItem(slotIdx, new PlacedItem(item, 0, 0));
        return true;
    }

    // ==================== Операция с контейнером ====================

    // Зоны: 1 — разгрузка, 2 — рюкзак, 3 — карманы, 4 — подсумок, 5 — контейнер
    public static ItemStack performContainer(
            ServerPlayer sp, CharacterData data, GridInventory container,
            int srcZone, int srcX, int srcY,
            int tgtZone, int tgtX, int tgtY,
            int takeAmount
    ) {
        // Follows perform's flow, except that zone 5 is the given container and any unknown zone
        // is rejected instead of falling through to a stash. Each layout is captured next to its
        // inventory so placement can use it without casting.
        if (takeAmount <= 0) return null;

        // Рига: подготовка
        GridInventory rigInv = null; List<RigSlot> rigLayout = null; ItemStack rigStack = null;
        if (srcZone == 1 || tgtZone == 1) {
            EquipmentSlotData slot = data.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (slot == null || slot.isEmpty()) return null;
            rigStack = slot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rig)) return null;
            rigInv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), sp.registryAccess());
            rigLayout = rig.getLayout();
        }

        // Рюкзак: подготовка
        GridInventory bpInv = null; List<BackpackSlot> bpLayout = null; ItemStack bpStack = null;
        if (srcZone == 2 || tgtZone == 2) {
            EquipmentSlotData slot = data.getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return null;
            bpStack = slot.getItem().getItem().getStack();
            if (!(bpStack.getItem() instanceof BackpackItem bp)) return null;
            bpInv = BackpackUtils.getInventory(bpStack, bp.getGridWidth(), bp.getGridHeight(), sp.registryAccess());
            bpLayout = bp.getLayout();
        }

        // Подсумок: подготовка
        GridInventory pouchInv = null; List<PouchSlot> pouchLayout = null; ItemStack pouchStack = null;
        if (srcZone == 4 || tgtZone == 4) {
            EquipmentSlotData slot = data.getSlot(EquipmentSlotType.POUCH);
            if (slot == null || slot.isEmpty()) return null;
            pouchStack = slot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouch)) return null;
            pouchInv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), sp.registryAccess());
            pouchLayout = pouch.getLayout();
        }

        PocketInventory pockets = data.getPocketInventory();

        // Найти источник
        PlacedItem source = switch (srcZone) {
            // Every zone case except pockets reads by (srcX, srcY).
            case 1  -> rigInv.getItemAt(srcX, srcY);
            case 2  -> bpInv.getItemAt(srcX, srcY);
            case 3  -> srcX >= 0 && srcX < 4 ? pockets.getItem(srcX) : null;
            case 4  -> pouchInv.getItemAt(srcX, srcY);
            case 5  -> container.getItemAt(srcX, srcY);
            default -> null;
        };
        if (source == null) return null;

        // Защита: перетаскивание в ту же ячейку того же инвентаря — no-op
        if (srcZone == tgtZone) {
            if (srcZone == 3) {
                if (srcX == tgtX) return ItemStack.EMPTY;
            } else {
                if (srcX == tgtX && srcY == tgtY) return ItemStack.EMPTY;
            }
        }

        // Подготовить split (источник пока не меняется)
        GridItem splitItem = prepareSplit(source, takeAmount);
        if (splitItem == null) return null;

        // Попытка разместить в target
        boolean placed = switch (tgtZone) {
            // Each equipment target places within its layout. A pocket target repeats
            // placePocket's 1x1 requirement before the call.
            case 1  -> rigInv != null   && placeWithRotateInLayout(rigInv, rigLayout, splitItem, tgtX, tgtY);
            case 2  -> bpInv != null    && placeWithRotateInLayout(bpInv, bpLayout, splitItem, tgtX, tgtY);
            case 3  -> splitItem.getWidth() == 1 && splitItem.getHeight() == 1 && placePocket(pockets, splitItem, tgtX);
            case 4  -> pouchInv != null && placeWithRotateInLayout(pouchInv, pouchLayout, splitItem, tgtX, tgtY);
            // The container checks occupancy only, with no layout.
            case 5  -> placeWithRotate(container, splitItem, tgtX, tgtY);
            default -> false;
        };
        // An unknown tgtZone yields false and therefore null, with the source untouched.
        if (!placed) return null;

        // Уменьшить источник
        reduceSource(source, takeAmount);

        // Сохранить изменённые инвентари
        if (rigInv != null)   RigUtils.saveInventory(rigStack, rigInv, sp.registryAccess());
        if (bpInv != null)    BackpackUtils.saveInventory(bpStack, bpInv, sp.registryAccess());
        if (pouchInv != null) PouchUtils.saveInventory(pouchStack, pouchInv, sp.registryAccess());

        return splitItem.getStack();
    }

    // ==================== Поиск свободного места ====================

    private static boolean findAndPlaceInRig(GridInventory inv, List<RigSlot> layout, GridItem item) {
        // Scans rows top to bottom and cells left to right for the first anchor that fits both the
        // rig layout, via RigUtils.fitsInLayout, and occupancy. The scan runs in the current
        // orientation, then again rotated. After a rotated placement the item is rotated once more
        // before returning. After total failure it is turned back to its starting orientation.
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight()) && inv.canPlace(item, x, y)) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    return true;
                }
            }
        }
        item.rotate();
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight()) && inv.canPlace(item, x, y)) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    item.rotate();
                    return true;
                }
            }
        }
        item.rotate();
        return false;
    }

    /**
     * Uses the same two-pass scan as the rig search but checks occupancy first and the layout
     * through cellFitsInLayout.
     */
    private static boolean findAndPlaceInBackpack(GridInventory inv, List<BackpackSlot> layout, GridItem item) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y) && cellFitsInLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    return true;
                }
            }
        }
        item.rotate();
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y) && cellFitsInLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    item.rotate();
                    return true;
                }
            }
        }
        item.rotate();
        return false;
    }

    /**
     * Uses the same two-pass scan for a pouch, with the check order differing between the
     * unrotated and rotated passes.
     */
    private static boolean findAndPlaceInPouch(GridInventory inv, List<PouchSlot> layout, GridItem item) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y) && cellFitsInLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    return true;
                }
            }
        }
        item.rotate();
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (cellFitsInLayout(layout, x, y, item.getWidth(), item.getHeight()) && inv.canPlace(item, x, y)) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    item.rotate();
                    return true;
                }
            }
        }
        item.rotate();
        return false;
    }

    /**
     * Puts the item into the first empty of the four pockets and checks no size, unlike
     * placePocket.
     */
    private static boolean findAndPlaceInPocket(PocketInventory pockets, GridItem item) {
        for (int i = 0; i < 4; i++) {
            if (pockets.getItem(i) == null) {
                pockets.setItem(i, new PlacedItem(item, 0, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * First tries the preferred cell, in both orientations, if it lies inside the grid; a negative
     * preferX, for example, skips straight to the scan. The scan then checks occupancy only, first
     * unrotated and then rotated.
     */
    private static boolean findAndPlaceInContainer(GridInventory inv, GridItem item, int preferX, int preferY) {
        // Сначала пробуем предпочтительную ячейку, затем любую свободную
        if (preferX >= 0 && preferY >= 0 && preferX < inv.getWidth() && preferY < inv.getHeight()
                && placeWithRotate(inv, item, preferX, preferY)) {
            return true;
        }
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    return true;
                }
            }
        }
        item.rotate();
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    inv.placeItem(new PlacedItem(item, x, y));
                    item.rotate();
                    return true;
                }
            }
        }
        item.rotate();
        return false;
    }

    // Проверяет, целиком ли область (sx, sy, w, h) лежит внутри одного из слотов раскладки
    private static <T> boolean cellFitsInLayout(List<T> layout, int sx, int sy, int w, int h) {
        // Returns true only if the area fits wholly inside a single slot, not across two adjacent
        // ones. For a slot at (2,0) of size 2x3, a 1x2 area at (3,1) passes (3≥2, 4≤4, 1≥0, 3≤3),
        // but a 2x1 area at (3,0) fails since 5>4. Unknown element types are skipped, and an empty
        // layout gives false.
        for (T slot : layout) {
            int x;
            int y;
            int sw;
            int sh;
            if (slot instanceof RigSlot rs) {
                x = rs.x();
                y = rs.y();
                sw = rs.width();
                sh = rs.height();
            } else if (slot instanceof BackpackSlot bs) {
                x = bs.x();
                y = bs.y();
                sw = bs.width();
                sh = bs.height();
            } else {
                if (!(slot instanceof PouchSlot ps)) continue;
                x = ps.x();
                y = ps.y();
                sw = ps.width();
                sh = ps.height();
            }
            if (sx >= x && sx + w <= x + sw && sy >= y && sy + h <= y + sh) return true;
        }
        return false;
    }

}
