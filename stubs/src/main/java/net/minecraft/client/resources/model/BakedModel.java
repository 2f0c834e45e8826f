// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.model.BakedModel: a model, reduced
// here to its particle sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    /** getParticleIcon */
    TextureAtlasSprite m_6160_();
}
