package syvilor.items.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Base class for all earpiece/headset items. Subclasses expose hearing
 * tuning via {@link #getEarpieceStats()} and inherit the durability
 * helpers from {@link EquipmentBaseItem}.
 *
 * <p>Earpieces alter the player's hearing (gunshot loudness reduction,
 * occlusion, hearing-range multiplier, amplification) and may expose
 * radio support.
 */
public abstract class EarpieceItem extends EquipmentBaseItem {

    protected EarpieceItem(EquipmentSlotType slotType, Item.Properties properties) {
        super(slotType, properties);
    }

    /** Override in subclasses to declare specific hearing tuning. Defaults to NONE. */
    public EarpieceStats getEarpieceStats() {
        return EarpieceStats.NONE;
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                Item.TooltipContext context,
                                List<Component> tooltip,
                                TooltipFlag flag) {
        // Base lines come first, so armour, durability and penalty lines appear above the hearing
        // lines.
        super.appendHoverText(stack, context, tooltip, flag);

        EarpieceStats stats = getEarpieceStats();
        // This is an identity check. An equal but separately built neutral record still skips
        // every line, because each test below needs a non-neutral value.
        if (stats == EarpieceStats.NONE) return;

        if (stats.hearingRangeMultiplier() < 1.0) {
            // A multiplier below 1.0 is shown as a gain: 0.85 reads "+15%". Values of 1.0 or more
            // add no line.
            int pct = (int) Math.round((1.0 - stats.hearingRangeMultiplier()) * 100.0);
            tooltip.add(Component.literal("Hearing Range: +" + pct + "%"));
        }
        if (stats.footstepAmplification() > 1.0) {
            int pct = (int) Math.round((stats.footstepAmplification() - 1.0) * 100.0);
            tooltip.add(Component.literal("Footstep Amplification: +" + pct + "%"));
        }
        if (stats.occlusionReduction() > 0.0) {
            int pct = (int) Math.round(stats.occlusionReduction() * 100.0);
            tooltip.add(Component.literal("Occlusion Reduction: " + pct + "%"));
        }
        if (stats.gunshotCompression() < 1.0) {
            // Lower compression means quieter shots: 0.4 reads "-60%".
            int pct = (int) Math.round((1.0 - stats.gunshotCompression()) * 100.0);
            tooltip.add(Component.literal("Gunshot Compression: -" + pct + "%"));
        }
        if (stats.windReduction() > 0.0) {
            int pct = (int) Math.round(stats.windReduction() * 100.0);
            tooltip.add(Component.literal("Wind Reduction: " + pct + "%"));
        }
        if (stats.radioSupport()) {
            tooltip.add(Component.literal("Radio Support: Yes"));
        }
    }
}
