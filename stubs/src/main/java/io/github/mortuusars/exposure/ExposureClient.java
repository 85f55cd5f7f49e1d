// Stand-in for the Exposure mod (not served here): the client's photograph renderer, which draws nothing,
// and the cache of rendered exposures, holding the images of photos taken in the host.
package io.github.mortuusars.exposure;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.mortuusars.exposure.world.camera.frame.Frame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

public final class ExposureClient {
    private static final PhotographRenderer PHOTOGRAPH_RENDERER = new PhotographRenderer();
    private static final RenderedExposures RENDERED_EXPOSURES = new RenderedExposures();

    private ExposureClient() {}

    public static PhotographRenderer photographRenderer() {
        return PHOTOGRAPH_RENDERER;
    }

    /** Stores the image of a photo taken under this id. */
    public static void storeExposure(String id, RenderedImage image) {
        RENDERED_EXPOSURES.images.put(id, image);
    }

    public static class PhotographRenderer {
        /** Draws nothing; answers whether the stack carries a frame to draw. */
        public boolean render(ItemStack stack, boolean renderPaper, boolean renderBackside, PoseStack poseStack,
                              MultiBufferSource bufferSource, int packedLight, int r, int g, int b, int a) {
            return stack.get(Exposure.DataComponents.PHOTOGRAPH_FRAME) != null;
        }
    }

    public static class RenderedExposures {
        private final Map<String, RenderedImage> images = new ConcurrentHashMap<>();

        /** The image of the frame's exposure, or null where no photo was taken under its id. */
        public RenderedImage getOrCreate(Frame frame) {
            return frame.identifier() == null ? null : images.get(frame.identifier().id());
        }
    }

    /** An image as packed ARGB pixels, row by row. */
    public static class RenderedImage {
        private final int width;
        private final int height;
        private final int[] argb;

        public RenderedImage(int width, int height, int[] argb) {
            this.width = width;
            this.height = height;
            this.argb = argb;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public int getPixelARGB(int x, int y) {
            return argb[y * width + x];
        }
    }
}
