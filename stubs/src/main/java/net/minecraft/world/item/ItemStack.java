// Stand-in for the game's item stack (Minecraft is not served here): an item, a count and data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    /** Writes the count, then (for a non-empty stack) the item's name and each component through its type's codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // Writes a plain int count and the item's name string, where the game's codec
                // writes a var-int count, the item's registry id and a component patch.
                buf.writeInt(stack.isEmpty() ? 0 : stack.count);
                if (stack.isEmpty()) {
                    return;
                }
                buf.writeUtf(stack.item.toString(), 256);
                buf.writeInt(stack.components.size());
                stack.components.forEach((type, value) -> {
                    buf.writeUtf(type.name(), 256);
                    encode(buf, type, value);
                });
            },
            buf -> {
                int count = buf.readInt();
                if (count <= 0) {
                    return EMPTY;
                }
                String name = buf.readUtf(256);
                Item item = Item.byName(name);
                if (item == null) {
                    throw new IllegalArgumentException("Unknown item " + name);
                }
                ItemStack stack = new ItemStack(item, count);
                for (int i = buf.readInt(); i > 0; i--) {
                    DataComponentType<?> type = DataComponentType.byName(buf.readUtf(256));
                    stack.components.put(type, type.streamCodec().decode(buf));
                }
                return stack;
            });

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    @SuppressWarnings("unchecked")
    private static <T> void encode(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) components.put(type, value);
        return previous;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // Finds only components set on this stack; the game's stack falls back to its item's
        // default components, such as max stack size.
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + item;
    }
}
