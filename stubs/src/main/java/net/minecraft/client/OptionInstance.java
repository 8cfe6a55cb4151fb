// Stand-in for the host's OptionInstance: a named option value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) { this.key = key; this.value = initial; }

    public T get() { return value; }
    /**
     * Stores any value, with no range check or update callback.
     */
    public void set(T value) { this.value = value; }
    public String getKey() { return key; }
    @Override public String toString() { return key; }
}
