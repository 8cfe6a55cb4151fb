/*
 * Client-to-server payload that names a corpse, a magazine cell in one zone, an ammoFromCorpse
 * flag, and a second zone and cell for the ammo. It is sent with the registry-aware buffer under
 * the load_corpse_mag_round id.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LoadCorpseMagRoundPacket(
        int entityId,
        String magZone, int magX, int magY,
        boolean ammoFromCorpse,
        String ammoZone, int ammoX, int ammoY) implements CustomPacketPayload {

    public static final Type<LoadCorpseMagRoundPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "load_corpse_mag_round"));

    /**
     * Eight fields are written in declaration order: a VarInt id, a UTF string and two ints for
     * the magazine, a boolean, then a UTF string and two ints for the ammo. The decoder must read
     * them back in exactly this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LoadCorpseMagRoundPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId());
                buf.writeUtf(p.magZone());
                buf.writeInt(p.magX());
                buf.writeInt(p.magY());
                buf.writeBoolean(p.ammoFromCorpse());
                buf.writeUtf(p.ammoZone());
                buf.writeInt(p.ammoX());
                buf.writeInt(p.ammoY());
            },
            buf -> new LoadCorpseMagRoundPacket(
                    buf.readVarInt(), buf.readUtf(), buf.readInt(), buf.readInt(),
                    buf.readBoolean(), buf.readUtf(), buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
