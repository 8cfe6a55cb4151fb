/*
 * Stores the received extraction name on the main thread and shows the extraction info only for a
 * non-empty name, so an empty name hides it.
 */
package syvilor.network.extraction;

import syvilor.client.ExtractionClientData;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExtractionNamePayloadHandler {
    public static void handle(final ExtractionNamePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ExtractionClientData.currentExtractionName = payload.extractionName();
            ExtractionClientData.showExtractionInfo = !payload.extractionName().isEmpty();
        });
    }
}
