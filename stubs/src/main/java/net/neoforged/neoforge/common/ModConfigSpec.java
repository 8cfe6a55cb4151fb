// Stand-in for the host's ModConfigSpec: a Builder producing values that hold their defaults, settable in memory;
// save()/load() write and read plain "path = value" lines when a file is set; load() writes a missing file and
// brings a value read outside its defineInRange bounds to the nearest bound; loadIfChanged() reads the file again
// when it changed on disk since it was last read or written, as the game's config watcher does.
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
    /** The file's text as this spec last read or wrote it. */
    private String onDisk;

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
            // Keys go as dotted paths on flat lines and strings unquoted, so the text is not the
            // TOML that NeoForge writes through NightConfig, with tables and quoted strings.
            sb.append(e.getKey()).append(" = ").append(e.getValue().get()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, sb.toString());
            onDisk = sb.toString();
        } catch (IOException ex) {
            throw new RuntimeException("Cannot save config " + file, ex);
        }
    }

    /**
     * Reads "path = value" lines written by save(): numbers, booleans, strings and lists; a number outside the bounds
     * defineInRange gave it is brought to the nearest bound. A file that does not exist is written with the current
     * values, as the game's config loader writes the defaults.
     */
    public void load() {
        if (file == null) return;
        if (!Files.exists(file)) {
            save();
            return;
        }
        read(readFile());
    }

    /** Reads the file again when its text is not what this spec last read or wrote; a missing file is left so. */
    public void loadIfChanged() {
        if (file == null || !Files.exists(file)) return;
        String text = readFile();
        if (!text.equals(onDisk)) read(text);
    }

    private String readFile() {
        try {
            return Files.readString(file);
        } catch (IOException ex) {
            throw new RuntimeException("Cannot load config " + file, ex);
        }
    }

    private void read(String text) {
        for (String line : text.split("\\R")) {
            int eq = line.indexOf(" = ");
            if (eq < 0) continue;
            ConfigValue<?> v = values.get(line.substring(0, eq).trim());
            if (v != null) v.parse(line.substring(eq + 3).trim());
        }
        onDisk = text;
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
            value = correct(value);
        }

        /** A value read from the file as this value keeps it: unbounded values keep what the file says. */
        T correct(T read) {
            return read;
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
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Integer read) {
            return Math.max(min, Math.min(max, read));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Double read) {
            return Math.max(min, Math.min(max, read));
        }
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Deque<String> currentPath = new ArrayDeque<>();

        public Builder comment(String... comment) {
            // The comment is dropped and never written, unlike NeoForge, which writes it above the
            // next value in the file.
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
            return add(new IntValue(pathOf(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }
}
