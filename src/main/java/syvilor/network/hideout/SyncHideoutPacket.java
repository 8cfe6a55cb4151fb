/*
 * Carries a player's whole hideout state from server to client as one NBT compound. The craft and
 * upgrade handlers build it with HideoutData.save after each change, and the codec writes and
 * reads that tag unchanged.
 */
package syvilor.network.hideout;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → Client: sync full HideoutData NBT. */
public record SyncHideoutPacket(CompoundTag hideoutTag) implements CustomPacketPayload {

    public static final Type<SyncHideoutPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_hideout"));

    public static final StreamCodec<FriendlyByteBuf, SyncHideoutPacket> STREAM_CODEC =
            StreamCodec.of(SyncHideoutPacket::encode, SyncHideoutPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncHideoutPacket pkt) {
        buf.writeNbt(pkt.hideoutTag);
    }

    private static SyncHideoutPacket decode(FriendlyByteBuf buf) {
        // Reads back the single compound that encode wrote.
        return new SyncHideoutPacket(buf.readNbt());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
