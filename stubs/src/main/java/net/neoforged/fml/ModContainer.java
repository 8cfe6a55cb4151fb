// Stand-in for the host's ModContainer: one loaded mod, its event bus and its registered configs.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<Object, ModConfig.Type> configs = new LinkedHashMap<>();
    private final Map<Object, String> fileNames = new LinkedHashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, Object spec) {
        configs.put(spec, type);
    }

    /** Registers the spec under its own file name instead of the type's default one. */
    public void registerConfig(ModConfig.Type type, Object spec, String fileName) {
        configs.put(spec, type);
        fileNames.put(spec, fileName);
    }

    public Map<Object, ModConfig.Type> getConfigs() {
        return configs;
    }

    /** The spec's file name: the one it was registered with, else MODID-TYPE.toml. */
    public String getFileName(Object spec) {
        return fileNames.getOrDefault(spec, modId + "-" + configs.get(spec).name().toLowerCase() + ".toml");
    }
}
