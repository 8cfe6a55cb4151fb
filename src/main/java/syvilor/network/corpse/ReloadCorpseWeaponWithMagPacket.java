package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Player picked a specific magazine (player inventory OR corpse) and dropped it
 * on a corpse weapon — triggers a mag-swap reload. The old magazine goes into
 * the corpse, or is dropped if it doesn't fit.
 *
 * <p>The gun itself lives in the corpse snapshot and is resolved via
 * CorpseWeaponResolver. The mag can be on either side.
 */
public record ReloadCorpseWeaponWithMagPacket(
        int entityId,
        String gunZone, int gunX, int gunY,
        boolean magFromCorpse,
        String magZone, int magX, int magY) implements CustomPacketPayload {

    /**
     * This id must match on client and server, or the payload is not recognised.
     */
    public static final CustomPacketPayload.Type<ReloadCorpseWeaponWithMagPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "reload_corpse_weapon_with_mag"));

    /**
     * The decoder must read fields in exactly the order the encoder writes them. The entity id is
     * a VarInt and the grid coordinates are fixed 4-byte ints. magZone and its coordinates are
     * always sent, even when the magazine comes from the corpse.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadCorpseWeaponWithMagPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.entityId());
                        buf.writeUtf(p.gunZone());
                        buf.writeInt(p.gunX());
                        buf.writeInt(p.gunY());
                        buf.writeBoolean(p.magFromCorpse());
                        buf.writeUtf(p.magZone());
                        buf.writeInt(p.magX());
                        buf.writeInt(p.magY());
                    },
                    buf -> new ReloadCorpseWeaponWithMagPacket(
                            buf.readVarInt(),
                            buf.readUtf(), buf.readInt(), buf.readInt(),
                            buf.readBoolean(),
                            buf.readUtf(), buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
