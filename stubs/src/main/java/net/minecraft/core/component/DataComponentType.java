// Stand-in for the game's item data component type (Minecraft is not served here): a named type with its network codec.
package net.minecraft.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new ConcurrentHashMap<>();

    private final String name;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    public DataComponentType(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.name = name;
        this.streamCodec = streamCodec;
        BY_NAME.put(name, this);
    }

    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    public String name() {
        return name;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }
}
