/*
 * Client-to-server request to unload the magazine of a firearm in a corpse. It carries the corpse
 * entity id and the zone and cell of the weapon, in the form CorpseWeaponResolver.resolve reads
 * them.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DetachCorpseMagPacket(int entityId, String srcZone, int srcX, int srcY)
        implements CustomPacketPayload {

    public static final Type<DetachCorpseMagPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "detach_corpse_mag"));

    /**
     * The encoder and decoder must use the same order: a VarInt id, a UTF zone, then two
     * fixed-width ints. Changing one side without the other breaks decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DetachCorpseMagPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId());
                buf.writeUtf(p.srcZone());
                buf.writeInt(p.srcX());
                buf.writeInt(p.srcY());
            },
            buf -> new DetachCorpseMagPacket(buf.readVarInt(), buf.readUtf(),
                    buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
