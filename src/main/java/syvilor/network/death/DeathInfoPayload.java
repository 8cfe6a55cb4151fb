package syvilor.network.death;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Информация о смерти игрока: кем, где и чем убит игрок, для GUI респавна/MIA экрана.
 */
public record DeathInfoPayload(
        String killerName,
        String deathLocation,
        String weaponName,
        double distance,
        boolean isMia
) implements CustomPacketPayload {

    /**
     * The id syvilor:death_info must match the one the payload is registered under.
     */
    public static final Type<DeathInfoPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "death_info"));

    /**
     * Fields are written and read in this order. Client and server must agree on it, so reordering
     * or adding a field changes the wire format on both sides.
     */
    public static final StreamCodec<ByteBuf, DeathInfoPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DeathInfoPayload::killerName,
            ByteBufCodecs.STRING_UTF8, DeathInfoPayload::deathLocation,
            ByteBufCodecs.STRING_UTF8, DeathInfoPayload::weaponName,
            ByteBufCodecs.DOUBLE, DeathInfoPayload::distance,
            ByteBufCodecs.BOOL, DeathInfoPayload::isMia,
            DeathInfoPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
