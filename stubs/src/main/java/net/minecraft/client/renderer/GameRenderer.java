// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: gives the position+colour shader token.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }
}
