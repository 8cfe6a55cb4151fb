/*
 * Draws the hub's trade screen each frame: a trader sidebar, BUY/SELL/BARTER tabs, and the list
 * and footer of the current mode. The hits list is rebuilt on every render, so clicks match what
 * was last drawn. The trader is held as an index into TraderData.getAll(), and any change of
 * trader or mode goes through reset, so no row, quantity, scroll or sell selection carries over.
 * Level gates, prices and barter input matching are computed here from ExtractionClientData and
 * the client stash only to decide what to show and enable. The exchange itself is a payload to the
 * server, and the panel never edits the stash. init must be called before render.
 */
package syvilor.client.screen.hub.panels;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.tool.DogtagItem;
import syvilor.network.trade.ExecuteBarterPayload;
import syvilor.network.trade.ExecuteTradePayload;
import syvilor.trade.BarterConfigManager;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hub Trade nav: trader list, then BUY (the trader's sell table), SELL (stash items the trader
 * buys) and BARTER (offers from {@link BarterConfigManager}). Requests go out as
 * {@link ExecuteTradePayload} / {@link ExecuteBarterPayload} naming stash cells; the server checks
 * everything again and syncs the stash back.
 */
public final class HubTradePanel implements HubContentPanel {

    /**
     * Declaration order sets the tab order, and the enum name is the tab label.
     */
    private enum Mode { BUY, SELL, BARTER }

    private static final int MARGIN = 16;
    private static final int SIDEBAR_W = 150;
    /**
     * Rows are drawn and hit-tested at ROW_H - 2, leaving a 2 px gap between rows.
     */
    private static final int ROW_H = 24;
    private static final int TAB_H = 22;
    /**
     * Height reserved under the list for the quantity, total and action button.
     */
    private static final int FOOTER_H = 40;
    /** Same cap the server applies to ammo bought in one go. */
    private static final int MAX_AMMO_QUANTITY = 999;

    private static final int PANEL       = 0xCC10140F;
    private static final int ROW_BG      = 0x8810140F;
    private static final int ROW_HOVER   = 0xDD1A1F1A;
    private static final int BORDER      = 0x443B3C37;
    private static final int ACCENT_GOLD = 0xFFE0A04A;
    private static final int GREEN       = 0xFF7AB06A;
    private static final int RED         = 0xFFB64437;
    private static final int TEXT        = 0xFFE8E8E8;
    private static final int MUTED       = 0xFF6F766B;

    /**
     * Rebuilt on every render; mouseClicked runs the first Hit added whose rectangle contains the
     * point.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Half-open rectangle: the right and bottom edges are outside it.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private SafeZoneHubScreen host;
    /**
     * May point past the end of the trader list; trader() clamps it when read.
     */
    private int traderIndex;
    private Mode mode = Mode.BUY;
    /** Row in the current list (sell table index for BUY, barter offer index for BARTER). */
    private int selectedRow = -1;
    /**
     * Only read for ammo offers; other buys always send a quantity of 1.
     */
    private int quantity = 1;
    /**
     * Shared by all three modes; each mode's render clamps it to its own list.
     */
    private int scroll;
    /** Stash items picked for selling; cleared when the trader or mode changes. */
    private final Set<PlacedItem> selling = new LinkedHashSet<>();

    @Override public HubNavTab tab() { return HubNavTab.TRADE; }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    private TraderData.Trader trader() {
        List<TraderData.Trader> all = TraderData.getAll();
        if (all.isEmpty()) return null;
        // With 3 traders and traderIndex 5 this returns the last trader; an empty list returns
        // null.
        return all.get(Math.min(traderIndex, all.size() - 1));
    }

    /**
     * The lower of the loyalty level from player level and the one from trader reputation, the
     * rule the server checks offers against.
     */
    private static int traderLevel(TraderData.Trader trader) {
        int fromXp = 1;
        int[] levelReq = trader.levelReq();
        // levelReq[i] is the player level needed for loyalty level i + 2, and the loop stops at
        // the first unmet entry. With levelReq {15, 25, 35}, maxLevel 4 and player level 27,
        // fromXp ends at 3.
        for (int i = 0; i < levelReq.length && i < trader.maxLevel() - 1; i++) {
            if (ExtractionClientData.playerLevel >= levelReq[i]) fromXp = i + 2;
            else break;
        }
        // A trader with no synced reputation counts as 0.0.
        float rep = ExtractionClientData.traderReputations.getOrDefault(trader.id(), 0.0f);
        int fromRep = TraderReputationData.levelFromRep(rep, trader.repReq());
        // With fromXp 3 and fromRep 2 the result is 2, and it never exceeds maxLevel.
        return Math.min(Math.min(fromXp, fromRep), trader.maxLevel());
    }

    private void reset() {
        selectedRow = -1;
        quantity = 1;
        scroll = 0;
        selling.clear();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        hits.clear();
        Font font = Minecraft.getInstance().font;
        HubLayout layout = host.layout();
        int top = layout.contentY() + 10;
        int bottom = layout.taskbarY() - 10;
        TraderData.Trader trader = trader();
        // With no traders nothing is drawn and no hits exist, so clicks fall through.
        if (trader == null) return;

        // ── Trader sidebar ───────────────────────────────────────────────────
        List<TraderData.Trader> all = TraderData.getAll();
        for (int i = 0; i < all.size(); i++) {
            TraderData.Trader t = all.get(i);
            // Sidebar entries sit at a fixed 40 px pitch and are 36 px tall.
            int y = top + i * 40;
            boolean active = t == trader;
            boolean hover = inside(mouseX, mouseY, MARGIN, y, SIDEBAR_W, 36);
            g.fill(MARGIN, y, MARGIN + SIDEBAR_W, y + 36, active ? 0xCC2A3A2A : hover ? ROW_HOVER : ROW_BG);
            g.renderOutline(MARGIN, y, SIDEBAR_W, 36, active ? ACCENT_GOLD : BORDER);
            g.drawString(font, t.name(), MARGIN + 8, y + 6, active ? TEXT : MUTED, false);
            g.drawString(font, "LL " + traderLevel(t) + " / " + t.maxLevel(), MARGIN + 8, y + 20, MUTED, false);
            // Copies the loop counter into an effectively final local for the lambda.
            int index = i;
            hits.add(new Hit(MARGIN, y, SIDEBAR_W, 36, () -> {
                traderIndex = index;
                reset();
            }));
        }

        // ── Mode tabs ────────────────────────────────────────────────────────
        int x = MARGIN * 2 + SIDEBAR_W;
        int right = layout.screenW() - MARGIN;
        int tx = x;
        for (Mode m : Mode.values()) {
            // Mode tabs have a fixed 80 px width, unlike the text-sized quest tabs.
            int w = 80;
            boolean active = m == mode;
            g.fill(tx, top, tx + w, top + TAB_H, active ? 0xCC2A3A2A : inside(mouseX, mouseY, tx, top, w, TAB_H) ? ROW_HOVER : ROW_BG);
            g.fill(tx, top, tx + w, top + 2, active ? ACCENT_GOLD : BORDER);
            g.drawCenteredString(font, Component.literal(m.name()), tx + w / 2, top + 7, active ? TEXT : MUTED);
            hits.add(new Hit(tx, top, w, TAB_H, () -> {
                mode = m;
                reset();
            }));
            tx += w + 6;
        }
        // The trader description fills whatever width is left right of the tabs; drawTrimmed draws
        // nothing when that width is not positive.
        drawTrimmed(g, font, trader.description(), tx + 10, top + 7, right - tx - 10, MUTED);

        int listY = top + TAB_H + 10;
        int footerY = bottom - FOOTER_H;
        g.fill(x, listY, right, bottom, PANEL);
        g.renderOutline(x, listY, right - x, bottom - listY, BORDER);
        // Rows fit between listY and the footer, less 8 px of padding, with at least one row.
        int rows = Math.max(1, (footerY - listY - 8) / ROW_H);
        // Computed once per frame and passed to BUY and BARTER for their row lock checks.
        int level = traderLevel(trader);

        switch (mode) {
            case BUY -> renderBuy(g, font, trader, level, x, listY, right, rows, footerY, mouseX, mouseY);
            case SELL -> renderSell(g, font, trader, x, listY, right, rows, footerY, mouseX, mouseY);
            case BARTER -> renderBarter(g, font, trader, level, x, listY, right, rows, footerY, mouseX, mouseY);
        }
    }

    private void renderBuy(GuiGraphics g, Font font, TraderData.Trader trader, int level, int x, int listY,
                           int right, int rows, int footerY, int mouseX, int mouseY) {
        List<TraderData.Offer> sells = trader.sells();
        // Clamped so the last page is full; with fewer offers than rows it becomes 0.
        scroll = Math.max(0, Math.min(scroll, sells.size() - rows));
        for (int row = 0; row < rows && scroll + row < sells.size(); row++) {
            int index = scroll + row;
            TraderData.Offer offer = sells.get(index);
            // Locked offers can still be selected; the lock only greys the name, reds the level
            // tag and disables BUY.
            boolean locked = offer.minLevel() > level;
            ItemStack stack = offer.createStack();
            int y = listY + 4 + row * ROW_H;
            drawRow(g, x + 4, y, right - x - 8, index == selectedRow, mouseX, mouseY);
            g.renderItem(stack, x + 8, y + 3);
            drawTrimmed(g, font, stack.getHoverName().getString(), x + 30, y + 8, right - x - 200, locked ? MUTED : TEXT);
            // The row shows the unit price; the footer multiplies it for ammo.
            String price = offer.priceRubles() + " " + symbol(offer.currency());
            g.drawString(font, price, right - 70 - font.width(price), y + 8, ACCENT_GOLD, false);
            g.drawString(font, "LL" + offer.minLevel(), right - 40, y + 8, locked ? RED : MUTED, false);
            // Picking a row also resets quantity, so a bulk amount never carries to another offer.
            hits.add(new Hit(x + 4, y, right - x - 8, ROW_H - 2, () -> {
                selectedRow = index;
                quantity = 1;
            }));
        }

        // Nothing is selected, or the index no longer fits this trader's list, so no footer is
        // drawn.
        if (selectedRow < 0 || selectedRow >= sells.size()) return;
        TraderData.Offer offer = sells.get(selectedRow);
        boolean ammo = offer.createStack().getItem() instanceof AmmoItem;
        int fy = footerY + 8;
        if (ammo) {
            // Ammo is bought in bulk: - / + step by 10 rounds (1 at the bottom), up to the server's cap.
            drawButton(g, font, x + 8, fy, 24, "-", TEXT, true, mouseX, mouseY);
            // Quantity 25 steps down to 15, then 5, then 1; anything at 10 or below drops straight
            // to 1.
            hits.add(new Hit(x + 8, fy, 24, 24, () -> quantity = Math.max(1, quantity <= 10 ? 1 : quantity - 10)));
            g.drawCenteredString(font, Component.literal(String.valueOf(quantity)), x + 56, fy + 8, TEXT);
            drawButton(g, font, x + 80, fy, 24, "+", TEXT, true, mouseX, mouseY);
            // Quantity 1 steps to 10, then by 10 up to 990, and the next step is capped at 999.
            // Stepping down from 999 gives 989, so the up and down steps do not line up.
            hits.add(new Hit(x + 80, fy, 24, 24, () -> quantity = Math.min(MAX_AMMO_QUANTITY, quantity == 1 ? 10 : quantity + 10)));
        }
        // An ammo offer at 50 with quantity 30 totals 1500; any other offer totals its unit price.
        int total = offer.priceRubles() * (ammo ? quantity : 1);
        g.drawString(font, "TOTAL " + total + " " + symbol(offer.currency()), x + 120, fy + 8, ACCENT_GOLD, false);
        boolean canBuy = offer.minLevel() <= traderLevel(trader);
        drawButton(g, font, right - 128, fy, 120, "BUY", GREEN, canBuy, mouseX, mouseY);
        // Captured now, so the click buys the row that was selected when this frame was drawn.
        int index = selectedRow;
        hits.add(new Hit(right - 128, fy, 120, 24, () -> {
            if (!canBuy) {
                ClientItemActionSounds.playTradeDenied();
                return;
            }
            // The boolean is true here and false in renderSell. A buy names the sell-table index
            // and quantity and sends no stash cells.
            PacketDistributor.sendToServer(new ExecuteTradePayload(trader.id(), true, index, ammo ? quantity : 1, List.of()));
            // The trade sound plays as soon as the request is sent, before any server answer.
            ClientItemActionSounds.playTrade(Minecraft.getInstance().player);
        }));
    }

    private void renderSell(GuiGraphics g, Font font, TraderData.Trader trader, int x, int listY,
                            int right, int rows, int footerY, int mouseX, int mouseY) {
        List<PlacedItem> sellable = new ArrayList<>();
        for (PlacedItem p : ClientPlayerData.getStash().getStash().getItems()) {
            // Only stash items that match one of the trader's buy rows are listed.
            if (buyOffer(trader, p.getItem().getStack()) != null) sellable.add(p);
        }
        // Items gone from the stash since they were picked are dropped from the selection.
        selling.retainAll(sellable);
        scroll = Math.max(0, Math.min(scroll, sellable.size() - rows));
        if (sellable.isEmpty()) {
            g.drawString(font, "NOTHING IN YOUR STASH THIS TRADER BUYS", x + 10, listY + 10, MUTED, false);
        }
        int total = 0;
        // Every entry in selling is also in sellable after retainAll, so buyOffer is non-null
        // here. The unit price is added once per item, not times the stack count, so items at 120
        // and 80 show "UP TO 200".
        for (PlacedItem p : selling) total += buyOffer(trader, p.getItem().getStack()).priceRubles();
        for (int row = 0; row < rows && scroll + row < sellable.size(); row++) {
            PlacedItem p = sellable.get(scroll + row);
            ItemStack stack = p.getItem().getStack();
            TraderData.Offer offer = buyOffer(trader, stack);
            int y = listY + 4 + row * ROW_H;
            // Picked items are drawn highlighted, using the same style as the selected row in the
            // other modes.
            drawRow(g, x + 4, y, right - x - 8, selling.contains(p), mouseX, mouseY);
            g.renderItem(stack, x + 8, y + 3);
            // Draws the stack count and durability bar over the icon.
            g.renderItemDecorations(font, stack, x + 8, y + 3);
            drawTrimmed(g, font, stack.getHoverName().getString(), x + 30, y + 8, right - x - 160, TEXT);
            String price = offer.priceRubles() + " " + symbol(offer.currency());
            g.drawString(font, price, right - 12 - font.width(price), y + 8, ACCENT_GOLD, false);
            hits.add(new Hit(x + 4, y, right - x - 8, ROW_H - 2, () -> {
                // Toggles the item: remove returns false when it was not picked, and then it is
                // added.
                if (!selling.remove(p)) selling.add(p);
            }));
        }

        int fy = footerY + 8;
        // The server pays worn weapons and gear by durability, so this is an upper bound.
        g.drawString(font, selling.size() + " SELECTED   UP TO " + total, x + 10, fy + 8, ACCENT_GOLD, false);
        boolean canSell = !selling.isEmpty();
        drawButton(g, font, right - 128, fy, 120, "SELL", GREEN, canSell, mouseX, mouseY);
        hits.add(new Hit(right - 128, fy, 120, 24, () -> {
            if (!canSell) return;
            List<int[]> cells = new ArrayList<>();
            // Each picked item is sent as its stash grid position, in pick order.
            for (PlacedItem p : selling) cells.add(new int[] { p.getGridX(), p.getGridY() });
            // Sells send 0 for index and quantity; the items are named only by the cell list.
            PacketDistributor.sendToServer(new ExecuteTradePayload(trader.id(), false, 0, 0, cells));
            ClientItemActionSounds.playTrade(Minecraft.getInstance().player);
            // The selection is cleared right away; the listed items change only when the server
            // syncs the stash.
            selling.clear();
        }));
    }

    private void renderBarter(GuiGraphics g, Font font, TraderData.Trader trader, int level, int x, int listY,
                              int right, int rows, int footerY, int mouseX, int mouseY) {
        List<BarterConfigManager.BarterOffer> offers = BarterConfigManager.getForTrader(trader.id());
        scroll = Math.max(0, Math.min(scroll, offers.size() - rows));
        if (offers.isEmpty()) {
            g.drawString(font, "NO BARTERS", x + 10, listY + 10, MUTED, false);
        }
        for (int row = 0; row < rows && scroll + row < offers.size(); row++) {
            int index = scroll + row;
            BarterConfigManager.BarterOffer offer = offers.get(index);
            // As in BUY, a locked offer stays selectable but gets a red level tag and a disabled
            // button.
            boolean locked = offer.minLevel() > level;
            int y = listY + 4 + row * ROW_H;
            drawRow(g, x + 4, y, right - x - 8, index == selectedRow, mouseX, mouseY);
            // The output icon carries the offer's count, which renderItemDecorations draws on it.
            ItemStack out = BarterConfigManager.createOutputStack(offer.outputItemId(), offer.outputCount());
            g.renderItem(out, x + 8, y + 3);
            g.renderItemDecorations(font, out, x + 8, y + 3);
            // Inputs are drawn right to left from the level column: icon with its count.
            int ix = right - 60;
            for (BarterConfigManager.BarterInput in : offer.inputs()) {
                // Each input takes 36 px, so with right at 600 the first icon sits at 504 and the
                // second at 468; the name width then shrinks to ix - x - 40.
                ix -= 36;
                ItemStack stack = BarterConfigManager.createOutputStack(in.itemId(), 1);
                g.renderItem(stack, ix, y + 3);
                g.drawString(font, "x" + in.count(), ix + 17, y + 8, TEXT, false);
            }
            drawTrimmed(g, font, out.getHoverName().getString(), x + 30, y + 8, ix - x - 40, locked ? MUTED : TEXT);
            g.drawString(font, "LL" + offer.minLevel(), right - 40, y + 8, locked ? RED : MUTED, false);
            hits.add(new Hit(x + 4, y, right - x - 8, ROW_H - 2, () -> selectedRow = index));
        }

        if (selectedRow < 0 || selectedRow >= offers.size()) return;
        BarterConfigManager.BarterOffer offer = offers.get(selectedRow);
        // Re-run every frame while an offer is selected, so the status line follows the current
        // stash.
        List<int[]> cells = findInputs(offer);
        // Needs both the loyalty level and a full set of input cells.
        boolean canTrade = offer.minLevel() <= level && cells != null;
        int fy = footerY + 8;
        g.drawString(font, cells != null ? "YOU HAVE THE REQUIRED ITEMS" : "MISSING REQUIRED ITEMS", x + 10, fy + 8,
                cells != null ? GREEN : RED, false);
        drawButton(g, font, right - 128, fy, 120, "EXCHANGE", GREEN, canTrade, mouseX, mouseY);
        hits.add(new Hit(right - 128, fy, 120, 24, () -> {
            if (!canTrade) {
                ClientItemActionSounds.playTradeDenied();
                return;
            }
            // Sends the cells found in this frame, which may hold more items than the exact counts
            // need.
            PacketDistributor.sendToServer(new ExecuteBarterPayload(trader.id(), offer.id(), cells));
            ClientItemActionSounds.playTrade(Minecraft.getInstance().player);
        }));
    }

    /**
     * Picks stash cells that cover every input of the offer, or null when the stash lacks one.
     * Each stash item is used for at most one input, counting its stack size.
     */
    private static List<int[]> findInputs(BarterConfigManager.BarterOffer offer) {
        List<int[]> cells = new ArrayList<>();
        Set<PlacedItem> used = new HashSet<>();
        List<PlacedItem> stash = ClientPlayerData.getStash().getStash().getItems();
        for (BarterConfigManager.BarterInput in : offer.inputs()) {
            // An input count of 0 or less still needs one item.
            int needed = Math.max(1, in.count());
            // Greedy over the stash in its list order: whole stacks are taken until the count is
            // covered, so needing 5 with stacks of 3 and 4 takes both and overshoots by 2.
            for (PlacedItem p : stash) {
                if (needed <= 0) break;
                // The used set stops one stash item from being counted for two inputs.
                if (used.contains(p) || !matches(in, p.getItem().getStack())) continue;
                used.add(p);
                cells.add(new int[] { p.getGridX(), p.getGridY() });
                needed -= p.getItem().getStack().getCount();
            }
            // One unmet input makes the whole offer fail with null rather than a partial cell
            // list.
            if (needed > 0) return null;
        }
        return cells;
    }

    /** Same item rule as the server: any dogtag for ANY_DOGTAG, else the exact item, plus a dogtag level floor. */
    private static boolean matches(BarterConfigManager.BarterInput in, ItemStack stack) {
        // The any-dogtag input accepts any dogtag stack. Every other input compares the item's
        // registry id with the input's base id.
        if (BarterConfigManager.isAnyDogtagInput(in.itemId())) {
            if (!DogtagItem.isDogtag(stack)) return false;
        } else if (!BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(BarterConfigManager.baseItemId(in.itemId()))) {
            return false;
        }
        // A level floor applies to either kind of input: a non-dogtag stack fails it, and a dogtag
        // without a level component counts as level 0.
        if (in.minDogtagLevel() > 0) {
            return DogtagItem.isDogtag(stack) && stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 0) >= in.minDogtagLevel();
        }
        return true;
    }

    /** The first buy row for the item sets the price, as on the server. */
    private static TraderData.Offer buyOffer(TraderData.Trader trader, ItemStack stack) {
        for (TraderData.Offer o : trader.buys()) {
            // Matches on item identity only, ignoring count and components; null means the trader
            // does not buy that item.
            if (stack.getItem() == o.item().get()) return o;
        }
        return null;
    }

    private static String symbol(TraderData.Currency currency) {
        // Switch expression over every Currency constant, with no default branch.
        return switch (currency) {
            case RUB -> "\u20BD";
            case USD -> "$";
            case EUR -> "\u20AC";
        };
    }

    private static void drawRow(GuiGraphics g, int x, int y, int w, boolean selected, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, w, ROW_H - 2);
        // Selected rows keep their highlight fill even when the mouse is over them.
        g.fill(x, y, x + w, y + ROW_H - 2, selected ? 0xCC2A3A2A : hover ? ROW_HOVER : ROW_BG);
        if (selected) g.renderOutline(x, y, w, ROW_H - 2, ACCENT_GOLD);
    }

    private static void drawButton(GuiGraphics g, Font font, int x, int y, int w, String label, int accent,
                                   boolean enabled, int mouseX, int mouseY) {
        // Buttons here are 24 px tall, matching the 24 px hit rectangles added next to each call.
        boolean hover = enabled && inside(mouseX, mouseY, x, y, w, 24);
        g.fill(x, y, x + w, y + 24, hover ? 0xCC2A3A2A : ROW_BG);
        g.renderOutline(x, y, w, 24, enabled ? accent : 0x553B3C37);
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + 8, enabled ? (hover ? 0xFFFFFFFF : accent) : MUTED);
    }

    private static void drawTrimmed(GuiGraphics g, Font font, String text, int x, int y, int maxW, int color) {
        // Null text or no room draws nothing.
        if (text == null || maxW <= 0) return;
        String s = font.plainSubstrByWidth(text, maxW);
        // A cut prefix loses its last three characters to "..."; prefixes of three or fewer
        // characters are drawn as they are.
        if (s.length() < text.length() && s.length() > 3) s = s.substring(0, s.length() - 3) + "...";
        g.drawString(font, s, x, y, color, false);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled; other buttons fall through to the host.
        if (button != 0) return false;
        for (Hit hit : hits) {
            if (hit.contains(mouseX, mouseY)) {
                ClientItemActionSounds.playUiClick();
                hit.action().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One row per wheel event whatever the delta's size; the active mode's render clamps the
        // range on the next frame.
        scroll -= (int) Math.signum(scrollY);
        return true;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    /**
     * Only the sell selection is dropped; trader, mode, selected row, quantity and scroll stay for
     * when the tab is shown again.
     */
    @Override
    public void onDeactivate() {
        // Stash cells may change while another tab is open, so a stale selection is not kept.
        selling.clear();
    }
}
