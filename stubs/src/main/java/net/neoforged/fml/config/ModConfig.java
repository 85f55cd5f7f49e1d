// Stand-in for NeoForge's config kinds (NeoForge is not served here).
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
