/*
 * Carries a client's request to drop one item from a given area into the world. It has the same
 * location fields as the discard request, plus a block position used by loot-container sources.
 * STREAM_CODEC encodes the fields in a fixed order, and DropItemPacketHandler reads them on the
 * server.
 */
package syvilor.network.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DropItemPacket(
        DragSource source,
        int gridX, int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot,
        BlockPos containerPos
) implements CustomPacketPayload {

    /**
     * For sources that have no container, the position is filled with BlockPos.ZERO, so the codec
     * always has a value to write.
     */
    public DropItemPacket(DragSource source, int gridX, int gridY, int pocketSlot, EquipmentSlotType equipmentSlot) {
        this(source, gridX, gridY, pocketSlot, equipmentSlot, BlockPos.ZERO);
    }

    public static final Type<DropItemPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "drop_item"));

    public static final StreamCodec<FriendlyByteBuf, DropItemPacket> STREAM_CODEC =
            StreamCodec.of(DropItemPacket::encode, DropItemPacket::decode);

    private static void encode(FriendlyByteBuf buf, DropItemPacket p) {
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) buf.writeEnum(p.equipmentSlot);
        // The position is written on every packet, ZERO included, with no presence flag, so decode
        // always reads it last.
        buf.writeBlockPos(p.containerPos);
    }

    private static DropItemPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        // Mirrors the presence flag written in encode: false means no slot enum follows, and the
        // slot stays null.
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        BlockPos containerPos = buf.readBlockPos();
        return new DropItemPacket(source, gridX, gridY, pocketSlot, slot, containerPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
