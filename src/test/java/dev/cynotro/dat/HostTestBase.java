package dev.cynotro.dat;

import dev.cynotro.dat.data.TornadoDatabase;
import dev.cynotro.dat.data.TornadoEntry;

import examplehost.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the mod in the example host over a fresh run folder and drives it with console lines.
 */
public abstract class HostTestBase {
    @TempDir
    protected Path runFolder;
    protected ExampleHost host;

    @BeforeEach
    void boot() throws Exception {
        host = ExampleHost.boot(DamageAssessmentToolkit.class.getName(), runFolder);
    }

    @AfterEach
    void clearHooks() {
        QuestBridgeHooks.submitCallback = null;
        QuestBridgeHooks.acceptCallback = null;
    }

    /** Restarts over the same run folder, after writing the config file where one is given. */
    protected void restart(String config) throws Exception {
        if (config != null) {
            Files.writeString(runFolder.resolve("config/pmwu-dat.toml"), config);
        }
        boot();
    }

    /** Runs console lines and gives what they printed. */
    protected String run(String... lines) {
        return capture(() -> {
            for (String line : lines) {
                host.handle(line);
            }
        });
    }

    /** Sends a payload from the client and gives what the answer printed. */
    protected String send(CustomPacketPayload payload) {
        return capture(() -> PacketDistributor.sendToServer(payload));
    }

    private static String capture(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Submits an assessment through the form as that player. */
    protected String submit(String player, String eventId) {
        return run(player + " use", "click 320 38", "type " + eventId, "click 267 340");
    }

    protected TornadoDatabase db() {
        return TornadoDatabase.getOrCreate(host.getServer());
    }

    protected TornadoEntry entry(String eventId) {
        return db().getEntries().stream().filter(e -> e.eventId().equals(eventId)).findFirst().orElseThrow();
    }
}
