// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.BlockRenderDispatcher: a block's
// model is its particle sprite, read from assets/<ns>/textures/block/<path>.png (the game folder's
// resourcepacks/*/ first, then the class path); without one, the shared missing model. Renders nothing.
package net.minecraft.client.renderer.block;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockRenderDispatcher {
    private final Map<Block, BakedModel> models = new HashMap<>();

    public BlockRenderDispatcher() {
    }

    /** getBlockModel: one model per block, made on first use. */
    public BakedModel m_110910_(BlockState state) {
        // Keyed by block, so every state of a block shares one model; the game picks a model per
        // state.
        return models.computeIfAbsent(state.m_60734_(), BlockRenderDispatcher::load);
    }

    /** renderSingleBlock: draws nothing here. */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
    }

    private static BakedModel load(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        String file = "assets/" + id.m_135827_() + "/textures/block/" + id.m_135815_() + ".png";
        try (InputStream in = open(file)) {
            if (in == null) return Minecraft.m_91087_().m_91304_().m_119409_();
            BufferedImage image = ImageIO.read(in);
            SpriteContents contents = new SpriteContents(new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_()),
                    image.getWidth(), image.getHeight(), new NativeImage(image));
            TextureAtlasSprite sprite = new TextureAtlasSprite(contents);
            return () -> sprite;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open(String file) throws IOException {
        // Only unzipped pack folders, tried in name order; the game reads the packs selected in
        // its options, zipped or not, in their chosen order.
        File[] packs = FMLPaths.GAMEDIR.get().resolve("resourcepacks").toFile().listFiles(File::isDirectory);
        if (packs != null) {
            Arrays.sort(packs);
            for (File pack : packs) {
                File texture = new File(pack, file);
                if (texture.isFile()) return Files.newInputStream(texture.toPath());
            }
        }
        return BlockRenderDispatcher.class.getClassLoader().getResourceAsStream(file);
    }
}
