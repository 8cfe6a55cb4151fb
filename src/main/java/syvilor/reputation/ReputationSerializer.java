/*
 * Adapts ReputationData to NeoForge's attachment serialization: read builds a fresh ReputationData
 * and fills it from the stored tag through loadNBT, and write returns what saveNBT produces.
 * Neither direction uses the holder or registry provider.
 */
package syvilor.reputation;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

import org.jetbrains.annotations.Nullable;

public class ReputationSerializer implements IAttachmentSerializer<CompoundTag, ReputationData> {

    @Override
    public ReputationData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        ReputationData data = new ReputationData();
        data.loadNBT(tag);
        return data;
    }

    @Nullable
    @Override
    public CompoundTag write(ReputationData data, HolderLookup.Provider provider) {
        return data.saveNBT();
    }
}
