/*
 * Draws the stash screen's slots, labels and item tiles and picks the ghost colour shown while
 * dragging. The pocket row geometry is exposed through getPocketsY and pocketSlotX so that
 * hit-testing uses the same coordinates as drawing. Each item tile is drawn in layers: a
 * background and outline, then the scaled icon, then text lifted in front of it, and last the
 * eating progress ring when ClientEatingState marks this exact item as active.
 */
package syvilor.gui.stash.render;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.eating.ClientEatingState;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.WeaponModItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/**
 * Shared drawing helpers for the stash screen and the screens that copy its look (admin views,
 * quick-use bar, eating/search overlays). The pocket row position lives here, so InputHelper and
 * StashHoverDetector hit-test the same slots that are drawn.
 */
public class StashRenderer {

    /** Pocket row: 7 slots of 30 px with a 2 px gap, in the left column under the weapon slots. */
    private static final int POCKETS_X = 40;
    private static final int POCKETS_Y = 410;
    private static final int POCKET_SIZE = 30;
    private static final int POCKET_GAP = 2;

    private static final int SLOT_BG = 0xCC181818;
    private static final int SLOT_BORDER = 0xFF444444;
    private static final int ITEM_BG = 0x55303A30;
    private static final int ITEM_BG_HOVER = 0x8850604F;
    private static final int ITEM_BORDER = 0xFF5A6458;
    private static final int TEXT = 0xFFD9DED6;
    private static final int COUNT_TEXT = 0xFFFFFFFF;

    /** Ghost colours: a mod that fits the host, a mod that does not, free cells, blocked cells. */
    private static final int MOD_FITS = 0x6633AAFF;
    private static final int MOD_NO_FIT = 0x55FF8800;
    private static final int CAN_PLACE = 0x3300FF00;
    private static final int CANNOT_PLACE = 0x55FF0000;

    public static int getPocketsY() {
        return POCKETS_Y;
    }

    /**
     * Each slot advances 32 px (30 size plus 2 gap). For example, index 3 gives 40 + 3 * 32 = 136;
     * nothing limits index to the seven slots.
     */
    public static int pocketSlotX(int index) {
        return POCKETS_X + index * (POCKET_SIZE + POCKET_GAP);
    }

    /**
     * Ghost colour for a weapon mod held over an item. Blue when the target has a free slot that
     * accepts the mod, orange when it is a host that does not; anything else falls back to the
     * plain placement colours.
     */
    public static int resolveHighlightColor(PlacedItem dragged, PlacedItem target, boolean canPlace) {
        // Only a dragged WeaponModItem gets the mod colours; any other drag, or a null target,
        // goes straight to the placement colours.
        if (dragged != null && target != null
                && dragged.getItem().getStack().getItem() instanceof WeaponModItem) {
            ItemStack hostStack = target.getItem().getStack();
            // A null host means the target cannot take mods at all, so it also falls through to
            // the placement colours rather than showing orange.
            ModHost host = ModHost.of(hostStack);
            if (host != null) {
                ItemStack modStack = dragged.getItem().getStack();
                // Returns on the first slot that is both empty and accepts the mod. A compatible
                // slot that is already occupied does not count, so a full host shows orange.
                for (String slot : host.getModSlots()) {
                    if (host.getInstalledModStack(hostStack, slot).isEmpty()
                            && host.canInstallMod(hostStack, slot, modStack)) {
                        return MOD_FITS;
                    }
                }
                // This is also reached by a host with no mod slots.
                return MOD_NO_FIT;
            }
        }
        return canPlace ? CAN_PLACE : CANNOT_PLACE;
    }

    /** Empty slot box: dark fill with a top/left border line. */
    public static void drawSlot(GuiGraphics g, int x, int y, int w, int h) {
        // Only the top and left edges get a border line; the right and bottom edges stay the plain
        // fill colour.
        g.fill(x, y, x + w, y + h, SLOT_BG);
        g.fill(x, y, x + w, y + 1, SLOT_BORDER);
        g.fill(x, y, x + 1, y + h, SLOT_BORDER);
    }

    /** Label strip drawn just above a slot or grid starting at (x, y), spanning w pixels. */
    public static void drawSlotLabel(GuiGraphics g, Font font, String label, int x, int y, int w) {
        // The strip covers the 11 rows from y - 12 to y - 2, so it ends one pixel above the slot.
        // The text starts 2 px below the strip's top.
        g.fill(x, y - 12, x + w, y - 1, 0xDD1A211B);
        g.drawString(font, label, x + 3, y - 10, TEXT, false);
    }

    public static void renderInventoryItem(GuiGraphics g, PlacedItem item, int x, int y, int w, int h,
                                           String source, int pocketIdx, boolean hovered) {
        renderInventoryItem(g, item, x, y, w, h, source, pocketIdx, hovered, null);
    }

    /**
     * Draws one item filling the box (x, y, w, h): tinted background, the icon scaled to fit and
     * centred, its short name top-right and its count or money amount bottom-right. source and
     * pocketIdx locate the item (as ClientEatingState stores it), so the item being eaten gets the
     * progress ring. slotType is non-null for equipped items, which get no count text.
     */
    public static void renderInventoryItem(GuiGraphics g, PlacedItem item, int x, int y, int w, int h,
                                           String source, int pocketIdx, boolean hovered,
                                           EquipmentSlotType slotType) {
        // A null item or an empty stack draws nothing, not even the background.
        if (item == null) return;
        ItemStack stack = item.getItem().getStack();
        if (stack.isEmpty()) return;
        Font font = Minecraft.getInstance().font;

        // The fill is inset by 1 px on each side so that it does not paint over the outline drawn
        // next.
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hovered ? ITEM_BG_HOVER : ITEM_BG);
        g.renderOutline(x, y, w, h, ITEM_BORDER);

        // Vanilla icons are 16 px; scale to the smaller side of the box, leaving a 2 px margin.
        float scale = Math.max(0.5F, (Math.min(w, h) - 4) / 16.0F);
        PoseStack pose = g.pose();
        pose.pushPose();
        // Offsets the 16 px icon by half its scaled size so that it sits centred in the box.
        pose.translate(x + w / 2.0F - 8 * scale, y + h / 2.0F - 8 * scale, 0);
        pose.scale(scale, scale, 1);
        g.renderItem(stack, 0, 0);
        pose.popPose();

        pose.pushPose();
        // The text is pushed forward in depth so that it draws in front of the item icon rather
        // than being hidden behind it.
        pose.translate(0, 0, 200);
        String name = ItemShortNameRegistry.getShortName(stack);
        if (name != null && !name.isEmpty()) {
            g.drawString(font, name, x + w - 2 - font.width(name), y + 2, TEXT, true);
        }
        if (slotType == null) {
            String count = countText(stack);
            if (count != null) {
                g.drawString(font, count, x + w - 2 - font.width(count), y + h - 10, COUNT_TEXT, true);
            }
        }
        pose.popPose();

        // Passing a null source skips the eating check entirely, for callers whose items cannot be
        // eaten.
        if (source != null && ClientEatingState.isActiveItem(source, item.getGridX(), item.getGridY(), pocketIdx)) {
            renderEatingOverlay(g, x + w / 2, y + h / 2, ClientEatingState.getProgress());
        }
    }

    /** Money stacks show their stored amount, other stacks their count when above one. */
    private static String countText(ItemStack stack) {
        // Money stacks always show their stored amount, even when it is 0 or 1. A missing
        // component reads as 0.
        if (stack.is(ModItems.RUB.get())) return String.valueOf(stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0));
        if (stack.is(ModItems.USD.get())) return String.valueOf(stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0));
        if (stack.is(ModItems.EUR.get())) return String.valueOf(stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0));
        if (stack.is(ModItems.BSCOIN.get())) return String.valueOf(stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0));
        // A count of 1 returns null, so no count text is drawn.
        return stack.getCount() > 1 ? String.valueOf(stack.getCount()) : null;
    }

    /**
     * Progress ring centred on (cx, cy): 24 blocks around a 12 px radius, lit clockwise from the
     * top up to progress (0..1).
     */
    public static void renderEatingOverlay(GuiGraphics g, int cx, int cy, float progress) {
        final int segments = 24;
        final int radius = 12;
        // The clamp keeps lit within 0..24. For example, progress 0.5 lights 12 blocks, while 0.02
        // rounds to 0 lit blocks.
        int lit = Math.round(Math.max(0F, Math.min(1F, progress)) * segments);
        // The backdrop reaches 4 px past the radius on each side, a 32 x 32 square around the
        // centre.
        g.fill(cx - radius - 4, cy - radius - 4, cx + radius + 4, cy + radius + 4, 0x88000000);
        for (int i = 0; i < segments; i++) {
            // Subtracting π/2 puts block 0 at the top. Screen y grows downward, so increasing
            // angles run clockwise.
            double angle = Math.PI * 2 * i / segments - Math.PI / 2;
            int sx = cx + (int) Math.round(Math.cos(angle) * radius);
            int sy = cy + (int) Math.round(Math.sin(angle) * radius);
            // Each block is a 4 x 4 square centred on its point on the ring.
            g.fill(sx - 2, sy - 2, sx + 2, sy + 2, i < lit ? 0xFFFFB21A : 0xFF3A3A3A);
        }
    }
}
