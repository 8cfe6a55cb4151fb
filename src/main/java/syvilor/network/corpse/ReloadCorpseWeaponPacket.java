/*
 * Carries which corpse, by entity id, and which zone and cell hold the weapon to reload. The id is
 * written as a VarInt, the zone as a UTF string and both coordinates as fixed ints, and the reader
 * rebuilds the record in that same order.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: reload a weapon during a corpse search.
 *
 * <p>The corpse is identified by its entity id; {@code srcZone}, {@code srcX} and {@code srcY}
 * locate the weapon.</p>
 */
public record ReloadCorpseWeaponPacket(
        int entityId,
        String srcZone,
        int srcX,
        int srcY
) implements CustomPacketPayload {

    /**
     * Identifies this payload type under the syvilor namespace.
     */
    public static final Type<ReloadCorpseWeaponPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "reload_corpse_weapon"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadCorpseWeaponPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The writer and reader must keep the same order (id, zone, x, y), or
                        // every field after a mismatch decodes wrongly.
                        buf.writeVarInt(p.entityId());
                        buf.writeUtf(p.srcZone());
                        buf.writeInt(p.srcX());
                        buf.writeInt(p.srcY());
                    },
                    buf -> new ReloadCorpseWeaponPacket(
                            buf.readVarInt(),
                            buf.readUtf(),
                            buf.readInt(),
                            buf.readInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
