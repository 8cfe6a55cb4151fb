// Stand-in for the host's ServerAddress: host and port parsed from "host[:port]".
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) { this.host = host; this.port = port; }

    public static ServerAddress parseString(String input) {
        if (input == null) return new ServerAddress("server.invalid", 25565);
        String s = input.trim();
        int colon = s.lastIndexOf(':');
        if (colon > 0 && s.indexOf(':') == colon) {
            try { return new ServerAddress(s.substring(0, colon), Integer.parseInt(s.substring(colon + 1))); }
            catch (NumberFormatException e) { return new ServerAddress("server.invalid", 25565); }
        }
        return new ServerAddress(s, 25565);
    }

    /**
     * Only rejects null or blank text; the game also rejects text that won't parse as host and
     * port.
     */
    public static boolean isValidAddress(String input) { return input != null && !input.isBlank(); }

    public String getHost() { return host; }
    public int getPort() { return port; }
    @Override public String toString() { return host + ":" + port; }
}
