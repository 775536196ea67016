/* Stand-in host: not Minecraft's code. Codecs for sets of registry entries: "#tag", "id" or a list
 * of ids, looked up through the registry ops. */
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps r)) return DataResult.error(() -> "Can't look up " + key.location() + " without registries");
                Registry<E> registry = r.registries().m_175515_(key);
                DataResult<String> s = ops.getStringValue(input);
                if (s.result().isPresent()) {
                    String id = s.result().get();
                    if (id.startsWith("#"))
                        return DataResult.success(Pair.of(new HolderSet.Named<>(TagKey.create(key, new ResourceLocation(id.substring(1)))), input));
                    return holder(registry, id).map(h -> Pair.of(HolderSet.direct(List.of(h)), input));
                }
                return ops.getList(input).flatMap(items -> {
                    List<Holder<E>> holders = new ArrayList<>();
                    for (T item : items) {
                        DataResult<Holder<E>> h = ops.getStringValue(item).flatMap(id -> holder(registry, id));
                        if (h.result().isEmpty()) return h.map(x -> null);
                        holders.add(h.result().get());
                    }
                    return DataResult.success(Pair.of(HolderSet.direct(holders), input));
                });
            }

            private DataResult<Holder<E>> holder(Registry<E> registry, String id) {
                return registry.m_203636_(ResourceKey.create(key, new ResourceLocation(id)))
                        .<DataResult<Holder<E>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + key.location() + ": " + id));
            }

            @Override
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                if (input instanceof HolderSet.Named<E> n) return DataResult.success(ops.createString("#" + n.key().location()));
                // A one-entry set is still written as a list here. Minecraft's codec writes a
                // single id bare.
                List<T> ids = new ArrayList<>();
                for (Holder<E> h : ((HolderSet.Direct<E>) input).holders())
                    ids.add(ops.createString(h.m_203543_().orElseThrow().location().toString()));
                return DataResult.success(ops.createList(ids));
            }
        };
    }

}
