/*
 * Owns one PlayerData created along with it and returns that same instance on every call.
 */
package syvilor.character;

public class PlayerDataProvider {
    private final PlayerData data = new PlayerData();

    public PlayerData getData() { return data; }

}
