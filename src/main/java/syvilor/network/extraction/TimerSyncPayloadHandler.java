/*
 * Applies timer syncs to ExtractionClientData on the main thread. It tracks both the latest
 * remaining time and the largest value seen since the total was last reset.
 */
package syvilor.network.extraction;

import syvilor.client.ExtractionClientData;

import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimerSyncPayloadHandler {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Handles the timer sync payload on the client.
     * Updates the client-side raid time remaining.
     */
    public static void handle(final TimerSyncPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ExtractionClientData.raidTimeRemaining = payload.remainingSeconds();
            // raidTimeTotal is a running maximum. ExtractionListPayloadHandler resets it to 0, so
            // the first sync after a new list sets it; for example, 600 followed by 590 leaves the
            // total at 600.
            if (payload.remainingSeconds() > ExtractionClientData.raidTimeTotal) {
                ExtractionClientData.raidTimeTotal = payload.remainingSeconds();
            }

        });
    }
}
