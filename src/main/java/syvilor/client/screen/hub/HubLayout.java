/*
 * Derives every hub region from the window size in compute: a 36 px nav bar on top, a 44 px
 * taskbar at the bottom and the content area between, with the squad row, deploy panel and party
 * bar placed inside. The instance helpers turn slot indices into x positions, and the static
 * taskbar helpers take button widths from the caller.
 */
package syvilor.client.screen.hub;

public record HubLayout(
        int screenW,
        int screenH,
        int navY,
        int navH,
        int contentX,
        int contentY,
        int contentW,
        int contentH,
        int squadCenterX,
        int squadRowY,
        int squadSlotSpacing,
        int deployPanelX,
        int deployPanelY,
        int deployPanelW,
        int deployPanelH,
        int partyBarX,
        int partyBarY,
        int partySlotSize,
        int partySlotGap,
        int taskbarY,
        int taskbarH) {

    public static final int NAV_H = 36;
    public static final int TASKBAR_H = 44;
    public static final int DEPLOY_PANEL_W = 200;
    public static final int DEPLOY_PANEL_H = 140;
    public static final int PARTY_MAX = 5;
    public static final int VISIBLE_PARTY_SLOTS = 2;
    public static final int PARTY_SLOT_SIZE = 48;
    public static final int PARTY_SLOT_GAP = 8;
    public static final int SQUAD_SLOT_SPACING = 110;
    public static final int LOCAL_SLOT_INDEX = 2;
    public static final int FRIEND_SLOT_INDEX = 4;
    public static final int TASKBAR_BTN_H = 30;

    public static HubLayout compute(int width, int height) {
        int navY = 0;
        // At 854x480: taskbarY 436, contentH 400, squadRowY 246, deployPanelX 630, partyBarX 726
        // (two 48 px slots, an 8 px gap and a 24 px margin), partyBarY 368.
        int taskbarY = height - TASKBAR_H;
        int contentY = NAV_H;
        int contentH = height - NAV_H - TASKBAR_H;
        int squadCenterX = width / 2;
        int squadRowY = contentY + contentH / 2 + 10;

        int deployPanelX = width - DEPLOY_PANEL_W - 24;
        int deployPanelY = contentY + 8;

        int partyBarX = width - (2 * PARTY_SLOT_SIZE + PARTY_SLOT_GAP) - 24;
        int partyBarY = taskbarY - PARTY_SLOT_SIZE - 20;

        return new HubLayout(
                width, height,
                navY, NAV_H,
                0, contentY, width, contentH,
                squadCenterX, squadRowY, SQUAD_SLOT_SPACING,
                deployPanelX, deployPanelY, DEPLOY_PANEL_W, DEPLOY_PANEL_H,
                partyBarX, partyBarY, PARTY_SLOT_SIZE, PARTY_SLOT_GAP,
                taskbarY, TASKBAR_H);
    }

    public int squadSlotCenterX(int slotIndex) {
        // Slot 2 sits on the centre line and the others step 110 px per index, so slot 0 is 220 px
        // left and slot 4 is 220 px right. HubPartyData puts the local player at its own index 2,
        // which must stay equal to LOCAL_SLOT_INDEX.
        return squadCenterX + (slotIndex - LOCAL_SLOT_INDEX) * squadSlotSpacing;
    }

    public int partySlotX(int slotIndex) {
        return partyBarX + slotIndex * (partySlotSize + partySlotGap);
    }

    public int youBoxX() {
        return partyBarX;
    }

    public int friendBoxX() {
        return partyBarX + partySlotSize + partySlotGap;
    }

    public int partyBarWidth() {
        return partySlotSize * VISIBLE_PARTY_SLOTS + partySlotGap * (VISIBLE_PARTY_SLOTS - 1);
    }

    public static int taskbarLeftBtnX(int index, int btnW) {
        return 16 + index * (btnW + 6);
    }

    /**
     * Right-aligns a pair of buttons 16 px from the panel edge: with panelW 854 and btnW 100,
     * index 0 starts at 632 and index 1 at 738, ending at 838.
     */
    public static int taskbarRightBtnX(int index, int btnW, int panelW) {
        int totalW = btnW * 2 + 6;
        int margin = 16;
        return panelW - margin - totalW + index * (btnW + 6);
    }

    public int taskbarBtnY() {
        // Centres a 30 px button in the 44 px bar, 7 px below its top.
        return taskbarY + (taskbarH - TASKBAR_BTN_H) / 2;
    }
}
