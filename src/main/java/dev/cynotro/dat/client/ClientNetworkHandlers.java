/*
 * Takes decoded server packets and acts on them on the client. Each handler queues its work with
 * mc.execute so screens and chat change on the client main thread, not the network thread.
 * Handlers open the database browser or the assessment form, or show a submission result in chat.
 */
package dev.cynotro.dat.client;

import dev.cynotro.dat.data.TornadoEntry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side network packet handlers.
 */
@OnlyIn(Dist.CLIENT)
public class ClientNetworkHandlers {

    /**
     * Handle received database entries packet.
     */
    public static void handleDatabaseEntries(List<TornadoEntry> entries, boolean isAdmin) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // isAdmin is passed through to the screen, which decides what admin controls to show.
            mc.setScreen(new TornadoDatabaseScreen(entries, isAdmin));
        });
    }

    /**
     * Handle submission result packet.
     */
    public static void handleSubmissionResult(boolean success, String message) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.player != null) {
                // The formatting-code prefix gives success and failure messages different colours.
                String color = success ? "§a" : "§c";
                mc.player.sendSystemMessage(Component.literal(color + message));
            }
            
            // Close assessment GUI if successful
            if (success && mc.screen instanceof DamageAssessmentScreen) {
                mc.setScreen(null);
            }
        });
    }

    /**
     * Handle open assessment GUI packet.
     */
    public static void handleOpenAssessmentGui() {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            mc.setScreen(new DamageAssessmentScreen());
        });
    }
}
