// Stand-in for the host's Codec: only the members the mod calls, written from those callers.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String v) { return DataResult.success(ops.createString(v)); }
        public <T> DataResult<String> parse(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
    };
    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer v) { return DataResult.success(ops.createInt(v)); }
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
    };
    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long v) { return DataResult.success(ops.createLong(v)); }
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); }
    };
    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean v) { return DataResult.success(ops.createBoolean(v)); }
        // Nonzero is tested on intValue here, whereas DynamicOps' default boolean read tests
        // byteValue, so 256 reads true here but false there.
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(n -> n.intValue() != 0); }
    };
    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float v) { return DataResult.success(ops.createFloat(v)); }
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
    };

    static <E> Codec<List<E>> list(Codec<E> elem) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<E> values) {
                List<T> out = new ArrayList<>();
                for (E e : values) {
                    DataResult<T> r = elem.encodeStart(ops, e);
                    // Encoding ends at the first failing element with its error alone;
                    // DataFixerUpper's list codec encodes the rest and accumulates errors.
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            public <T> DataResult<List<E>> parse(DynamicOps<T> ops, T in) {
                return ops.getList(in).flatMap(items -> {
                    List<E> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<E> r = elem.parse(ops, item);
                        // Decoding ends at the first bad element with no partial list;
                        // DataFixerUpper's list codec keeps the good elements beside the error.
                        if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    default Codec<List<A>> listOf() { return list(this); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S v) { return self.encodeStart(ops, from.apply(v)); }
            public <T> DataResult<S> parse(DynamicOps<T> ops, T in) { return self.parse(ops, in).map(to); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                T v = in.get(name);
                if (v == null) return DataResult.error(() -> "No key " + name + " in " + in);
                return self.parse(ops, v);
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, value).map(t -> { out.put(name, t); return out; });
            }
        };
    }

    /** A missing field decodes as def; a value equal to def is not written. */
    default MapCodec<A> optionalFieldOf(String name, A def) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                T v = in.get(name);
                return v == null ? DataResult.success(def) : self.parse(ops, v);
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                if (Objects.equals(value, def)) return DataResult.success(out);
                return self.encodeStart(ops, value).map(t -> { out.put(name, t); return out; });
            }
        };
    }
}
