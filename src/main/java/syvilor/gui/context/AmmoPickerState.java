package syvilor.gui.context;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * State for the ammo-list popup that appears when loading a magazine via the
 * context menu.
 */
public class AmmoPickerState {

    /**
     * Describes one entry in the ammo list: the ammo item, where it is
     * located and how many rounds are shown for it.
     */
    public record AmmoOption(
            Item   ammoItem,
            int    srcId,
            int    gridX,
            int    gridY,
            int    pocketSlot,
            int    count
    ) {}

    /**
     * While the popup is closed, magSrc and options are null. Callers check isOpen first, as the
     * renderer does.
     */
    private boolean                 open         = false;
    private ContextItemSource       magSrc;
    private List<AmmoOption>        options;
    private int                     anchorX;
    private int                     anchorY;
    /**
     * -1 means no row is hovered.
     */
    private int                     hoveredIndex = -1;

    /**
     * The options list is stored by reference, not copied. Hover resets so no row from a previous
     * opening stays highlighted.
     */
    public void open(ContextItemSource magSrc, List<AmmoOption> options, int x, int y) {
        this.magSrc       = magSrc;
        this.options      = options;
        this.anchorX      = x;
        this.anchorY      = y;
        this.hoveredIndex = -1;
        this.open         = true;
    }

    /**
     * The anchor coordinates are left as they were. Only open sets them.
     */
    public void close() {
        open         = false;
        magSrc       = null;
        options      = null;
        hoveredIndex = -1;
    }

    public boolean             isOpen()       { return open; }
    public ContextItemSource   getMagSrc()    { return magSrc; }
    public List<AmmoOption>    getOptions()   { return options; }
    public int                 getAnchorX()   { return anchorX; }
    public int                 getAnchorY()   { return anchorY; }
    public int                 getHoveredIndex() { return hoveredIndex; }

    public void setHoveredIndex(int i) { this.hoveredIndex = i; }
}
