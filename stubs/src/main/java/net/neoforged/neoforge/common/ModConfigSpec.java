// Stand-in for the host's ModConfigSpec: a Builder producing values that hold their defaults, settable in memory;
// save()/load() write and read plain "path = value" lines when a file is set; load() writes a missing file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public void setFile(Path file) {
        this.file = file;
    }

    public Path getFile() {
        return file;
    }

    /** Writes every value as "path = value"; does nothing when no file is set. */
    public void save() {
        if (file == null) return;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ConfigValue<?>> e : values.entrySet()) {
            sb.append(e.getKey()).append(" = ").append(e.getValue().get()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, sb.toString());
        } catch (IOException ex) {
            throw new RuntimeException("Cannot save config " + file, ex);
        }
    }

    /**
     * Reads "path = value" lines written by save(): numbers, booleans, strings and lists. A file that does not exist
     * is written with the current values, as the game's config loader writes the defaults.
     */
    public void load() {
        if (file == null) return;
        if (!Files.exists(file)) {
            save();
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                int eq = line.indexOf(" = ");
                if (eq < 0) continue;
                ConfigValue<?> v = values.get(line.substring(0, eq).trim());
                if (v != null) v.parse(line.substring(eq + 3).trim());
            }
        } catch (IOException ex) {
            throw new RuntimeException("Cannot load config " + file, ex);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void parse(String text) {
            Object d = defaultValue;
            try {
                if (d instanceof Boolean) value = (T) Boolean.valueOf(text);
                else if (d instanceof Integer) value = (T) Integer.valueOf(text);
                else if (d instanceof Double) value = (T) Double.valueOf(text);
                else if (d instanceof String) value = (T) text;
                else if (d instanceof List) value = (T) parseList(text);
            } catch (NumberFormatException ignored) {
                value = defaultValue;
            }
        }
    }

    /** A list as save() writes it: "[a, b]", each item trimmed; "[]" is empty. */
    private static List<String> parseList(String text) {
        String items = text.startsWith("[") && text.endsWith("]") ? text.substring(1, text.length() - 1).trim() : text;
        return items.isEmpty() ? List.of() : Arrays.asList(items.split("\\s*,\\s*"));
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Deque<String> currentPath = new ArrayDeque<>();

        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String path) {
            currentPath.addLast(path);
            return this;
        }

        public Builder pop() {
            currentPath.removeLast();
            return this;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.add(name);
            return p;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(String.join(".", value.getPath()), value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(pathOf(path), defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(pathOf(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(path), defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(path), defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }
}
