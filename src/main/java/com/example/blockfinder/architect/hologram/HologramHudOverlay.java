/*
 * Draws the hologram HUD each frame, once the hotbar overlay has rendered, reading all state fresh
 * from HologramManager and keeping none of its own. A pending build shows only a top banner.
 * Otherwise transform mode adds that banner, a targeted ghost block adds a bottom banner, and the
 * focused project gets a top-right card. In transform mode the card is moved down to clear the
 * banner, and the card picks a celebration or progress layout.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.KeyBindings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;

/**
 * HUD Information Overlay.
 *
 * Renders progress, mode, co-ordinate status cards on the top-right
 * along with real-time information when hovering a ghost block:
 *   - 🎯 <Block Name> | inventory count | middle-click action
 */
public class HologramHudOverlay {

    /**
     * Post events fire for every overlay, so matching the hotbar id limits drawing to once per
     * frame.
     */
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Draw only after hotbar to ensure clean HUD positioning
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        if (!HologramManager.isActive() || HologramManager.getVolume() == null) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // The player is needed for inventory counts and creative mode, and the level for the game
        // time used by the celebration check.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();

        // A pending build skips the ghost banner and the status card entirely.
        if (HologramManager.isBuildPending()) {
            renderTransformModeBanner(guiGraphics, font, screenWidth);
            return;
        }

        // The transform banner spans y 8 to 46, which is why the card starts at 50 in this mode.
        boolean isTransform = HologramManager.isTransformMode();
        if (isTransform) {
            renderTransformModeBanner(guiGraphics, font, screenWidth);
        }

        // ─── Dynamic Targeted Ghost Block Banner ──────────────────
        HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();
        if (target != null) {
            renderTargetedGhostBanner(guiGraphics, font, mc, target, screenWidth, screenHeight);
        }

        // ─── Top-Right Progress Card ───────────────────
        renderTopRightStatusCard(guiGraphics, font, mc, target, screenWidth, isTransform);
    }

    /**
     * A 320×38 banner, horizontally centred, is shared by both modes: green when a build is
     * pending and orange for transform.
     */
    private static void renderTransformModeBanner(GuiGraphics guiGraphics, Font font, int screenWidth) {
        int transW = 320;
        int transH = 38;
        int transX = (screenWidth - transW) / 2;
        int transY = 8;
        boolean isBuild = HologramManager.isBuildPending();

        // The dark fill is drawn first so the outline stays visible on top of it.
        guiGraphics.m_280509_(transX, transY, transX + transW, transY + transH, 0xF010141E);
        guiGraphics.m_280637_(transX, transY, transW, transH, isBuild ? 0xFF00E575 : 0xFFFF9E00);

        String header = isBuild
                ? I18n.m_118938_("architect.hud.live_preview_title")
                : I18n.m_118938_("architect.hud.transform_title");
        guiGraphics.m_280056_(font, header, transX + 8, transY + 4, isBuild ? 0xFF00E575 : 0xFFFFB703, false);

        // The pose is pushed, translated and scaled by 0.72, so the y offset 11 lands about 7.9
        // screen pixels below the first line; popping restores the transform.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(transX + 8, transY + 16, 0.0f);
        guiGraphics.m_280168_().m_85841_(0.72f, 0.72f, 1.0f);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.hud.transform_nav"), 0, 0, 0xFFE0E6ED, false);
        String actionText = isBuild ? I18n.m_118938_("architect.hud.action_build") : I18n.m_118938_("architect.hud.action_transform");
        guiGraphics.m_280056_(font, actionText, 0, 11, 0xFFFFFFFF, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Draws a one-line summary, centred 64 px above the bottom, for the ghost block under the
     * cursor.
     */
    private static void renderTargetedGhostBanner(GuiGraphics guiGraphics, Font font, Minecraft mc,
                                                  HologramManager.TargetedGhostBlock target,
                                                  int screenWidth, int screenHeight) {
        Block block = target.state.m_60734_();
        String blockName = block.m_49954_().getString();
        int invCount = HologramManager.countBlockInInventory(mc.f_91074_, block);
        boolean isCreative = mc.f_91074_.m_7500_();

        // Creative mode takes priority; otherwise the action text depends on whether the inventory
        // holds at least one of the block.
        String middleAction = isCreative ? I18n.m_118938_("architect.hud.action_middle_creative") : (invCount > 0 ? I18n.m_118938_("architect.hud.action_middle_inventory") : I18n.m_118938_("architect.hud.action_not_in_inventory"));
        String countStr = isCreative ? I18n.m_118938_("architect.hud.creative") : "✔ " + invCount + " " + I18n.m_118938_("architect.hud.count_suffix");

        // Banner line: 🎯 block name  |  count  |  middle-click action
        String fullBanner = "🎯 " + blockName + "  |  " + countStr + "  |  " + middleAction;

        // Adding 14 gives 7 px of padding on each side, matching the text drawn at bx + 7.
        int bw = font.m_92895_(fullBanner) + 14;
        int bx = (screenWidth - bw) / 2;
        int by = screenHeight - 64;

        guiGraphics.m_280509_(bx, by, bx + bw, by + 14, 0xEE0E131D);
        // Accent colors: green for success match, red for missing
        int accentColor = (invCount > 0 || isCreative) ? 0xFF00FFCC : 0xFFFF5555;
        guiGraphics.m_280637_(bx, by, bw, 14, accentColor);

        guiGraphics.m_280056_(font, fullBanner, bx + 7, by + 3, 0xFFFFFFFF, false);
    }

    /**
     * Draws the top-right card for the focused project, followed by an optional target card
     * beneath it.
     */
    private static void renderTopRightStatusCard(GuiGraphics guiGraphics, Font font, Minecraft mc,
                                                 HologramManager.TargetedGhostBlock target,
                                                 int screenWidth, boolean isTransform) {
        HologramManager.HologramProject focused = HologramManager.getFocusedProject();
        if (focused == null) {
            return;
        }
        int total = focused.getTotalBlockCount();
        int completed = focused.getCompletedCount();
        int wrong = focused.getWrongCount();
        float pct = focused.getProgressPercentage();
        BlockPos anchor = focused.getAnchorPos();
        String modeName = focused.getDisplayMode().getLabel();
        int totalProjects = HologramManager.getActiveProjects().size();
        int focusedIdx = HologramManager.getFocusedIndex();
        // Key names come from the bindings, so the hints follow any rebinding; with several
        // projects only the cycle key is shown.
        String toggleKey = KeyBindings.TOGGLE_HOLOGRAM_KEY.m_90863_().getString();
        String cycleKey = KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.m_90863_().getString();
        String hints = totalProjects > 1
                ? I18n.m_118938_("architect.hud.hints_multi", cycleKey)
                : I18n.m_118938_("architect.hud.hints_single", toggleKey, cycleKey);
        
        boolean isCelebration = focused.isCelebrationActive(mc.f_91073_.m_46467_());
        
        int badgeW = 224;
        // The extra 10 px on a normal card makes room for the third text line when wrong blocks
        // exist.
        int badgeH = isCelebration ? 42 : (wrong > 0 ? 46 : 36);
        // The card keeps an 8 px right margin; a 480 px-wide screen gives badgeX 248.
        int badgeX = screenWidth - badgeW - 8;
        int badgeY = isTransform ? 50 : 8;

        if (isCelebration) {
            // Celebration card
            guiGraphics.m_280509_(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xEE162214);
            guiGraphics.m_280637_(badgeX, badgeY, badgeW, badgeH, 0xFFFFD700); // Gold outline
            
            guiGraphics.m_280056_(font, I18n.m_118938_("architect.hud.congrats"), badgeX + 6, badgeY + 4, 0xFFFFD700, false);
            
            // Full green progress bar (100%)
            int barX = badgeX + 6;
            int barY = badgeY + 16;
            int barW = badgeW - 12;
            int barH = 5;
            guiGraphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF00E575);
            guiGraphics.m_280637_(barX, barY, barW, barH, 0xFF52DE97);
            
            // Sub-text
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(badgeX + 6, badgeY + 25, 0.0f);
            guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
            guiGraphics.m_280056_(font, I18n.m_118938_("architect.hud.completed_desc", focused.getName(), total), 0, 0, 0xFFE0E6ED, false);
            guiGraphics.m_280056_(font, hints, 0, 9, 0xFF8A99AD, false);
            guiGraphics.m_280168_().m_85849_();
            // Returning here also skips the target info card below.
            return; // Exit and don't show standard layout!
        }

        guiGraphics.m_280509_(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xDD141822);
        guiGraphics.m_280637_(badgeX, badgeY, badgeW, badgeH, 0xFF00E5FF);

        // The index is shown starting at 1, and the name is cut to 14 characters so the title fits
        // the 224 px card.
        String title = totalProjects > 1
                ? String.format("👻 %s (%d/%d) [%s]", truncate(focused.getName(), 14), focusedIdx + 1, totalProjects, modeName)
                : I18n.m_118938_("architect.hud.ghost_title_single", modeName);
        guiGraphics.m_280056_(font, title, badgeX + 6, badgeY + 4, 0xFF00E5FF, false);

        int barX = badgeX + 6;
        int barY = badgeY + 16;
        int barW = badgeW - 12;
        int barH = 5;
        
        guiGraphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF0A0C10); // Dark background
        // pct is read as 0–100, and the cast truncates; barW 212 at 50% fills 106 px.
        int fillW = (int)(barW * (pct / 100.0f));
        // A fill of zero width is skipped so that only the background and outline show.
        if (fillW > 0) {
            guiGraphics.m_280509_(barX, barY, barX + fillW, barY + barH, 0xFF00E575); // Green fill
        }
        guiGraphics.m_280637_(barX, barY, barW, barH, 0xFF353D50);

        // Text parts
        String progress = I18n.m_118938_("architect.hud.progress", completed, total, pct);
        String posInfo = I18n.m_118938_("architect.hud.pos_info", anchor.m_123341_(), anchor.m_123342_(), anchor.m_123343_(), focused.getRotationDeg());

        // Draw smaller subtext for position/progress & toggle keys
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(badgeX + 6, badgeY + 24, 0.0f);
        guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);

        guiGraphics.m_280056_(font, progress + " | " + posInfo, 0, 0, 0xFFE0E6ED, false);
        // Draw quick hints text underneath
        guiGraphics.m_280056_(font, hints, 0, 9, 0xFF8A99AD, false);
        // This line sits at scaled y 18, which the taller 46 px card height accommodates.
        if (wrong > 0) {
            guiGraphics.m_280056_(font, I18n.m_118938_("architect.hud.wrong_blocks", wrong), 0, 18, 0xFFFF4444, false);
        }
        guiGraphics.m_280168_().m_85849_();

        // Draw targeted block info below the main card if active
        if (target != null) {
            // The target card starts 4 px below whichever card height was chosen.
            int tY = badgeY + badgeH + 4;
            int tH = 24;
            guiGraphics.m_280509_(badgeX, tY, badgeX + badgeW, tY + tH, 0xEE111827);
            guiGraphics.m_280637_(badgeX, tY, badgeW, tH, 0xFF00FFCC);

            Block block = target.state.m_60734_();
            String bName = block.m_49954_().getString();
            int inInv = HologramManager.countBlockInInventory(mc.f_91074_, block);
            boolean isCreative = mc.f_91074_.m_7500_();

            guiGraphics.m_280056_(font, "🎯 " + bName, badgeX + 6, tY + 3, 0xFF00FFCC, false);

            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(badgeX + 6, tY + 13, 0.0f);
            guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
            String invText = isCreative ? I18n.m_118938_("architect.hud.inv_creative") : (inInv > 0 ? I18n.m_118938_("architect.hud.inv_available", inInv) : I18n.m_118938_("architect.hud.inv_missing"));
            int invColor = isCreative ? 0xFFFFD700 : (inInv > 0 ? 0xFF00E575 : 0xFFFF4444);
            guiGraphics.m_280056_(font, invText, 0, 0, invColor, false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * A null input gives an empty string; longer text keeps maxLen - 1 characters plus an
     * ellipsis, so a 16-character name with maxLen 14 becomes 13 characters and "…".
     */
    private static String truncate(String text, int maxLen) {
        if (text == null) return "";
        return text.length() > maxLen ? text.substring(0, maxLen - 1) + "…" : text;
    }
}
