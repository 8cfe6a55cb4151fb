// Stand-in for the host's Items: only the members the mod calls, written from those callers.
// BY_ID lists the vanilla items with their ids so the registry stand-in can register them.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public class Items {
    public static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = make("air", 64);
    public static final Item DIAMOND = make("diamond", 64);
    public static final Item EMERALD = make("emerald", 64);
    public static final Item IRON_INGOT = make("iron_ingot", 64);
    public static final Item IRON_NUGGET = make("iron_nugget", 64);

    private static Item make(String name, int stack) {
        Item item = new Item(new Item.Properties().stacksTo(stack));
        BY_ID.put("minecraft:" + name, item);
        return item;
    }
}
