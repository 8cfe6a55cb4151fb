package syvilor.network.stash;

import syvilor.attachments.ModAttachments;
import syvilor.flea.FleaCategory;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side auto-stow for the persistent stash.
 *
 * <p>Strategy — clear, reinsert in a deterministic order, never silently
 * delete an item. The natural-orientation pass plus rotate-on-fail handles
 * the common case; if a single item still cannot be placed the operation
 * aborts and restores the previous placement from an NBT snapshot.</p>
 *
 * <p>Sort key (priority order):
 * <ol>
 *   <li>Largest footprint first ({@code w*h}).</li>
 *   <li>Natural orientation height descending.</li>
 *   <li>{@link FleaCategory} name ascending — same kinds of items get
 *       grouped together.</li>
 *   <li>Item id ascending — deterministic tie-breaker.</li>
 * </ol>
 * </p>
 */
public final class SortStashPacketHandler {

    private SortStashPacketHandler() {}

    public static void handle(SortStashPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player)) return;

            StashData stash = player.getData(ModAttachments.STASH.get());
            if (stash == null) return;

            GridInventory gridInv = stash.getStash();
            // Counted before sorting. A successful sort keeps the same items, so the message
            // reports this number.
            int itemCount = gridInv.getItems().size();

            boolean ok = sort(gridInv, player);
            if (ok) {
                // Full resync only on success. On failure the layout is restored from the backup,
                // so nothing is sent.
                StashSync.sendFull(player, stash);
                player.sendSystemMessage(Component.translatable(
                        "message.syvilor.stash.sorted", itemCount));
            } else {
                player.sendSystemMessage(Component.translatable(
                        "message.syvilor.stash.sort_failed"));
            }
        });
    }

    /**
     * Re-pack the stash in-place. Returns {@code false} if there are fewer
     * than two items or if any item could not be re-placed — in the latter
     * case the previous layout is restored from the NBT snapshot.
     */
    private static boolean sort(GridInventory grid, ServerPlayer player) {
        List<PlacedItem> snapshot = new ArrayList<>(grid.getItems());
        // An empty or single-item stash reports failure, so the player sees the sort_failed
        // message.
        if (snapshot.size() < 2) return false;

        // Save full layout for rollback in case any item fails to place.
        CompoundTag backup = grid.saveNBT(player.registryAccess());

        List<GridItem> items = new ArrayList<>();
        for (PlacedItem p : snapshot) items.add(p.getItem());

        // Negated keys sort descending. A 2x3 item (6) goes before a 2x2 (4); ties go to the
        // taller natural height, then category, then item id.
        items.sort(Comparator
                .comparingInt((GridItem it) -> -footprint(it))
                .thenComparingInt(it -> -naturalHeight(it))
                .thenComparing(SortStashPacketHandler::categoryOf)
                .thenComparing(SortStashPacketHandler::itemId));

        // Emptied first so every item is placed again from scratch; addItem chooses each position.
        grid.clear();
        for (GridItem it : items) {
            if (!place(grid, it)) {
                // Roll back to the saved layout so we never destroy items.
                grid.clear();
                grid.loadNBT(backup, player.registryAccess());
                return false;
            }
        }
        return true;
    }

    /** Try natural orientation first, then rotated. Returns false if both fail. */
    private static boolean place(GridInventory grid, GridItem item) {
        // Try natural orientation first.
        if (item.isRotated()) item.rotate();
        if (grid.addItem(item)) return true;
        // Fallback: rotate and try again.
        item.rotate();
        if (grid.addItem(item)) return true;
        // Back to natural orientation.
        item.rotate();
        // Restores natural orientation before reporting failure.
        return false;
    }

    /**
     * The same in either orientation, so rotation never changes this key.
     */
    private static int footprint(GridItem item) {
        return item.getWidth() * item.getHeight();
    }

    /**
     * Rotation swaps width and height, so a rotated item's current width is its natural height.
     */
    private static int naturalHeight(GridItem item) {
        return item.isRotated() ? item.getWidth() : item.getHeight();
    }

    private static String categoryOf(GridItem item) {
        return FleaCategory.of(item.getStack()).name();
    }

    private static String itemId(GridItem item) {
        // Namespaced id string. It makes the order total for equal-sized items in one category.
        return BuiltInRegistries.ITEM.getKey(item.getStack().getItem()).toString();
    }
}
