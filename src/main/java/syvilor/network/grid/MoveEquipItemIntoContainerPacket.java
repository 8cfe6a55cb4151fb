/*
 * Network payload, handled on the server by MoveEquipItemIntoContainerPacketHandler. It asks to
 * move the item in an equipment slot into the container item at a cell of a target zone.
 */
package syvilor.network.grid;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveEquipItemIntoContainerPacket(
        EquipmentSlotType sourceSlot,
        String targetZone,
        int containerX, int containerY,
        boolean rotated,
        int targetCorpseEntityId,
        BlockPos targetContainerPos
) implements CustomPacketPayload {

    /**
     * The payload type is identified by this id in the syvilor namespace, which ties it to the
     * codec below.
     */
    public static final Type<MoveEquipItemIntoContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_equip_item_into_container"));

    /**
     * The writer and reader must keep the same field order. Reordering either one shifts every
     * later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveEquipItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // writeEnum sends the constant's ordinal, so both sides need the same
                        // EquipmentSlotType order.
                        buf.writeEnum(p.sourceSlot());
                        buf.writeUtf(p.targetZone());
                        buf.writeInt(p.containerX());
                        buf.writeInt(p.containerY());
                        buf.writeBoolean(p.rotated());
                        buf.writeInt(p.targetCorpseEntityId());
                        // The block position is always written. The handler reads it only when the
                        // target zone is "CONTAINER".
                        buf.writeBlockPos(p.targetContainerPos());
                    },
                    buf -> new MoveEquipItemIntoContainerPacket(
                            buf.readEnum(EquipmentSlotType.class),
                            buf.readUtf(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readBoolean(),
                            buf.readInt(),
                            buf.readBlockPos()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
