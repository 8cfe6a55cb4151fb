// Stand-in for the host's SoundEvents: only the members the mod calls, written from those callers.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN = holder("item.armor.equip_chain");
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = holder("item.armor.equip_iron");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = holder("item.armor.equip_leather");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final SoundEvent CHAIN_HIT = make("block.chain.hit");
    public static final SoundEvent CHAIN_PLACE = make("block.chain.place");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = make("entity.experience_orb.pickup");
    public static final SoundEvent GENERIC_DRINK = make("entity.generic.drink");
    public static final SoundEvent GENERIC_EAT = make("entity.generic.eat");
    public static final SoundEvent ITEM_PICKUP = make("entity.item.pickup");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = make("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_ATTACK_STRONG = make("entity.player.attack.strong");
    public static final SoundEvent WOODEN_DOOR_CLOSE = make("block.wooden_door.close");
    public static final SoundEvent WOODEN_DOOR_OPEN = make("block.wooden_door.open");
    public static final SoundEvent WOODEN_TRAPDOOR_OPEN = make("block.wooden_trapdoor.open");
    public static final SoundEvent WOOD_HIT = make("block.wood.hit");
    public static final SoundEvent WOOD_STEP = make("block.wood.step");
    public static final SoundEvent WOOL_HIT = make("block.wool.hit");
    public static final SoundEvent WOOL_PLACE = make("block.wool.place");
    public static final SoundEvent WOOL_STEP = make("block.wool.step");
    public static final SoundEvent STONE_HIT = make("block.stone.hit");
    public static final SoundEvent STONE_STEP = make("block.stone.step");
    public static final SoundEvent METAL_HIT = make("block.metal.hit");
    public static final SoundEvent METAL_STEP = make("block.metal.step");

    static SoundEvent make(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * Direct holders carry no registry key. The host's entries are registered references whose key
     * can be unwrapped.
     */
    private static Holder<SoundEvent> holder(String path) { return Holder.direct(make(path)); }
}
