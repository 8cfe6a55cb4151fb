// Stand-in for the host's IAttachmentSerializer: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.attachment;

public interface IAttachmentSerializer {
}
