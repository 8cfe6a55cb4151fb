/*
 * Carries a hideout module name from client to server as a single UTF string. STREAM_CODEC encodes
 * and decodes just that string, and the server handler turns it into a HideoutModuleType through
 * getModuleType.
 */
package syvilor.network.hideout;

import syvilor.hideout.HideoutModuleType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: request to upgrade a specific hideout module by one level.
 */
public record UpgradeHideoutModulePacket(String moduleName) implements CustomPacketPayload {

    public static final Type<UpgradeHideoutModulePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "upgrade_hideout_module"));

    public static final StreamCodec<FriendlyByteBuf, UpgradeHideoutModulePacket> STREAM_CODEC =
            StreamCodec.of(UpgradeHideoutModulePacket::encode, UpgradeHideoutModulePacket::decode);

    private static void encode(FriendlyByteBuf buf, UpgradeHideoutModulePacket pkt) {
        buf.writeUtf(pkt.moduleName);
    }

    private static UpgradeHideoutModulePacket decode(FriendlyByteBuf buf) {
        return new UpgradeHideoutModulePacket(buf.readUtf());
    }

    /**
     * Looks the name up on every call via HideoutModuleType.byName; the handler treats a null
     * result as an invalid module, so unknown names are carried as sent and rejected there.
     */
    public HideoutModuleType getModuleType() {
        return HideoutModuleType.byName(moduleName);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
