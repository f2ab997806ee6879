// Stand-in for DataFixerUpper (Mojang's serialization library), not part of the mod: only what the mod calls.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;

/** Turns a value into an NBT tag and back (the only storage form the stand-ins use). */
public interface Codec<A> {
    Tag toTag(A value);
    A fromTag(Tag tag);

    Codec<Integer> INT = of(IntTag::valueOf, t -> t.asInt().orElseThrow());
    Codec<Boolean> BOOL = of(ByteTag::valueOf, t -> t.asBoolean().orElseThrow());

    /** The ops only say the form; every stand-in codec writes NBT. */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return DataResult.of(() -> (T) toTag(value)); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return DataResult.of(() -> fromTag((Tag) input)); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            public Tag toTag(S value) { return self.toTag(from.apply(value)); }
            public S fromTag(Tag tag) { return to.apply(self.fromTag(tag)); }
        };
    }

    static <A> Codec<A> of(Function<? super A, ? extends Tag> enc, Function<? super Tag, ? extends A> dec) {
        return new Codec<A>() {
            public Tag toTag(A value) { return enc.apply(value); }
            public A fromTag(Tag tag) { return dec.apply(tag); }
        };
    }
}
