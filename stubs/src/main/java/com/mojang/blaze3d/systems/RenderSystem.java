// Stand-in for blaze3d's RenderSystem: render state calls that do nothing, since no renderer is rebuilt.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }
}
