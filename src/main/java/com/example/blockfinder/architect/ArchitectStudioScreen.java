/*
 * Runs a voxel editor: a 3D diorama viewport over a shared VoxelVolume, framed by a top action
 * ribbon, a left tool column, a bottom palette dock and a status bar. Each frame, the render
 * method raycasts the cursor into the volume and stores the result in currentHit. The click, drag
 * and release handlers then use that stored hit to place blocks, drive selection marquees or
 * sample blocks. Input goes through layers in a fixed priority: an open modal takes every event,
 * then the flyout menu, the CAD transform bar, the palette dock, the widgets and finally the
 * viewport. Edits go through ToolManager, CadSelectionManager and HistoryManager, and the volume
 * is auto-saved on a timer and when the screen closes.
 */
package com.example.blockfinder.architect;

import com.example.blockfinder.architect.engine.ArchitectRenderer;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;
import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.architect.ui.ArchitectModal;
import com.example.blockfinder.architect.ui.CadIconButton;
import com.example.blockfinder.architect.ui.MultiPaletteDock;
import com.example.blockfinder.architect.ui.PalettePickerModal;
import com.example.blockfinder.architect.ui.ProjectManagerModal;
import com.example.blockfinder.architect.ui.ToolFlyoutMenu;
import com.example.blockfinder.architect.ui.WorldExportModal;
import com.example.blockfinder.architect.ui.WorldImportModal;
import com.example.blockfinder.screen.BlockFinderScreen;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * The volume field is static, so the canvas and its contents outlive any single screen instance
 * and reappear when the screen is opened again. The tool, history, palette, selection and flyout
 * objects are instance fields, so they start fresh with each new screen.
 */
public class ArchitectStudioScreen extends Screen {
    
    /**
     * Layout bands in pixels. The viewport runs from the top bar down to f_96544_ minus
     * DOCK_HEIGHT plus STATUS_BAR_HEIGHT (47). For f_96544_ of 240, the viewport ends at 193, the
     * dock covers 193 to 227 and the status bar 227 to 240.
     */
    private static final int TOP_BAR_HEIGHT = 22;
    private static final int DOCK_HEIGHT = 34;
    private static final int STATUS_BAR_HEIGHT = 13;
    
    // Core architectural matrices
    private static VoxelVolume volume = new VoxelVolume(16, 16, 16);
    /**
     * Tool and selection calls all receive the shared volume together with this historyManager, so
     * those calls have the history they need to record their changes for undo.
     */
    private final ToolManager toolManager = new ToolManager();
    private final HistoryManager historyManager = new HistoryManager();
    private final MultiPaletteDock paletteDock = new MultiPaletteDock();
    
    // Selection/Clipboard manager
    private final CadSelectionManager selectionManager = new CadSelectionManager();
    /**
     * One flyout instance serves both the select-mode menu and the colour-mode menu. Asking to
     * open either one while any flyout is open just closes it.
     */
    private final ToolFlyoutMenu flyoutMenu = new ToolFlyoutMenu();

    // Dragging tracking fields
    private int lastPlacedX = -1;
    /**
     * Last cell placed during the current left press, with -1 as the sentinel that release
     * restores. Pencil drags compare against it and lastDragPlaceTime, so holding the cursor on
     * one cell does not place there again and again.
     */
    private int lastPlacedY = -1;
    private int lastPlacedZ = -1;
    private long lastDragPlaceTime = 0;
    
    // Interactive orbital diorama axes
    private float dioramaYaw = -45.0f;
    /**
     * Camera state shared by rendering, raycasting and the 2D marquee transform. Pitch is clamped
     * to -85..85 while dragging and zoom to 0.35..3.5 while scrolling; yaw has no bounds.
     */
    private float dioramaPitch = 30.0f;
    private float dioramaZoom = 1.0f;
    private float dioramaPanX = 0.0f;
    private float dioramaPanY = -15.0f;
    
    // Interactive mouse state
    private boolean isLeftDown = false;
    /**
     * Press positions for each button feed the drag thresholds (3 px for right, 4 px for middle).
     * Those thresholds decide whether a release still counts as a click.
     */
    private double leftStartX = 0;
    private double leftStartY = 0;
    private boolean hasLeftDragged = false;
    
    private boolean isRightDown = false;
    private double rightStartX = 0;
    private double rightStartY = 0;
    private boolean hasRightDragged = false;
    
    private boolean isMiddleDown = false;
    private double middleStartX = 0;
    private double middleStartY = 0;
    private boolean hasMiddleDragged = false;

    private boolean isOrbiting = false;
    private boolean isPanning = false;
    /**
     * The previous drag position. Orbit and pan apply the difference from it, so every viewport
     * press seeds it first.
     */
    private double lastMouseX = 0.0;
    private double lastMouseY = 0.0;
    
    private boolean showGrid = true;
    /**
     * Height of the working grid plane. It stays between 0 and the volume height minus 1, and it
     * resets to 0 when the volume is resized, replaced or imported. Both the raycaster and the
     * renderer receive it.
     */
    private int gridElevationY = 0;
    /**
     * Result of the latest raycast. It is refreshed once per frame in m_88315_ and reused by every
     * input handler, and it is forced to a miss while a modal is open.
     */
    private VoxelHitResult currentHit = VoxelHitResult.miss();
    
    // Tool grid & widgets
    private final List<CadIconButton> toolButtons = new ArrayList<>();
    /**
     * toolButtons holds one button per VoxelTool in values() order, and updateToolActiveStates
     * depends on that index match. The named buttons are kept as fields so updateModeButtons can
     * relabel them after a mode changes.
     */
    private CadIconButton btnProjects;
    private CadIconButton btnImportWorld;
    private CadIconButton btnExportWorld;
    private CadIconButton btnUndo;
    private CadIconButton btnRedo;
    private CadIconButton btnClear;
    private CadIconButton btnGrid;
    private CadIconButton btnBlockWireframe;
    private CadIconButton btnDim;
    private CadIconButton btnGridY;
    private CadIconButton btnOrientation;
    private CadIconButton btnBrushScope;
    private CadIconButton btnColorMode;
    private boolean blockWireframe = false;
    /**
     * World game time of the last auto-save check. Because it starts at 0, the first tick at which
     * game time exceeds 1200 triggers a check right away.
     */
    private long lastAutoSaveTick = 0;
    
    // Modals
    private ArchitectModal activeModal = null;
    
    /**
     * Only the title is set here; widgets are built later by initUiComponents, which m_7856_
     * calls.
     */
    public ArchitectStudioScreen() {
        super(Component.m_237115_("gui.architect.title"));
    }
    
    @Override
    protected void m_7856_() {
        // The open-picker callback is wired to the dock on every call, and the widgets are rebuilt
        // from scratch after super returns.
        super.m_7856_();
        
        paletteDock.setOnOpenPicker(this::openPalettePickerModal);
        
        initUiComponents();
        
        // activeModal is a field, so a modal stays open across a re-init. Calling init on it again
        // lets it lay itself out against the new f_96543_ and f_96544_.
        if (activeModal != null) {
            activeModal.init(this.f_96543_, this.f_96544_, this.f_96547_);
        }
    }
    
    /**
     * The dock calls this with the slot whose picker was requested. The chosen name and blocks are
     * written back into that slot, and the close callback drops the modal so input returns to the
     * editor.
     */
    private void openPalettePickerModal(int slotIndex) {
        activeModal = new PalettePickerModal(
                slotIndex,
                (slot, name, blocks) -> paletteDock.setSlotPalette(slot, name, blocks),
                () -> activeModal = null
        );
        activeModal.init(this.f_96543_, this.f_96544_, this.f_96547_);
    }
    
    /**
     * This modal works on the shared volume directly. Its first callback clears the selection
     * while history still exists, then empties history so undo cannot reach into the earlier
     * canvas, resets the grid plane and relabels the mode buttons.
     */
    private void openProjectManagerModal() {
        activeModal = new ProjectManagerModal(
                volume,
                () -> {
                    selectionManager.clearSelection(volume, historyManager);
                    historyManager.clear();
                    gridElevationY = 0;
                    updateModeButtons();
                },
                () -> activeModal = null
        );
        activeModal.init(this.f_96543_, this.f_96544_, this.f_96547_);
    }
    
    /**
     * Unlike the project modal, this one receives historyManager, and its follow-up callback does
     * not clear history. The close callback comes first in the argument order; the second clears
     * the selection and resets the grid plane.
     */
    private void openWorldImportModal() {
        activeModal = new WorldImportModal(
                volume,
                historyManager,
                () -> activeModal = null,
                () -> {
                    selectionManager.clearSelection(volume, historyManager);
                    gridElevationY = 0;
                    updateModeButtons();
                }
        );
        activeModal.init(this.f_96543_, this.f_96544_, this.f_96547_);
    }

    /**
     * Receives only the volume and a close callback, so nothing on the screen needs resetting
     * after an export.
     */
    private void openWorldExportModal() {
        activeModal = new WorldExportModal(
                volume,
                () -> activeModal = null
        );
        activeModal.init(this.f_96543_, this.f_96544_, this.f_96547_);
    }

    /**
     * Compact layouts show only the rotation glyph and leave the details to the dynamic tooltip.
     * The full form appends the orientation display for the active palette block.
     */
    private String getOrientationLabel(boolean isCompact) {
        BlockOrientationManager orientMgr = BlockOrientationManager.getInstance();
        BlockState activeBlock = paletteDock.getActiveBlockState();
        String disp = orientMgr.getOrientationDisplay(activeBlock);
        if (isCompact) {
            return "↻";
        } else {
            return "↻ " + disp;
        }
    }

    /**
     * Built on every hover through setDynamicTooltip, so it always reflects the current block and
     * orientation. A blank line separates the status line from the three key hints.
     */
    private List<Component> getOrientationTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_("§6" + I18n.m_118938_("architect.gui.orientation_title")));
        BlockOrientationManager orientMgr = BlockOrientationManager.getInstance();
        BlockState activeBlock = paletteDock.getActiveBlockState();
        String disp = orientMgr.getOrientationDisplay(activeBlock);
        lines.add(Component.m_237113_(I18n.m_118938_("architect.color.mode.active", disp)));
        lines.add(Component.m_237113_(""));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.orientation.tooltip_rotate")));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.orientation.tooltip_flip")));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.orientation.hotkey_hint")));
        return lines;
    }

    /**
     * The glyph only tells SURFACE apart from every other scope; the full label adds the scope's
     * own text.
     */
    private String getBrushScopeLabel(boolean isCompact) {
        if (isCompact) {
            return toolManager.getBrushScope() == ToolManager.BrushScope.SURFACE ? "▤" : "🖌";
        } else {
            return (toolManager.getBrushScope() == ToolManager.BrushScope.SURFACE ? "▤ " : "🖌 ") + toolManager.getBrushScope().getLabel();
        }
    }

    /**
     * Any mode not named in the switch, SINGLE included, falls back to the palette glyph. The
     * colour-mode flyout uses the same glyph for each mode.
     */
    private String getColorModeLabel(boolean isCompact) {
        String icon;
        switch (toolManager.getBrushColorMode()) {
            case RANDOM: icon = "🎲"; break;
            case GRADIENT: icon = "🌈"; break;
            case NATURAL: icon = "🌿"; break;
            default: icon = "🎨"; break;
        }
        if (isCompact) {
            return icon;
        } else {
            return icon + " " + toolManager.getBrushColorMode().getLabel();
        }
    }

    /**
     * Regenerated on each hover. The title uses the same formatting prefix as the other tooltips,
     * and the mode description is shown in a dimmer style beneath the active line.
     */
    private List<Component> getColorModeTooltip() {
        List<Component> lines = new ArrayList<>();
        ToolManager.BrushColorMode mode = toolManager.getBrushColorMode();
        lines.add(Component.m_237113_("§6" + I18n.m_118938_("architect.brush.colormode.title")));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.color.mode.active", mode.getLabel())));
        lines.add(Component.m_237113_("§7" + mode.getDesc()));
        lines.add(Component.m_237113_(""));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.color.mode.tooltip_cycle")));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.color.mode.tooltip_menu")));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.color.mode.hotkey")));
        return lines;
    }

    private List<Component> getBrushScopeTooltip() {
        List<Component> lines = new ArrayList<>();
        ToolManager.BrushScope scope = toolManager.getBrushScope();
        lines.add(Component.m_237113_("§6" + I18n.m_118938_("architect.brush.scope.title")));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.brush.scope.active", scope.getLabel())));
        lines.add(Component.m_237113_("§7" + scope.getDesc()));
        lines.add(Component.m_237113_(""));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.brush.scope.tooltip_cycle")));
        lines.add(Component.m_237113_(I18n.m_118938_("architect.brush.scope.hotkey")));
        return lines;
    }

    /**
     * Works as a toggle: if any flyout is open, this call closes it instead of rebuilding it. Each
     * option uses the enum name as its id and passes whether it is the current mode. Its action
     * sets the mode, relabels the buttons and closes the menu.
     */
    private void toggleColorModeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.BrushColorMode mode : ToolManager.BrushColorMode.values()) {
            String icon = "";
            switch (mode) {
                case RANDOM: icon = "🎲"; break;
                case GRADIENT: icon = "🌈"; break;
                case NATURAL: icon = "🌿"; break;
                case SINGLE: icon = "🎨"; break;
            }
            options.add(new ToolFlyoutMenu.FlyoutOption(
                mode.name(), icon, mode.getLabel() + " (" + mode.getDesc() + ")", 
                toolManager.getBrushColorMode() == mode, 
                () -> {
                    toolManager.setBrushColorMode(mode);
                    updateModeButtons();
                    flyoutMenu.close();
                }
            ));
        }
        flyoutMenu.open(anchorX, anchorY, I18n.m_118938_("architect.brush.colormode.title"), options);
    }

    /**
     * Relabels the mode buttons from the current state. The null checks cover calls made before
     * initUiComponents has created the buttons. The 560 compact threshold matches the one in
     * initUiComponents, so labels stay in the same width class as the buttons built for them.
     */
    private void updateModeButtons() {
        boolean isCompact = this.f_96543_ < 560;
        if (btnGridY != null) {
            btnGridY.m_93666_(Component.m_237113_("Y:" + gridElevationY));
        }
        if (btnOrientation != null) {
            btnOrientation.m_93666_(Component.m_237113_(getOrientationLabel(isCompact)));
        }
        if (btnBrushScope != null) {
            btnBrushScope.m_93666_(Component.m_237113_(getBrushScopeLabel(isCompact)));
        }
        if (btnColorMode != null) {
            btnColorMode.m_93666_(Component.m_237113_(getColorModeLabel(isCompact)));
        }
        if (btnBlockWireframe != null) {
            String wireText = blockWireframe ? (isCompact ? "▦" : I18n.m_118938_("architect.gui.wireframe_lines")) : (isCompact ? "⬜" : I18n.m_118938_("architect.gui.wireframe_smooth"));
            btnBlockWireframe.m_93666_(Component.m_237113_(wireText));
            btnBlockWireframe.setActiveState(blockWireframe);
        }
    }

    /**
     * Lists the three selection modes. Picking one only changes the mode and closes the menu; any
     * existing selection is left as it is.
     */
    private void toggleSelectFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        options.add(new ToolFlyoutMenu.FlyoutOption(
            "box_3d", CadSelectionManager.SelectMode.BOX_3D.icon, CadSelectionManager.SelectMode.BOX_3D.getLabel(),
            selectionManager.getSelectMode() == CadSelectionManager.SelectMode.BOX_3D,
            () -> {
                selectionManager.setSelectMode(CadSelectionManager.SelectMode.BOX_3D);
                flyoutMenu.close();
            }
        ));
        options.add(new ToolFlyoutMenu.FlyoutOption(
            "visible_2d", CadSelectionManager.SelectMode.VISIBLE_2D.icon, CadSelectionManager.SelectMode.VISIBLE_2D.getLabel(),
            selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D,
            () -> {
                selectionManager.setSelectMode(CadSelectionManager.SelectMode.VISIBLE_2D);
                flyoutMenu.close();
            }
        ));
        options.add(new ToolFlyoutMenu.FlyoutOption(
            "xray_2d", CadSelectionManager.SelectMode.XRAY_2D.icon, CadSelectionManager.SelectMode.XRAY_2D.getLabel(),
            selectionManager.getSelectMode() == CadSelectionManager.SelectMode.XRAY_2D,
            () -> {
                selectionManager.setSelectMode(CadSelectionManager.SelectMode.XRAY_2D);
                flyoutMenu.close();
            }
        ));
        flyoutMenu.open(anchorX, anchorY, I18n.m_118938_("architect.select.mode_title"), options);
    }
    
    /**
     * Rebuilds every widget from current width and state. It runs on init and again after a canvas
     * resize, so all positions and labels are derived fresh each time.
     */
    private void initUiComponents() {
        toolButtons.clear();
        
        // Clear any previously registered vanilla widgets to prevent duplicate registration and widget overlap clutter on resize
        this.m_169413_();
        
        // 1. Left Sidebar Tool Icons
        int toolX = 5;
        // Tools stack downward from just below the top bar, 23 px apart: the first at y 28, the
        // second at 51, the third at 74.
        int toolStartY = TOP_BAR_HEIGHT + 6;
        int btnSize = 20;
        int toolGap = 3;
        
        // One button per VoxelTool in declaration order. The tooltip is the translated tool name
        // with its default hotkey in brackets.
        for (VoxelTool tool : VoxelTool.values()) {
            Component tooltip = Component.m_237115_(tool.getTranslationKey())
                    .m_130946_(" [" + tool.getDefaultHotkey() + "]");
                    
            CadIconButton btn = new CadIconButton(toolX, toolStartY, btnSize, btnSize, tool.getGlyph(), tooltip, clicked -> {
                // If SELECT is already active, a click toggles its flyout. Otherwise the click
                // switches to SELECT, relights the tool buttons and opens the flyout beside the
                // button, 2 px to its right.
                if (tool == VoxelTool.SELECT) {
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                        // Already active -> open flyout menu
                        toggleSelectFlyout(clicked.m_252754_() + clicked.m_5711_() + 2, clicked.m_252907_());
                    } else {
                        toolManager.setActiveTool(VoxelTool.SELECT);
                        updateToolActiveStates();
                        // Automatically open flyout menu on switch to Select tool
                        toggleSelectFlyout(clicked.m_252754_() + clicked.m_5711_() + 2, clicked.m_252907_());
                    }
                } else {
                    // Leaving the select tool commits the current selection
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                        selectionManager.commit(volume, historyManager);
                    }
                    flyoutMenu.close();
                    toolManager.setActiveTool(tool);
                    updateToolActiveStates();
                }
            });
            // Right-click opens the select flyout without changing tools; every other tool ignores
            // a right-click.
            btn.setOnRightClick(clicked -> {
                if (tool == VoxelTool.SELECT) {
                    toggleSelectFlyout(clicked.m_252754_() + clicked.m_5711_() + 2, clicked.m_252907_());
                }
            });
            
            // Lights the tool that is active at rebuild time, so a resize keeps the right button
            // highlighted.
            btn.setActiveState(toolManager.getActiveTool() == tool);
            toolButtons.add(btn);
            this.m_142416_(btn);
            
            toolStartY += btnSize + toolGap;
        }
        
        // 2. Top Bar Action Icons
        int topBarY = 2;
        int actBtnSize = 18;
        
        // Responsive Layout Sizing: check if window width is compact (< 560px)
        boolean isCompact = this.f_96543_ < 560;
        
        // Buttons flow left to right from x 96. Each advances curX by its width plus a 2 px gap,
        // or 6 px at the end of a group. Non-compact: projects at 96 (44 wide), import at 142,
        // export at 182, undo at 232. Compact: 96, 116, 136, then undo at 160.
        int curX = 96; // Leave generous space next to the "3D ARCHITECT" branding text
        
        btnProjects = new CadIconButton(curX, topBarY, isCompact ? 18 : 44, actBtnSize, isCompact ? "📁" : "📁 " + I18n.m_118938_("architect.gui.projects"), Component.m_237113_(I18n.m_118938_("architect.gui.projects_tooltip")), clicked -> {
            openProjectManagerModal();
        });
        curX += btnProjects.m_5711_() + 2;

        btnImportWorld = new CadIconButton(curX, topBarY, isCompact ? 18 : 38, actBtnSize, isCompact ? "📥" : "📥 " + I18n.m_118938_("architect.gui.import_world"), Component.m_237113_(I18n.m_118938_("architect.gui.import_world_tooltip")), clicked -> {
            openWorldImportModal();
        });
        curX += btnImportWorld.m_5711_() + 2;

        btnExportWorld = new CadIconButton(curX, topBarY, isCompact ? 18 : 44, actBtnSize, isCompact ? "⚡" : "⚡ " + I18n.m_118938_("architect.gui.export_world"), Component.m_237113_(I18n.m_118938_("architect.gui.export_world_tooltip")), clicked -> {
            openWorldExportModal();
        });
        curX += btnExportWorld.m_5711_() + 6;

        btnUndo = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "\u2b8c", Component.m_237113_(I18n.m_118938_("architect.gui.undo_tooltip")), clicked -> {
            historyManager.undo(volume);
        });
        curX += actBtnSize + 2;
        
        btnRedo = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "\u2b8e", Component.m_237113_(I18n.m_118938_("architect.gui.redo_tooltip")), clicked -> {
            historyManager.redo(volume);
        });
        curX += actBtnSize + 2;
        
        // The clear is stored as one action that holds each voxel's previous state against a null
        // new state. It is pushed before volume.clear(), while the voxels can still be read, so
        // undo has every old state to put back.
        btnClear = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "🗑", Component.m_237113_(I18n.m_118938_("architect.gui.clear_tooltip")), clicked -> {
            HistoryManager.VoxelAction clearAction = new HistoryManager.VoxelAction("Clear All");
            for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) clearAction.addDelta(v.x, v.y, v.z, v.state, null);
            historyManager.pushAction(clearAction);
            volume.clear();
        });
        curX += actBtnSize + 6;
        
        btnGrid = new CadIconButton(curX, topBarY, actBtnSize, actBtnSize, "⊞", Component.m_237113_(I18n.m_118938_("architect.gui.grid_tooltip")), clicked -> {
            showGrid = !showGrid;
        });
        btnGrid.setActiveState(showGrid);
        curX += actBtnSize + 2;
        
        String wireInit = blockWireframe ? (isCompact ? "▦" : I18n.m_118938_("architect.gui.wireframe_lines")) : (isCompact ? "⬜" : I18n.m_118938_("architect.gui.wireframe_smooth"));
        btnBlockWireframe = new CadIconButton(curX, topBarY, isCompact ? 18 : 38, actBtnSize, wireInit, Component.m_237113_(I18n.m_118938_("architect.gui.wireframe_tooltip")), clicked -> {
            blockWireframe = !blockWireframe;
            updateModeButtons();
        });
        btnBlockWireframe.setActiveState(blockWireframe);
        curX += btnBlockWireframe.m_5711_() + 2;

        // Label is the X size followed by a cube mark, such as 16³. Resize below always uses equal
        // sides, so X stands for all three.
        String dimLabel = volume.getSizeX() + "³";
        btnDim = new CadIconButton(curX, topBarY, 24, actBtnSize, dimLabel, Component.m_237113_(I18n.m_118938_("architect.gui.canvas_size_tooltip")), clicked -> {
            int cur = volume.getSizeX();
            // Cycles 16 to 24 to 32 and back to 16. Any other size, such as one set by a loaded
            // project, goes to 16.
            int next = cur == 16 ? 24 : (cur == 24 ? 32 : 16);
            // A resize makes recorded coordinates meaningless and can leave the grid plane above
            // the new height. So history is cleared and the plane reset before the UI is rebuilt
            // with the new label.
            volume.resize(next, next, next);
            gridElevationY = 0;
            historyManager.clear();
            // Re-init UI to update dynamic button label
            initUiComponents();
        });
        curX += 26;

        // Adjustable Grid-Y Slider/Shift button
        btnGridY = new CadIconButton(curX, topBarY, 28, actBtnSize, "Y:" + gridElevationY, Component.m_237113_(I18n.m_118938_("architect.gui.grid_y_tooltip")), clicked -> {
            // Left-click raises the plane up to the height minus 1 (15 for a 16-high volume);
            // right-click lowers it down to 0.
            gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
            updateModeButtons();
        });
        btnGridY.setOnRightClick(clicked -> {
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
        });
        // Fixed 34 px advance: the 28 px Y button plus a 6 px gap.
        curX += 34;

        // 2.2 Placing Modes Toolbox (responsive)
        btnOrientation = new CadIconButton(curX, topBarY, isCompact ? 18 : 74, actBtnSize, getOrientationLabel(isCompact), Component.m_237113_(I18n.m_118938_("architect.gui.orientation")), clicked -> {
            // Rotation and the half toggle are held by BlockOrientationManager.getInstance()
            // rather than by this screen, so they apply to whatever block is placed next.
            BlockOrientationManager.getInstance().rotateClockwise();
            updateModeButtons();
        });
        btnOrientation.setOnRightClick(clicked -> {
            BlockOrientationManager.getInstance().toggleHalf();
            updateModeButtons();
        });
        btnOrientation.setDynamicTooltip(this::getOrientationTooltip);
        curX += btnOrientation.m_5711_() + 2;

        // Left-click cycles to the next brush scope; the tooltip is rebuilt on hover from the
        // current scope.
        btnBrushScope = new CadIconButton(curX, topBarY, isCompact ? 18 : 46, actBtnSize, getBrushScopeLabel(isCompact), Component.m_237113_(I18n.m_118938_("architect.brush.scope.title")), clicked -> {
            toolManager.cycleBrushScope();
            updateModeButtons();
        });
        btnBrushScope.setDynamicTooltip(this::getBrushScopeTooltip);
        curX += btnBrushScope.m_5711_() + 2;

        btnColorMode = new CadIconButton(curX, topBarY, isCompact ? 18 : 58, actBtnSize, getColorModeLabel(isCompact), Component.m_237113_(I18n.m_118938_("architect.brush.colormode.title")), clicked -> {
            toolManager.cycleBrushColorMode();
            updateModeButtons();
        });
        btnColorMode.setDynamicTooltip(this::getColorModeTooltip);
        // Left-click cycles to the next colour mode, while right-click opens the full list,
        // anchored 2 px below the button.
        btnColorMode.setOnRightClick(clicked -> {
            toggleColorModeFlyout(clicked.m_252754_(), clicked.m_252907_() + clicked.m_93694_() + 2);
        });
        
        this.m_142416_(btnProjects);
        this.m_142416_(btnImportWorld);
        this.m_142416_(btnExportWorld);
        this.m_142416_(btnUndo);
        this.m_142416_(btnRedo);
        this.m_142416_(btnClear);
        this.m_142416_(btnGrid);
        this.m_142416_(btnBlockWireframe);
        this.m_142416_(btnDim);
        this.m_142416_(btnGridY);
        this.m_142416_(btnOrientation);
        this.m_142416_(btnBrushScope);
        this.m_142416_(btnColorMode);
        
        // The palette studio switch is right-aligned 6 px from the edge and swaps this screen for
        // a new BlockFinderScreen.
        int switchW = isCompact ? 22 : 64;
        this.m_142416_(new CadIconButton(f_96543_ - switchW - 6, topBarY, switchW, actBtnSize, isCompact ? "🎨" : "🎨 " + I18n.m_118938_("architect.gui.palette_studio"), Component.m_237113_(I18n.m_118938_("architect.gui.palette_studio_tooltip")), clicked -> {
            Minecraft.m_91087_().m_91152_(new BlockFinderScreen());
        }));
    }

    
    /**
     * Depends on toolButtons having been filled in VoxelTool.values() order. The i-th button is
     * lit only if its tool is the active one.
     */
    private void updateToolActiveStates() {
        for (int i = 0; i < toolButtons.size(); i++) {
            VoxelTool tool = VoxelTool.values()[i];
            toolButtons.get(i).setActiveState(toolManager.getActiveTool() == tool);
        }
    }
    
    /**
     * Draws nothing; the opaque full-screen fill at the start of m_88315_ stands in for a
     * backdrop.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn in the render method
    }
    
    /**
     * Left empty so the base screen adds no backdrop of its own over the editor.
     */
    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
    }

    
    /**
     * Draw order matters. The viewport is drawn inside a clip and flushed, the depth buffer is
     * cleared, and then the bars, dock, status bar, widgets, flyout and modal are painted, each
     * one over the last.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 1. Draw Global dark workspace backdrop / diorama window boundary
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF14161C);
        
        // 2. Center Viewport Projection & Raycasting
        int startX = 30;
        int endX = this.f_96543_;
        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT; // Height of bottom stacks
        int startY = TOP_BAR_HEIGHT;
        int endY = this.f_96544_ - bottomSectionHeight;
        
        int viewportCenterX = (startX + endX) / 2;
        int viewportCenterY = (startY + endY) / 2;
        
        // Scale fits the largest side into about 100 pixels before zoom. A 16-block volume gives
        // 6.25 px per block at zoom 1, and a 32-block one gives 3.125.
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        float baseScale = (100.0f / maxDim) * dioramaZoom;
        
        // No raycast into the viewport while a modal is open
        if (activeModal == null) {
            // Uses the viewport centre, baseScale, pan and grid plane computed just above. The hit
            // is stored for the input handlers that run between frames.
            currentHit = RaycastEngine.raycast(
                    mouseX, mouseY, viewportCenterX, viewportCenterY, 
                    dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, gridElevationY, volume
            );
        } else {
            currentHit = VoxelHitResult.miss();
        }
        
        BlockState activeBrushState = paletteDock.getActiveBlockState();
        
        // Enable dynamic scissor on viewport to prevent 2D blocks/text from bleeding into the sidebars
        guiGraphics.m_280588_(startX + 1, TOP_BAR_HEIGHT + 1, endX, endY);
        ArchitectRenderer.renderViewport(
                guiGraphics, 
                volume, 
                toolManager, 
                selectionManager,
                currentHit, 
                viewportCenterX, 
                viewportCenterY, 
                dioramaYaw, 
                dioramaPitch, 
                dioramaZoom, 
                dioramaPanX, 
                dioramaPanY, 
                showGrid, 
                gridElevationY, 
                activeBrushState,
                blockWireframe
        );
        // Draw viewport-bound 2D marquee screen selection box overlay
        if (selectionManager.isMarquee2DDragging()) {
            // The rectangle is read as x1, y1, x2, y2 in screen pixels, and the outline size is
            // taken as x2 - x1 by y2 - y1.
            double[] rect = selectionManager.getMarquee2DRect();
            if (rect != null) {
                int rx1 = (int) rect[0];
                int ry1 = (int) rect[1];
                int rx2 = (int) rect[2];
                int ry2 = (int) rect[3];
                
                // VISIBLE_2D uses one colour pair and every other mode uses the other. Each fill
                // shares its border's hue but has a low alpha byte, so the blocks stay visible
                // beneath it.
                int fillColor = selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D ? 0x3300E5FF : 0x33FFCC00;
                int borderColor = selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D ? 0xFF00E5FF : 0xFFFFCC00;
                
                guiGraphics.m_280509_(rx1, ry1, rx2, ry2, fillColor);
                guiGraphics.m_280637_(rx1, ry1, rx2 - rx1, ry2 - ry1, borderColor);
            }
        }
        // The clip ends here so the marquee is the last thing bounded by the viewport.
        guiGraphics.m_280618_();
        
        // Flush the viewport and clear the depth buffer so the UI chrome draws on top
        guiGraphics.m_280262_();
        RenderSystem.clear(256 /* depth buffer bit */, Minecraft.f_91002_);
        
        // 3. Render Top System Ribbon bar
        guiGraphics.m_280509_(0, 0, this.f_96543_, TOP_BAR_HEIGHT, 0xF5181A20); // Deep translucent ribbon
        guiGraphics.m_280509_(0, TOP_BAR_HEIGHT, this.f_96543_, TOP_BAR_HEIGHT + 1, 0xFF2F3440); // Bevel
        
        // Sub-brand typo tags
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(6, 6, 0);
        guiGraphics.m_280168_().m_85841_(0.8f, 0.8f, 1.0f);
        guiGraphics.m_280056_(this.f_96547_, "3D ARCHITECT", 0, 0, 0xFFE2E8F0, false);
        guiGraphics.m_280056_(this.f_96547_, "v2.14.0", 72, 0, 0xFF06B6D4, false);
        guiGraphics.m_280168_().m_85849_();
        
        // 4. Render Left Tool Sidebar
        int toolsWidth = 30;
        // The 30 px tool column matches the startX of 30 used for the viewport's drawing and input
        // bounds.
        guiGraphics.m_280509_(0, TOP_BAR_HEIGHT + 1, toolsWidth, endY, 0xF01E2129); // Tool dock area
        guiGraphics.m_280509_(toolsWidth, TOP_BAR_HEIGHT + 1, toolsWidth + 1, endY, 0xFF2F3440); // border
        
        // 4.5 Render Floating CAD Transformation Action Bar (Move, Rotate, Flip, Duplicate, Commit, Delete)
        if (toolManager.getActiveTool() == VoxelTool.SELECT && selectionManager.hasSelection()) {
            renderCadTransformBar(guiGraphics, endY - 21, mouseX, mouseY);
        }
        
        // 5. Render Flattened-State Multi-Palette Bottom Dock
        guiGraphics.m_280509_(0, endY, this.f_96543_, endY + DOCK_HEIGHT, 0xF01E2129); // Dock bar
        guiGraphics.m_280509_(0, endY, this.f_96543_, endY + 1, 0xFF2F3440); // Line accent
        
        // The dock spans the width to the right of the tool column, inset 2 px. The click and
        // scroll handlers pass the same x, y and width, so hit-testing agrees with what is drawn.
        paletteDock.render(guiGraphics, startX + 2, endY + 2, endX - (startX + 2), mouseX, mouseY);
        
        // 6. Render Status Bar at the bottom
        int statusY = this.f_96544_ - STATUS_BAR_HEIGHT;
        guiGraphics.m_280509_(0, statusY, this.f_96543_, this.f_96544_, 0xFF101217); // Dark status canvas
        guiGraphics.m_280509_(0, statusY, this.f_96543_, statusY + 1, 0xFF2F3440); // Separator accent
        
        renderStatusBar(guiGraphics, statusY);
        
        // 7. Render Widgets (Toolbar Buttons)
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        
        // 8. Flyout Menus
        if (flyoutMenu.isOpen()) {
            flyoutMenu.render(guiGraphics, mouseX, mouseY, this.f_96547_);
        }
        
        // 9. Render active popup modal on top of everything
        if (activeModal != null) {
            // Drawn last so the modal covers everything, the flyout included.
            activeModal.render(guiGraphics, mouseX, mouseY, this.f_96543_, this.f_96544_, this.f_96547_);
        }
    }
    
    /**
     * Draws 13 buttons whose labels and widths line up with the widths array in
     * handleCadTransformClick, because that method maps a click to an action purely by index.
     * Buttons start 3 px in with 2 px gaps, so the last one ends at x 409 and the rest of the
     * 392-wide bar is plain background.
     */
    private void renderCadTransformBar(GuiGraphics guiGraphics, int barY, int mouseX, int mouseY) {
        int barH = 19;
        int barW = 392; // 13 elements span
        int barX = 34; // Positioned neatly to the right of the 30px wide left tools bar
        guiGraphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xEE1A1E27);
        guiGraphics.m_280637_(barX, barY, barW, barH, 0xFF06B6D4);
        
        String dupStr = I18n.m_118938_("architect.cad.duplicate");
        String commitStr = I18n.m_118938_("architect.cad.commit");
        String delStr = I18n.m_118938_("architect.cad.delete");
        String[] labels = {"◀X-", "▶X+", "▲Y+", "▼Y-", "◀Z-", "▶Z+", "↻90°", "⇄X", "⇅Z", dupStr, commitStr, delStr, "✕"};
        int[] widths = {24, 24, 24, 24, 24, 24, 30, 24, 24, 44, 42, 24, 16};
        
        int curX = barX + 3;
        for (int i = 0; i < labels.length; i++) {
            int w = widths[i];
            int bx = curX;
            int by = barY + 2;
            int bh = barH - 4;
            
            boolean hovered = mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + bh;
            int bg = hovered ? 0xFF3D475B : 0xFF242A38;
            guiGraphics.m_280509_(bx, by, bx + w, by + bh, bg);
            guiGraphics.m_280637_(bx, by, w, bh, hovered ? 0xFF06B6D4 : 0xFF2F3440);
            
            guiGraphics.m_280168_().m_85836_();
            // Centres each label by its width at 0.7 scale. A 20 px label is 14 px once scaled, so
            // in a 24 px button it starts 5 px in.
            guiGraphics.m_280168_().m_252880_(bx + (w - this.f_96547_.m_92895_(labels[i]) * 0.7f) / 2.0f, by + 3.0f, 0);
            guiGraphics.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);
            guiGraphics.m_280056_(this.f_96547_, labels[i], 0, 0, hovered ? 0xFF93C5FD : 0xFFE2E8F0, false);
            guiGraphics.m_280168_().m_85849_();
            
            curX += w + 2;
        }
    }

    
    /**
     * Returns false only when the click is outside the bar. Any click inside it is consumed, gaps
     * and the blank area past the last button included, so it never reaches the viewport. Example:
     * x 63 falls in the second button (63 to 87) and moves the selection one step along +X.
     */
    private boolean handleCadTransformClick(double mouseX, double mouseY, int barY) {
        int barH = 19;
        int barW = 392;
        int barX = 34;
        if (mouseX < barX || mouseX >= barX + barW || mouseY < barY || mouseY >= barY + barH) {
            return false;
        }
        
        int[] widths = {24, 24, 24, 24, 24, 24, 30, 24, 24, 44, 42, 24, 16};
        int curX = barX + 3;
        for (int i = 0; i < widths.length; i++) {
            int w = widths[i];
            int bx = curX;
            int by = barY + 2;
            int bh = barH - 4;
            
            if (mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + bh) {
                // Indices follow the label order in renderCadTransformBar. 0 to 5 translate by one
                // cell, 6 rotates about Y, 7 and 8 flip on X and Z, and 9 to 12 duplicate, commit,
                // delete and clear the selection.
                switch (i) {
                    case 0 -> selectionManager.translate(-1, 0, 0, volume);
                    case 1 -> selectionManager.translate(1, 0, 0, volume);
                    case 2 -> selectionManager.translate(0, 1, 0, volume);
                    case 3 -> selectionManager.translate(0, -1, 0, volume);
                    case 4 -> selectionManager.translate(0, 0, -1, volume);
                    case 5 -> selectionManager.translate(0, 0, 1, volume);
                    case 6 -> selectionManager.rotateY(true, volume);
                    case 7 -> selectionManager.flip(Direction.Axis.X, volume);
                    case 8 -> selectionManager.flip(Direction.Axis.Z, volume);
                    case 9 -> selectionManager.duplicate(volume, historyManager);
                    case 10 -> selectionManager.commit(volume, historyManager);
                    case 11 -> selectionManager.deleteSelected(volume, historyManager);
                    case 12 -> selectionManager.clearSelection(volume, historyManager);
                }
                return true;
            }
            curX += w + 2;
        }
        return true; // Consume click over the toolbar background
    }
    
    /**
     * The left hint is chosen by priority: select state first, then pencil, then brush, then a
     * shape with its first point placed, and otherwise a default.
     */
    private void renderStatusBar(GuiGraphics guiGraphics, int statusY) {
        // Left tool hint text
        String leftHint;
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (selectionManager.hasSelection()) {
                leftHint = I18n.m_118938_("architect.status.select_active", selectionManager.getSelectionTelemetry());
            } else {
                String modeName = selectionManager.getSelectMode().getLabel();
                leftHint = I18n.m_118938_("architect.status.select_idle", modeName);
            }
        } else if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
            leftHint = I18n.m_118938_("architect.status.pencil");
        } else if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
            leftHint = I18n.m_118938_("architect.status.brush");
        } else if (toolManager.hasFirstPoint()) {
            leftHint = I18n.m_118938_("architect.status.box_drawing", toolManager.getBoxHeightOffset());
        } else {
            leftHint = I18n.m_118938_("architect.status.default");
        }
        
        // Right raycast telemetry text
        String coordText;
        // A voxel hit reports the hit cell and the face name in upper case. Any other hit reports
        // only the placement X and Z.
        if (currentHit.isHit()) {
            if (currentHit.type == VoxelHitResult.HitType.VOXEL) {
                coordText = I18n.m_118938_("architect.status.voxel_hit", currentHit.hitX, currentHit.hitY, currentHit.hitZ, currentHit.hitFace.m_122433_().toUpperCase());
            } else {
                coordText = I18n.m_118938_("architect.status.ground", currentHit.placeX, currentHit.placeZ);
            }
        } else {
            coordText = I18n.m_118938_("architect.status.canvas_idle");
        }
        
        String rightTelemetry = I18n.m_118938_("architect.status.telemetry", coordText, volume.getVoxelCount(), volume.getSizeX());
        // Width is measured at the 0.75 drawing scale so the text can be right-aligned with a 6 px
        // margin. With f_96543_ of 400 and a 200 px string, the text starts at 244 and the left
        // hint is clipped at 234; the clip never narrows below 10 px.
        int textWidth = (int) (this.f_96547_.m_92895_(rightTelemetry) * 0.75f);
        int rightX = this.f_96543_ - textWidth - 6;
        
        // Render left hint first, clipped before the right telemetry
        guiGraphics.m_280588_(0, statusY, Math.max(10, rightX - 10), this.f_96544_);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(6, statusY + 3, 0);
        guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
        guiGraphics.m_280056_(this.f_96547_, leftHint, 0, 0, 0xFF848E9F, false);
        guiGraphics.m_280168_().m_85849_();
        guiGraphics.m_280618_();
        
        // Render right telemetry overlay
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(rightX, statusY + 3, 0);
        guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
        guiGraphics.m_280056_(this.f_96547_, rightTelemetry, 0, 0, 0xFF06B6D4, false);
        guiGraphics.m_280168_().m_85849_();
    }

    
    /**
     * Returns true whenever a layer consumes the press. A left press anywhere in the viewport is
     * consumed even when it misses, while a press outside every region returns false.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Handle active modal first
        if (activeModal != null) {
            // The modal's own result is returned directly, so nothing behind it reacts even when
            // the modal declines the click.
            return activeModal.mouseClicked(mouseX, mouseY, button);
        }
        
        // Handle flyout menu click
        if (flyoutMenu.isOpen()) {
            // A click the flyout does not consume falls through to the rest of the screen.
            if (flyoutMenu.mouseClicked(mouseX, mouseY, button)) return true;
        }
        
        // Let the palette dock intercept
        int startX = 30;
        int endX = this.f_96543_;
        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int endY = this.f_96544_ - bottomSectionHeight;
        
        // Check CAD Transformation Bar click if selection active
        if (toolManager.getActiveTool() == VoxelTool.SELECT && selectionManager.hasSelection()) {
            // Only the 21 px band above the dock is checked. handleCadTransformClick consumes the
            // bar rows from endY - 21 up to endY - 2, and the last two rows fall through.
            if (mouseY >= endY - 21 && mouseY < endY) {
                if (handleCadTransformClick(mouseX, mouseY, endY - 21)) return true;
            }
        }
        
        if (mouseY >= endY && mouseY < endY + DOCK_HEIGHT) {
            if (paletteDock.mouseClicked(mouseX, mouseY, button, startX + 2, endY + 2, endX - (startX + 2))) {
                return true;
            }
        }
        
        // Widgets see the click before the viewport does, so a button over the viewport area wins.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        
        // Viewport bounds check
        boolean inViewport = mouseX > startX && mouseY > TOP_BAR_HEIGHT && mouseY < endY;
        if (inViewport) {
            // Seeded here so the first orbit or pan delta is measured from the press point and not
            // from an old drag.
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            
            if (button == 2) { // Middle mouse button
                isMiddleDown = true;
                middleStartX = mouseX;
                middleStartY = mouseY;
                hasMiddleDragged = false;
                isPanning = true;
                return true;
            } else if (button == 1) { // Right mouse button
                isRightDown = true;
                rightStartX = mouseX;
                rightStartY = mouseY;
                hasRightDragged = false;
                isOrbiting = true;
                return true;
            } else if (button == 0) { // Left mouse button
                // This path records no start point and makes no edit; while m_96639_ holds,
                // m_7979_ orbits on drag instead.
                if (m_96639_()) { // Hold alt to orbit (standard 3D viewport binding)
                    isOrbiting = true;
                    isLeftDown = true;
                    return true;
                }
                
                isLeftDown = true;
                leftStartX = mouseX;
                leftStartY = mouseY;
                hasLeftDragged = false;
                
                // Trigger select tool engine if active
                if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                    if (selectionManager.getSelectMode() == CadSelectionManager.SelectMode.BOX_3D) {
                        // The 3D marquee anchors on the hit voxel itself, on the placement cell
                        // for a non-voxel hit, or on 0,0,0 when nothing is hit.
                        int tx = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : (currentHit.isHit() ? currentHit.placeX : 0);
                        int ty = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : (currentHit.isHit() ? currentHit.placeY : 0);
                        int tz = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : (currentHit.isHit() ? currentHit.placeZ : 0);
                        selectionManager.start3DMarquee(tx, ty, tz, m_96638_(), volume, historyManager);
                        return true;
                    } else {
                        // The other modes start a screen-space rectangle at the cursor; it is
                        // turned into voxels only on release.
                        selectionManager.start2DMarquee(mouseX, mouseY, m_96638_(), volume, historyManager);
                        return true;
                    }
                }
                
                // Tools act only on a hit. The placement cell and time are stored so the pencil
                // drag that may follow does not repeat this cell straight away.
                if (currentHit.isHit()) {
                    BlockState activeState = paletteDock.getActiveBlockState();
                    List<BlockState> activePalette = paletteDock.getActiveSlotBlockStates();
                    toolManager.handlePrimaryClick(currentHit, activeState, activePalette, volume, historyManager);
                    lastPlacedX = currentHit.placeX;
                    lastPlacedY = currentHit.placeY;
                    lastPlacedZ = currentHit.placeZ;
                    lastDragPlaceTime = System.currentTimeMillis();
                }
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Resolves a screen-space marquee on release. A rectangle whose diagonal is under 3 px counts
     * as a click: 2 by 2 px gives about 2.83, so the voxel under the cursor is selected, or, with
     * m_96638_ false and no voxel hit, the selection is cleared. That path cancels the marquee and
     * never calls finish2DMarquee.
     */
    private void finishScreenMarquee() {
        if (!selectionManager.isMarquee2DDragging()) return;
        double[] rect = selectionManager.getMarquee2DRect();
        if (rect != null && Math.hypot(rect[2] - rect[0], rect[3] - rect[1]) < 3.0) {
            // Marquee too small (single click) -> Select single block or clear
            if (currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                BlockState hitState = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ);
                selectionManager.selectSingle(currentHit.hitX, currentHit.hitY, currentHit.hitZ, hitState, m_96638_(), m_96638_(), volume, historyManager);
            } else if (!m_96638_()) {
                selectionManager.clearSelection(volume, historyManager);
            }
            selectionManager.cancelMarquee();
            return;
        }
        
        // Recreate camera transform parameters
        int startX = 30;
        int endX = this.f_96543_;
        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int startY = TOP_BAR_HEIGHT;
        int endY = this.f_96544_ - bottomSectionHeight;
        int viewportCenterX = (startX + endX) / 2;
        int viewportCenterY = (startY + endY) / 2;
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        float baseScale = (100.0f / maxDim) * dioramaZoom;
        
        // The pivot is the centre of the floor: half the X and Z sizes at y 0.
        float cx = volume.getSizeX() / 2.0f;
        float cy = 0.0f;
        float cz = volume.getSizeZ() / 2.0f;
        
        // Builds the volume-to-screen transform. It moves to the viewport centre plus pan at z 300
        // and scales by baseScale with Y negated, since screen y grows downward. It then rotates
        // by pitch and then yaw, and finally shifts the pivot to the origin. finish2DMarquee gets
        // this matrix along with the raw camera values.
        Matrix4f modelView = new Matrix4f();
        modelView.translate(viewportCenterX + dioramaPanX, viewportCenterY + dioramaPanY, 300.0f);
        modelView.scale(baseScale, -baseScale, baseScale);
        modelView.rotate(Axis.f_252529_.m_252977_(dioramaPitch));
        modelView.rotate(Axis.f_252436_.m_252977_(dioramaYaw));
        modelView.translate(-cx, -cy, -cz);
        
        selectionManager.finish2DMarquee(modelView, viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, gridElevationY, volume);
    }

    
    /**
     * Release finishes what the press started: marquees are resolved, and right or middle releases
     * that never passed their drag threshold act as clicks.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (activeModal != null) {
            return activeModal.mouseReleased(mouseX, mouseY, button);
        }
        
        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int endY = this.f_96544_ - bottomSectionHeight;
        // Recomputed from the release position, so a click action fires only if the release also
        // lands in the viewport.
        boolean inViewport = mouseX > 30 && mouseY > TOP_BAR_HEIGHT && mouseY < endY;
        
        if (button == 0) {
            if (isLeftDown) {
                if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                    if (selectionManager.isMarquee3DDragging()) {
                        selectionManager.finish3DMarquee(volume);
                    } else if (selectionManager.isMarquee2DDragging()) {
                        finishScreenMarquee();
                    }
                }
                isLeftDown = false;
                hasLeftDragged = false;
                // Resetting to -1 means the next press starts with no remembered cell.
                lastPlacedX = -1;
                lastPlacedY = -1;
                lastPlacedZ = -1;
            }
            if (m_96639_()) {
                isOrbiting = false;
            }
        }
        if (button == 1 && isRightDown) {
            // Right click without dragging triggers the tool's secondary action
            if (toolManager.getActiveTool() != VoxelTool.SELECT && !hasRightDragged && inViewport) {
                toolManager.handleSecondaryClick(currentHit, volume, historyManager);
            }
            isRightDown = false;
            hasRightDragged = false;
            isOrbiting = false;
        }
        if (button == 2 && isMiddleDown) {
            // Middle click eyedropper sampling if didn't drag
            if (!hasMiddleDragged && inViewport && currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                // Passes only the Block of the hit state, so the active slot gets the block type
                // without that state's properties.
                Block sampled = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ).m_60734_();
                paletteDock.setActiveSlotBlock(sampled);
            }
            isMiddleDown = false;
            hasMiddleDragged = false;
            isPanning = false;
        }
        
        // Always forwarded to super afterwards, so the widgets see the release too.
        return super.m_6348_(mouseX, mouseY, button);
    }
    
    /**
     * Left-button branches other than pencil return early. So a drag event runs orbit with
     * m_96639_, a marquee update or pencil placement, then right-button orbit, then middle-button
     * pan, checked in that order.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeModal != null) {
            return activeModal.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        
        if (isLeftDown) {
            if (m_96639_()) {
                // 0.75 per pixel: a 40 px drag to the right adds 30 to yaw.
                dioramaYaw += (float) (mouseX - lastMouseX) * 0.75f;
                dioramaPitch += (float) (mouseY - lastMouseY) * 0.75f;
                dioramaPitch = Math.max(-85.0f, Math.min(85.0f, dioramaPitch));
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                return true;
            }
            // Selection marquee tool drags
            if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                if (selectionManager.isMarquee3DDragging()) {
                    // On a miss the 3D marquee keeps its last corner instead of snapping to the
                    // origin.
                    if (currentHit.isHit()) {
                        int tx = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : currentHit.placeX;
                        int ty = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : currentHit.placeY;
                        int tz = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : currentHit.placeZ;
                        selectionManager.update3DMarquee(tx, ty, tz);
                    }
                    lastMouseX = mouseX;
                    lastMouseY = mouseY;
                    return true;
                } else if (selectionManager.isMarquee2DDragging()) {
                    selectionManager.update2DMarquee(mouseX, mouseY);
                    lastMouseX = mouseX;
                    lastMouseY = mouseY;
                    return true;
                }
            }
            // Interactive Pencil drag placement
            if (toolManager.getActiveTool() == VoxelTool.PENCIL && currentHit.isHit()) {
                // Places only when the cursor has reached a new cell and at least 75 ms have
                // passed since the last placement, so a fast sweep can skip cells in between.
                if (currentHit.placeX != lastPlacedX || currentHit.placeY != lastPlacedY || currentHit.placeZ != lastPlacedZ) {
                    long now = System.currentTimeMillis();
                    if (now - lastDragPlaceTime >= 75) {
                        BlockState activeState = paletteDock.getActiveBlockState();
                        List<BlockState> activePalette = paletteDock.getActiveSlotBlockStates();
                        toolManager.handlePrimaryClick(currentHit, activeState, activePalette, volume, historyManager);
                        lastPlacedX = currentHit.placeX;
                        lastPlacedY = currentHit.placeY;
                        lastPlacedZ = currentHit.placeZ;
                        lastDragPlaceTime = now;
                    }
                }
            }
        }
        if (isRightDown) {
            // Once the cursor is more than 3 px from the press, the flag stays set for the rest of
            // the press, even if the cursor comes back.
            if (Math.hypot(mouseX - rightStartX, mouseY - rightStartY) > 3.0) {
                hasRightDragged = true;
            }
            dioramaYaw += (float) (mouseX - lastMouseX) * 0.75f;
            dioramaPitch += (float) (mouseY - lastMouseY) * 0.75f;
            dioramaPitch = Math.max(-85.0f, Math.min(85.0f, dioramaPitch));
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        if (isMiddleDown) {
            // The middle button uses a 4 px threshold, and panning moves the view one pixel per
            // pixel of cursor travel.
            if (Math.hypot(mouseX - middleStartX, mouseY - middleStartY) > 4.0) {
                hasMiddleDragged = true;
            }
            dioramaPanX += (float) (mouseX - lastMouseX);
            dioramaPanY += (float) (mouseY - lastMouseY);
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    
    /**
     * Returns true for every scroll outside a modal, so scrolling never reaches super.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (activeModal != null) {
            return activeModal.mouseScrolled(mouseX, mouseY, delta);
        }
        
        // Let palette scroll adjust multi palette rows
        int startX = 30;
        int endX = this.f_96543_;
        int bottomSectionHeight = DOCK_HEIGHT + STATUS_BAR_HEIGHT;
        int endY = this.f_96544_ - bottomSectionHeight;
        
        if (mouseY >= endY && mouseY < endY + DOCK_HEIGHT) {
            if (paletteDock.mouseScrolled(mouseX, mouseY, delta, startX + 2, endY + 2, endX - (startX + 2))) {
                return true;
            }
        }
        
        // With a first point placed and m_96638_ held, each scroll event changes the shape height
        // by the sign of delta, so always by 1 up or down whatever the scroll speed.
        if (toolManager.hasFirstPoint() && m_96638_()) {
            toolManager.adjustHeight((int) Math.signum(delta));
            return true;
        }
        // Zoom viewport
        if (delta > 0) {
            // Zoom is multiplicative. One notch in takes 1.0 to 1.12 and two take it to about
            // 1.254; from 3.2, one more step would give 3.584, so it is capped at 3.5.
            dioramaZoom = Math.min(3.5f, dioramaZoom * 1.12f);
        } else if (delta < 0) {
            dioramaZoom = Math.max(0.35f, dioramaZoom / 1.12f);
        }
        return true;
    }
    
    /**
     * Checks run in order and the first match returns, so later bindings are shadowed. In select
     * mode, 262 to 267 and R move or rotate the selection instead of changing the grid plane or
     * orientation. With a first point placed, E changes height instead of picking EXTRUDE.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (activeModal != null) {
            return activeModal.keyPressed(keyCode, scanCode, modifiers);
        }
        
        // Undo/redo hotkeys
        if (m_96637_()) { // Ctrl/Cmd combinations
            if (keyCode == 90) { // Ctrl + Z
                // With m_96638_ also held, Ctrl+Z redoes instead of undoing.
                if (m_96638_()) historyManager.redo(volume);
                else historyManager.undo(volume);
                return true;
            }
            if (keyCode == 89) { // Ctrl + Y
                historyManager.redo(volume);
                return true;
            }
        }
        
        // Select/Move mode bindings
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (m_96637_()) {
                if (keyCode == 68) { // Ctrl + D = Duplicate
                    selectionManager.duplicate(volume, historyManager);
                    return true;
                }
                if (keyCode == 65) { // Ctrl + A = Select All
                    selectionManager.selectAll(volume, historyManager);
                    return true;
                }
            }
            if (keyCode == 257 /* Enter */) {
                selectionManager.commit(volume, historyManager);
                return true;
            }
            // Codes 262 to 267 each move the selection by one cell; 266 and 267 are the same codes
            // that move the grid plane further down.
            if (keyCode == 263) { selectionManager.translate(-1, 0, 0, volume); return true; }
            if (keyCode == 262) { selectionManager.translate(1, 0, 0, volume); return true; }
            if (keyCode == 265) { selectionManager.translate(0, 0, -1, volume); return true; }
            if (keyCode == 264) { selectionManager.translate(0, 0, 1, volume); return true; }
            if (keyCode == 266) { selectionManager.translate(0, 1, 0, volume); return true; }
            if (keyCode == 267) { selectionManager.translate(0, -1, 0, volume); return true; }
            if (keyCode == 82) { selectionManager.rotateY(true, volume); return true; }
            // Both 261 and 259 delete the selection.
            if (keyCode == 261 || keyCode == 259) {
                selectionManager.deleteSelected(volume, historyManager);
                return true;
            }
            // Escape only cancels when there is a selection; otherwise it falls through to the
            // switch below.
            if (keyCode == 256 && selectionManager.hasSelection()) {
                selectionManager.cancel(volume);
                return true;
            }
        }
        
        // Number hotkeys 1 to 5 to select Multi-Palette Dock slots
        if (keyCode >= 49 && keyCode <= 53) {
            paletteDock.selectSlot(keyCode - 49);
            return true;
        }
        
        // Box drawing adjustment height hotkeys (Q to decrease, E to increase altitude)
        if (toolManager.hasFirstPoint()) {
            // [E] key
            if (keyCode == 69) {
                toolManager.adjustHeight(1);
                return true;
            }
            if (keyCode == 81) {
                toolManager.adjustHeight(-1);
                return true;
            }
        }

        // Grid elevation floor bindings
        if (keyCode == 266 /* Page Up */) {
            gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
            updateModeButtons();
            return true;
        }
        if (keyCode == 267 /* Page Down */) {
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
            return true;
        }

        if (keyCode == 82 /* R */) {
            BlockOrientationManager.getInstance().rotateClockwise();
            updateModeButtons();
            return true;
        }
        if (keyCode == 84 /* T */) {
            BlockOrientationManager.getInstance().toggleHalf();
            updateModeButtons();
            return true;
        }
        if (keyCode == 67 /* C */) {
            toolManager.cycleBrushColorMode();
            updateModeButtons();
            return true;
        }
        
        // Tool hotkeys; switching away from the select tool commits the selection
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (keyCode == 80 || keyCode == 66 || keyCode == 70 || keyCode == 76 || keyCode == 69 || keyCode == 83 || keyCode == 88) {
                selectionManager.commit(volume, historyManager);
                flyoutMenu.close();
            }
        }
        switch (keyCode) {
            case 80: toolManager.setActiveTool(VoxelTool.PENCIL); updateToolActiveStates(); return true; // P
            // Pressing B while already on BRUSH cycles its scope instead of selecting it again;
            // the labels are refreshed either way.
            case 66: 
                // If hotkey pressed repeatedly, cycle brush scope!
                if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                    toolManager.cycleBrushScope();
                } else {
                    toolManager.setActiveTool(VoxelTool.BRUSH); 
                    updateToolActiveStates(); 
                }
                updateModeButtons();
                return true; // B
            case 83: toolManager.setActiveTool(VoxelTool.SPRAY); updateToolActiveStates(); return true;  // S
            case 70: toolManager.setActiveTool(VoxelTool.BOX_FILL); updateToolActiveStates(); return true; // F
            case 76: toolManager.setActiveTool(VoxelTool.LINE); updateToolActiveStates(); return true;   // L
            case 88: toolManager.setActiveTool(VoxelTool.ERASER); updateToolActiveStates(); return true; // X
            case 86: toolManager.setActiveTool(VoxelTool.SELECT); updateToolActiveStates(); return true; // V
            case 79: blockWireframe = !blockWireframe; updateModeButtons(); return true; // O
            case 69: toolManager.setActiveTool(VoxelTool.EXTRUDE); updateToolActiveStates(); return true; // E
            // Escape first cancels an unfinished multi-point shape; without one it goes on to
            // super.
            case 256: // Escape cancels drawing matrices
                if (toolManager.hasFirstPoint()) {
                    toolManager.cancelMultiPoint();
                    return true;
                }
                break;
        }
        
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    // Periodic auto-save while the screen is open
    @Override
    public void m_86600_() {
        // Runs every tick and reads game time from f_96541_.f_91073_, so no save happens while
        // that is null. The timestamp advances even when the volume is empty, which puts the next
        // check another 1200 ticks later.
        super.m_86600_();
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            long time = this.f_96541_.f_91073_.m_46467_();
            // Trigger an auto-save of open matrices volume every ~60 seconds (1200 ticks)
            if (time - lastAutoSaveTick > 1200) {
                lastAutoSaveTick = time;
                if (volume != null && volume.getVoxelCount() > 0) {
                    ArchitectProjectManager.autoSave(volume);
                }
            }
        }
    }

    @Override
    public void m_7861_() {
        // Saves after super on close. An empty volume is never passed to autoSave, so clearing the
        // canvas and closing does not write it through this path.
        super.m_7861_();
        // Save immediately when the screen is closed
        if (volume != null && volume.getVoxelCount() > 0) {
            ArchitectProjectManager.autoSave(volume);
        }
    }
    
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters follow the same rule as keys and clicks: an open modal takes them all.
        if (activeModal != null) {
            return activeModal.charTyped(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }
    
    @Override
    public boolean m_7043_() {
        return false; // The game keeps running while this screen is open
    }
}
