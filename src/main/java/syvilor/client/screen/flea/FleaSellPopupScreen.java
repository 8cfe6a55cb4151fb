/*
 * Shows a client-side popup for listing one item on the flea market. It paints the parent screen
 * dimmed underneath, then a two-column panel: the item, price statistics, a
 * quantity/price/duration form and a summary on the left, and reputation, balance, recent sales
 * and tips on the right. Every frame, render rebuilds the list of clickable Hit regions, and
 * mouseClicked searches that list, so clicks always act on the last drawn layout. Price and
 * quantity edits call requestStats, which sends a RequestFleaPriceStatsPacket; stats read back
 * from ClientFleaData count only when their stash cell matches this popup's cell. Submitting sends
 * a move packet for items outside the stash before CreateFleaOfferPacket, then returns to the
 * parent.
 */
package syvilor.client.screen.flea;

import com.mojang.blaze3d.platform.GlStateManager;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.ExtractionClientData;
import syvilor.client.flea.ClientFleaData;
import syvilor.flea.FleaCategory;
import syvilor.flea.FleaConfig;
import syvilor.flea.FleaEscrow;
import syvilor.flea.FleaOfferStatus;
import syvilor.flea.FleaOfferView;
import syvilor.flea.FleaRep;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.equipment.backpack.MoveFromBackpackPacket;
import syvilor.network.equipment.pocket.MoveFromPocketPacket;
import syvilor.network.equipment.pouch.MoveFromPouchPacket;
import syvilor.network.equipment.rig.MoveFromRigPacket;
import syvilor.network.flea.ClaimFleaBalancePacket;
import syvilor.network.flea.CreateFleaOfferPacket;
import syvilor.network.flea.RequestFleaOffersPacket;
import syvilor.network.flea.RequestFleaPriceStatsPacket;
import syvilor.network.grid.MoveFromNestedContainerPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * "Sell on Flea Market" popup — opened for an item in the stash, an item inside a CONTAINER in
 * the stash, or an item in worn gear (rig / backpack / pouch / pocket).
 *
 * <p>Two-column layout drawn over the parent screen. Items from outside the stash are moved into
 * the target stash cell when the offer is submitted, and the offer is created from that cell.
 */
public final class FleaSellPopupScreen extends Screen {
    /**
     * Upper bounds on the panel size; render also keeps at least a 10-pixel margin on each side
     * through width - 20 and height - 20.
     */
    private static final int PANEL_MAX_W = 660;
    private static final int PANEL_MAX_H = 470;
    /**
     * Smallest height kept for the recent-sales board when the tips board below it grows.
     */
    private static final int MIN_SALES_H = 48;
    /**
     * Right column width cap; render further limits it to a third of the panel width.
     */
    private static final int RIGHT_W = 208;
    private static final int PAD = 8;
    /**
     * Height of each board's header strip; board content starts below it.
     */
    private static final int TITLE_H = 15;
    private static final int BTN_H = 18;

    /**
     * ARGB colours, with the alpha byte first.
     */
    private static final int COLOR_PANEL_BG = 0xF2101310;
    private static final int COLOR_BOARD_BG = 0xCC161A15;
    private static final int COLOR_HEAD_BG = 0xCC1D231B;
    private static final int COLOR_FIELD_BG = 0xFF0A0D09;
    private static final int COLOR_OK = 0xFF7FB069;
    private static final int COLOR_ERR = 0xFFB64437;

    /**
     * Painted under the popup on every frame and shown again by onClose.
     */
    private final Screen parent;

    /** Stash coordinates of the listing item — for container/gear sources this is the target
     *  cell the piece is moved to when the offer is submitted. */
    private final int stashX;
    private final int stashY;
    /** Where the item sits when it is not directly in the stash — null for stash items. */
    private final RemoteSource containerSource;

    /**
     * Holds only digits (at most 10, enforced in charTyped); parseLong turns the empty string into
     * 0.
     */
    private String priceInput = "";
    private boolean priceTouched; // user edited the field → stop auto-seeding from market data
    /**
     * setQuantity clamps this to 1..availableThisFrame, while the backspace path only floors it at
     * 1; canCreate checks the upper bound again before listing is allowed.
     */
    private int quantity = 1;
    /**
     * Changed only by clicking a duration segment; if 12 is not one of
     * FleaConfig.DURATION_CHOICES_HOURS, no segment is highlighted until one is clicked.
     */
    private int durationHours = 12;
    /**
     * Starts true so digits typed right after opening go to the price; the field hits and Tab keep
     * exactly one of the two focus flags set.
     */
    private boolean priceFocused = true;
    private boolean quantityFocused;
    /**
     * Text shown in the quantity field; it can differ from quantity, e.g. after backspacing to
     * empty the field is blank while quantity stays 1.
     */
    private String quantityInput = "1";
    /** Units physically available right now (refreshed while laying out). */
    private int availableThisFrame = 1;
    /**
     * Index of the first visible sold row; clamped both in renderRight and in mouseScrolled.
     */
    private int salesScroll;
    /**
     * These sales-board values are recorded by renderRight so mouseScrolled can hit-test and clamp
     * without redoing the layout.
     */
    private int salesRowsVisible = 1;
    private int salesRowCount;
    private int salesRegionX;
    private int salesRegionY;
    private int salesRegionW;
    private int salesRegionH;

    /**
     * Filled in draw order during render, so later entries belong to elements drawn over earlier
     * ones.
     */
    private final List<Hit> hits = new ArrayList<>();

    /** Clickable region registered while rendering. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open bounds: the right and bottom edges are excluded, so touching regions never
         * both match one point.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * zone picks both the lookup in placed() and the move packet in sendMoveToStash; hostX/hostY
     * matter only for CONTAINER (gear passes -1), and POCKET uses itemX alone as an index.
     */
    private record RemoteSource(String zone, int hostX, int hostY, int itemX, int itemY) {
        boolean isContainer() {
            return "CONTAINER".equals(zone);
        }
    }

    /**
     * A null source means the item is read directly from the stash at stashX, stashY.
     */
    public FleaSellPopupScreen(Screen parent, int stashX, int stashY) {
        this(parent, stashX, stashY, null);
    }

    /** Sell an item sitting inside a CONTAINER in the stash: it is moved to
     *  {@code targetStashX,targetStashY} when the offer is submitted. */
    public static FleaSellPopupScreen fromContainer(Screen parent, int hostX, int hostY, int itemX, int itemY,
                                                    int targetStashX, int targetStashY) {
        return new FleaSellPopupScreen(parent, targetStashX, targetStashY,
                new RemoteSource("CONTAINER", hostX, hostY, itemX, itemY));
    }

    /** Sell a piece of worn gear ({@code zone}: RIG / BACKPACK / POUCH / POCKET): moved to
     *  {@code targetStashX,targetStashY} when the offer is submitted. */
    public static FleaSellPopupScreen fromGear(Screen parent, String zone, int itemX, int itemY,
                                               int targetStashX, int targetStashY) {
        return new FleaSellPopupScreen(parent, targetStashX, targetStashY,
                new RemoteSource(zone, -1, -1, itemX, itemY));
    }

    private FleaSellPopupScreen(Screen parent, int stashX, int stashY, RemoteSource containerSource) {
        super(Component.literal("Sell on Flea Market"));
        this.parent = parent;
        this.stashX = stashX;
        this.stashY = stashY;
        this.containerSource = containerSource;
    }

    @Override
    protected void init() {
        // init runs whenever the screen is initialised, which includes window resizes, so both
        // requests are sent again then.
        requestStats();
        PacketDistributor.sendToServer(new RequestFleaOffersPacket(true, 0, 30, "", "ALL", "", "", "NEWEST"));
    }

    @Override
    public void onClose() {
        ClientFleaData.clearStats();
        // onClose is also the action of every Close button and the last step of submit.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the popup is open.
        return false;
    }

    /**
     * Left empty so no blur pass is drawn over the parent that render paints.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    // Empty, so the base render paints no menu background over what render drew before it.
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Sends the cell, the parsed price (0 when empty) and the quantity; the longer form adds host,
     * item and zone so the stats can be computed for an item outside the stash. Each price or
     * quantity keystroke sends one request.
     */
    private void requestStats() {
        PacketDistributor.sendToServer(containerSource == null
                ? new RequestFleaPriceStatsPacket(stashX, stashY, parseLong(priceInput), quantity)
                : new RequestFleaPriceStatsPacket(stashX, stashY, parseLong(priceInput), quantity,
                containerSource.hostX(), containerSource.hostY(), containerSource.itemX(), containerSource.itemY(),
                containerSource.zone()));
    }

    // ── source item lookup ───────────────────────────────────────────────────

    private PlacedItem placed() {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        // placed() returns null whenever the item cannot be found: empty cell, missing host or
        // nested grid, no character, or an unknown zone; render then shows only the "gone"
        // message.
        if (containerSource == null) {
            return stash.getItemAt(stashX, stashY);
        }
        if (containerSource.isContainer()) {
            PlacedItem host = stash.getItemAt(containerSource.hostX(), containerSource.hostY());
            if (host == null) {
                return null;
            }
            // The nested grid is decoded from the host stack using the current level's registry
            // access, so a loaded client level is required.
            GridInventory nested = GroundContainerUtil.getInventory(
                    host.getItem().getStack(), Minecraft.getInstance().level.registryAccess());
            return nested == null ? null : nested.getItemAt(containerSource.itemX(), containerSource.itemY());
        }
        // Gear sources are read from the worn equipment, keyed by (zone, position).
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) {
            return null;
        }
        // Pockets are indexed by a single position, so itemY is ignored here.
        if ("POCKET".equals(containerSource.zone())) {
            return character.getPocketInventory().getItem(containerSource.itemX());
        }
        GridInventory gear = gearInventory(character, containerSource.zone());
        return gear == null ? null : gear.getItemAt(containerSource.itemX(), containerSource.itemY());
    }

    /**
     * Returns null for an unknown zone, an empty slot, or a worn item that is not the class
     * expected for the zone; otherwise it builds the grid using the item's own width and height.
     */
    private static GridInventory gearInventory(CharacterData character, String zone) {
        EquipmentSlotType slotType = switch (zone) {
            case "RIG" -> EquipmentSlotType.TACTICAL_RIG;
            case "BACKPACK" -> EquipmentSlotType.BACKPACK;
            case "POUCH" -> EquipmentSlotType.POUCH;
            default -> null;
        };
        if (slotType == null) {
            return null;
        }
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) {
            return null;
        }
        ItemStack host = slot.getItem().getItem().getStack();
        RegistryAccess access = Minecraft.getInstance().level.registryAccess();
        // The second switch checks the worn item's class, e.g. a BACKPACK zone whose slot holds
        // something other than a BackpackItem yields null.
        return switch (zone) {
            case "RIG" -> host.getItem() instanceof RigItem rig
                    ? RigUtils.getInventory(host, rig.getGridWidth(), rig.getGridHeight(), access) : null;
            case "BACKPACK" -> host.getItem() instanceof BackpackItem bag
                    ? BackpackUtils.getInventory(host, bag.getGridWidth(), bag.getGridHeight(), access) : null;
            case "POUCH" -> host.getItem() instanceof PouchItem pouch
                    ? PouchUtils.getInventory(host, pouch.getGridWidth(), pouch.getGridHeight(), access) : null;
            default -> null;
        };
    }

    /** Units that can be listed: the source stack's count for items outside the stash, otherwise
     *  the larger of the stack's count and the matching stash units counted by escrow. */
    private int availableUnits(ItemStack stack) {
        // Items outside the stash can list only their own stack.
        if (containerSource != null) {
            return stack.getCount();
        }
        // For stash items the limit is the larger value, e.g. a stack of 3 with an escrow count of
        // 10 gives 10, and an escrow count of 2 gives 3.
        return Math.max(stack.getCount(),
                FleaEscrow.countMatching(ClientPlayerData.getStash().getStash(), stashX, stashY));
    }

    /** True when the server's marketplace stats were computed for this stash cell. */
    private boolean statsFresh() {
        // Only the cell coordinates are compared; zone and source are not part of the check.
        return ClientFleaData.statsStashX == stashX && ClientFleaData.statsStashY == stashY;
    }

    // ── rendering ────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Cleared first so regions from the previous layout cannot be clicked.
        hits.clear();
        // Paint the parent screen underneath, then clear depth so the popup draws on top of it.
        parent.render(g, -1, -1, partialTick);
        // Buffered parent draws are flushed so they reach the framebuffer before the depth buffer
        // is wiped below.
        g.flush();
        GlStateManager._clearDepth(1.0);
        GlStateManager._clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        g.fill(0, 0, width, height, 0x99000000); // dim the parent screen so the popup reads on top

        // Example: an 800x500 window gives pw = 660, ph = min(470, 480) = 470, left = 70, top =
        // 15.
        int pw = Math.min(PANEL_MAX_W, width - 20);
        int ph = Math.min(PANEL_MAX_H, height - 20);
        int left = (width - pw) / 2;
        int top = (height - ph) / 2;
        g.fill(left, top, left + pw, top + ph, COLOR_PANEL_BG);
        g.renderOutline(left, top, pw, ph, 0xFF2C312A);

        PlacedItem placed = placed();
        // With the item gone, the only registered hit is the Close button.
        if (placed == null) {
            g.drawCenteredString(font, Component.literal(t("gone")), left + pw / 2, top + ph / 2 - 4, COLOR_ERR);
            button(g, left + pw / 2 - 40, top + ph / 2 + 12, 80, BTN_H, t("close"), mouseX, mouseY, true, this::onClose);
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }
        // Seeding runs every frame but does nothing once the price field is non-empty or has been
        // edited.
        seedPriceFromMarket();

        int innerX = left + PAD;
        int innerY = top + PAD;
        int innerH = ph - PAD * 2;
        // Example: pw = 660 gives rightW = min(208, 220) = 208 and leftW = 660 - 16 - 208 - 8 =
        // 428.
        int rightW = Math.min(RIGHT_W, pw / 3);
        int leftW = pw - PAD * 2 - rightW - PAD;

        renderLeft(g, innerX, innerY, leftW, innerH, placed, mouseX, mouseY);
        renderRight(g, innerX + leftW + PAD, innerY, rightW, innerH, mouseX, mouseY);
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderLeft(GuiGraphics g, int x, int y, int w, int h, PlacedItem placed,
                            int mouseX, int mouseY) {
        ItemStack stack = placed.getItem().getStack();
        // Recomputed every frame and copied to availableThisFrame for setQuantity.
        int available = availableUnits(stack);
        availableThisFrame = available;

        // ─ selected item + market stats boards ─
        int topH = 74;
        int itemW = Math.min(210, w / 2);
        board(g, x, y, itemW, topH, t("selected_item"));
        int artSize = 44;
        g.fill(x + 6, y + TITLE_H + 4, x + 6 + artSize, y + TITLE_H + 4 + artSize, COLOR_FIELD_BG);
        g.renderOutline(x + 6, y + TITLE_H + 4, artSize, artSize, 0xFF2C312A);
        g.pose().pushPose();
        // Centres the item in the 44-pixel box: a 16-pixel item scaled by 2 is 32 wide, so the
        // offset is half the box minus 16.
        g.pose().translate(x + 6 + artSize / 2f - 16, y + TITLE_H + 4 + artSize / 2f - 16, 0);
        g.pose().scale(2f, 2f, 1f);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
        // Shows the listable count, not the stack count.
        g.drawString(font, Component.literal("x" + available), x + 8, y + TITLE_H + artSize - 2, 0xFF9E9E9E, false);
        int infoX = x + 6 + artSize + 8;
        int infoW = itemW - (infoX - x) - 6;
        g.drawString(font, Component.literal(trim(stack.getHoverName().getString(), infoW)),
                infoX, y + TITLE_H + 6, 0xFFFFFFFF, false);
        g.drawString(font, Component.literal(categoryLabel(stack)), infoX, y + TITLE_H + 18, 0xFF6F766B, false);
        // The registry weight is divided by 1000 and shown with three decimals, e.g. 1250 becomes
        // "1.250".
        g.drawString(font, Component.literal(
                        t("weight", String.format("%.3f", ItemWeightRegistry.getWeight(stack) / 1000D))),
                infoX, y + TITLE_H + 30, 0xFF9E9E9E, false);

        int statsX = x + itemW + 8;
        int statsW = w - itemW - 8;
        board(g, statsX, y, statsW, topH, t("market_stats"));
        int sy = y + TITLE_H + 5;
        // keyValue returns y + 12, so each shown row pushes the next one down.
        if (statsFresh() && ClientFleaData.statsTraderPrice > 0) {
            sy = keyValue(g, statsX + 6, sy, statsW - 12, t("trader_price"), money(ClientFleaData.statsTraderPrice), 0xFFE0A04A);
        }
        // Three cases: player offers exist (lowest, average, highest), only a trader price exists
        // (a note), or neither, or stats are stale (no reference).
        if (statsFresh() && ClientFleaData.statsSamples > 0) {
            sy = keyValue(g, statsX + 6, sy, statsW - 12, t("lowest_offer"), money(ClientFleaData.statsLowest), 0xFFC9C9C0);
            sy = keyValue(g, statsX + 6, sy, statsW - 12, t("average_offer"), money(ClientFleaData.statsAverage), 0xFFC9C9C0);
            keyValue(g, statsX + 6, sy, statsW - 12, t("highest_offer"), money(ClientFleaData.statsHighest), 0xFFC9C9C0);
        } else if (statsFresh() && ClientFleaData.statsTraderPrice > 0) {
            g.drawString(font, Component.literal(t("no_player_offers")), statsX + 6, sy, 0xFF6F766B, false);
        } else {
            g.drawString(font, Component.literal(t("no_price_reference")), statsX + 6, sy, 0xFF6F766B, false);
        }

        // ─ listing form (hidden behind an inline error when the piece cannot be listed) ─
        int fy = y + topH + 10;
        // When the server marks the item unsellable, its reason replaces the form; no quantity,
        // price or list button hit is registered.
        if (statsFresh() && !ClientFleaData.statsSellable) {
            g.drawString(font, Component.literal(trim(ClientFleaData.statsReason, w)), x, fy, COLOR_ERR, false);
            button(g, x, y + h - BTN_H, w, BTN_H, t("close"), mouseX, mouseY, true, this::onClose);
            return;
        }

        // quantity
        g.drawString(font, Component.literal(t("quantity_caps")), x, fy, 0xFF6F766B, false);
        String maxLabel = t("available", available);
        g.drawString(font, Component.literal(maxLabel), x + w - font.width(maxLabel), fy, 0xFF6F766B, false);
        fy += 11;
        // Disabled at quantity 1; disabled buttons register no hit.
        button(g, x, fy, 18, BTN_H, "-", mouseX, mouseY, quantity > 1, () -> setQuantity(quantity - 1));
        g.fill(x + 22, fy, x + 92, fy + BTN_H, COLOR_FIELD_BG);
        g.renderOutline(x + 22, fy, 70, BTN_H, quantityFocused ? 0xFFE0A04A : 0xFF2C312A);
        g.drawCenteredString(font, Component.literal(quantityInput + (quantityFocused ? "_" : "")),
                x + 57, fy + 5, 0xFFC9C9C0);
        // Clicking the field moves focus here and removes it from the price.
        hits.add(new Hit(x + 22, fy, 70, BTN_H, () -> { quantityFocused = true; priceFocused = false; }));
        // + and MAX are disabled once quantity reaches available; MAX goes through setQuantity,
        // which clamps to availableThisFrame.
        button(g, x + 96, fy, 18, BTN_H, "+", mouseX, mouseY, quantity < available, () -> setQuantity(quantity + 1));
        button(g, x + 120, fy, 44, BTN_H, "MAX", mouseX, mouseY, quantity < available, () -> setQuantity(available));
        if (available <= 1) {
            g.drawString(font, Component.literal(t("single_unit")), x + 170, fy + 5, 0xFF6F766B, false);
        }

        // price per item
        fy += 28;
        g.drawString(font, Component.literal(t("price_per_item_caps")), x, fy, 0xFF6F766B, false);
        fy += 11;
        // Leaves 108 pixels: an 8-pixel gap plus the 100-wide suggest button.
        int priceW = w - 108;
        g.fill(x, fy, x + priceW, fy + BTN_H, COLOR_FIELD_BG);
        g.renderOutline(x, fy, priceW, BTN_H, priceFocused ? 0xFFE0A04A : 0xFF2C312A);
        // The placeholder shows only while the field is empty and unfocused; a focused field gets
        // a trailing "_" as a caret.
        String shown = priceInput.isEmpty() && !priceFocused ? t("enter_a_price") : priceInput + (priceFocused ? "_" : "");
        g.drawString(font, Component.literal(shown), x + 5, fy + 5, priceInput.isEmpty() && !priceFocused ? 0xFF6F766B : 0xFFC9C9C0, false);
        g.drawString(font, Component.literal(t("currency")), x + priceW - 24, fy + 5, 0xFF6F766B, false);
        hits.add(new Hit(x, fy, priceW, BTN_H, () -> { priceFocused = true; quantityFocused = false; }));
        long suggested = suggestedPrice();
        // Captures the suggestion computed this frame and sets priceTouched, so automatic seeding
        // no longer overrides the price.
        button(g, x + priceW + 8, fy, 100, BTN_H, t("suggest_price"), mouseX, mouseY, suggested > 0,
                () -> { priceInput = String.valueOf(suggested); priceTouched = true; requestStats(); });

        // listing duration
        fy += 28;
        g.drawString(font, Component.literal(t("listing_duration")), x, fy, 0xFF6F766B, false);
        fy += 11;
        int segments = FleaConfig.DURATION_CHOICES_HOURS.length;
        // Example: w = 428 with 3 choices gives segW = (428 - 8) / 3 = 140, at offsets 0, 144 and
        // 288.
        int segW = (w - 4 * (segments - 1)) / segments;
        for (int i = 0; i < segments; i++) {
            int hours = FleaConfig.DURATION_CHOICES_HOURS[i];
            int bx = x + i * (segW + 4);
            boolean selected = hours == durationHours;
            boolean hovered = inside(mouseX, mouseY, bx, fy, segW, BTN_H);
            g.fill(bx, fy, bx + segW, fy + BTN_H, selected ? 0xCC3A4A34 : hovered ? 0xCC262E22 : 0xCC1A1F18);
            g.renderOutline(bx, fy, segW, BTN_H, selected ? 0xFFE0A04A : 0xFF2C312A);
            g.drawCenteredString(font, Component.literal(t("duration_hours", hours)), bx + segW / 2, fy + 5,
                    selected ? 0xFFFFFFFF : 0xFF6F766B);
            // hours is a per-iteration local, so each segment's action sets its own duration.
            hits.add(new Hit(bx, fy, segW, BTN_H, () -> durationHours = hours));
        }

        // listing summary
        fy += 28;
        // An empty or unparsable price gives 0, which also keeps the list button disabled.
        long unitPrice = parseLong(priceInput);
        long total = FleaConfig.totalPrice(unitPrice, quantity);
        // feePct only labels the fee row; the amount is the server's statsListingFee, or 0 while
        // stats are stale.
        double feePct = 5.0;
        long fee = statsFresh() ? ClientFleaData.statsListingFee : 0L;
        int shH = 84;
        board(g, x, fy, w, shH, t("listing_summary"));
        int ry = fy + TITLE_H + 4;
        ry = keyValue(g, x + 6, ry, w - 12, t("summary_item_price"), money(unitPrice), 0xFFC9C9C0);
        ry = keyValue(g, x + 6, ry, w - 12, t("summary_quantity"), "x" + quantity, 0xFFC9C9C0);
        ry = keyValue(g, x + 6, ry, w - 12, t("summary_total"), money(total), 0xFFC9C9C0);
        ry = keyValue(g, x + 6, ry, w - 12, t("summary_fee", Math.round(feePct)), "-" + money(fee), COLOR_ERR);
        // Example: total 10,000 with fee 500 shows 9,500; a fee above the total shows 0 instead of
        // a negative value.
        keyValue(g, x + 6, ry, w - 12, t("summary_receive"), money(Math.max(0L, total - fee)), COLOR_OK);

        fy += shH + 8;
        g.drawString(font, Component.literal(t("note_fee")), x, fy, 0xFF6F766B, false);
        fy += 10;
        g.drawString(font, Component.literal(t("note_escrow")), x, fy, 0xFF6F766B, false);

        // create button pinned at the bottom
        boolean unlocked = ExtractionClientData.playerLevel >= 15;
        // The level 15 gate and the slot check only print messages here; they take effect through
        // canCreate.
        boolean slotFree = ClientFleaData.activeOffers < ClientFleaData.unlockedSlots;
        if (!unlocked) {
            g.drawString(font, Component.literal(t("locked", 15)), x, fy + 12, COLOR_ERR, false);
        } else if (!slotFree) {
            g.drawString(font, Component.literal(t("slots_full")), x, fy + 12, COLOR_ERR, false);
        }
        // The list button registers a hit only when every condition holds.
        boolean canCreate = unlocked && slotFree && quantity > 0 && quantity <= available && unitPrice > 0;
        button(g, x, y + h - BTN_H - 4, w, BTN_H + 2, t("list_item"), mouseX, mouseY, canCreate, this::submit);
    }

    private void renderRight(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
        // ─ bottom blocks are pinned to the window bottom (recent sales / listing tips) ─
        int bottom = y + h;

        // ─ reputation ─
        int repH = 58;
        board(g, x, y, w, repH, t("flea_rep"));
        // Reputation is derived from total sales through FleaRep and shown with two decimals.
        long rep = ClientFleaData.totalSalesRub;
        g.drawCenteredString(font, Component.literal(String.format("%.2f", FleaRep.of(rep))), x + w / 2, y + TITLE_H + 5, 0xFFE0A04A);
        String slotLabel = t("sell_slots") + "  " + ClientFleaData.activeOffers + " / " + ClientFleaData.unlockedSlots;
        // Shown in red under the same condition that makes slotFree false.
        g.drawCenteredString(font, Component.literal(slotLabel), x + w / 2, y + TITLE_H + 17,
                ClientFleaData.activeOffers >= ClientFleaData.unlockedSlots ? COLOR_ERR : 0xFFC9C9C0);
        if (FleaRep.isMaxed(rep)) {
            g.drawCenteredString(font, Component.literal(t("max_slots")), x + w / 2, y + TITLE_H + 30, 0xFF9ACDAF);
        } else {
            int bx = x + 8;
            int by = y + TITLE_H + 30;
            int bw = w - 16;
            g.fill(bx, by + 3, bx + bw, by + 9, COLOR_FIELD_BG);
            // Bar width is truncated, e.g. bw = 192 and progress 0.5 give 96 pixels.
            int fill = (int) (bw * FleaRep.progressToNextSlot(rep));
            g.fill(bx, by + 3, bx + fill, by + 9, 0xFFE0A04A);
        }
        y += repH + 8;

        // ─ flea balance ─
        int balH = 74;
        board(g, x, y, w, balH, t("flea_balance"));
        g.drawCenteredString(font, Component.literal(t("pending_balance")), x + w / 2, y + TITLE_H + 6, 0xFF6F766B);
        g.drawCenteredString(font, Component.literal(money(ClientFleaData.pendingBalance) + " RUB"), x + w / 2, y + TITLE_H + 19, COLOR_OK);
        // Enabled only with a positive pending balance; the click only sends the claim packet and
        // does not change the local balance.
        button(g, x + 6, y + balH - BTN_H - 6, w - 12, BTN_H, t("claim_all"), mouseX, mouseY,
                ClientFleaData.pendingBalance > 0,
                () -> PacketDistributor.sendToServer(new ClaimFleaBalancePacket()));
        y += balH + 8;

        // ─ listing tips — pinned at the window bottom, grows upward as needed ─
        String[] tips = {t("tip_price"), t("tip_duration"), t("tip_cancel")};
        // Tip height counts wrapped lines at the same width used for drawing: header, 4 padding,
        // 10 per line, 2 per tip, 4 bottom.
        int tipsTextLines = 0;
        for (String tip : tips) {
            tipsTextLines += wrap("- " + tip, w - 14).size();
        }
        int tipsH = TITLE_H + 4 + tipsTextLines * 10 + tips.length * 2 + 4;
        // Leave room for the recent-sales board above the pinned tips.
        int maxTipsH = bottom - y - 8 - MIN_SALES_H;
        // Example: a wanted 60 with room for 40 gives 40; the floor of TITLE_H + 12 = 27 wins even
        // when the room is smaller, which then shrinks the sales board.
        tipsH = Math.max(TITLE_H + 12, Math.min(tipsH, maxTipsH));
        int tipsY = bottom - tipsH;
        // The sales board fills the gap between the balance board and the tips, with 8 pixels
        // between.
        int salesH = tipsY - 8 - y;
        board(g, x, y, w, salesH, t("recent_sales"));

        // ─ recent sales (scrollable) ─
        List<FleaOfferView> sold = new ArrayList<>();
        // Only SOLD entries are listed, in the order of myOffers.
        for (FleaOfferView offer : ClientFleaData.myOffers) {
            if (offer.status() == FleaOfferStatus.SOLD) {
                sold.add(offer);
            }
        }
        int rowsTop = y + TITLE_H + 4;
        int rowsAreaH = y + salesH - 2 - rowsTop;
        salesRegionX = x;
        salesRegionY = y;
        salesRegionW = w;
        salesRegionH = salesH;
        salesRowCount = sold.size();
        // Rows are 12 pixels tall; at least one row counts as visible.
        salesRowsVisible = Math.max(1, rowsAreaH / 12);
        // Keeps the last page full, e.g. 10 sold with 4 visible limits the scroll to 0..6.
        salesScroll = Math.max(0, Math.min(salesScroll, Math.max(0, sold.size() - salesRowsVisible)));
        if (sold.isEmpty()) {
            g.drawString(font, Component.literal(t("no_sales")), x + 6, rowsTop, 0xFF6F766B, false);
        }
        boolean salesScrollable = sold.size() > salesRowsVisible;
        // Rows give up 5 pixels on the right when a scrollbar is drawn.
        int rowRight = salesScrollable ? x + w - 5 : x + w;
        g.enableScissor(x, rowsTop, x + w, rowsTop + rowsAreaH);
        int rowY = rowsTop;
        // Stops at the end of the list or when the next 12-pixel row would pass the area's bottom.
        for (int si = salesScroll; si < sold.size() && rowY + 12 <= rowsTop + rowsAreaH; rowY += 12, si++) {
            FleaOfferView offer = sold.get(si);
            String name = offer.displayStack().getHoverName().getString() + "  x" + offer.quantity();
            String received = money(offer.totalPrice());
            // The name is trimmed to leave room for the price plus a 10-pixel gap.
            g.drawString(font, Component.literal(trim(name, rowRight - (x + 6) - 10 - font.width(received))),
                    x + 6, rowY, 0xFFC9C9C0, false);
            g.drawString(font, Component.literal(received), rowRight - 6 - font.width(received), rowY, 0xFFE0A04A, false);
        }
        g.disableScissor();
        if (salesScrollable) {
            int sbX = x + w - 4;
            g.fill(sbX, rowsTop, sbX + 2, rowsTop + rowsAreaH, COLOR_FIELD_BG);
            // Example: rowsAreaH 48, 4 visible, 10 sold gives thumbH max(12, 19) = 19, travel 29;
            // scroll 6 of 6 puts the thumb at rowsTop + 29.
            int thumbH = Math.max(12, rowsAreaH * salesRowsVisible / sold.size());
            int travel = rowsAreaH - thumbH;
            int maxScroll = Math.max(1, sold.size() - salesRowsVisible);
            int thumbY = rowsTop + travel * salesScroll / maxScroll;
            g.fill(sbX, thumbY, sbX + 2, thumbY + thumbH, 0xFFE0A04A);
        }

        // ─ listing tips board (word-wrapped to fit the column) ─
        board(g, x, tipsY, w, tipsH, t("listing_tips"));
        int ry = tipsY + TITLE_H + 4;
        // Clipping excludes the header strip and the board's bottom 2 pixels.
        g.enableScissor(x, tipsY + TITLE_H, x + w, tipsY + tipsH - 2);
        tipsLoop:
        for (String tip : tips) {
            for (String line : wrap("- " + tip, w - 14)) {
                // The labelled break stops all tips once one line would overflow, so no later tip
                // is drawn partly.
                if (ry + 10 > tipsY + tipsH - 2) {
                    break tipsLoop;
                }
                g.drawString(font, line, x + 6, ry, 0xFF6F766B, false);
                ry += 10;
            }
            ry += 2;
        }
        g.disableScissor();
    }

    /** Word-wraps {@code text} to {@code maxWidth} pixels; breaks at the last space when one
     *  exists in the back half of the line, otherwise hard-cuts. */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // A non-positive width returns the text unwrapped rather than looping.
        if (maxWidth <= 0) {
            lines.add(text);
            return lines;
        }
        String rest = text;
        while (!rest.isEmpty()) {
            if (font.width(rest) <= maxWidth) {
                lines.add(rest);
                break;
            }
            String head = font.plainSubstrByWidth(rest, maxWidth);
            // When even the first character is too wide, one character is taken so each pass makes
            // progress.
            if (head.isEmpty()) {
                head = rest.substring(0, 1);
            }
            int breakAt = head.lastIndexOf(' ');
            // Example: a 20-character head with its last space at 14 is cut there (14 > 10); a
            // space at 6 keeps the hard cut, and a trailing space at 19 is ignored.
            if (breakAt > head.length() / 2 && breakAt < head.length() - 1) {
                head = head.substring(0, breakAt);
            }
            lines.add(head);
            // stripLeading drops the space left at the break, so lines do not start with it.
            rest = rest.substring(head.length()).stripLeading();
        }
        return lines;
    }

    // ── actions / helpers ────────────────────────────────────────────────────

    private void seedPriceFromMarket() {
        // Only seeds an untouched, empty field; after a seed the field is non-empty, so this runs
        // once.
        if (priceTouched || !priceInput.isEmpty()) {
            return;
        }
        long suggested = suggestedPrice();
        if (suggested > 0) {
            priceInput = String.valueOf(suggested);
            // Stats are requested again so the fee and summary match the seeded price.
            requestStats();
        }
    }

    /**
     * Prefers the trader price and falls back to the average offer; 0 when stats are stale or both
     * are 0, which disables the suggest button.
     */
    private long suggestedPrice() {
        if (!statsFresh()) {
            return 0L;
        }
        return ClientFleaData.statsTraderPrice > 0 ? ClientFleaData.statsTraderPrice : ClientFleaData.statsAverage;
    }

    private void submit() {
        ClientItemActionSounds.playFleaClick();
        // Items outside the stash are moved into the target stash cell first; the offer is then
        // created from that cell.
        if (containerSource != null) {
            // The move packet is sent before the offer packet, so if they are handled in send
            // order the target cell holds the item when the offer is created.
            sendMoveToStash();
        }
        // The price is parsed again from the field text.
        PacketDistributor.sendToServer(new CreateFleaOfferPacket(stashX, stashY, quantity, parseLong(priceInput), durationHours));
        onClose();
    }

    /** Moves the listed item from its source into the target stash cell. */
    private void sendMoveToStash() {
        switch (containerSource.zone()) {
            // Moves from the nested grid of the stash container at hostX, hostY into the stash at
            // the target cell.
            case "CONTAINER" -> PacketDistributor.sendToServer(new MoveFromNestedContainerPacket(
                    "STASH", containerSource.hostX(), containerSource.hostY(),
                    containerSource.itemX(), containerSource.itemY(), "STASH", stashX, stashY,
                    -1, -1, false, "", BlockPos.ZERO, BlockPos.ZERO, -1, -1));
            case "RIG" -> PacketDistributor.sendToServer(
                    new MoveFromRigPacket(containerSource.itemX(), containerSource.itemY(), stashX, stashY, false));
            case "BACKPACK" -> PacketDistributor.sendToServer(
                    new MoveFromBackpackPacket(containerSource.itemX(), containerSource.itemY(), stashX, stashY, false));
            case "POUCH" -> PacketDistributor.sendToServer(
                    new MoveFromPouchPacket(containerSource.itemX(), containerSource.itemY(), stashX, stashY, false));
            case "POCKET" -> PacketDistributor.sendToServer(
                    new MoveFromPocketPacket(containerSource.itemX(), stashX, stashY, false));
            // An unknown zone sends no move, but submit still sends the offer packet.
            default -> { }
        }
    }

    private void setQuantity(int value) {
        // Example: with 5 available, 9 becomes 5 and 0 becomes 1; with 0 available the upper bound
        // is raised to 1.
        quantity = Math.max(1, Math.min(value, Math.max(1, availableThisFrame)));
        quantityInput = String.valueOf(quantity);
        requestStats();
    }

    private void board(GuiGraphics g, int x, int y, int w, int h, String title) {
        g.fill(x, y, x + w, y + h, COLOR_BOARD_BG);
        g.renderOutline(x, y, w, h, 0xFF2C312A);
        // The header strip sits inside the 1-pixel outline, from y + 1 down to y + TITLE_H.
        g.fill(x + 1, y + 1, x + w - 1, y + TITLE_H, COLOR_HEAD_BG);
        g.drawString(font, Component.literal(title), x + 6, y + 4, 0xFF9E9E9E, false);
    }

    /**
     * Draws the key on the left and the value right-aligned, with the value trimmed to leave 8
     * pixels after the key; returns the y of the next row.
     */
    private int keyValue(GuiGraphics g, int x, int y, int w, String key, String value, int valueColor) {
        g.drawString(font, Component.literal(key), x, y, 0xFF6F766B, false);
        String shown = trim(value, w - font.width(key) - 8);
        g.drawString(font, Component.literal(shown), x + w - font.width(shown), y, valueColor, false);
        return y + 12;
    }

    private void button(GuiGraphics g, int x, int y, int w, int h, String label,
                        int mouseX, int mouseY, boolean enabled, Runnable action) {
        // Hover highlighting applies only to enabled buttons.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, w, h);
        g.fill(x, y, x + w, y + h, enabled ? (hovered ? 0xCC3A4A34 : 0xCC232A20) : 0x66151815);
        g.renderOutline(x, y, w, h, enabled ? 0xFF2C312A : 0x44303030);
        // Centres the label vertically by assuming an 8-pixel glyph height.
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + (h - 8) / 2, enabled ? 0xFFC9C9C0 : 0xFF6F766B);
        if (enabled) {
            hits.add(new Hit(x, y, w, h, action));
        }
    }

    /**
     * Returns "" for a non-positive width; otherwise it cuts the text so the result plus ".." fits
     * within maxWidth.
     */
    private String trim(String text, int maxWidth) {
        if (maxWidth <= 0) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(".."))) + "..";
    }

    /**
     * Every key is looked up under the ui.syvilor.flea. prefix, and the args are formatted into
     * the translation.
     */
    private static String t(String key, Object... args) {
        return I18n.get("ui.syvilor.flea." + key, args);
    }

    private static String categoryLabel(ItemStack stack) {
        FleaCategory category = FleaCategory.of(stack);
        // Falls back to the category's own label when no translation exists for its key.
        return I18n.exists(category.translationKey())
                ? I18n.get(category.translationKey()) : category.label();
    }

    /**
     * Same half-open test as Hit.contains.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static String money(long value) {
        // Adds grouping separators for the default locale, e.g. 1234567 becomes "1,234,567" in
        // English.
        return String.format("%,d", value);
    }

    /**
     * Empty text, non-digits or values outside the long range all give 0.
     */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button triggers hits; other buttons go straight to the base class.
        if (button == 0) {
            // Last registered (topmost) hit wins.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit hit = hits.get(i);
                // The first match runs its action and consumes the click; the hits are rebuilt on
                // the next frame.
                if (hit.contains(mouseX, mouseY)) {
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolls only when rows overflow and the pointer is over the sales board, header
        // included.
        if (scrollY != 0 && salesRowCount > salesRowsVisible
                && inside((int) mouseX, (int) mouseY, salesRegionX, salesRegionY, salesRegionW, salesRegionH)) {
            // Moves one row per event whatever the wheel distance; a positive scrollY (wheel up)
            // lowers the index, e.g. 3 becomes 2.
            salesScroll = Math.max(0, Math.min(salesRowCount - salesRowsVisible, salesScroll - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // The price field is checked first; only one field is focused at a time.
            if (priceFocused && !priceInput.isEmpty()) {
                priceInput = priceInput.substring(0, priceInput.length() - 1);
                priceTouched = true;
                requestStats();
                return true;
            }
            if (quantityFocused && !quantityInput.isEmpty()) {
                quantityInput = quantityInput.substring(0, quantityInput.length() - 1);
                // An emptied field parses as 0, so quantity becomes 1 while the field shows blank;
                // this path does not clamp to available.
                quantity = Math.max(1, (int) parseLong(quantityInput));
                requestStats();
                return true;
            }
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            // Swaps focus: from quantity it goes to price, otherwise to quantity, so exactly one
            // field is focused afterwards.
            priceFocused = quantityFocused;
            quantityFocused = !priceFocused;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter only resends the stats request; it does not submit.
            requestStats();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Only digits are accepted; any other character returns false.
        if (codePoint >= '0' && codePoint <= '9') {
            if (priceFocused) {
                // The 10-digit cap limits the price to 9,999,999,999, well inside the long range.
                if (priceInput.length() >= 10) {
                    return true;
                }
                // A lone "0" is replaced, so typing 5 into "0" gives "5" rather than "05".
                priceInput = (priceInput.equals("0") ? "" : priceInput) + codePoint;
                priceTouched = true;
                requestStats();
                return true;
            }
            if (quantityFocused) {
                // The 4-digit cap bounds the parsed value before clamping.
                if (quantityInput.length() >= 4) {
                    return true;
                }
                // setQuantity clamps and rewrites the field, e.g. with 5 available typing 1 then 2
                // makes 12, and the field then shows "5".
                int value = (int) parseLong((quantityInput.equals("0") ? "" : quantityInput) + codePoint);
                setQuantity(value);
                return true;
            }
        }
        return false;
    }
}
