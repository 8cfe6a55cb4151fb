/*
 * Shows another player's worn equipment and storage contents to an admin, without editing
 * controls. setData turns a character CompoundTag into a local CharacterData, and the refresh
 * button sends an AdminViewCharacterPacket for the current target. Each frame, render works out
 * the vertical layout from what is equipped: a tall rig pushes the backpack down, the backpack
 * pushes the pouch, and the pouch pushes the pockets. It then clamps the scroll offset and draws
 * each section. Hover state is cleared at the start of every frame and set by whichever section
 * finds the mouse over an item, then drives the bottom info bar and the tooltip.
 */
package syvilor.client.screen;

import syvilor.character.CharacterData;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.admin.AdminViewCharacterPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * หน้าดูอุปกรณ์ + กระเป๋าของผู้เล่นอื่น แบบ read-only สำหรับแอดมิน
 * แสดง HEAD / BODY / WEAPONS + STORAGE (Rig + เป้ + ถุง + กระเป๋า)
 * ข้อมูลขอจาก server ด้วย AdminViewCharacterPacket — refresh ได้ ไม่แก้ไขอะไรบน server
 */
public class AdminCharacterViewScreen extends Screen {

    // ขนาดช่อง grid 1 ช่อง (px)
    private static final int CELL = 30;

    /**
     * Fixed rectangles in unscrolled screen pixels, read through x(), y(), width() and height();
     * only y is shifted by scroll. The storage slots sit at x 310 and are 60 px wide, so their
     * content grids are drawn just to the right at x 380.
     */
    private static final List<CharacterSlot> EQUIP_SLOTS = List.of(
            new CharacterSlot(EquipmentSlotType.EARPIECE, 40, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.HEADWEAR, 120, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.FACE_COVER, 200, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.ARMBAND, 40, 160, 60, 30),
            new CharacterSlot(EquipmentSlotType.DOGTAG, 40, 200, 60, 30),
            new CharacterSlot(EquipmentSlotType.BODY_ARMOR, 120, 160, 60, 60),
            new CharacterSlot(EquipmentSlotType.EYEWEAR, 200, 160, 60, 60),
            new CharacterSlot(EquipmentSlotType.ON_SLING, 40, 240, 140, 60),
            new CharacterSlot(EquipmentSlotType.HOLSTER, 200, 240, 60, 60),
            new CharacterSlot(EquipmentSlotType.ON_BACK, 40, 320, 140, 60),
            new CharacterSlot(EquipmentSlotType.SCABBARD, 200, 320, 60, 60),
            new CharacterSlot(EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.BACKPACK, 310, 210, 60, 60),
            new CharacterSlot(EquipmentSlotType.POUCH, 310, 380, 60, 60));

    /**
     * Used as the placeholder text in an empty slot and as the prefix in the bottom bar on hover.
     * Every type in EQUIP_SLOTS has an entry; Map.ofEntries rejects duplicate keys.
     */
    private static final Map<EquipmentSlotType, String> SLOT_LABELS = Map.ofEntries(
            Map.entry(EquipmentSlotType.EARPIECE, "หูฟัง"), Map.entry(EquipmentSlotType.HEADWEAR, "หมวก"),
            Map.entry(EquipmentSlotType.FACE_COVER, "หน้ากาก"), Map.entry(EquipmentSlotType.EYEWEAR, "แว่นตา"),
            Map.entry(EquipmentSlotType.ARMBAND, "ปลอกแขน"), Map.entry(EquipmentSlotType.DOGTAG, "ป้ายห้อยคอ"),
            Map.entry(EquipmentSlotType.BODY_ARMOR, "เกราะ"), Map.entry(EquipmentSlotType.TACTICAL_RIG, "เป้อุปกรณ์"),
            Map.entry(EquipmentSlotType.BACKPACK, "เป้"), Map.entry(EquipmentSlotType.POUCH, "ถุง"),
            Map.entry(EquipmentSlotType.ON_SLING, "อาวุธหลัก"), Map.entry(EquipmentSlotType.HOLSTER, "ปืนพก"),
            Map.entry(EquipmentSlotType.SCABBARD, "มีด"), Map.entry(EquipmentSlotType.ON_BACK, "อาวุธหลัง"));

    /**
     * Starts as "?" when constructed with null; setData replaces it only when given a non-null
     * name.
     */
    private String ownerName;
    /**
     * Null until the first setData call, and refresh sends nothing while it is null.
     */
    private UUID targetUuid;
    /**
     * Null means render shows only the loading message. That happens both before data arrives and
     * after a failed load.
     */
    private CharacterData character; // สำเนา local สำหรับ render

    /**
     * Pixel offset subtracted from every content y coordinate. It is clamped in render, not when
     * it is changed.
     */
    private int scroll = 0;
    // ใช้สำหรับ tooltip ตามเมาส์
    private PlacedItem hoveredItem;
    /**
     * Rebuilt from scratch on every frame; the last section that reports a hit wins.
     */
    private ItemStack hoveredStack;
    private String hoveredSlot; // ป้ายช่องของไอเทมที่ hover (null ถ้าอยู่ใน grid)

    public AdminCharacterViewScreen(String ownerName) {
        super(Component.literal("Admin Character View"));
        this.ownerName = ownerName == null ? "?" : ownerName;
    }

    /** ตั้งข้อมูลตัวละครที่จะแสดง */
    public void setData(UUID uuid, String name, CompoundTag characterTag) {
        // uuid must be non-null because equals is called on it. The first call always counts as a
        // new target, since targetUuid is still null then.
        boolean newTarget = !uuid.equals(targetUuid);
        this.targetUuid = uuid;
        if (name != null) this.ownerName = name;
        // Without a level there is no registry to load with, so the previous character stays shown
        // and scroll is not reset.
        if (minecraft.level == null) return;
        // Any exception thrown by load leaves character null, which falls back to the loading
        // message.
        try {
            CharacterData data = new CharacterData();
            // load ต้องใช้ registry provider ของ level
            data.load(characterTag, minecraft.level.registryAccess());
            this.character = data;
        } catch (Exception e) {
            this.character = null;
        }
        // Reloading the same target keeps the current scroll position; switching targets returns
        // to the top.
        if (newTarget) scroll = 0;
    }

    @Override
    protected void init() {
        // Both buttons are placed from the right edge. On an 854 px wide screen, refresh spans x
        // 640–738 and close spans x 742–830.
        addRenderableWidget(ModButton
                .modBuilder(Component.literal("⟳ รีเฟรช"), b -> refresh())
                .bounds(width - 214, 34, 98, 22).build());
        addRenderableWidget(ModButton
                .modBuilder(Component.literal("ปิด"), b -> onClose())
                .bounds(width - 112, 34, 88, 22).build());
    }

    private void refresh() {
        // Asks the server for fresh data about the same target.
        if (targetUuid != null) {
            PacketDistributor.sendToServer(new AdminViewCharacterPacket(targetUuid));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int bg = 0xFF0B0E13, header = 0xFFB8860B;
        int gold = 0xFFD8A700, muted = 0xFF6B7280;

        // พื้นหลัง + แถบสีบน
        g.fill(0, 0, width, height, bg);
        g.fill(0, 0, width, 3, header);

        // หัว
        g.drawCenteredString(font, "CHARACTER — " + ownerName, width / 2, 8, gold);
        g.drawCenteredString(font, "อุปกรณ์ที่สวม + กระเป๋า (อ่านอย่างเดียว)", width / 2, 21, muted);

        // Cleared before any drawing so an item hovered last frame is not reported after the mouse
        // has moved away.
        hoveredItem = null;
        hoveredStack = null;
        hoveredSlot = null;
        if (character == null) {
            g.drawCenteredString(font, "กำลังโหลดข้อมูลตัวละคร...", width / 2, height / 2, 0xFF9CA3AF);
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }

        // ===== เลย์เอาต์ =====
        int rigExt = rigExtension();                       // สูง RIG ที่เกินฐานแล้วดันของข้างล่าง
        // Worked example: a rig layout 4 cells tall gives an extension of 60, so backpack content
        // starts at 270. A backpack layout 5 cells tall then ends at 420, the pouch starts at 440,
        // and a 2-cell pouch ends at 500. Pockets follow at 520, and content ends at 550.
        int backpackContentTop = 210 + rigExt;
        boolean backpackEquipped = hasBackpack();
        int backpackBottom = storageBottom(backpackContentTop, backpackEquipped);
        // Without a backpack, the pouch grid stays at the fixed 380 that matches the POUCH slot's
        // y.
        int pouchContentTop = backpackEquipped ? backpackBottom + 20 : 380;
        int pouchBottom = pouchContentTop;
        if (hasPouch()) {
            int bottom = pouchContentTop;
            // Each layout slot's y + height is in cells, so the lowest slot edge times CELL gives
            // the pouch's pixel bottom.
            for (PouchSlot s : pouchLayout()) bottom = Math.max(bottom, pouchContentTop + (s.y() + s.height()) * CELL);
            pouchBottom = bottom;
        }
        int pocketsY = pouchBottom + 20;
        int contentBottom = pocketsY + CELL;               // bottom สุดของเนื้อหา
        // viewport มีขอบล่าง 26px (info bar) — เลยจอต้อง scroll “รวมขอบล่าง” ถึงจะเห็น POCKETS
        int viewportBottom = height - 26;
        // Continuing the example with a 480 px tall screen: viewportBottom is 454, so maxScroll is
        // 550 + 24 − 454 = 120. Content shorter than the viewport yields 0.
        int maxScroll = Math.max(0, contentBottom + 24 - viewportBottom);
        // Clamping here also absorbs out-of-range values left by mouseScrolled or by a window
        // resize.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // panel ตัวละครรับ scroll
        renderSectionHeaders(g, scroll);
        renderEquipSlots(g, scroll, mouseX, mouseY);
        renderRigContent(g, scroll, mouseX, mouseY);
        renderBackpackContent(g, backpackContentTop, scroll, mouseX, mouseY);
        renderPouchContent(g, pouchContentTop, scroll, mouseX, mouseY);
        renderPockets(g, pocketsY, scroll, mouseX, mouseY);

        // Widgets are drawn after the content so the buttons stay on top. The overridden
        // background methods keep this call from painting over what was already drawn.
        super.render(g, mouseX, mouseY, partialTick); // ปุ่ม

        // แถบล่าง + ชื่อของใต้เมาส์
        g.fill(0, height - 22, width, height, 0xFF161A22);
        if (hoveredItem != null && hoveredStack != null) {
            // Equipment and pocket hits carry a slot label prefix; grid items pass null and show
            // only the item name.
            String info = hoveredSlot != null ? hoveredSlot + " — " + hoveredStack.getHoverName().getString() : hoveredStack.getHoverName().getString();
            g.drawString(font, info, 12, height - 15, 0xFFD8A700);
        } else {
            g.drawString(font, "ชี้ที่ไอเทมเพื่อดูรายละเอียด", 12, height - 15, 0xFF9CA3AF);
        }
        String hint = "ESC = ปิด";
        // Right-aligned by subtracting the measured text width from the 12 px margin.
        g.drawString(font, hint, width - 12 - font.width(hint), height - 15, 0xFF6B7280);

        // tooltip รายละเอียดไอเทม
        if (hoveredStack != null && !hoveredStack.isEmpty() && minecraft.player != null) {
            List<Component> lines = hoveredStack.getTooltipLines(
                    Item.TooltipContext.of(minecraft.level.registryAccess()),
                    minecraft.player,
                    minecraft.options.advancedItemTooltips
                            ? TooltipFlag.ADVANCED
                            : TooltipFlag.NORMAL);
            // Drawn last so it covers the bottom bar and buttons.
            g.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
        }
    }

    // ===== หัวหมวด + ช่องอุปกรณ์ =====
    private void renderSectionHeaders(GuiGraphics g, int scroll) {
        int c = 0xFF9CA3AF;
        // Each header sits 18 px above its row of slots (80, 160, 240 and 320). Both weapon rows
        // carry the WEAPONS title.
        g.drawString(font, "HEAD", 36, 62 - scroll, c);
        g.drawString(font, "BODY", 36, 142 - scroll, c);
        g.drawString(font, "WEAPONS", 36, 222 - scroll, c);
        g.drawString(font, "WEAPONS", 36, 302 - scroll, c);
        g.drawString(font, "STORAGE", 306, 62 - scroll, c);
    }

    private void renderEquipSlots(GuiGraphics g, int scroll, double mouseX, double mouseY) {
        for (CharacterSlot slot : EQUIP_SLOTS) {
            int x = slot.x(), y = slot.y() - scroll;
            StashRenderer.drawSlot(g, x, y, slot.width(), slot.height());
            EquipmentSlotData slotData = character.getSlot(slot.type());
            PlacedItem item = slotData == null ? null : slotData.getItem();
            if (item == null) {
                String lbl = SLOT_LABELS.get(slot.type());
                if (lbl != null) {
                    g.drawCenteredString(font, lbl, x + slot.width() / 2, y + slot.height() / 2 - 4, 0xFF5A6472);
                }
            } else {
                // Half-open bounds, so a pixel on the shared edge of two slots counts for only one
                // of them.
                boolean hovered = mouseX >= x && mouseX < x + slot.width() && mouseY >= y && mouseY < y + slot.height();
                // getOrDefault yields an empty prefix for a type without a label.
                if (hovered) setHovered(item, SLOT_LABELS.getOrDefault(slot.type(), ""));
                StashRenderer.renderInventoryItem(g, item, x, y, slot.width(), slot.height(), null, -1, hovered, slot.type());
            }
        }
    }

    private void renderPockets(GuiGraphics g, int pocketsY, int scroll, double mouseX, double mouseY) {
        // Four single-cell slots spaced CELL + 2 apart. The label width 4 × 32 − 2 = 126 spans
        // exactly from the first slot's left edge to the last slot's right edge.
        int sy = pocketsY - scroll;
        StashRenderer.drawSlotLabel(g, font, "POCKETS", 310, sy, 4 * (CELL + 2) - 2);
        PocketInventory inv = character.getPocketInventory();
        for (int i = 0; i < 4; i++) {
            int x = 310 + i * (CELL + 2);
            StashRenderer.drawSlot(g, x, sy, CELL, CELL);
            PlacedItem item = inv.getItem(i);
            if (item != null) {
                boolean hovered = mouseX >= x && mouseX < x + CELL && mouseY >= sy && mouseY < sy + CELL;
                if (hovered) setHovered(item, "กระเป๋า " + (i + 1));
                // Each pocket item is drawn in one cell whatever its own size, with its index
                // passed alongside the "POCKET" source.
                StashRenderer.renderInventoryItem(g, item, x, sy, CELL, CELL, "POCKET", i, hovered);
            }
        }
    }

    private void renderRigContent(GuiGraphics g, int scroll, double mouseX, double mouseY) {
        PlacedItem rigPlaced = placedIn(EquipmentSlotType.TACTICAL_RIG);
        // The pattern match both checks and binds the rig. An empty slot or a non-rig item draws
        // nothing.
        if (rigPlaced == null || !(rigPlaced.getItem().getStack().getItem() instanceof RigItem rig)) return;
        StashRenderer.drawSlotLabel(g, font, "RIG", 380, 80 - scroll, rig.getGridWidth() * CELL);
        // The contents come from the rig's own item stack, decoded with its grid size and the
        // level's registries.
        GridInventory inv = RigUtils.getInventory(rigPlaced.getItem().getStack(), rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
        List<int[]> layout = new ArrayList<>();
        // Slots are flattened to {x, y, width, height} in cells so one renderGrid serves rigs,
        // backpacks and pouches.
        for (RigSlot s : rig.getLayout()) layout.add(new int[]{s.x(), s.y(), s.width(), s.height()});
        renderGrid(g, layout, inv, 380, 80, scroll, "RIG", mouseX, mouseY);
    }

    private void renderBackpackContent(GuiGraphics g, int backpackContentTop, int scroll, double mouseX, double mouseY) {
        PlacedItem bpPlaced = placedIn(EquipmentSlotType.BACKPACK);
        if (bpPlaced == null || !(bpPlaced.getItem().getStack().getItem() instanceof BackpackItem bp)) return;
        StashRenderer.drawSlotLabel(g, font, "BACKPACK", 380, backpackContentTop - scroll, bp.getGridWidth() * CELL);
        GridInventory inv = BackpackUtils.getInventory(bpPlaced.getItem().getStack(), bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
        List<int[]> layout = new ArrayList<>();
        for (BackpackSlot s : bp.getLayout()) layout.add(new int[]{s.x(), s.y(), s.width(), s.height()});
        renderGrid(g, layout, inv, 380, backpackContentTop, scroll, "BACKPACK", mouseX, mouseY);
    }

    private void renderPouchContent(GuiGraphics g, int pouchContentTop, int scroll, double mouseX, double mouseY) {
        PlacedItem pouchPlaced = placedIn(EquipmentSlotType.POUCH);
        if (pouchPlaced == null || !(pouchPlaced.getItem().getStack().getItem() instanceof PouchItem pouch)) return;
        StashRenderer.drawSlotLabel(g, font, "POUCH", 380, pouchContentTop - scroll, pouch.getGridWidth() * CELL);
        GridInventory inv = PouchUtils.getInventory(pouchPlaced.getItem().getStack(), pouch.getGridWidth(), pouch.getGridHeight(), minecraft.level.registryAccess());
        List<int[]> layout = new ArrayList<>();
        for (PouchSlot s : pouch.getLayout()) layout.add(new int[]{s.x(), s.y(), s.width(), s.height()});
        renderGrid(g, layout, inv, 380, pouchContentTop, scroll, "POUCH", mouseX, mouseY);
    }

    private void renderGrid(GuiGraphics g, List<int[]> layout, GridInventory inv, int startX, int startY, int scroll, String source, double mouseX, double mouseY) {
        int sy = startY - scroll;
        // Slot frames are drawn first, and items are drawn over them at their grid cell. Item size
        // in cells is scaled by CELL, so a 2×1 item covers 60×30 px.
        for (int[] c : layout) StashRenderer.drawSlot(g, startX + c[0] * CELL, sy + c[1] * CELL, c[2] * CELL, c[3] * CELL);
        for (PlacedItem item : inv.getItems()) {
            int x = startX + item.getGridX() * CELL, y = sy + item.getGridY() * CELL;
            int w = item.getItem().getWidth() * CELL, h = item.getItem().getHeight() * CELL;
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            if (hovered) setHovered(item, null);
            StashRenderer.renderInventoryItem(g, item, x, y, w, h, source, -1, hovered);
        }
    }

    // ===== layout helpers =====
    private PlacedItem placedIn(EquipmentSlotType type) {
        // Returns null both when the character has no such slot entry and when the slot is empty.
        EquipmentSlotData slot = character.getSlot(type);
        return slot == null ? null : slot.getItem();
    }

    private boolean hasBackpack() {
        PlacedItem p = placedIn(EquipmentSlotType.BACKPACK);
        return p != null && p.getItem().getStack().getItem() instanceof BackpackItem;
    }

    private boolean hasPouch() {
        PlacedItem p = placedIn(EquipmentSlotType.POUCH);
        return p != null && p.getItem().getStack().getItem() instanceof PouchItem;
    }

    private List<PouchSlot> pouchLayout() {
        PlacedItem p = placedIn(EquipmentSlotType.POUCH);
        // An empty list lets the pouch-bottom loop in render leave the bottom unchanged.
        if (p != null && p.getItem().getStack().getItem() instanceof PouchItem pouch) return pouch.getLayout();
        return List.of();
    }

    /**
     * A rig whose layout ends at or above y 140 (at most 2 cells tall from 80) adds nothing. A
     * 4-cell rig ends at 200 and returns 60.
     */
    private int rigExtension() {
        PlacedItem rig = placedIn(EquipmentSlotType.TACTICAL_RIG);
        if (rig != null && rig.getItem().getStack().getItem() instanceof RigItem r) {
            int bottom = 80;
            for (RigSlot s : r.getLayout()) bottom = Math.max(bottom, 80 + (s.y() + s.height()) * CELL);
            return Math.max(0, bottom - 140);
        }
        return 0;
    }

    private int storageBottom(int top, boolean equipped) {
        // With no backpack, the storage bottom equals its top, so the next section follows with
        // only its own gap.
        if (!equipped) return top;
        int bottom = top;
        PlacedItem p = placedIn(EquipmentSlotType.BACKPACK);
        if (p != null && p.getItem().getStack().getItem() instanceof BackpackItem bp) {
            for (BackpackSlot s : bp.getLayout()) bottom = Math.max(bottom, top + (s.y() + s.height()) * CELL);
        }
        return bottom;
    }

    private void setHovered(PlacedItem item, String slotLabel) {
        this.hoveredItem = item;
        // The stack is read once here so the bottom bar and tooltip use the same item.
        this.hoveredStack = item.getItem().getStack();
        this.hoveredSlot = slotLabel;
    }


    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Widgets get the event first. The value set below may go negative or past the end; the
        // next render clamps it.
        if (super.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) return true;
        // Each wheel notch moves one CELL, scaled by the size of the delta. Scrolling up
        // (positive deltaY) decreases scroll. The event is consumed even when nothing changes.
        scroll -= (int) Math.round(deltaY * CELL);
        return true;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // no-op: ไม่เบลอพื้นหลัง
    }

    /**
     * Empty as well, so the base render paints no menu background over the content drawn before it.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Returning false keeps a single-player world running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
