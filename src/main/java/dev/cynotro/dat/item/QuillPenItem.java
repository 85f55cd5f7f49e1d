/*
 * Declares an item type that adds no behaviour of its own.
 */
package dev.cynotro.dat.item;

import net.minecraft.world.item.Item;

public class QuillPenItem extends Item {
    
    public QuillPenItem(Properties properties) {
        // Hands the given properties unchanged to the base constructor.
        super(properties);
    }
}
