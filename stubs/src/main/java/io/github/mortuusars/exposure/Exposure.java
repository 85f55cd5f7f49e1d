// Stand-in for the Exposure mod (not served here): its photograph item and the frame component.
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.item.PhotographItem;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Exposure {
    public static final String ID = "exposure";

    private Exposure() {}

    /** Registers the item and the component, as loading the mod does. */
    public static void init() {
        Items.PHOTOGRAPH.get();
        DataComponents.PHOTOGRAPH_FRAME.name();
    }

    public static final class Items {
        private static final PhotographItem PHOTOGRAPH_ITEM = new PhotographItem(new Item.Properties());
        public static final Supplier<PhotographItem> PHOTOGRAPH = () -> PHOTOGRAPH_ITEM;

        static {
            Item.register(ResourceLocation.fromNamespaceAndPath(ID, "photograph"), PHOTOGRAPH_ITEM);
        }

        private Items() {}
    }

    public static final class DataComponents {
        public static final DataComponentType<Frame> PHOTOGRAPH_FRAME =
                new DataComponentType<>(ID + ":photograph_frame", Frame.STREAM_CODEC);

        private DataComponents() {}
    }
}
