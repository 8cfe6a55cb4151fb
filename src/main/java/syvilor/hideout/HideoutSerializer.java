/*
 * Stores a HideoutData attachment as a CompoundTag for NeoForge. read builds a fresh HideoutData
 * and fills it through load, and write returns whatever save produces.
 */
package syvilor.hideout;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

import org.jetbrains.annotations.Nullable;

public class HideoutSerializer implements IAttachmentSerializer<CompoundTag, HideoutData> {

    @Override
    public HideoutData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        // The holder argument is not used, so every read yields a new, independent instance.
        HideoutData data = new HideoutData();
        data.load(tag, provider);
        return data;
    }

    @Nullable
    @Override
    public CompoundTag write(HideoutData attachment, HolderLookup.Provider provider) {
        return attachment.save(provider);
    }
}
