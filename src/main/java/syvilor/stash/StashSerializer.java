/*
 * Bridges StashData to NeoForge attachment storage: read builds a fresh StashData and fills it
 * from the compound through load, and write returns the compound produced by save.
 */
package syvilor.stash;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * NeoForge attachment serializer for {@link StashData}.
 */
public class StashSerializer implements IAttachmentSerializer<CompoundTag, StashData> {

    @Override
    public StashData read(IAttachmentHolder holder, CompoundTag tag,
                          HolderLookup.Provider provider) {
        StashData data = new StashData();
        data.load(tag, provider);
        return data;
    }

    @Override
    public CompoundTag write(StashData attachment, HolderLookup.Provider provider) {
        return attachment.save(provider);
    }
}
