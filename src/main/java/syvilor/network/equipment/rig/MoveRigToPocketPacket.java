/*
 * Defines the payload that moves an item from a rig grid cell into a numbered pocket slot.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveRigToPocketPacket(int rigX, int rigY, int pocketSlot) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MoveRigToPocketPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_pocket"));
    /**
     * Three ints are written and read in the order rigX, rigY, pocketSlot, and the codec does no
     * range check on the pocket index.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveRigToPocketPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeInt(p.rigX()); buf.writeInt(p.rigY()); buf.writeInt(p.pocketSlot()); },
        buf -> new MoveRigToPocketPacket(buf.readInt(), buf.readInt(), buf.readInt())
    );
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
