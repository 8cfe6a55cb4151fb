package syvilor.gui.popup;

import syvilor.gui.stash.drag.DragSource;

import java.util.ArrayList;
import java.util.List;

/** Holds the open popups. List order is back to front; a bring-to-front moves a popup to the
 *  end. Hit-testing walks the list in reverse so the topmost window wins under the cursor. */
public class PopupManager {

    private final List<ContainerPopup> popups = new ArrayList<>();

    public List<ContainerPopup> getPopups() {
        // The live list is returned, so changing it changes draw and hit-test order.
        return popups;
    }

    /** First popup showing the given zone, or null. */
    public ContainerPopup findByZone(DragSource zone) {
        // Searches from the back, so with several matches the bottommost popup is returned.
        for (ContainerPopup p : popups) {
            if (p.getZone() == zone) return p;
        }
        return null;
    }

    /** Opens a popup unless one with the same zone, slot and host already exists — in that case
     *  the existing popup is brought to the front and returned. */
    public ContainerPopup open(ContainerPopup popup) {
        for (ContainerPopup p : popups) {
            // Zones, slot types and host zones compare by reference. Title, layout and position do
            // not affect the match.
            if (p.getZone() == popup.getZone() && p.getSlotType() == popup.getSlotType()
                    && p.getHostZone() == popup.getHostZone()
                    && p.getHostX() == popup.getHostX()
                    && p.getHostY() == popup.getHostY()) {
                bringToFront(p);
                return p;
            }
        }
        popups.add(popup);
        return popup;
    }

    public void close(ContainerPopup popup) {
        popups.remove(popup);
    }

    public void closeByZone(DragSource zone) {
        popups.removeIf(p -> p.getZone() == zone);
    }

    public void closeAll() {
        popups.clear();
    }

    public void bringToFront(ContainerPopup popup) {
        // Does nothing for a popup that is not open.
        if (popups.remove(popup)) popups.add(popup);
    }

    /** Topmost popup whose window contains the point, or null. */
    public ContainerPopup hitTest(double mouseX, double mouseY) {
        for (int i = popups.size() - 1; i >= 0; i--) {
            ContainerPopup p = popups.get(i);
            if (p.isOverWindow(mouseX, mouseY)) return p;
        }
        return null;
    }

    public boolean isEmpty() {
        return popups.isEmpty();
    }

    /** Auto-closes popups whose backing has gone missing (see {@link ContainerPopup#isStale}). */
    public void pruneStale() {
        // Each call advances every missing popup's counter, so call this once per frame.
        popups.removeIf(ContainerPopup::isStale);
    }
}
