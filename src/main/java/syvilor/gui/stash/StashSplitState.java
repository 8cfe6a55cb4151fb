/*
 * Holds the state of the split-stack dialog: the item being split, its source and target
 * containers and cells, and how many units move. A begin overload fills the fields and activates
 * the dialog. scroll, the arrow clicks and the slider then keep amount between 1 and max - 1,
 * where max is a currency amount component for RUB, USD and EUR stacks and the stack count
 * otherwise. confirm sends a SplitItemPacket to the server and resets every field. handleClick and
 * updateSlider derive the dialog geometry from the screen size, so both must receive the same sw.
 */
package syvilor.gui.stash;

import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.network.grid.SplitItemPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class StashSplitState {

    /**
     * Converted to packet codes by typeConst, not by ordinal.
     */
    public enum SplitTarget { STASH, RIG, BACKPACK, POCKET, POUCH, CONTAINER }

    /* ---- state ---- */
    boolean active = false;
    /**
     * Set by a click on the slider and cleared by stopDragging or reset; while true, dragSlider
     * moves the amount.
     */
    boolean draggingSlider = false;

    PlacedItem item;
    int amount = 1;

    SplitTarget sourceType = SplitTarget.STASH;
    SplitTarget targetType = SplitTarget.STASH;

    int sourceX;
    int sourceY;
    int targetX;
    int targetY;
    /**
     * When the target is POCKET, this index is sent in place of targetX.
     */
    int pocketSlot = -1;
    /**
     * Only the ten-argument begin sets a container position; the other overload clears it.
     */
    BlockPos containerPos = null;

    public boolean isActive() {
        return active;
    }

    public boolean isDraggingSlider() {
        return draggingSlider;
    }

    public PlacedItem getItem() {
        return item;
    }

    public int getAmount() {
        return amount;

    }

    /* ---- entry point ---- */

    public void begin(
            PlacedItem splitItem,
            SplitTarget src,
            SplitTarget tgt,
            int srcX, int srcY,
            int tgtX, int tgtY,
            int pktSlot,
            int splitAmount) {

        this.item = splitItem;
        this.sourceType = src;
        this.targetType = tgt;

        this.sourceX = srcX;
        this.sourceY = srcY;

        this.targetX = tgtX;
        this.targetY = tgtY;

        this.pocketSlot = pktSlot;
        this.amount = splitAmount;
        // Clearing this keeps a container position from an earlier split out of a non-container
        // split.
        this.containerPos = null;
        this.active = true;
    }

    public void begin(
            PlacedItem splitItem,
            SplitTarget src,
            SplitTarget tgt,
            int srcX, int srcY,
            int tgtX, int tgtY,
            int pktSlot,
            int splitAmount,
            BlockPos container) {

        this.item = splitItem;
        this.sourceType = src;
        this.targetType = tgt;

        this.sourceX = srcX;
        this.sourceY = srcY;

        this.targetX = tgtX;
        this.targetY = tgtY;

        this.pocketSlot = pktSlot;
        this.amount = splitAmount;
        this.containerPos = container;
        this.active = true;
    }

    /* ---- amount helpers ---- */

    public int getMaxAmount() {
        return getMaxAmountFor(item);
    }

    public int getMaxAmountFor(PlacedItem target) {
        if (target == null)
            return 0;

        ItemStack st = target.getItem().getStack();

        // Currency items keep their quantity in a data component, and a missing component counts
        // as 0.
        if (st.is(ModItems.RUB.get()))
            return st.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);

        if (st.is(ModItems.USD.get()))
            return st.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);

        if (st.is(ModItems.EUR.get()))
            return st.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);

        return st.getCount();
    }

    public void scroll(double scrollY) {

        int max = getMaxAmount();

        if (scrollY > 0)
            amount++;

        else if (scrollY < 0)
            amount--;

        // Keeps at least one unit on each side. Example: max 10 and amount 10 gives 9. With max 1
        // the inner min yields 0 and the outer max lifts it to 1.
        amount = Math.max(1, Math.min(max - 1, amount));
    }

    /* ---- interaction ---- */

    public void handleClick(double mouseX, double mouseY, int button, int sw, int sh) {

        // Only the primary button is handled, and nothing happens without an active item.
        if (button != 0 || item == null)
            return;

        // The dialog's top-left corner sits 250 pixels left of and 110 above the screen centre;
        // every hit box below is relative to it.
        int x = sw / 2 - 250;
        int y = sh / 2 - 110;

        int sliderX = x + 40;
        int sliderY = y + 95;
        int sliderWidth = 300;

        int max = getMaxAmount();

        /* ---- close ---- */
        if (mouseX >= x + 476 && mouseX <= x + 496 &&
                mouseY >= y + 4 && mouseY <= y + 20) {

            // Clicking the close box discards the split without sending anything.
            reset();
            return;
        }

        /* ---- slider click ---- */
        if (mouseX >= sliderX && mouseX <= sliderX + sliderWidth &&
                mouseY >= sliderY - 10 && mouseY <= sliderY + 10) {

            // Starts a drag so later dragSlider calls keep following the mouse, and applies the
            // clicked position at once.
            draggingSlider = true;
            updateSlider(mouseX, sw);
            return;
        }

        /* ---- amount arrows ---- */
        int numX = sliderX + sliderWidth + 20;
        int numY = sliderY - 12;

        if (mouseX >= numX - 30 && mouseX <= numX - 5 &&
                mouseY >= numY && mouseY <= numY + 24) {

            // The decrement arrow stops at 1.
            amount = Math.max(1, amount - 1);
            return;
        }

        if (mouseX >= numX + 55 && mouseX <= numX + 80 &&
                mouseY >= numY && mouseY <= numY + 24) {

            // The increment arrow stops at max - 1, so the source keeps at least one unit.
            amount = Math.min(max - 1, amount + 1);
            return;
        }

        /* ---- accept ---- */
        int btnX = x + 170;
        int btnY = y + 160;

        if (mouseX >= btnX && mouseX <= btnX + 160 &&
                mouseY >= btnY && mouseY <= btnY + 24) {

            // Accepting sends the split and closes the dialog.
            confirm();
        }
    }

    public void stopDragging() {
        draggingSlider = false;
    }

    public void dragSlider(double mouseX, int sw) {
        if (draggingSlider)
            updateSlider(mouseX, sw);
    }

    public void updateSlider(double mouseX, int sw) {

        if (item == null)
            return;

        int max = getMaxAmount();

        // A stack of one or zero cannot be split, so the amount stays at 1.
        if (max <= 1) {
            amount = 1;
            return;
        }

        int x = sw / 2 - 250;

        int sliderX = x + 40;
        int sliderWidth = 300;

        // Maps the cursor to a 0..1 fraction of the 300-pixel slider, clamped at both ends.
        double percent = Math.max(0, Math.min(1, (mouseX - sliderX) / (double) sliderWidth));

        amount = (int) Math.round(percent * max);

        // For large stacks the amount snaps to multiples of max / 500. Example: max 5000, fraction
        // 0.3337 gives 1669, step 10, so amount 1660. Below 1000 the step is 1.
        int step = Math.max(1, max / 500);

        amount = (amount / step) * step;
        amount = Math.max(1, Math.min(max - 1, amount));
    }

    /* ---- confirm ---- */

    public void confirm() {

        int src = typeConst(sourceType);
        int tgt = typeConst(targetType);

        // For a pocket target, the slot index travels in the packet's x field.
        int targetXSend = (targetType == SplitTarget.POCKET)
                ? pocketSlot
                : targetX;

        // The empty array fills the method's varargs parameter.
        PacketDistributor.sendToServer(
                new SplitItemPacket(
                        src,
                        sourceX, sourceY,
                        tgt,
                        targetXSend,
                        targetY,
                        amount,
                        containerPos),
                new CustomPacketPayload[0]);

        // Resetting after sending closes the dialog and clears the positions for the next split.
        reset();
    }

    private void reset() {

        this.item = null;
        this.active = false;
        this.draggingSlider = false;

        this.sourceType = SplitTarget.STASH;
        this.targetType = SplitTarget.STASH;

        pocketSlot = -1;

        targetY = 0;
        targetX = 0;

        sourceY = 0;
        sourceX = 0;
        this.containerPos = null;
    }

    /* ---- helpers ---- */

    private int typeConst(SplitTarget type) {
        // Numeric codes for the packet's source and target; STASH falls to the default branch and
        // maps to 0.
        return switch (type) {
            case RIG -> 1;
            case BACKPACK -> 2;
            case POCKET -> 3;
            case POUCH -> 4;
            case CONTAINER -> 5;
            default -> 0;
        };
    }
}
