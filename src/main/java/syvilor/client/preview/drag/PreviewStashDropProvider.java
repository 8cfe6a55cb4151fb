package syvilor.client.preview.drag;

import syvilor.gui.context.ContextItemSource;

import net.minecraft.world.item.ItemStack;

/**
 * Определяет, куда положить перетаскиваемый предмет при отпускании курсора.
 */
public interface PreviewStashDropProvider {
    /**
     * @param carried предмет который сейчас в руке курсора
     * @param mouseX GUI-пиксель где был отпущен cursor
     * @param mouseY GUI-пиксель
     * @return source куда класть, или null для отмены.
     */
    ContextItemSource previewStashDropTarget(ItemStack carried, double mouseX, double mouseY);
}
