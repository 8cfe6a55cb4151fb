// Stand-in for the host's Property: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.state.properties;

/**
 * No equals here, so properties match by identity; the game's compare name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return valueClass; }

    @Override
    public String toString() { return name; }
}
