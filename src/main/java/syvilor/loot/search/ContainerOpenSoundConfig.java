/*
 * Maps each loot container type to the sound played when that container is opened. A static
 * initializer groups types under one of four ModSounds suppliers, calling each supplier once at
 * class initialization rather than on every lookup. openSoundFor looks a type up and falls back to
 * the plastic-open sound for a null or unlisted type, while groundContainerOpenSound returns the
 * jacket sound outright.
 */
package syvilor.loot.search;

import syvilor.loot.LootContainerType;
import syvilor.sounds.ModSounds;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public final class ContainerOpenSoundConfig {
    /**
     * Keyed by enum. If a type is listed in two put calls, it keeps the sound from the later call.
     */
    private static final Map<LootContainerType, SoundEvent> OPEN_SOUND = new EnumMap<>(LootContainerType.class);

    static {
        // Cloth / bag open.
        put(ModSounds.JACKET_OPEN,
                LootContainerType.JACKET, LootContainerType.SPORTS_BAG, LootContainerType.DUFFEL_BAG,
                LootContainerType.MEDBAG_SMU06, LootContainerType.SCAV_BODY);

        // Wooden crate / cache / ammo box open.
        put(ModSounds.WOODBOX_OPEN,
                LootContainerType.WOODEN_CRATE, LootContainerType.WOODEN_TOOLBOX,
                LootContainerType.WOODEN_AMMO_BOX, LootContainerType.GROUND_CACHE,
                LootContainerType.BURIED_BARREL_CACHE, LootContainerType.WEAPON_CRATE,
                LootContainerType.SUPPLY_CRATE, LootContainerType.TS_CRATE);

        // Safe / heavy furnishing open.
        put(ModSounds.SAFE_OPEN,
                LootContainerType.SAFE, LootContainerType.TGSAFE,
                LootContainerType.BANK_CASH_REGISTER, LootContainerType.FILING_CABINET);

        // Plastic case / hard-shell box open; also the fallback sound.
        put(ModSounds.PLASTIC_OPEN,
                LootContainerType.PLASTIC_SUITCASE, LootContainerType.MED_CASE,
                LootContainerType.MEDICAL_SUPPLY_CRATE, LootContainerType.TOOL_BOX,
                LootContainerType.GRENADE_BOX, LootContainerType.PC,
                LootContainerType.WEAPON_BOX_4X4, LootContainerType.WEAPON_BOX_5X5,
                LootContainerType.WEAPON_BOX_6X3, LootContainerType.WEAPON_BOX_5X2);
    }

    private ContainerOpenSoundConfig() {}

    /**
     * Resolves the supplier for each listed type and stores the resulting SoundEvent, overwriting
     * any earlier entry for that type.
     */
    private static void put(Supplier<SoundEvent> sound, LootContainerType... types) {
        for (LootContainerType type : types) {
            OPEN_SOUND.put(type, sound.get());
        }
    }

    public static SoundEvent openSoundFor(LootContainerType type) {
        // A null type skips the map lookup. Both null and a type missing from the map reach the
        // PLASTIC_OPEN fallback on the next line.
        SoundEvent sound = type == null ? null : OPEN_SOUND.get(type);
        return sound != null ? sound : ModSounds.PLASTIC_OPEN.get();
    }

    public static SoundEvent groundContainerOpenSound() {
        return ModSounds.JACKET_OPEN.get();
    }
}
