// Stand-in for the host's ClientPlayerNetworkEvent: the local player joining or leaving a server.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Holds no player or connection, unlike NeoForge's events.
     */
    protected ClientPlayerNetworkEvent() {
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn() {
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }
    }
}
