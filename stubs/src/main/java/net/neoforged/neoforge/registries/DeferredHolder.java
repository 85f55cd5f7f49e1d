// Stand-in for NeoForge's deferred holder (NeoForge is not served here): builds its entry once, and only once
// its register is attached to a mod bus.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final DeferredRegister<R> register;
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(DeferredRegister<R> register, ResourceLocation id, Supplier<? extends T> factory) {
        this.register = register;
        this.id = id;
        this.factory = factory;
    }

    @Override
    public synchronized T get() {
        if (!register.isAttached()) {
            throw new IllegalStateException("Registry entry " + id + " is not registered: its register was never attached to the mod bus");
        }
        if (value == null) {
            value = factory.get();
            if (value instanceof Item item) {
                Item.register(id, item);
            }
        }
        return value;
    }
}
