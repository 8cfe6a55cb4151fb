package syvilor.client;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.backpack.BackpackItem;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class ArmorTurnSpeedClientData {

    private ArmorTurnSpeedClientData() {}

    /** The worn gear slows the mouse's turn of the player by {@link #getMultiplier()}. */
    @SubscribeEvent
    public static void onCalculatePlayerTurn(CalculatePlayerTurnEvent event) {
        event.setMouseSensitivity(event.getMouseSensitivity() * getMultiplier());
    }

    /**
     * Multiplies one factor per equipped item, each 1 + penalty/100 (penalties are negative
     * percents), so penalties stack multiplicatively. Body armor -10 and rig -5 give
     * 0.9 * 0.95 = 0.855. Without a character the result is 1.0.
     */
    public static float getMultiplier() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return 1.0f;

        float multiplier = 1.0f;

        
        multiplier *= equipmentTurnSpeedMultiplier(character, EquipmentSlotType.BODY_ARMOR);

        
        multiplier *= equipmentTurnSpeedMultiplier(character, EquipmentSlotType.TACTICAL_RIG);

        
        // The backpack is matched against BackpackItem rather than going through
        // equipmentTurnSpeedMultiplier.
        EquipmentSlotData backpackSlot = character.getSlot(EquipmentSlotType.BACKPACK);
        if (backpackSlot != null && !backpackSlot.isEmpty()) {
            PlacedItem placed = backpackSlot.getItem();
            if (placed != null && placed.getItem().getStack().getItem() instanceof BackpackItem backpack) {
                multiplier *= 1.0f + (backpack.getTurnSpeedPenalty() / 100.0f);
            }
        }

        return multiplier;
    }

    private static float equipmentTurnSpeedMultiplier(CharacterData character, EquipmentSlotType slotType) {
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return 1.0f;

        PlacedItem placed = slot.getItem();
        if (placed != null && placed.getItem().getStack().getItem() instanceof EquipmentBaseItem item) {
            
            // The penalty is a percentage: -20 gives 0.8, -100 gives 0. Any other item type leaves
            // the factor at 1.0.
            return 1.0f + (item.getTurnSpeedPenalty() / 100.0f);
        }
        return 1.0f;
    }
}
