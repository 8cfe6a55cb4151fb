/*
 * A reload request that names where the weapon is: a DragSource with grid coordinates, a pocket
 * slot, and an optional equipment slot.
 */
package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ReloadPacket(DragSource source, int gridX, int gridY, int pocketSlot,
                           EquipmentSlotType equipmentSlot) implements CustomPacketPayload {

    /**
     * Builds a request for an equipment-sourced weapon, filling the coordinates with 0, 0, the
     * pocket slot with -1 and leaving the slot null.
     */
    public static ReloadPacket activeWeapon() {
        return new ReloadPacket(DragSource.EQUIPMENT, 0, 0, -1, null);
    }

    public static final Type<ReloadPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "reload"));

    public static final StreamCodec<FriendlyByteBuf, ReloadPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> encode(buf, packet), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, ReloadPacket p) {
        buf.writeEnum(p.source);
        buf.writeInt(p.gridX);
        buf.writeInt(p.gridY);
        buf.writeInt(p.pocketSlot);

        // Encode nullable equipmentSlot
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) {
            buf.writeEnum(p.equipmentSlot);
        }
    }

    /**
     * Reads the fields in exactly the order encode writes them. Changing one side without the
     * other shifts every later field.
     */
    private static ReloadPacket decode(FriendlyByteBuf buf) {
        DragSource source = buf.readEnum(DragSource.class);
        int gridX = buf.readInt();
        int gridY = buf.readInt();
        int pocketSlot = buf.readInt();

        // Decode nullable equipmentSlot
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;

        return new ReloadPacket(source, gridX, gridY, pocketSlot, slot);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
