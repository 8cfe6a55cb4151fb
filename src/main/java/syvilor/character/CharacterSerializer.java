/*
 * Connects CharacterData to NeoForge attachment serialization. read builds a fresh CharacterData
 * and runs load on it, so any optional field missing from the tag keeps its constructor default.
 * write creates a new tag, fills it with save and returns that tag.
 */
package syvilor.character;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

import org.jetbrains.annotations.Nullable;

public class CharacterSerializer implements IAttachmentSerializer<CompoundTag, CharacterData> {

    @Override
    public CharacterData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
        CharacterData data = new CharacterData();
        data.load(tag, provider);
        return data;
    }

    @Override
    public @Nullable CompoundTag write(CharacterData data, HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        data.save(tag, provider);
        return tag;
    }
}
