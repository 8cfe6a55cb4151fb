/*
 * Network payload asking the server to move the item from a weapon's preview slot to a target
 * stash grid position. encode and decode process the fields in one fixed order, and any change to
 * either must be mirrored in the other.
 */
package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in a weapon's preview slot to the target grid position; the weapon is located by its
 * source, grid position, pocket slot, container position and equipment slot.
 */
public record PreviewSlotToStashPacket(
    String slotId,
    DragSource weaponSource,
    int weaponGridX,
    int weaponGridY,
    int weaponPocketSlot,
    BlockPos weaponContainerPos,
    EquipmentSlotType weaponEquipmentSlot,
    int targetGridX,
    int targetGridY
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PreviewSlotToStashPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "preview_slot_to_stash"));

    public static final StreamCodec<FriendlyByteBuf, PreviewSlotToStashPacket> STREAM_CODEC =
        StreamCodec.of(PreviewSlotToStashPacket::encode, PreviewSlotToStashPacket::decode);

    private static void encode(FriendlyByteBuf buf, PreviewSlotToStashPacket packet) {
        buf.writeUtf(packet.slotId);
        // writeEnum sends the constant's ordinal. DragSource and EquipmentSlotType must therefore
        // keep the same constant order on client and server.
        buf.writeEnum(packet.weaponSource);
        buf.writeInt(packet.weaponGridX);
        buf.writeInt(packet.weaponGridY);
        buf.writeInt(packet.weaponPocketSlot);
        // The container position has no presence flag, unlike the equipment slot. A value must
        // always be supplied, even when the weapon is not in a container.
        buf.writeBlockPos(packet.weaponContainerPos);
        // A boolean flag precedes the optional equipment slot, and the enum is written only when
        // the flag is true. decode reads the flag first and yields null when it is false.
        buf.writeBoolean(packet.weaponEquipmentSlot != null);
        if (packet.weaponEquipmentSlot != null) {
            buf.writeEnum(packet.weaponEquipmentSlot);
        }
        buf.writeInt(packet.targetGridX);
        buf.writeInt(packet.targetGridY);
    }

    /**
     * Reads every field in the order encode wrote it. The target coordinates come last.
     */
    private static PreviewSlotToStashPacket decode(FriendlyByteBuf buf) {
        String slotId = buf.readUtf();
        DragSource weaponSource = buf.readEnum(DragSource.class);
        int weaponGridX = buf.readInt();
        int weaponGridY = buf.readInt();
        int weaponPocketSlot = buf.readInt();
        BlockPos weaponContainerPos = buf.readBlockPos();
        EquipmentSlotType weaponEquipmentSlot = buf.readBoolean() ? buf.readEnum(EquipmentSlotType.class) : null;
        int targetGridX = buf.readInt();
        int targetGridY = buf.readInt();
        return new PreviewSlotToStashPacket(
            slotId, weaponSource, weaponGridX, weaponGridY, weaponPocketSlot, weaponContainerPos,
            weaponEquipmentSlot, targetGridX, targetGridY
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
