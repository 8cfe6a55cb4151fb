// Stand-in for the host's EntityDataSerializers: only the members the mod calls, written from those callers.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    /**
     * copy returns the same stack here, as forValueType gives; the game's ITEM_STACK serializer
     * copies the stack.
     */
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.forValueType(ItemStack.OPTIONAL_STREAM_CODEC);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.forValueType(
            StreamCodec.of((buf, v) -> {
                buf.writeBoolean(v.isPresent());
                v.ifPresent(id -> UUIDUtil.STREAM_CODEC.encode(buf, id));
            }, buf -> buf.readBoolean() ? Optional.of(UUIDUtil.STREAM_CODEC.decode(buf)) : Optional.empty()));

    private EntityDataSerializers() {}
}
