// Stand-in for the host's EntityRendererProvider: a factory from Context to renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ItemRenderer itemRenderer;
        public Context() { this(new ItemRenderer()); }
        public Context(ItemRenderer itemRenderer) { this.itemRenderer = itemRenderer; }
        public ItemRenderer getItemRenderer() { return itemRenderer; }
    }
}
