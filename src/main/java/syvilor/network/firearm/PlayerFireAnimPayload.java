/*
 * Network payload naming, by entity id, the player whose fire animation should play. The codec
 * writes only that id.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the entity id of a player whose fire animation should be played. */
public record PlayerFireAnimPayload(int entityId) implements CustomPacketPayload {

    public static final Type<PlayerFireAnimPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "player_fire_anim"));

    public static final StreamCodec<FriendlyByteBuf, PlayerFireAnimPayload> STREAM_CODEC =
        StreamCodec.of(PlayerFireAnimPayload::encode, PlayerFireAnimPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlayerFireAnimPayload p) {
        // A VarInt takes fewer bytes for small ids. decode must read it back with readVarInt to
        // stay aligned.
        buf.writeVarInt(p.entityId);
    }

    private static PlayerFireAnimPayload decode(FriendlyByteBuf buf) {
        return new PlayerFireAnimPayload(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
