/*
 * Packs an entity id, an eating flag and a label into a network payload named
 * syvilor:player_eat_anim. The codec goes through the private encode and decode helpers, which
 * must keep the same field order: id, flag, label.
 */
package syvilor.network.eating;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries whether the entity with the given id is eating, together with a label
 * describing what is being consumed.
 */
public record PlayerEatAnimPayload(int entityId, boolean eating, String label) implements CustomPacketPayload {

    public static final Type<PlayerEatAnimPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "player_eat_anim"));

    public static final StreamCodec<FriendlyByteBuf, PlayerEatAnimPayload> STREAM_CODEC =
            StreamCodec.of(PlayerEatAnimPayload::encode, PlayerEatAnimPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlayerEatAnimPayload p) {
        // A var-int uses fewer bytes than a fixed four-byte int when the id is small, and decode
        // must read it back with readVarInt to stay aligned.
        buf.writeVarInt(p.entityId);
        buf.writeBoolean(p.eating);
        buf.writeUtf(p.label);
    }

    private static PlayerEatAnimPayload decode(FriendlyByteBuf buf) {
        return new PlayerEatAnimPayload(buf.readVarInt(), buf.readBoolean(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
