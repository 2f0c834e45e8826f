// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ShaderInstance: a shader token (no GPU program).
package net.minecraft.client.renderer;

public class ShaderInstance {
    ShaderInstance() {
    }
}
