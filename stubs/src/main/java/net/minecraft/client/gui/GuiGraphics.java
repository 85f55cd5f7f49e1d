// Stand-in for the game's GUI drawing (Minecraft is not served here): draws nothing, but keeps the text and
// items it is asked to draw, with their positions, so the host can list what a screen shows.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    /** What was drawn, one line each: {@code text x,y "..."} or {@code item x,y name}. */
    public List<String> drawn() {
        return drawn;
    }

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add("text " + x + "," + y + " \"" + text + "\"");
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add("item " + x + "," + y + " " + stack);
    }
}
