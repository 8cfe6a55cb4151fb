/*
 * Asks the server to unload a magazine, identified by a source number, grid coordinates, a pocket
 * slot index and an optional equipment slot. encode writes four ints, then a presence flag, then
 * the enum only when it is present. decode mirrors that sequence and yields a null slot when the
 * flag is false. Without a slot the payload is 17 bytes: four 4-byte ints plus one boolean.
 */
package syvilor.network.firearm;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-to-server: unload a magazine.
 *
 * magGridX/Y: position in the source grid.
 * magPocketSlot: pocket slot index.
 * equipmentSlot: optional; written only when non-null.
 */
public record UnloadMagPacket(int magSource, int magGridX, int magGridY, int magPocketSlot,
                                 EquipmentSlotType equipmentSlot) implements CustomPacketPayload {
    public static final Type<UnloadMagPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "unload_mag"));

    public static final StreamCodec<FriendlyByteBuf, UnloadMagPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    private static void encode(FriendlyByteBuf buf, UnloadMagPacket p) {
        // magSource is sent as a plain int; the codec does not check its value.
        buf.writeInt(p.magSource);
        buf.writeInt(p.magGridX);
        buf.writeInt(p.magGridY);
        buf.writeInt(p.magPocketSlot);
        // The flag lets a null slot travel: writeEnum needs a constant, so a missing slot is sent
        // as false with nothing after it.
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) buf.writeEnum(p.equipmentSlot);
    }

    private static UnloadMagPacket decode(FriendlyByteBuf buf) {
        int src = buf.readInt();
        int gx = buf.readInt();
        int gy = buf.readInt();
        int ps = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        // The enum is read only when the flag is true, which keeps the reader aligned with what
        // encode wrote. For example, a false flag ends the packet right after the boolean.
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        return new UnloadMagPacket(src, gx, gy, ps, slot);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
