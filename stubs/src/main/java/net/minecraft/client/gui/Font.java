// Stand-in for the game's font (Minecraft is not served here): every character 6 pixels wide.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
