// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.SpriteContents: a sprite's
// name, size and pixels (one mip level).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;
    /** byMipLevel; public here (the real mod would need an access transformer). */
    public NativeImage[] f_243731_;

    public SpriteContents(ResourceLocation name, int width, int height, NativeImage image) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.f_243731_ = new NativeImage[] { image };
    }

    /** name */
    public ResourceLocation m_246162_() {
        return name;
    }

    /** width */
    public int m_246492_() {
        return width;
    }

    /** height */
    public int m_245330_() {
        return height;
    }
}
