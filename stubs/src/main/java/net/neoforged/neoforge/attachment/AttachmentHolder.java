// Stand-in for the host's AttachmentHolder: the attachment map an entity (or other holder) carries,
// with save/load of the serializable attachments under their registry ids.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    /** The holder handed to serializers and default factories (this object). */
    protected IAttachmentHolder getExposedHolder() { return this; }

    @Override public final boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    @Override public final <T> T getData(AttachmentType<T> type) {
        T v = (T) attachments.get(type);
        if (v == null) {
            v = type.createDefault(getExposedHolder());
            if (v == null) throw new IllegalStateException("Default value of attachment type cannot be null");
            attachments.put(type, v);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    @Override public final <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new NullPointerException("Attachment data may not be null; use removeData");
        return (T) attachments.put(type, data);
    }

    @SuppressWarnings("unchecked")
    @Override public final <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    /** All serializable attachments, keyed by registry id; null when there are none. */
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag out = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            Tag t = write(e.getKey(), e.getValue(), provider);
            if (t == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            if (id == null) throw new IllegalStateException("Serializable attachment type is not registered: " + e.getKey());
            if (out == null) out = new CompoundTag();
            out.put(id.toString(), t);
        }
        return out;
    }

    /** Reads back what serializeAttachments wrote; unknown ids are skipped. */
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            // Keys that do not parse, are not registered or name a type with no serializer are
            // skipped silently here, while NeoForge logs an error for each before skipping it.
            AttachmentType<?> type = id == null || !NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(id) ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || !type.isSerializable()) continue;
            Object v = type.read(getExposedHolder(), tag.get(key), provider);
            if (v != null) attachments.put(type, v);
        }
    }

    /**
     * Copies attachments from another holder by saving and reading them back (as on respawn or a
     * dimension change): serializable types only, and on death only those built with copyOnDeath.
     */
    public final void copyAttachmentsFrom(AttachmentHolder from, HolderLookup.Provider provider, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (!type.isSerializable() || (isDeath && !type.copyOnDeath())) continue;
            Tag t = write(type, e.getValue(), provider);
            if (t == null) continue;
            Object v = type.read(getExposedHolder(), t, provider);
            if (v != null) attachments.put(type, v);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        return type.write((T) value, provider);
    }
}
