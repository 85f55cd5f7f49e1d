// Stand-in for the game's player (Minecraft is not served here): name, offline-mode UUID, position, inventory and chat.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class Player {
    private final String name;
    private final UUID uuid;
    private final double x;
    private final double z;
    private final Inventory inventory = new Inventory();
    /**
     * Hands sit apart from the inventory here; in the game the main hand is the inventory's
     * selected slot and the off hand is an inventory slot.
     */
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offhand = ItemStack.EMPTY;

    public Player(String name, double x, double z) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.x = x;
        this.z = z;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offhand = stack;
        }
    }

    /** Shows the message in this player's chat, printed by the host as {@code [name] text}. */
    public void sendSystemMessage(Component message) {
        System.out.println("[" + name + "] " + message.getString());
    }
}
