package syvilor.client.preview.drag;

import syvilor.gui.context.ContextItemSource;
import syvilor.inventory.grid.PlacedItem;

/**
 * Доступ превью к предмету, который игрок сейчас перетаскивает.
 */
public interface PreviewDragProvider {
    /** Карточка которую игрок сейчас тащит, или null. */
    PlacedItem previewDraggedItem();

    /** Source-handle к которому привязан drag. */
    ContextItemSource previewDraggedSource();

    /** Сбросить состояние drag. */
    void previewClearDraggedItem();
}
