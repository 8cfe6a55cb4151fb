// Stand-in for the host's GameTestSequence: steps run in order when the sequence ends with thenSucceed().
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private final GameTestHelper helper;
    private final List<Runnable> steps = new ArrayList<>();

    GameTestSequence(GameTestHelper helper) { this.helper = helper; }

    public GameTestSequence thenExecute(Runnable step) { steps.add(step); return this; }

    /** Runs every step now; a thrown assertion fails the test, otherwise it succeeds. */
    public void thenSucceed() {
        for (Runnable step : steps) step.run();
        helper.succeed();
    }

    public void thenFail(java.util.function.Supplier<Exception> error) {
        // Runs every step immediately, whereas the game's sequence runs its steps over later
        // ticks.
        for (Runnable step : steps) step.run();
        helper.fail(error.get().getMessage());
    }
}
