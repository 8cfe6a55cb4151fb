// Stand-in for the host's RegisterKeyMappingsEvent: collects the mod's key mappings on the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        // Only collects; NeoForge adds the mapping to the game's key list.
        mappings.add(key);
    }

    public List<KeyMapping> getMappings() {
        return mappings;
    }
}
