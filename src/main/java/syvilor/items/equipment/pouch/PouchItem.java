package syvilor.items.equipment.pouch;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Item base de todos los pouches
public class PouchItem extends Item implements EquipmentItem {

    // Layout de grillas: cada elemento define un sector de la grilla
    private final List<PouchSlot> layout;

    /**
     * The layout list is kept as given; the grid size is computed from it on every call.
     */
    protected PouchItem(List<PouchSlot> layout, Item.Properties properties) {
        super(properties);
        this.layout = layout;
    }

    public List<PouchSlot> getLayout() {
        return layout;
    }

    // Calcula el ancho total de la grilla
    public int getGridWidth() {
        // The width is the right edge of the farthest sector. For example, a sector at x=1 with
        // width 2 gives 3. An empty layout gives 0.
        int max = 0;
        for (PouchSlot cell : layout) {
            max = Math.max(max, cell.x() + cell.width());
        }
        return max;
    }

    // Calcula el alto total de la grilla
    public int getGridHeight() {
        // The height follows the same rule on y. For example, a 3x2 sector at the origin gives 2.
        int max = 0;
        for (PouchSlot cell : layout) {
            max = Math.max(max, cell.y() + cell.height());
        }
        return max;
    }

    // Verifica si un item está bloqueado para entrar al pouch
    public static boolean isBlockedFromPouch(ItemStack stack) {
        // Only these two ammo items are refused, and the rule is the same for every pouch.
        return stack.is(ModItems.AMMO_9X19_PST.get())
                || stack.is(ModItems.AMMO_9X19_M882.get());
    }

    @Override
    public EquipmentSlotType getSlotType() {
        return EquipmentSlotType.POUCH;
    }
}
