/*
 * Shows an admin the module levels of one player's hideout and lets them request instant level
 * changes. setData turns the server's NBT into a HideoutData for display. render draws one row per
 * HideoutModuleType with a level label, a prerequisite warning and -/+ buttons, plus a footer
 * about the hovered row. mouseClicked repeats render's row and button geometry to find the button
 * that was hit and sends the requested level to the server, and the refresh button asks the server
 * for the data again. The screen never edits hideout itself, so a change shows only after setData
 * runs again.
 */
package syvilor.client.screen;

import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.hideout.HideoutUpgradeCost;
import syvilor.network.admin.AdminHideoutActionPacket;
import syvilor.network.admin.AdminViewHideoutPacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Admin: ดูข้อมูล Hideout ของผู้เล่น + ปรับ Level แบบ Instant (ไม่มีค่าใช้จ่าย)
 *
 * แสดงรายการ HideoutModuleType ทั้งหมด + ปุ่ม -/+ ต่อ Level
 */
public class AdminHideoutViewScreen extends Screen {

    private static final int ROW_H = 22;
    private static final int LIST_TOP = 40;
    private static final int MINUS_X = -62;
    private static final int PLUS_X = -36;

    private String ownerName;
    private UUID targetUuid;
    private HideoutData hideout;        // null = กำลังโหลด
    private boolean loadFailed = false; // parse NBT ล้มเหลว
    /**
     * First visible row index. render clamps it to the module count, so it may hold an
     * out-of-range value between frames.
     */
    private int scroll = 0;
    /**
     * Row under the cursor in the last render, read by the footer. It is reset at the start of
     * each render.
     */
    private HideoutModuleType hoveredModule;

    public AdminHideoutViewScreen(String ownerName) {
        super(Component.literal("Admin Hideout View"));
        this.ownerName = ownerName == null ? "?" : ownerName;
    }

    /** deserialize HideoutData จาก NBT เป็น object */
    public void setData(UUID uuid, String name, CompoundTag tag) {
        // Compared before targetUuid is overwritten, so a refresh of the same player keeps the
        // scroll position and switching players resets it. uuid must not be null, since equals is
        // called on it.
        boolean newTarget = !uuid.equals(this.targetUuid);
        this.targetUuid = uuid;
        if (name != null) this.ownerName = name;
        // Without a client level there is no registry access to load with. The name and UUID are
        // still updated, but the previous hideout and loadFailed stay as they were.
        if (minecraft.level == null) return;
        this.loadFailed = false;
        try {
            HideoutData data = new HideoutData();
            data.load(tag, minecraft.level.registryAccess());
            this.hideout = data;
        } catch (Exception e) {
            // Any load failure clears the data and sets loadFailed. render then shows an error
            // with a hint to refresh instead of the loading text.
            this.hideout = null;
            this.loadFailed = true;
        }
        if (newTarget) this.scroll = 0;
    }

    @Override
    protected void init() {
        addRenderableWidget(ModButton.modBuilder(Component.literal("⟳ รีเฟรช"), b -> refresh())
                .bounds(width - 214, 34, 98, 22).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("ปิด"), b -> onClose())
                .bounds(width - 112, 34, 88, 22).build());
    }

    private void refresh() {
        if (targetUuid != null) {
            // Only sends a request; hideout changes only when setData is called.
            PacketDistributor.sendToServer(new AdminViewHideoutPacket(targetUuid));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xFF0B0E13);
        g.fill(0, 0, width, 3, 0xFFB8860B);
        g.drawCenteredString(font, "HIDEOUT — " + ownerName, width / 2, 8, 0xFFD8A700);
        g.drawCenteredString(font, "จัดการระดับโมดูล (Admin ตั้งได้ทันที ไม่มีค่าใช้จ่าย)",
                width / 2, 21, 0xFF6B7280);

        hoveredModule = null;
        // hideout is null both while waiting and after a failed load, and loadFailed decides which
        // message and colour is shown.
        if (hideout == null) {
            g.drawCenteredString(font,
                    loadFailed
                            ? "ไม่สามารถโหลดข้อมูลได้ — กด ⟳ รีเฟรช เพื่อลองใหม่"
                            : "กำลังโหลดข้อมูล Hideout...",
                    width / 2, height / 2, loadFailed ? 0xFFFF6666 : 0xFF9CA3AF);
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }

        HideoutModuleType[] modules = HideoutModuleType.values();
        int bottom = height - 26;
        // Counts the rows that fit between LIST_TOP and the footer area, at least one. Example:
        // height 240 gives bottom 214 and (214 - 40) / 22 = 7 rows.
        int rowsVisible = Math.max(1, (bottom - LIST_TOP) / ROW_H);
        // Clamps scroll so the last page still fills the view. With 10 module types and 7 rows,
        // scroll stays within 0 to 3.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, modules.length - rowsVisible)));

        for (int i = 0; i < rowsVisible; i++) {
            int idx = scroll + i;
            if (idx >= modules.length) break;
            HideoutModuleType m = modules[idx];
            int y = LIST_TOP + i * ROW_H;
            // Hover covers the whole row strip between the 16 px side margins, not just the
            // buttons.
            boolean hovered = mouseX >= 16 && mouseX < width - 16 && mouseY >= y && mouseY < y + ROW_H;
            if (hovered) hoveredModule = m;

            g.fill(16, y, width - 16, y + ROW_H - 1, hovered ? 0xFF1C212B : 0xFF10141B);

            int level = hideout.getModuleLevel(m);
            boolean built = level > 0;
            g.drawString(font, truncate(m.getDisplayName(), 28), 24, y + 6, built ? 0xFFE5E7EB : 0xFF6B7280);

            String lv = "Lv " + level + "/" + m.getMaxLevel();
            // Right-aligns the label so it ends at width - 86, just left of the warning mark, but
            // it never starts left of width - 200.
            int lvX = width - 86 - font.width(lv);
            g.drawString(font, lv, Math.max(width - 200, lvX), y + 6, built ? 0xFFD8A700 : 0xFF6B7280);
            // The red mark appears only while a next level exists and its prerequisites, checked
            // against the current hideout, are not met. A maxed module never shows it.
            if (level < m.getMaxLevel()
                    && !HideoutUpgradeCost.arePrerequisitesMet(hideout, m, level + 1)) {
                g.drawString(font, "!", width - 82, y + 6, 0xFFFF5555);
            }

            // -/+ buttons
            int minusX = width - 62;
            int plusX = width - 36;
            boolean minusHover = mouseX >= minusX && mouseX < minusX + 22
                    && mouseY >= y + 2 && mouseY < y + ROW_H - 2;
            boolean plusHover = mouseX >= plusX && mouseX < plusX + 22
                    && mouseY >= y + 2 && mouseY < y + ROW_H - 2;
            g.fill(minusX, y + 2, minusX + 22, y + ROW_H - 2,
                    minusHover ? 0xFF7A3B3B : 0xFF5A2B2B);
            g.drawCenteredString(font, "-", minusX + 11, y + 6, 0xFFFFAAAA);
            g.fill(plusX, y + 2, plusX + 22, y + ROW_H - 2,
                    plusHover ? 0xFF3B7A4A : 0xFF2B5A3A);
            g.drawCenteredString(font, "+", plusX + 11, y + 6, 0xFFAAFFAA);
        }

        // Called after the rows so the refresh and close buttons are drawn on top.
        super.render(g, mouseX, mouseY, partialTick);

        g.fill(0, height - 22, width, height, 0xFF161A22);
        if (hoveredModule != null) {
            int level = hideout.getModuleLevel(hoveredModule);
            boolean prereqUnmet = level < hoveredModule.getMaxLevel()
                    && !HideoutUpgradeCost.arePrerequisitesMet(hideout, hoveredModule, level + 1);
            // Matches the row's warning mark. In this case the description part is cut to 60
            // characters before the warning suffix is added, while the plain case cuts the whole
            // line at 76.
            if (prereqUnmet) {
                String info = truncate(hoveredModule.getDisplayName() + " (Lv " + level + "/"
                        + hoveredModule.getMaxLevel() + "): " + hoveredModule.getDescription(), 60)
                        + "  [!] ยังไม่ผ่าน prereq สำหรับเลเวลถัดไป";
                g.drawString(font, info, 12, height - 15, 0xFFFF6666);
            } else {
                String info = hoveredModule.getDisplayName() + " (Lv " + level + "/"
                        + hoveredModule.getMaxLevel() + "): " + hoveredModule.getDescription();
                g.drawString(font, truncate(info, 76), 12, height - 15, level > 0 ? 0xFFD8A700 : 0xFF9CA3AF);
            }
        } else {
            g.drawString(font, "Total Hideout Level: " + hideout.getTotalLevel()
                    + "   [-] ลด  [+] เพิ่ม", 12, height - 15, 0xFF9CA3AF);
        }
        g.drawString(font, "ESC = ปิด", width - 12 - font.width("ESC = ปิด"), height - 15, 0xFF6B7280);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so the refresh and close buttons still work where they
        // overlap the list.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Right clicks, clicks while loading or after a failed load, and clicks before any target
        // is set are returned as unhandled.
        if (button != 0 || hideout == null || targetUuid == null) return false;

        int bottom = height - 26;
        // Uses the same geometry as render, with the scroll value render last clamped.
        int rowsVisible = Math.max(1, (bottom - LIST_TOP) / ROW_H);
        HideoutModuleType[] modules = HideoutModuleType.values();
        for (int i = 0; i < rowsVisible; i++) {
            int idx = scroll + i;
            if (idx >= modules.length) break;
            HideoutModuleType m = modules[idx];
            int y = LIST_TOP + i * ROW_H;
            if (mouseX >= 16 && mouseX < width - 16 && mouseY >= y && mouseY < y + ROW_H) {
                int level = hideout.getModuleLevel(m);
                int minusX = width - 62;
                int plusX = width - 36;
                if (mouseX >= minusX && mouseX < minusX + 22) {
                    // Sends the current level minus or plus one. The row keeps showing the old
                    // level until setData is called again.
                    sendLevel(m, level - 1);
                } else if (mouseX >= plusX && mouseX < plusX + 22) {
                    sendLevel(m, level + 1);
                }
                // Any click inside a row is consumed, on a button or not, and clicks outside the
                // rows also return true below.
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (super.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) return true;
        // Moves one row per wheel event whatever the delta size, and wheel up lowers the index.
        // The next render clamps any out-of-range value.
        scroll -= (int) Math.signum(deltaY);
        return true;
    }

    // Empty, so the base render paints no menu background over what render drew before it.
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override public boolean isPauseScreen() { return false; }

    private void sendLevel(HideoutModuleType m, int level) {
        // The module is sent by its serialized name together with the absolute target level, not a
        // delta.
        PacketDistributor.sendToServer(
                new AdminHideoutActionPacket(targetUuid, m.getSerializedName(), level));
    }

    private static String truncate(String s, int maxChars) {
        if (s == null) return "";
        // Keeps the result at maxChars characters including the ellipsis: "abcdefgh" with maxChars
        // 5 becomes "abcd…". Null becomes an empty string.
        return s.length() <= maxChars ? s : s.substring(0, maxChars - 1) + "…";
    }
}
