// Stand-in for the host's MobEffect: a named status effect.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) { this.descriptionId = descriptionId; }

    public String getDescriptionId() { return descriptionId; }
    @Override public String toString() { return descriptionId; }
}
