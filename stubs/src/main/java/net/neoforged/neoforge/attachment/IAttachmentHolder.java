// Stand-in for the host's IAttachmentHolder: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);
    default <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    /** The value, created from the type's default (and kept) if there is none yet. */
    <T> T getData(AttachmentType<T> type);
    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }


    /** Sets the value; returns the previous one or null. */
    <T> T setData(AttachmentType<T> type, T data);
    default <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    /** Removes the value; returns it or null. */
    <T> T removeData(AttachmentType<T> type);
    default <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }
}
