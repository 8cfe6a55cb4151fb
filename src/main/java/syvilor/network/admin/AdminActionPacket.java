/*
 * Network payload carrying one admin command: an action type, an optional target player UUID, two
 * string arguments and an int argument whose meaning depends on the action. The codec writes the
 * fields in a fixed order, and decode must read them back in exactly that order.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminActionPacket(AdminActionPacket.AdminActionType action, UUID target, String argA, String argB, int intArg)
        implements CustomPacketPayload {

    public enum AdminActionType {
        KICK, END_RAID, RESET_INSTANCE, RESET_ALL, GIVE_MONEY, SET_CONFIG, GIVE_ITEM, BAN, UNBAN,
        ADD_SCAV_SPAWN, REMOVE_NEAREST_SCAV_SPAWN, REMOVE_SCAV_SPAWN_INDEX, RESET_SCAV_SPAWNS,
        SET_LEVEL, ADD_LEVEL, ADD_XP,
        ADD_REPUTATION,
        HEAL, TELEPORT_TO, BRING
    }

    public static final Type<AdminActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "admin_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminActionPacket> STREAM_CODEC = StreamCodec.of(
            AdminActionPacket::encode,
            AdminActionPacket::decode
    );

    private static void encode(FriendlyByteBuf buf, AdminActionPacket p) {
        buf.writeEnum(p.action);
        // A presence flag precedes the UUID so that a null target survives the round trip.
        buf.writeBoolean(p.target != null);
        if (p.target != null) buf.writeUUID(p.target);
        // Null strings are written as empty strings, so the decoded packet holds empty strings
        // rather than null for argA and argB.
        buf.writeUtf(p.argA == null ? "" : p.argA);
        buf.writeUtf(p.argB == null ? "" : p.argB);
        buf.writeInt(p.intArg);
    }

    private static AdminActionPacket decode(FriendlyByteBuf buf) {
        // readEnum reads the ordinal written by writeEnum, so reordering AdminActionType changes
        // the wire format.
        AdminActionType action = buf.readEnum(AdminActionType.class);
        UUID target = buf.readBoolean() ? buf.readUUID() : null;
        String argA = buf.readUtf();
        String argB = buf.readUtf();
        int intArg = buf.readInt();
        return new AdminActionPacket(action, target, argA, argB, intArg);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
