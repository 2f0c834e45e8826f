// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType: render-type tokens (translucent, lines).
package net.minecraft.client.renderer;

/**
 * Bare tokens with no render state, unlike the game's types.
 */
public class RenderType {
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LINES = new RenderType("lines");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    @Override
    public String toString() {
        return name;
    }
}
