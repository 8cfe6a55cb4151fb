// Stand-in for the host's BlockBehaviour: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        MapColor mapColor = MapColor.NONE;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean requiresCorrectTool;
        boolean air;
        int lightEmission;

        public static Properties of() { return new Properties(); }

        public Properties strength(float hardness, float resistance) {
            destroyTime = hardness;
            explosionResistance = resistance;
            return this;
        }

        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties destroyTime(float t) { destroyTime = t; return this; }
        public Properties explosionResistance(float r) { explosionResistance = r; return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectTool = true; return this; }
        /**
         * Ignored here, so no block emits light; the game's stores it as the per-state light
         * level.
         */
        public Properties lightLevel(java.util.function.ToIntFunction<BlockState> f) { return this; }
        /**
         * Does nothing here; the game's marks the block replaceable.
         */
        public Properties replaceable() { return this; }
        /**
         * The game's only marks air; this also clears collision and occlusion.
         */
        public Properties air() { air = true; hasCollision = false; canOcclude = false; return this; }
        public Properties noLootTable() { return this; }

        public float destroyTime() { return destroyTime; }
        public float explosionResistance() { return explosionResistance; }
        public SoundType soundType() { return soundType; }
        public boolean canOcclude() { return canOcclude; }
        public boolean hasCollision() { return hasCollision; }
        public boolean isAir() { return air; }
    }
}
