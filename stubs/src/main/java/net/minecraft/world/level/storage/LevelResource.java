// Stand-in for the game's world folder names (Minecraft is not served here).
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
