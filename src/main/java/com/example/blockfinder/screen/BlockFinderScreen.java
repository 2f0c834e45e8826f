/*
 * Runs a client screen for finding blocks by color, collecting them into the shared
 * PaletteManager.activePalette, and exporting or previewing that palette. currentView picks one of
 * six views and activeModal picks at most one overlay; the m_7856_ override rebuilds all widgets
 * for both whenever state changes, and m_88315_ draws background, panels, registered widgets, view
 * content and then the overlay. The block lists searchResults, paletteResults and gradientResults
 * are recomputed by updateSearch, calculatePalette and calculateGradient from
 * ColorAnalyzer.BLOCK_COLOR_CACHE, filtered through BlockFilter. Mouse, key and wheel handlers
 * route input to the open overlay first and otherwise repeat the render methods' geometry to
 * hit-test grids, cards and the bottom palette strip.
 */
package com.example.blockfinder.screen;

import com.example.blockfinder.BlockFilter;
import com.example.blockfinder.ColorAnalyzer;
import com.example.blockfinder.PaletteManager;
import com.example.blockfinder.PresetPalettes;
import com.example.blockfinder.jei.JeiIntegrationHelper;
import com.example.blockfinder.simulator.DioramaRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Most clickable areas are not widgets but coordinates drawn by a render method and tested again
 * by m_6375_ or m_6050_ with the same arithmetic. When a position or size changes in one place,
 * the matching formula elsewhere has to change too, or clicks land on the wrong block.
 */
public class BlockFinderScreen extends Screen {

    /**
     * Chooses which init method m_7856_ runs and which render method m_88315_ calls. Yardim is
     * reached through the final else in m_7856_, and initHelpView is the only view builder that
     * does not call addTopTabs, so that view shows only its own back button.
     */
    private enum ViewMode {
        Duzenleyici,
        Gecisler,
        Filtreler,
        KayitliPaletler,
        HazirPaletler,
        Yardim
    }

    /**
     * Static, so it is shared by every instance of this screen. The next m_7856_ call copies it
     * into targetBlock and resets it to null, which means a value set from outside is applied once
     * and later rebuilds do not reapply it.
     */
    public static Block targetBlockOverride = null;

    /**
     * Kept across rebuilds; the tab buttons, the help back button and palette-loading clicks
     * change it before triggering a rebuild.
     */
    private ViewMode currentView = ViewMode.Duzenleyici;

    /**
     * Supplies the target color through the color cache when useColorMode is false. A right-click
     * in handleBlockClick replaces it. If the block has no cached color, calculatePalette leaves
     * the suggestions empty.
     */
    private Block targetBlock = Blocks.f_50705_;
    
    // Listeler
    private final List<Block> searchResults = new ArrayList<>();
    /**
     * Filled only by calculatePalette through findClosestBlocks, which skips blocks already
     * present. Every harmony case asks for 36 additions in total (36, 3×12 or 2×18), so the list
     * holds at most 36 blocks, and fewer when the filtered pool is smaller.
     */
    private final List<Block> paletteResults = new ArrayList<>(); // Uyum sonuçları
    /**
     * Ordered stops for the gradient. Left-clicking a source block appends one while the size is
     * under 10, and clicking a stop removes it. Each neighbouring pair forms one segment in
     * calculateGradient.
     */
    private final List<Block> gradientWaypoints = new ArrayList<>(); // Geçişler sekmesi start/end noktaları
    /**
     * Rebuilt from scratch by calculateGradient. Drawn in a wrapping row starting at x 252, and
     * m_6375_ walks the same row to find which entry was clicked.
     */
    private final List<Block> gradientResults = new ArrayList<>(); // Geçişler sonuçları
    /**
     * Steps requested per gradient segment. The minus and plus buttons keep it between 1 and 10
     * and call calculateGradient after each change.
     */
    private int gradientSteps = 3;
    

    
    // EditBox'lar
    private EditBox searchBox;
    /**
     * Recreated by initBottomPanel on every rebuild and reset to the translated default name, so a
     * typed name survives only until the next m_7856_ call.
     */
    private EditBox paletteNameBox;
    
    // Renk seçici durum değişkenleri
    private EditBox hexColorBox;
    /**
     * When true, calculatePalette uses customTargetColor instead of targetBlock's cached color,
     * and initEditorView adds the hex box. A right-click on a block sets it back to false.
     */
    private boolean useColorMode = false;
    /**
     * Holds the hex box text exactly as typed, including text that does not parse, so the box
     * recreated by the next rebuild shows the same characters.
     */
    private String currentHex = "#FF0000";
    /**
     * Last successfully parsed or picker-built color. A failed parse in onHexChanged leaves it
     * unchanged.
     */
    private Color customTargetColor = new Color(255, 0, 0);
    /**
     * The popup draws only while useColorMode is also true. While it is open, hover highlights and
     * tooltips in the editor and the bottom strip are suppressed, and harmonyBtn has its f_93624_
     * and f_93623_ flags cleared.
     */
    private boolean showColorPicker = false;
    /**
     * pickerHue, pickerSat and pickerBri are HSB components in 0..1. onHexChanged sets them from a
     * decoded color, and the slider drag in m_7979_ sets them and writes the result back through
     * updateColorFromPicker.
     */
    private float pickerHue = 0;
    
    // Özel renk seçici panel değişkenleri
    private float pickerSat = 1.0f;
    private float pickerBri = 1.0f;
    /**
     * Set on mouse press inside a slider band and cleared back to -1 by m_6348_ on release, so
     * m_7979_ only changes a slider while a press that started on it is held.
     */
    private int activeSlider = -1; // 0=Hue, 1=Sat, 2=Bri
    /**
     * While true, onHexChanged returns at once. This stops hex text written by
     * updateColorFromPicker from re-deriving HSB from the rounded RGB. For example, at saturation
     * 0 every hue gives a gray, Color.RGBtoHSB reports hue 0, and the hue marker would jump to the
     * left end.
     */
    private boolean isUpdatingFromPicker = false;
    
    // Klavye Hotkey durumu (Hotkeys)
    private Block hoveredBlockForHotkey = null;

    // Modal states
    public enum ActiveModal {
        /**
         * Only one overlay can be open, because activeModal holds a single value. NONE means no
         * overlay, and the input handlers then let clicks, keys and wheel events reach the view.
         */
        NONE,
        SETTINGS,
        WALL_PREVIEW,
        MOD_FILTER,
        WORLD_EDIT,
        HARMONY_PICKER
    }
    /**
     * Read by m_7856_ to refill the matching button list, by m_88315_ to draw the overlay, and by
     * every input handler, which swallows input while it is not NONE.
     */
    private ActiveModal activeModal = ActiveModal.NONE;

    /**
     * Removes focus from the two main edit boxes so typing does not go into a hidden field behind
     * the overlay, then rebuilds so the overlay's widget list is filled. Passing NONE closes the
     * overlay; the settings button uses this to toggle.
     */
    public void openModal(ActiveModal modal) {
        this.activeModal = modal;
        if (this.searchBox != null) this.searchBox.m_93692_(false);
        if (this.hexColorBox != null) this.hexColorBox.m_93692_(false);
        this.m_7856_();
    }

    /**
     * The rebuild matters: m_7856_ empties every overlay button list, so buttons of the closed
     * overlay stop receiving clicks from m_6375_.
     */
    public void closeModal() {
        this.activeModal = ActiveModal.NONE;
        this.m_7856_();
    }
    /**
     * Overlay buttons live in these private lists instead of going through m_142416_. This class
     * draws them in the overlay render methods and forwards clicks to them in m_6375_ itself.
     */
    private final List<StudioButton> settingsModalButtons = new ArrayList<>();
    private final List<StudioButton> wallModalButtons = new ArrayList<>();

    // Diorama & Wall Preview drag-rotation trackers
    private float dioramaYaw = 45f;
    /**
     * Camera state shared by both wall previews. m_7979_ keeps pitch within -85..85 while
     * dragging, and m_6050_ keeps zoom within 0.2..4.0. Pan adds up raw drag deltas. The
     * reset-camera button restores the initial values given here.
     */
    private float dioramaPitch = 25f;
    private float dioramaZoom = 1.0f;
    private float dioramaPanX = 0.0f;
    private float dioramaPanY = 0.0f;
    /**
     * Recreated by initWallPreviewOverlayWidgets. Their responders write parsed numbers straight
     * into WallSimulator's dimensions.
     */
    private EditBox wallWidthEditBox;
    private EditBox wallHeightEditBox;

    // Native WorldEdit Modal trackers
    private int weBlockPage = 0;
    /**
     * Page index of the WorldEdit command buttons; only 0 and 1 are used, and both arrow buttons
     * flip between them. weBlockPage is clamped in both init and render, because the palette can
     * shrink between calls.
     */
    private int weCommandPage = 0;
    private EditBox weCommandEditBox;
    private final List<StudioButton> worldEditModalButtons = new ArrayList<>();
    private final List<StudioButton> harmonyModalButtons = new ArrayList<>();
    private final List<StudioButton> modFilterModalButtons = new ArrayList<>();
    private EditBox modSearchBox;
    /**
     * Counts rows of two mods, not single mods. The wheel handler only keeps it at 0 or above, and
     * rebuildModFilterButtons trims it to the last full view.
     */
    private int modFilterScroll = 0;
    /**
     * Kept outside modSearchBox so the filter survives a rebuild when the box is recreated.
     */
    private String modSearchQuery = "";

    /**
     * Indexed by currentHarmonyIndex. The order must match the switch cases 0..5 in
     * calculatePalette and the descKeys array in renderHarmonyPickerModal, or labels, tooltips and
     * computed palettes will disagree.
     */
    private final String[] harmonyKeys = {
            "gui.blockfinder.harmony.similar",
            "gui.blockfinder.harmony.analogous",
            "gui.blockfinder.harmony.complementary",
            "gui.blockfinder.harmony.triadic",
            "gui.blockfinder.harmony.split_comp",
            "gui.blockfinder.harmony.mono"
    };
    /**
     * Selects the harmony case in calculatePalette. Only the harmony picker buttons change it, and
     * each click recomputes the palette.
     */
    private int currentHarmonyIndex = 0;
    /**
     * Kept so the color-picker toggle in m_6375_ can hide and disable the button without a full
     * rebuild.
     */
    private Button harmonyBtn;
    /**
     * Counts whole cards to skip from the top. m_6050_ keeps it between 0 and the number of saved
     * palettes minus one.
     */
    private int savedPalettesScroll = 0;
    /**
     * Counts rows of the search grid. updateSearch resets it to 0, and the render methods trim it
     * to the last row that still fills the view.
     */
    private int searchScroll = 0;
    /**
     * Rows of the suggestion grid. calculatePalette resets it to 0, and renderEditorView clamps
     * it.
     */
    private int paletteScroll = 0;
    /**
     * Page of the bottom palette strip. renderBottomPanel pulls it back into range when the
     * palette shrinks.
     */
    private int activePalettePage = 0;
    
    // Design/Resize Interaction state
    private String activeDragKey = null;
    /**
     * isResizing, dragOffsetX and dragOffsetY, together with activeDragKey, describe one
     * design-mode drag. Press sets them, m_7979_ applies them, and m_6348_ clears the key and
     * saves.
     */
    private boolean isResizing = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    /**
     * LayoutManager.init runs once each time a screen instance is created, before the first
     * m_7856_ call reads any layout rectangle.
     */
    public BlockFinderScreen() {
        super(Component.m_237115_("gui.blockfinder.title"));
        LayoutManager.init();
    }

    /**
     * Runs on every rebuild. It consumes targetBlockOverride before the view builder runs, so a
     * view's own calculatePalette already sees the new target. All overlay button lists are
     * cleared first and only the open overlay's builder refills them, so a closed overlay leaves
     * nothing behind.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_169413_();
        ThemeManager.init();
        
        // Read here rather than in the constructor, so an override set while the screen is already
        // open takes effect on its next rebuild.
        if (targetBlockOverride != null) {
            this.targetBlock = targetBlockOverride;
            targetBlockOverride = null;
            calculatePalette();
        }

        if (currentView == ViewMode.Duzenleyici) {
            initEditorView();
        } else if (currentView == ViewMode.Gecisler) {
            initGradientView();
        } else if (currentView == ViewMode.Filtreler) {
            initFilterView();
        } else if (currentView == ViewMode.KayitliPaletler) {
            initSavedPalettesView();
        } else if (currentView == ViewMode.HazirPaletler) {
            initPresetPalettesView();
        } else {
            initHelpView();
        }

        // Modal widgets
        this.settingsModalButtons.clear();
        // Clearing is unconditional because each overlay builder only adds buttons; without it,
        // every rebuild would stack another copy of each button.
        this.wallModalButtons.clear();
        this.modFilterModalButtons.clear();
        this.worldEditModalButtons.clear();
        this.harmonyModalButtons.clear();
        if (activeModal == ActiveModal.SETTINGS) {
            initSettingsOverlayWidgets();
        } else if (activeModal == ActiveModal.WALL_PREVIEW) {
            initWallPreviewOverlayWidgets();
        } else if (activeModal == ActiveModal.MOD_FILTER) {
            initModFilterOverlayWidgets();
        } else if (activeModal == ActiveModal.WORLD_EDIT) {
            initWorldEditModalWidgets();
        } else if (activeModal == ActiveModal.HARMONY_PICKER) {
            initHarmonyPickerModalWidgets();
        }
    }


    /**
     * The five tabs sit 58 px apart starting at x 10 (10, 68, 126, 184, 242), each 55 wide. A tab
     * sets currentView and then calls closeModal, whose rebuild shows the new view, so no separate
     * m_7856_ call is needed.
     */
    private void addTopTabs() {
        this.m_142416_(new StudioButton(10, 5, 55, 16, Component.m_237115_("gui.blockfinder.tab.editor"), btn -> {
            currentView = ViewMode.Duzenleyici;
            this.closeModal();
        }));
        this.m_142416_(new StudioButton(68, 5, 55, 16, Component.m_237115_("gui.blockfinder.tab.gradient"), btn -> {
            currentView = ViewMode.Gecisler;
            this.closeModal();
        }));
        this.m_142416_(new StudioButton(126, 5, 55, 16, Component.m_237115_("gui.blockfinder.tab.filters"), btn -> {
            currentView = ViewMode.Filtreler;
            this.closeModal();
        }));
        this.m_142416_(new StudioButton(184, 5, 55, 16, Component.m_237115_("gui.blockfinder.tab.saved"), btn -> {
            currentView = ViewMode.KayitliPaletler;
            this.closeModal();
        }));
        this.m_142416_(new StudioButton(242, 5, 55, 16, Component.m_237115_("gui.blockfinder.tab.presets"), btn -> {
            currentView = ViewMode.HazirPaletler;
            this.closeModal();
        }));

        // Architect Studio button, shrunk to fit before the right-side buttons
        int archX = 300;
        // Reserves room for the right-hand buttons: 55 px for settings and help, 115 px in design
        // mode to fit Done as well. For example, with f_96543_ at 400 outside design mode,
        // maxRight is 345 and archW is min(110, 45) = 45.
        int maxRight = LayoutManager.isDesignMode ? f_96543_ - 115 : f_96543_ - 55;
        int archW = Math.min(110, maxRight - archX);
        // Below 24 px the button is left out entirely. This also covers a negative width when
        // maxRight falls left of x 300.
        if (archW >= 24) {
            this.m_142416_(new StudioButton(archX, 5, archW, 16, Component.m_237115_("gui.blockfinder.tab.architect_studio"), btn -> {
                if (f_96541_ != null) {
                    f_96541_.m_91152_(new com.example.blockfinder.architect.ArchitectStudioScreen());
                }
            }));
        }
        
        // Settings button
        this.m_142416_(new StudioButton(f_96543_ - 50, 5, 22, 16, Component.m_237113_("⚙"), btn -> {
            // Toggles: a second click passes NONE to openModal, which closes the settings overlay.
            this.openModal(this.activeModal == ActiveModal.SETTINGS ? ActiveModal.NONE : ActiveModal.SETTINGS);
            this.m_7856_();
        }));
        
        // Done button if in Design mode
        if (LayoutManager.isDesignMode) {
            // Present only in design mode. It ends the mode and calls LayoutManager.save so the
            // dragged panel positions are stored.
            this.m_142416_(new StudioButton(f_96543_ - 110, 5, 55, 16, Component.m_237115_("gui.blockfinder.settings.done"), btn -> {
                LayoutManager.isDesignMode = false;
                LayoutManager.save();
                this.m_7856_();
            }));
        }

        // Help button
        if (currentView != ViewMode.Yardim) {
            // Switching to help also closes any open overlay before the rebuild.
            this.m_142416_(new StudioButton(f_96543_ - 25, 5, 20, 16, Component.m_237113_("?"), btn -> {
                currentView = ViewMode.Yardim;
                this.closeModal();
                this.m_7856_();
            }));
        }
    }

    /**
     * The panel is 300×240 and centred. The same four numbers are repeated in
     * renderModFilterOverlay, m_6375_ and m_6050_, so a size change has to be made in all of them.
     */
    private void initModFilterOverlayWidgets() {
        if (activeModal != ActiveModal.MOD_FILTER) return;

        int pw = 300;
        int ph = 240;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        // Search Box
        String prevVal = modSearchBox != null ? modSearchBox.m_94155_() : modSearchQuery;
        // The previous box's text and focus are read before it is replaced, so a rebuild keeps
        // what the user typed and where the cursor was.
        boolean wasFocused = modSearchBox != null && modSearchBox.m_93696_();
        this.modSearchBox = new EditBox(this.f_96547_, px + 10, py + 22, 280, 16, Component.m_237115_("gui.blockfinder.filter.search_mod"));
        this.modSearchBox.m_94144_(prevVal);
        this.modSearchBox.m_93692_(wasFocused);
        // Each text change resets the scroll to the top and rebuilds only the mod buttons, not the
        // whole screen, so this box instance and its focus stay in place while typing.
        this.modSearchBox.m_94151_(val -> {
            this.modSearchQuery = val;
            this.modFilterScroll = 0;
            this.rebuildModFilterButtons(px, py, pw, ph);
        });

        // Build the mods buttons
        rebuildModFilterButtons(px, py, pw, ph);
    }

    /**
     * Rebuilds every button in the mod filter overlay from the current mod list, query and scroll.
     * Toggle and bulk buttons call it again so their [V] or [ ] labels show the new selection.
     */
    private void rebuildModFilterButtons(int px, int py, int pw, int ph) {
        this.modFilterModalButtons.clear();

        // Copied into a new list and sorted alphabetically, so the button order is the same on
        // every rebuild whatever order the source set uses.
        List<String> allMods = new ArrayList<>(BlockFilter.getAvailableModIds());
        allMods.sort(String::compareTo);

        // The query is trimmed and lowercased and then matched as a plain substring of each mod
        // id. An empty query keeps every mod.
        String query = modSearchQuery != null ? modSearchQuery.trim().toLowerCase() : "";
        List<String> filtered = new ArrayList<>();
        for (String m : allMods) {
            if (query.isEmpty() || m.contains(query)) {
                filtered.add(m);
            }
        }

        // Scrolling by rows of two
        int visibleRows = 6;
        // Rounds up to whole rows of two. For example, 7 mods give (7 + 1) / 2 = 4 rows and 13
        // mods give 7 rows, so with six visible rows maxScroll is 1.
        int totalRows = (filtered.size() + 1) / 2;
        int maxScroll = Math.max(0, totalRows - visibleRows);
        // Needed because the wheel handler only keeps the value at 0 or above. Without it,
        // scrolling past the end would show empty rows.
        modFilterScroll = Math.max(0, Math.min(modFilterScroll, maxScroll));

        // Two columns of checkboxes
        for (int r = 0; r < visibleRows; r++) {
            // Only the six visible rows get buttons, so clicks can only reach mods currently on
            // screen.
            int rowIdx = modFilterScroll + r;
            for (int c = 0; c < 2; c++) {
                // Fills left to right, then down. For example, with scroll 1, row 0 and column 1
                // give index 1 × 2 + 1 = 3.
                int itemIdx = rowIdx * 2 + c;
                if (itemIdx < filtered.size()) {
                    String modId = filtered.get(itemIdx);
                    boolean isSel = BlockFilter.isModSelected(modId);
                    String label = (isSel ? "[V] " : "[ ] ") + modId;

                    // Columns are 142 px apart and rows 22 px apart starting at py + 44. The sixth
                    // row ends at py + 172, clear of the bottom buttons at py + ph - 24.
                    int bx = px + 10 + c * 142;
                    int by = py + 44 + r * 22;

                    // A toggle recomputes the suggestions right away so the editor shows the new
                    // mod set when the overlay closes, and rebuilds this list to update the label.
                    StudioButton modBtn = new StudioButton(bx, by, 138, 18, Component.m_237113_(label), btn -> {
                        BlockFilter.toggleMod(modId);
                        calculatePalette();
                        rebuildModFilterButtons(px, py, pw, ph);
                    });
                    modFilterModalButtons.add(modBtn);
                }
            }
        }

        // Select All & Clear All
        StudioButton allBtn = new StudioButton(px + 10, py + ph - 24, 75, 18, Component.m_237115_("gui.blockfinder.filter.all_mods"), btn -> {
            // Select-all and clear-all change BlockFilter in bulk, then do the same recompute and
            // rebuild as a single toggle.
            BlockFilter.selectAllMods();
            calculatePalette();
            rebuildModFilterButtons(px, py, pw, ph);
        });
        modFilterModalButtons.add(allBtn);

        StudioButton clearBtn = new StudioButton(px + 90, py + ph - 24, 75, 18, Component.m_237115_("gui.blockfinder.filter.clear_mods"), btn -> {
            BlockFilter.clearAllMods();
            calculatePalette();
            rebuildModFilterButtons(px, py, pw, ph);
        });
        modFilterModalButtons.add(clearBtn);

        // Done Button
        StudioButton doneBtn = new StudioButton(px + 170, py + ph - 24, 120, 18, Component.m_237115_("gui.blockfinder.filter.done"), btn -> {
            // Done and the ✖ button behave identically: both close the overlay and rebuild.
            closeModal();
            m_7856_();
        });
        modFilterModalButtons.add(doneBtn);

        // Close modal button
        StudioButton closeBtn = new StudioButton(px + pw - 20, py + 4, 16, 16, Component.m_237113_("✖"), btn -> {
            closeModal();
            m_7856_();
        });
        modFilterModalButtons.add(closeBtn);
    }

    /**
     * Draws only while the mod filter overlay is open. Everything is drawn between the m_85836_
     * and m_85849_ calls on m_280168_ with m_252880_(0, 0, 500) applied, so any drawing added here
     * belongs inside that pair.
     */
    private void renderModFilterOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (activeModal != ActiveModal.MOD_FILTER) return;

        // The pushes and pops here must stay paired; a missing m_85849_ would leave the offset
        // applied to everything drawn later in the frame.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0, 0, 500);

        // Dark background
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xD0000000);

        int pw = 300;
        int ph = 240;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        // A full-screen fill, then the panel fill, then a 1 px outline in the theme's accent
        // color.
        guiGraphics.m_280509_(px, py, px + pw, py + ph, 0xFF080E18); // sleek background
        drawBoxOutline(guiGraphics, px, py, pw, ph, t.accentColor);

        // Modal Title Label Background
        guiGraphics.m_280509_(px + 4, py - 4, px + 125, py + 6, t.bgFillColor);
        // The label's background rectangle starts 4 px above the panel, so the title sits over the
        // top border line.
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.blockfinder.filter.mod_title"), px + 6, py - 3, t.accentColor);

        // Draw Search Box
        if (modSearchBox != null) {
            modSearchBox.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }

        // Render Mod checkboxes buttons
        for (StudioButton btn : modFilterModalButtons) {
            btn.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Maps each BlockFilter category to a fixed block used as the filter button's icon. Any
     * category without its own case, including ones added later, gets the default block.
     */
    private ItemStack getCategoryIcon(BlockFilter.Category cat) {
        switch (cat) {
            case WOOD: return new ItemStack(Blocks.f_49999_);
            case STONE: return new ItemStack(Blocks.f_50222_);
            case ORES: return new ItemStack(Blocks.f_49996_);
            case DIRT_NATURE: return new ItemStack(Blocks.f_50440_);
            case PLANTS: return new ItemStack(Blocks.f_50050_);
            case GLASS: return new ItemStack(Blocks.f_50058_);
            case TERRACOTTA: return new ItemStack(Blocks.f_50352_);
            case CONCRETE: return new ItemStack(Blocks.f_50542_);
            case WOOL: return new ItemStack(Blocks.f_50041_);
            case CARPET: return new ItemStack(Blocks.f_50336_);
            case DECORATION: return new ItemStack(Blocks.f_50681_);
            case FUNCTIONAL: return new ItemStack(Blocks.f_50091_);
            case REDSTONE: return new ItemStack(Blocks.f_50330_);
            case SLAB: return new ItemStack(Blocks.f_50404_);
            case STAIR: return new ItemStack(Blocks.f_50086_);
            case WALL: return new ItemStack(Blocks.f_50274_);
            case FENCE: return new ItemStack(Blocks.f_50132_);
            default: return new ItemStack(Blocks.f_50078_);
        }
    }

    /**
     * Builds one 22 px high button per harmony mode, 26 px apart from py + 26. The selected mode
     * gets a check prefix and a custom color. The same 280×210 panel size is repeated in the
     * render and click code.
     */
    private void initHarmonyPickerModalWidgets() {
        this.harmonyModalButtons.clear();
        // The list is cleared before the early return, so calling this while another overlay is
        // open still empties it.
        if (activeModal != ActiveModal.HARMONY_PICKER) return;

        int pw = 280;
        int ph = 210;
        int px = (this.f_96543_ - pw) / 2;
        int py = (this.f_96544_ - ph) / 2;

        // Picking a mode stores its index, recomputes the suggestions and closes the overlay; the
        // rebuild then updates harmonyBtn's label.
        for (int i = 0; i < harmonyKeys.length; i++) {
            final int modeIndex = i;
            boolean isSelected = (this.currentHarmonyIndex == modeIndex);
            Component name = Component.m_237115_(harmonyKeys[modeIndex]);
            // The check mark is prefixed as literal text, so the translated name itself is left
            // unchanged.
            Component btnText = isSelected ? Component.m_237113_("✔ ").m_7220_(name) : name;
            StudioButton modeBtn = new StudioButton(px + 12, py + 26 + i * 26, pw - 24, 22, btnText, btn -> {
                this.currentHarmonyIndex = modeIndex;
                this.calculatePalette();
                this.closeModal();
            });
            if (isSelected) {
                modeBtn.setCustomColor(0xFF00E5FF, 0xFF00E5FF);
            }
            this.harmonyModalButtons.add(modeBtn);
        }

        // Close Modal Button
        this.harmonyModalButtons.add(new StudioButton(px + pw - 18, py + 4, 14, 14, Component.m_237113_("✖"), btn -> {
            this.closeModal();
        }));
    }

    /**
     * Draws the harmony overlay and, after the m_85849_ call, the description tooltip for the row
     * under the pointer.
     */
    private void renderHarmonyPickerModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (activeModal != ActiveModal.HARMONY_PICKER) return;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0, 0, 500);

        // Dark background
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xD0000000);

        int pw = 280;
        int ph = 210;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        guiGraphics.m_280509_(px, py, px + pw, py + ph, 0xFF080E18); // background
        drawBoxOutline(guiGraphics, px, py, pw, ph, t.accentColor);

        guiGraphics.m_280509_(px + 4, py - 4, px + 185, py + 6, t.bgFillColor);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.blockfinder.harmony.title"), px + 6, py - 3, t.accentColor);

        for (StudioButton btn : harmonyModalButtons) {
            btn.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }

        // The tooltip block runs after this pop and uses its own push and pop with a larger
        // offset, 700.
        guiGraphics.m_280168_().m_85849_();

        // Tooltips / descriptions
        String[] descKeys = {
                "gui.blockfinder.harmony.desc.similar",
                "gui.blockfinder.harmony.desc.analogous",
                "gui.blockfinder.harmony.desc.complementary",
                "gui.blockfinder.harmony.desc.triadic",
                "gui.blockfinder.harmony.desc.split_comp",
                "gui.blockfinder.harmony.desc.mono"
        };
        // The bound of 6 matches harmonyKeys and descKeys. The hit box per row is x from px + 12
        // to px + pw - 12 and y from by to by + 22, the same rectangle as each mode button.
        for (int i = 0; i < 6; i++) {
            int by = py + 26 + i * 26;
            // Only the first row found shows a tooltip, because the loop breaks after drawing it.
            if (mouseX >= px + 12 && mouseX <= px + pw - 12 && mouseY >= by && mouseY <= by + 22) {
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(0, 0, 700);
                guiGraphics.m_280666_(this.f_96547_, List.of(Component.m_237115_(descKeys[i])), mouseX, mouseY);
                guiGraphics.m_280168_().m_85849_();
                break;
            }
        }
    }

    /**
     * Regenerates the command text from the exporter's static settings and the live active
     * palette. This overwrites any manual edit in the box. It does nothing before the WorldEdit
     * overlay has created the box.
     */
    private void updateWorldEditCommandBox() {
        if (weCommandEditBox != null) {
            // The live palette list is passed, so weights and order changed through the exporter
            // show up immediately.
            List<Block> active = PaletteManager.activePalette;
            String cmd = com.example.blockfinder.WorldEditExporter.buildFullCommand(
                    com.example.blockfinder.WorldEditExporter.activeCommand,
                    active,
                    com.example.blockfinder.WorldEditExporter.includePercentages,
                    com.example.blockfinder.WorldEditExporter.includeNamespace,
                    com.example.blockfinder.WorldEditExporter.brushRadius,
                    com.example.blockfinder.WorldEditExporter.brushHeight);
            // Replaces the text, so a command typed by hand is lost by any control that calls this
            // method.
            weCommandEditBox.m_94144_(cmd);
        }
    }

    /**
     * Builds the WorldEdit overlay in a 360×265 centred panel: the command box, weight presets,
     * extra-block buttons, a paged list of palette rows with reorder and weight buttons, toggles
     * and spinners, and two pages of command-type buttons. Almost every control changes exporter
     * state, regenerates the text and rebuilds.
     */
    private void initWorldEditModalWidgets() {
        this.worldEditModalButtons.clear();
        // Harmony buttons are cleared here as well, so both lists are empty before this overlay
        // adds its own.
        this.harmonyModalButtons.clear();
        if (activeModal != ActiveModal.WORLD_EDIT) return;

        int pw = 360;
        int ph = 265;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        // This is the shared list itself, not a copy, so the add and remove buttons below change
        // the palette shown in the bottom strip too.
        List<Block> active = PaletteManager.activePalette;
        // The row buttons index into this list, so their count and order come from getValidBlocks
        // rather than from the raw palette.
        List<Block> valid = com.example.blockfinder.WorldEditExporter.getValidBlocks(active);

        // Command EditBox
        this.weCommandEditBox = new EditBox(f_96547_, px + 8, py + 18, pw - 82, 18, Component.m_237115_("gui.blockfinder.we.command_label"));
        // The box is created fresh on each rebuild and filled with freshly generated text, so a
        // manual edit does not survive pressing any button that rebuilds.
        this.weCommandEditBox.m_94199_(1024);
        this.weCommandEditBox.m_94182_(true);
        this.weCommandEditBox.m_94202_(0xFF00E5FF);
        String autoCmd = com.example.blockfinder.WorldEditExporter.buildFullCommand(
                com.example.blockfinder.WorldEditExporter.activeCommand,
                active,
                com.example.blockfinder.WorldEditExporter.includePercentages,
                com.example.blockfinder.WorldEditExporter.includeNamespace,
                com.example.blockfinder.WorldEditExporter.brushRadius,
                com.example.blockfinder.WorldEditExporter.brushHeight);
        // Each preset button recomputes all weights for the live palette, refreshes the text and
        // rebuilds so the row labels show the new weights.
        this.weCommandEditBox.m_94144_(autoCmd);

        // Presets row
        int presetY = py + 40;
        // Preset buttons are 16 px high on one row at presetY; the extra-block and page buttons
        // continue the same row to the right.
        this.worldEditModalButtons.add(new StudioButton(px + 8, presetY, 48, 16, Component.m_237115_("gui.blockfinder.we.preset_equal"), btn -> {
            com.example.blockfinder.WorldEditExporter.applyEqualWeights(active);
            updateWorldEditCommandBox();
            m_7856_();
        }));
        this.worldEditModalButtons.add(new StudioButton(px + 58, presetY, 56, 16, Component.m_237115_("gui.blockfinder.we.preset_dominant"), btn -> {
            com.example.blockfinder.WorldEditExporter.applyDominantWeights(active);
            updateWorldEditCommandBox();
            m_7856_();
        }));
        this.worldEditModalButtons.add(new StudioButton(px + 116, presetY, 50, 16, Component.m_237115_("gui.blockfinder.we.preset_cascading"), btn -> {
            com.example.blockfinder.WorldEditExporter.applyCascadingWeights(active);
            updateWorldEditCommandBox();
            m_7856_();
        }));
        this.worldEditModalButtons.add(new StudioButton(px + 168, presetY, 46, 16, Component.m_237115_("gui.blockfinder.we.preset_random"), btn -> {
            com.example.blockfinder.WorldEditExporter.applyRandomWeights(active);
            updateWorldEditCommandBox();
            m_7856_();
        }));

        // [+AIR] [+WTR] [+LAV] mini-buttons
        this.worldEditModalButtons.add(new StudioButton(px + 218, presetY, 26, 16, Component.m_237115_("gui.blockfinder.we.add_air"), btn -> {
            // Each extra-block button adds its block only if the palette lacks it, so repeated
            // clicks do not create duplicates.
            if (!active.contains(Blocks.f_50016_)) {
                active.add(Blocks.f_50016_);
                updateWorldEditCommandBox();
                m_7856_();
            }
        }));
        this.worldEditModalButtons.add(new StudioButton(px + 246, presetY, 30, 16, Component.m_237115_("gui.blockfinder.we.add_water"), btn -> {
            if (!active.contains(Blocks.f_49990_)) {
                active.add(Blocks.f_49990_);
                updateWorldEditCommandBox();
                m_7856_();
            }
        }));
        this.worldEditModalButtons.add(new StudioButton(px + 278, presetY, 28, 16, Component.m_237115_("gui.blockfinder.we.add_lava"), btn -> {
            if (!active.contains(Blocks.f_49991_)) {
                active.add(Blocks.f_49991_);
                updateWorldEditCommandBox();
                m_7856_();
            }
        }));

        // Block List Pagination Controls
        int pageSize = 6;
        // Six rows per page, rounded up, with a minimum of one page. For example, 7 valid blocks
        // give (7 + 5) / 6 = 2 pages; an empty list still gives 1, so the clamp below never goes
        // negative.
        int totalPages = Math.max(1, (valid.size() + pageSize - 1) / pageSize);
        // Needed because removing blocks can leave weBlockPage past the last page.
        this.weBlockPage = Math.max(0, Math.min(weBlockPage, totalPages - 1));

        // The page arrows appear only when there is more than one page; their bounds check uses
        // the totalPages captured at build time, which each click's rebuild refreshes.
        if (totalPages > 1) {
            this.worldEditModalButtons.add(new StudioButton(px + 310, presetY, 12, 16, Component.m_237113_("◀"), btn -> {
                if (weBlockPage > 0) {
                    weBlockPage--;
                    m_7856_();
                }
            }));
            this.worldEditModalButtons.add(new StudioButton(px + 340, presetY, 12, 16, Component.m_237113_("▶"), btn -> {
                if (weBlockPage < totalPages - 1) {
                    weBlockPage++;
                    m_7856_();
                }
            }));
        }

        // Render page block rows
        int startIdx = weBlockPage * pageSize;
        // On the last page this can be smaller than six. For example, page 1 of 7 blocks starts at
        // 6 and shows min(6, 7 - 6) = 1 row.
        int countOnPage = Math.min(pageSize, valid.size() - startIdx);
        for (int i = 0; i < countOnPage; i++) {
            int itemIdx = startIdx + i;
            final Block b = valid.get(itemIdx);

            // Two columns 176 px apart and rows 16 px apart. For example, i = 3 gives column 1 and
            // row 1, so the row starts at (px + 184, py + 76). m_6050_ repeats this grid for
            // weight scrolling.
            int col = i % 2;
            int row = i / 2;
            int bx = px + 8 + col * 176;
            int by = py + 60 + row * 16;

            // [◀] move earlier
            if (itemIdx > 0) {
                // The move-earlier arrow is left out for the first block overall and the
                // move-later arrow for the last, so swapBlocks is only given neighbouring indices
                // inside the list.
                this.worldEditModalButtons.add(new StudioButton(bx + 20, by, 12, 14, Component.m_237113_("◀"), btn -> {
                    com.example.blockfinder.WorldEditExporter.swapBlocks(active, itemIdx, itemIdx - 1);
                    updateWorldEditCommandBox();
                    m_7856_();
                }));
            }

            // [-] button
            this.worldEditModalButtons.add(new StudioButton(bx + 34, by, 14, 14, Component.m_237113_("-"), btn -> {
                // At weight 1 or below, minus removes the block from the palette and its weight
                // entry instead of lowering the weight to 0.
                int currentW = com.example.blockfinder.WorldEditExporter.getWeight(b);
                // The same rule is used by the wheel handler in m_6050_, so both ways of lowering
                // a weight behave alike.
                if (currentW <= 1) {
                    active.remove(b);
                    com.example.blockfinder.WorldEditExporter.blockWeights.remove(b);
                } else {
                    com.example.blockfinder.WorldEditExporter.decrementWeight(b);
                }
                updateWorldEditCommandBox();
                m_7856_();
            }));

            // [+] button
            this.worldEditModalButtons.add(new StudioButton(bx + 112, by, 14, 14, Component.m_237113_("+"), btn -> {
                com.example.blockfinder.WorldEditExporter.incrementWeight(b);
                updateWorldEditCommandBox();
                m_7856_();
            }));

            // [▶] move later
            if (itemIdx < valid.size() - 1) {
                this.worldEditModalButtons.add(new StudioButton(bx + 128, by, 12, 14, Component.m_237113_("▶"), btn -> {
                    com.example.blockfinder.WorldEditExporter.swapBlocks(active, itemIdx, itemIdx + 1);
                    updateWorldEditCommandBox();
                    m_7856_();
                }));
            }
        }

        // Mid Controls Panel
        int midY = py + 112;
        
        // Checkboxes
        Component pctText = com.example.blockfinder.WorldEditExporter.includePercentages 
                ? Component.m_237115_("gui.blockfinder.we.toggle_percent_on") 
                : Component.m_237115_("gui.blockfinder.we.toggle_percent_off");
        // Toggle labels are chosen when the overlay is built, so each toggle rebuilds after
        // flipping its flag to show the new label.
        this.worldEditModalButtons.add(new StudioButton(px + 8, midY, 66, 16, pctText, btn -> {
            com.example.blockfinder.WorldEditExporter.includePercentages = !com.example.blockfinder.WorldEditExporter.includePercentages;
            updateWorldEditCommandBox();
            m_7856_();
        }));

        Component nsText = com.example.blockfinder.WorldEditExporter.includeNamespace 
                ? Component.m_237115_("gui.blockfinder.we.toggle_namespace_on") 
                : Component.m_237115_("gui.blockfinder.we.toggle_namespace_off");
        this.worldEditModalButtons.add(new StudioButton(px + 76, midY, 56, 16, nsText, btn -> {
            com.example.blockfinder.WorldEditExporter.includeNamespace = !com.example.blockfinder.WorldEditExporter.includeNamespace;
            updateWorldEditCommandBox();
            m_7856_();
        }));

        // Brush Radius Spinners [ r:5 ]
        this.worldEditModalButtons.add(new StudioButton(px + 136, midY, 12, 16, Component.m_237113_("-"), btn -> {
            // The radius spinners keep brushRadius between 1 and 50; the height spinners keep
            // brushHeight in the same range.
            com.example.blockfinder.WorldEditExporter.brushRadius = Math.max(1, com.example.blockfinder.WorldEditExporter.brushRadius - 1);
            updateWorldEditCommandBox();
            m_7856_();
        }));
        this.worldEditModalButtons.add(new StudioButton(px + 172, midY, 12, 16, Component.m_237113_("+"), btn -> {
            com.example.blockfinder.WorldEditExporter.brushRadius = Math.min(50, com.example.blockfinder.WorldEditExporter.brushRadius + 1);
            updateWorldEditCommandBox();
            m_7856_();
        }));

        // Brush Height Spinners [ h:5 ]
        this.worldEditModalButtons.add(new StudioButton(px + 190, midY, 12, 16, Component.m_237113_("-"), btn -> {
            com.example.blockfinder.WorldEditExporter.brushHeight = Math.max(1, com.example.blockfinder.WorldEditExporter.brushHeight - 1);
            updateWorldEditCommandBox();
            m_7856_();
        }));
        this.worldEditModalButtons.add(new StudioButton(px + 226, midY, 12, 16, Component.m_237113_("+"), btn -> {
            com.example.blockfinder.WorldEditExporter.brushHeight = Math.min(50, com.example.blockfinder.WorldEditExporter.brushHeight + 1);
            updateWorldEditCommandBox();
            m_7856_();
        }));

        // Primary Execute in World Button
        StudioButton execBtn = new StudioButton(px + 244, midY, 108, 16, Component.m_237115_("gui.blockfinder.we.execute"), btn -> {
            // Runs whatever text the box holds at click time, including manual edits, and an empty
            // string if the box does not exist.
            String cmdToRun = weCommandEditBox != null ? weCommandEditBox.m_94155_() : "";
            com.example.blockfinder.WorldEditExporter.executeCustomCommandInWorld(cmdToRun);
        });
        execBtn.m_257544_(net.minecraft.client.gui.components.Tooltip.m_257550_(Component.m_237115_("gui.blockfinder.we.execute_tooltip")));
        this.worldEditModalButtons.add(execBtn);

        // Command Styling Page Switch Buttons
        int cmdPageY = py + 132;
        // With only two pages, both arrows flip the page the same way.
        this.worldEditModalButtons.add(new StudioButton(px + 8, cmdPageY, 16, 16, Component.m_237113_("◀"), btn -> {
            // The rebuild is what swaps the six command buttons below for the other page's set.
            weCommandPage = (weCommandPage == 0) ? 1 : 0;
            m_7856_();
        }));
        this.worldEditModalButtons.add(new StudioButton(px + pw - 24, cmdPageY, 16, 16, Component.m_237113_("▶"), btn -> {
            weCommandPage = (weCommandPage == 0) ? 1 : 0;
            m_7856_();
        }));

        // Each command button sets activeCommand, regenerates the text (discarding manual edits)
        // and copies the new text to the clipboard. No rebuild is needed because none of these
        // labels depend on the choice.
        if (weCommandPage == 0) {
            // Page 1: SET, REPLACE, WALLS, OUTLINE, OVERLAY, LINE
            int row1Y = py + 152;
            this.worldEditModalButtons.add(new StudioButton(px + 8, row1Y, 168, 18, Component.m_237115_("gui.blockfinder.we.set"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.SET;
                updateWorldEditCommandBox();
                // Reads the box after updateWorldEditCommandBox has refreshed it, so what is
                // copied is the command for the type just chosen.
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
            this.worldEditModalButtons.add(new StudioButton(px + 184, row1Y, 168, 18, Component.m_237115_("gui.blockfinder.we.replace"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.REPLACE;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));

            int row2Y = py + 172;
            this.worldEditModalButtons.add(new StudioButton(px + 8, row2Y, 168, 18, Component.m_237115_("gui.blockfinder.we.walls"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.WALLS;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
            this.worldEditModalButtons.add(new StudioButton(px + 184, row2Y, 168, 18, Component.m_237115_("gui.blockfinder.we.outline"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.OUTLINE;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));

            int row3Y = py + 192;
            this.worldEditModalButtons.add(new StudioButton(px + 8, row3Y, 168, 18, Component.m_237115_("gui.blockfinder.we.overlay"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.OVERLAY;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
            this.worldEditModalButtons.add(new StudioButton(px + 184, row3Y, 168, 18, Component.m_237115_("gui.blockfinder.we.line"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.LINE;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
        } else {
            // Page 2: BRUSH_SPHERE, BRUSH_CYL, CYL, HCYL, SPHERE, HSPHERE
            int row1Y = py + 152;
            this.worldEditModalButtons.add(new StudioButton(px + 8, row1Y, 168, 18, Component.m_237115_("gui.blockfinder.we.brush_sphere"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.BRUSH_SPHERE;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
            this.worldEditModalButtons.add(new StudioButton(px + 184, row1Y, 168, 18, Component.m_237115_("gui.blockfinder.we.brush_cyl"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.BRUSH_CYL;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));

            int row2Y = py + 172;
            this.worldEditModalButtons.add(new StudioButton(px + 8, row2Y, 168, 18, Component.m_237115_("gui.blockfinder.we.cyl"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.CYL;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
            this.worldEditModalButtons.add(new StudioButton(px + 184, row2Y, 168, 18, Component.m_237115_("gui.blockfinder.we.hcyl"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.HCYL;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));

            int row3Y = py + 192;
            this.worldEditModalButtons.add(new StudioButton(px + 8, row3Y, 168, 18, Component.m_237115_("gui.blockfinder.we.sphere"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.SPHERE;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
            this.worldEditModalButtons.add(new StudioButton(px + 184, row3Y, 168, 18, Component.m_237115_("gui.blockfinder.we.hsphere"), btn -> {
                com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.HSPHERE;
                updateWorldEditCommandBox();
                com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
            }));
        }

        // Raw random pattern stream
        int rawY = py + 236;
        // A full-width button below both command pages, which selects RAW_PATTERN and copies in
        // the same way as the command buttons.
        this.worldEditModalButtons.add(new StudioButton(px + 8, rawY, pw - 16, 18, Component.m_237115_("gui.blockfinder.we.raw_btn"), btn -> {
            com.example.blockfinder.WorldEditExporter.activeCommand = com.example.blockfinder.WorldEditExporter.CommandType.RAW_PATTERN;
            updateWorldEditCommandBox();
            com.example.blockfinder.WorldEditExporter.copyCustomCommandToClipboard(weCommandEditBox.m_94155_());
        }));

        // Close Modal Button
        this.worldEditModalButtons.add(new StudioButton(px + pw - 18, py + 4, 14, 14, Component.m_237113_("✖"), btn -> {
            closeModal();
        }));
    }

    /**
     * Draws the WorldEdit overlay: the command box with a length badge, the current page of
     * palette rows with icons and weights, the spinner values, the page title and the buttons.
     * Tooltips for the execute button and the badge area come after the pop.
     */
    private void renderWorldEditModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (activeModal != ActiveModal.WORLD_EDIT) return;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0, 0, 500);

        // Modal backdrop dark scrim
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xD0000000);

        int pw = 360;
        int ph = 265;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        guiGraphics.m_280509_(px, py, px + pw, py + ph, 0xFF080E18); // background
        drawBoxOutline(guiGraphics, px, py, pw, ph, t.accentColor);

        // Modal title string
        guiGraphics.m_280509_(px + 4, py - 4, px + 175, py + 6, t.bgFillColor);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.blockfinder.we.title"), px + 6, py - 3, t.accentColor);

        // Command Box Container & Char Count Indicator
        if (weCommandEditBox != null) {
            // The box is drawn here by hand because it is not registered through m_142416_.
            weCommandEditBox.m_88315_(guiGraphics, mouseX, mouseY, 0);
            // The badge counts characters in the box's current text, so manual edits are reflected
            // at once.
            int cmdLen = weCommandEditBox.m_94155_().length();
            
            // Check Singleplayer status
            boolean isSp = f_96541_ != null && f_96541_.m_257720_();
            
            // When m_257720_ returns true, a neutral count badge is shown. Otherwise a count above
            // 256 switches to the warning key and color; for example 300 characters gives
            // char_badge_warn and 120 gives char_badge_safe.
            int charColor;
            String charStr;
            if (isSp) {
                charColor = 0xFF55FFFF;
                charStr = Component.m_237110_("gui.blockfinder.we.singleplayer_badge", cmdLen).getString();
            } else {
                boolean exceedsLimit = cmdLen > 256;
                charColor = exceedsLimit ? 0xFFFFB000 : 0xFF88FF88; // Orange if exceeds limit
                String badgeKey = exceedsLimit ? "gui.blockfinder.we.char_badge_warn" : "gui.blockfinder.we.char_badge_safe";
                charStr = Component.m_237110_(badgeKey, cmdLen).getString();
            }
            // Right-aligned by subtracting the badge text width, so the badge ends 10 px inside
            // the panel edge whatever its length.
            guiGraphics.m_280488_(this.f_96547_, charStr, px + pw - 10 - this.f_96547_.m_92895_(charStr), py + 23, charColor);
        }

        // Render active palette list items
        List<Block> active = PaletteManager.activePalette;
        // Recomputed every frame from the live palette, so rows, weights and percentages follow
        // changes made elsewhere without a rebuild.
        List<Block> valid = com.example.blockfinder.WorldEditExporter.getValidBlocks(active);
        // Blocks missing from the returned map show 0 percent in their label.
        Map<Block, Integer> pcts = com.example.blockfinder.WorldEditExporter.calculatePercentages(valid);

        // Pagination page string
        int pageSize = 6;
        // Same page arithmetic as the init method, repeated because the palette can change between
        // rebuild and draw.
        int totalPages = Math.max(1, (valid.size() + pageSize - 1) / pageSize);
        this.weBlockPage = Math.max(0, Math.min(weBlockPage, totalPages - 1));

        // The page counter is shown only when there is more than one page, at the same place as
        // the page arrows.
        if (totalPages > 1) {
            String pageStr = (weBlockPage + 1) + "/" + totalPages;
            guiGraphics.m_280488_(this.f_96547_, pageStr, px + 316, py + 44, 0xFFFFAA00);
        }

        int startIdx = weBlockPage * pageSize;
        int countOnPage = Math.min(pageSize, valid.size() - startIdx);
        for (int i = 0; i < countOnPage; i++) {
            int itemIdx = startIdx + i;
            Block b = valid.get(itemIdx);
            int col = i % 2;
            int row = i / 2;
            int bx = px + 8 + col * 176;
            // Same grid as the row buttons in the init method, so each icon and label lines up
            // with its minus, plus and arrow buttons.
            int by = py + 60 + row * 16;

            // Draw the item/liquid icon for the active palette entry
            if (b == Blocks.f_50016_ || b == Blocks.f_50627_ || b == Blocks.f_50626_) {
                // Three particular blocks get a drawn box with the text AIR instead of an item
                // icon, and two others are shown through item icons, because their own item stacks
                // are not used here.
                guiGraphics.m_280509_(bx, by - 1, bx + 16, by + 15, 0x3300E5FF);
                drawBoxOutline(guiGraphics, bx, by - 1, 16, 16, 0xFF00E5FF); // electric cyan border
                guiGraphics.m_280137_(f_96547_, "AIR", bx + 8, by + 3, 0xFF00E5FF);
            } else if (b == Blocks.f_49990_) {
                guiGraphics.m_280480_(new ItemStack(Items.f_42447_), bx, by - 1);
            } else if (b == Blocks.f_49991_) {
                guiGraphics.m_280480_(new ItemStack(Items.f_42448_), bx, by - 1);
            } else {
                // Render the palette block itself
                guiGraphics.m_280480_(new ItemStack(b), bx, by - 1);
            }
            
            // Draw weight label & percent
            int w = com.example.blockfinder.WorldEditExporter.getWeight(b);
            // The label has the form "3x (%25)": the weight, then the share in percent as computed
            // by the exporter.
            int pct = pcts.getOrDefault(b, 0);
            String weightStr = w + "x (%" + pct + ")";
            guiGraphics.m_280488_(this.f_96547_, weightStr, bx + 52, by + 3, 0xFFE0E0E0);
        }

        // Middle Panel Row Values
        String radLabel = "r:" + com.example.blockfinder.WorldEditExporter.brushRadius;
        // Centred in the 22 px gap between the minus button ending at px + 148 and the plus button
        // at px + 172. For example, a label 18 px wide is drawn at px + 149 + 2.
        int radW = this.f_96547_.m_92895_(radLabel);
        guiGraphics.m_280488_(this.f_96547_, radLabel, px + 149 + (22 - radW) / 2, py + 116, 0xFFFFAA00);

        String heightLabel = "h:" + com.example.blockfinder.WorldEditExporter.brushHeight;
        int hW = this.f_96547_.m_92895_(heightLabel);
        guiGraphics.m_280488_(this.f_96547_, heightLabel, px + 203 + (22 - hW) / 2, py + 116, 0xFFFFAA00);

        // Dynamic Category page header text
        String cmdPageKey = weCommandPage == 0 ? "gui.blockfinder.we.cmd_page_1" : "gui.blockfinder.we.cmd_page_2";
        // The heading follows weCommandPage, so it changes with the arrow buttons after the
        // rebuild.
        Component cmdPageTitle = Component.m_237115_(cmdPageKey);
        int cmdTitleW = this.f_96547_.m_92852_(cmdPageTitle);
        guiGraphics.m_280430_(this.f_96547_, cmdPageTitle, px + (pw - cmdTitleW) / 2, py + 136, 0xFFFFB000);

        // Render buttons on top
        for (StudioButton btn : worldEditModalButtons) {
            btn.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }

        // Everything after this pop is a tooltip drawn with its own higher offset.
        guiGraphics.m_280168_().m_85849_();

        // Overlay Tooltips for restricted actions
        boolean isSp = f_96541_ != null && f_96541_.m_257720_();
        // The first hot zone is the execute button's rectangle (px + 244 to px + 352, py + 112 to
        // py + 128). The second covers the right end of the command row where the length badge
        // sits.
        if (mouseX >= px + 244 && mouseX <= px + 352 && mouseY >= py + 112 && mouseY <= py + 128) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, 700);
            if (isSp) {
                guiGraphics.m_280666_(this.f_96547_, List.of(
                        Component.m_237115_("gui.blockfinder.we.singleplayer_tooltip_title"),
                        Component.m_237115_("gui.blockfinder.we.singleplayer_tooltip_desc")
                ), mouseX, mouseY);
            } else {
                guiGraphics.m_280666_(this.f_96547_, List.of(
                        Component.m_237115_("gui.blockfinder.we.execute"),
                        Component.m_237115_("gui.blockfinder.we.execute_tooltip")
                ), mouseX, mouseY);
            }
            guiGraphics.m_280168_().m_85849_();
        } else if (mouseX >= px + pw - 75 && mouseX <= px + pw - 8 && mouseY >= py + 18 && mouseY <= py + 36) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, 700);
            if (isSp) {
                guiGraphics.m_280666_(this.f_96547_, List.of(
                        Component.m_237115_("gui.blockfinder.we.singleplayer_tooltip_title"),
                        Component.m_237115_("gui.blockfinder.we.singleplayer_tooltip_desc")
                ), mouseX, mouseY);
            } else {
                guiGraphics.m_280666_(this.f_96547_, List.of(
                        Component.m_237115_("gui.blockfinder.we.chat_limit_title"),
                        Component.m_237115_("gui.blockfinder.we.execute_tooltip")
                ), mouseX, mouseY);
            }
            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * Builds the wall preview overlay in a 360×265 centred panel: view and mode cycle buttons,
     * width and height boxes, a preset-size button, and the shuffle, camera reset, copy, WorldEdit
     * and close buttons.
     */
    private void initWallPreviewOverlayWidgets() {
        this.wallModalButtons.clear();
        // Emptied before the early return, so a call while this overlay is closed leaves no wall
        // buttons.
        if (activeModal != ActiveModal.WALL_PREVIEW) return;

        int pw = 360;
        int ph = 265;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        // View Mode Toggle Button
        String viewText = Component.m_237115_(com.example.blockfinder.simulator.WallSimulator.currentViewType.translationKey).getString();
        // Labels are resolved to plain strings when built, so each cycle button rebuilds to show
        // the new state.
        StudioButton viewBtn = new StudioButton(px + 8, py + 20, 76, 18, Component.m_237113_(viewText), btn -> {
            com.example.blockfinder.simulator.WallSimulator.cycleViewType();
            m_7856_();
        });
        wallModalButtons.add(viewBtn);

        // Wall Mode Toggle Button
        String modeText = Component.m_237115_(com.example.blockfinder.simulator.WallSimulator.currentMode.translationKey).getString();
        StudioButton modeBtn = new StudioButton(px + 88, py + 20, 88, 18, Component.m_237113_(modeText), btn -> {
            com.example.blockfinder.simulator.WallSimulator.cycleMode();
            m_7856_();
        });
        wallModalButtons.add(modeBtn);

        // Width Text Box
        this.wallWidthEditBox = new EditBox(f_96547_, px + 196, py + 20, 24, 18, Component.m_237113_("W"));
        // Both boxes are seeded from WallSimulator's current values, so reopening the overlay
        // shows the size that is actually used.
        this.wallWidthEditBox.m_94199_(2);
        this.wallWidthEditBox.m_94144_(String.valueOf(com.example.blockfinder.simulator.WallSimulator.wallWidth));
        // Text that does not parse, including the empty text left while clearing the box, is
        // ignored, and the previous dimensions stay in effect.
        this.wallWidthEditBox.m_94151_(val -> {
            try {
                int w = Integer.parseInt(val.trim());
                com.example.blockfinder.simulator.WallSimulator.setDimensions(w, com.example.blockfinder.simulator.WallSimulator.wallHeight);
            } catch (NumberFormatException ignored) {
            }
        });

        // Height Text Box
        this.wallHeightEditBox = new EditBox(f_96547_, px + 238, py + 20, 24, 18, Component.m_237113_("H"));
        this.wallHeightEditBox.m_94199_(2);
        this.wallHeightEditBox.m_94144_(String.valueOf(com.example.blockfinder.simulator.WallSimulator.wallHeight));
        this.wallHeightEditBox.m_94151_(val -> {
            try {
                int h = Integer.parseInt(val.trim());
                com.example.blockfinder.simulator.WallSimulator.setDimensions(com.example.blockfinder.simulator.WallSimulator.wallWidth, h);
            } catch (NumberFormatException ignored) {
            }
        });

        // Preset size cycle button
        String sizeText = com.example.blockfinder.simulator.WallSimulator.wallWidth + "x" + com.example.blockfinder.simulator.WallSimulator.wallHeight;
        // The preset button updates both boxes and its own label directly instead of rebuilding,
        // so focus and caret in the boxes are not reset.
        StudioButton sizeBtn = new StudioButton(px + 268, py + 20, 68, 18, Component.m_237113_(sizeText), btn -> {
            // After cycling, the new width and height are read back from WallSimulator rather than
            // computed here.
            com.example.blockfinder.simulator.WallSimulator.cyclePresetSize();
            if (wallWidthEditBox != null) wallWidthEditBox.m_94144_(String.valueOf(com.example.blockfinder.simulator.WallSimulator.wallWidth));
            if (wallHeightEditBox != null) wallHeightEditBox.m_94144_(String.valueOf(com.example.blockfinder.simulator.WallSimulator.wallHeight));
            btn.m_93666_(Component.m_237113_(com.example.blockfinder.simulator.WallSimulator.wallWidth + "x" + com.example.blockfinder.simulator.WallSimulator.wallHeight));
        });
        wallModalButtons.add(sizeBtn);

        // Shuffle button
        StudioButton shuffleBtn = new StudioButton(px + 8, py + ph - 24, 80, 18, Component.m_237115_("gui.blockfinder.wall.shuffle"), btn -> {
            com.example.blockfinder.simulator.WallSimulator.shuffle();
            m_7856_();
        });
        wallModalButtons.add(shuffleBtn);

        // Reset Camera
        StudioButton resetCamBtn = new StudioButton(px + 92, py + ph - 24, 76, 18, Component.m_237115_("gui.blockfinder.wall.reset_cam"), btn -> {
            // Restores exactly the initial field values, then rebuilds.
            dioramaYaw = 45f;
            dioramaPitch = 25f;
            dioramaZoom = 1.0f;
            dioramaPanX = 0.0f;
            dioramaPanY = 0.0f;
            m_7856_();
        });
        wallModalButtons.add(resetCamBtn);

        // Copy block buttons
        StudioButton copyBtn = new StudioButton(px + 172, py + ph - 24, 88, 18, Component.m_237115_("gui.blockfinder.copy"), btn -> {
            copyBlocksToClipboard(PaletteManager.activePalette);
        });
        wallModalButtons.add(copyBtn);

        // Copy Command Btn
        StudioButton weBtn = new StudioButton(px + 264, py + ph - 24, 88, 18, Component.m_237115_("gui.blockfinder.copy_we"), btn -> {
            // Opening the WorldEdit overlay replaces this one, since only one overlay can be open
            // at a time.
            openModal(ActiveModal.WORLD_EDIT);
            m_7856_();
        });
        wallModalButtons.add(weBtn);

        // Close modal button
        StudioButton closeBtn = new StudioButton(px + pw - 18, py + 4, 14, 14, Component.m_237113_("✖"), btn -> {
            closeModal();
            m_7856_();
        });
        wallModalButtons.add(closeBtn);
    }

    /**
     * Builds the settings overlay in a 190×120 centred panel: theme cycling, the design-mode
     * toggle, a layout reset shown only in design mode, and a close button.
     */
    private void initSettingsOverlayWidgets() {
        this.settingsModalButtons.clear();
        if (activeModal != ActiveModal.SETTINGS) return;

        int pw = 190;
        int ph = 120;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        // Cycle theme button
        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        // The theme name is resolved into the label when built, so cycling rebuilds to show the
        // next theme.
        String themeText = Component.m_237110_("gui.blockfinder.settings.theme", Component.m_237115_(t.translationKey)).getString();
        StudioButton themeBtn = new StudioButton(px + 15, py + 24, 160, 20, Component.m_237113_(themeText), btn -> {
            ThemeManager.cycleTheme();
            this.m_7856_();
        });
        settingsModalButtons.add(themeBtn);

        // Toggle Design mode button
        String designText = Component.m_237115_(LayoutManager.isDesignMode ? "gui.blockfinder.settings.design.on" : "gui.blockfinder.settings.design.off").getString();
        // Turning design mode on moves to the editor unless the gradient view is showing, since
        // drag handles exist only in those two views. Turning it off saves the layout.
        StudioButton designBtn = new StudioButton(px + 15, py + 50, 160, 20, Component.m_237113_(designText), btn -> {
            LayoutManager.isDesignMode = !LayoutManager.isDesignMode;
            this.closeModal();
            // Checked after closeModal has already rebuilt once; the m_7856_ call at the end
            // rebuilds again with the possibly changed view.
            if (LayoutManager.isDesignMode && currentView != ViewMode.Duzenleyici && currentView != ViewMode.Gecisler) {
                currentView = ViewMode.Duzenleyici;
            }
            if (!LayoutManager.isDesignMode) {
                LayoutManager.save();
            }
            this.m_7856_();
        });
        settingsModalButtons.add(designBtn);

        // Reset Layout Defaults button
        if (LayoutManager.isDesignMode) {
            // The reset button exists only while design mode is on, when the panels can be
            // dragged.
            StudioButton resetBtn = new StudioButton(px + 15, py + 76, 160, 18, Component.m_237115_("gui.blockfinder.settings.reset"), btn -> {
                LayoutManager.resetDefaults();
                this.m_7856_();
            });
            settingsModalButtons.add(resetBtn);
        }

        // Close Modal button
        StudioButton closeBtn = new StudioButton(px + pw - 20, py + 4, 16, 16, Component.m_237113_("✖"), btn -> {
            this.closeModal();
        });
        settingsModalButtons.add(closeBtn);
    }

    /**
     * Returns the layout rectangle for a key, passing defaults that depend on the current f_96543_
     * and f_96544_. For example, with f_96544_ = 240, panel1 gets the defaults (6, 28, 125, 154)
     * and panel3 the height 240 - 38 - 30 = 172. m_7979_ writes into the returned rectangle's
     * fields while dragging.
     */
    private LayoutManager.ElementRect getLayoutRect(String key) {
        // The two offsets from the bottom keep the default panels clear of the bottom strip and
        // the palette action row.
        int bottomPanelY = f_96544_ - 38;
        int searchBottomY = f_96544_ - 56;
        // Unknown keys fall back to a small rectangle at (10, 10) instead of failing.
        switch (key) {
            case "panel1":
                return LayoutManager.get("panel1", 6, 28, 125, searchBottomY - 30);
            case "panel2":
                return LayoutManager.get("panel2", 136, 28, 102, 88);
            case "panel3":
                return LayoutManager.get("panel3", 243, 28, f_96543_ - 248, bottomPanelY - 30);
            case "pal_actions":
                return LayoutManager.get("pal_actions", 8, f_96544_ - 53, 230, 16);
            default:
                return LayoutManager.get(key, 10, 10, 100, 50);
        }
    }

    /**
     * Places the editor widgets relative to panel1 and panel2, so after a design-mode drag the
     * rebuild moves the widgets with their panels. It then recomputes search results and
     * suggestions, which also resets both grid scrolls to the top.
     */
    private void initEditorView() {
        this.addTopTabs();
        
        LayoutManager.ElementRect p1 = getLayoutRect("panel1");
        LayoutManager.ElementRect p2 = getLayoutRect("panel2");

        // Search Box (Indented and embedded cleanly)
        searchBox = new EditBox(this.f_96547_, p1.x + 4, p1.y + 12, Math.max(40, p1.w - 15), 18, Component.m_237115_("gui.blockfinder.search"));
        // A new box is created on every rebuild and is not seeded with the previous search text,
        // unlike modSearchBox; the updateSearch call at the end uses whatever text the new box
        // holds.
        searchBox.m_94151_(this::updateSearch);
        this.m_142416_(searchBox);

        // Block/Color Toggle Button (Clean and compact)
        Button modeBtn = new StudioButton(p2.x + 4, p2.y + 7, Math.max(40, p2.w - 8), 15, 
                Component.m_237115_(useColorMode ? "gui.blockfinder.target.color" : "gui.blockfinder.target.block"), btn -> {
            // Switching mode closes the picker and rebuilds, which adds or removes the hex box.
            useColorMode = !useColorMode;
            showColorPicker = false;
            this.m_7856_();
        });
        this.m_142416_(modeBtn);

        // HEX Code Box
        if (useColorMode) {
            // Exists only in color mode and starts with currentHex, so the typed text survives the
            // rebuild.
            hexColorBox = new EditBox(this.f_96547_, p2.x + 4, p2.y + 34, 58, 15, Component.m_237115_("gui.blockfinder.hex"));
            hexColorBox.m_94144_(currentHex);
            hexColorBox.m_94151_(this::onHexChanged);
            this.m_142416_(hexColorBox);
        }

        // Harmony Picker Trigger Button
        this.harmonyBtn = new StudioButton(p2.x + 4, p2.y + 64, Math.max(40, p2.w - 8), 18,
                Component.m_237115_(harmonyKeys[currentHarmonyIndex]), btn -> {
            this.openModal(ActiveModal.HARMONY_PICKER);
        });
        // Hidden and disabled while the picker popup is open, because the popup covers the same
        // area. m_6375_ restores both flags when the popup closes.
        if (showColorPicker) {
            harmonyBtn.f_93624_ = false;
            harmonyBtn.f_93623_ = false;
        }
        this.m_142416_(harmonyBtn);

        // The bottom action row is added after the view's own widgets.
        initBottomPanel();

        // The null check guards the value read from the fresh box before it is searched.
        updateSearch(searchBox.m_94155_() != null ? searchBox.m_94155_() : "");
        calculatePalette();
    }

    /**
     * Builds the gradient view with fixed positions instead of layout rectangles: the source
     * search box, the step spinners and the generate button. The spinner row moves down as more
     * waypoint rows are needed.
     */
    private void initGradientView() {
        this.addTopTabs();
        
        // Source Search Box
        searchBox = new EditBox(this.f_96547_, 10, 40, 110, 20, Component.m_237115_("gui.blockfinder.search"));
        // Same responder as the editor, so typing refreshes searchResults, which this view draws
        // as its source grid.
        searchBox.m_94151_(this::updateSearch);
        this.m_142416_(searchBox);

        // Control rows
        int midX = 140;
        // Five waypoints per row, rounded up, with at least one row. For example, 0 to 5 waypoints
        // give 1 row and 6 to 10 give 2, so controlsY is 62 or 80.
        int waypointRows = Math.max(1, (gradientWaypoints.size() + 4) / 5);
        // renderGradientView and renderViewBackgroundPanels repeat this formula, so the step label
        // and panel height follow the buttons.
        int controlsY = 38 + waypointRows * 18 + 6;
        
        // The step buttons keep gradientSteps within 1..10, recompute the gradient and rebuild so
        // the label updates.
        this.m_142416_(new StudioButton(midX, controlsY, 20, 20, Component.m_237113_("-"), btn -> {
            if (gradientSteps > 1) {
                gradientSteps--;
                calculateGradient();
                this.m_7856_();
            }
        }));
        
        this.m_142416_(new StudioButton(midX + 75, controlsY, 20, 20, Component.m_237113_("+"), btn -> {
            if (gradientSteps < 10) {
                gradientSteps++;
                calculateGradient();
                this.m_7856_();
            }
        }));

        // Generate Gradient button
        this.m_142416_(new StudioButton(midX, controlsY + 23, 95, 20, Component.m_237115_("gui.blockfinder.gradient.generate"), btn -> {
            // Generates again with the current waypoints and steps without a rebuild; the results
            // show on the next frame.
            calculateGradient();
        }));

        initBottomPanel();

        // Only the search runs here; the gradient is recomputed by the buttons and waypoint
        // clicks.
        updateSearch(searchBox.m_94155_() != null ? searchBox.m_94155_() : "");
    }

    /**
     * Adds the palette action row at the position of the pal_actions layout rectangle, with
     * buttons at fixed x offsets from it. The name box is reset to the translated default name on
     * every call.
     */
    private void initBottomPanel() {
        LayoutManager.ElementRect palAct = getLayoutRect("pal_actions");
        
        // Palette Name Box (Embedded and clean)
        paletteNameBox = new EditBox(this.f_96547_, palAct.x, palAct.y, 85, 15, Component.m_237115_("gui.blockfinder.palette_name"));
        // This default text is what the save button stores unless the user types a name before the
        // next rebuild.
        paletteNameBox.m_94144_(Component.m_237115_("gui.blockfinder.new_palette").getString());
        this.m_142416_(paletteNameBox);

        // Saves under the box's text at click time, as typed.
        this.m_142416_(new StudioButton(palAct.x + 88, palAct.y - 1, 42, 16, Component.m_237115_("gui.blockfinder.save"), btn -> {
            PaletteManager.saveActivePalette(paletteNameBox.m_94155_());
        }));

        this.m_142416_(new StudioButton(palAct.x + 133, palAct.y - 1, 44, 16, Component.m_237115_("gui.blockfinder.clear"), btn -> {
            // Empties the shared palette in place; renderBottomPanel then pulls activePalettePage
            // back to 0.
            PaletteManager.activePalette.clear();
        }));

        this.m_142416_(new StudioButton(palAct.x + 180, palAct.y - 1, 48, 16, Component.m_237115_("gui.blockfinder.copy"), btn -> {
            copyBlocksToClipboard(PaletteManager.activePalette);
        }));

        this.m_142416_(new StudioButton(palAct.x + 232, palAct.y - 1, 62, 16, Component.m_237115_("gui.blockfinder.copy_we"), btn -> {
            this.openModal(ActiveModal.WORLD_EDIT);
        }));

        this.m_142416_(new StudioButton(palAct.x + 298, palAct.y - 1, 68, 16, Component.m_237115_("gui.blockfinder.wall_preview"), btn -> {
            this.openModal(ActiveModal.WALL_PREVIEW);
            this.m_7856_();
        }));
    }

    /**
     * Turns blocks into their registry ids and hands them to copyPaletteIdsToClipboard. A null or
     * empty list copies nothing.
     */
    private void copyBlocksToClipboard(List<Block> blocks) {
        if (blocks == null || blocks.isEmpty()) return;
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Block b : blocks) {
            // getKey(b).toString() gives ids of the form namespace:path.
            ids.add(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(b).toString());
        }
        copyPaletteIdsToClipboard(ids);
    }

    /**
     * Joins the ids with ", " (for example "a:b, c:d"), places the text with m_90911_ and shows a
     * translated message through f_91074_ when that is non-null. A null or empty list does
     * nothing.
     */
    private void copyPaletteIdsToClipboard(List<String> ids) {
        if (ids == null || ids.isEmpty()) return;
        String text = String.join(", ", ids);
        net.minecraft.client.Minecraft.m_91087_().f_91068_.m_90911_(text);
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
            net.minecraft.client.Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237115_("gui.blockfinder.copied"));
        }
    }

    /**
     * Parses the hex box text into customTargetColor, syncs the picker's HSB values and recomputes
     * the suggestions. Text that does not parse is still kept in currentHex but leaves the color
     * unchanged.
     */
    private void onHexChanged(String hex) {
        // Skips text written by updateColorFromPicker; see isUpdatingFromPicker.
        if (isUpdatingFromPicker) return;
        // Stored before parsing, so text that is invalid or still being typed survives a rebuild.
        currentHex = hex;
        try {
            // Adds the missing '#', so "FF8800" and "#FF8800" decode to the same color.
            if (!hex.startsWith("#")) hex = "#" + hex;
            // Color.decode throws NumberFormatException for text it cannot read; the catch below
            // swallows it, so the previous color, HSB values and suggestions stay in place.
            customTargetColor = Color.decode(hex);
            
            // HSV güncelle
            float[] hsb = Color.RGBtoHSB(customTargetColor.getRed(), customTargetColor.getGreen(), customTargetColor.getBlue(), null);
            // Keeps the sliders matching the typed color. For example, "#FF0000" gives hue 0,
            // saturation 1 and brightness 1.
            pickerHue = hsb[0];
            pickerSat = hsb[1];
            pickerBri = hsb[2];
            
            // The suggestions update on every keystroke that yields a valid color.
            calculatePalette();
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Builds customTargetColor from the three slider values, writes it to the hex box as "#RRGGBB"
     * and recomputes the suggestions, with the guard flag set so onHexChanged ignores the written
     * text.
     */
    private void updateColorFromPicker() {
        isUpdatingFromPicker = true;
        // Color.HSBtoRGB returns an opaque ARGB int. For example, hue 0.5 with saturation and
        // brightness 1 gives pure cyan.
        customTargetColor = new Color(Color.HSBtoRGB(pickerHue, pickerSat, pickerBri));
        // Masking to 24 bits drops the alpha byte, so the text is six uppercase hex digits, for
        // example "#00FFFF".
        String hex = String.format("#%06X", (0xFFFFFF & customTargetColor.getRGB()));
        if (hexColorBox != null) hexColorBox.m_94144_(hex);
        currentHex = hex;
        calculatePalette();
        // Cleared only after calculatePalette returns, so the guard covers the whole update.
        isUpdatingFromPicker = false;
    }
    /**
     * Builds the filter view: a mod summary button that opens the mod overlay, bulk mod buttons,
     * one three-state button per block category, and a button to clear the blacklist. Every change
     * recomputes the suggestions and rebuilds so the labels and colors show the new state.
     */
    private void initFilterView() {
        this.addTopTabs();
        
        // Mod Selector
        java.util.Set<String> allMods = BlockFilter.getAvailableModIds();
        // With all mods allowed, the selected count equals the total, so the summary shows the
        // all-mods text.
        int totalMods = allMods.size();
        int selMods = BlockFilter.isAllMods ? totalMods : BlockFilter.selectedModIds.size();
        
        Component summaryText = BlockFilter.isAllMods 
                ? Component.m_237110_("gui.blockfinder.filter.mod_summary_all", totalMods)
                : Component.m_237110_("gui.blockfinder.filter.mod_summary_count", selMods, totalMods);
                
        this.m_142416_(new StudioButton(20, 38, 165, 18, summaryText, btn -> {
            this.openModal(ActiveModal.MOD_FILTER);
            this.m_7856_();
        }));

        // Select All & Clear All Mods mini buttons
        this.m_142416_(new StudioButton(190, 38, 55, 18, Component.m_237115_("gui.blockfinder.filter.all_mods"), btn -> {
            BlockFilter.selectAllMods();
            calculatePalette();
            this.m_7856_();
        }));
        this.m_142416_(new StudioButton(250, 38, 65, 18, Component.m_237115_("gui.blockfinder.filter.clear_mods"), btn -> {
            BlockFilter.clearAllMods();
            calculatePalette();
            this.m_7856_();
        }));

        // Categories layout
        int yOffset = 64;
        // Buttons stack 24 px apart from y 64 and start a new column 130 px to the right once y
        // passes f_96544_ - 65. For example, with f_96544_ = 240 the limit is 175, so each column
        // holds five buttons at 64, 88, 112, 136 and 160.
        int xOffset = 20;
        // One button per category, in the enum's declared order.
        for (BlockFilter.Category cat : BlockFilter.Category.values()) {
            boolean isIncluded = BlockFilter.includedCategories.contains(cat);
            boolean isExcluded = BlockFilter.excludedCategories.contains(cat);
            
            // The handler reads the current sets at click time instead of the isIncluded and
            // isExcluded values captured at build time.
            StudioButton toggleBtn = new StudioButton(xOffset, yOffset, 125, 20, Component.m_237119_(), btn -> {
                // Cycles each category through three states: neutral to included, included to
                // excluded, excluded back to neutral.
                if (BlockFilter.includedCategories.contains(cat)) {
                    BlockFilter.includedCategories.remove(cat);
                    BlockFilter.excludedCategories.add(cat);
                } else if (BlockFilter.excludedCategories.contains(cat)) {
                    BlockFilter.excludedCategories.remove(cat);
                } else {
                    BlockFilter.includedCategories.add(cat);
                }
                calculatePalette();
                this.m_7856_();
            });
            
            // The icon comes from getCategoryIcon, one fixed block per category.
            toggleBtn.setIcon(getCategoryIcon(cat));
            
            Component btnText;
            // The label and colors show the state read when the button was built; the rebuild
            // after each click refreshes them.
            if (isIncluded) {
                btnText = Component.m_237110_("gui.blockfinder.filter.state_inc", cat.getDisplayName());
                toggleBtn.setCustomColor(0xFF55FF55, 0xFF33AA33); // Bright green hover color
            } else if (isExcluded) {
                btnText = Component.m_237110_("gui.blockfinder.filter.state_exc", cat.getDisplayName());
                toggleBtn.setCustomColor(0xFFFF5555, 0xFFAA3333); // Bright red hover color
            } else {
                btnText = cat.getDisplayName().m_6881_().m_130946_(" : ").m_7220_(Component.m_237115_("gui.blockfinder.filter.none"));
            }
            toggleBtn.m_93666_(btnText);
            this.m_142416_(toggleBtn);
            
            yOffset += 24;
            // The check comes after the increment, so a button placed just above the limit keeps
            // its column and only the next one wraps.
            if (yOffset > f_96544_ - 65) {
                yOffset = 64;
                xOffset += 130;
            }
        }
        
        // Blacklist action
        int blacklistSize = PaletteManager.blacklist.size();
        // Shows the current blacklist size; clearing rebuilds so the count drops to zero.
        Component clearText = Component.m_237110_("gui.blockfinder.filter.clear_blacklist", blacklistSize);
        this.m_142416_(new StudioButton(20, f_96544_ - 35, 180, 18, clearText, btn -> {
            PaletteManager.clearBlacklist();
            this.m_7856_();
        }));
    }

    /**
     * The saved-palettes view only adds tabs and the action row; its cards are drawn by
     * renderSavedPalettesView and clicked through coordinates in m_6375_.
     */
    private void initSavedPalettesView() {
        this.addTopTabs();
        initBottomPanel();
    }

    /**
     * Like the saved view, the preset cards have no widgets and are handled by
     * renderPresetPalettesView and m_6375_.
     */
    private void initPresetPalettesView() {
        this.addTopTabs();
        initBottomPanel();
    }

    /**
     * The only widget is a back button to the editor; the text is drawn by renderHelpView.
     */
    private void initHelpView() {
        this.m_142416_(new StudioButton(10, 5, 75, 16, Component.m_237115_("gui.blockfinder.help.back"), btn -> {
            currentView = ViewMode.Duzenleyici;
            this.m_7856_();
        }));
    }

    /**
     * Rebuilds searchResults from every cached block that passes BlockFilter and resets the search
     * scroll to the top. An empty query matches every such block, and results follow the cache's
     * iteration order.
     */
    private void updateSearch(String query) {
        searchResults.clear();
        searchScroll = 0;
        // Locale.ROOT keeps lowercasing independent of the user's locale. The query is not
        // trimmed, so a trailing space has to match too.
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        for (Block block : ColorAnalyzer.BLOCK_COLOR_CACHE.keySet()) {
            // Blacklisted or filtered blocks never enter the grid, which is why the blacklist
            // actions call this method again.
            if (!BlockFilter.passesFilter(block)) continue;
            
            String displayName = block.m_49954_().getString().toLowerCase(Locale.ROOT);
            // Only the registry path is searched, with underscores turned into spaces. For
            // example, the query "oak plank" matches the path "oak_planks".
            String registryName = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block).m_135815_().replace("_", " ");
            
            // A match in either the display name or the path is enough.
            if (displayName.contains(lowerQuery) || registryName.contains(lowerQuery)) {
                searchResults.add(block);
            }
        }
    }

    /**
     * Rebuilds paletteResults for the current target color and harmony mode, then resets the
     * suggestion scroll. The target's own nearest blocks are collected first, then those near each
     * related color, and blocks already chosen are skipped.
     */
    private void calculatePalette() {
        paletteResults.clear();
        paletteScroll = 0;
        // In block mode the color comes from the cache; a block missing there yields null.
        Color targetColor = useColorMode ? customTargetColor : ColorAnalyzer.BLOCK_COLOR_CACHE.get(targetBlock);
        // With no color, the list stays empty instead of keeping stale suggestions.
        if (targetColor == null) return;

        // The case numbers are indexes into harmonyKeys, so the two must stay in the same order.
        switch (currentHarmonyIndex) {
            case 0: // Similar Tones
                findClosestBlocks(targetColor, paletteResults, 36);
                break;
            case 1: // Analogous
                {
                    // These cases each ask for 12 blocks near the target and 12 near each of two
                    // derived colors; the complementary case asks for 18 near each of two colors.
                    Color[] anColors = ColorAnalyzer.getAnalogousColors(targetColor);
                    findClosestBlocks(targetColor, paletteResults, 12);
                    findClosestBlocks(anColors[0], paletteResults, 12);
                    findClosestBlocks(anColors[1], paletteResults, 12);
                }
                break;
            case 2: // Complementary
                {
                    Color compColor = ColorAnalyzer.getComplementaryColor(targetColor);
                    findClosestBlocks(targetColor, paletteResults, 18);
                    findClosestBlocks(compColor, paletteResults, 18);
                }
                break;
            case 3: // Triadic
                {
                    Color[] triColors = ColorAnalyzer.getTriadicColors(targetColor);
                    findClosestBlocks(targetColor, paletteResults, 12);
                    findClosestBlocks(triColors[0], paletteResults, 12);
                    findClosestBlocks(triColors[1], paletteResults, 12);
                }
                break;
            case 4: // Split Complementary
                {
                    Color[] splitColors = ColorAnalyzer.getSplitComplementaryColors(targetColor);
                    findClosestBlocks(targetColor, paletteResults, 12);
                    findClosestBlocks(splitColors[0], paletteResults, 12);
                    findClosestBlocks(splitColors[1], paletteResults, 12);
                }
                break;
            case 5: // Monochromatic
                {
                    Color[] monoColors = ColorAnalyzer.getMonochromaticVariations(targetColor);
                    findClosestBlocks(targetColor, paletteResults, 12);
                    findClosestBlocks(monoColors[0], paletteResults, 12);
                    findClosestBlocks(monoColors[1], paletteResults, 12);
                }
                break;
        }
    }

    /**
     * Rebuilds gradientResults along the waypoints in order. Each segment adds its start block if
     * absent, then the closest unused block for every color from getGradientColors, and the last
     * waypoint is added at the end. With fewer than two waypoints the list stays empty.
     */
    private void calculateGradient() {
        gradientResults.clear();
        // A gradient needs at least two stops.
        if (gradientWaypoints.size() < 2) return;

        for (int i = 0; i < gradientWaypoints.size() - 1; i++) {
            Block b1 = gradientWaypoints.get(i);
            Block b2 = gradientWaypoints.get(i + 1);

            Color c1 = ColorAnalyzer.BLOCK_COLOR_CACHE.get(b1);
            Color c2 = ColorAnalyzer.BLOCK_COLOR_CACHE.get(b2);
            // A segment whose end blocks lack cached colors is skipped entirely, including its
            // start block.
            if (c1 == null || c2 == null) continue;

            // The start of a segment is the end of the previous one, so this check stops a middle
            // waypoint from being added twice.
            if (!gradientResults.contains(b1)) {
                gradientResults.add(b1);
            }

            // One block is added per color returned here, when any unused block remains. For
            // example, two waypoints with 3 steps give at most the start, three blocks between and
            // the end.
            Color[] stepColors = ColorAnalyzer.getGradientColors(c1, c2, gradientSteps);
            for (Color stepColor : stepColors) {
                // Passing the result list as the exclusion list keeps each block in the gradient
                // at most once.
                Block closest = findClosestSingleBlock(stepColor, gradientResults);
                if (closest != null) {
                    gradientResults.add(closest);
                }
            }
        }
        
        // Added after the loop so the final stop closes the gradient, unless a step already picked
        // it.
        Block lastBlock = gradientWaypoints.get(gradientWaypoints.size() - 1);
        if (!gradientResults.contains(lastBlock)) {
            gradientResults.add(lastBlock);
        }
    }

    /**
     * Scans every cached block that passes the filter and is not in excludeList, and returns the
     * one with the smallest hsbDistance to target. It returns null when nothing is left.
     */
    private Block findClosestSingleBlock(Color target, List<Block> excludeList) {
        Block bestBlock = null;
        float bestDist = Float.MAX_VALUE;
        for (Map.Entry<Block, Color> entry : ColorAnalyzer.BLOCK_COLOR_CACHE.entrySet()) {
            if (!BlockFilter.passesFilter(entry.getKey())) continue;
            // excludeList.contains is a linear search, so a long exclusion list multiplies the
            // cost of the scan.
            if (excludeList.contains(entry.getKey())) continue; // Aynı blokları üst üste getirme
            
            float dist = ColorAnalyzer.hsbDistance(target, entry.getValue());
            // The strict comparison keeps the first of equally close blocks in cache iteration
            // order.
            if (dist < bestDist) {
                bestDist = dist;
                bestBlock = entry.getKey();
            }
        }
        return bestBlock;
    }

    /**
     * Sorts every filtered cached block by hsbDistance to target and appends up to limit blocks
     * not yet in resultList. The limit counts additions, not entries examined: with a limit of 12
     * and three of the nearest already present, it walks 15 entries.
     */
    private void findClosestBlocks(Color target, List<Block> resultList, int limit) {
        List<Map.Entry<Block, Color>> sortedList = new ArrayList<>();
        for (Map.Entry<Block, Color> entry : ColorAnalyzer.BLOCK_COLOR_CACHE.entrySet()) {
            if (BlockFilter.passesFilter(entry.getKey())) {
                sortedList.add(entry);
            }
        }
        // The comparator recomputes both distances on every comparison, so the cost grows with the
        // number of comparisons rather than the number of blocks.
        sortedList.sort((e1, e2) -> Float.compare(ColorAnalyzer.hsbDistance(target, e1.getValue()), ColorAnalyzer.hsbDistance(target, e2.getValue())));
        
        int count = 0;
        for (Map.Entry<Block, Color> entry : sortedList) {
            // Breaks once enough new blocks were added; if the pool runs out first, fewer are
            // added.
            if (count >= limit) break;
            if (!resultList.contains(entry.getKey())) {
                resultList.add(entry.getKey());
                count++;
            }
        }
    }

    // =========================================================================
    // RENDERING METHODS
    // =========================================================================
    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        // Fills the screen with the theme background, then lines every 16 px in both directions;
        // lines at multiples of 80 (every fifth line) use the major grid color. A frame 4 px
        // inside the edges and a cross in each corner come last.
        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        // 1. Ana Arka Plan
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, t.bgFillColor);

        // 2. Mühendislik Mili-Metrik Izgara (Grid) Efekti
        for (int x = 0; x < f_96543_; x += 16) {
            // x advances in steps of 16 from 0, so x % 80 == 0 is true for 0, 80, 160 and so on.
            int gridColor = (x % 80 == 0) ? t.gridMajorColor : t.gridLineColor;
            guiGraphics.m_280509_(x, 0, x + 1, f_96544_, gridColor);
        }
        for (int y = 0; y < f_96544_; y += 16) {
            int gridColor = (y % 80 == 0) ? t.gridMajorColor : t.gridLineColor;
            guiGraphics.m_280509_(0, y, f_96543_, y + 1, gridColor);
        }

        // 3. Kenarlıklar (Profesyonel Blueprint Çizgileri)
        guiGraphics.m_280509_(4, 4, f_96543_ - 4, 5, t.frameBorderColor); // Üst
        // The frame lines are 1 px thick and sit 4 px inside every edge.
        guiGraphics.m_280509_(4, f_96544_ - 5, f_96543_ - 4, f_96544_ - 4, t.frameBorderColor); // Alt
        guiGraphics.m_280509_(4, 4, 5, f_96544_ - 4, t.frameBorderColor); // Sol
        guiGraphics.m_280509_(f_96543_ - 5, 4, f_96543_ - 4, f_96544_ - 4, t.frameBorderColor); // Sağ

        // 4. Köşelerdeki Teknik Nişangahlar (Crosshairs)
        drawTechnicalCrosshair(guiGraphics, 12, 12, t.accentColor);
        drawTechnicalCrosshair(guiGraphics, f_96543_ - 12, 12, t.accentColor);
        drawTechnicalCrosshair(guiGraphics, 12, f_96544_ - 12, t.accentColor);
        drawTechnicalCrosshair(guiGraphics, f_96543_ - 12, f_96544_ - 12, t.accentColor);
    }

    /**
     * Two 9 px bars, one horizontal and one vertical, crossing at (x, y).
     */
    private void drawTechnicalCrosshair(GuiGraphics guiGraphics, int x, int y, int color) {
        guiGraphics.m_280509_(x - 4, y, x + 5, y + 1, color); // Yatay artı kolu
        guiGraphics.m_280509_(x, y - 4, x + 1, y + 5, color); // Dikey artı kolu
    }

    /**
     * Four 1 px lines drawn inside the w by h rectangle, so the outline does not grow the box.
     */
    private void drawBoxOutline(GuiGraphics guiGraphics, int x, int y, int w, int h, int color) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, color); // Üst
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, color); // Alt
        guiGraphics.m_280509_(x, y, x + 1, y + h, color); // Sol
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, color); // Sağ
    }

    // Köşelerinde nişangahlar ve başlığı olan profesyonel mühendislik çerçevesi
    private void drawBlueprintPanel(GuiGraphics guiGraphics, int x, int y, int w, int h, String title, int titleColor) {
        // Fills the panel, outlines it, adds L-shaped corner marks that stick out 1 px beyond the
        // border, and, when title is non-empty, draws the title over the top border on a
        // background-colored box as wide as the text plus 6 px.
        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        // Panel Dolgusu
        guiGraphics.m_280509_(x, y, x + w, y + h, t.panelFillColor);
        
        // Panel Kenarlığı
        guiGraphics.m_280509_(x, y, x + w, y + 1, t.panelBorderColor);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, t.panelBorderColor);
        guiGraphics.m_280509_(x, y, x + 1, y + h, t.panelBorderColor);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, t.panelBorderColor);

        // Köşelerdeki "L" şeklinde parlak cyan nişangahlar
        
        // Sol Üst Köşe
        guiGraphics.m_280509_(x - 1, y - 1, x + 3, y + 1, t.accentColor);
        guiGraphics.m_280509_(x - 1, y - 1, x + 1, y + 3, t.accentColor);
        
        // Sağ Üst Köşe
        guiGraphics.m_280509_(x + w - 3, y - 1, x + w + 1, y + 1, t.accentColor);
        guiGraphics.m_280509_(x + w - 1, y - 1, x + w + 1, y + 3, t.accentColor);
        
        // Sol Alt Köşe
        guiGraphics.m_280509_(x - 1, y + h - 1, x + 3, y + h + 1, t.accentColor);
        guiGraphics.m_280509_(x - 1, y + h - 3, x + 1, y + h + 1, t.accentColor);
        
        // Sağ Alt Köşe
        guiGraphics.m_280509_(x + w - 3, y + h - 1, x + w + 1, y + h + 1, t.accentColor);
        guiGraphics.m_280509_(x + w - 1, y + h - 3, x + w + 1, y + h + 1, t.accentColor);

        // Profesyonel Başlık / Etiket (Kutucuk içinde)
        if (title != null && !title.isEmpty()) {
            // The title box starts 4 px above the panel, so it covers part of the top border line.
            guiGraphics.m_280509_(x + 4, y - 4, x + 10 + f_96547_.m_92895_(title), y + 6, t.bgFillColor);
            guiGraphics.m_280488_(f_96547_, title, x + 6, y - 3, titleColor);
        }
    }

    /**
     * Draws the titled panels behind the current view, and in design mode draws the drag handles
     * and a banner for the four movable rectangles of the editor and gradient views.
     */
    private void renderViewBackgroundPanels(GuiGraphics guiGraphics) {
        LayoutManager.ElementRect p1 = getLayoutRect("panel1");
        LayoutManager.ElementRect p2 = getLayoutRect("panel2");
        LayoutManager.ElementRect p3 = getLayoutRect("panel3");
        LayoutManager.ElementRect palAct = getLayoutRect("pal_actions");

        if (currentView == ViewMode.Duzenleyici) {
            // Search Panel
            drawBlueprintPanel(guiGraphics, p1.x, p1.y, p1.w, p1.h, Component.m_237115_("panel.blockfinder.search").getString(), 0xFF00E5FF);
            
            // Source / Target Panel (Matching visual weight)
            drawBlueprintPanel(guiGraphics, p2.x, p2.y, p2.w, p2.h, Component.m_237115_("panel.blockfinder.target").getString(), 0xFFFFB000);

            // Suggested Blocks Panel
            drawBlueprintPanel(guiGraphics, p3.x, p3.y, p3.w, p3.h, Component.m_237115_("panel.blockfinder.suggestions").getString(), 0xFF00E676);
        } else if (currentView == ViewMode.Gecisler) {
            // Same row count as the waypoint layout: five waypoints per row, at least one row.
            int waypointRows = Math.max(1, (gradientWaypoints.size() + 4) / 5);
            // The panel grows to fit the controls. For example, with p2.y at 28 and 7 waypoints (2
            // rows), controlsY is 28 + 10 + 36 + 6 = 80 and the height is max(88, 80 + 45 - 28) =
            // 97.
            int controlsY = p2.y + 10 + waypointRows * 18 + 6;
            
            // Source (Search Outcomes)
            drawBlueprintPanel(guiGraphics, p1.x, p1.y, p1.w, p1.h, Component.m_237115_("panel.blockfinder.source").getString(), 0xFF00E5FF);
            
            // Waypoints (Start/End/Mid)
            drawBlueprintPanel(guiGraphics, p2.x, p2.y, p2.w, Math.max(88, controlsY + 45 - p2.y), Component.m_237115_("panel.blockfinder.waypoints").getString(), 0xFFFFB000);

            // Gradient Smooth Transition panel
            drawBlueprintPanel(guiGraphics, p3.x, p3.y, p3.w, p3.h, Component.m_237115_("panel.blockfinder.gradient").getString(), 0xFF00E676);
        } else if (currentView == ViewMode.Filtreler) {
            drawBlueprintPanel(guiGraphics, 10, 28, f_96543_ - 20, f_96544_ - 75, Component.m_237115_("panel.blockfinder.filters").getString(), 0xFF00E5FF);
        } else if (currentView == ViewMode.KayitliPaletler) {
            drawBlueprintPanel(guiGraphics, 10, 28, f_96543_ - 20, f_96544_ - 75, Component.m_237115_("panel.blockfinder.saved").getString(), 0xFF00E5FF);
        } else if (currentView == ViewMode.HazirPaletler) {
            drawBlueprintPanel(guiGraphics, 10, 28, f_96543_ - 20, f_96544_ - 75, Component.m_237115_("panel.blockfinder.presets").getString(), 0xFF00E5FF);
        } else if (currentView == ViewMode.Yardim) {
            drawBlueprintPanel(guiGraphics, 10, 28, f_96543_ - 20, f_96544_ - 35, Component.m_237115_("panel.blockfinder.help").getString(), 0xFF00E5FF);
        }

        // 5. Mühendislik modunda (Design Mode) panellerin tutamaklarını (resize handles) çiz
        if (LayoutManager.isDesignMode && (currentView == ViewMode.Duzenleyici || currentView == ViewMode.Gecisler)) {
            // Handles are drawn only in the two views whose panels m_6375_ lets the user drag, and
            // the banner covers the bottom 20 px while design mode is on.
            drawDesignModeHandles(guiGraphics, p1, Component.m_237115_("gui.blockfinder.design.p1").getString());
            drawDesignModeHandles(guiGraphics, p2, Component.m_237115_("gui.blockfinder.design.p2").getString());
            drawDesignModeHandles(guiGraphics, p3, Component.m_237115_("gui.blockfinder.design.p3").getString());
            drawDesignModeHandles(guiGraphics, palAct, Component.m_237115_("gui.blockfinder.design.actions").getString());

            // Banner of edit mode
            guiGraphics.m_280509_(0, f_96544_ - 20, f_96543_, f_96544_, 0xEEFFB000);
            guiGraphics.m_280653_(f_96547_, Component.m_237115_("gui.blockfinder.settings.design_banner"), f_96543_ / 2, f_96544_ - 14, 0xFF000000);
        }
    }

    /**
     * Outlines an editable rectangle 1 px outside its bounds, labels it in the top-left corner and
     * draws a 10 px square with an arrow in the bottom-right corner.
     */
    private void drawDesignModeHandles(GuiGraphics guiGraphics, LayoutManager.ElementRect rect, String name) {
        // Border around the editable element
        drawBoxOutline(guiGraphics, rect.x - 1, rect.y - 1, rect.w + 2, rect.h + 2, 0xFFFFB000);
        // Label background
        guiGraphics.m_280509_(rect.x + 2, rect.y + 2, rect.x + 10 + f_96547_.m_92895_(name), rect.y + 14, 0xFFFFB000);
        guiGraphics.m_280488_(f_96547_, name, rect.x + 5, rect.y + 4, 0xFF000000);
        
        // Resize handle corner square box at bottom-right corner
        int rx = rect.x + rect.w - 10;
        // The square lies inside the rectangle's bottom-right corner, drawn over the panel's own
        // edge.
        int ry = rect.y + rect.h - 10;
        guiGraphics.m_280509_(rx, ry, rx + 10, ry + 10, 0xFFFFB000);
        guiGraphics.m_280488_(f_96547_, "↘", rx + 2, ry + 1, 0xFF000000);
    }

    /**
     * Resets the hotkey target, then draws background, panels, the widgets added through
     * m_142416_, the view content and finally the open overlay. The view renderers set
     * hoveredBlockForHotkey again when a block is under the pointer.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.hoveredBlockForHotkey = null;
        this.m_280273_(guiGraphics);
        this.renderViewBackgroundPanels(guiGraphics);

        // While an overlay is open, the view and its widgets get coordinates of -9999, so nothing
        // behind the overlay shows hover. The overlay renderers below get the real position.
        int mX = activeModal != ActiveModal.NONE ? -9999 : mouseX;
        int mY = activeModal != ActiveModal.NONE ? -9999 : mouseY;

        // Registered widgets are drawn before the view content, so grid icons and tooltips drawn
        // later appear above them.
        super.m_88315_(guiGraphics, mX, mY, partialTick);

        // Exactly one view renderer runs per frame; a new view value needs its own branch here and
        // in m_7856_.
        if (currentView == ViewMode.Duzenleyici) {
            renderEditorView(guiGraphics, mX, mY);
        } else if (currentView == ViewMode.Gecisler) {
            renderGradientView(guiGraphics, mX, mY);
        } else if (currentView == ViewMode.Filtreler) {
            renderFilterView(guiGraphics, mX, mY);
        } else if (currentView == ViewMode.KayitliPaletler) {
            renderSavedPalettesView(guiGraphics, mX, mY);
        } else if (currentView == ViewMode.HazirPaletler) {
            renderPresetPalettesView(guiGraphics, mX, mY);
        } else if (currentView == ViewMode.Yardim) {
            renderHelpView(guiGraphics, mX, mY);
        }

        // At most one overlay renderer runs, chosen by the same value that routes input.
        if (activeModal == ActiveModal.SETTINGS) {
            renderSettingsOverlay(guiGraphics, mouseX, mouseY);
        } else if (activeModal == ActiveModal.WALL_PREVIEW) {
            renderWallPreviewOverlay(guiGraphics, mouseX, mouseY);
        } else if (activeModal == ActiveModal.MOD_FILTER) {
            renderModFilterOverlay(guiGraphics, mouseX, mouseY);
        } else if (activeModal == ActiveModal.WORLD_EDIT) {
            renderWorldEditModal(guiGraphics, mouseX, mouseY);
        } else if (activeModal == ActiveModal.HARMONY_PICKER) {
            renderHarmonyPickerModal(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Draws the editor's search grid, the target preview, the suggestion grid, the bottom strip
     * and the color picker, and shows a tooltip for the block under the pointer. Grid sizes come
     * from the panel rectangles, so dragged panels resize the grids.
     */
    private void renderEditorView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Block hoveredBlock = null;
        int hoverX = 0;
        int hoverY = 0;

        LayoutManager.ElementRect p1 = getLayoutRect("panel1");
        LayoutManager.ElementRect p2 = getLayoutRect("panel2");
        LayoutManager.ElementRect p3 = getLayoutRect("panel3");

        // 1. Arama Sonuçları Paneli (Sol Panel)
        int startX = p1.x + 4;
        // The grid starts 36 px below the panel top, under the search box placed at p1.y + 12.
        int startY = p1.y + 36;
        // Columns of 18 px cells. For example, a panel 125 wide holds (125 - 8) / 18 = 6 columns,
        // and a height of 154 holds (154 - 40) / 18 = 6 rows.
        int cols = Math.max(1, (p1.w - 8) / 18);
        int visibleSearchRows = Math.max(1, (p1.h - 40) / 18);
        // Rows needed minus rows visible, rounded up. For example, 50 results in 6 columns need 9
        // rows, so with 6 visible rows maxSearchScroll is 3.
        int maxSearchScroll = Math.max(0, (searchResults.size() + cols - 1) / cols - visibleSearchRows);
        // Clamped here because the wheel handler only keeps scrolls at 0 or above.
        searchScroll = Math.max(0, Math.min(searchScroll, maxSearchScroll));
        
        // Cells are filled row by row from searchScroll × cols; m_6375_ repeats this loop to find
        // the clicked block.
        for (int i = 0; i < visibleSearchRows * cols; i++) {
            int index = searchScroll * cols + i;
            if (index >= searchResults.size()) break;
            Block b = searchResults.get(index);
            int ix = startX + (i % cols) * 18;
            int iy = startY + (i / cols) * 18;
            
            guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0xFF0B131E);
            drawBoxOutline(guiGraphics, ix - 1, iy - 1, 18, 18, 0xFF1C314A);
            guiGraphics.m_280480_(new ItemStack(b), ix, iy);
            
            // Hover is ignored while the color picker is open, so no tooltip shows through the
            // popup.
            if (mouseX >= ix && mouseX < ix + 18 && mouseY >= iy && mouseY < iy + 18 && !showColorPicker) {
                hoveredBlock = b;
                hoverX = mouseX;
                hoverY = mouseY;
                guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0x6000E5FF); // Hover parlaklığı
            }
        }
        
        // Scroll ipucu
        if (maxSearchScroll > 0) {
            guiGraphics.m_280488_(f_96547_, "↕", p1.x + p1.w - 14, p1.y + 14, 0x00E5FF);
        }

        // 2. Hedef Blok / Renk Önizlemesi (Orta Panel)
        if (!useColorMode) {
            guiGraphics.m_280430_(f_96547_, Component.m_237115_("gui.blockfinder.selected_block"), p2.x + 5, p2.y + 28, 0xFFFFFF);
            // The same x formula is used by the target-block click test in m_6375_.
            int tx = p2.x + Math.max(35, p2.w - 22);
            int ty = p2.y + 24;
            guiGraphics.m_280509_(tx - 2, ty - 2, tx + 18, ty + 18, 0xFF0C1420);
            drawBoxOutline(guiGraphics, tx - 2, ty - 2, 20, 20, 0xFFFFB000);
            guiGraphics.m_280480_(new ItemStack(targetBlock), tx, ty);
        } else {
            guiGraphics.m_280430_(f_96547_, Component.m_237115_("gui.blockfinder.hex_code"), p2.x + 5, p2.y + 28, 0xFFFFFF);
            // ORing in a full alpha byte makes the swatch opaque whatever alpha customTargetColor
            // carries.
            int colorInt = customTargetColor.getRGB() | 0xFF000000;
            int tx = p2.x + Math.max(35, p2.w - 22);
            int ty = p2.y + 24;
            guiGraphics.m_280509_(tx - 2, ty - 2, tx + 18, ty + 18, 0xFF00E5FF);
            guiGraphics.m_280509_(tx - 1, ty - 1, tx + 17, ty + 17, colorInt);
        }

        // 3. Önerilen Paletler (Sağ Panel)
        int resX = p3.x + 5;
        int resY = p3.y + 20;
        // Same cell size as the search grid, with a 5 px margin on each side.
        int resCols = Math.max(1, (p3.w - 10) / 18);
        Component sugText = Component.m_237115_(harmonyKeys[currentHarmonyIndex]);
        guiGraphics.m_280430_(f_96547_, sugText, p3.x + 5, p3.y + 7, 0x00E5FF);
        
        // The first 20 px of the panel hold the harmony name, so rows start at p3.y + 20.
        int visiblePalRows = Math.max(1, (p3.h - 25) / 18);
        int maxPalScroll = Math.max(0, (paletteResults.size() + resCols - 1) / resCols - visiblePalRows);
        paletteScroll = Math.max(0, Math.min(paletteScroll, maxPalScroll));
        
        for (int i = 0; i < visiblePalRows * resCols; i++) {
            int index = paletteScroll * resCols + i;
            if (index >= paletteResults.size()) break;
            Block b = paletteResults.get(index);
            int ix = resX + (i % resCols) * 18;
            int iy = resY + (i / resCols) * 18;
            
            guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0xFF0B131E);
            drawBoxOutline(guiGraphics, ix - 1, iy - 1, 18, 18, 0xFF1C314A);
            guiGraphics.m_280480_(new ItemStack(b), ix, iy);
            
            if (mouseX >= ix && mouseX < ix + 18 && mouseY >= iy && mouseY < iy + 18 && !showColorPicker) {
                hoveredBlock = b;
                hoverX = mouseX;
                hoverY = mouseY;
                guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0x6000E5FF);
            }
        }
        
        // Scroll ipucu
        if (maxPalScroll > 0) {
            guiGraphics.m_280488_(f_96547_, "↕", p3.x + p3.w - 14, p3.y + 7, 0x00E5FF);
        }

        // 4. Alt Panel (Aktif Palet)
        Block bHover = renderBottomPanel(guiGraphics, mouseX, mouseY);
        if (bHover != null) {
            hoveredBlock = bHover;
            hoverX = mouseX;
            hoverY = mouseY;
        }

        // 5. Renk Seçici popup (üstte çizilir)
        renderColorPicker(guiGraphics, 140);

        // Recorded for the hotkeys only when no overlay is open, so keys pressed over an overlay
        // do not act on a block behind it.
        if (hoveredBlock != null && activeModal == ActiveModal.NONE) {
            this.hoveredBlockForHotkey = hoveredBlock;
            guiGraphics.m_280153_(f_96547_, new ItemStack(hoveredBlock), hoverX, hoverY);
        }
    }

    /**
     * Draws the gradient view: the source search grid, the waypoint chips, the step label, the
     * gradient result row and the bottom strip, with a tooltip for the hovered block. The waypoint
     * and result positions are fixed and repeated in m_6375_.
     */
    private void renderGradientView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Block hoveredBlock = null;
        int hoverX = 0;
        int hoverY = 0;

        int midX = 140;
        LayoutManager.ElementRect p1 = getLayoutRect("panel1");

        // Draw Source Search Results
        int startX = p1.x + 4;
        int startY = p1.y + 36;
        int cols = Math.max(1, (p1.w - 8) / 18);
        int visibleSearchRows = Math.max(1, (p1.h - 40) / 18);
        int maxSearchScroll = Math.max(0, (searchResults.size() + cols - 1) / cols - visibleSearchRows);
        searchScroll = Math.max(0, Math.min(searchScroll, maxSearchScroll));
        
        for (int i = 0; i < visibleSearchRows * cols; i++) {
            int index = searchScroll * cols + i;
            if (index >= searchResults.size()) break;
            Block b = searchResults.get(index);
            int ix = startX + (i % cols) * 18;
            int iy = startY + (i / cols) * 18;
            guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0xFF0B131E);
            drawBoxOutline(guiGraphics, ix - 1, iy - 1, 18, 18, 0xFF1C314A);
            guiGraphics.m_280480_(new ItemStack(b), ix, iy);
            if (mouseX >= ix && mouseX < ix + 18 && mouseY >= iy && mouseY < iy + 18) {
                hoveredBlock = b;
                hoverX = mouseX;
                hoverY = mouseY;
                guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0x6000E5FF);
            }
        }

        // Draw Gradient Waypoints
        int waypointRows = Math.max(1, (gradientWaypoints.size() + 4) / 5);
        // Same formula as initGradientView, so the step label lines up with the spinner buttons.
        int controlsY = 38 + waypointRows * 18 + 6;
        int wpX = midX;
        int wpY = 38;
        for (int i = 0; i < gradientWaypoints.size(); i++) {
            Block b = gradientWaypoints.get(i);
            guiGraphics.m_280509_(wpX - 1, wpY - 1, wpX + 17, wpY + 17, 0xFF0B131E);
            drawBoxOutline(guiGraphics, wpX - 1, wpY - 1, 18, 18, 0xFFFFB000);
            guiGraphics.m_280480_(new ItemStack(b), wpX, wpY);
            if (mouseX >= wpX && mouseX < wpX + 18 && mouseY >= wpY && mouseY < wpY + 18) {
                hoveredBlock = b;
                hoverX = mouseX;
                hoverY = mouseY;
                guiGraphics.m_280509_(wpX - 1, wpY - 1, wpX + 17, wpY + 17, 0x80FF5555); // Hover red remove
            }
            wpX += 18;
            // Wraps after five chips, since five 18 px steps bring wpX from midX to midX + 90.
            if (wpX >= midX + 90) {
                wpX = midX;
                wpY += 18;
            }
        }

        // Render steps label
        String stepText = String.format(Component.m_237115_("gui.blockfinder.gradient.steps").getString(), gradientSteps);
        // The translated text is used as a String.format pattern with gradientSteps as its only
        // argument, then centred on the gap between the spinner buttons.
        guiGraphics.m_280137_(f_96547_, stepText, midX + 47, controlsY + 6, 0xAACCEEFF);

        // Draw Gradient Path Results
        int resX = 252;
        // The result row starts at (252, 40) and wraps once gx passes f_96543_ - 20.
        int resY = 40;
        int gx = resX;
        int gy = resY;
        for (int i = 0; i < gradientResults.size(); i++) {
            Block b = gradientResults.get(i);
            guiGraphics.m_280509_(gx - 1, gy - 1, gx + 17, gy + 17, 0xFF0B131E);
            drawBoxOutline(guiGraphics, gx - 1, gy - 1, 18, 18, 0xFF1C314A);
            guiGraphics.m_280480_(new ItemStack(b), gx, gy);
            if (mouseX >= gx && mouseX < gx + 18 && mouseY >= gy && mouseY < gy + 18) {
                hoveredBlock = b;
                hoverX = mouseX;
                hoverY = mouseY;
                guiGraphics.m_280509_(gx - 1, gy - 1, gx + 17, gy + 17, 0x8055FF55);
            }
            gx += 18;
            // Wrapping is checked after the increment, so the last cell of a row can extend to
            // f_96543_ - 2.
            if (gx > f_96543_ - 20) {
                gx = resX;
                gy += 18;
            }
        }

        // Render Bottom panel items
        Block bHover = renderBottomPanel(guiGraphics, mouseX, mouseY);
        // The strip is drawn last, so its hover takes priority.
        if (bHover != null) {
            hoveredBlock = bHover;
            hoverX = mouseX;
            hoverY = mouseY;
        }

        if (hoveredBlock != null && activeModal == ActiveModal.NONE) {
            this.hoveredBlockForHotkey = hoveredBlock;
            guiGraphics.m_280153_(f_96547_, new ItemStack(hoveredBlock), hoverX, hoverY);
        }
    }

    /**
     * Draws the bottom 35 px strip with the current page of the active palette and page arrows,
     * and returns the block under the pointer, or null. It also pulls activePalettePage back into
     * range after the palette shrinks.
     */
    private Block renderBottomPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Icons and arrows sit at basePalY - 8, 10 px above the bottom edge.
        int basePalY = f_96544_ - 18;
        guiGraphics.m_280509_(0, f_96544_ - 35, f_96543_, f_96544_, 0xEE0B1320);
        guiGraphics.m_280509_(0, f_96544_ - 35, f_96543_, f_96544_ - 34, 0xFF00E5FF);
        guiGraphics.m_280488_(f_96547_, Component.m_237115_("panel.blockfinder.active").getString(), 10, basePalY - 4, 0xFF00E5FF);
        
        int startItemX = 80;
        // Icons start at x 80 and leave 55 px for the arrows. For example, with f_96543_ = 400,
        // (400 - 80 - 55) / 18 = 14 icons fit on a page.
        int pageSize = Math.max(1, (f_96543_ - startItemX - 55) / 18);
        // Rounded up with a minimum of one page, so an empty palette still has page 0.
        int totalPages = PaletteManager.activePalette.isEmpty() ? 1 : Math.max(1, (PaletteManager.activePalette.size() + pageSize - 1) / pageSize);
        
        // Upper bound first, then lower, so an empty palette ends on page 0.
        if (activePalettePage >= totalPages) activePalettePage = totalPages - 1;
        if (activePalettePage < 0) activePalettePage = 0;
        
        int startIndex = activePalettePage * pageSize;
        int endIndex = Math.min(PaletteManager.activePalette.size(), startIndex + pageSize);
        
        Block hovered = null;
        for (int i = 0; i < (endIndex - startIndex); i++) {
            Block b = PaletteManager.activePalette.get(startIndex + i);
            int ix = startItemX + i * 18;
            int iy = basePalY - 8;
            
            guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0xFF0B131E);
            drawBoxOutline(guiGraphics, ix - 1, iy - 1, 18, 18, 0xFF1C314A);
            guiGraphics.m_280480_(new ItemStack(b), ix, iy);
            
            // Hover shows a red tint and is ignored while the color picker is open, like the other
            // grids.
            if (mouseX >= ix && mouseX < ix + 18 && mouseY >= iy && mouseY < iy + 18 && !showColorPicker) {
                guiGraphics.m_280509_(ix - 1, iy - 1, ix + 17, iy + 17, 0x80FF5555);
                hovered = b;
            }
        }
        
        // The arrows appear only with more than one page; m_6375_ tests the same rectangles at
        // f_96543_ - 48 and f_96543_ - 24.
        if (totalPages > 1) {
            int arrowY = basePalY - 8;
            int prevX = f_96543_ - 48;
            int nextX = f_96543_ - 24;
            
            boolean hoverPrev = mouseX >= prevX && mouseX < prevX + 20 && mouseY >= arrowY && mouseY < arrowY + 16;
            guiGraphics.m_280509_(prevX, arrowY, prevX + 20, arrowY + 16, hoverPrev ? 0xFF0088AA : 0xFF004466);
            // An arrow that cannot move further is drawn in gray, but stays clickable; the click
            // handler just leaves the page unchanged.
            guiGraphics.m_280137_(f_96547_, "[<]", prevX + 10, arrowY + 4, activePalettePage > 0 ? 0xFF00E5FF : 0x888888);
            
            boolean hoverNext = mouseX >= nextX && mouseX < nextX + 20 && mouseY >= arrowY && mouseY < arrowY + 16;
            guiGraphics.m_280509_(nextX, arrowY, nextX + 20, arrowY + 16, hoverNext ? 0xFF0088AA : 0xFF004466);
            guiGraphics.m_280137_(f_96547_, "[>]", nextX + 10, arrowY + 4, activePalettePage < totalPages - 1 ? 0xFF00E5FF : 0x888888);
        }
        return hovered;
    }


    /**
     * Draws the popup only while showColorPicker and useColorMode are both true: a 105×80 panel at
     * (midX - 10, 75) with three 95 px strips for hue, saturation and brightness, each with a
     * white marker.
     */
    private void renderColorPicker(GuiGraphics guiGraphics, int midX) {
        // Both flags are checked, so a picker left open from color mode stays hidden after
        // switching to block mode.
        if (!showColorPicker || !useColorMode) {
            return;
        }
        
        // The callers pass midX as 140, the same value m_6375_ and m_7979_ use for their picker
        // hit tests.
        int px = midX - 10;
        int py = 75;
        int pw = 105;
        int ph = 80;
        guiGraphics.m_280509_(px, py, px + pw, py + ph, 0xFF555555);
        guiGraphics.m_280509_(px + 1, py + 1, px + pw - 1, py + ph - 1, 0xFF111111);
        
        guiGraphics.m_280430_(f_96547_, Component.m_237115_("gui.blockfinder.color"), px + 5, py + 5, 0xFFFFFF);
        
        // 1. Hue Slider
        for (int i = 0; i < 95; i++) {
            // One 1 px column per step; column i shows value i / 95, so the strip runs from 0 to
            // just below 1.
            int c = Color.HSBtoRGB(i / 95f, 1f, 1f) | 0xFF000000;
            guiGraphics.m_280509_(px + 5 + i, py + 15, px + 5 + i + 1, py + 25, c);
        }
        // The marker sits at px + 5 + value × 95; m_7979_ turns a pointer x back into a value with
        // the inverse formula.
        int hx = px + 5 + (int)(pickerHue * 95);
        guiGraphics.m_280509_(hx - 1, py + 13, hx + 2, py + 27, 0xFFFFFFFF);
        
        // 2. Sat Slider
        guiGraphics.m_280430_(f_96547_, Component.m_237115_("gui.blockfinder.saturation"), px + 5, py + 28, 0xFFFFFF);
        for (int i = 0; i < 95; i++) {
            int c = Color.HSBtoRGB(pickerHue, i / 95f, pickerBri) | 0xFF000000;
            guiGraphics.m_280509_(px + 5 + i, py + 38, px + 5 + i + 1, py + 48, c);
        }
        int sx = px + 5 + (int)(pickerSat * 95);
        guiGraphics.m_280509_(sx - 1, py + 36, sx + 2, py + 50, 0xFFFFFFFF);
        
        // 3. Bri Slider
        guiGraphics.m_280430_(f_96547_, Component.m_237115_("gui.blockfinder.brightness"), px + 5, py + 51, 0xFFFFFF);
        for (int i = 0; i < 95; i++) {
            int c = Color.HSBtoRGB(pickerHue, pickerSat, i / 95f) | 0xFF000000;
            guiGraphics.m_280509_(px + 5 + i, py + 61, px + 5 + i + 1, py + 71, c);
        }
        int bx = px + 5 + (int)(pickerBri * 95);
        guiGraphics.m_280509_(bx - 1, py + 59, bx + 2, py + 73, 0xFFFFFFFF);
    }

    /**
     * Draws the saved palettes as a grid of 46 px cards, each with a name, delete, copy and edit
     * buttons and a row of block icons. Cards before savedPalettesScroll are skipped, and drawing
     * stops at the first card that would cross f_96544_ - 15. m_6375_ repeats this geometry.
     */
    private void renderSavedPalettesView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // One column per 260 px, at least one.
        int cols = Math.max(1, (f_96543_ - 20) / 260);
        // The remaining width is split evenly with an 8 px gap per column. For example, f_96543_ =
        // 540 gives 2 columns of (520 - 16) / 2 = 252 px.
        int cardW = (f_96543_ - 20 - cols * 8) / cols;
        int cardH = 46;
        int startY = 38;
        
        int index = 0;
        Block hoveredBlock = null;
        int hoverX = 0;
        int hoverY = 0;
        
        for (java.util.Map.Entry<String, java.util.List<String>> entry : PaletteManager.savedPalettes.entrySet()) {
            // cardIndex counts only visible cards, so the first card after the scroll offset lands
            // in the top-left slot.
            int cardIndex = index - savedPalettesScroll;
            if (cardIndex < 0) {
                index++;
                continue;
            }
            
            int col = cardIndex % cols;
            int row = cardIndex / cols;
            int cx = 10 + col * (cardW + 8);
            int cy = startY + row * (cardH + 8);
            
            // Stops at the first card that would not fit; with several columns, this can leave
            // room on the same row unused.
            if (cy + cardH > f_96544_ - 15) break; // outside viewport
            
            boolean isCardHovered = mouseX >= cx && mouseX <= cx + cardW && mouseY >= cy && mouseY <= cy + cardH;
            
            // Draws card background and borders
            guiGraphics.m_280509_(cx, cy, cx + cardW, cy + cardH, 0xEE111C2B);
            guiGraphics.m_280509_(cx, cy, cx + cardW, cy + 1, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            guiGraphics.m_280509_(cx, cy + cardH - 1, cx + cardW, cy + cardH, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            guiGraphics.m_280509_(cx, cy, cx + 1, cy + cardH, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            guiGraphics.m_280509_(cx + cardW - 1, cy, cx + cardW, cy + cardH, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            
            // Palette Name Display
            String titleText = entry.getKey();
            // Names wider than cardW - 135 are cut to cardW - 143 and end in "..", keeping them
            // clear of the three buttons.
            if (f_96547_.m_92895_(titleText) > cardW - 135) {
                titleText = f_96547_.m_92834_(titleText, cardW - 143) + "..";
            }
            guiGraphics.m_280488_(f_96547_, titleText, cx + 6, cy + 5, 0xFFFFFF);
            
            // Custom Explicit Action Buttons
            int btnY = cy + 3;
            
            // 1. [DELETE]
            int delX = cx + cardW - 27;
            // The buttons run right to left: delete 22 px wide at cardW - 27, copy 48 px wide 52
            // px further left, edit 46 px wide 50 px further left.
            boolean hoverDel = mouseX >= delX && mouseX <= delX + 22 && mouseY >= btnY && mouseY <= btnY + 14;
            guiGraphics.m_280509_(delX, btnY, delX + 22, btnY + 14, hoverDel ? 0xFFDD2222 : 0xFF881111);
            guiGraphics.m_280653_(f_96547_, Component.m_237115_("gui.blockfinder.delete"), delX + 11, btnY + 3, 0xFFFFFF);
            
            // 2. [COPY]
            int copyX = delX - 52;
            boolean hoverCopy = mouseX >= copyX && mouseX <= copyX + 48 && mouseY >= btnY && mouseY <= btnY + 14;
            guiGraphics.m_280509_(copyX, btnY, copyX + 48, btnY + 14, hoverCopy ? 0xFF0099DD : 0xFF005588);
            guiGraphics.m_280653_(f_96547_, Component.m_237115_("gui.blockfinder.copy"), copyX + 24, btnY + 3, 0xFFFFFF);

            // 3. [EDIT]
            int editX = copyX - 50;
            boolean hoverEdit = mouseX >= editX && mouseX <= editX + 46 && mouseY >= btnY && mouseY <= btnY + 14;
            guiGraphics.m_280509_(editX, btnY, editX + 46, btnY + 14, hoverEdit ? 0xFF00AA66 : 0xFF006633);
            guiGraphics.m_280653_(f_96547_, Component.m_237115_("gui.blockfinder.edit"), editX + 23, btnY + 3, 0xFFFFFF);
            
            // Miniature block previews (max capacity with overflow calculation)
            int maxBlocks = Math.max(1, (cardW - 12) / 18);
            // Icons fit (cardW - 12) / 18 per card. For example, a 252 px card fits 13.
            java.util.List<String> blockIds = entry.getValue();
            boolean showMoreCount = blockIds.size() > maxBlocks;
            // With more ids than fit, one slot is given up for a "+N" tile. For example, 20 ids
            // and 13 slots show 12 icons and "+8".
            int visibleLimit = showMoreCount ? maxBlocks - 1 : Math.min(blockIds.size(), maxBlocks);
            
            for (int i = 0; i < visibleLimit; i++) {
                Block b = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(blockIds.get(i)));
                // Ids that do not resolve, and one specific block, are not drawn but keep their
                // slot, because the position comes from i.
                if (b != null && b != Blocks.f_50016_) {
                    int bx = cx + 6 + i * 18;
                    int by = cy + 22;
                    guiGraphics.m_280509_(bx - 1, by - 1, bx + 17, by + 17, 0xFF0B131E);
                    drawBoxOutline(guiGraphics, bx - 1, by - 1, 18, 18, 0xFF1C314A);
                    guiGraphics.m_280480_(new ItemStack(b), bx, by);
                    if (mouseX >= bx && mouseX < bx + 18 && mouseY >= by && mouseY < by + 18) {
                        hoveredBlock = b;
                        hoverX = mouseX;
                        hoverY = mouseY;
                    }
                }
            }

            // The count is of ids not shown as icons, whether or not they resolve.
            if (showMoreCount) {
                int moreX = cx + 6 + visibleLimit * 18;
                int moreY = cy + 22;
                int remaining = blockIds.size() - visibleLimit;
                guiGraphics.m_280509_(moreX, moreY, moreX + 16, moreY + 16, 0xFF1C314A);
                guiGraphics.m_280137_(f_96547_, "+" + remaining, moreX + 8, moreY + 4, 0x00E5FF);
            }
            
            index++;
        }
        
        if (hoveredBlock != null && activeModal == ActiveModal.NONE) {
            this.hoveredBlockForHotkey = hoveredBlock;
            guiGraphics.m_280153_(f_96547_, new ItemStack(hoveredBlock), hoverX, hoverY);
        }
    }

    /**
     * Draws the preset palettes as cards with a name, a load button and all their block icons,
     * then the bottom strip. There is no scrolling or icon cap here; drawing stops at the first
     * card that would cross f_96544_ - 40, above the strip.
     */
    private void renderPresetPalettesView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int cols = Math.max(1, (f_96543_ - 20) / 260);
        int cardW = (f_96543_ - 20 - cols * 8) / cols;
        int cardH = 46;
        int startY = 38;
        
        Block hoveredBlock = null;
        int hoverX = 0;
        int hoverY = 0;
        
        int index = 0;
        for (java.util.Map.Entry<String, PresetPalettes.Preset> entry : PresetPalettes.PRESETS.entrySet()) {
            int col = index % cols;
            int row = index / cols;
            int cx = 10 + col * (cardW + 8);
            int cy = startY + row * (cardH + 8);
            
            // Uses f_96544_ - 40 here, while the saved view uses f_96544_ - 15, because this view
            // also draws the bottom strip.
            if (cy + cardH > f_96544_ - 40) break;
            
            boolean isCardHovered = mouseX >= cx && mouseX <= cx + cardW && mouseY >= cy && mouseY <= cy + cardH;
            
            guiGraphics.m_280509_(cx, cy, cx + cardW, cy + cardH, 0xEE111C2B);
            guiGraphics.m_280509_(cx, cy, cx + cardW, cy + 1, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            guiGraphics.m_280509_(cx, cy + cardH - 1, cx + cardW, cy + cardH, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            guiGraphics.m_280509_(cx, cy, cx + 1, cy + cardH, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            guiGraphics.m_280509_(cx + cardW - 1, cy, cx + cardW, cy + cardH, isCardHovered ? 0xFF00E5FF : 0xFF2A5080);
            
            String titleText = Component.m_237115_(entry.getValue().nameKey).getString();
            guiGraphics.m_280488_(f_96547_, titleText, cx + 6, cy + 5, 0xFFFFFF);
            
            // Dedicated Preset Load / Apply Button inside the card
            int btnY = cy + 3;
            int loadX = cx + cardW - 55;
            boolean hoverLoad = mouseX >= loadX && mouseX <= loadX + 50 && mouseY >= btnY && mouseY <= btnY + 14;
            guiGraphics.m_280509_(loadX, btnY, loadX + 50, btnY + 14, hoverLoad ? 0xFF00AA66 : 0xFF006633);
            guiGraphics.m_280653_(f_96547_, Component.m_237115_("gui.blockfinder.load"), loadX + 25, btnY + 3, 0xFFFFFF);
            
            java.util.List<String> blocks = entry.getValue().blockIds;
            // Every id gets a slot, so a long preset can draw past the card's right edge.
            for (int i = 0; i < blocks.size(); i++) {
                Block b = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(blocks.get(i)));
                if (b != null && b != Blocks.f_50016_) {
                    int bx = cx + 6 + i * 18;
                    int by = cy + 22;
                    guiGraphics.m_280509_(bx - 1, by - 1, bx + 17, by + 17, 0xFF0B131E);
                    drawBoxOutline(guiGraphics, bx - 1, by - 1, 18, 18, 0xFF1C314A);
                    guiGraphics.m_280480_(new ItemStack(b), bx, by);
                    if (mouseX >= bx && mouseX < bx + 18 && mouseY >= by && mouseY < by + 18) {
                        hoveredBlock = b;
                        hoverX = mouseX;
                        hoverY = mouseY;
                    }
                }
            }
            index++;
        }

        // Alt panel with active palettes
        Block bHover = renderBottomPanel(guiGraphics, mouseX, mouseY);
        // The strip's hover replaces any card hover found earlier.
        if (bHover != null) {
            hoveredBlock = bHover;
            hoverX = mouseX;
            hoverY = mouseY;
        }

        if (hoveredBlock != null && activeModal == ActiveModal.NONE) {
            this.hoveredBlockForHotkey = hoveredBlock;
            guiGraphics.m_280153_(f_96547_, new ItemStack(hoveredBlock), hoverX, hoverY);
        }
    }

    /**
     * Nothing is drawn by this method; the filter view is made entirely of widgets added in
     * initFilterView.
     */
    private void renderFilterView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Draws each help paragraph wrapped to f_96543_ - 50 px, 11 px per line with 3 px between
     * paragraphs, starting at y 38.
     */
    private void renderHelpView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int y = 38;
        int maxW = f_96543_ - 50;
        String[] keys = {
                "gui.blockfinder.help.p1",
                "gui.blockfinder.help.p2",
                "gui.blockfinder.help.controls",
                "gui.blockfinder.help.c1",
                "gui.blockfinder.help.c2",
                "gui.blockfinder.help.c3",
                "gui.blockfinder.help.c4",
                "gui.blockfinder.help.c5",
                "gui.blockfinder.help.modes",
                "gui.blockfinder.help.m1",
                "gui.blockfinder.help.m2",
                "gui.blockfinder.help.m3"
        };
        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        for (String key : keys) {
            Component comp = Component.m_237115_(key);
            // Keys naming the controls or modes sections are drawn in the accent color as
            // headings.
            int color = (key.contains(".controls") || key.contains(".modes")) ? t.accentColor : 0xFFDDDDDD;
            List<net.minecraft.util.FormattedCharSequence> lines = f_96547_.m_92923_(comp, maxW);
            for (net.minecraft.util.FormattedCharSequence line : lines) {
                // Lines that would cross f_96544_ - 40 are skipped; only the inner loop breaks, so
                // later paragraphs are also skipped once y is that low.
                if (y + 10 > f_96544_ - 40) break;
                guiGraphics.m_280648_(f_96547_, line, 20, y, color);
                y += 11;
            }
            // The gap is added even after a paragraph whose lines were all skipped.
            y += 3;
        }
    }

    /**
     * Draws the settings overlay: a full-screen dim, the 190×120 panel with its title, and the
     * settings buttons.
     */
    private void renderSettingsOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (activeModal != ActiveModal.SETTINGS) return;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0, 0, 500);

        // Dark translucent background
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xD0000000);

        int pw = 190;
        int ph = 120;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        guiGraphics.m_280509_(px, py, px + pw, py + ph, 0xFF080E18); // sleek background
        drawBoxOutline(guiGraphics, px, py, pw, ph, t.accentColor);

        // Modal Title Label Background
        guiGraphics.m_280509_(px + 4, py - 4, px + 75, py + 6, t.bgFillColor);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.blockfinder.settings.title"), px + 6, py - 3, t.accentColor);

        // Render Buttons
        for (StudioButton btn : settingsModalButtons) {
            btn.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Draws the wall preview overlay. With an empty palette it shows a message. Otherwise it draws
     * a wall from WallSimulator.generateWall, either as a 3D diorama using the camera fields or as
     * a flat grid sized to fit the panel, then the buttons on top.
     */
    private void renderWallPreviewOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (activeModal != ActiveModal.WALL_PREVIEW) return;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0, 0, 500);

        // Modal backdrop dark scrim
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xD0000000);

        int pw = 360;
        int ph = 265;
        int px = (f_96543_ - pw) / 2;
        int py = (f_96544_ - ph) / 2;

        ThemeManager.Theme t = ThemeManager.getCurrentTheme();
        guiGraphics.m_280509_(px, py, px + pw, py + ph, 0xFF080E18); // background
        drawBoxOutline(guiGraphics, px, py, pw, ph, t.accentColor);

        // Modal title string
        String titleKey = com.example.blockfinder.simulator.WallSimulator.currentViewType == com.example.blockfinder.simulator.WallSimulator.ViewType.DIORAMA_3D 
                ? "gui.blockfinder.wall.title.3d" : "gui.blockfinder.wall.title.2d";
        // The title key follows the current view type, so cycling the view changes the title on
        // the next frame.
        guiGraphics.m_280509_(px + 4, py - 4, px + 180, py + 6, t.bgFillColor);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_(titleKey), px + 6, py - 3, t.accentColor);

        // EditBox Labels
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.blockfinder.wall.width"), px + 182, py + 25, 0xFFFFAA00);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.blockfinder.wall.height"), px + 224, py + 25, 0xFFFFAA00);

        if (wallWidthEditBox != null) {
            wallWidthEditBox.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }
        if (wallHeightEditBox != null) {
            wallHeightEditBox.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }

        // Preview Panel
        if (PaletteManager.activePalette.isEmpty()) {
            // With no blocks, the message replaces the preview; the buttons are still drawn.
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.blockfinder.wall.empty"), px + pw / 2, py + ph / 2 - 4, 0xFFFF5555);
        } else {
            // Render using simulator wall generation logic
            net.minecraft.world.level.block.Block[][] wallGrid = com.example.blockfinder.simulator.WallSimulator.generateWall(PaletteManager.activePalette);
            // A new wall is generated every frame from the live palette.
            if (com.example.blockfinder.simulator.WallSimulator.currentViewType == com.example.blockfinder.simulator.WallSimulator.ViewType.DIORAMA_3D) {
                DioramaRenderer.render3DWall(guiGraphics, wallGrid, px + pw / 2, py + 140, dioramaYaw, dioramaPitch, dioramaZoom, dioramaPanX, dioramaPanY);
                guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.blockfinder.wall.controls.hint"), px + pw / 2, py + ph - 36, 0x888899AA);
            } else {
                // The flat grid uses WallSimulator's dimensions as columns and rows.
                int cols = com.example.blockfinder.simulator.WallSimulator.wallWidth;
                int rows = com.example.blockfinder.simulator.WallSimulator.wallHeight;
                
                int maxAvailW = pw - 24;
                int maxAvailH = ph - 80;
                
                // The cell size is the largest that fits both ways, kept within 3..28 px. For
                // example, 16×8 in a 336×185 area gives min(21, 23) = 21.
                int cellSize = Math.max(3, Math.min(28, Math.min(maxAvailW / cols, maxAvailH / rows)));
                int totalW = cols * cellSize;
                int totalH = rows * cellSize;
                
                // Centres the grid horizontally. With the example above the grid is 336 px wide,
                // so it starts at px + 12.
                int startX = px + (pw - totalW) / 2;
                // Centres vertically in the area below the controls. With a 168 px grid height,
                // this gives py + 42 + 8.
                int startY = py + 42 + (maxAvailH - totalH) / 2;
                
                // Backdrop for grid
                guiGraphics.m_280509_(startX - 2, startY - 2, startX + totalW + 2, startY + totalH + 2, 0xFF05080E);
                drawBoxOutline(guiGraphics, startX - 2, startY - 2, totalW + 4, totalH + 4, t.accentColor);
                
                DioramaRenderer.render2DSeamlessWall(guiGraphics, wallGrid, startX, startY, cellSize, dioramaPanX, dioramaPanY);
            }
        }

        // Render buttons on top
        for (StudioButton btn : wallModalButtons) {
            btn.m_88315_(guiGraphics, mouseX, mouseY, 0);
        }

        guiGraphics.m_280168_().m_85849_();
    }

    // =========================================================================
    // INTERACTION & CLICKS
    // =========================================================================

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Clicks are handled in priority order: the open overlay, then design-mode dragging, then
        // the color picker, then registered widgets, then the view's grids and cards. Every
        // overlay branch returns true, so no click reaches the view while an overlay is open. A
        // click outside the overlay panel closes it.
        if (activeModal == ActiveModal.HARMONY_PICKER) {
            int pw = 280;
            int ph = 210;
            int px = (this.f_96543_ - pw) / 2;
            int py = (this.f_96544_ - ph) / 2;

            // Buttons are checked before the outside test, so the close button at the panel corner
            // wins over an outside click.
            for (StudioButton btn : harmonyModalButtons) {
                if (btn.m_6375_(mouseX, mouseY, button)) return true;
            }

            // A click outside the panel closes the overlay; a click inside that misses every
            // button is consumed and does nothing.
            if (mouseX < px || mouseX > px + pw || mouseY < py || mouseY > py + ph) {
                this.closeModal();
            }
            return true;
        }

        if (activeModal == ActiveModal.WORLD_EDIT) {
            int pw = 360;
            int ph = 265;
            int px = (f_96543_ - pw) / 2;
            int py = (f_96544_ - ph) / 2;

            // Focus Edit Box text bar cursor
            if (weCommandEditBox != null) {
                // Focus follows the click, so clicking anywhere else in the overlay takes focus
                // away from the command box.
                boolean clickedBox = weCommandEditBox.m_6375_(mouseX, mouseY, button);
                // Unfocusing matters because m_5534_ only forwards typing to a focused box.
                weCommandEditBox.m_93692_(clickedBox);
                if (clickedBox) return true;
            }

            for (StudioButton btn : worldEditModalButtons) {
                if (btn.m_6375_(mouseX, mouseY, button)) return true;
            }

            if (mouseX < px || mouseX > px + pw || mouseY < py || mouseY > py + ph) {
                this.closeModal();
            }
            return true;
        }

        if (activeModal == ActiveModal.MOD_FILTER) {
            int pw = 300;
            int ph = 240;
            int px = (f_96543_ - pw) / 2;
            int py = (f_96544_ - ph) / 2;

            // Click EditBox Search
            if (modSearchBox != null) {
                boolean clickedSearch = modSearchBox.m_6375_(mouseX, mouseY, button);
                modSearchBox.m_93692_(clickedSearch);
                if (clickedSearch) return true;
            }

            for (StudioButton btn : modFilterModalButtons) {
                if (btn.m_6375_(mouseX, mouseY, button)) return true;
            }

            if (mouseX < px || mouseX > px + pw || mouseY < py || mouseY > py + ph) {
                this.closeModal();
            }
            return true;
        }

        if (activeModal == ActiveModal.WALL_PREVIEW) {
            int pw = 360;
            int ph = 265;
            int px = (f_96543_ - pw) / 2;
            int py = (f_96544_ - ph) / 2;

            if (wallWidthEditBox != null) {
                boolean clickedW = wallWidthEditBox.m_6375_(mouseX, mouseY, button);
                wallWidthEditBox.m_93692_(clickedW);
                if (clickedW) return true;
            }
            if (wallHeightEditBox != null) {
                boolean clickedH = wallHeightEditBox.m_6375_(mouseX, mouseY, button);
                wallHeightEditBox.m_93692_(clickedH);
                if (clickedH) return true;
            }

            for (StudioButton btn : wallModalButtons) {
                if (btn.m_6375_(mouseX, mouseY, button)) return true;
            }

            if (mouseX < px || mouseX > px + pw || mouseY < py || mouseY > py + ph) {
                this.closeModal();
            }
            return true;
        }

        if (activeModal == ActiveModal.SETTINGS) {
            int pw = 190;
            int ph = 120;
            int px = (f_96543_ - pw) / 2;
            int py = (f_96544_ - ph) / 2;

            for (StudioButton btn : settingsModalButtons) {
                if (btn.m_6375_(mouseX, mouseY, button)) return true;
            }

            if (mouseX < px || mouseX > px + pw || mouseY < py || mouseY > py + ph) {
                this.closeModal();
            }
            return true;
        }

        // Check if dragging designer resize tabs
        if (LayoutManager.isDesignMode && (currentView == ViewMode.Duzenleyici || currentView == ViewMode.Gecisler) && button == 0) {
            // The order sets priority when rectangles overlap: panel1 is tested first. Each
            // rectangle's resize handle is tested before its body, so a click on the corner square
            // resizes instead of moving.
            String[] keys = {"panel1", "panel2", "panel3", "pal_actions"};
            for (String key : keys) {
                LayoutManager.ElementRect rect = getLayoutRect(key);
                // containsResizeHandle and contains belong to LayoutManager.ElementRect; only the
                // first rectangle that matches starts a drag.
                if (rect.containsResizeHandle(mouseX, mouseY)) {
                    activeDragKey = key;
                    isResizing = true;
                    return true;
                }
                if (rect.contains(mouseX, mouseY)) {
                    activeDragKey = key;
                    isResizing = false;
                    // The grab offset keeps the point clicked under the pointer while moving,
                    // instead of snapping the corner to it.
                    dragOffsetX = (int) mouseX - rect.x;
                    dragOffsetY = (int) mouseY - rect.y;
                    return true;
                }
            }
        }

        // The picker clicks use fixed coordinates based on midX 140, not the panel2 rectangle, so
        // they do not follow a moved panel.
        if (currentView == ViewMode.Duzenleyici) {
            int midX = 140;
            // Clicking the swatch area toggles the popup and shows or hides harmonyBtn to match.
            if (useColorMode && mouseX >= midX + 64 && mouseX <= midX + 81 && mouseY >= 58 && mouseY <= 75) {
                showColorPicker = !showColorPicker;
                if (harmonyBtn != null) {
                    harmonyBtn.f_93624_ = !showColorPicker;
                    harmonyBtn.f_93623_ = !showColorPicker;
                }
                return true;
            }
            if (showColorPicker && useColorMode) {
                int px = midX - 10;
                int py = 75;
                int pw = 105;
                int ph = 80;
                if (mouseX >= px && mouseX <= px + pw && mouseY >= py && mouseY <= py + ph) {
                    // The three bands match the slider strips drawn by renderColorPicker.
                    if (mouseY >= py + 15 && mouseY <= py + 25) activeSlider = 0;
                    else if (mouseY >= py + 38 && mouseY <= py + 48) activeSlider = 1;
                    else if (mouseY >= py + 61 && mouseY <= py + 71) activeSlider = 2;
                    // Calls m_7979_ once with zero deltas so the value jumps to the pressed point
                    // without a drag.
                    if (activeSlider != -1) this.m_7979_(mouseX, mouseY, button, 0, 0);
                    return true;
                }
                // A click outside the open popup closes it, restores harmonyBtn and then carries
                // on as a normal click.
                showColorPicker = false;
                if (harmonyBtn != null) {
                    harmonyBtn.f_93624_ = true;
                    harmonyBtn.f_93623_ = true;
                }
            }
        }
        
        // Registered widgets (tabs, text boxes, action buttons) get the click before the grid hit
        // tests below.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        
        // The preset view draws the active palette strip too, but not the search grid.
        if (currentView == ViewMode.Duzenleyici || currentView == ViewMode.Gecisler || currentView == ViewMode.HazirPaletler) {
            // The preset view shares this branch only for the bottom strip; the loop condition
            // below skips the search grid there, since that view does not draw it.
            LayoutManager.ElementRect p1 = getLayoutRect("panel1");
            // Sol taraftaki sorgulama sonuçları tablosu tıklama filtrelemesi
            int startX = p1.x + 4;
            int startY = p1.y + 36;
            int cols = Math.max(1, (p1.w - 8) / 18);
            int visibleSearchRows = Math.max(1, (p1.h - 40) / 18);
            // Same cell walk as the render methods, so a click maps to the block drawn under it.
            for (int i = 0; currentView != ViewMode.HazirPaletler && i < visibleSearchRows * cols; i++) {
                int index = searchScroll * cols + i;
                if (index >= searchResults.size()) break;
                int ix = startX + (i % cols) * 18;
                int iy = startY + (i / cols) * 18;
                if (mouseX >= ix && mouseX < ix + 18 && mouseY >= iy && mouseY < iy + 18) {
                    Block clickedBlock = searchResults.get(index);
                    // In the gradient view, a plain left click adds the block as a waypoint (up to
                    // 10) and a shift left click blacklists it; other buttons go to
                    // handleBlockClick.
                    if (currentView == ViewMode.Gecisler) {
                        if (button == 0) {
                            if (this.m_96638_()) {
                                PaletteManager.addToBlacklist(clickedBlock); // Shift + Click -> Kalıcı Blacklist
                                updateSearch(searchBox.m_94155_() != null ? searchBox.m_94155_() : "");
                                calculateGradient();
                            } else if (gradientWaypoints.size() < 10) {
                                // The rebuild moves the spinner row when a new waypoint row
                                // starts.
                                gradientWaypoints.add(clickedBlock);
                                calculateGradient();
                                this.m_7856_();
                            }
                        } else {
                            handleBlockClick(clickedBlock, button);
                        }
                    } else {
                        handleBlockClick(clickedBlock, button);
                    }
                    return true;
                }
            }

            // Repeats renderGradientView's chip walk, so a click removes exactly the waypoint
            // under it.
            if (currentView == ViewMode.Gecisler) {
                // Seçili/startWaypoint listesinde tıklanan öğeleri sil
                int midX = 140;
                int wpX = midX;
                int wpY = 38;
                for (int i = 0; i < gradientWaypoints.size(); i++) {
                    if (mouseX >= wpX && mouseX < wpX + 18 && mouseY >= wpY && mouseY < wpY + 18) {
                        // Removing a waypoint recomputes the gradient and rebuilds so the controls
                        // move back up if a row empties.
                        gradientWaypoints.remove(i);
                        calculateGradient();
                        this.m_7856_();
                        return true;
                    }
                    wpX += 18;
                    if (wpX >= midX + 90) {
                        wpX = midX;
                        wpY += 18;
                    }
                }

                // Sağ taraftaki Geçiş sonuçları tablosu tıklama filtrelemesi
                int gx = 252;
                // Same start and wrap rule as the result row in renderGradientView.
                int gy = 40;
                for (int i = 0; i < gradientResults.size(); i++) {
                    if (mouseX >= gx && mouseX < gx + 18 && mouseY >= gy && mouseY < gy + 18) {
                        Block clickedBlock = gradientResults.get(i);
                        handleBlockClick(clickedBlock, button);
                        return true;
                    }
                    gx += 18;
                    if (gx > f_96543_ - 20) {
                        gx = 252;
                        gy += 18;
                    }
                }
            }

            // The suggestion grid and the target block can be clicked only in the editor view.
            if (currentView == ViewMode.Duzenleyici) {
                LayoutManager.ElementRect p3 = getLayoutRect("panel3");
                // Sağ taraftaki Önerilen Paletler tablosu tıklama filtrelemesi
                int resX = p3.x + 5;
                int resY = p3.y + 20;
                int resCols = Math.max(1, (p3.w - 10) / 18);
                int visiblePalRows = Math.max(1, (p3.h - 25) / 18);
                for (int i = 0; i < visiblePalRows * resCols; i++) {
                    int index = paletteScroll * resCols + i;
                    if (index >= paletteResults.size()) break;
                    int ix = resX + (i % resCols) * 18;
                    int iy = resY + (i / resCols) * 18;
                    if (mouseX >= ix && mouseX < ix + 18 && mouseY >= iy && mouseY < iy + 18) {
                        Block clickedResult = paletteResults.get(index);
                        handleBlockClick(clickedResult, button);
                        return true;
                    }
                }
                
                // Merkezi hedef bloğu tıklaması
                LayoutManager.ElementRect p2 = getLayoutRect("panel2");
                // Same formula as the target preview in renderEditorView. The target counts as a
                // block only in block mode.
                int tx = p2.x + Math.max(35, p2.w - 22);
                int ty = p2.y + 24;
                if (!useColorMode && mouseX >= tx && mouseX < tx + 18 && mouseY >= ty && mouseY < ty + 18) {
                    handleBlockClick(targetBlock, button);
                    return true;
                }
            }
            
            // Aktif Palet tıklamaları
            int basePalY = f_96544_ - 18;
            // Same strip geometry as renderBottomPanel, so the arrow and icon rectangles line up
            // with what is drawn.
            int startItemX = 80;
            // For example, f_96543_ = 400 gives 14 icons per page here as well.
            int pageSize = Math.max(1, (f_96543_ - startItemX - 55) / 18);
            int totalPages = PaletteManager.activePalette.isEmpty() ? 1 : Math.max(1, (PaletteManager.activePalette.size() + pageSize - 1) / pageSize);
            
            // Arrow clicks are consumed even when the page is already at its first or last value.
            if (totalPages > 1) {
                int arrowY = basePalY - 8;
                int prevX = f_96543_ - 48;
                int nextX = f_96543_ - 24;
                if (mouseX >= prevX && mouseX < prevX + 20 && mouseY >= arrowY && mouseY < arrowY + 16) {
                    if (activePalettePage > 0) activePalettePage--;
                    return true;
                }
                if (mouseX >= nextX && mouseX < nextX + 20 && mouseY >= arrowY && mouseY < arrowY + 16) {
                    if (activePalettePage < totalPages - 1) activePalettePage++;
                    return true;
                }
            }
            
            // Icons on the current page map back to palette indexes through startIndex.
            int startIndex = activePalettePage * pageSize;
            int endIndex = Math.min(PaletteManager.activePalette.size(), startIndex + pageSize);
            for (int i = 0; i < (endIndex - startIndex); i++) {
                int ix = startItemX + i * 18;
                int iy = basePalY - 8;
                if (mouseX >= ix && mouseX < ix + 18 && mouseY >= iy && mouseY < iy + 18) {
                    int itemIndex = startIndex + i;
                    Block clickedBlock = PaletteManager.activePalette.get(itemIndex);
                    // A plain left click removes the entry. A shift left click also blacklists it
                    // and refreshes the search and suggestions so it disappears everywhere. Other
                    // buttons go to handleBlockClick.
                    if (button == 0) {
                        if (this.m_96638_()) {
                            PaletteManager.addToBlacklist(clickedBlock); // Shift -> Blacklist kalıcı
                            PaletteManager.activePalette.remove(itemIndex);
                            if (searchBox != null) {
                                updateSearch(searchBox.m_94155_());
                            }
                            calculatePalette();
                        } else {
                            // Removal by index, so only this slot goes even if the block occurred
                            // twice.
                            PaletteManager.activePalette.remove(itemIndex);
                        }
                    } else {
                        handleBlockClick(clickedBlock, button);
                    }
                    return true;
                }
            }
            
        } else if (currentView == ViewMode.KayitliPaletler) {
            // Kaydedilmiş Paletlerimiz ekranı dinamik liste tıklamaları
            int cols = Math.max(1, (f_96543_ - 20) / 260);
            // Same card geometry as renderSavedPalettesView, including skipping cards before the
            // scroll offset.
            int cardW = (f_96543_ - 20 - cols * 8) / cols;
            int cardH = 46;
            int startY = 38;
            int index = 0;
            for (java.util.Map.Entry<String, java.util.List<String>> entry : PaletteManager.savedPalettes.entrySet()) {
                // Skipped cards still advance index, so the visible cards keep their positions in
                // the map's order.
                int cardIndex = index - savedPalettesScroll;
                if (cardIndex < 0) {
                    index++;
                    continue;
                }
                int col = cardIndex % cols;
                int row = cardIndex / cols;
                int cx = 10 + col * (cardW + 8);
                int cy = startY + row * (cardH + 8);
                // Stops at the same point as the renderer, so hidden cards cannot be clicked.
                if (cy + cardH > f_96544_ - 15) break;
                
                int btnY = cy + 3;
                
                // 1. [DELETE] butona Koordinatları
                int delX = cx + cardW - 27;
                // Delete removes the palette by its name and rebuilds.
                if (mouseX >= delX && mouseX <= delX + 22 && mouseY >= btnY && mouseY <= btnY + 14) {
                    PaletteManager.deletePalette(entry.getKey());
                    this.m_7856_();
                    return true;
                }
                
                // 2. [COPY] full palette ID string to clipboard
                int copyX = delX - 52;
                if (mouseX >= copyX && mouseX <= copyX + 48 && mouseY >= btnY && mouseY <= btnY + 14) {
                    copyPaletteIdsToClipboard(entry.getValue());
                    return true;
                }
                
                // 3. [EDIT / LOAD] load selected palette to active slots and jump to Editor tab
                int editX = copyX - 50;
                // Edit loads the palette into the active slots and switches to the editor.
                if (mouseX >= editX && mouseX <= editX + 46 && mouseY >= btnY && mouseY <= btnY + 14) {
                    PaletteManager.loadPaletteToActive(entry.getKey());
                    this.currentView = ViewMode.Duzenleyici;
                    this.m_7856_();
                    return true;
                }

                // Repeats the renderer's overflow rule so the clicked slot maps to the same id.
                int maxBlocks = Math.max(1, (cardW - 12) / 18);
                java.util.List<String> blockIds = entry.getValue();
                boolean showMoreCount = blockIds.size() > maxBlocks;
                int visibleLimit = showMoreCount ? maxBlocks - 1 : Math.min(blockIds.size(), maxBlocks);
                for (int i = 0; i < visibleLimit; i++) {
                    Block b = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(blockIds.get(i)));
                    if (b != null && b != Blocks.f_50016_) {
                        int bx = cx + 6 + i * 18;
                        int by = cy + 22;
                        if (mouseX >= bx && mouseX < bx + 18 && mouseY >= by && mouseY < by + 18) {
                            handleBlockClick(b, button);
                            return true;
                        }
                    }
                }
                index++;
            }
        }

        // Same card geometry and stopping rule as renderPresetPalettesView. Only the load button
        // is clickable on a preset card.
        if (currentView == ViewMode.HazirPaletler) {
            int cols = Math.max(1, (f_96543_ - 20) / 260);
            int cardW = (f_96543_ - 20 - cols * 8) / cols;
            int cardH = 46;
            int startY = 38;
            
            int index = 0;
            for (java.util.Map.Entry<String, PresetPalettes.Preset> entry : PresetPalettes.PRESETS.entrySet()) {
                int col = index % cols;
                int row = index / cols;
                int cx = 10 + col * (cardW + 8);
                int cy = startY + row * (cardH + 8);
                
                // The same f_96544_ - 40 limit as the renderer.
                if (cy + cardH > f_96544_ - 40) break;
                
                int btnY = cy + 3;
                int loadX = cx + cardW - 55;
                
                // Clicking Load button replaces current activePalette
                if (mouseX >= loadX && mouseX <= loadX + 50 && mouseY >= btnY && mouseY <= btnY + 14) {
                    // Loading replaces the palette contents; ids that do not resolve, and one
                    // specific block, are skipped.
                    PaletteManager.activePalette.clear();
                    java.util.List<String> blockIds = entry.getValue().blockIds;
                    for (String id : blockIds) {
                        Block b = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(id));
                        if (b != null && b != Blocks.f_50016_) {
                            PaletteManager.activePalette.add(b);
                        }
                    }
                    // After loading, the screen switches to the editor, where the rebuild
                    // recomputes the suggestions.
                    this.currentView = ViewMode.Duzenleyici;
                    this.m_7856_();
                    return true;
                }
                
                index++;
            }
        }

        // Reached when nothing handled the click, for example a click on empty panel space.
        return false;
    }

    /**
     * Applies a click on a block from any grid. Shift with any button blacklists it and refreshes
     * the search, suggestions and gradient. Otherwise, the third mouse button opens its recipe
     * through JeiIntegrationHelper, the right button makes it the target, and the left button adds
     * it to the active palette if it is absent.
     */
    private void handleBlockClick(Block clickedBlock, int button) {
        // Shift is checked first, so a shifted right or middle click blacklists instead of its
        // normal action.
        if (this.m_96638_()) {
            PaletteManager.addToBlacklist(clickedBlock); // Shift -> Kalıcı Blacklist
            if (searchBox != null) {
                updateSearch(searchBox.m_94155_());
            }
            calculatePalette();
            calculateGradient();
        } else if (button == 2) {
            // Center-click / Orta buton -> JEI Tam Tarif Çizimi
            JeiIntegrationHelper.showRecipe(clickedBlock);
        } else if (button == 1) {
            // Sağ Tık -> Hedef blok yap ve palet hesapla
            targetBlock = clickedBlock;
            // Leaving color mode needs a rebuild to swap the hex box for the block widgets; that
            // rebuild recomputes the palette through initEditorView.
            if (useColorMode) {
                useColorMode = false;
                showColorPicker = false;
                this.m_7856_();
            } else {
                calculatePalette();
            }
        } else if (button == 0 && !PaletteManager.activePalette.contains(clickedBlock)) {
            // Sol Tık -> Aktif Palete Ekle
            PaletteManager.activePalette.add(clickedBlock);
            // Moves the strip to its last page so the block just added is visible.
            int pageSize = Math.max(1, (f_96543_ - 145) / 18);
            int totalPages = Math.max(1, (PaletteManager.activePalette.size() + pageSize - 1) / pageSize);
            // For example, with 15 blocks and 14 per page, the strip moves to page 1.
            activePalettePage = totalPages - 1;
        }
    }


    /**
     * Typed characters go only to the focused field of the open overlay; the wall size boxes
     * accept digits only. Every other character is swallowed while an overlay is open, so
     * registered widgets behind it do not receive typing.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (activeModal == ActiveModal.WORLD_EDIT) {
            if (weCommandEditBox != null && weCommandEditBox.m_93696_()) {
                weCommandEditBox.m_5534_(codePoint, modifiers);
            }
            return true;
        }
        if (activeModal == ActiveModal.MOD_FILTER) {
            if (modSearchBox != null && modSearchBox.m_93696_()) {
                modSearchBox.m_5534_(codePoint, modifiers);
            }
            return true;
        }
        if (activeModal == ActiveModal.WALL_PREVIEW) {
            // Characters other than digits are dropped before they reach either size box.
            if (Character.isDigit(codePoint)) {
                if (wallWidthEditBox != null && wallWidthEditBox.m_93696_()) {
                    return wallWidthEditBox.m_5534_(codePoint, modifiers);
                }
                if (wallHeightEditBox != null && wallHeightEditBox.m_93696_()) {
                    return wallHeightEditBox.m_5534_(codePoint, modifiers);
                }
            }
            return true;
        }
        // The settings and harmony overlays have no text fields, so they consume typing without
        // using it.
        if (activeModal != ActiveModal.NONE) return true;
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Handles key presses: while an overlay is open, key 256 closes it and the rest go to that
     * overlay's edit box or are swallowed. With no overlay, two keys act on the block recorded as
     * hoveredBlockForHotkey during the last frame.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (activeModal == ActiveModal.WORLD_EDIT) {
            // Closing by key rebuilds like the close buttons do.
            if (keyCode == 256) { // ESC
                closeModal();
                return true;
            }
            // In this overlay, keys reach the command box whether or not it has focus.
            if (weCommandEditBox != null) {
                weCommandEditBox.m_7933_(keyCode, scanCode, modifiers);
            }
            return true;
        }
        if (activeModal == ActiveModal.MOD_FILTER) {
            if (keyCode == 256) { // ESC
                closeModal();
                return true;
            }
            if (modSearchBox != null) {
                modSearchBox.m_7933_(keyCode, scanCode, modifiers);
            }
            return true;
        }
        if (activeModal == ActiveModal.WALL_PREVIEW) {
            if (keyCode == 256) { // ESC
                closeModal();
                return true;
            }
            // The wall boxes get keys only when focused, and at most one of them gets each key.
            if (wallWidthEditBox != null && wallWidthEditBox.m_93696_()) {
                wallWidthEditBox.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
            if (wallHeightEditBox != null && wallHeightEditBox.m_93696_()) {
                wallHeightEditBox.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
            return true;
        }
        // Remaining overlays only react to key 256 and consume every other key.
        if (activeModal != ActiveModal.NONE) {
            if (keyCode == 256) {
                closeModal();
                return true;
            }
            return true;
        }

        // Hotkeys for hovering block (JEI recipe tree / usage)
        if (this.hoveredBlockForHotkey != null) {
            // The hotkeys use the block recorded during the last render, so they act on what the
            // pointer was over when the frame was drawn.
            if (keyCode == 82) { // R Key -> Show Recipe
                JeiIntegrationHelper.showRecipe(this.hoveredBlockForHotkey);
                return true;
            }
            if (keyCode == 85) { // U Key -> Show Usage
                JeiIntegrationHelper.showUsage(this.hoveredBlockForHotkey);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * On release, a design-mode drag ends and the layout is saved once, instead of on every drag
     * event. Otherwise the active slider is released before the click reaches the base class.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only the two views with draggable panels finish drags here.
        if (LayoutManager.isDesignMode && (currentView == ViewMode.Duzenleyici || currentView == ViewMode.Gecisler)) {
            if (activeDragKey != null) {
                activeDragKey = null;
                isResizing = false;
                LayoutManager.save();
                return true;
            }
        }
        // Ends a slider drag, so later moves do not change the picker color.
        activeSlider = -1;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Drags are handled in order: wall preview camera, design-mode move or resize, then color
     * picker slider.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeModal == ActiveModal.WALL_PREVIEW) {
            // In the wall preview, the right and middle buttons pan. The left button rotates in 3D
            // and pans in 2D.
            if (button == 2 || button == 1) { // Right-click drag or Middle-click drag -> 3D/2D Pan
                dioramaPanX += (float) dragX;
                dioramaPanY += (float) dragY;
                return true;
            } else if (com.example.blockfinder.simulator.WallSimulator.currentViewType == com.example.blockfinder.simulator.WallSimulator.ViewType.DIORAMA_3D && button == 0) {
                // 0.9 degrees per pixel. For example, dragging 10 px to the right adds 9 to yaw.
                dioramaYaw += (float) dragX * 0.9f;
                // Pitch is kept within -85..85, while yaw is not limited.
                dioramaPitch = Math.max(-85f, Math.min(85f, dioramaPitch + (float) dragY * 0.9f));
                return true;
            } else if (com.example.blockfinder.simulator.WallSimulator.currentViewType == com.example.blockfinder.simulator.WallSimulator.ViewType.FLAT_2D && button == 0) {
                // Left-click drag in 2D mode -> Grid Pan
                dioramaPanX += (float) dragX;
                dioramaPanY += (float) dragY;
                return true;
            }
        }
        // Drags reach this branch only after m_6375_ set activeDragKey on a press over a panel or
        // its handle.
        if (LayoutManager.isDesignMode && (currentView == ViewMode.Duzenleyici || currentView == ViewMode.Gecisler) && activeDragKey != null && button == 0) {
            LayoutManager.ElementRect rect = getLayoutRect(activeDragKey);
            if (isResizing) {
                // Resizing keeps the top-left corner fixed and enforces a minimum of 50×30.
                rect.w = Math.max(50, (int) mouseX - rect.x);
                rect.h = Math.max(30, (int) mouseY - rect.y);
            } else {
                // Moving subtracts the grab offset stored on press, so the panel keeps its
                // position relative to the pointer.
                rect.x = (int) mouseX - dragOffsetX;
                rect.y = (int) mouseY - dragOffsetY;
            }
            // Rebuilding on every drag event keeps the widgets on top of the panel while it moves.
            this.m_7856_(); // re-call init to adapt position of widgets instantly!
            return true;
        }
        
        // Slider drags use the fixed picker position at midX 140, matching renderColorPicker.
        if (showColorPicker && activeSlider != -1) {
            int midX = 140;
            int px = midX - 10;
            // The inverse of the marker formula. For example, a pointer at x 180 gives (180 - 135)
            // / 95 ≈ 0.47, and any value outside 0..1 is clamped.
            float val = (float) (mouseX - (px + 5)) / 95;
            val = Math.max(0f, Math.min(1f, val));
            
            if (activeSlider == 0) pickerHue = val;
            else if (activeSlider == 1) pickerSat = val;
            else if (activeSlider == 2) pickerBri = val;
            
            updateColorFromPicker();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Handles the mouse wheel: WorldEdit row weights, mod list scrolling and wall preview zoom
     * inside overlays, then strip paging and grid scrolling in the views.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Rolling the wheel over a palette row in the WorldEdit overlay raises or lowers its
        // weight.
        if (activeModal == ActiveModal.WORLD_EDIT) {
            int pw = 360;
            int ph = 265;
            int px = (f_96543_ - pw) / 2;
            int py = (f_96544_ - ph) / 2;

            // Check hovering over block weight rows to adjust weights with mouse scroll
            List<Block> valid = com.example.blockfinder.WorldEditExporter.getValidBlocks(PaletteManager.activePalette);
            // Same page and row geometry as the WorldEdit overlay, with a 160×16 hit box per row.
            int pageSize = 6;
            int startIdx = weBlockPage * pageSize;
            int countOnPage = Math.min(pageSize, valid.size() - startIdx);

            for (int i = 0; i < countOnPage; i++) {
                int itemIdx = startIdx + i;
                int col = i % 2;
                int row = i / 2;
                int bx = px + 8 + col * 176;
                int by = py + 60 + row * 16;
                
                // Rolling up raises the weight and rolling down lowers it. Lowering at weight 1
                // removes the block, like the minus button.
                if (mouseX >= bx && mouseX <= bx + 160 && mouseY >= by && mouseY <= by + 16) {
                    if (delta > 0) {
                        com.example.blockfinder.WorldEditExporter.incrementWeight(valid.get(itemIdx));
                    } else if (delta < 0) {
                        Block b = valid.get(itemIdx);
                        int currentW = com.example.blockfinder.WorldEditExporter.getWeight(b);
                        // Same removal rule as the minus button, so both ways of lowering behave
                        // alike.
                        if (currentW <= 1) {
                            PaletteManager.activePalette.remove(b);
                            com.example.blockfinder.WorldEditExporter.blockWeights.remove(b);
                        } else {
                            com.example.blockfinder.WorldEditExporter.decrementWeight(b);
                        }
                    }
                    m_7856_();
                    return true;
                }
            }
            return true;
        }
        // Each notch moves one row of two mods. Only the lower bound is checked here;
        // rebuildModFilterButtons trims the upper end.
        if (activeModal == ActiveModal.MOD_FILTER) {
            this.modFilterScroll -= (int) delta;
            if (this.modFilterScroll < 0) this.modFilterScroll = 0;
            
            int pw = 300;
            int ph = 240;
            int px = (f_96543_ - pw) / 2;
            int py = (f_96544_ - ph) / 2;
            rebuildModFilterButtons(px, py, pw, ph);
            return true;
        }
        // 0.1 zoom per notch, kept within 0.2..4.0.
        if (activeModal == ActiveModal.WALL_PREVIEW) {
            dioramaZoom = (float) Math.max(0.2, Math.min(4.0, dioramaZoom + delta * 0.1));
            return true;
        }
        // Wheel events are swallowed for the remaining overlays.
        if (activeModal != ActiveModal.NONE) return true;

        // Over the bottom strip, rolling down shows the next page and rolling up the previous one.
        // This is handled only when there is more than one page; otherwise the event falls through
        // to the checks below.
        if (mouseY >= f_96544_ - 35) {
            // Alt taraf aktif palet satırında fare tekerleğiyle sayfa değişimi
            int startItemX = 80;
            // Same page size as renderBottomPanel.
            int pageSize = Math.max(1, (f_96543_ - startItemX - 55) / 18);
            int totalPages = PaletteManager.activePalette.isEmpty() ? 1 : Math.max(1, (PaletteManager.activePalette.size() + pageSize - 1) / pageSize);
            if (totalPages > 1) {
                if (delta < 0) {
                    if (activePalettePage < totalPages - 1) activePalettePage++;
                } else if (delta > 0) {
                    if (activePalettePage > 0) activePalettePage--;
                }
                return true;
            }
        }

        // The saved cards scroll one card per notch, kept between 0 and the number of palettes
        // minus one.
        if (currentView == ViewMode.KayitliPaletler) {
            savedPalettesScroll -= (int) delta;
            if (savedPalettesScroll < 0) savedPalettesScroll = 0;
            // At most up to the last card, so one card always stays in view.
            savedPalettesScroll = Math.min(savedPalettesScroll, Math.max(0, PaletteManager.savedPalettes.size() - 1));
            // With n saved palettes the largest offset is n - 1, which leaves the last card at the
            // top.
            return true;
        } else if (currentView == ViewMode.Duzenleyici || currentView == ViewMode.Gecisler) {
            // These x limits are fixed and do not follow moved panels. Below 130 the search grid
            // scrolls, above 230 the suggestions scroll; the gap between goes to the base class.
            if (mouseX < 130) {
                // Sol panel aralığında fare tekerleği ile sorgulama listesi kaydırma
                searchScroll -= (int) delta;
                if (searchScroll < 0) searchScroll = 0;
                return true;
            } else if (mouseX > 230) {
                // Sağ panel aralığında fare tekerleği ile öneri/palet listesi kaydırma
                paletteScroll -= (int) delta;
                if (paletteScroll < 0) paletteScroll = 0;
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
