package syvilor.util;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EarpieceItem;
import syvilor.items.equipment.EarpieceStats;

import net.minecraft.world.entity.player.Player;

/**
 * Utility class for earpiece data access.
 * <p>
 * Reads the equipped earpiece from CharacterData EARPIECE slot and returns
 * its stats. Handles both server-side (via attachment) and client-side
 * (via ClientPlayerData) resolution.
 */
public final class EarpieceUtil {

    private EarpieceUtil() {}

    /**
     * Returns true if the player is wearing an earpiece in the EARPIECE slot.
     */
    public static boolean isWearingEarpiece(Player player) {
        // The lookup depends on the side; see resolveCharacter.
        var data = resolveCharacter(player);
        EquipmentSlotData slot = data.getSlot(EquipmentSlotType.EARPIECE);
        // A null slot counts as not wearing an earpiece.
        return slot != null && !slot.isEmpty();
    }

    /**
     * Returns the EarpieceStats for the player's equipped earpiece,
     * or {@link EarpieceStats#NONE} if not wearing one.
     */
    public static EarpieceStats getStats(Player player) {
        var data = resolveCharacter(player);
        EquipmentSlotData slot = data.getSlot(EquipmentSlotType.EARPIECE);
        // An item in the slot that is not an EarpieceItem also yields NONE.
        if (slot != null && !slot.isEmpty()
                && slot.getItem().getItem().getStack().getItem() instanceof EarpieceItem item) {
            return item.getEarpieceStats();
        }
        return EarpieceStats.NONE;
    }

    /**
     * Returns the effective sound detection distance for a player based on
     * their equipped earpiece's hearing range multiplier.
     *
     * @param player       the player whose hearing capacity to check
     * @param baseDistance the unmodified listener range
     * @return effective distance = baseDistance * hearingRangeMultiplier
     */
    public static double effectiveDistance(Player player, double baseDistance) {
        EarpieceStats stats = getStats(player);
        // Example: a base distance of 32 with a multiplier of 1.5 gives 48.
        return baseDistance * stats.hearingRangeMultiplier();
    }

    // ---- Internal ----

    private static CharacterData resolveCharacter(Player player) {
        // On the client, the passed player is not used for the lookup; the data always comes from
        // ClientPlayerData.
        if (player.level().isClientSide()) {
            return ClientCharacterProvider.getCharacter();
        }
        return player.getData(ModAttachments.CHARACTER.get());
    }

    /**
     * Client-side helper — delegates to {@link ClientPlayerData}.
     */
    private static class ClientCharacterProvider {
        /**
         * This is only reached when the level is client-side.
         */
        static CharacterData getCharacter() {
            return ClientPlayerData.getCharacter();
        }
    }
}
