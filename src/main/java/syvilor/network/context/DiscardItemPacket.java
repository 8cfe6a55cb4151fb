/*
 * Carries a client's request to destroy one item and says where it is: the source area, a grid
 * cell for grid sources, a pocket index, and an optional equipment slot. STREAM_CODEC writes and
 * reads these fields in one fixed order, and DiscardItemPacketHandler handles the decoded record
 * on the server.
 */
package syvilor.network.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DiscardItemPacket(
        DragSource source,
        int gridX, int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot
) implements CustomPacketPayload {

    public static final Type<DiscardItemPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "discard_item"));

    public static final StreamCodec<FriendlyByteBuf, DiscardItemPacket> STREAM_CODEC =
            StreamCodec.of(DiscardItemPacket::encode, DiscardItemPacket::decode);

    private static void encode(FriendlyByteBuf buf, DiscardItemPacket p) {
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
        // The equipment slot may be null, so a boolean presence flag comes first. With no slot,
        // only false is written and the enum is skipped.
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) buf.writeEnum(p.equipmentSlot);
    }

    private static DiscardItemPacket decode(FriendlyByteBuf buf) {
        // Reads must follow the exact order used in encode. The enums travel as ordinals, so both
        // sides need the same constant order.
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        return new DiscardItemPacket(source, gridX, gridY, pocketSlot, slot);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
