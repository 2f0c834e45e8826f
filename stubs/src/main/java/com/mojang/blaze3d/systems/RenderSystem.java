// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem: GPU state calls, which do nothing here.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Vector3f;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Every call here is empty, whereas Minecraft's RenderSystem sets OpenGL depth, blend and shader
 * state.
 */
public class RenderSystem {
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void depthFunc(int func) { }
    public static void depthMask(boolean mask) { }
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void setShader(Supplier<ShaderInstance> shader) { }
    public static void setShaderLights(Vector3f light0, Vector3f light1) { }
    public static void clear(int mask, boolean checkError) { }
}
