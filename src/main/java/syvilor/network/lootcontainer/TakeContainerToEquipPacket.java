package syvilor.network.lootcontainer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server : equip an item from a container directly onto the player's body.
 *
 * Only valid for items placed in the container's grid at (gridX, gridY) that have been revealed.
 * Rejected silently when the slot is already occupied or the item does not fit the target
 * EquipmentSlotType.
 */
public record TakeContainerToEquipPacket(
        BlockPos containerPos,
        int gridX,
        int gridY,
        EquipmentSlotType slotType
) implements CustomPacketPayload {

    public static final Type<TakeContainerToEquipPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "take_container_to_equip"));

    /**
     * Wire order is position, gridX, gridY, then slot ordinal, and the decoder must read in
     * exactly that sequence.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TakeContainerToEquipPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {
                buf.writeBlockPos(pkt.containerPos());
                buf.writeInt(pkt.gridX());
                buf.writeInt(pkt.gridY());
                // The slot type travels as its ordinal, so client and server must declare the
                // EquipmentSlotType constants in the same order; reordering or inserting a
                // constant changes which slot an index names.
                buf.writeInt(pkt.slotType().ordinal());
            }, buf -> new TakeContainerToEquipPacket(
                    buf.readBlockPos(),
                    buf.readInt(),
                    buf.readInt(),
                    EquipmentSlotType.values()[buf.readInt()]
            ));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
