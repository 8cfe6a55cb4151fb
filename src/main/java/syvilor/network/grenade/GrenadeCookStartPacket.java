/*
 * Tells the client, from the server, to open throw-ready handling for the grenade at one inventory
 * location, and says whether that grenade is already armed. The server sends it on every draw or
 * arm, including repeats for an item already drawn. The client is expected to echo the location
 * back in later action packets.
 */
package syvilor.network.grenade;

import syvilor.gui.stash.drag.DragSource;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: start throw-ready handling for the item at the given
 * source/slot, with the server's armed flag.
 */
public record GrenadeCookStartPacket(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        BlockPos containerPos,
        boolean armed) implements CustomPacketPayload {

    public static final Type<GrenadeCookStartPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_cook_start"));

    /**
     * Layout: source enum, three ints, block position, then the armed boolean last.
     */
    public static final StreamCodec<FriendlyByteBuf, GrenadeCookStartPacket> STREAM_CODEC =
            StreamCodec.of(GrenadeCookStartPacket::encode, GrenadeCookStartPacket::decode);

    /**
     * Must stay in step with decode; the boolean is the final byte on the wire.
     */
    private static void encode(FriendlyByteBuf buf, GrenadeCookStartPacket p) {
        // Sent as the enum ordinal, so both sides need the same DragSource constant order.
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
        buf.writeBlockPos(p.containerPos);
        buf.writeBoolean(p.armed);
    }

    /**
     * Reads the fields in the same sequence encode wrote them; moving the armed read earlier would
     * shift every later field.
     */
    private static GrenadeCookStartPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        BlockPos containerPos = buf.readBlockPos();
        boolean armed = buf.readBoolean();
        return new GrenadeCookStartPacket(source, gridX, gridY, pocketSlot, containerPos, armed);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
