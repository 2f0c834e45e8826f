// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.ItemRenderer: every item gets the missing model; rendering does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Stack, level, entity and seed are ignored here, whereas the game uses them to resolve
        // item model overrides.
        return Minecraft.m_91087_().m_91304_().m_119409_();
    }

    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, int packedOverlay, BakedModel model) {
    }
}
