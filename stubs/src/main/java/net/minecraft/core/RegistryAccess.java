// Stand-in for the game's registry access (Minecraft is not served here): item and component lookups are by name.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
