package syvilor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.fml.loading.StandInHost;

/**
 * Boots the mod once per test run, as the start command does, with a fresh run folder. Registries and
 * payload registrations are global, so every test shares this one host.
 */
public final class TestHost {

    /** Every line the host printed: chat the player was sent and payloads the player was sent. */
    public static final List<String> OUTPUT = new CopyOnWriteArrayList<>();

    private static StandInHost host;

    private TestHost() {}

    public static synchronized StandInHost get() {
        if (host == null) {
            try {
                Path run = Files.createTempDirectory("syvilor-run");
                host = StandInHost.boot(run, OUTPUT::add);
                host.join("Tester", 4);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }
}
