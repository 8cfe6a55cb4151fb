/*
 * A request to reload a weapon with a particular magazine, giving the location of each. Each
 * location is a DragSource with grid coordinates, a pocket slot and a container BlockPos. The
 * weapon also carries an optional equipment slot, and the packet carries a count of loose rounds.
 * Four shorter constructors chain down to the canonical one. They fill BlockPos.ZERO for the
 * container positions, and -1 for the weapon pocket slot and the loose rounds. The codec writes
 * the fields in declared order, sending the nullable slot as a flag followed by the enum.
 */
package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ReloadWithMagPacket(
        DragSource magSource, int magGridX, int magGridY, int magPocketSlot, BlockPos magContainerPos,
        DragSource weaponSource, int weaponGridX, int weaponGridY, int weaponPocketSlot,
        BlockPos weaponContainerPos, EquipmentSlotType weaponEquipmentSlot,
        /** Loose rounds the client wants loaded into the magazine
         *  alongside the swap. {@code -1} = none. */
        int looseRounds
) implements CustomPacketPayload {

    /**
     * Keeps every location and sets looseRounds to -1.
     */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot, BlockPos magContainerPos, DragSource weaponSource, int weaponGridX, int weaponGridY, int weaponPocketSlot, BlockPos weaponContainerPos, EquipmentSlotType weaponEquipmentSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, magContainerPos, weaponSource, weaponGridX, weaponGridY, weaponPocketSlot, weaponContainerPos, weaponEquipmentSlot, -1);
    }

    /**
     * Both container positions become BlockPos.ZERO, and chaining through the previous constructor
     * also sets looseRounds to -1.
     */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot, DragSource weaponSource, int weaponGridX, int weaponGridY, int weaponPocketSlot, EquipmentSlotType weaponEquipmentSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, BlockPos.ZERO, weaponSource, weaponGridX, weaponGridY, weaponPocketSlot, BlockPos.ZERO, weaponEquipmentSlot);
    }

    /**
     * The weapon is fixed to EQUIPMENT with coordinates 0, 0, pocket slot -1 and position ZERO in
     * the given slot; the magazine location is kept in full.
     */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot, BlockPos magContainerPos, EquipmentSlotType weaponSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, magContainerPos,
                DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO, weaponSlot, -1);
    }

    /**
     * Like the previous constructor, which it calls, but with the magazine container position set
     * to BlockPos.ZERO.
     */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot, EquipmentSlotType weaponSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, BlockPos.ZERO, weaponSlot);
    }

    public static final Type<ReloadWithMagPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "reload_with_mag"));

    public static final StreamCodec<FriendlyByteBuf, ReloadWithMagPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> encode(buf, packet), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, ReloadWithMagPacket p) {
        buf.writeEnum(p.magSource);
        buf.writeInt(p.magGridX);
        buf.writeInt(p.magGridY);
        buf.writeInt(p.magPocketSlot);
        buf.writeBlockPos(p.magContainerPos);
        buf.writeEnum(p.weaponSource);
        buf.writeInt(p.weaponGridX);
        buf.writeInt(p.weaponGridY);
        buf.writeInt(p.weaponPocketSlot);
        buf.writeBlockPos(p.weaponContainerPos);
        // A presence flag comes first, so a null slot is sent as false with no enum after it.
        buf.writeBoolean(p.weaponEquipmentSlot != null);
        if (p.weaponEquipmentSlot != null) {
            buf.writeEnum(p.weaponEquipmentSlot);
        }
        // Written last and sent as is, so -1 reaches the server unchanged.
        buf.writeInt(p.looseRounds);
    }

    private static ReloadWithMagPacket decode(FriendlyByteBuf buf) {
        DragSource magSource = buf.readEnum(DragSource.class);
        int magGridX = buf.readInt();
        int magGridY = buf.readInt();
        int magPocketSlot = buf.readInt();
        BlockPos magContainerPos = buf.readBlockPos();
        DragSource weaponSource = buf.readEnum(DragSource.class);
        int weaponGridX = buf.readInt();
        int weaponGridY = buf.readInt();
        int weaponPocketSlot = buf.readInt();
        BlockPos weaponContainerPos = buf.readBlockPos();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType weaponSlot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        int looseRounds = buf.readInt();
        // Uses the canonical constructor so the decoded looseRounds is kept rather than reset to
        // -1.
        return new ReloadWithMagPacket(magSource, magGridX, magGridY, magPocketSlot, magContainerPos,
                weaponSource, weaponGridX, weaponGridY, weaponPocketSlot, weaponContainerPos, weaponSlot, looseRounds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
