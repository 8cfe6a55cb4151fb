/*
 * Pairs a slot name with the mod stack in that slot and gives two matching encodings: a map codec
 * with "slot" and "stack" fields for saved data, and a stream codec for network sync.
 */
package syvilor.items.weaponmod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** A mod installed in one named slot of a host weapon. */
public record InstalledMod(String slot, ItemStack stack) {

    public static final Codec<InstalledMod> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("slot").forGetter(InstalledMod::slot),
            ItemStack.CODEC.fieldOf("stack").forGetter(InstalledMod::stack)
    ).apply(instance, InstalledMod::new));

    /**
     * The slot is written as UTF-8 and then the stack, and decoding reads them in the same order.
     * ModHost only ever stores entries that have a non-empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InstalledMod> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, InstalledMod::slot,
            ItemStack.STREAM_CODEC, InstalledMod::stack,
            InstalledMod::new
    );
}
