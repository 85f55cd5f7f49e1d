// Stand-in for the game's item (Minecraft is not served here): a stack limit and the registry name it is known by.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private static final Map<String, Item> BY_NAME = new ConcurrentHashMap<>();

    private final int maxStackSize;
    private String name;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** Gives the item its registry name, by which stacks of it are written and read back. */
    public static void register(ResourceLocation id, Item item) {
        item.name = id.toString();
        BY_NAME.put(item.name, item);
    }

    public static Item byName(String name) {
        return BY_NAME.get(name);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
