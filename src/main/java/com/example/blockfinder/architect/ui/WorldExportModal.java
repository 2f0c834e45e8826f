/*
 * A modal dialog that takes the voxel canvas out into the world in four ways, chosen by tabs:
 * hologram projections kept by HologramManager, a direct build sent to the server as one
 * BuildPlacementPacket, a structure NBT file written by ArchitectProjectManager, and a bill of
 * materials list. Drawing and click handling each rebuild the same layout from dialogX/dialogY, so
 * every rectangle a render method draws has a matching hit test in a handler, and the two must
 * change together. init must run before render or any click, because it places the dialog and
 * creates both edit boxes. The anchor position and rotation are shared by the hologram and
 * direct-build tabs. Every action reports back through statusMessage/statusColor, and the dialog
 * closes only by calling the onClose callback.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;
import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.network.ModNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Implements ArchitectModal. render and the click handlers both rely on the dialog position and
 * the edit boxes that init sets up, and each event method returns true when it consumes the event.
 */
public class WorldExportModal implements ArchitectModal {

    /**
     * The declaration order of these constants sets the left-to-right order of the tab strip. Both
     * renderTabs and mouseClicked divide the strip width by the number of constants, so adding a
     * tab narrows every tab in both places at once.
     */
    public enum Tab {
        HOLOGRAM("Ghost Hologram"),
        DIRECT_BUILD("Direct In-World Build"),
        NBT_EXPORT("Structure NBT"),
        MATERIALS("Bill of Materials");

        public final String title;
        Tab(String title) { this.title = title; }
        public String getTitle() {
            // The key is built from the lowercased constant name, so DIRECT_BUILD looks up
            // "architect.export.tab_direct_build". When the key check fails, the built-in English
            // title is shown instead.
            String key = "architect.export.tab_" + name().toLowerCase();
            return I18n.m_118936_(key) ? I18n.m_118938_(key) : title;
        }
    }

    /**
     * Selects which half of the hologram tab is shown: the list of existing projections or the
     * form for a new one. The lookup follows the same key-or-fallback rule as Tab, using the
     * "subtab_" prefix.
     */
    public enum HologramSubTab {
        ACTIVE_LIST("Active Projections"),
        NEW("New Projection");

        public final String title;
        HologramSubTab(String title) { this.title = title; }
        public String getTitle() {
            String key = "architect.export.subtab_" + name().toLowerCase();
            return I18n.m_118936_(key) ? I18n.m_118938_(key) : title;
        }
    }

    /**
     * The canvas being exported. It is read for voxel counts, the materials list, NBT export,
     * hologram launches and the direct-build packet, and the field is never reassigned.
     */
    private final VoxelVolume volume;
    /**
     * Called to dismiss the modal: by the close glyph, ESC, a click outside the dialog, and after
     * a launch, preview or direct build.
     */
    private final Runnable onClose;

    /**
     * Starts on the hologram tab. Clicking a tab changes this value and also clears the status
     * footer.
     */
    private Tab currentTab = Tab.HOLOGRAM;
    /**
     * init overwrites this every time it runs, depending on whether any projections are active.
     */
    private HologramSubTab hologramSubTab = HologramSubTab.NEW;

    // Layout metrics
    private int dialogWidth = 360;
    /**
     * init resets both sizes, so these initial values only matter before init runs. Every
     * coordinate below is an offset from dialogX/dialogY.
     */
    private int dialogHeight = 245;
    private int dialogX = 0;
    private int dialogY = 0;

    // Targeted Placement Configuration
    private BlockPos targetAnchor = BlockPos.f_121853_;
    /**
     * Only ever 0, 90, 180 or 270, because it changes solely by +90 mod 360. It is used by the
     * new-projection launch, the live preview and the direct build alike.
     */
    private int hologramRotation = 0;
    /**
     * Toggled between TRANSLUCENT and OPAQUE by the form button and passed to HologramManager only
     * when a new projection is launched.
     */
    private HologramManager.DisplayMode displayMode = HologramManager.DisplayMode.TRANSLUCENT;
    /**
     * Applied to HologramManager only on launch. The preview path forces it on no matter what this
     * value is.
     */
    private boolean showBoundingBox = true;

    // Form inputs
    private EditBox projNameBox;
    /**
     * Both boxes stay null until init creates them, which is why every use below checks for null.
     */
    private EditBox nbtNameBox;

    // Scrolling states
    private int activeProjectsScrollOffset = 0;
    /**
     * Filled once from the constructor. It is not refreshed while the modal is open, so edits to
     * the volume made later are not reflected here.
     */
    private List<ArchitectProjectManager.MaterialEntry> materialsList = new ArrayList<>();
    private int materialScrollOffset = 0;

    // Status/Feedback
    private String statusMessage = "";
    /**
     * ARGB colour used for the footer text; each action that sets statusMessage also sets a
     * matching colour.
     */
    private int statusColor = 0xFFFFFFFF;

    /**
     * Stores the canvas and close callback, picks a default anchor, and computes the materials
     * list up front so the materials tab never has to compute it while drawing.
     */
    public WorldExportModal(VoxelVolume volume, Runnable onClose) {
        this.volume = volume;
        this.onClose = onClose;

        // Default anchor: the block above the targeted block, or the player's standing position
        Minecraft mc = Minecraft.m_91087_();
        // With no player present, targetAnchor keeps its field initialiser. With a player, a
        // targeted block wins over the player's own position.
        if (mc.f_91074_ != null) {
            if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
                targetAnchor = ((BlockHitResult) mc.f_91077_).m_82425_().m_7494_();
            } else {
                targetAnchor = mc.f_91074_.m_20183_();
            }
        }

        // Calculate materials list
        recalculateMaterials();
    }

    /**
     * Replaces the list wholesale with whatever ArchitectProjectManager computes for the current
     * volume.
     */
    private void recalculateMaterials() {
        this.materialsList = ArchitectProjectManager.calculateBillOfMaterials(volume);
    }

    @Override
    public void init(int screenWidth, int screenHeight, Font font) {
        // Runs again whenever the host calls init, for example on a resize. It recentres the
        // dialog and rebuilds the edit boxes.
        this.dialogWidth = 360;
        this.dialogHeight = 245;
        // Centring example: on a 480 x 300 screen, dialogX = (480-360)/2 = 60 and dialogY =
        // (300-245)/2 = 27.
        this.dialogX = (screenWidth - dialogWidth) / 2;
        this.dialogY = (screenHeight - dialogHeight) / 2;

        // If there are active projects, open the "Active Projections List" tab by default
        if (!HologramManager.getActiveProjects().isEmpty()) {
            hologramSubTab = HologramSubTab.ACTIVE_LIST;
        } else {
            hologramSubTab = HologramSubTab.NEW;
        }

        // The text already in the box is read before the box is rebuilt, so typed input survives a
        // re-init. On the first call the default name is numbered one past the active count, so
        // with 2 projections active it gets 3.
        String prevProj = projNameBox != null ? projNameBox.m_94155_() : I18n.m_118938_("architect.export.default_proj_name", HologramManager.getActiveProjects().size() + 1);
        projNameBox = new EditBox(font, dialogX + 80, dialogY + 66, 170, 16, Component.m_237115_("architect.export.proj_name_label"));
        // Caps the project name at 24 characters. The NBT name box below allows 32.
        projNameBox.m_94199_(24);
        projNameBox.m_94144_(prevProj);

        String prevNbt = nbtNameBox != null ? nbtNameBox.m_94155_() : "architect_build";
        // This placement must line up with the label renderNbtExportTab draws at startY + 30,
        // which is dialogY + 78.
        nbtNameBox = new EditBox(font, dialogX + 16, dialogY + 80, 210, 16, Component.m_237115_("architect.export.nbt_filename_label"));
        nbtNameBox.m_94199_(32);
        nbtNameBox.m_94144_(prevNbt);
        // Focus is set on every init even while another tab is shown. Keys still only reach this
        // box on the NBT tab, because keyPressed checks the current tab first.
        nbtNameBox.m_93692_(true); // Focus file name box
    }

    /**
     * Draws back to front: screen dimming, dialog frame, title bar, tab strip, the active tab's
     * content, then the status footer, so later fills cover earlier ones.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font) {
        // Backdim background
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Draw dialog frame
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF01E2129);
        // Outline drawn over the fill just above, using the same width and height as the fill.
        guiGraphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, 0xFF06B6D4);

        // Draw Title Bar
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, 0xF5181A20);
        // A one-pixel divider directly under the 22-pixel title bar.
        guiGraphics.m_280509_(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, 0xFF2F3440);

        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.modal_title"), dialogX + 10, dialogY + 7, 0xFF93C5FD, false);

        // Close button (X)
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        // This 13x13 hover box is the same rectangle mouseClicked tests for closing the modal.
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.m_280056_(font, "✕", closeX, closeY, closeHover ? 0xFFFF7700 : 0xFF848E9F, false);

        // Render Tabs
        renderTabs(guiGraphics, mouseX, mouseY, font);

        // Render active Tab Content
        switch (currentTab) {
            case HOLOGRAM:
                renderHologramTab(guiGraphics, mouseX, mouseY, font);
                break;
            case DIRECT_BUILD:
                renderDirectBuildTab(guiGraphics, mouseX, mouseY, font);
                break;
            case NBT_EXPORT:
                renderNbtExportTab(guiGraphics, mouseX, mouseY, font);
                break;
            case MATERIALS:
                renderMaterialsTab(guiGraphics, mouseX, mouseY, font);
                break;
        }

        // Status Message Footer
        if (!statusMessage.isEmpty()) {
            // Push, translate, scale 0.8, draw at the origin, then pop. Because of the pop, the
            // smaller scale does not leak into later drawing. The text sits 16 pixels above the
            // dialog's bottom edge.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(dialogX + 14, dialogY + dialogHeight - 16, 0);
            guiGraphics.m_280168_().m_85841_(0.8f, 0.8f, 1.0f);
            guiGraphics.m_280056_(font, statusMessage, 0, 0, statusColor, false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * Draws one equal-width cell per Tab constant across the strip below the title bar, colouring
     * each cell by selected, hovered or idle state.
     */
    private void renderTabs(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        int tabY = dialogY + 24;
        int tabH = 18;
        Tab[] tabs = Tab.values();
        // With a width of 360 and 4 tabs, each tab is (360-16)/4 = 86 pixels wide. The cell is
        // drawn one pixel narrower so neighbouring tabs have a gap between them.
        int tabW = (dialogWidth - 16) / tabs.length;

        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            int tx = dialogX + 8 + (i * tabW);
            boolean selected = (t == currentTab);
            boolean hovered = mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH;

            int bg = selected ? 0xFF0077B6 : (hovered ? 0xFF2A3242 : 0xFF181C26);
            guiGraphics.m_280509_(tx, tabY, tx + tabW - 1, tabY + tabH, bg);
            guiGraphics.m_280637_(tx, tabY, tabW - 1, tabH, selected ? 0xFF90E0EF : 0xFF242A38);

            guiGraphics.m_280168_().m_85836_();
            String tabText = t.getTitle();
            float scale = 0.72f;
            // Centres the scaled title: a 100-pixel title at scale 0.72 is 72 pixels wide, so it
            // starts (86-72)/2 = 7 pixels into the tab.
            guiGraphics.m_280168_().m_252880_(tx + (tabW - font.m_92895_(tabText) * scale) / 2.0f, tabY + 4.5f, 0);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
            guiGraphics.m_280056_(font, tabText, 0, 0, selected ? 0xFFFFFFFF : (hovered ? 0xFF93C5FD : 0xFF848E9F), false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // HOLOGRAM TAB SUB-TABS (ACTIVE_LIST / NEW)
    // ══════════════════════════════════════════════════════════════════════════

    private void renderHologramTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        // Draw Sub-Tab Selector Buttons at y=45
        int subTabY = dialogY + 45;
        int subTabH = 16;
        // Two sub-tabs of (360-28)/2 = 166 pixels each, placed 2 pixels apart.
        // handleHologramClicks repeats exactly these numbers.
        int subTabW = (dialogWidth - 28) / 2;

        int activeCount = HologramManager.getActiveProjects().size();
        // The active-list label includes the current projection count, re-read from
        // HologramManager every frame.
        String activeTitle = I18n.m_118938_("architect.export.subtab_active_format", activeCount);
        String newTitle = I18n.m_118938_("architect.export.subtab_new_title");

        // Sub-tab 1: Active list
        int t1X = dialogX + 14;
        boolean sel1 = (hologramSubTab == HologramSubTab.ACTIVE_LIST);
        boolean hov1 = mouseX >= t1X && mouseX < t1X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH;
        guiGraphics.m_280509_(t1X, subTabY, t1X + subTabW, subTabY + subTabH, sel1 ? 0xFF0077B6 : (hov1 ? 0xFF2A3242 : 0xFF181C26));
        guiGraphics.m_280637_(t1X, subTabY, subTabW, subTabH, sel1 ? 0xFF90E0EF : 0xFF242A38);
        // Draws the label centred on the x-coordinate passed in, which is the middle of the
        // sub-tab.
        guiGraphics.m_280137_(font, activeTitle, t1X + subTabW / 2, subTabY + 4, sel1 ? 0xFFFFFFFF : (hov1 ? 0xFF93C5FD : 0xFF848E9F));

        // Sub-tab 2: New projection form
        int t2X = t1X + subTabW + 2;
        boolean sel2 = (hologramSubTab == HologramSubTab.NEW);
        boolean hov2 = mouseX >= t2X && mouseX < t2X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH;
        guiGraphics.m_280509_(t2X, subTabY, t2X + subTabW, subTabY + subTabH, sel2 ? 0xFF0077B6 : (hov2 ? 0xFF2A3242 : 0xFF181C26));
        guiGraphics.m_280637_(t2X, subTabY, subTabW, subTabH, sel2 ? 0xFF90E0EF : 0xFF242A38);
        guiGraphics.m_280137_(font, newTitle, t2X + subTabW / 2, subTabY + 4, sel2 ? 0xFFFFFFFF : (hov2 ? 0xFF93C5FD : 0xFF848E9F));

        // Only one body is drawn per frame. handleHologramClicks dispatches clicks on the same
        // field.
        if (hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            renderActiveProjectsList(guiGraphics, mouseX, mouseY, font);
        } else {
            renderNewProjectionForm(guiGraphics, mouseX, mouseY, font);
        }
    }

    /**
     * Draws one card per projection, with a name, position line, progress and three buttons, plus
     * a scrollbar when the cards overflow the 145-pixel-high box. The two buttons at the bottom
     * are always drawn, including when the list is empty.
     */
    private void renderActiveProjectsList(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        List<HologramManager.HologramProject> list = HologramManager.getActiveProjects();
        int listX = dialogX + 14;
        int listY = dialogY + 66;
        int listW = dialogWidth - 28;
        // 245 - 100 = 145 pixels of list height, the same value that mouseScrolled and the delete
        // handler use when clamping the scroll offset.
        int listH = dialogHeight - 100;

        // With no projections, a hint is shown instead of cards, and no scrollbar is drawn.
        if (list.isEmpty()) {
            guiGraphics.m_280509_(listX, listY, listX + listW, listY + listH, 0xFF12141A);
            guiGraphics.m_280637_(listX, listY, listW, listH, 0xFF2F3440);
            guiGraphics.m_280137_(font, I18n.m_118938_("architect.export.no_active_proj"), listX + listW / 2, listY + 36, 0xFF848E9F);
            guiGraphics.m_280137_(font, I18n.m_118938_("architect.export.no_active_proj_hint"), listX + listW / 2, listY + 52, 0xFF8A99AD);
        } else {
            guiGraphics.m_280509_(listX, listY, listX + listW, listY + listH, 0xFF12141A);
            guiGraphics.m_280637_(listX, listY, listW, listH, 0xFF2F3440);
            guiGraphics.m_280588_(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

            int itemH = 34;
            // Cards start 2 pixels inside the box and move up by the scroll offset, which is kept
            // between 0 and the content height minus 145.
            int curY = listY + 2 - activeProjectsScrollOffset;
            int focusedIdx = HologramManager.getFocusedIndex();

            for (int i = 0; i < list.size(); i++) {
                HologramManager.HologramProject p = list.get(i);
                boolean isFocused = (i == focusedIdx);

                // Skips drawing cards that lie wholly outside the box. Cards that only partly
                // overlap the box are still drawn.
                if (curY + itemH >= listY && curY <= listY + listH) {
                    // Highlight active focus card
                    int itemBg = isFocused ? 0xEE1E283A : 0xEE141822;
                    // Each card is drawn itemH - 2 = 32 pixels tall, leaving a 2-pixel gap. The
                    // click test in handleActiveProjectsClicks uses the same 32-pixel span.
                    guiGraphics.m_280509_(listX + 2, curY, listX + listW - 4, curY + itemH - 2, itemBg);
                    guiGraphics.m_280637_(listX + 2, curY, listW - 4, itemH - 2, isFocused ? 0xFF00E5FF : 0xFF283040);

                    // Render Project Name
                    String star = isFocused ? "★ " : "";
                    String name = star + p.getName();
                    guiGraphics.m_280056_(font, name, listX + 6, curY + 4, isFocused ? 0xFF00E5FF : 0xFFFFFFFF, false);

                    // Coordinates & Rotation Info
                    String sub = String.format("X:%d Y:%d Z:%d (%d°) | %s", 
                        p.getAnchorPos().m_123341_(), p.getAnchorPos().m_123342_(), p.getAnchorPos().m_123343_(), p.getRotationDeg(),
                        p.getDisplayMode().getLabel());
                    guiGraphics.m_280168_().m_85836_();
                    guiGraphics.m_280168_().m_252880_(listX + 6, curY + 18, 0);
                    guiGraphics.m_280168_().m_85841_(0.72f, 0.72f, 1.0f);
                    guiGraphics.m_280056_(font, sub, 0, 0, 0xFF8A99AD, false);
                    guiGraphics.m_280168_().m_85849_();

                    // Progress indicator
                    String prog = String.format("%%%1.0f (%d/%d)", p.getProgressPercentage(), p.getCompletedCount(), p.getTotalBlockCount());
                    // The "%%" in the format prints a literal percent sign before the whole-number
                    // percentage, so 42.4 with 21 of 50 placed prints "%42 (21/50)". The measured
                    // width right-aligns this text so it ends 110 pixels from the box's right
                    // edge, just left of the focus button.
                    int progW = font.m_92895_(prog);
                    guiGraphics.m_280056_(font, prog, listX + listW - 110 - progW, curY + 4, 0xFF52DE97, false);

                    // Action Buttons (Focus, Eye, X)
                    int btnFocusX = listX + listW - 105;
                    int btnFocusW = 48;
                    String focusTxt = isFocused ? I18n.m_118938_("architect.export.focused_badge") : I18n.m_118938_("architect.export.focus_btn");
                    int focusCol = isFocused ? 0xFF00A86B : 0xFF0077B6;
                    renderButton(guiGraphics, btnFocusX, curY + 4, btnFocusW, 14, focusTxt, mouseX, mouseY, font, focusCol);

                    int btnEyeX = listX + listW - 54;
                    int btnEyeW = 24;
                    // The glyph and colour both follow the projection's visibility flag, which the
                    // eye button flips.
                    String eyeTxt = p.isVisible() ? "👁" : "🚫";
                    int eyeCol = p.isVisible() ? 0xFF1D3557 : 0xFF3D2020;
                    renderButton(guiGraphics, btnEyeX, curY + 4, btnEyeW, 14, eyeTxt, mouseX, mouseY, font, eyeCol);

                    int btnDelX = listX + listW - 27;
                    int btnDelW = 22;
                    renderButton(guiGraphics, btnDelX, curY + 4, btnDelW, 14, "✕", mouseX, mouseY, font, 0xFFD90429);
                }
                curY += itemH;
            }
            // Closes the drawing bracket that was opened before the card loop.
            guiGraphics.m_280618_();

            // Scrollbar
            int totalContentH = list.size() * itemH;
            // The scrollbar appears only when the cards overflow the box. This also keeps
            // maxScroll above zero for the division on the next lines.
            if (totalContentH > listH) {
                int sbX = listX + listW - 4;
                // Thumb height is proportional to the visible fraction, with a minimum of 16
                // pixels. With 6 projections the content is 204 pixels, so the thumb is
                // 145/204*145 = 103 pixels and maxScroll is 59.
                int sbH = Math.max(16, (int) ((float) listH / totalContentH * listH));
                int maxScroll = totalContentH - listH;
                int sbY = listY + (int) ((float) activeProjectsScrollOffset / maxScroll * (listH - sbH));
                guiGraphics.m_280509_(sbX, listY, sbX + 3, listY + listH, 0xFF14161C);
                guiGraphics.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
            }
        }

        // Buttons at bottom of List tab
        int botY = dialogY + dialogHeight - 28;
        int btnAddW = 200;
        // 332 - 200 - 6 = 126 pixels for the close-all button, which fills the rest of the row
        // after a 6-pixel gap.
        int btnClearW = listW - btnAddW - 6;
        renderButton(guiGraphics, listX, botY, btnAddW, 18, I18n.m_118938_("architect.export.canvas_to_proj"), mouseX, mouseY, font, 0xFF00A86B);
        renderButton(guiGraphics, listX + btnAddW + 6, botY, btnClearW, 18, I18n.m_118938_("architect.export.close_all_btn"), mouseX, mouseY, font, 0xFF8B1E29);
    }

    /**
     * The new-projection form: a name field, the anchor with two buttons to re-target it, a row of
     * option toggles, two note lines, and a full-width launch button.
     */
    private void renderNewProjectionForm(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        int startY = dialogY + 66;
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.proj_name_label"), dialogX + 14, startY + 3, 0xFFE2E8F0, false);
        if (projNameBox != null) {
            projNameBox.m_88315_(guiGraphics, mouseX, mouseY, 0F);
        }

        // Placement target info
        int row1Y = startY + 22;
        // Shows targetAnchor's three coordinates, which either targeting button can replace.
        String coordStr = I18n.m_118938_("architect.export.fixed_pos", targetAnchor.m_123341_(), targetAnchor.m_123342_(), targetAnchor.m_123343_());
        guiGraphics.m_280056_(font, coordStr, dialogX + 14, row1Y + 3, 0xFF06B6D4, false);

        // Set targeting buttons
        renderButton(guiGraphics, dialogX + 14, row1Y + 16, 100, 16, I18n.m_118938_("architect.export.from_look"), mouseX, mouseY, font, 0xFF0077B6);
        // The look button spans x+14..114 and the player button spans x+118..226, each 16 pixels
        // tall starting at row1Y + 16. handleNewProjectionClicks tests exactly these rectangles.
        renderButton(guiGraphics, dialogX + 118, row1Y + 16, 108, 16, I18n.m_118938_("architect.export.from_player"), mouseX, mouseY, font, 0xFF1D3557);

        // Options row
        int row2Y = row1Y + 38;
        // The button label names the current display mode, and clicking the button switches to the
        // other mode.
        String modeStr = displayMode == HologramManager.DisplayMode.TRANSLUCENT ? I18n.m_118938_("architect.export.btn_mode_translucent") : I18n.m_118938_("architect.export.btn_mode_opaque");
        renderButton(guiGraphics, dialogX + 14, row2Y, 100, 16, modeStr, mouseX, mouseY, font, 0xFF2B3A67);
        // Rotation button spans x+118..214 and the bounding-box toggle spans x+218..332, both on
        // row2Y = dialogY + 126.
        renderButton(guiGraphics, dialogX + 118, row2Y, 96, 16, I18n.m_118938_("architect.export.btn_rotation", hologramRotation), mouseX, mouseY, font, 0xFF1E293B);
        renderButton(guiGraphics, dialogX + 218, row2Y, 114, 16, showBoundingBox ? I18n.m_118938_("architect.export.bbox_on") : I18n.m_118938_("architect.export.bbox_off"), mouseX, mouseY, font, 0xFF1E293B);

        // The two note lines are drawn at scale 0.72, 10 pixels apart in scaled space.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(dialogX + 14, row2Y + 22, 0);
        guiGraphics.m_280168_().m_85841_(0.72f, 0.72f, 1.0f);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.note_multi1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.note_multi2"), 0, 10, 0xFF52DE97, false);
        guiGraphics.m_280168_().m_85849_();

        // Launch Transform Mode Button
        int launchY = dialogY + dialogHeight - 30;
        // Launch button spanning the full inner width, 30 pixels above the dialog's bottom edge.
        renderButton(guiGraphics, dialogX + 14, launchY, dialogWidth - 28, 20, I18n.m_118938_("architect.export.launch_btn"), mouseX, mouseY, font, 0xFF00A86B);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // DIRECT BUILD TAB
    // ══════════════════════════════════════════════════════════════════════════

    private void renderDirectBuildTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        // The direct-build tab reuses targetAnchor and hologramRotation from the hologram form;
        // this tab has no rotation control of its own.
        int startY = dialogY + 48;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(dialogX + 14, startY, 0);
        guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.build_note1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.build_note2"), 0, 12, 0xFF52DE97, false);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.build_note3"), 0, 22, 0xFFFFB703, false);
        guiGraphics.m_280168_().m_85849_();

        // row1Y is dialogY + 82. The coordinate line also reports the volume's voxel count.
        int row1Y = startY + 34;
        String coordStr = I18n.m_118938_("architect.export.build_coord", 
            targetAnchor.m_123341_(), targetAnchor.m_123342_(), targetAnchor.m_123343_(), volume.getVoxelCount());
        guiGraphics.m_280056_(font, coordStr, dialogX + 14, row1Y, 0xFF06B6D4, false);

        renderButton(guiGraphics, dialogX + 14, row1Y + 14, 96, 16, I18n.m_118938_("architect.export.from_look"), mouseX, mouseY, font, 0xFF0077B6);
        renderButton(guiGraphics, dialogX + 114, row1Y + 14, 96, 16, I18n.m_118938_("architect.export.from_player"), mouseX, mouseY, font, 0xFF1D3557);

        // Buttons at the bottom
        int buildBtnY = dialogY + dialogHeight - 44;
        // (360-34)/2 = 163, so the preview button gets 178 pixels and the build button 148 pixels.
        // After the 6-pixel gap the build button ends exactly 14 pixels from the right edge.
        int btn1W = (dialogWidth - 34) / 2 + 15;
        int btn2W = (dialogWidth - 34) / 2 - 15;

        // Live preview launch
        renderButton(guiGraphics, dialogX + 14, buildBtnY, btn1W, 22, I18n.m_118938_("architect.export.btn_live_preview"), mouseX, mouseY, font, 0xFF00A86B);

        // Direct construction packet
        renderButton(guiGraphics, dialogX + 14 + btn1W + 6, buildBtnY, btn2W, 22, I18n.m_118938_("architect.export.btn_direct_build_now"), mouseX, mouseY, font, 0xFF0077B6);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // STRUCTURE NBT EXPORT TAB
    // ══════════════════════════════════════════════════════════════════════════

    private void renderNbtExportTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        // The NBT tab: three scaled note lines, the filename box, and the save and open-folder
        // buttons on row startY + 68.
        int startY = dialogY + 48;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(dialogX + 14, startY, 0);
        guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.nbt_note1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.nbt_note2"), 0, 10, 0xFFCAD2DE, false);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.nbt_note3"), 0, 20, 0xFF52DE97, false);
        guiGraphics.m_280168_().m_85849_();

        // Name Box
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.export.nbt_filename_label"), dialogX + 14, startY + 30, 0xFFE2E8F0, false);
        if (nbtNameBox != null) {
            // The box is drawn wherever init placed it. The label above it is positioned to line
            // up with that spot.
            nbtNameBox.m_88315_(guiGraphics, mouseX, mouseY, 0F);
        }

        // Export buttons
        int exportBtnY = startY + 68;
        // The save button spans x+14..164 and the folder button spans x+172..282.
        // handleNbtExportClicks tests these rectangles.
        renderButton(guiGraphics, dialogX + 14, exportBtnY, 150, 18, I18n.m_118938_("architect.export.nbt_save_btn"), mouseX, mouseY, font, 0xFF00A86B);
        renderButton(guiGraphics, dialogX + 172, exportBtnY, 110, 18, I18n.m_118938_("architect.export.open_folder_btn"), mouseX, mouseY, font, 0xFF2B3A67);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // BILL OF MATERIALS TAB
    // ══════════════════════════════════════════════════════════════════════════

    private void renderMaterialsTab(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        // The header shows the number of distinct entries in the list alongside the total voxel
        // count.
        int startY = dialogY + 46;
        String totalStr = I18n.m_118938_("architect.export.materials_total", materialsList.size(), volume.getVoxelCount());
        guiGraphics.m_280056_(font, totalStr, dialogX + 14, startY, 0xFF06B6D4, false);

        int listX = dialogX + 14;
        int listY = startY + 14;
        int listW = dialogWidth - 28;
        // 245 - 84 = 161 pixels of list height for 18-pixel rows. mouseScrolled uses the same two
        // numbers.
        int listH = dialogHeight - 84;

        guiGraphics.m_280509_(listX, listY, listX + listW, listY + listH, 0xFF12141A);
        guiGraphics.m_280637_(listX, listY, listW, listH, 0xFF2F3440);
        guiGraphics.m_280588_(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        int itemH = 18;
        // Rows start 2 pixels inside the box and are shifted up by materialScrollOffset, the same
        // way as the projection list.
        int curY = listY + 2 - materialScrollOffset;

        for (ArchitectProjectManager.MaterialEntry m : materialsList) {
            if (curY + itemH >= listY && curY <= listY + listH) {
                guiGraphics.m_280509_(listX + 2, curY, listX + listW - 4, curY + itemH - 2, 0xFF1A1F29);

                // The name shown is the block's display name resolved to a plain string.
                String blockName = m.block.m_49954_().getString();
                String countInfo = I18n.m_118938_("architect.export.items_format", m.count);
                int stacks = m.getStacks();
                int rem = m.getRemainder();
                // The stack part is omitted when the entry has no full stacks. Otherwise 2 stacks
                // with a remainder of 5 print "(2stk + 5)".
                String stackInfo = (stacks > 0) ? String.format("(%dstk + %d)", stacks, rem) : "";

                guiGraphics.m_280056_(font, blockName, listX + 6, curY + 3, 0xFF93C5FD, false);
                
                String rightInfo = countInfo + " " + stackInfo;
                // The count text is right-aligned 8 pixels inside the box's right edge.
                int rw = font.m_92895_(rightInfo);
                guiGraphics.m_280056_(font, rightInfo, listX + listW - 8 - rw, curY + 3, 0xFF52DE97, false);
            }
            curY += itemH;
        }
        guiGraphics.m_280618_();

        // Scrollbar
        int totalContentH = materialsList.size() * itemH;
        // Same thumb maths as the projection list, and drawn only when the rows overflow, which
        // keeps maxScroll above zero.
        if (totalContentH > listH) {
            int sbX = listX + listW - 4;
            int sbH = Math.max(16, (int) ((float) listH / totalContentH * listH));
            int maxScroll = totalContentH - listH;
            int sbY = listY + (int) ((float) materialScrollOffset / maxScroll * (listH - sbH));
            guiGraphics.m_280509_(sbX, listY, sbX + 3, listY + listH, 0xFF14161C);
            guiGraphics.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
        }
    }

    /**
     * Draws a filled rectangle with an outline and centred text at scale 0.8. Hover brightens the
     * fill and changes the outline colour. Nothing here handles clicks; each caller's handler
     * repeats the rectangle.
     */
    private void renderButton(GuiGraphics g, int x, int y, int w, int h, String text, int mx, int my, Font f, int bgColor) {
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
        int fill = hover ? lightenColor(bgColor) : bgColor;
        g.m_280509_(x, y, x + w, y + h, fill);
        g.m_280637_(x, y, w, h, hover ? 0xFF00E5FF : 0xFF2F3440);
        g.m_280168_().m_85836_();
        // Centres the text: on a 100-pixel-wide button, text 60 pixels wide scales to 48 and
        // starts at 26. A 16-pixel-tall button puts the text 4.5 pixels down.
        g.m_280168_().m_252880_(x + (w - f.m_92895_(text) * 0.8f) / 2.0f, y + (h - 7) / 2.0f, 0);
        g.m_280168_().m_85841_(0.8f, 0.8f, 1.0f);
        g.m_280056_(f, text, 0, 0, 0xFFFFFFFF, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Adds 30 to each colour channel, capped at 255, and keeps alpha. For example, 0xFF0077B6
     * becomes 0xFF1E95D4.
     */
    private int lightenColor(int col) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((col >> 8) & 0xFF) + 30);
        int b = Math.min(255, (col & 0xFF) + 30);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // LOGIC HANDLERS
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Title bar: Close button
        int closeX = dialogX + dialogWidth - 18;
        // Checks run in order: the close glyph, then the tab strip, then the current tab's
        // handler, then the inside/outside test. The first two return as soon as they match.
        int closeY = dialogY + 5;
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // Tabs switch
        int tabY = dialogY + 24;
        int tabH = 18;
        Tab[] tabs = Tab.values();
        int tabW = (dialogWidth - 16) / tabs.length;
        // Uses the same 86-pixel tab cells as renderTabs. Switching tabs also clears any leftover
        // status text.
        for (int i = 0; i < tabs.length; i++) {
            int tx = dialogX + 8 + (i * tabW);
            if (mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
                currentTab = tabs[i];
                statusMessage = "";
                // Autofocus file edit box
                if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null) {
                    // Entering the NBT tab focuses the filename box so typing goes into it
                    // straight away.
                    nbtNameBox.m_93692_(true);
                }
                return true;
            }
        }

        // Tab actions
        switch (currentTab) {
            // The MATERIALS tab falls through to default and has no clickable controls.
            case HOLOGRAM:
                handleHologramClicks(mouseX, mouseY);
                break;
            case DIRECT_BUILD:
                handleDirectBuildClicks(mouseX, mouseY);
                break;
            case NBT_EXPORT:
                handleNbtExportClicks(mouseX, mouseY, button);
                break;
            default:
                break;
        }

        // Consume click inside dialog but close if outside
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            // Any click inside the dialog is consumed, whether or not a control took it.
            return true;
        }
        // A click outside the dialog rectangle closes the modal. Clicks on tab controls also reach
        // this test, because the tab handlers return nothing.
        onClose.run();
        return true;
    }

    /**
     * Sub-tab buttons are tested first and return immediately. Otherwise the click goes to
     * whichever sub-tab body is showing.
     */
    private void handleHologramClicks(double mouseX, double mouseY) {
        // Sub-tab Click
        int subTabY = dialogY + 45;
        int subTabH = 16;
        int subTabW = (dialogWidth - 28) / 2;
        int t1X = dialogX + 14;
        int t2X = t1X + subTabW + 2;

        if (mouseX >= t1X && mouseX < t1X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH) {
            hologramSubTab = HologramSubTab.ACTIVE_LIST;
            return;
        }
        if (mouseX >= t2X && mouseX < t2X + subTabW && mouseY >= subTabY && mouseY < subTabY + subTabH) {
            hologramSubTab = HologramSubTab.NEW;
            return;
        }

        if (hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            handleActiveProjectsClicks(mouseX, mouseY);
        } else {
            handleNewProjectionClicks(mouseX, mouseY);
        }
    }

    /**
     * Maps a click to a card by walking the cards in the same scrolled layout that
     * renderActiveProjectsList draws. On a card it focuses, toggles visibility or removes the
     * projection; below the list it handles the two bottom buttons.
     */
    private void handleActiveProjectsClicks(double mouseX, double mouseY) {
        List<HologramManager.HologramProject> list = HologramManager.getActiveProjects();
        int listX = dialogX + 14;
        int listY = dialogY + 66;
        int listW = dialogWidth - 28;
        int listH = dialogHeight - 100;
        int itemH = 34;

        // Clicked within list area?
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            // Starts at the same scrolled top as the render loop, so row i here is the card drawn
            // at index i.
            int curY = listY + 2 - activeProjectsScrollOffset;
            for (int i = 0; i < list.size(); i++) {
                // Only the 32 drawn pixels of each card count, so a click in the 2-pixel gap
                // selects nothing.
                if (mouseY >= curY && mouseY < curY + itemH - 2) {
                    // Item clicked!
                    HologramManager.HologramProject p = list.get(i);
                    
                    int btnFocusX = listX + listW - 105;
                    int btnFocusW = 48;
                    int btnEyeX = listX + listW - 54;
                    int btnEyeW = 24;
                    int btnDelX = listX + listW - 27;
                    int btnDelW = 22;

                    // The button columns are tested on x alone; the row test above has already
                    // limited y to this card.
                    if (mouseX >= btnFocusX && mouseX < btnFocusX + btnFocusW) {
                        HologramManager.setFocusedIndex(i);
                        statusMessage = I18n.m_118938_("architect.export.focused_prefix", p.getName());
                        statusColor = 0xFF00E5FF;
                        return;
                    }
                    if (mouseX >= btnEyeX && mouseX < btnEyeX + btnEyeW) {
                        // The visibility is read again after the toggle so the message matches the
                        // new state.
                        p.setVisible(!p.isVisible());
                        statusMessage = p.isVisible() ? I18n.m_118938_("architect.export.shown_prefix", p.getName()) : I18n.m_118938_("architect.export.hidden_prefix", p.getName());
                        statusColor = 0xFF90E0EF;
                        return;
                    }
                    if (mouseX >= btnDelX && mouseX < btnDelX + btnDelW) {
                        HologramManager.removeProject(i);
                        // The shorter list may no longer reach the scroll offset.
                        int maxScroll = Math.max(0, HologramManager.getActiveProjects().size() * itemH - listH);
                        // Example: with 6 projections the offset could be 59. After removing one,
                        // the content is 5*34 = 170, so the maximum becomes 170 - 145 = 25 and the
                        // offset is clamped to 25.
                        activeProjectsScrollOffset = Math.min(activeProjectsScrollOffset, maxScroll);
                        statusMessage = I18n.m_118938_("architect.export.proj_closed");
                        statusColor = 0xFFFFB703;
                        return;
                    }
                    
                    // Or clicked anywhere else inside item body : focus it
                    HologramManager.setFocusedIndex(i);
                    // A click elsewhere on the card body has the same effect as the focus button.
                    statusMessage = I18n.m_118938_("architect.export.focused_prefix", p.getName());
                    statusColor = 0xFF00E5FF;
                    return;
                }
                // Advances by the full 34 pixels, matching the render loop's spacing.
                curY += itemH;
            }
        }

        // Bottom Buttons in List Tab
        int botY = dialogY + dialogHeight - 28;
        int btnAddW = 200;

        // Add Canvas to Active Projections List -> changes subtab to NEW so user can edit name & click launch
        if (mouseX >= listX && mouseX < listX + btnAddW && mouseY >= botY && mouseY < botY + 18) {
            // This button does not create anything itself. It opens the form, where the launch
            // button does the work.
            hologramSubTab = HologramSubTab.NEW;
            return;
        }

        // Clear All Projections
        if (mouseX >= listX + btnAddW + 6 && mouseX < listX + listW && mouseY >= botY && mouseY < botY + 18) {
            // With the list now empty, the scroll offset is reset to 0.
            HologramManager.clearAllProjects();
            activeProjectsScrollOffset = 0;
            statusMessage = I18n.m_118938_("architect.export.all_proj_closed");
            statusColor = 0xFFFF4444;
            return;
        }
    }

    /**
     * Gives the name box the first chance at the click and moves its focus to whether it took it,
     * so clicking any other control removes focus from the field. The remaining checks mirror the
     * rectangles drawn by renderNewProjectionForm.
     */
    private void handleNewProjectionClicks(double mouseX, double mouseY) {
        int startY = dialogY + 66;
        // Name field clicked
        if (projNameBox != null) {
            // This always passes 0 as the button, unlike the NBT handler, which forwards the real
            // button.
            boolean clicked = projNameBox.m_6375_(mouseX, mouseY, 0);
            projNameBox.m_93692_(clicked);
            if (clicked) return;
        }

        int row1Y = startY + 22;

        // Set via player look
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 114 && mouseY >= row1Y + 16 && mouseY < row1Y + 32) {
            // Leaves the anchor and status unchanged when the crosshair is not on a block.
            setAnchorFromLook();
            return;
        }
        // Set via player standing position
        if (mouseX >= dialogX + 118 && mouseX < dialogX + 226 && mouseY >= row1Y + 16 && mouseY < row1Y + 32) {
            setAnchorFromPlayer();
            return;
        }

        int row2Y = row1Y + 38;

        // Toggle display mode
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 114 && mouseY >= row2Y && mouseY < row2Y + 16) {
            // Each click swaps to the other of the two modes.
            displayMode = (displayMode == HologramManager.DisplayMode.TRANSLUCENT) ? HologramManager.DisplayMode.OPAQUE : HologramManager.DisplayMode.TRANSLUCENT;
            return;
        }

        // Rotate 90°
        if (mouseX >= dialogX + 118 && mouseX < dialogX + 214 && mouseY >= row2Y && mouseY < row2Y + 16) {
            // Rotation steps 0, 90, 180, 270 and then back to 0, since 270 + 90 = 360 and 360 %
            // 360 = 0.
            hologramRotation = (hologramRotation + 90) % 360;
            return;
        }

        // Toggle Bounding Box
        if (mouseX >= dialogX + 218 && mouseX < dialogX + 332 && mouseY >= row2Y && mouseY < row2Y + 16) {
            showBoundingBox = !showBoundingBox;
            return;
        }

        // Launch new projection in transform mode
        int launchY = dialogY + dialogHeight - 30;
        // A launch is refused for an empty canvas. Otherwise it falls back to a numbered default
        // name when the trimmed name is blank.
        if (mouseX >= dialogX + 14 && mouseX < dialogX + dialogWidth - 14 && mouseY >= launchY && mouseY < launchY + 20) {
            if (volume.getVoxelCount() == 0) {
                statusMessage = I18n.m_118938_("architect.export.err_empty_canvas");
                statusColor = 0xFFFF4444;
                return;
            }

            // Trimming means a name made only of spaces counts as blank.
            String name = projNameBox != null ? projNameBox.m_94155_().trim() : "";
            if (name.isEmpty()) {
                name = I18n.m_118938_("architect.export.default_proj_name", HologramManager.getActiveProjects().size() + 1);
            }

            // Launch new multi-instance Hologram Project Transform Mode
            HologramManager.addOrStartProject(name, targetAnchor, volume, displayMode, hologramRotation);
            // The bounding-box and transform-mode settings are applied to HologramManager only
            // after the project has been added.
            HologramManager.setShowBoundingBox(showBoundingBox);
            HologramManager.setTransformMode(true);

            // Notify the player and close
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // The chat message is only sent when a player exists, but the modal closes either
                // way.
                mc.f_91074_.m_213846_(Component.m_237110_("architect.export.msg_new_proj", name));
            }

            onClose.run();
        }
    }

    /**
     * Handles the two targeting buttons and the two action buttons, using the rectangles drawn by
     * renderDirectBuildTab.
     */
    private void handleDirectBuildClicks(double mouseX, double mouseY) {
        int startY = dialogY + 48;
        int row1Y = startY + 34;

        // Set Target via look
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 110 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromLook();
            return;
        }
        // Set Target via player standing
        if (mouseX >= dialogX + 114 && mouseX < dialogX + 210 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromPlayer();
            return;
        }

        // Repeats the 178 and 148 widths used when drawing, so the hit areas line up with the
        // drawn buttons.
        int buildBtnY = dialogY + dialogHeight - 44;
        int btn1W = (dialogWidth - 34) / 2 + 15;
        int btn2W = (dialogWidth - 34) / 2 - 15;

        // Launch Preview Mode
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 14 + btn1W && mouseY >= buildBtnY && mouseY < buildBtnY + 22) {
            // Empty-canvas guard for the preview. Note that it uses a different message key from
            // the one in executeDirectBuild.
            if (volume.getVoxelCount() == 0) {
                statusMessage = I18n.m_118938_("architect.export.err_empty_canvas");
                statusColor = 0xFFFF4444;
                return;
            }
            // The preview uses the rotation chosen in the hologram form, and always turns the
            // bounding box on.
            HologramManager.startPreviewBuild(targetAnchor, volume, hologramRotation);
            HologramManager.setShowBoundingBox(true);
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_213846_(Component.m_237115_("architect.export.msg_live_started"));
                mc.f_91074_.m_213846_(Component.m_237115_("architect.export.msg_live_hint"));
            }
            onClose.run();
            return;
        }

        // Send a direct build request to the server
        if (mouseX >= dialogX + 14 + btn1W + 6 && mouseX < dialogX + 14 + btn1W + 6 + btn2W && mouseY >= buildBtnY && mouseY < buildBtnY + 22) {
            // executeDirectBuild runs its own empty-canvas check and closes the modal itself when
            // it succeeds.
            executeDirectBuild();
            return;
        }
    }

    /**
     * Gives the filename box first chance at the click, then checks the save and open-folder
     * buttons.
     */
    private void handleNbtExportClicks(double mouseX, double mouseY, int button) {
        if (nbtNameBox != null) {
            boolean clicked = nbtNameBox.m_6375_(mouseX, mouseY, button);
            nbtNameBox.m_93692_(clicked);
            if (clicked) return;
        }

        int startY = dialogY + 48;
        int exportBtnY = startY + 68;

        if (mouseX >= dialogX + 14 && mouseX < dialogX + 164 && mouseY >= exportBtnY && mouseY < exportBtnY + 18) {
            // A missing box or a blank trimmed name falls back to "architect_build".
            String name = nbtNameBox != null ? nbtNameBox.m_94155_().trim() : "architect_build";
            if (name.isEmpty()) { name = "architect_build"; }

            try {
                // Any exception from the export is caught and its message is shown in the footer.
                // On success, only the returned file's name is shown, not its full path.
                File file = ArchitectProjectManager.exportToStructureNbt(name, volume);
                statusMessage = I18n.m_118938_("architect.export.nbt_success", file.getName());
                statusColor = 0xFF52DE97;
            } catch (Exception e) {
                statusMessage = I18n.m_118938_("architect.export.error_prefix", e.getMessage());
                statusColor = 0xFFFF4444;
            }
            return;
        }

        // Open Exports Folder
        if (mouseX >= dialogX + 172 && mouseX < dialogX + 282 && mouseY >= exportBtnY && mouseY < exportBtnY + 18) {
            // Opens the exports directory that ArchitectProjectManager reports.
            Util.m_137581_().m_137644_(ArchitectProjectManager.getExportsDir().toFile());
        }
    }

    /**
     * Sets the anchor to the block above the block under the crosshair. When the crosshair is on
     * no block, nothing changes and no message is shown.
     */
    private void setAnchorFromLook() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            targetAnchor = ((BlockHitResult) mc.f_91077_).m_82425_().m_7494_();
            statusMessage = I18n.m_118938_("architect.export.pos_look_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Uses the player's current block position. With no player present, the method does nothing.
     */
    private void setAnchorFromPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            targetAnchor = mc.f_91074_.m_20183_();
            statusMessage = I18n.m_118938_("architect.export.pos_player_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Builds one VoxelData per voxel, storing its offset relative to targetAnchor after rotating
     * both the position and the block state by hologramRotation, and sends them all to the server
     * in a single packet.
     */
    private void executeDirectBuild() {
        if (volume.getVoxelCount() == 0) {
            statusMessage = I18n.m_118938_("architect.export.empty_canvas_err");
            statusColor = 0xFFFF4444;
            return;
        }

        // The output list is pre-sized to the number of voxels. Entries skipped below leave it
        // shorter than that.
        List<VoxelVolume.VoxelEntry> allVoxels = volume.getAllVoxels();
        List<BuildPlacementPacket.VoxelData> packetList = new ArrayList<>(allVoxels.size());

        // The size along X and Z is passed to the offset rotation, so rotated voxels stay within
        // the rotated footprint.
        int rot = hologramRotation;
        int sizeX = volume.getSizeX();
        int sizeZ = volume.getSizeZ();

        for (VoxelVolume.VoxelEntry v : allVoxels) {
            // Entries with no state, or whose state fails this check, are not sent.
            if (v.state == null || v.state.m_60795_()) continue;
            
            // Position and state below must use the same rot value, otherwise a block's facing
            // would not match its rotated position.
            BlockPos offset = HologramManager.getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
            
            // Apply block rotation property (facings/axes)
            BlockState oriented = v.state;
            // At rotation 0 the state is left unchanged. 270 maps to COUNTERCLOCKWISE_90, the same
            // as three clockwise quarter turns.
            if (rot == 90) oriented = oriented.m_60717_(Rotation.CLOCKWISE_90);
            else if (rot == 180) oriented = oriented.m_60717_(Rotation.CLOCKWISE_180);
            else if (rot == 270) oriented = oriented.m_60717_(Rotation.COUNTERCLOCKWISE_90);

            // Turns the oriented state into the string form the packet carries.
            String stateStr = BlockStateParser.m_116769_(oriented);

            // Offsets are narrowed to short, so they are stored relative to the anchor rather than
            // as absolute coordinates.
            packetList.add(new BuildPlacementPacket.VoxelData(
                    (short) offset.m_123341_(),
                    (short) offset.m_123342_(),
                    (short) offset.m_123343_(),
                    stateStr
            ));
        }

        // The anchor travels once in the packet, and each voxel carries only its offset from it.
        BuildPlacementPacket packet = new BuildPlacementPacket(targetAnchor, packetList);
        ModNetwork.sendToServer(packet);

        statusMessage = I18n.m_118938_("architect.export.build_request_sent");
        statusColor = 0xFF52DE97;
        // Closes the modal right after sending. There is no wait for any reply from the server.
        onClose.run();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // Scrolls the projection list only while that list is showing, one card (34 pixels) per
        // notch, clamped to between 0 and the content height minus 145.
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.ACTIVE_LIST) {
            int listH = dialogHeight - 100;
            int totalContentH = HologramManager.getActiveProjects().size() * 34;
            int maxScroll = Math.max(0, totalContentH - listH);
            // A positive delta scrolls up. Example: from offset 34 with 6 cards (max 59), one step
            // down gives min(59, 68) = 59.
            if (delta > 0) activeProjectsScrollOffset = Math.max(0, activeProjectsScrollOffset - 34);
            else if (delta < 0) activeProjectsScrollOffset = Math.min(maxScroll, activeProjectsScrollOffset + 34);
            return true;
        }
        // The materials list scrolls one 18-pixel row per notch, up to the content height minus
        // 161.
        if (currentTab == Tab.MATERIALS) {
            int listH = dialogHeight - 84;
            int totalContentH = materialsList.size() * 18;
            int maxScroll = Math.max(0, totalContentH - listH);
            if (delta > 0) materialScrollOffset = Math.max(0, materialScrollOffset - 18);
            else if (delta < 0) materialScrollOffset = Math.min(maxScroll, materialScrollOffset + 18);
            return true;
        }
        // Scroll events are always consumed, even on tabs that have nothing to scroll.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ESC closes the modal before any text box sees the key, so it can never be typed into a
        // field.
        if (keyCode == 256) { // ESC
            onClose.run();
            return true;
        }

        // Forward text components inputs to active text fields
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.NEW && projNameBox != null && projNameBox.m_93696_()) {
            // A key reaches the project-name box only when that form is showing and the box has
            // focus. Keys the box does not use fall through and return false.
            if (projNameBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null && nbtNameBox.m_93696_()) {
            if (nbtNameBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters follow the same tab-and-focus rule as keyPressed. Only the box on the
        // visible tab, and only if focused, receives them.
        if (currentTab == Tab.HOLOGRAM && hologramSubTab == HologramSubTab.NEW && projNameBox != null && projNameBox.m_93696_()) {
            if (projNameBox.m_5534_(codePoint, modifiers)) return true;
        }
        if (currentTab == Tab.NBT_EXPORT && nbtNameBox != null && nbtNameBox.m_93696_()) {
            if (nbtNameBox.m_5534_(codePoint, modifiers)) return true;
        }
        return false;
    }
}
