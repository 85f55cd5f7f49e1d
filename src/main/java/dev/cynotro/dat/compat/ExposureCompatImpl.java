package dev.cynotro.dat.compat;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.cynotro.dat.DamageAssessmentToolkit;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureClient;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.item.PhotographItem;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Implementation class for Exposure compatibility.
 * This class directly references Exposure classes and should only be loaded
 * when Exposure usage has been confirmed safe.
 * 
 * Uses reflection to read Exposure's rendered image cache.
 */
public class ExposureCompatImpl {
    
    /**
     * Get all photograph ItemStacks from player's inventory (main + offhand).
     */
    public static List<ItemStack> getPhotographsFromInventory(Player player) {
        // Scans only the main inventory list and the offhand.
        List<ItemStack> photos = new ArrayList<>();
        
        // Main inventory
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.getItem() instanceof PhotographItem) {
                // Copies, so changes to the returned stacks do not reach the player's inventory.
                photos.add(stack.copy());
            }
        }
        
        // Offhand
        ItemStack offhand = player.getOffhandItem();
        if (!offhand.isEmpty() && offhand.getItem() instanceof PhotographItem) {
            photos.add(offhand.copy());
        }
        
        return photos;
    }
    
    /**
     * Extract the photo ID from a photograph ItemStack.
     */
    public static String getPhotoId(ItemStack stack) {
        if (stack.isEmpty()) return null;
        
        if (stack.getItem() instanceof PhotographItem photographItem) {
            Frame frame = photographItem.getFrame(stack);
            // Frame.EMPTY is compared by identity and means the photograph has no frame.
            if (frame != null && frame != Frame.EMPTY) {
                try {
                    ExposureIdentifier identifier = frame.identifier();
                    if (identifier != null) {
                        String idStr = identifier.id();
                        if (idStr != null && !idStr.isEmpty()) {
                            return idStr;
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the identifier is treated the same as having no ID.
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Create a photograph ItemStack from an exposure ID.
     */
    public static ItemStack createPhotographFromId(String photoId) {
        if (photoId == null || photoId.isEmpty()) {
            return ItemStack.EMPTY;
        }
        
        try {
            // Create new photograph stack
            ItemStack stack = new ItemStack(Exposure.Items.PHOTOGRAPH.get());
            
            // Create frame with the ID
            Frame frame = Frame.EMPTY.toMutable()
                .setIdentifier(ExposureIdentifier.id(photoId))
                .toImmutable();
            
            // Set the frame on the stack
            stack.set(Exposure.DataComponents.PHOTOGRAPH_FRAME, frame);
            
            return stack;
        } catch (Exception e) {
            DamageAssessmentToolkit.LOGGER.warn("Failed to create photograph from ID {}: {}", 
                photoId, e.getMessage());
            return ItemStack.EMPTY;
        }
    }
    
    /**
     * Get the frame from a photograph ItemStack.
     */
    public static Frame getFrame(ItemStack stack) {
        // Returns null rather than Frame.EMPTY for "no frame", so callers only need a null check.
        if (stack.isEmpty()) return null;
        
        if (stack.getItem() instanceof PhotographItem photographItem) {
            Frame frame = photographItem.getFrame(stack);
            if (frame != null && frame != Frame.EMPTY) {
                return frame;
            }
        }
        return null;
    }
    
    /**
     * Render a photograph ItemStack to the GUI.
     * Uses Exposure's ExposureClient.photographRenderer for proper rendering.
     */
    public static boolean renderPhotographInGui(GuiGraphics graphics, ItemStack stack, int x, int y, int size) {
        if (stack.isEmpty() || !(stack.getItem() instanceof PhotographItem)) {
            return false;
        }
        
        try {
            // Get the GL state ready
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            
            // Push a new transform for scaling
            graphics.pose().pushPose();
            // Moves the photo to x, y at z 50 and scales x and y uniformly by size, leaving z
            // unchanged.
            graphics.pose().translate(x, y, 50.0F);
            graphics.pose().scale(size, size, 1.0F);
            
            // Get the buffer source for rendering
            MultiBufferSource.BufferSource bufferSource = Minecraft.getInstance().renderBuffers().bufferSource();
            
            // Use Exposure's photograph renderer
            boolean rendered = ExposureClient.photographRenderer().render(
                stack,
                true,
                false,
                graphics.pose(),
                bufferSource,
                15728880, // full bright (light level)
                255, 255, 255, 255 // full white color and alpha
            );
            
            // Flushes buffered geometry while the pose and GL state set above are still in effect,
            // before they are restored.
            bufferSource.endBatch();
            
            graphics.pose().popPose();
            RenderSystem.enableDepthTest();
            
            // False when Exposure's renderer reports that nothing was drawn.
            return rendered;
        } catch (Exception e) {
            DamageAssessmentToolkit.LOGGER.warn("Failed to render photograph: {}", e.getMessage());
            return false;
        }
    }
    
    /**
     * Save a photograph as a PNG file.
     * Extracts the NativeImage from Exposure's RENDERED_EXPOSURES cache and writes it to
     * the specified path.
     * 
     * @param stack The photograph ItemStack
     * @param outputPath Where to save the PNG file
     * @return true if successful
     */
    public static boolean savePhotoToPng(ItemStack stack, Path outputPath) {
        if (stack.isEmpty()) {
            return false;
        }
        
        try {
            Frame frame = getFrame(stack);
            // A frame without an identifier cannot be looked up in the cache.
            if (frame == null || frame.identifier() == null) {
                return false;
            }
            
            ExposureIdentifier identifier = frame.identifier();
            String photoId = identifier.id();
            if (photoId == null || photoId.isEmpty()) {
                return false;
            }
            
            // Get the NativeImage from Exposure's cache
            boolean[] built = new boolean[1];
            NativeImage image = getExposureImage(frame, built);
            if (image == null) {
                return false;
            }
            
            try {
                // A bare file name has no parent folder to create; it is written in the working folder.
                if (outputPath.getParent() != null) {
                    Files.createDirectories(outputPath.getParent());
                }
                image.writeToFile(outputPath);
                return true;
            } finally {
                // An image built here from the pixels is ours to free; one from a getter stays the cache's.
                if (built[0]) {
                    image.close();
                }
            }
            
        } catch (Exception e) {
            DamageAssessmentToolkit.LOGGER.error("Failed to save photo to PNG", e);
            return false;
        }
    }
    
    /**
     * Get the NativeImage for a frame from Exposure's RENDERED_EXPOSURES cache.
     * built[0] is set when the image was newly built from the pixels; the caller then closes it.
     */
    private static NativeImage getExposureImage(Frame frame, boolean[] built) {
        try {
            ExposureIdentifier identifier = frame.identifier();
            if (identifier == null) return null;
            
            // Try to access ExposureClient.RENDERED_EXPOSURES
            Class<?> exposureClientClass = Class.forName("io.github.mortuusars.exposure.ExposureClient");
            
            // Try to get the RENDERED_EXPOSURES cache
            try {
                Field renderedField = exposureClientClass.getDeclaredField("RENDERED_EXPOSURES");
                // setAccessible lets a non-public field be read. get(null) works because the field
                // is static.
                renderedField.setAccessible(true);
                Object renderedExposures = renderedField.get(null);
                
                if (renderedExposures == null) {
                    return null;
                }
                
                // Try getOrCreate method
                try {
                    // getMethod finds only public methods whose parameter type is exactly Frame.
                    Method getOrCreateMethod = renderedExposures.getClass().getMethod("getOrCreate", Frame.class);
                    
                    Object rendered = getOrCreateMethod.invoke(renderedExposures, frame);
                    if (rendered == null) {
                        return null;
                    }
                    
                    // Try to get the NativeImage from the rendered object
                    NativeImage nativeImage = extractNativeImage(rendered, built);
                    if (nativeImage != null && nativeImage.getWidth() > 1) { // Reject 1-pixel-wide images
                        return nativeImage;
                    }
                    if (built[0]) {
                        nativeImage.close();
                    }
                    return null;
                    
                } catch (NoSuchMethodException e) {
                    return null;
                }
                
            } catch (NoSuchFieldException e) {
                return null;
            }
            
        } catch (Exception e) {
            DamageAssessmentToolkit.LOGGER.warn("Failed to get exposure image: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * Extract a NativeImage from an object that might contain one.
     */
    private static NativeImage extractNativeImage(Object imageObj, boolean[] built) {
        try {
            // Try any no-arg method returning a NativeImage
            for (Method method : imageObj.getClass().getMethods()) {
                if (method.getParameterCount() == 0 && 
                    method.getReturnType() == NativeImage.class) {
                    Object result = method.invoke(imageObj);
                    if (result instanceof NativeImage nativeImage) {
                        return nativeImage;
                    }
                }
            }
            
            // Fall back to reading pixels from an image-like object (width, height, pixel accessor)
            try {
                Method widthMethod = imageObj.getClass().getMethod("width");
                Method heightMethod = imageObj.getClass().getMethod("height");
                
                // The casts unbox the results. A non-int return throws ClassCastException, which
                // the outer catch turns into null.
                int width = (int) widthMethod.invoke(imageObj);
                int height = (int) heightMethod.invoke(imageObj);
                
                if (width > 0 && height > 0) {
                    // Try to find a pixel access method and construct a NativeImage
                    Method getPixelMethod = findPixelMethod(imageObj.getClass());
                    if (getPixelMethod != null) {
                        // Every pixel is written in the loop below, so the initial contents do not
                        // matter.
                        NativeImage nativeImage = new NativeImage(width, height, false);
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                // Called with (x, y). The method is assumed to return a packed
                                // ARGB int.
                                int pixel = (int) getPixelMethod.invoke(imageObj, x, y);
                                // Convert ARGB to ABGR format expected by NativeImage
                                int a = (pixel >> 24) & 0xFF;
                                int r = (pixel >> 16) & 0xFF;
                                int g = (pixel >> 8) & 0xFF;
                                int b = pixel & 0xFF;
                                // Red and blue swap places; alpha and green stay put. For example,
                                // 0x80112233 becomes 0x80332211.
                                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                                nativeImage.setPixelRGBA(x, y, abgr);
                            }
                        }
                        built[0] = true;
                        return nativeImage;
                    }
                }
            } catch (NoSuchMethodException e) {
                // Not an image-like object
            }
            
            return null;
            
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Try to find a pixel accessor method on a class.
     */
    private static Method findPixelMethod(Class<?> clazz) {
        // These exact names are tried in order, each only with two int parameters.
        String[] methodNames = {"getPixelARGB", "getPixelABGR", "getPixel", "getPixelRGBA"};
        for (String name : methodNames) {
            try {
                return clazz.getMethod(name, int.class, int.class);
            } catch (NoSuchMethodException e) {
                // Try next
            }
        }
        
        // Fall back to any pixel/color method taking two parameters
        for (Method m : clazz.getMethods()) {
            // Fallback: the first public method whose name contains "pixel" or "color" and takes
            // any two parameters. The order of getMethods is unspecified.
            String name = m.getName().toLowerCase();
            if ((name.contains("pixel") || name.contains("color")) && 
                m.getParameterCount() == 2) {
                // Assume it's (x, y) -> color
                return m;
            }
        }
        
        return null;
    }
}
