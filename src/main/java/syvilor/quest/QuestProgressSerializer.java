/*
 * Bridges QuestProgress to attachment NBT storage: reading builds a fresh QuestProgress and fills
 * it with loadNBT, and writing returns the saveNBT tag.
 */
package syvilor.quest;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

import org.jetbrains.annotations.Nullable;

public class QuestProgressSerializer implements IAttachmentSerializer<CompoundTag, QuestProgress> {

    @Override
    public QuestProgress read(IAttachmentHolder holder,
                               CompoundTag tag,
                               HolderLookup.Provider provider) {
        QuestProgress data = new QuestProgress();
        // loadNBT pads saved progress arrays up to each known quest's current objective count, so
        // older saves still index every objective.
        data.loadNBT(tag);
        return data;
    }

    @Override
    public @Nullable CompoundTag write(
            QuestProgress data, HolderLookup.Provider provider) {
        return data.saveNBT();
    }
}
