/*
 * Shows a centred dialog that copies a box of block states from the client level, either onto the
 * editable VoxelVolume or into a newly saved project. render draws a fixed layout and mouseClicked
 * hit-tests that same layout, both measured from dialogX/dialogY, which init centres, so a change
 * to one must be mirrored in the other. Clicks change shared state (the anchor, the three scan
 * sizes and two toggles), which the next render shows and the two action methods read. The import
 * path writes into the canvas, records one history action and closes through the callbacks. The
 * save path fills a separate volume, hands it to ArchitectProjectManager and stays open to report
 * the result in the status line.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Modal to scan and import blocks directly from the world.
 * Supports anchor modes (Look at block, Player Feet), scan dimensions,
 * option filters (Ignore Air), as well as Auto Resize Canvas and save to new Architect project files.
 */
public class WorldImportModal implements ArchitectModal {
    /**
     * The canvas the import writes into; it may be null, in which case the constructor keeps the
     * 16³ defaults, "fit canvas" does nothing and executeImportToCanvas returns at once.
     */
    private final VoxelVolume volume;
    private final HistoryManager historyManager;
    /**
     * Run by the close button, Escape, a click outside the dialog and a successful canvas import.
     */
    private final Runnable onClose;
    /**
     * Optional; run after a canvas import, just before onClose.
     */
    private final Runnable onStructureImported;

    /**
     * Width and height stay fixed; only the origin moves. Until init runs, the origin is (0,0),
     * and drawing and hit tests both use that corner.
     */
    private int dialogWidth = 350;
    private int dialogHeight = 245;
    private int dialogX = 0;
    private int dialogY = 0;

    // Scanning Settings
    private BlockPos targetAnchor = BlockPos.f_121853_;
    /**
     * The stepper buttons keep each size within 1..64, but sizes copied from the volume in the
     * constructor or by "fit canvas" are not clamped.
     */
    private int scanSizeX = 16;
    private int scanSizeY = 16;
    private int scanSizeZ = 16;
    private boolean ignoreAir = true;
    private boolean autoResizeCanvas = true;

    // Status
    private String statusMessage = "";
    /**
     * Message and colour for the line at the bottom of the dialog; nothing is drawn there while
     * the message is empty.
     */
    private int statusColor = 0xFFFFFFFF;

    public WorldImportModal(VoxelVolume volume, HistoryManager historyManager, Runnable onClose, Runnable onStructureImported) {
        this.volume = volume;
        this.historyManager = historyManager;
        this.onClose = onClose;
        this.onStructureImported = onStructureImported;

        // Starts the scan box at the canvas size, so by default an import matches the canvas and
        // needs no resize.
        if (volume != null) {
            this.scanSizeX = volume.getSizeX();
            this.scanSizeY = volume.getSizeY();
            this.scanSizeZ = volume.getSizeZ();
        }

        // Initialize defaults
        Minecraft mc = Minecraft.m_91087_();
        // The anchor stays at its field default only when mc.f_91074_ is null. Otherwise it is the
        // targeted block if the current hit is a BLOCK hit, or the position of mc.f_91074_.
        if (mc.f_91074_ != null) {
            if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
                this.targetAnchor = ((BlockHitResult) mc.f_91077_).m_82425_();
            } else {
                this.targetAnchor = mc.f_91074_.m_20183_();
            }
        }
    }

    @Override
    public void init(int screenWidth, int screenHeight, Font font) {
        // Integer centring; for a 854x480 screen, dialogX = (854-350)/2 = 252 and dialogY =
        // (480-245)/2 = 117.
        this.dialogX = (screenWidth - dialogWidth) / 2;
        this.dialogY = (screenHeight - dialogHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font) {
        // Dim overlay
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Modal background
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF01E2129);
        guiGraphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, 0xFF06B6D4);

        // Header
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, 0xF5181A20);
        guiGraphics.m_280509_(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, 0xFF2F3440);
        
        // When the lookup gives back the key unchanged, the built-in English title is used
        // instead.
        String title = I18n.m_118938_("architect.world_import.title");
        if (title.equals("architect.world_import.title")) {
            title = "📥 Import Structure from World";
        }
        guiGraphics.m_280056_(font, title, dialogX + 10, dialogY + 7, 0xFF93C5FD, false);

        // Close button
        int closeX = dialogX + dialogWidth - 18;
        // The close glyph sits at dialogX+332; its hover box is 13x13 and matches the hit test in
        // mouseClicked.
        int closeY = dialogY + 5;
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.m_280056_(font, "✕", closeX, closeY, closeHover ? 0xFFFF7700 : 0xFF848E9F, false);

        // Subtitle description
        int startY = dialogY + 30;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(dialogX + 14, startY, 0);
        guiGraphics.m_280168_().m_85841_(0.72f, 0.72f, 1f);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.world_import.desc1"), 0, 0, 0xFFCAD2DE, false);
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.world_import.desc2"), 0, 10, 0xFF52DE97, false);
        guiGraphics.m_280168_().m_85849_();

        // Anchor coordinates and setters
        int row1Y = startY + 22;
        // The localized label is joined into the format string, so a literal % in the translation
        // would be read as a format directive.
        String coordStr = String.format(I18n.m_118938_("architect.world_import.anchor") + ": X: %d  Y: %d  Z: %d", targetAnchor.m_123341_(), targetAnchor.m_123342_(), targetAnchor.m_123343_());
        guiGraphics.m_280056_(font, coordStr, dialogX + 14, row1Y, 0xFF06B6D4, false);

        // Row 1 buttons (Set from looking / Set from player)
        renderButton(guiGraphics, dialogX + 14, row1Y + 14, 110, 16, "🎯 " + I18n.m_118938_("architect.world_import.from_look"), mouseX, mouseY, font, 0xFF0077B6);
        // Row 1 buttons cover y from row1Y+14 to row1Y+30, which is dialogY+66..82 with the
        // default height.
        renderButton(guiGraphics, dialogX + 128, row1Y + 14, 110, 16, "👟 " + I18n.m_118938_("architect.world_import.from_player"), mouseX, mouseY, font, 0xFF1D3557);

        // Dimensions selectors
        int row2Y = row1Y + 36;
        guiGraphics.m_280056_(font, I18n.m_118938_("architect.world_import.dimensions") + ":", dialogX + 14, row2Y + 4, 0xFFE2E8F0, false);

        // X Size
        renderSizeControl(guiGraphics, dialogX + 80, row2Y, "X", scanSizeX, mouseX, mouseY, font);
        // Y Size
        renderSizeControl(guiGraphics, dialogX + 160, row2Y, "Y", scanSizeY, mouseX, mouseY, font);
        // Z Size
        renderSizeControl(guiGraphics, dialogX + 240, row2Y, "Z", scanSizeZ, mouseX, mouseY, font);

        // Presets
        int row3Y = row2Y + 24;
        // A preset is highlighted only when all three sizes equal it, so 16x16x24 lights none of
        // them.
        renderButton(guiGraphics, dialogX + 14, row3Y, 60, 16, "16³", mouseX, mouseY, font, (scanSizeX == 16 && scanSizeY == 16 && scanSizeZ == 16) ? 0xFF0077B6 : 0xFF1E293B);
        renderButton(guiGraphics, dialogX + 78, row3Y, 60, 16, "24³", mouseX, mouseY, font, (scanSizeX == 24 && scanSizeY == 24 && scanSizeZ == 24) ? 0xFF0077B6 : 0xFF1E293B);
        renderButton(guiGraphics, dialogX + 142, row3Y, 60, 16, "32³", mouseX, mouseY, font, (scanSizeX == 32 && scanSizeY == 32 && scanSizeZ == 32) ? 0xFF0077B6 : 0xFF1E293B);
        renderButton(guiGraphics, dialogX + 206, row3Y, 110, 16, I18n.m_118938_("architect.world_import.fit_canvas"), mouseX, mouseY, font, 0xFF2B3A67);

        // Options
        int row4Y = row3Y + 22;
        String ignoreText = ignoreAir ? "✔ " + I18n.m_118938_("architect.world_import.ignore_air") : "✕ " + I18n.m_118938_("architect.world_import.copy_all");
        renderButton(guiGraphics, dialogX + 14, row4Y, 150, 16, ignoreText, mouseX, mouseY, font, ignoreAir ? 0xFF1D3557 : 0xFF2A2E3D);

        String resizeText = autoResizeCanvas ? "✔ " + I18n.m_118938_("architect.world_import.auto_resize") : "✕ " + I18n.m_118938_("architect.world_import.auto_resize");
        renderButton(guiGraphics, dialogX + 170, row4Y, 150, 16, resizeText, mouseX, mouseY, font, autoResizeCanvas ? 0xFF1D3557 : 0xFF2A2E3D);

        // Footer Buttons
        int actY = dialogY + dialogHeight - 42;
        int btn1W = 180;
        // 350 - 180 - 34 = 136, so the second button spans dialogX+200..336 and leaves the same 14
        // px margin on the right as on the left.
        int btn2W = dialogWidth - btn1W - 34;

        // Action: Import Directly onto Canvas
        renderButton(guiGraphics, dialogX + 14, actY, btn1W, 20, "📥 " + I18n.m_118938_("architect.world_import.btn_import"), mouseX, mouseY, font, 0xFF00A86B);
        // Action: Save to New Project
        renderButton(guiGraphics, dialogX + 14 + btn1W + 6, actY, btn2W, 20, "💾 " + I18n.m_118938_("architect.world_import.btn_save"), mouseX, mouseY, font, 0xFF0077B6);

        // Draw status message
        if (!statusMessage.isEmpty()) {
            // The status line is drawn at dialogY+231, below the action buttons at
            // dialogY+203..223.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(dialogX + 14, dialogY + dialogHeight - 14, 0);
            guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            guiGraphics.m_280056_(font, statusMessage, 0, 0, statusColor, false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * Minus sits at x+14..x+30 and plus at x+50..x+66. With x = dialogX+80 that gives 94..110 and
     * 130..146, the ranges mouseClicked tests for X; Y and Z are offset by 80 and 160.
     */
    private void renderSizeControl(GuiGraphics guiGraphics, int x, int y, String label, int value, int mouseX, int mouseY, Font font) {
        guiGraphics.m_280056_(font, label + ":", x, y + 4, 0xFF848E9F, false);
        // Minus
        renderButton(guiGraphics, x + 14, y, 16, 16, "-", mouseX, mouseY, font, 0xFF1E293B);
        // Value
        guiGraphics.m_280137_(font, String.valueOf(value), x + 40, y + 4, 0xFF93C5FD);
        // Plus
        renderButton(guiGraphics, x + 50, y, 16, 16, "+", mouseX, mouseY, font, 0xFF1E293B);
    }

    private void renderButton(GuiGraphics guiGraphics, int x, int y, int w, int h, String text, int mouseX, int mouseY, Font font, int bgColor) {
        // Hover uses half-open bounds, so a w-wide button covers exactly w pixels, the same bounds
        // as the click tests.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bgFill = hover ? lightenColor(bgColor) : bgColor;
        guiGraphics.m_280509_(x, y, x + w, y + h, bgFill);
        guiGraphics.m_280637_(x, y, w, h, hover ? 0xFF00E5FF : 0xFF2F3440);

        guiGraphics.m_280168_().m_85836_();
        // The text is drawn at 0.75 scale, so its width is scaled before centring. For a 60 px
        // button holding text 40 px wide, textW = 30 and tx = x + 15.
        float textW = font.m_92895_(text) * 0.75f;
        float tx = x + (w - textW) / 2f;
        // For h = 16 this gives y + 4.5; for the 20 px action buttons, y + 6.5.
        float ty = y + (h - 7) / 2f;
        guiGraphics.m_280168_().m_252880_(tx, ty, 0);
        guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        guiGraphics.m_280056_(font, text, 0, 0, 0xFFFFFFFF, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Adds 30 to each colour channel, capped at 255, and keeps alpha. For example, 0xFF0077B6
     * becomes 0xFF1E95D4. Masking after the shift removes the sign bits an arithmetic shift brings
     * in for opaque colours.
     */
    private int lightenColor(int col) {
        int a = (col >> 24) & 0xFF;
        int r = Math.min(255, ((col >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((col >> 8) & 0xFF) + 30);
        int b = Math.min(255, (col & 0xFF) + 30);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Any mouse button is handled the same way. The tests run in order and the first match
     * returns, so the close box wins over everything else.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Close
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // These offsets repeat the ones in render; if the layout changes there, this must change
        // with it.
        int startY = dialogY + 30;
        int row1Y = startY + 22;

        // Set anchor from looking
        if (mouseX >= dialogX + 14 && mouseX < dialogX + 124 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromLook();
            return true;
        }

        // Set anchor from player
        if (mouseX >= dialogX + 128 && mouseX < dialogX + 238 && mouseY >= row1Y + 14 && mouseY < row1Y + 30) {
            setAnchorFromPlayer();
            return true;
        }

        // Dimensions steppers
        int row2Y = row1Y + 36;
        // All six steppers share one row band, so only the x range decides which size changes and
        // in which direction.
        if (mouseY >= row2Y && mouseY < row2Y + 16) {
            // X Control
            if (mouseX >= dialogX + 94 && mouseX < dialogX + 110) { scanSizeX = Math.max(1, scanSizeX - 1); return true; }
            if (mouseX >= dialogX + 130 && mouseX < dialogX + 146) { scanSizeX = Math.min(64, scanSizeX + 1); return true; }
            // Y Control
            if (mouseX >= dialogX + 174 && mouseX < dialogX + 190) { scanSizeY = Math.max(1, scanSizeY - 1); return true; }
            if (mouseX >= dialogX + 210 && mouseX < dialogX + 226) { scanSizeY = Math.min(64, scanSizeY + 1); return true; }
            // Z Control
            if (mouseX >= dialogX + 254 && mouseX < dialogX + 270) { scanSizeZ = Math.max(1, scanSizeZ - 1); return true; }
            if (mouseX >= dialogX + 290 && mouseX < dialogX + 306) { scanSizeZ = Math.min(64, scanSizeZ + 1); return true; }
        }

        // Presets Buttons
        int row3Y = row2Y + 24;
        if (mouseY >= row3Y && mouseY < row3Y + 16) {
            if (mouseX >= dialogX + 14 && mouseX < dialogX + 74) { scanSizeX = 16; scanSizeY = 16; scanSizeZ = 16; return true; }
            if (mouseX >= dialogX + 78 && mouseX < dialogX + 138) { scanSizeX = 24; scanSizeY = 24; scanSizeZ = 24; return true; }
            if (mouseX >= dialogX + 142 && mouseX < dialogX + 202) { scanSizeX = 32; scanSizeY = 32; scanSizeZ = 32; return true; }
            // This 110 px button spans dialogX+206..316. Without a volume, the click is still
            // consumed but nothing changes.
            if (mouseX >= dialogX + 206 && mouseX < dialogX + 316) {
                // Fit current canvas size
                if (volume != null) {
                    scanSizeX = volume.getSizeX();
                    scanSizeY = volume.getSizeY();
                    scanSizeZ = volume.getSizeZ();
                }
                return true;
            }
        }

        // Toggles
        int row4Y = row3Y + 22;
        // Both toggles only flip a flag; the flags are read when an action runs.
        if (mouseY >= row4Y && mouseY < row4Y + 16) {
            if (mouseX >= dialogX + 14 && mouseX < dialogX + 164) { ignoreAir = !ignoreAir; return true; }
            if (mouseX >= dialogX + 170 && mouseX < dialogX + 320) { autoResizeCanvas = !autoResizeCanvas; return true; }
        }

        // Action buttons
        int actY = dialogY + dialogHeight - 42;
        int btn1W = 180;
        int btn2W = dialogWidth - btn1W - 34;

        if (mouseX >= dialogX + 14 && mouseX < dialogX + 14 + btn1W && mouseY >= actY && mouseY < actY + 20) {
            executeImportToCanvas();
            return true;
        }

        // The right edge dialogX+dialogWidth-14 equals dialogX+14+btn1W+6+btn2W, so this test
        // matches the drawn button.
        if (mouseX >= dialogX + 14 + btn1W + 6 && mouseX < dialogX + dialogWidth - 14 && mouseY >= actY && mouseY < actY + 20) {
            executeSaveAsNewProject();
            return true;
        }

        // Clicks inside the dialog are consumed; clicks outside close it
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }
        onClose.run();
        return true;
    }

    /**
     * If the current hit is not a block, neither the anchor nor the status changes, so the click
     * gives no feedback.
     */
    private void setAnchorFromLook() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            this.targetAnchor = ((BlockHitResult) mc.f_91077_).m_82425_();
            statusMessage = I18n.m_118938_("architect.world_import.anchor_look_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Has no effect while mc.f_91074_ is null.
     */
    private void setAnchorFromPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            this.targetAnchor = mc.f_91074_.m_20183_();
            statusMessage = I18n.m_118938_("architect.world_import.anchor_player_set");
            statusColor = 0xFF90E0EF;
        }
    }

    /**
     * Without a level or a volume, this returns silently and the dialog stays open.
     */
    private void executeImportToCanvas() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || volume == null) return;

        // 1. Auto resize canvas if opted
        if (autoResizeCanvas && (volume.getSizeX() != scanSizeX || volume.getSizeY() != scanSizeY || volume.getSizeZ() != scanSizeZ)) {
            volume.resize(scanSizeX, scanSizeY, scanSizeZ);
            if (historyManager != null) {
                historyManager.clear();
            }
        }

        // 2. Scan world and write directly to canvas
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("World Import");
        int importedCount = 0;

        for (int x = 0; x < scanSizeX; x++) {
            for (int y = 0; y < scanSizeY; y++) {
                for (int z = 0; z < scanSizeZ; z++) {
                    if (volume.isInside(x, y, z)) {
                        BlockPos worldPos = targetAnchor.m_7918_(x, y, z);
                        BlockState worldState = level.m_8055_(worldPos);

                        // States for which m_60795_ is true are skipped when ignoreAir is set.
                        // Otherwise they overwrite the canvas and are recorded in the action, but
                        // they are not counted.
                        if (worldState.m_60795_() && ignoreAir) continue;

                        BlockState oldState = volume.getBlock(x, y, z);
                        volume.setBlock(x, y, z, worldState);
                        action.addDelta(x, y, z, oldState, worldState);
                        if (!worldState.m_60795_()) importedCount++;
                    }
                }
            }
        }

        // The action is pushed even when it holds no deltas. Without a history manager, the canvas
        // is still changed but nothing is recorded.
        if (historyManager != null) {
            historyManager.pushAction(action);
        }

        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_12496_, 0.6f, 1.2f);
            mc.f_91074_.m_5661_(Component.m_237113_(I18n.m_118938_("architect.world_import.imported_chat", importedCount)), true);
        }

        // The imported callback runs before onClose, while the modal is still open.
        if (onStructureImported != null) {
            onStructureImported.run();
        }
        onClose.run();
    }

    /**
     * Works without the canvas. The scan box is copied into a fresh volume of the scan size, and
     * the canvas is neither read nor changed.
     */
    private void executeSaveAsNewProject() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        // Scanned dimensions volume
        VoxelVolume tempVolume = new VoxelVolume(scanSizeX, scanSizeY, scanSizeZ);
        int count = 0;

        for (int x = 0; x < scanSizeX; x++) {
            for (int y = 0; y < scanSizeY; y++) {
                for (int z = 0; z < scanSizeZ; z++) {
                    BlockPos worldPos = targetAnchor.m_7918_(x, y, z);
                    BlockState worldState = level.m_8055_(worldPos);
                    // Here cells for which m_60795_ is true are always left out, whatever
                    // ignoreAir says; the toggle affects only canvas imports.
                    if (!worldState.m_60795_()) {
                        tempVolume.setBlock(x, y, z, worldState);
                        count++;
                    }
                }
            }
        }

        // An empty scan saves nothing and leaves the dialog open with an error line.
        if (count == 0) {
            statusMessage = I18n.m_118938_("architect.world_import.empty_err");
            statusColor = 0xFFFF4444;
            return;
        }

        // The project name has one-second resolution, so two saves in the same second get the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String projName = "world_capture_" + timeStamp;

        boolean saved = ArchitectProjectManager.saveProject(projName, tempVolume);
        // The dialog stays open after both success and failure, so the result is shown on the
        // status line; on success the chat line also gives the block count.
        if (saved) {
            statusMessage = "✔ " + I18n.m_118938_("architect.world_import.saved_success") + ": " + projName;
            statusColor = 0xFF52DE97;
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5496_(SoundEvents.f_12496_, 0.6f, 1.2f);
                mc.f_91074_.m_5661_(Component.m_237113_(I18n.m_118938_("architect.world_import.saved_chat", projName, count)), false);
            }
        } else {
            statusMessage = "✕ " + I18n.m_118938_("architect.world_import.save_fail");
            statusColor = 0xFFFF4444;
        }
    }

    /**
     * Returns true so scrolling never reaches the screen under the modal.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled; every other key returns false and is passed on.
        if (keyCode == 256) { // GLFW escape key
            onClose.run();
            return true;
        }
        return false;
    }

    /**
     * Takes no text input, so every typed character is left to the caller.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }
}
