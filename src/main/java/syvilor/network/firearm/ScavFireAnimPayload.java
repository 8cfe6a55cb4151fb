/*
 * Network payload naming one entity by id, sent as a single VarInt through STREAM_CODEC and
 * registered under the syvilor:scav_fire_anim type, which the receiving side matches on before it
 * plays that scav's animation.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the entity id of a scav whose fire (or grenade throw) animation should be played. */
public record ScavFireAnimPayload(int entityId) implements CustomPacketPayload {

    public static final Type<ScavFireAnimPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "scav_fire_anim"));

    public static final StreamCodec<FriendlyByteBuf, ScavFireAnimPayload> STREAM_CODEC =
        StreamCodec.of(ScavFireAnimPayload::encode, ScavFireAnimPayload::decode);

    /**
     * Ids below 128 take one byte as a VarInt. Decode must read exactly what encode writes, one
     * VarInt, or the rest of the buffer falls out of step.
     */
    private static void encode(FriendlyByteBuf buf, ScavFireAnimPayload p) {
        buf.writeVarInt(p.entityId);
    }

    private static ScavFireAnimPayload decode(FriendlyByteBuf buf) {
        return new ScavFireAnimPayload(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
