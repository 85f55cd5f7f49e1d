// Stand-in for the game's render state (Minecraft is not served here): the host has no window, so these do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void defaultBlendFunc() {}

    public static void disableDepthTest() {}

    public static void enableDepthTest() {}
}
