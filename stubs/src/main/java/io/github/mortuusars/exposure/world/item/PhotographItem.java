// Stand-in for the Exposure mod (not served here): a photograph, whose frame lives in a data component.
package io.github.mortuusars.exposure.world.item;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.world.camera.frame.Frame;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PhotographItem extends Item {
    public PhotographItem(Properties properties) {
        super(properties);
    }

    public Frame getFrame(ItemStack stack) {
        Frame frame = stack.get(Exposure.DataComponents.PHOTOGRAPH_FRAME);
        return frame != null ? frame : Frame.EMPTY;
    }
}
