/*
 * Defines a 7.62x51mm single-fire carbine item by extending VPO136Item, so it keeps that class's
 * behaviour wherever it does not override it, while replacing the renderer, magazine, capacity,
 * stats and sounds. getDefaultInstance runs VPO136Item's version first, then overwrites the rounds
 * with five of its own keys and sets the loaded flag again. Magazine size is tied to
 * VPO101Mag5Item's capacity constant, and the firing sounds reuse the VPO209 sound events.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.VPO101ItemRenderer;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * VPO-101 Vepr-Hunter: 7.62x51mm NATO, single fire only.
 * Pair with {@link VPO101Mag5Item} (5-round mag, default).
 */
public class VPO101Item extends VPO136Item {
    private static final String DEFAULT_AMMO_KEY = "syvilor:7_62x51_bcp_fmj";

    public VPO101Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Replaces the renderer registered by VPO136Item; the renderer is built on the first
        // request and reused afterwards.
        consumer.accept(new IClientItemExtensions() {
            private VPO101ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new VPO101ItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public ItemStack getDefaultInstance() {
        // The parent's loop calls getMaxMagazine, which dispatches to this class, so it first
        // writes five 7.62x39 keys that the lines below replace with five 7.62x51 keys.
        ItemStack stack = super.getDefaultInstance();
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < getMaxMagazine(); i++) {
            loaded.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, loaded);
        setMagazineLoaded(stack, true);
        return stack;
    }

    @Override public int getMaxMagazine() {
        // Reading the magazine's constant keeps the gun's capacity equal to the VPO101_MAG_5
        // item's capacity, both 5.
        return VPO101Mag5Item.VPO101_CAPACITY;
    }
    @Override public Item getMagazineItem() {
        return ModItems.VPO101_MAG_5.get();
    }
    @Override public String getCaliber() {
        return "7.62x51mm NATO";
    }
    @Override public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE);
    }
    @Override public int getCooldownTicks() {
        return 2;
    }

    @Override public float getBaseDamage() {
        return 80f;
    }
    @Override public float getErgonomics() {
        return 50f;
    }
    @Override public float getVerticalRecoil() {
        return 117f;
    }
    @Override public float getHorizontalRecoil() {
        return 456f;
    }
    @Override public float getAccuracyMOA() {
        return 2.23f;
    }
    @Override public float getEffectiveDistance() {
        return 400f;
    }
    @Override public float getMuzzleVelocity() {
        return 855f;
    }
    @Override public WeaponClass getWeaponClass() {
        return WeaponClass.ASSAULT_CARBINE;
    }

    @Override public SoundEvent getFireSound() {
        // Reuses the VPO209 sound events for every distance band instead of a separate set.
        return ModSounds.VPO209_FIRE.get();
    }
    @Override public SoundEvent getFireSoundIndoor() {
        return ModSounds.VPO209_FIRE_INDOOR.get();
    }
    @Override public SoundEvent getFireSoundClose() {
        return ModSounds.VPO209_FIRE_CLOSE.get();
    }
    @Override public SoundEvent getFireSoundMid() {
        return ModSounds.VPO209_FIRE_MID.get();
    }
    @Override public SoundEvent getFireSoundFar() {
        return ModSounds.VPO209_FIRE_FAR.get();
    }
    @Override public SoundEvent getFireSoundDistant() {
        return ModSounds.VPO209_FIRE_DISTANT.get();
    }
}
