// Stand-in for the game's chat text (Minecraft is not served here): literal text or a translation key, with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class Component {
    private final String text;
    private final Style style;

    private Component(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(text, Style.EMPTY);
    }

    /** The host loads no language files, so a translatable text reads as its key. */
    public static Component translatable(String key) {
        return new Component(key, Style.EMPTY);
    }

    public String getString() {
        return text;
    }

    public Component withStyle(UnaryOperator<Style> styleUpdater) {
        return new Component(text, styleUpdater.apply(style));
    }

    @Override
    public String toString() {
        return text;
    }
}
