// Stand-in for the game's client (Minecraft is not served here): the logged-in player and the open screen,
// in a window of 640 x 360 scaled pixels. The host runs the client and the integrated server in one thread.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public Screen screen;
    public final Font font = new Font();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 640, 360);
        }
    }

    /** Runs the task at once: the host has one thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
