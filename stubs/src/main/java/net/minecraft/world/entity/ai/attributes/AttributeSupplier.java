// Stand-in for the host's AttributeSupplier: default attribute values for an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    public Map<Attribute, Double> values() { return values; }
    /**
     * A missing attribute gives its default here; the game throws IllegalArgumentException.
     */
    public double getBaseValue(Attribute a) { return values.getOrDefault(a, a.getDefaultValue()); }
    public boolean hasAttribute(Attribute a) { return values.containsKey(a); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        public Builder add(Attribute a) { values.put(a, a.getDefaultValue()); return this; }
        public Builder add(Attribute a, double v) { values.put(a, v); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(values)); }
    }
}
