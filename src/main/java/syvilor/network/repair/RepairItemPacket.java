/*
 * Carries a client request to repair one item, naming it by where it sits rather than by the stack
 * itself: a source kind, grid coordinates, a pocket slot index and an optional equipment slot. The
 * codec writes the fields in a fixed order and puts a presence flag before the nullable equipment
 * slot, so the writer and the reader must stay in step.
 */
package syvilor.network.repair;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * All five fields are sent on every request, even those the source does not use; the handler reads
 * gridX/gridY for STASH, RIG, BACKPACK and POUCH, pocketSlot for POCKET, and equipmentSlot for
 * EQUIPMENT.
 */
public record RepairItemPacket(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot
) implements CustomPacketPayload {

    public static final Type<RepairItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "repair_item")
    );

    public static final StreamCodec<FriendlyByteBuf, RepairItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeEnum(packet.source());
                buf.writeInt(packet.gridX());
                buf.writeInt(packet.gridY());
                buf.writeInt(packet.pocketSlot());
                // writeEnum cannot encode null, so a boolean flag records whether a slot follows;
                // a false flag decodes back to a null equipmentSlot.
                buf.writeBoolean(packet.equipmentSlot() != null);
                if (packet.equipmentSlot() != null) {
                    buf.writeEnum(packet.equipmentSlot());
                }
            },
            buf -> {
                // The reads mirror the writes one for one (enum, three ints, flag, optional enum);
                // reordering either side shifts every later field.
                DragSource source = buf.readEnum(DragSource.class);
                int gridX = buf.readInt();
                int gridY = buf.readInt();
                int pocketSlot = buf.readInt();
                boolean hasSlot = buf.readBoolean();
                EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
                return new RepairItemPacket(source, gridX, gridY, pocketSlot, slot);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
