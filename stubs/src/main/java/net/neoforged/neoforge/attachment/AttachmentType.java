// Stand-in for the host's AttachmentType: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final IAttachmentSerializer<?, T> serializer;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) {
        this.defaultValue = b.defaultValue;
        this.serializer = b.serializer;
        this.copyOnDeath = b.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(h -> defaultValue.get()); }
    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) { return new Builder<>(defaultValue); }

    T createDefault(IAttachmentHolder holder) { return defaultValue.apply(holder); }
    public boolean isSerializable() { return serializer != null; }
    public boolean copyOnDeath() { return copyOnDeath; }

    /** The saved form of the value, or null if this type is not saved or the serializer skips it. */
    Tag write(T value, HolderLookup.Provider provider) {
        return serializer == null ? null : serializer.write(value, provider);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
        return (T) ((IAttachmentSerializer) serializer).read(holder, tag, provider);
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValue) { this.defaultValue = defaultValue; }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = serializer;
            return this;
        }

        /** Saves through the codec as NBT. */
        public Builder<T> serialize(Codec<T> codec) {
            return serialize(new IAttachmentSerializer<Tag, T>() {
                @Override public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
                    // Parses and encodes with plain NbtOps and ignores the provider, so a codec
                    // that refers to registry entries cannot resolve them; NeoForge goes through
                    // the provider's registry-aware ops.
                    return codec.parse(NbtOps.INSTANCE, tag).result()
                            .orElseThrow(() -> new IllegalStateException("Unable to read attachment from " + tag));
                }
                @Override public Tag write(T value, HolderLookup.Provider provider) {
                    return codec.encodeStart(NbtOps.INSTANCE, value).result()
                            .orElseThrow(() -> new IllegalStateException("Unable to write attachment " + value));
                }
            });
        }

        public Builder<T> copyOnDeath() {
            if (serializer == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
