// Stand-in for the host's MapColor: only the members the mod calls, written from those callers.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor METAL = new MapColor(0xA7A7A7);

    public final int col;

    private MapColor(int col) { this.col = col; }
}
