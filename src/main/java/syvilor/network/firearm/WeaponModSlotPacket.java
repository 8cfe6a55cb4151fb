/*
 * Network payload asking to install or remove a weapon attachment in a named slot. It locates both
 * the weapon and the attachment item by source, grid cell, pocket slot, container position or
 * equipment slot. STREAM_CODEC writes and reads the fields in one fixed order, so encode and
 * decode must be changed together.
 */
package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WeaponModSlotPacket(
        WeaponModSlotPacket.Action action,
        String modSlot,
        DragSource weaponSource,
        int weaponGridX,
        int weaponGridY,
        int weaponPocketSlot,
        BlockPos weaponContainerPos,
        EquipmentSlotType weaponEquipmentSlot,
        DragSource itemSource,
        int itemGridX,
        int itemGridY,
        int itemPocketSlot,
        BlockPos itemContainerPos,
        String hostModSlot
) implements CustomPacketPayload {

    /**
     * Constructor for callers with no host slot. It sets hostModSlot to an empty string rather
     * than null, because encode always writes that field.
     */
    public WeaponModSlotPacket(
            Action action,
            String modSlot,
            DragSource weaponSource,
            int weaponGridX,
            int weaponGridY,
            int weaponPocketSlot,
            BlockPos weaponContainerPos,
            EquipmentSlotType weaponEquipmentSlot,
            DragSource itemSource,
            int itemGridX,
            int itemGridY,
            int itemPocketSlot,
            BlockPos itemContainerPos
    ) {
        this(action, modSlot, weaponSource, weaponGridX, weaponGridY, weaponPocketSlot, weaponContainerPos,
                weaponEquipmentSlot, itemSource, itemGridX, itemGridY, itemPocketSlot, itemContainerPos, "");
    }

    public enum Action {
        INSTALL,
        REMOVE
    }

    public static final CustomPacketPayload.Type<WeaponModSlotPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "weapon_mod_slot"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second.
     */
    public static final StreamCodec<FriendlyByteBuf, WeaponModSlotPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> encode(buf, packet),
                    WeaponModSlotPacket::decode
            );

    private static void encode(FriendlyByteBuf buf, WeaponModSlotPacket p) {
        buf.writeEnum(p.action);
        buf.writeUtf(p.modSlot);
        buf.writeEnum(p.weaponSource);
        buf.writeInt(p.weaponGridX);
        buf.writeInt(p.weaponGridY);
        buf.writeInt(p.weaponPocketSlot);
        // The container positions have no presence flag, so both must be non-null even when the
        // source is not a container; writeBlockPos cannot write null.
        buf.writeBlockPos(p.weaponContainerPos);
        // The equipment slot is optional: a boolean flag comes first, and decode reads the enum
        // only when the flag is true, leaving null otherwise.
        buf.writeBoolean(p.weaponEquipmentSlot != null);
        if (p.weaponEquipmentSlot != null) buf.writeEnum(p.weaponEquipmentSlot);
        buf.writeEnum(p.itemSource);
        buf.writeInt(p.itemGridX);
        buf.writeInt(p.itemGridY);
        buf.writeInt(p.itemPocketSlot);
        buf.writeBlockPos(p.itemContainerPos);
        buf.writeUtf(p.hostModSlot);
    }

    private static WeaponModSlotPacket decode(FriendlyByteBuf buf) {
        // Fields are read in exactly the order encode writes them. Enums travel as ordinals, so
        // reordering the constants of Action, DragSource or EquipmentSlotType changes what a
        // packet means on the wire.
        Action action = buf.readEnum(Action.class);
        String modSlot = buf.readUtf();
        DragSource weaponSource = buf.readEnum(DragSource.class);
        int weaponGridX = buf.readInt();
        int weaponGridY = buf.readInt();
        int weaponPocketSlot = buf.readInt();
        BlockPos weaponContainerPos = buf.readBlockPos();
        boolean hasEqSlot = buf.readBoolean();
        EquipmentSlotType weaponEquipmentSlot = hasEqSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        DragSource itemSource = buf.readEnum(DragSource.class);
        int itemGridX = buf.readInt();
        int itemGridY = buf.readInt();
        int itemPocketSlot = buf.readInt();
        BlockPos itemContainerPos = buf.readBlockPos();
        String hostModSlot = buf.readUtf();
        return new WeaponModSlotPacket(action, modSlot, weaponSource, weaponGridX, weaponGridY, weaponPocketSlot,
                weaponContainerPos, weaponEquipmentSlot, itemSource, itemGridX, itemGridY, itemPocketSlot,
                itemContainerPos, hostModSlot);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
