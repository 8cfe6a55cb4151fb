// Stand-in for the host's FriendlyByteBuf: only the members the mod calls, written from those callers.
// Wraps a netty ByteBuf (all plain ByteBuf calls go to it) and adds the value helpers the mod uses.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
        this.source = source;
    }


    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeVarInt(int v) { VarInt.write(this, v); return this; }
    public long readVarLong() { return VarInt.readLong(this); }
    public FriendlyByteBuf writeVarLong(long v) { VarInt.writeLong(this, v); return this; }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String readUtf(int maxLength) { return VarInt.readUtf(this, maxLength); }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) { VarInt.writeUtf(this, s, maxLength); return this; }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public byte[] readByteArray() { return readByteArray(readableBytes()); }
    public byte[] readByteArray(int maxLength) {
        int n = readVarInt();
        // Throws IllegalStateException, whereas the game throws a DecoderException with the same
        // message.
        if (n > maxLength) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + maxLength);
        byte[] out = new byte[n];
        readBytes(out);
        return out;
    }
    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public CompoundTag readNbt() { return readNbt((ByteBuf) this); }
    public FriendlyByteBuf writeNbt(Tag tag) { writeNbt(this, tag); return this; }

    /** NBT in its binary form (type id, empty name, payload); a lone end byte stands for null. */
    public static CompoundTag readNbt(ByteBuf buf) {
        // No byte limit applies here, whereas the game's reader caps network NBT at 2 MiB.
        if (buf.getByte(buf.readerIndex()) == Tag.TAG_END) { buf.readByte(); return null; }
        try {
            Tag t = NbtIo.readAnyTag(new ByteBufInputStream(buf));
            if (t instanceof CompoundTag c) return c;
            throw new IllegalStateException("Expected a compound tag, got " + t);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void writeNbt(ByteBuf buf, Tag tag) {
        if (tag == null) { buf.writeByte(Tag.TAG_END); return; }
        try { NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf)); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        List<T> out = new ArrayList<>(Math.min(n, 65536));
        for (int i = 0; i < n; i++) out.add(reader.decode(this));
        return out;
    }

    public <T> void writeCollection(Collection<T> values, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        for (T v : values) writer.encode(this, v);
    }
}
