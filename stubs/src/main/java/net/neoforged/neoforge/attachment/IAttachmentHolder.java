// Stand-in for the host's IAttachmentHolder: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.attachment;

public class IAttachmentHolder {
}
