// Stand-in for the host's ServerData: a server entry (name, address, type).
package net.minecraft.client.multiplayer;

public class ServerData {
    public enum Type { LAN, REALM, OTHER }

    public String name;
    public String ip;
    private final Type type;

    public ServerData(String name, String ip, Type type) { this.name = name; this.ip = ip; this.type = type; }

    public Type type() { return type; }
    public boolean isLan() { return type == Type.LAN; }
}
