// Stand-in for the game's registry type (Minecraft is not served here); only its name is used, as a key's type.
package net.minecraft.core;

public interface Registry<T> {
}
