package syvilor.client;

public class VitalsClientData {
    public static float energy = 100f;
    public static float hydration = 100f;
    /**
     * These defaults hold until the first server sync arrives.
     */
    public static float temperature = 36.6f;
    public static float radiation = 0f;
    //Poisoning/toxicity level.
    public static float toxicity = 0f;

    //Remaining painkiller duration in ticks (0 = inactive).
    public static int painkillerTicks = 0;
}
