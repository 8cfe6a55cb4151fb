/*
 * Broadcasts, from the server to clients tracking a player, which phase of the grenade cycle that
 * player is in and which item to show, so a third-person model can draw it. The handler sends a
 * phase on each draw, arm, throw and cancel. The codec writes the entity id as a VarInt, then the
 * phase ordinal, then the item id.
 */
package syvilor.network.grenade;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Server → tracking clients: broadcast the drawn/armed/throw state of a player's
// grenade so their TPP model can draw a visible grenade in the hand.
public record GrenadeTppStatePacket(int entityId, Phase phase, ResourceLocation itemId)
        implements CustomPacketPayload {

    /**
     * Sent by ordinal, so adding or reordering phases changes how peers decode existing values.
     */
    public enum Phase { DRAWN, ARMED, THROW_LEFT, THROW_RIGHT, CLOSED }

    public static final Type<GrenadeTppStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_tpp_state"));

    public static final StreamCodec<FriendlyByteBuf, GrenadeTppStatePacket> STREAM_CODEC =
            StreamCodec.of(GrenadeTppStatePacket::encode, GrenadeTppStatePacket::decode);

    private static void encode(FriendlyByteBuf buf, GrenadeTppStatePacket p) {
        // A VarInt keeps small entity ids to one or two bytes on the wire.
        buf.writeVarInt(p.entityId);
        buf.writeEnum(p.phase);
        buf.writeResourceLocation(p.itemId);
    }

    private static GrenadeTppStatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the inline reads follow encode's
        // field order.
        return new GrenadeTppStatePacket(buf.readVarInt(), buf.readEnum(Phase.class), buf.readResourceLocation());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
