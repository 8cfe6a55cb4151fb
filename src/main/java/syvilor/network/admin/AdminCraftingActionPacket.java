/*
 * Payload for editing a crafting recipe: set, reset or delete by recipe id. It carries an enabled
 * flag, module name and level, a duration in seconds, an input list, and the output count and item
 * id. The codec writes every field for every action, so decode reads the same fixed layout
 * whatever the action.
 */
package syvilor.network.admin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminCraftingActionPacket(
        AdminCraftingActionPacket.CraftingAction action,
        String recipeId,
        boolean enabled,
        String moduleName,
        int moduleLevel,
        int durationSeconds,
        List<String> inputs,
        int outputCount,
        String outputItemId
) implements CustomPacketPayload {
    public enum CraftingAction { SET_RECIPE, RESET_RECIPE, DELETE_RECIPE }

    public static final Type<AdminCraftingActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "admin_crafting_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminCraftingActionPacket> STREAM_CODEC = StreamCodec.of(
            AdminCraftingActionPacket::encode,
            AdminCraftingActionPacket::decode
    );

    private static void encode(FriendlyByteBuf buf, AdminCraftingActionPacket p) {
        buf.writeEnum(p.action);
        buf.writeUtf(p.recipeId == null ? "" : p.recipeId);
        buf.writeBoolean(p.enabled);
        buf.writeUtf(p.moduleName == null ? "" : p.moduleName);
        // Varints stay short for small non-negative values. Negative ints still encode, but take
        // the full five bytes.
        buf.writeVarInt(p.moduleLevel);
        buf.writeVarInt(p.durationSeconds);
        // As in the barter packet, a null list becomes empty and null entries become empty
        // strings.
        List<String> inputs = p.inputs == null ? List.of() : p.inputs;
        buf.writeVarInt(inputs.size());
        for (String input : inputs) buf.writeUtf(input == null ? "" : input);
        buf.writeVarInt(p.outputCount);
        buf.writeUtf(p.outputItemId == null ? "" : p.outputItemId);
    }

    private static AdminCraftingActionPacket decode(FriendlyByteBuf buf) {
        CraftingAction action = buf.readEnum(CraftingAction.class);
        String recipeId = buf.readUtf();
        boolean enabled = buf.readBoolean();
        String moduleName = buf.readUtf();
        int moduleLevel = buf.readVarInt();
        int durationSeconds = buf.readVarInt();
        int size = buf.readVarInt();
        // The capacity is bounded by the readable bytes, so the declared count cannot force a
        // large allocation. The loop still reads exactly size strings.
        List<String> inputs = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
        for (int i = 0; i < size; i++) inputs.add(buf.readUtf());
        // Here outputCount comes before outputItemId, the reverse of the barter packet, matching
        // the order in which encode wrote them.
        int outputCount = buf.readVarInt();
        String outputItemId = buf.readUtf();
        return new AdminCraftingActionPacket(action, recipeId, enabled, moduleName, moduleLevel, durationSeconds, inputs, outputCount, outputItemId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
