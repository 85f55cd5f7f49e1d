// Stand-in for NeoForge's mod container (NeoForge is not served here): loads a mod's config file from the host's config folder.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Path configFolder;

    public ModContainer(Path configFolder) {
        this.configFolder = configFolder;
    }

    /** Sets the spec's values to their defaults, then to what config/fileName says, where it exists. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        Path file = configFolder.resolve(fileName);
        try {
            spec.load(Files.exists(file) ? Files.readAllLines(file) : java.util.List.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
