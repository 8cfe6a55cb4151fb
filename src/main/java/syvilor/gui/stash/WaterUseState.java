/*
 * Holds the client-side state of a dialog that picks how many uses of a water bottle to consume.
 * begin records where the item sits and reads its use count from WaterBottleItem.getUses, then the
 * amount is changed through scrolling, the slider or the minus and plus buttons. confirm sends a
 * UseItemPacket carrying the recorded location and amount, and reset clears the dialog state.
 * handleClick and updateSlider compute the same window geometry from the screen size, so the two
 * must stay in step.
 */
package syvilor.gui.stash;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.network.context.UseItemPacket;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

public class WaterUseState {
    private boolean active = false;
    private boolean draggingSlider = false;

    private PlacedItem item;
    /**
     * The chosen number of uses starts at 1 in begin and reset; maxUses is the upper bound for the
     * clamps below.
     */
    private int amount = 1;
    private int maxUses = 1;

    /**
     * The drag source and these position fields are only stored here and passed unchanged into the
     * UseItemPacket on confirm.
     */
    private DragSource source;
    private int gridX;
    private int gridY;
    private int pocketSlot;
    private EquipmentSlotType equipmentSlot;
    private BlockPos containerPos = BlockPos.ZERO;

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

    public int getMaxUses() {
        return maxUses;
    }

    /**
     * The shorter overload passes BlockPos.ZERO as the container position.
     */
    public void begin(PlacedItem placedItem, DragSource src, int gx, int gy, int pocket, EquipmentSlotType eqSlot) {
        begin(placedItem, src, gx, gy, pocket, eqSlot, BlockPos.ZERO);
    }

    public void begin(PlacedItem placedItem, DragSource src, int gx, int gy, int pocket, EquipmentSlotType eqSlot, BlockPos containerPos) {
        item = placedItem;
        source = src;
        gridX = gx;
        gridY = gy;
        pocketSlot = pocket;
        equipmentSlot = eqSlot;
        this.containerPos = containerPos;

        maxUses = WaterBottleItem.getUses(placedItem.getItem().getStack());
        amount = 1;
        active = true;
    }

    public void scroll(double scrollY) {
        if (scrollY > 0) {
            amount++;
        } else if (scrollY < 0) {
            amount--;
        }
        // Clamps to the range 1 to maxUses, so with maxUses 3 and amount 3 an upward scroll stays
        // at 3. If maxUses is below 1, the outer max still forces the amount to 1.
        amount = Math.max(1, Math.min(maxUses, amount));
    }

    public void handleClick(double mouseX, double mouseY, int button, int screenWidth, int screenHeight) {
        if (button != 0 || item == null) {
            return;
        }

        // The window origin is the screen centre shifted by (250, 110), and every hit box below is
        // measured from it.
        int windowX = screenWidth / 2 - 250;
        int windowY = screenHeight / 2 - 110;
        int sliderX = windowX + 40;
        int sliderY = windowY + 95;
        int sliderWidth = 300;

        // This 20×16 region at offset (476, 4) from the window origin closes the dialog through
        // reset, so nothing is sent.
        if (mouseX >= windowX + 476 && mouseX <= windowX + 496 && mouseY >= windowY + 4 && mouseY <= windowY + 20) {
            reset();
            return;
        }

        // The slider band is tested before the buttons, so a click that falls in both the slider
        // band and the minus button's area moves the slider.
        if (mouseX >= sliderX && mouseX <= sliderX + sliderWidth && mouseY >= sliderY - 10 && mouseY <= sliderY + 10) {
            draggingSlider = true;
            updateSlider(mouseX, screenWidth);
            return;
        }

        int amountBoxX = sliderX + sliderWidth + 20;
        int amountBoxY = sliderY - 12;
        
        // The minus button lowers the amount to no less than 1, and the plus button raises it to
        // no more than maxUses; each step is 1.
        if (mouseX >= amountBoxX - 30 && mouseX <= amountBoxX - 5 && mouseY >= amountBoxY && mouseY <= amountBoxY + 24) {
            amount = Math.max(1, amount - 1);
            return;
        }
        if (mouseX >= amountBoxX + 55 && mouseX <= amountBoxX + 80 && mouseY >= amountBoxY && mouseY <= amountBoxY + 24) {
            amount = Math.min(maxUses, amount + 1);
            return;
        }

        int acceptX = windowX + 170;
        int acceptY = windowY + 160;
        if (mouseX >= acceptX && mouseX <= acceptX + 160 && mouseY >= acceptY && mouseY <= acceptY + 24) {
            confirm();
        }
    }

    public void stopDragging() {
        draggingSlider = false;
    }

    public void dragSlider(double mouseX, int screenWidth) {
        if (draggingSlider) {
            updateSlider(mouseX, screenWidth);
        }
    }

    public void updateSlider(double mouseX, int screenWidth) {
        if(item == null) return;
        
        // With one use or fewer the slider has no range to map, so the amount stays at 1. This
        // also avoids dividing the track into zero steps.
        if (maxUses <= 1) {
            amount = 1;
            return;
        }

        int windowX = screenWidth / 2 - 250;
        int sliderX = windowX + 40;
        int sliderWidth = 300;

        // With a screen width of 1000 and maxUses 5, sliderX is 290. A mouse at x 440 gives
        // progress 0.5, round(0.5 × 4) + 1 = 3. Progress is clamped, so dragging past either end
        // of the track yields 1 or maxUses.
        double progress = Math.max(0, Math.min(1, (mouseX - sliderX) / sliderWidth));
        amount = (int) Math.round(progress * (maxUses - 1)) + 1;
        amount = Math.max(1, Math.min(maxUses, amount));
    }

    public void confirm() {
        // The packet is built before reset, because reset sets amount back to 1.
        PacketDistributor.sendToServer(new UseItemPacket(source, gridX, gridY, pocketSlot, equipmentSlot, false, amount, containerPos));
        reset();
    }

    public void reset() {
        item = null;
        active = false;
        draggingSlider = false;
        amount = 1;
        maxUses = 1;
    }
}
