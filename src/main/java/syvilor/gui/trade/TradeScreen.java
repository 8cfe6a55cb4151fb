/*
 * Draws a full-screen trader window and turns clicks into trade requests. Each frame and each
 * click re-reads the trader list from TraderData and the stash from ClientPlayerData. The screen
 * itself keeps only view state: the trader tab, the mode, the selected offer, the quantity, two
 * scroll offsets and the set of stash items marked for sale. render draws the tabs, the mode
 * buttons and the loyalty level, then either the buy list or the sell summary, then the stash
 * grid. mouseClicked hit-tests the same constants in the same places. Trades leave only through
 * buy and sell, and each sends one ExecuteTradePayload.
 */
package syvilor.gui.trade;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ExtractionClientData;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.trade.TradeMenu;
import syvilor.items.ammo.AmmoItem;
import syvilor.network.trade.ExecuteTradePayload;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Trader screen: trader tabs, the selected trader's offers on the left, the stash on the right.
 * BUY sends the chosen offer index (with a quantity for ammo); SELL sends the stash cells of the
 * selected items. The server re-checks everything and syncs the stash back.
 */
public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    /**
     * Chooses which left panel is drawn and which click areas respond; stash cells can be toggled
     * only in SELL.
     */
    private enum Mode { BUY, SELL }

    /**
     * Tabs form one row with a 4-pixel gap, so tab i starts at TAB_X + i * 104; render and
     * mouseClicked both use this formula.
     */
    private static final int TAB_X = 30;
    private static final int TAB_Y = 30;
    private static final int TAB_W = 100;
    private static final int TAB_H = 20;

    private static final int MODE_Y = 58;
    /**
     * The offer list is LIST_ROWS rows of ROW_H pixels, 15 * 22 = 330 tall; each row is filled 2
     * pixels short, which leaves a dark line between rows.
     */
    private static final int LIST_X = 30;
    private static final int LIST_Y = 86;
    private static final int LIST_W = 550;
    private static final int ROW_H = 22;
    private static final int LIST_ROWS = 15;

    /** Quantity box and the action button under the offer list. */
    private static final int FOOTER_Y = LIST_Y + LIST_ROWS * ROW_H + 10;
    /**
     * FOOTER_Y works out to 86 + 330 + 10 = 426; the action button spans 480 to 580, ending at the
     * list's right edge (30 + 550).
     */
    private static final int BUTTON_X = 480;
    private static final int BUTTON_W = 100;

    /** Stash grid, at the stash screen's position. */
    private static final int STASH_X = 605;
    /**
     * STASH_ROWS cells of SLOT pixels give a 450-pixel window; taller stashes are reached through
     * stashScroll.
     */
    private static final int STASH_Y = 60;
    private static final int SLOT = 30;
    private static final int STASH_ROWS = 15;

    /**
     * Caps the + button; the - button never takes quantity below 1.
     */
    private static final int MAX_AMMO_QUANTITY = 999;

    /**
     * traderIndex indexes TraderData.getAll(), selectedOffer indexes the current trader's sells
     * with -1 for none, and the two scroll fields hold the first visible row.
     */
    private int traderIndex = 0;
    private Mode mode = Mode.BUY;
    private int selectedOffer = -1;
    private int quantity = 1;
    private int listScroll = 0;
    private int stashScroll = 0;
    /** Selected stash items to sell; cleared when the trader or mode changes. */
    private final Set<PlacedItem> selling = new LinkedHashSet<>();

    public TradeScreen(TradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Returns null only when there are no traders; otherwise clamps traderIndex to the last
     * trader, so a shorter list after a rebuild still yields a trader.
     */
    private TraderData.Trader trader() {
        List<TraderData.Trader> all = TraderData.getAll();
        if (all.isEmpty()) return null;
        return all.get(Math.min(traderIndex, all.size() - 1));
    }

    /**
     * The player's loyalty level with a trader: the lower of the level from player level and the
     * level from reputation, the same rule the server checks offers against.
     */
    private static int traderLevel(TraderData.Trader trader) {
        // Each met requirement raises the level by one, and the first unmet one stops the loop:
        // with levelReq {15, 26, 36} and player level 30, i=0 gives 2, i=1 gives 3, i=2 fails, so
        // fromXp is 3.
        int fromXp = 1;
        int[] levelReq = trader.levelReq();
        // Bounding i by maxLevel - 1 keeps fromXp at or below maxLevel even when levelReq has more
        // entries.
        for (int i = 0; i < levelReq.length && i < trader.maxLevel() - 1; i++) {
            if (ExtractionClientData.playerLevel >= levelReq[i]) fromXp = i + 2;
            else break;
        }
        // A trader with no synced reputation counts as 0.0.
        float rep = ExtractionClientData.traderReputations.getOrDefault(trader.id(), 0.0f);
        int fromRep = TraderReputationData.levelFromRep(rep, trader.repReq());
        // The outer min with maxLevel also caps whatever levelFromRep returns.
        return Math.min(Math.min(fromXp, fromRep), trader.maxLevel());
    }

    /**
     * Linear scan by item identity where the first match wins. Null means this trader does not buy
     * the item; SELL mode then darkens it and refuses to select it.
     */
    private static TraderData.Offer buyOffer(TraderData.Trader trader, ItemStack stack) {
        for (TraderData.Offer o : trader.buys()) {
            if (stack.getItem() == o.item().get()) return o;
        }
        return null;
    }

    // ==================== RENDER ====================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn directly and super.render is never called, so the container's
        // slots, tooltips and carried item are not drawn.
        renderBg(g, partialTick, mouseX, mouseY);
        TraderData.Trader trader = trader();
        // With no traders, only the background and title appear.
        if (trader == null) return;

        List<TraderData.Trader> all = TraderData.getAll();
        for (int i = 0; i < all.size(); i++) {
            int x = TAB_X + i * (TAB_W + 4);
            g.fill(x, TAB_Y, x + TAB_W, TAB_Y + TAB_H, i == traderIndex ? 0xFF4D554C : 0xFF1A211B);
            g.drawCenteredString(font, all.get(i).name(), x + TAB_W / 2, TAB_Y + 6, 0xFFD9DED6);
        }
        drawButton(g, LIST_X, MODE_Y, "BUY", mode == Mode.BUY);
        drawButton(g, LIST_X + BUTTON_W + 4, MODE_Y, "SELL", mode == Mode.SELL);
        // The effective loyalty level is shown against the trader's cap.
        g.drawString(font, "LL " + traderLevel(trader) + " / " + trader.maxLevel(), LIST_X + 2 * BUTTON_W + 20, MODE_Y + 6, 0xFF9CA3AF);

        if (mode == Mode.BUY) renderBuyList(g, trader, mouseX, mouseY);
        else renderSellSummary(g, trader);
        renderStash(g, trader, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(0, 0, width, height, 0xF00B0E0B);
        g.drawString(font, title, 12, 8, 0xFFD9DED6);
    }

    private void renderBuyList(GuiGraphics g, TraderData.Trader trader, int mouseX, int mouseY) {
        List<TraderData.Offer> sells = trader.sells();
        int level = traderLevel(trader);
        // Shows at most LIST_ROWS offers starting at listScroll. Locked offers, whose minLevel is
        // above the player's level, stay listed and clickable, with a dimmed name and a red level
        // tag.
        for (int row = 0; row < LIST_ROWS && row + listScroll < sells.size(); row++) {
            int index = row + listScroll;
            TraderData.Offer offer = sells.get(index);
            int y = LIST_Y + row * ROW_H;
            boolean locked = offer.minLevel() > level;
            int bg = index == selectedOffer ? 0xFF3A4A38 : (row % 2 == 0 ? 0xCC141814 : 0xCC181C18);
            g.fill(LIST_X, y, LIST_X + LIST_W, y + ROW_H - 2, bg);
            // A fresh single-item stack is made every frame only for the icon and the name.
            ItemStack stack = offer.createStack();
            g.renderItem(stack, LIST_X + 2, y + 2);
            g.drawString(font, stack.getHoverName().getString(), LIST_X + 24, y + 6, locked ? 0xFF5A6472 : 0xFFD9DED6);
            String price = offer.priceRubles() + " " + offer.currency().name();
            // The price is right-aligned to end 80 pixels before the list edge, which leaves room
            // for the LL tag drawn at LIST_W - 40.
            g.drawString(font, price, LIST_X + LIST_W - 80 - font.width(price), y + 6, 0xFFFFB21A);
            g.drawString(font, "LL" + offer.minLevel(), LIST_X + LIST_W - 40, y + 6, locked ? 0xFFAA4444 : 0xFF8A9288);
        }

        // The footer is drawn only while selectedOffer is in range; every reset sets it to -1.
        if (selectedOffer >= 0 && selectedOffer < sells.size()) {
            TraderData.Offer offer = sells.get(selectedOffer);
            if (isAmmo(offer)) {
                g.fill(LIST_X, FOOTER_Y, LIST_X + 20, FOOTER_Y + 20, 0xFF333333);
                g.drawCenteredString(font, "-", LIST_X + 10, FOOTER_Y + 6, 0xFFFFFFFF);
                g.drawCenteredString(font, String.valueOf(quantity), LIST_X + 45, FOOTER_Y + 6, 0xFF99CCFF);
                g.fill(LIST_X + 70, FOOTER_Y, LIST_X + 90, FOOTER_Y + 20, 0xFF333333);
                g.drawCenteredString(font, "+", LIST_X + 80, FOOTER_Y + 6, 0xFFFFFFFF);
            }
            // Ammo multiplies the unit price by the quantity, so 30 rounds at 90 show 2700; any
            // other offer is one unit.
            int total = offer.priceRubles() * (isAmmo(offer) ? quantity : 1);
            g.drawString(font, "Total: " + total + " " + offer.currency().name(), LIST_X + 110, FOOTER_Y + 6, 0xFFFFB21A);
        }
        drawButton(g, BUTTON_X, FOOTER_Y, "BUY", false);
    }

    private void renderSellSummary(GuiGraphics g, TraderData.Trader trader) {
        int y = LIST_Y;
        int total = 0;
        // A LinkedHashSet keeps insertion order, so rows list items in the order they were
        // clicked.
        for (PlacedItem item : selling) {
            ItemStack stack = item.getItem().getStack();
            TraderData.Offer offer = buyOffer(trader, stack);
            // Items the trader does not buy are skipped. Selections are cleared on trader change
            // and only buyable items can be added, so this normally skips nothing.
            if (offer == null) continue;
            total += offer.priceRubles();
            // Rows stop being drawn before they reach the footer, but the total still counts every
            // selected item.
            if (y < FOOTER_Y - ROW_H) {
                g.drawString(font, stack.getHoverName().getString(), LIST_X + 4, y + 6, 0xFFD9DED6);
                String price = offer.priceRubles() + " " + offer.currency().name();
                g.drawString(font, price, LIST_X + LIST_W - 4 - font.width(price), y + 6, 0xFFFFB21A);
                y += ROW_H;
            }
        }
        // The sum uses listed buy prices; the payout itself comes from the server.
        g.drawString(font, "Up to " + total + " (worn items pay less)", LIST_X + 4, FOOTER_Y + 6, 0xFFFFB21A);
        drawButton(g, BUTTON_X, FOOTER_Y, "SELL", false);
    }

    private void renderStash(GuiGraphics g, TraderData.Trader trader, int mouseX, int mouseY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        StashRenderer.drawSlotLabel(g, font, "STASH", STASH_X, STASH_Y, stash.getWidth() * SLOT);
        // y is a screen row and y + stashScroll is the stash row, so empty cells are drawn only
        // for visible rows that exist.
        for (int y = 0; y < STASH_ROWS && y + stashScroll < stash.getHeight(); y++) {
            for (int x = 0; x < stash.getWidth(); x++) {
                StashRenderer.drawSlot(g, STASH_X + x * SLOT, STASH_Y + y * SLOT, SLOT, SLOT);
            }
        }
        for (PlacedItem item : stash.getItems()) {
            int py = STASH_Y + (item.getGridY() - stashScroll) * SLOT;
            int h = item.getItem().getHeight() * SLOT;
            // Items crossing the top or bottom of the window are skipped, not clipped. For
            // example, a 2-tall item whose top row is one above stashScroll is hidden entirely.
            if (py < STASH_Y || py + h > STASH_Y + STASH_ROWS * SLOT) continue;
            int px = STASH_X + item.getGridX() * SLOT;
            int w = item.getItem().getWidth() * SLOT;
            boolean hovered = mouseX >= px && mouseX < px + w && mouseY >= py && mouseY < py + h;
            StashRenderer.renderInventoryItem(g, item, px, py, w, h, "STASH", -1, hovered);
            // In SELL mode, items this trader will not buy get a translucent dark overlay.
            if (mode == Mode.SELL && buyOffer(trader, item.getItem().getStack()) == null) {
                g.fill(px, py, px + w, py + h, 0x88000000);
            }
            if (selling.contains(item)) {
                g.renderOutline(px, py, w, h, 0xFFFFB21A);
            }
        }
    }

    private void drawButton(GuiGraphics g, int x, int y, String label, boolean active) {
        g.fill(x, y, x + BUTTON_W, y + 20, active ? 0xFF4D554C : 0xFF2A302A);
        g.drawCenteredString(font, label, x + BUTTON_W / 2, y + 6, 0xFFD9DED6);
    }

    private static boolean isAmmo(TraderData.Offer offer) {
        return offer.item().get() instanceof AmmoItem;
    }

    /**
     * A half-open test, so a point on the right or bottom edge falls outside.
     */
    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ==================== INPUT ====================

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        TraderData.Trader trader = trader();
        // Non-left clicks, or clicks on a screen with no traders, go to default handling.
        if (trader == null || button != 0) return super.mouseClicked(mouseX, mouseY, button);

        List<TraderData.Trader> all = TraderData.getAll();
        // Checks run in a fixed order: tabs, mode buttons, then the mode's own areas. The first
        // hit consumes the click.
        for (int i = 0; i < all.size(); i++) {
            if (over(mouseX, mouseY, TAB_X + i * (TAB_W + 4), TAB_Y, TAB_W, TAB_H)) {
                traderIndex = i;
                resetSelection();
                return true;
            }
        }
        if (over(mouseX, mouseY, LIST_X, MODE_Y, BUTTON_W, 20)) {
            mode = Mode.BUY;
            resetSelection();
            return true;
        }
        if (over(mouseX, mouseY, LIST_X + BUTTON_W + 4, MODE_Y, BUTTON_W, 20)) {
            mode = Mode.SELL;
            resetSelection();
            return true;
        }

        if (mode == Mode.BUY) {
            if (over(mouseX, mouseY, LIST_X, LIST_Y, LIST_W, LIST_ROWS * ROW_H)) {
                // Row from mouse y: at mouseY 130 with listScroll 0, (130 - 86) / 22 = 2, the
                // third offer. A click below the last offer is still consumed but selects nothing.
                int index = (int) ((mouseY - LIST_Y) / ROW_H) + listScroll;
                if (index < trader.sells().size()) {
                    selectedOffer = index;
                    quantity = 1;
                }
                return true;
            }
            // The -/+ boxes respond in BUY mode whatever the selected offer is; buy reads quantity
            // only for ammo.
            if (over(mouseX, mouseY, LIST_X, FOOTER_Y, 20, 20)) {
                quantity = Math.max(1, quantity - 1);
                return true;
            }
            if (over(mouseX, mouseY, LIST_X + 70, FOOTER_Y, 20, 20)) {
                quantity = Math.min(MAX_AMMO_QUANTITY, quantity + 1);
                return true;
            }
            if (over(mouseX, mouseY, BUTTON_X, FOOTER_Y, BUTTON_W, 20)) {
                buy(trader);
                return true;
            }
        } else {
            if (over(mouseX, mouseY, BUTTON_X, FOOTER_Y, BUTTON_W, 20)) {
                sell(trader);
                return true;
            }
            GridInventory stash = ClientPlayerData.getStash().getStash();
            // The hit box covers only visible rows. The cursor's cell is turned back into a stash
            // row by adding stashScroll before getItemAt.
            if (over(mouseX, mouseY, STASH_X, STASH_Y, stash.getWidth() * SLOT, STASH_ROWS * SLOT)) {
                PlacedItem item = stash.getItemAt((int) ((mouseX - STASH_X) / SLOT),
                        (int) ((mouseY - STASH_Y) / SLOT) + stashScroll);
                if (item != null && buyOffer(trader, item.getItem().getStack()) != null) {
                    // Toggles the item: if remove finds nothing to remove, the item is added.
                    if (!selling.remove(item)) selling.add(item);
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void buy(TraderData.Trader trader) {
        // Out-of-range or locked selections send nothing.
        if (selectedOffer < 0 || selectedOffer >= trader.sells().size()) return;
        TraderData.Offer offer = trader.sells().get(selectedOffer);
        if (offer.minLevel() > traderLevel(trader)) return;
        int qty = isAmmo(offer) ? quantity : 1;
        // The payload holds the trader id, true for a purchase, the offer's position in this
        // client's sells list, the quantity and no positions.
        PacketDistributor.sendToServer(new ExecuteTradePayload(trader.id(), true, selectedOffer, qty, List.of()));
    }

    /** Sends each selected item's top-left cell; the server prices and removes them. */
    private void sell(TraderData.Trader trader) {
        if (selling.isEmpty()) return;
        List<int[]> positions = new ArrayList<>();
        for (PlacedItem item : selling) {
            // Each sold item is identified only by its grid column and row.
            positions.add(new int[]{item.getGridX(), item.getGridY()});
        }
        // false marks a sale; the offer index -1 and quantity 1 are the same for every sale.
        PacketDistributor.sendToServer(new ExecuteTradePayload(trader.id(), false, -1, 1, positions));
        // Clearing right after sending removes the outlines without waiting for the stash to sync
        // back.
        selling.clear();
    }

    /**
     * Used by tab and mode switches; stashScroll is kept so the stash view does not jump.
     */
    private void resetSelection() {
        selectedOffer = -1;
        quantity = 1;
        listScroll = 0;
        selling.clear();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        TraderData.Trader trader = trader();
        if (trader == null) return false;
        // One row per notch: positive scrollY gives -1 (up), negative gives +1, and zero moves
        // nothing.
        int step = (int) -Math.signum(scrollY);
        // The screen splits at STASH_X. The right side scrolls the stash; the left side scrolls
        // the offer list, and only in BUY mode.
        if (mouseX >= STASH_X) {
            // A stash 20 rows tall with 15 visible allows stashScroll from 0 to 5; a shorter stash
            // pins it at 0.
            int max = Math.max(0, ClientPlayerData.getStash().getStash().getHeight() - STASH_ROWS);
            stashScroll = Math.max(0, Math.min(max, stashScroll + step));
        } else if (mode == Mode.BUY) {
            int max = Math.max(0, trader.sells().size() - LIST_ROWS);
            listScroll = Math.max(0, Math.min(max, listScroll + step));
        }
        // The scroll is consumed whenever a trader exists, even if nothing moved.
        return true;
    }
}
