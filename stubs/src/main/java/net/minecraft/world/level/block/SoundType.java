// Stand-in for the host's SoundType: only the members the mod calls, written from those callers.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * The private constructor takes pitch first and fixes volume at 1.0, so anvil gets pitch 0.3
     * here, while the game gives it volume 0.3 and pitch 1.0.
     */
    public static final SoundType ANVIL = new SoundType(0.3F, "anvil");
    public static final SoundType BAMBOO = new SoundType(1.0F, "bamboo");
    public static final SoundType BAMBOO_WOOD = new SoundType(1.0F, "bamboo_wood");
    public static final SoundType BASALT = new SoundType(1.0F, "basalt");
    public static final SoundType CALCITE = new SoundType(1.0F, "calcite");
    public static final SoundType CHAIN = new SoundType(1.0F, "chain");
    public static final SoundType CHERRY_WOOD = new SoundType(1.0F, "cherry_wood");
    public static final SoundType COPPER = new SoundType(1.0F, "copper");
    public static final SoundType COPPER_BULB = new SoundType(1.0F, "copper_bulb");
    public static final SoundType CORAL_BLOCK = new SoundType(1.0F, "coral_block");
    public static final SoundType CROP = new SoundType(1.0F, "crop");
    public static final SoundType DEEPSLATE = new SoundType(1.0F, "deepslate");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType(1.0F, "deepslate_bricks");
    public static final SoundType DEEPSLATE_TILES = new SoundType(1.0F, "deepslate_tiles");
    public static final SoundType GLASS = new SoundType(1.0F, "glass");
    public static final SoundType GRASS = new SoundType(1.0F, "grass");
    public static final SoundType GRAVEL = new SoundType(1.0F, "gravel");
    public static final SoundType LANTERN = new SoundType(1.0F, "lantern");
    public static final SoundType METAL = new SoundType(1.0F, "metal");
    public static final SoundType MOSS = new SoundType(1.0F, "moss");
    public static final SoundType MOSS_CARPET = new SoundType(1.0F, "moss_carpet");
    public static final SoundType NETHERITE_BLOCK = new SoundType(1.0F, "netherite_block");
    public static final SoundType NETHER_WOOD = new SoundType(1.0F, "nether_wood");
    public static final SoundType POLISHED_DEEPSLATE = new SoundType(1.0F, "polished_deepslate");
    public static final SoundType POWDER_SNOW = new SoundType(1.0F, "powder_snow");
    public static final SoundType SAND = new SoundType(1.0F, "sand");
    public static final SoundType SNOW = new SoundType(1.0F, "snow");
    public static final SoundType STEM = new SoundType(1.0F, "stem");
    public static final SoundType STONE = new SoundType(1.0F, "stone");
    public static final SoundType TUFF = new SoundType(1.0F, "tuff");
    public static final SoundType WOOD = new SoundType(1.0F, "wood");
    public static final SoundType WOOL = new SoundType(1.0F, "wool");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private SoundType(float pitch, String name) {
        this(1.0F, pitch, ev(name, "break"), ev(name, "step"), ev(name, "place"), ev(name, "hit"), ev(name, "fall"));
    }

    /**
     * Each call builds a new event from the name instead of taking the game's SoundEvents
     * constants, so no two sound types share an event object.
     */
    private static SoundEvent ev(String name, String kind) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + kind));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }
}
