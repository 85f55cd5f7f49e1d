package dev.cynotro.dat.compat;

import dev.cynotro.dat.DamageAssessmentToolkit;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Compatibility layer for Exposure mod.
 * Only attempts to access Exposure classes when the mod is actually loaded.
 * This class itself doesn't reference any Exposure classes, so it's safe to load
 * even when Exposure is not present.
 */
public class ExposureCompat {
    
    /**
     * Boxed so that null means not yet checked. The lookup and the log line run only while it is
     * null.
     */
    private static Boolean exposureLoaded = null;
    
    /**
     * Check if Exposure mod is loaded.
     */
    public static boolean isExposureLoaded() {
        if (exposureLoaded == null) {
            exposureLoaded = ModList.get().isLoaded("exposure");
            if (exposureLoaded) {
                DamageAssessmentToolkit.LOGGER.info("Exposure mod detected - photo features enabled");
            }
        }
        return exposureLoaded;
    }
    
    /**
     * Get all photographs from a player's inventory.
     * Safe to call - returns empty list if Exposure not loaded.
     */
    public static List<ItemStack> getPhotographsFromInventory(Player player) {
        // Checked before touching ExposureCompatImpl, whose code references Exposure types
        // directly.
        if (!isExposureLoaded()) {
            return List.of();
        }
        
        try {
            return ExposureCompatImpl.getPhotographsFromInventory(player);
        } catch (NoClassDefFoundError | Exception e) {
            DamageAssessmentToolkit.LOGGER.warn("Failed to get photographs: {}", e.getMessage());
            return List.of();
        }
    }
    
    /**
     * Get the photo ID from a photograph ItemStack.
     * Safe to call - returns null if Exposure not loaded or stack isn't a photo.
     */
    public static String getPhotoId(ItemStack stack) {
        // An empty stack returns null without calling into Exposure.
        if (!isExposureLoaded() || stack.isEmpty()) {
            return null;
        }
        
        try {
            return ExposureCompatImpl.getPhotoId(stack);
        } catch (NoClassDefFoundError | Exception e) {
            return null;
        }
    }
    
    /**
     * Check if an ItemStack is a valid photograph with an ID.
     * Safe to call - returns false if Exposure not loaded.
     */
    public static boolean isValidPhotograph(ItemStack stack) {
        // A photograph whose frame has no usable identifier counts as invalid.
        return getPhotoId(stack) != null;
    }
    
    /**
     * Get photo IDs from a list of photographs.
     * Safe to call - returns empty list if Exposure not loaded.
     */
    public static List<String> getPhotoIds(List<ItemStack> stacks) {
        List<String> ids = new ArrayList<>();
        // Stacks without an ID are skipped, so the result can be shorter than the input and its
        // indices need not line up with it.
        for (ItemStack stack : stacks) {
            String id = getPhotoId(stack);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }
    
    /**
     * Create a photograph ItemStack from an exposure ID.
     * Returns an empty ItemStack if Exposure is not loaded or ID is empty.
     */
    public static ItemStack createPhotographFromId(String photoId) {
        if (!isExposureLoaded() || photoId == null || photoId.isEmpty()) {
            return ItemStack.EMPTY;
        }
        
        try {
            return ExposureCompatImpl.createPhotographFromId(photoId);
        } catch (NoClassDefFoundError | Exception e) {
            return ItemStack.EMPTY;
        }
    }
    
    /**
     * Save a photograph as a PNG file.
     * Returns true if successful.
     */
    public static boolean savePhotoToPng(ItemStack stack, Path outputPath) {
        if (!isExposureLoaded() || stack.isEmpty()) {
            return false;
        }
        
        try {
            return ExposureCompatImpl.savePhotoToPng(stack, outputPath);
        } catch (NoClassDefFoundError | Exception e) {
            return false;
        }
    }
    
    /**
     * Render a photograph ItemStack to the GUI.
     * Returns true if rendering was successful.
     */
    public static boolean renderPhotographInGui(GuiGraphics graphics, 
            ItemStack stack, int x, int y, int size) {
        if (!isExposureLoaded() || stack.isEmpty()) {
            return false;
        }
        
        try {
            return ExposureCompatImpl.renderPhotographInGui(graphics, stack, x, y, size);
        } catch (NoClassDefFoundError | Exception e) {
            return false;
        }
    }
    
    /**
     * Serialize an ItemStack to bytes for network transfer.
     */
    public static byte[] serializeItemStack(ItemStack stack, RegistryAccess registryAccess) {
        // An empty stack becomes zero bytes, which deserializeItemStack turns back into
        // ItemStack.EMPTY.
        if (stack.isEmpty()) {
            return new byte[0];
        }
        
        try {
            RegistryFriendlyByteBuf buf = 
                new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
            ItemStack.STREAM_CODEC.encode(buf, stack);
            // Copies out the readable bytes before the buffer is released.
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            buf.release();
            return data;
        } catch (Exception e) {
            // An encoding failure also yields zero bytes, which reads back the same as an empty
            // stack.
            return new byte[0];
        }
    }
    
    /**
     * Deserialize bytes to an ItemStack.
     */
    public static ItemStack deserializeItemStack(byte[] data, RegistryAccess registryAccess) {
        if (data == null || data.length == 0) {
            return ItemStack.EMPTY;
        }
        
        try {
            RegistryFriendlyByteBuf buf = 
                new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), registryAccess);
            ItemStack stack = ItemStack.STREAM_CODEC.decode(buf);
            buf.release();
            return stack;
        } catch (Exception e) {
            return ItemStack.EMPTY;
        }
    }
}
