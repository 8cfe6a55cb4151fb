// Stand-in for the host's DeltaTracker: holds the current partial tick.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);
    float getRealtimeDeltaTicks();

    DeltaTracker ZERO = new Fixed(0.0F);
    DeltaTracker ONE = new Fixed(1.0F);

    class Fixed implements DeltaTracker {
        public float partialTick;
        public Fixed(float partialTick) { this.partialTick = partialTick; }
        /**
         * Always 1, even for ZERO; the real fixed trackers return their own value here.
         */
        @Override public float getGameTimeDeltaTicks() { return 1.0F; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
        @Override public float getRealtimeDeltaTicks() { return 1.0F; }
    }
}
