// Stand-in for the host's IAttachmentSerializer: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** The saved form, or null to save nothing. */
    S write(T attachment, HolderLookup.Provider provider);
}
