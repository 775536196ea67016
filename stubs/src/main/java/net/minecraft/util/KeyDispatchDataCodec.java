/* Stand-in host: not Minecraft's code. The codec a density function is written and read with. */
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public record KeyDispatchDataCodec<A>(Codec<A> codec) {
    public static <A> KeyDispatchDataCodec<A> m_216238_(MapCodec<A> codec) { return new KeyDispatchDataCodec<>(codec.codec()); }
    public static <A> KeyDispatchDataCodec<A> of(MapCodec<A> codec) { return m_216238_(codec); }
}
