// Stand-in for the host's IntegerProperty: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    private final int min, max;

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.min = min;
        this.max = max;
    }

    /**
     * The game's throws when min is negative or max is not above it; there is no check here.
     */
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    public int min() { return min; }
    public int max() { return max; }
}
