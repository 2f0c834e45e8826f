// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.model.ModelManager: holds the one
// shared missing model, whose sprite is minecraft:missingno (16x16 magenta and black).
package net.minecraft.client.resources.model;

import java.awt.image.BufferedImage;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private static final BakedModel MISSING = missingModel();

    public ModelManager() {
    }

    /** getMissingModel */
    public BakedModel m_119409_() {
        return MISSING;
    }

    private static BakedModel missingModel() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
            }
        }
        SpriteContents contents = new SpriteContents(new ResourceLocation("minecraft", "missingno"), 16, 16, new NativeImage(image));
        TextureAtlasSprite sprite = new TextureAtlasSprite(contents);
        // The model is only a lambda giving the particle sprite, whereas the game's missing model
        // is a baked cube with quads.
        return () -> sprite;
    }
}
