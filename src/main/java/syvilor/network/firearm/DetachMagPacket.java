/*
 * Network request to detach a magazine. It locates the item by a DragSource plus grid coordinates,
 * a pocket slot index and an optional equipment slot. Encoding writes a presence flag before the
 * equipment slot so that a null slot survives the round trip.
 */
package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DetachMagPacket(
        DragSource source,
        int gridX, int gridY,
        int pocketSlot,
        EquipmentSlotType equipmentSlot
) implements CustomPacketPayload {

    public static final Type<DetachMagPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "detach_mag"));

    public static final StreamCodec<FriendlyByteBuf, DetachMagPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> encode(buf, packet),
                    buf -> decode(buf)
            );

    /**
     * Factory for the equipped-weapon case: source EQUIPMENT, zeroed grid coordinates, pocket slot
     * -1 and no equipment slot. The missing slot encodes as a false flag with no enum after it.
     */
    public static DetachMagPacket activeWeapon() {
        return new DetachMagPacket(DragSource.EQUIPMENT, 0, 0, -1, null);
    }

    /**
     * writeEnum stores the constant's ordinal, so the sender and receiver must share the same
     * constant order for DragSource and EquipmentSlotType.
     */
    private static void encode(FriendlyByteBuf buf, DetachMagPacket p) {
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) buf.writeEnum(p.equipmentSlot);
    }

    private static DetachMagPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();
        // The boolean mirrors encode's null check. Reading the enum only when it is true keeps the
        // buffer aligned; for example, activeWeapon() decodes back with a null slot.
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        return new DetachMagPacket(source, gridX, gridY, pocketSlot, slot);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
