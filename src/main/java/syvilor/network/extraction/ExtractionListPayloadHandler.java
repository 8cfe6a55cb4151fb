/*
 * Replaces the client's stored extraction list with the received one, sets the inRaid flag and
 * shows the extraction list until a deadline ten seconds ahead.
 */
package syvilor.network.extraction;

import syvilor.client.ExtractionClientData;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExtractionListPayloadHandler {
    
    public static void handle(final ExtractionListPayload payload, final IPayloadContext context) {
        // enqueueWork defers the update to the main thread, so the shared static fields in
        // ExtractionClientData are not written from the network thread.
        context.enqueueWork(() -> {
            // Client-side handling
            ExtractionClientData.EXTRACTIONS.clear();
            ExtractionClientData.EXTRACTIONS.addAll(payload.extractions());
            ExtractionClientData.inRaid = true;
            ExtractionClientData.raidTimeTotal = 0; // Reset; the next timer sync sets the total
            ExtractionClientData.showExtractionList = true;
            // The hide time is an absolute wall-clock deadline, current millis plus 10000, not a
            // countdown.
            ExtractionClientData.extractionListHideTime = System.currentTimeMillis() + 10000; // 10 seconds
        });
    }
}
