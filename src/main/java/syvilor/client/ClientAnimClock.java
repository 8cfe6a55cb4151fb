/*
 * Counter that advance raises by one per call; volatile for cross-thread reads.
 */
package syvilor.client;

public final class ClientAnimClock {

    private ClientAnimClock() {}

    
    public static volatile long tick = 0;

    
    public static void advance() { tick++; }
}
