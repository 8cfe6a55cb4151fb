/*
 * Static entry point for the item preview: it holds one shared PreviewCache and a session-only set
 * of favorite item ids, and opens or closes ItemPreviewScreen over the current screen. Favorites
 * are keyed by the item's registry id string, so every stack of the same item shares one flag
 * whatever its count or other data.
 */
package syvilor.client.preview.manager;

import syvilor.client.preview.cache.PreviewCache;
import syvilor.client.preview.screen.ItemPreviewScreen;
import syvilor.gui.context.ContextItemSource;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Фасад подсистемы предпросмотра: общий {@link PreviewCache} и открытие/закрытие
 * экрана 3D-просмотра.
 */
public final class PreviewManager {

    private static final PreviewCache CACHE = new PreviewCache();

    /** В памяти сессии: какие предметы отмечены избранным. */
    private static final Set<String> FAVORITES = new HashSet<>();

    private PreviewManager() {
    }

    public static PreviewCache cache() {
        return CACHE;
    }

    public static boolean isFavorite(ItemStack stack) {
        return FAVORITES.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    public static void toggleFavorite(ItemStack stack) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Set.remove returns false when the id was absent, so one call either removes the id or
        // adds it.
        if (!FAVORITES.remove(id)) {
            FAVORITES.add(id);
        }
    }

    /** Открыть 3D-просмотр; текущий экран передаётся как родительский. */
    public static void open(ItemStack stack) {
        open(stack, null);
    }

    /**
     * Открыть 3D-просмотр с привязкой к источнику.
     */
    public static void open(ItemStack stack, ContextItemSource source) {
        // A null or empty stack opens nothing and leaves the current screen as it is.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Screen parent = mc.screen;
        // The preview gets a copy of the stack, and the screen that was open becomes its parent.
        mc.setScreen(new ItemPreviewScreen(parent, stack.copy(), source));
    }

    /** Закрыть окно, если оно открыто. */
    public static void close() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ItemPreviewScreen preview) {
            preview.onClose();
        }
    }
}
