/*
 * Carries one grenade throw-cycle action from client to server, along with the item's location:
 * source, grid cell, pocket slot and container position. The handler compares these fields against
 * its stored state for the player. The codec writes the six fields in declaration order and reads
 * them back in the same order.
 */
package syvilor.network.grenade;

import syvilor.gui.stash.drag.DragSource;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: a grenade interaction action. Includes the
 * source + grid slot so the server can match its cook state to the
 * one it originally issued via {@link GrenadeCookStartPacket}.
 */
public record GrenadeCookPacket(
        GrenadeCookAction action,
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        BlockPos containerPos) implements CustomPacketPayload {

    public static final Type<GrenadeCookPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_cook"));

    /**
     * Wire layout: action enum, source enum, three ints, then the block position.
     */
    public static final StreamCodec<FriendlyByteBuf, GrenadeCookPacket> STREAM_CODEC =
            StreamCodec.of(GrenadeCookPacket::encode, GrenadeCookPacket::decode);

    /**
     * Field order here must match decode exactly, because nothing in the stream marks field
     * boundaries.
     */
    private static void encode(FriendlyByteBuf buf, GrenadeCookPacket p) {
        buf.writeEnum(p.action);
        // writeEnum sends the ordinal, so reordering the constants of either enum changes what an
        // existing peer decodes.
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
        // Always written, even for pocket or rig items; the server's slot matching compares it
        // with equals, so a client that sends a different position than the one in the start
        // packet is treated as selecting another item.
        buf.writeBlockPos(p.containerPos);
    }

    /**
     * Reads the fields in the exact order encode wrote them; locals keep that order explicit
     * before building the record.
     */
    private static GrenadeCookPacket decode(FriendlyByteBuf buf) {
        GrenadeCookAction action = buf.readEnum(GrenadeCookAction.class);
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        BlockPos containerPos = buf.readBlockPos();
        return new GrenadeCookPacket(action, source, gridX, gridY, pocketSlot, containerPos);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
