// Stand-in for the host's NeoForgeStreamCodecs: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.network.codec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class NeoForgeStreamCodecs {
    private NeoForgeStreamCodecs() {}

    public static <E extends Enum<E>> StreamCodec<FriendlyByteBuf, E> enumCodec(Class<E> type) {
        return StreamCodec.of(FriendlyByteBuf::writeEnum, buf -> buf.readEnum(type));
    }
}
