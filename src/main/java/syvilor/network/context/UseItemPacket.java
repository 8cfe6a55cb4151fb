/*
 * Carries a client request to use an item. It names where the item sits (a source, a grid cell or
 * pocket slot, an optional equipment slot and a loot container position) and adds a use-all flag
 * and a body part index. STREAM_CODEC pairs encode and decode, which must handle the fields in
 * exactly the same order, and TYPE identifies the payload.
 */
package syvilor.network.context;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent client→server when the player uses an item from one of their inventories
 * (stash, pocket, rig, backpack, pouch) or from a loot container.
 */
public record UseItemPacket(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot,   // null if not from equipment
        boolean useAll,
        int amount,                        // selected body part index for medical items
        BlockPos containerPos
) implements CustomPacketPayload {
    // Constructor without a container position; defaults it to BlockPos.ZERO
    public UseItemPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                         EquipmentSlotType equipmentSlot, boolean useAll, int amount) {
        // Sources other than a container have no position, so BlockPos.ZERO fills the field and
        // encode never has a null position to write.
        this(source, gridX, gridY, pocketSlot, equipmentSlot, useAll, amount, BlockPos.ZERO);
    }
    public static final Type<UseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "use_item")
    );

    public static final StreamCodec<FriendlyByteBuf, UseItemPacket> STREAM_CODEC = StreamCodec.of(
            UseItemPacket::encode, UseItemPacket::decode
    );

    private static void encode(FriendlyByteBuf buf, UseItemPacket pkt) {
        buf.writeEnum(pkt.source());
        buf.writeInt(pkt.gridX());
        buf.writeInt(pkt.gridY());
        buf.writeInt(pkt.pocketSlot());
        // A presence flag comes before the optional slot. Decode reads the flag first and reads an
        // enum only when it is true, so a null slot costs one boolean and comes back as null.
        buf.writeBoolean(pkt.equipmentSlot() != null);
        if (pkt.equipmentSlot() != null) {
            buf.writeEnum(pkt.equipmentSlot());
        }
        buf.writeBoolean(pkt.useAll());
        buf.writeInt(pkt.amount());
        buf.writeBlockPos(pkt.containerPos);
    }

    /**
     * Mirrors encode field for field. Changing the order or type on one side without the other
     * misaligns every later field.
     */
    private static UseItemPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        boolean useAll = buf.readBoolean();
        int amount = buf.readInt();
        BlockPos containerPos = buf.readBlockPos();
        return new UseItemPacket(source, gridX, gridY, pocketSlot, slot, useAll, amount, containerPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
