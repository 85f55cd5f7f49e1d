// Stand-in for the game's registry key (Minecraft is not served here).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
