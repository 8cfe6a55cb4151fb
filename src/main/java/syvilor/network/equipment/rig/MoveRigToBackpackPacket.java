/*
 * Defines the payload a client sends to move an item from a cell of the equipped rig grid to a
 * cell of the equipped backpack grid, along with the orientation it should land in.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveRigToBackpackPacket(int rigX, int rigY, int backpackX, int backpackY, boolean rotated) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MoveRigToBackpackPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_backpack"));
    /**
     * Writes four ints and then a boolean, and the reader takes them back in the same order, so
     * the constructor arguments line up as rigX, rigY, backpackX, backpackY, rotated.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveRigToBackpackPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeInt(p.rigX());
            buf.writeInt(p.rigY());
            buf.writeInt(p.backpackX());
            buf.writeInt(p.backpackY());
            buf.writeBoolean(p.rotated());
        },
        buf -> new MoveRigToBackpackPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean())
    );
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){ return TYPE; }
}
