/*
 * Defines a Glock 17 pistol as a variant of the M9A3 item that keeps the parent's firing behaviour
 * but supplies its own magazine, attachment slots, required slide, client renderer, handling stats
 * and firing sounds. getDefaultInstance builds on the parent's stack by loading this pistol's
 * magazine and installing the default mods, so a default stack starts with both.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.Glock17ItemRenderer;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Glock17Item extends M9A3Item {
    public Glock17Item(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        // The parent's default stack is the starting point; the magazine goes in before the
        // default mods are installed.
        ItemStack stack = super.getDefaultInstance();
        setLoadedMagazineItem(stack, getMagazineItem());
        installDefaultMods(stack);
        return stack;
    }

    @Override
    public List<String> getModSlots() {
        // Six slot keys; "receiver" is the slot checked by hasRequiredParts and the only one given
        // a default in getDefaultMods.
        return List.of("muzzle", "sight", "tactical", "receiver", "magazine", "ammo");
    }

    @Override
    public Map<String, Item> getDefaultMods() {
        return Map.of("receiver", ModItems.GLOCK17_SLIDE.get());
    }

    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // Only the Glock 17 slide in the receiver slot makes this true; any other item there,
        // including another pistol's slide, makes it false.
        return getInstalledModStack(stack, "receiver").is(ModItems.GLOCK17_SLIDE.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Glock17ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first request and reused on later calls; each
                // extension object passed to the consumer keeps its own.
                if (renderer == null) {
                    renderer = new Glock17ItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public Item getMagazineItem() {
        return ModItems.GLOCK17_MAG_17.get();
    }

    @Override
    public float getErgonomics() {
        // These stat getters return fixed values for every stack of this item and replace the
        // parent's values.
        return 91.0F;
    }

    @Override
    public float getVerticalRecoil() {
        return 302.0F;
    }

    @Override
    public float getHorizontalRecoil() {
        return 252.0F;
    }

    @Override
    public float getAccuracyMOA() {
        return 11.69F;
    }

    @Override
    public float getMuzzleVelocity() {
        return 377.0F;
    }

    @Override
    public SoundEvent getFireSound() {
        return ModSounds.GLOCK17_FIRE.get();
    }

    @Override
    public SoundEvent getFireSoundIndoor() {
        return ModSounds.GLOCK17_FIRE_INDOOR.get();
    }

    @Override
    public SoundEvent getFireSoundClose() {
        return ModSounds.GLOCK17_FIRE_CLOSE.get();
    }

    @Override
    public SoundEvent getFireSoundMid() {
        return ModSounds.GLOCK17_FIRE_MID.get();
    }

    @Override
    public SoundEvent getFireSoundFar() {
        return ModSounds.GLOCK17_FIRE_FAR.get();
    }

    @Override
    public SoundEvent getFireSoundDistant() {
        return ModSounds.GLOCK17_FIRE_DISTANT.get();
    }
}
