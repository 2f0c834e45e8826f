/*
 * Draws a bordered box near the bottom centre of the screen holding up to twelve block icons from
 * PaletteManager.activePalette, after the game GUI renders each frame. Drawing happens only when
 * the static enabled flag is set, both client checks pass and the palette is non-empty. The layout
 * is recomputed on every call from the screen size and palette length. The background, border,
 * title tab and icons are drawn in that order, so each layer covers the one before.
 */
package com.example.blockfinder.hud;

import com.example.blockfinder.PaletteManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blockpalettestudio", value = Dist.CLIENT)
public class HudPaletteOverlay {

    /**
     * Starts false, so nothing is drawn until other code sets it.
     */
    public static boolean enabled = false;

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (!enabled) return;

        Minecraft mc = Minecraft.m_91087_();
        // Drawing is skipped while f_92062_ is set or while f_91080_ holds any value.
        if (mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
            return;
        }

        if (PaletteManager.activePalette.isEmpty()) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();

        List<Block> palette = PaletteManager.activePalette;
        int maxVisible = Math.min(12, palette.size());
        // Each icon takes an 18-pixel step, plus 4 pixels of padding on each side. With 5 blocks
        // the box is 5 * 18 + 8 = 98 wide, and on a 427-wide screen startX is (427 - 98) / 2 =
        // 164.
        int boxW = maxVisible * 18 + 8;
        int boxH = 22;
        int startX = (screenW - boxW) / 2;
        int startY = screenH - 48;

        guiGraphics.m_280509_(startX, startY, startX + boxW, startY + boxH, 0xD0101926);

        guiGraphics.m_280509_(startX, startY, startX + boxW, startY + 1, 0xFF00E5FF);
        guiGraphics.m_280509_(startX, startY + boxH - 1, startX + boxW, startY + boxH, 0xFF00E5FF);
        guiGraphics.m_280509_(startX, startY, startX + 1, startY + boxH, 0xFF00E5FF);
        guiGraphics.m_280509_(startX + boxW - 1, startY, startX + boxW, startY + boxH, 0xFF00E5FF);

        String titleText = Component.m_237115_("gui.blockfinder.hud_title").getString();
        int titleWidth = mc.f_91062_.m_92895_(titleText);
        // The tab behind the title starts 7 pixels above the box and overlaps its top border, so
        // the text sits across the edge.
        guiGraphics.m_280509_(startX + 4, startY - 7, startX + 10 + titleWidth, startY + 2, 0xFF101926);
        guiGraphics.m_280056_(mc.f_91062_, titleText, startX + 6, startY - 6, 0xFF00E5FF, false);

        for (int i = 0; i < maxVisible; i++) {
            Block b = palette.get(i);
            // A skipped entry still uses up its index, leaving an empty gap instead of shifting
            // later icons left.
            if (b == null || b == Blocks.f_50016_) continue;
            
            int ix = startX + 4 + i * 18;
            int iy = startY + 3;
            
            guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0xFF0B131E);
            guiGraphics.m_280480_(new ItemStack(b), ix, iy);
        }
    }
}
