/*
 * Draws the hub's shop tab and turns left clicks into selections, popups and purchase requests. A
 * fixed product table is filtered by category, by stash state read from ClientPlayerData and by
 * ShopConfigManager, then laid out as a card grid or, for EDITIONS, as a comparison table. The
 * panel's state is a category index, a selected product, an open-popup index, a confirm flag and a
 * scroll offset. render and mouseClicked compute the same geometry separately, so any layout
 * number changed in one must be changed in the other. Buying takes two clicks in the popup and
 * then sends a ShopPurchasePacket carrying the product's index in PRODUCTS.
 */
package syvilor.client.screen.hub.panels;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.component.ModDataComponents;
import syvilor.config.ShopConfigManager;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.network.shop.ShopPurchasePacket;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Hub panel for the BS Coin shop: category sidebar, product cards, an editions
 * comparison table and a purchase popup.
 */
public final class HubShopPanel implements HubContentPanel {
    /**
     * ARGB colours: the top byte is alpha, so every value here is drawn partly or fully opaque.
     */
    private static final int GOLD = 0xFFFFB000;
    private static final int PANEL = 0xD20B0F0D;
    private static final int PANEL_2 = 0xD6171B18;
    private static final int BORDER = 0x66484C40;
    private static final int TEXT = 0xFFE1E1D6;
    private static final int MUTED = 0xFF858879;
    private static final int GREEN = 0xFF35D388;
    /**
     * Layout sizes in GUI pixels. SIDEBAR_W is used by both drawing and hit-testing of category
     * buttons, and CARD_H plus CARD_GAP gives the row pitch (142) shared by the grid, the scroll
     * range and click mapping.
     */
    private static final int SIDEBAR_W = 156;
    private static final int DETAIL_W = 236;
    private static final int CARD_H = 132;
    private static final int CARD_GAP = 10;

    /**
     * icon is a short text glyph drawn above the label in the sidebar, not an item.
     */
    private record Category(String label, String icon) {}
    /**
     * price is in BS and is what the balance is compared against. A non-null cashPrice marks a
     * real-money product: it is shown with a "FROM" prefix and is never buyable through
     * canBuyWithBs. salesCount ranks the HOT list, and owned switches labels to OWNED/RECEIVED.
     */
    private record Product(String key, String name, String desc, String category, int price, String cashPrice, ItemStack preview, int accent, int salesCount, boolean owned) {}

    /**
     * Order matters: activeCategory indexes this list, and init picks index 1, so moving entries
     * changes the opening page.
     */
    private static final List<Category> CATEGORIES = List.of(
            new Category("HOT", "F"),
            new Category("BS COINS", "B"),
            new Category("EDITIONS", "E"),
            new Category("STASH", "S"),
            new Category("SPECIAL", "*"));

    /**
     * Position in this list is the product's identity: selectedProduct and popupProduct store it
     * and the purchase packet sends it, so reordering or inserting entries changes which product
     * every index refers to. With all entries as listed and visible, HOT shows the six highest
     * salesCount values: 76, 55, 42, 37, 34 and 28.
     */
    private static final List<Product> PRODUCTS = List.of(
            new Product("left_behind_edition", "Left Behind Edition", "Extra starting stash space and field supplies.", "EDITIONS", 0, "$ 74.99", new ItemStack(ModItems.PILLBOX.get()), 0xFF5B7E9E, 16, false),
            new Product("prepare_for_extraction_edition", "Prepare for Extraction Edition", "Expanded stash and stronger early raid support.", "EDITIONS", 0, "$ 99.99", new ItemStack(ModItems.SCAVBACKPACK.get()), 0xFF9A844B, 12, false),
            new Product("edge_of_darkness_edition", "Edge of Darkness Edition", "Elite package with premium stash capacity.", "EDITIONS", 0, "$ 149.99", new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 21, false),

            new Product("stash_bundle_80_80", "Stash Bundle 80/80", "For seasoned flea-market customers.", "STASH", 10500, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 28, false),
            new Product("stash_bundle_60_80", "Stash Bundle 60/80", "For experienced hoarders.", "STASH", 8100, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 22, false),
            new Product("stash_bundle_40_80", "Stash Bundle 40/80", "For comfortable raids.", "STASH", 5550, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 34, false),
            new Product("stash_bundle_20_80", "Stash Bundle 20/80", "For practical PMCs.", "STASH", 2850, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 18, false),
            new Product("stash_expansion_x4", "Stash Expansion x4", "Improve your loot storage from 4 to 80 lines.", "STASH", 600, null, new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()), 0xFF4D8C70, 12, false),
            new Product("stash_expansion_x2", "Stash Expansion x2", "Improve your loot storage from 2 to 80 lines.", "STASH", 300, null, new ItemStack(ModItems.PILLBOX.get()), 0xFF4D8C70, 9, false),

            new Product("bs_coins_500", "500 BS Coins", "500 BS for quick premium purchases.", "BS COINS", 500, "$ 4.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 42, false),
            new Product("bs_coins_1100", "1,100 BS Coins", "1,000 BS plus 100 bonus.", "BS COINS", 1100, "$ 9.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 55, false),
            new Product("bs_coins_2300", "2,300 BS Coins", "2,000 BS plus 300 bonus.", "BS COINS", 2300, "$ 19.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 37, false),
            new Product("bs_coins_4000", "4,000 BS Coins", "Special offer: 2,000 BS plus 2,000 bonus.", "BS COINS", 4000, "$ 29.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFF19C990, 76, false),
            new Product("bs_coins_6000", "6,000 BS Coins", "5,000 BS plus 1,000 bonus.", "BS COINS", 6000, "$ 49.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 18, false),
            new Product("bs_coins_12500", "12,500 BS Coins", "10,000 BS plus 2,500 bonus.", "BS COINS", 12500, "$ 99.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 11, false),

            new Product("founders_patch", "Founder's Patch", "Cosmetic account marker for early operators.", "SPECIAL", 500, null, new ItemStack(ModItems.GOLD_SKULL_RING.get()), 0xFFC59B57, 5, false)
    );

    /**
     * Stash height in rows that stash expansions can grow the stash to.
     * Expansions are hidden when fewer rows than they add are left.
     */
    private static final int SHOP_STASH_MAX_HEIGHT = 80;

    /**
     * Supplies the HubLayout each frame and on each click, so init must run before render or
     * mouseClicked.
     */
    private SafeZoneHubScreen host;
    private int activeCategory;
    /**
     * Index into PRODUCTS, not into the visible list, so it survives category changes and
     * filtering.
     */
    private int selectedProduct;
    /**
     * Index into PRODUCTS of the product whose popup is open; -1 means no popup, and any value of
     * 0 or more makes clicks modal.
     */
    private int popupProduct = -1;
    /**
     * Set by the first BUY click in the popup and cleared whenever the popup opens, closes or a
     * purchase is sent.
     */
    private boolean confirmPurchase;
    /**
     * Vertical offset of the card grid in pixels. Wheel input may push it out of range; render
     * clamps it to [0, maxScroll] each frame before use.
     */
    private double scroll;

    @Override public HubNavTab tab() { return HubNavTab.SHOP; }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
        // Sets the category before calling visibleProducts, which reads activeCategory.
        activeCategory = 1; // Start on BS COINS.
        List<Product> visible = visibleProducts();
        // Falls back to index 0 when everything in the category is filtered out.
        selectedProduct = visible.isEmpty() ? 0 : productIndex(visible.get(0));
        scroll = 0;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        HubLayout layout = host.layout();
        int top = layout.contentY();
        int bottom = layout.taskbarY();
        int h = bottom - top;
        int left = 0;
        int right = layout.screenW();

        // Paints the whole content area, leaving the host's taskbar below taskbarY untouched.
        g.fill(left, top, right, bottom, 0xE6080A08);
        drawHeader(g, font, layout, top);
        drawSidebar(g, font, top, h, mouseX, mouseY);

        // Matches the offset in mouseClicked; it leaves room for the 156-pixel sidebar plus a
        // margin.
        int contentX = 170;
        String cat = CATEGORIES.get(activeCategory).label();
        // EDITIONS has its own table layout with no grid, scrolling or detail panel, so it returns
        // early after drawing any open popup.
        if ("EDITIONS".equals(cat)) {
            drawEditionsPage(g, font, layout, top, bottom, contentX, right - 18, mouseX, mouseY);
            if (popupProduct >= 0 && popupProduct < PRODUCTS.size())
                drawProductPopup(g, font, layout, PRODUCTS.get(popupProduct), mouseX, mouseY);
            return;
        }

        // Wide pages give the whole width to the grid; the others (HOT, SPECIAL) keep DETAIL_W
        // plus margin on the right for drawDetail.
        boolean widePage = isWideCategory(cat);
        int detailX = widePage ? right - 18 : right - DETAIL_W - 18;
        int gridW = detailX - contentX - 14;
        int gridTop = top + 58;
        int gridBottom = bottom - 18;
        g.drawString(font, cat, contentX, top + 38, TEXT, false);
        g.fill(contentX, top + 50, detailX - 14, top + 51, BORDER);

        List<Product> visible = visibleProducts();
        if (visible.isEmpty()) {
            g.drawString(font, "NO PRODUCTS", contentX, gridTop + 12, MUTED, false);
            return;
        }

        // Three columns need a wide page and a grid at least 900 pixels wide. Example: screen
        // width 1280 on BS COINS gives detailX 1262 and gridW 1262-170-14 = 1078, so 3 columns of
        // (1078-20)/3 = 352 pixels.
        int columns = widePage && gridW >= 900 ? 3 : gridW >= 680 ? 2 : 1;
        int cardW = (gridW - CARD_GAP * (columns - 1)) / columns;
        // Ceiling division: 7 products in 3 columns take 3 rows.
        int rows = (visible.size() + columns - 1) / columns;
        int contentH = rows * (CARD_H + CARD_GAP);
        int viewH = gridBottom - gridTop;
        // Example: 6 cards in 3 columns make 2 rows, contentH 284; with viewH 400 the content
        // fits, maxScroll is 0 and no scrollbar is drawn.
        int maxScroll = Math.max(0, contentH - viewH);
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // Clips cards that scroll above gridTop or below gridBottom so they do not draw over the
        // header or taskbar.
        g.enableScissor(contentX, gridTop, detailX - 14, gridBottom);
        for (int i = 0; i < visible.size(); i++) {
            int row = i / columns;
            int col = i % columns;
            int x = contentX + col * (cardW + CARD_GAP);
            int y = gridTop + row * (CARD_H + CARD_GAP) - (int) scroll;
            drawProductCard(g, font, visible.get(i), productIndex(visible.get(i)), x, y, cardW, CARD_H, mouseX, mouseY);
        }
        g.disableScissor();

        if (maxScroll > 0) {
            int barX = detailX - 20;
            // Thumb height is proportional to the visible share of the content, with a 24-pixel
            // minimum. Example: viewH 400 and contentH 800 give a 200-pixel thumb that travels the
            // remaining 200 pixels as scroll goes from 0 to maxScroll.
            int thumbH = Math.max(24, viewH * viewH / Math.max(viewH, contentH));
            int thumbY = gridTop + (int) (scroll / maxScroll * (viewH - thumbH));
            g.fill(barX, gridTop, barX + 4, gridBottom, 0x33111111);
            g.fill(barX + 1, thumbY, barX + 3, thumbY + thumbH, GOLD);
        }

        // Drawn after the grid and outside the scissor so it is never clipped.
        if (!widePage) drawDetail(g, font, layout, top, bottom, mouseX, mouseY);
        // Drawn last so it sits over the grid and detail panel.
        if (popupProduct >= 0 && popupProduct < PRODUCTS.size())
            drawProductPopup(g, font, layout, PRODUCTS.get(popupProduct), mouseX, mouseY);
    }

    /**
     * Draws the title bar across the top 32 pixels of the content area and the balance box near
     * the right edge, with the amount right-aligned inside the box.
     */
    private void drawHeader(GuiGraphics g, Font font, HubLayout layout, int top) {
        String title = "BS COIN SHOP";
        int cx = layout.screenW() / 2;
        g.fill(0, top, layout.screenW(), top + 32, 0xDD111410);
        g.fill(0, top + 31, layout.screenW(), top + 32, BORDER);
        g.drawString(font, title, cx - font.width(title) / 2, top + 11, GOLD, false);

        // balanceBSCoin sums the stash every frame, so the shown balance follows stash changes
        // without refresh calls.
        String balance = format(balanceBSCoin()) + " BS";
        int bx = layout.screenW() - 134 - 30;
        g.fill(bx, top + 4, bx + 134, top + 26, 0xAA151713);
        g.renderOutline(bx, top + 4, 134, 22, 0x554C4732);
        g.drawString(font, "BS", bx + 10, top + 11, GOLD, false);
        g.drawString(font, balance, bx + 124 - font.width(balance), top + 11, TEXT, false);
    }

    /**
     * Each category button is 42 pixels tall and spaced 48 apart from top + 76; mouseClicked
     * repeats these numbers to hit-test, so both must change together.
     */
    private void drawSidebar(GuiGraphics g, Font font, int top, int h, int mouseX, int mouseY) {
        g.fill(0, top + 32, SIDEBAR_W, top + h, PANEL);
        g.fill(SIDEBAR_W - 1, top + 32, SIDEBAR_W, top + h, BORDER);
        g.drawString(font, "CATEGORIES", 18, top + 50, 0xFFC7C4A8, false);
        int y = top + 76;
        for (int i = 0; i < CATEGORIES.size(); i++) {
            Category c = CATEGORIES.get(i);
            boolean active = i == activeCategory;
            boolean hover = mouseX >= 14 && mouseX < SIDEBAR_W - 14 && mouseY >= y && mouseY < y + 42;
            // Active takes priority over hover, so the selected category keeps its light
            // background under the cursor.
            int bg = active ? 0xFFE6E6DA : hover ? 0xCC2B2D28 : 0x88202420;
            int fg = active ? 0xFF111111 : hover ? TEXT : MUTED;
            g.fill(14, y, SIDEBAR_W - 14, y + 42, bg);
            g.renderOutline(14, y, SIDEBAR_W - 28, 42, active ? 0xFFFFFFFF : BORDER);
            g.drawCenteredString(font, Component.literal(c.icon()), SIDEBAR_W / 2, y + 7, fg);
            g.drawCenteredString(font, Component.literal(c.label()), SIDEBAR_W / 2, y + 24, fg);
            y += 48;
        }
    }

    /**
     * index is the product's position in PRODUCTS and is compared with selectedProduct to draw the
     * gold outline and top bar.
     */
    private void drawProductCard(GuiGraphics g, Font font, Product p, int index, int x, int y, int w, int h, int mouseX, int mouseY) {
        boolean selected = index == selectedProduct;
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bg = hover ? 0xE01B211E : PANEL_2;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, selected ? GOLD : BORDER);
        g.fill(x, y, x + w, y + 3, selected ? GOLD : p.accent());
        g.fill(x, y + h - 34, x + w, y + h, 0xAA050705);

        // The item is drawn at 2.6 times size; 16 pixels scaled give about 42, inside the 72-pixel
        // square behind it.
        int iconX = x + w - 86;
        int iconY = y + 22;
        g.fill(iconX - 10, iconY - 10, iconX + 62, iconY + 62, 0x44111111);
        // The scale is pushed and popped around renderItem so it does not leak into the text drawn
        // afterwards.
        g.pose().pushPose();
        g.pose().translate(iconX, iconY, 0);
        g.pose().scale(2.6f, 2.6f, 1.0f);
        g.renderItem(p.preview(), 0, 0);
        g.pose().popPose();

        // isHotProduct rebuilds the HOT list on each call, so this badge follows current
        // visibility and sales counts.
        if (isHotProduct(p)) {
            g.fill(x + 10, y + 10, x + 38, y + 34, 0xFFD8A700);
            g.drawCenteredString(font, Component.literal("HOT"), x + 24, y + 18, 0xFF111111);
        }

        int textX = x + 12;
        g.drawString(font, p.name(), textX, y + 52, TEXT, false);
        // Leaves about 116 pixels on the right for the item icon.
        drawTrimmed(g, font, p.desc(), textX, y + 66, w - 116, MUTED);
        // Price line precedence: a cash price wins over owned, and owned wins over the BS price.
        if (p.cashPrice() != null) {
            g.drawString(font, "FROM " + p.cashPrice(), textX, y + h - 22, GREEN, false);
        } else if (p.owned()) {
            g.drawString(font, "OWNED", textX, y + h - 22, GOLD, false);
        } else {
            g.drawString(font, format(p.price()) + " BS", textX, y + h - 22, GREEN, false);
        }
    }

    /**
     * Draws one column per visible edition, with a header block 92 pixels tall and then up to six
     * 72-pixel feature rows that stop at tableBottom.
     */
    private void drawEditionsPage(GuiGraphics g, Font font, HubLayout layout, int top, int bottom, int contentX, int contentRight, int mouseX, int mouseY) {
        g.drawString(font, "EDITIONS", contentX, top + 38, TEXT, false);
        g.fill(contentX, top + 50, contentRight, top + 51, BORDER);

        List<Product> editions = PRODUCTS.stream()
                .filter(p -> "EDITIONS".equals(p.category()))
                .filter(this::isProductVisible)
                .toList();
        if (editions.isEmpty()) return;

        int tableX = contentX;
        int tableY = top + 72;
        int tableW = contentRight - contentX;
        int tableBottom = bottom - 18;
        // Columns are at least 160 pixels wide; with 3 editions on a 1092-pixel table each gets
        // 364.
        int colW = Math.max(160, tableW / editions.size());
        int rowH = 72;
        // Alternating backgrounds for even and odd feature rows.
        int[] rowColors = new int[]{0xE00E1110, 0xD6141716};

        // Feature text is indexed by column position, not by product key, so hiding an edition
        // shifts the text of the columns after it.
        String[][] rows = new String[][]{
                {"Digital copy of the game", "Digital copy of the game", "Digital copy of the game"},
                {"Secure container Alpha (2x2 cells)", "Secure container Beta (3x2 cells)", "Secure container Gamma (3x3 cells)"},
                {"Increased stash size (11x44)", "Huge stash size (11x58)", "Maximum stash size (11x72)"},
                {"Left Behind Edition Gear and Skills", "Prepare for Extraction Edition Gear and Skills", "The Unheard Edition Gear and Skills"},
                {"In-raid Experience Bonus +7%", "In-raid Experience Bonus +9%", "In-raid Experience Bonus +20%"},
                {"-", "Increased standing with all in-game traders", "Increased standing with all in-game traders"}
        };

        for (int i = 0; i < editions.size(); i++) {
            int x = tableX + i * colW;
            // The last column stretches to contentRight so integer division leaves no gap at the
            // right edge.
            int w = i == editions.size() - 1 ? contentRight - x : colW;
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= tableY && mouseY < tableBottom;
            Product p = editions.get(i);
            g.fill(x, tableY, x + w, tableY + 92, hover ? 0xE41A1F1D : PANEL_2);
            g.fill(x, tableY, x + w, tableY + 3, p.accent());
            g.drawString(font, p.name(), x + 26, tableY + 28, TEXT, false);
            // The last column's "edition" label gets a distinct colour; the others use MUTED.
            g.drawString(font, "edition", x + 26, tableY + 48, i == editions.size() - 1 ? 0xFF32D7FF : MUTED, false);
            g.drawString(font, p.cashPrice(), x + w - 26 - font.width(p.cashPrice()), tableY + 48, GREEN, false);

            int r = 0;
            // Stops when the rows run out or the next row would start below tableBottom; the fill
            // of the last row is cut at tableBottom.
            for (int rowY = tableY + 92; r < rows.length && rowY < tableBottom; rowY += rowH, r++) {
                g.fill(x, rowY, x + w, Math.min(rowY + rowH, tableBottom), rowColors[r % 2]);
                // Math.min falls back to a row's last entry when there are more columns than
                // strings.
                drawTrimmed(g, font, rows[r][Math.min(i, rows[r].length - 1)], x + 26, rowY + 26, w - 52, TEXT);
            }
            g.renderOutline(x, tableY, w, tableBottom - tableY, hover ? GOLD : BORDER);
        }
    }

    /**
     * Shows the selected product, a 4x preview, its price and a status button on the right of
     * non-wide pages.
     */
    private void drawDetail(GuiGraphics g, Font font, HubLayout layout, int top, int bottom, int mouseX, int mouseY) {
        int x = layout.screenW() - DETAIL_W - 12;
        int y = top + 38;
        int h = bottom - y - 18;
        // Clamps selectedProduct into PRODUCTS' range so an out-of-range value still draws a
        // product.
        Product p = PRODUCTS.get(Math.max(0, Math.min(selectedProduct, PRODUCTS.size() - 1)));
        g.fill(x, y, x + DETAIL_W, y + h, PANEL);
        g.renderOutline(x, y, DETAIL_W, h, BORDER);
        g.fill(x, y, x + DETAIL_W, y + 3, p.accent());

        g.drawString(font, "DETAIL", x + 12, y + 14, MUTED, false);
        g.drawString(font, p.name(), x + 12, y + 32, TEXT, false);
        drawTrimmed(g, font, p.desc(), x + 12, y + 48, DETAIL_W - 24, MUTED);

        int previewX = x + DETAIL_W / 2 - 32;
        int previewY = y + 82;
        g.fill(previewX - 14, previewY - 14, previewX + 78, previewY + 78, 0x55111111);
        g.renderOutline(previewX - 14, previewY - 14, 92, 92, 0x554C4732);

        g.pose().pushPose();
        g.pose().translate(previewX, previewY, 0);
        g.pose().scale(4.0f, 4.0f, 1.0f);
        g.renderItem(p.preview(), 0, 0);
        g.pose().popPose();

        int priceY = y + 196;
        g.drawString(font, "PRICE", x + 12, priceY, MUTED, false);
        // Owned products show RECEIVED in gold instead of a price.
        String price = p.owned() ? "RECEIVED" : format(p.price()) + " BS";
        g.drawString(font, price, x + DETAIL_W - 12 - font.width(price), priceY, p.owned() ? GOLD : GREEN, false);

        int btnY = y + h - 42;
        // Here canBuy checks only ownership and balance; the label below still puts REAL MONEY
        // ahead of BUY for cash products.
        boolean canBuy = !p.owned() && balanceBSCoin() >= p.price();
        boolean hover = mouseX >= x + 12 && mouseX < x + DETAIL_W - 12 && mouseY >= btnY && mouseY < btnY + 28;
        // Nested ternary: buyable buttons are gold, lighter when hovered; others are dark grey
        // whatever the hover.
        int btnBg = canBuy ? hover ? 0xFFE3B23B : GOLD : 0xFF282A25;
        int btnText = canBuy ? 0xFF111111 : 0xFF777777;
        g.fill(x + 12, btnY, x + DETAIL_W - 12, btnY + 28, btnBg);
        // Label precedence is owned, then cash price, then balance.
        String label = p.owned() ? "OWNED" : p.cashPrice() != null ? "REAL MONEY" : canBuy ? "BUY" : "NOT ENOUGH BS";
        g.drawCenteredString(font, Component.literal(label), x + DETAIL_W / 2, btnY + 10, btnText);
    }

    /**
     * Draws a centred modal dialog over the content area. handlePopupClick recomputes the same
     * box, close button and button rectangles, so their numbers must match.
     */
    private void drawProductPopup(GuiGraphics g, Font font, HubLayout layout, Product p, int mouseX, int mouseY) {
        // Width is 430 pixels, shrunk on narrow screens to keep 40 pixels free on each side.
        int w = Math.min(430, layout.screenW() - 80);
        int h = 250;
        int x = (layout.screenW() - w) / 2;
        int y = layout.contentY() + (layout.contentH() - h) / 2;
        g.pose().pushPose();
        // Moves the whole popup forward in depth so it draws over item icons rendered earlier in
        // the frame.
        g.pose().translate(0, 0, 1200);
        // Dims the content area between contentY and taskbarY behind the dialog.
        g.fill(0, layout.contentY(), layout.screenW(), layout.taskbarY(), 0xAA000000);
        g.fill(x + 4, y + 4, x + w + 4, y + h + 4, 0x66000000);
        g.fill(x, y, x + w, y + h, 0xF00D100E);
        g.renderOutline(x, y, w, h, BORDER);
        g.fill(x, y, x + w, y + 3, p.accent());

        int closeX = x + w - 30;
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 20 && mouseY >= y + 10 && mouseY < y + 30;
        g.fill(closeX, y + 10, closeX + 20, y + 30, closeHover ? 0xFF3A3028 : 0xFF20231F);
        g.drawCenteredString(font, Component.literal("X"), closeX + 10, y + 16, closeHover ? GOLD : MUTED);

        g.drawString(font, p.category(), x + 18, y + 16, MUTED, false);
        g.drawString(font, p.name(), x + 18, y + 34, TEXT, false);
        // Leaves about 150 pixels on the right for the preview box.
        drawTrimmed(g, font, p.desc(), x + 18, y + 50, w - 150, MUTED);

        int iconX = x + w - 106;
        int iconY = y + 54;
        g.fill(iconX - 12, iconY - 12, iconX + 78, iconY + 78, 0x55111111);
        g.renderOutline(iconX - 12, iconY - 12, 90, 90, 0x554C4732);
        g.pose().pushPose();
        g.pose().translate(iconX, iconY, 0);
        g.pose().scale(4.0f, 4.0f, 1.0f);
        g.renderItem(p.preview(), 0, 0);
        g.pose().popPose();

        int lineY = y + 102;
        g.drawString(font, "PRICE", x + 18, lineY, MUTED, false);
        g.drawString(font, priceText(p), x + 86, lineY, p.cashPrice() != null ? GREEN : GOLD, false);
        g.drawString(font, "SOLD", x + 18, lineY + 16, MUTED, false);
        g.drawString(font, format(p.salesCount()), x + 86, lineY + 16, TEXT, false);
        g.drawString(font, "STATUS", x + 18, lineY + 32, MUTED, false);
        g.drawString(font, p.owned() ? "RECEIVED" : "AVAILABLE", x + 86, lineY + 32, p.owned() ? GOLD : GREEN, false);
        // After the first BUY click, a warning line appears above the buttons until the purchase
        // is sent or the popup closes.
        if (confirmPurchase) {
            String warning = p.cashPrice() != null ? "Confirm opening external purchase flow." : "Confirm purchase with BS Coin balance.";
            drawTrimmed(g, font, warning, x + 18, y + h - 74, w - 36, 0xFFFFD48A);
        }

        int btnY = y + h - 42;
        int btnW = (w - 48) / 2;
        int buyX = x + 18;
        int cancelX = buyX + btnW + 12;
        // Uses canBuyWithBs, which also rejects cash-priced products, so REAL MONEY always draws
        // in the disabled colours.
        boolean canBuy = canBuyWithBs(p);
        drawPopupButton(g, font, buyX, btnY, btnW, 28, p.cashPrice() != null ? "REAL MONEY" : confirmPurchase ? "CONFIRM" : "BUY", mouseX, mouseY,
                canBuy ? confirmPurchase ? 0xFFE3B23B : GOLD : 0xFF282A25, canBuy ? 0xFF111111 : 0xFF777777);
        drawPopupButton(g, font, cancelX, btnY, btnW, 28, "CLOSE", mouseX, mouseY, 0xFF272B26, TEXT);
        g.pose().popPose();
    }

    /**
     * Hover lightens the given background by 18 per channel; the outline colour is fixed.
     */
    private void drawPopupButton(GuiGraphics g, Font font, int x, int y, int w, int h, String label, int mouseX, int mouseY, int color, int textColor) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bg = hover ? lighten(color) : color;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, 0x554C4732);
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + 10, textColor);
    }

    /**
     * Adds 18 to each colour channel, clamped to 255, and keeps alpha. Example: 0xFF282A25 becomes
     * 0xFF3A3C37.
     */
    private static int lighten(int argb) {
        int a = argb & 0xFF000000;
        int r = Math.min(255, (argb >> 16 & 0xFF) + 18);
        int g = Math.min(255, (argb >> 8 & 0xFF) + 18);
        int b = Math.min(255, (argb & 0xFF) + 18);
        return a | (r << 16) | (g << 8) | b;
    }

    /**
     * Returns products for the active category in PRODUCTS order, except HOT, which is a ranked
     * list across all categories.
     */
    private List<Product> visibleProducts() {
        String category = CATEGORIES.get(activeCategory).label();
        if ("HOT".equals(category)) return hotProducts();
        return PRODUCTS.stream()
                .filter(p -> p.category().equals(category))
                .filter(this::isProductVisible)
                .toList();
    }

    /**
     * Categories whose pages use the full width with no detail panel.
     */
    private static boolean isWideCategory(String category) {
        return "BS COINS".equals(category) || "EDITIONS".equals(category) || "STASH".equals(category);
    }

    /**
     * Ranks visible products with positive sales by salesCount, highest first, and keeps at most
     * six. The stream sort is stable, so ties keep PRODUCTS order.
     */
    private List<Product> hotProducts() {
        return PRODUCTS.stream()
                .filter(this::isProductVisible)
                .filter(p -> p.salesCount() > 0)
                .sorted(Comparator.comparingInt(Product::salesCount).reversed())
                .limit(6)
                .toList();
    }

    /**
     * Relies on record equality, so a product counts as hot when an equal entry is in the current
     * top six.
     */
    private boolean isHotProduct(Product product) {
        return hotProducts().contains(product);
    }

    /**
     * Stash rules are checked before the shop config: owning the max bundle hides every key
     * starting with "stash_", owning any stash bundle hides only the bundles, and expansions need
     * enough free rows. Products that pass are then left to ShopConfigManager.enabled.
     */
    private boolean isProductVisible(Product product) {
        if (product.key().startsWith("stash_") && hasPurchasedStashMaxBundle()) {
            return false;
        }
        if (product.key().startsWith("stash_bundle_") && hasPurchasedStashBundle()) {
            return false;
        }
        int requiredRows = stashExpansionRows(product.key());
        if (requiredRows > 0 && remainingStashRows() < requiredRows) {
            return false;
        }
        return ShopConfigManager.enabled(product.key(), true);
    }

    private boolean hasPurchasedStashBundle() {
        // Any exception, such as stash data not being available, counts as not purchased, so the
        // stash products stay listed.
        try {
            return ClientPlayerData.getStash().hasPurchasedShopStashBundle();
        } catch (Exception ignored) {
            return false;
        }
    }

    private boolean hasPurchasedStashMaxBundle() {
        // Failure counts as not purchased, as in hasPurchasedStashBundle.
        try {
            return ClientPlayerData.getStash().hasPurchasedShopStashMaxBundle();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Free rows between the current stash height and SHOP_STASH_MAX_HEIGHT, never negative.
     * Example: height 77 leaves 3 rows, so the x4 expansion is hidden and the x2 one stays. A
     * missing stash or an exception gives 0, which hides both expansions.
     */
    private int remainingStashRows() {
        try {
            GridInventory stash = ClientPlayerData.getStash().getStash();
            return stash == null ? 0 : Math.max(0, SHOP_STASH_MAX_HEIGHT - stash.getHeight());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Rows each expansion key adds; 0 for every other key marks it as not an expansion.
     */
    private static int stashExpansionRows(String key) {
        return switch (key) {
            case "stash_expansion_x4" -> 4;
            case "stash_expansion_x2" -> 2;
            default -> 0;
        };
    }

    /**
     * Compares by reference, which works because every list in this class holds the same record
     * instances as PRODUCTS. Returns 0 when the product is not found.
     */
    private int productIndex(Product product) {
        for (int i = 0; i < PRODUCTS.size(); i++) if (PRODUCTS.get(i) == product) return i;
        return 0;
    }

    /**
     * Adds the BS_COIN_AMOUNT component of every BSCOIN stack in the stash, counting 0 for stacks
     * without it. If an exception is thrown partway, the sum up to that point is returned.
     */
    private int balanceBSCoin() {
        int total = 0;
        try {
            GridInventory stash = ClientPlayerData.getStash().getStash();
            if (stash != null) {
                for (PlacedItem placed : stash.getItems()) {
                    ItemStack stack = placed.getItem().getStack();
                    if (stack.is(ModItems.BSCOIN.get())) {
                        total += stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
                    }
                }
            }
        } catch (Exception ignored) {}
        return total;
    }

    /**
     * Cuts text to maxW pixels and, when something was removed and more than 3 characters remain,
     * swaps the last 3 for "...". Text that fits, or that cuts to 3 or fewer characters, is drawn
     * as cut.
     */
    private static void drawTrimmed(GuiGraphics g, Font font, String text, int x, int y, int maxW, int color) {
        String s = font.plainSubstrByWidth(text, maxW);
        if (s.length() < text.length() && s.length() > 3) s = s.substring(0, s.length() - 3) + "...";
        g.drawString(font, s, x, y, color, false);
    }

    /**
     * US grouping, so 10500 becomes "10,500" whatever the system locale.
     */
    private static String format(int value) {
        return NumberFormat.getInstance(Locale.US).format(value);
    }

    /**
     * Same precedence as the card's price line: cash price, then owned, then the BS price.
     */
    private static String priceText(Product p) {
        if (p.cashPrice() != null) return "FROM " + p.cashPrice();
        if (p.owned()) return "RECEIVED";
        return format(p.price()) + " BS";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled; other buttons go back to the host.
        if (button != 0) return false;
        HubLayout layout = host.layout();
        // While a popup is open, every left click goes to the popup and is consumed, even clicks
        // on the sidebar.
        if (popupProduct >= 0) return handlePopupClick(layout, mouseX, mouseY);

        int top = layout.contentY();
        int y = top + 76;
        for (int i = 0; i < CATEGORIES.size(); i++) {
            if (mouseX >= 14 && mouseX < SIDEBAR_W - 14 && mouseY >= y && mouseY < y + 42) {
                activeCategory = i;
                scroll = 0;
                // Selection jumps to the new category's first product; if it has none, the old
                // selection stays.
                List<Product> visible = visibleProducts();
                if (!visible.isEmpty()) selectedProduct = productIndex(visible.get(0));
                return true;
            }
            y += 48;
        }

        int contentX = 170;
        if ("EDITIONS".equals(CATEGORIES.get(activeCategory).label())) {
            int contentRight = layout.screenW() - 18;
            // Filters editions the same way drawEditionsPage does so column indexes line up with
            // the drawn table.
            List<Product> editions = PRODUCTS.stream().filter(p -> "EDITIONS".equals(p.category())).filter(this::isProductVisible).toList();
            if (editions.isEmpty()) return true;
            int tableY = top + 72;
            int tableBottom = layout.taskbarY() - 18;
            // Math.max(1, ...) guards the division, although an empty list has already returned
            // above.
            int colW = Math.max(160, (contentRight - contentX) / Math.max(1, editions.size()));
            if (mouseY >= tableY && mouseY < tableBottom) {
                // Any click within the table's height maps to a column by x alone, and a valid
                // column opens that edition's popup.
                int col = (int) ((mouseX - contentX) / colW);
                if (col >= 0 && col < editions.size()) {
                    selectedProduct = productIndex(editions.get(col));
                    popupProduct = selectedProduct;
                    confirmPurchase = false;
                    return true;
                }
            }
            return false;
        }

        boolean widePage = isWideCategory(CATEGORIES.get(activeCategory).label());
        int detailX = widePage ? layout.screenW() - 18 : layout.screenW() - DETAIL_W - 18;
        int gridW = detailX - contentX - 14;
        int gridTop = top + 58;
        int gridBottom = layout.taskbarY() - 18;
        // Rejects clicks outside the clipped grid area, including the detail panel on narrow
        // pages.
        if (mouseX < contentX || mouseX >= detailX - 14 || mouseY < gridTop || mouseY >= gridBottom) return false;

        List<Product> visible = visibleProducts();
        int columns = widePage && gridW >= 900 ? 3 : gridW >= 680 ? 2 : 1;
        int cardW = (gridW - CARD_GAP * (columns - 1)) / columns;
        // Adds scroll to map the screen position to content coordinates before dividing by the row
        // pitch.
        int localY = (int) (mouseY - gridTop + scroll);
        int row = localY / (CARD_H + CARD_GAP);
        // Example with 352-pixel cards: mouseX 600 gives (600-170)/362 = 1, so column 1.
        int col = (int) ((mouseX - contentX) / (cardW + CARD_GAP));
        int idx = row * columns + col;
        if (col < 0 || col >= columns || idx < 0 || idx >= visible.size()) return false;

        int cardX = contentX + col * (cardW + CARD_GAP);
        int cardY = gridTop + row * (CARD_H + CARD_GAP) - (int) scroll;
        // Needed because the division also lands in the gaps. Example: mouseX 525 maps to column
        // 0, but card 0 spans 170 to 522, so the click is ignored.
        if (mouseX >= cardX && mouseX < cardX + cardW && mouseY >= cardY && mouseY < cardY + CARD_H) {
            selectedProduct = productIndex(visible.get(idx));
            popupProduct = selectedProduct;
            confirmPurchase = false;
            return true;
        }
        return false;
    }

    /**
     * Checks hit areas in order: the close button, the buy button, the close button at the bottom,
     * and finally the outside of the box. It returns true in every case, so the popup stays modal.
     */
    private boolean handlePopupClick(HubLayout layout, double mouseX, double mouseY) {
        int w = Math.min(430, layout.screenW() - 80);
        int h = 250;
        int x = (layout.screenW() - w) / 2;
        int y = layout.contentY() + (layout.contentH() - h) / 2;
        int closeX = x + w - 30;
        if (mouseX >= closeX && mouseX < closeX + 20 && mouseY >= y + 10 && mouseY < y + 30) {
            closePopup();
            return true;
        }
        int btnY = y + h - 42;
        int btnW = (w - 48) / 2;
        int buyX = x + 18;
        int cancelX = buyX + btnW + 12;
        if (mouseX >= buyX && mouseX < buyX + btnW && mouseY >= btnY && mouseY < btnY + 28) {
            // Guards against a popupProduct outside PRODUCTS' range before reading from the list.
            Product product = popupProduct >= 0 && popupProduct < PRODUCTS.size() ? PRODUCTS.get(popupProduct) : null;
            if (product != null && canBuyWithBs(product)) {
                // Two-step buy: the first click only arms confirmPurchase; the second sends the
                // PRODUCTS index to the server and closes the popup.
                if (confirmPurchase) {
                    PacketDistributor.sendToServer(new ShopPurchasePacket(popupProduct));
                    confirmPurchase = false;
                    closePopup();
                } else {
                    confirmPurchase = true;
                }
                return true;
            }
            // A click on a disabled buy button is consumed without changing state.
            return true;
        }
        if (mouseX >= cancelX && mouseX < cancelX + btnW && mouseY >= btnY && mouseY < btnY + 28) {
            closePopup();
            return true;
        }
        // Clicks outside the dialog close it; clicks elsewhere inside it do nothing.
        if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + h) closePopup();
        return true;
    }

    /**
     * Resets both fields together so a reopened popup never starts in the confirm state.
     */
    private void closePopup() {
        popupProduct = -1;
        confirmPurchase = false;
    }

    /**
     * A BS purchase needs a product that is not owned, has no cash price, and a stash balance at
     * least equal to its price. A price of 0 passes with any balance.
     */
    private boolean canBuyWithBs(Product p) {
        return p != null && !p.owned() && p.cashPrice() == null && balanceBSCoin() >= p.price();
    }

    /**
     * Returning false leaves releases and drags to the host.
     */
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves 24 pixels, and scrolling up lowers the offset. There is no clamp
        // here; render clamps before drawing.
        scroll -= scrollY * 24.0;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Without a popup, Escape is left to the host.
        if (popupProduct >= 0 && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape closes the popup and is consumed so the host does not also react to it.
            closePopup();
            return true;
        }
        return false;
    }

    @Override public void onDeactivate() {}
}
