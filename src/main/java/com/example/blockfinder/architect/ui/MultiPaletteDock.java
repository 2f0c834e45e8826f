/*
 * Keeps five block palettes and draws them as a dock: a row of slot tiles on the left and, past a
 * separator, a horizontally scrollable strip of block chips for the active slot. The active slot
 * index and a pixel scroll offset are shared by render, mouseClicked and mouseScrolled. Each of
 * the three rebuilds the same layout from x, y and totalWidth, so hit tests match what is drawn
 * only while those formulas stay identical. When a slot needs filling, the owner is asked to open
 * a picker through the callback given to setOnOpenPicker. Callers get the active slot's blocks
 * with BlockOrientationManager's orientation applied, and chip weights are read and changed
 * through WorldEditExporter.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.tools.BlockOrientationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MultiPaletteDock {

    /**
     * A mutable palette: a label that may be null, the blocks in display order, and the index of
     * the chosen block. That index can fall out of range if the list shrinks; getSelectedBlock
     * repairs it when read.
     */
    public static class PaletteSlot {
        public String label;
        public final List<Block> blocks = new ArrayList<>();
        public int selectedBlockIndex = 0;

        /**
         * Copies the given blocks into the slot's own list, so later changes to initialBlocks are
         * not seen here. A null or empty argument gives an empty slot.
         */
        public PaletteSlot(String label, List<Block> initialBlocks) {
            this.label = label;
            if (initialBlocks != null && !initialBlocks.isEmpty()) {
                this.blocks.addAll(initialBlocks);
            }
        }

        public boolean isEmpty() {
            return blocks.isEmpty();
        }

        /**
         * Returns a fixed default block when the slot is empty. An out-of-range index, for example
         * 5 after the list was cut to three entries, is reset to 0 here, so reading can change
         * selectedBlockIndex.
         */
        public Block getSelectedBlock() {
            if (blocks.isEmpty()) return Blocks.f_50069_;
            if (selectedBlockIndex < 0 || selectedBlockIndex >= blocks.size()) {
                selectedBlockIndex = 0;
            }
            return blocks.get(selectedBlockIndex);
        }
    }

    /**
     * Holds five non-null slots created by the constructor; no method replaces an element, so the
     * other methods index it without null checks.
     */
    private final PaletteSlot[] slots = new PaletteSlot[5];
    /**
     * Every assignment is range-checked or comes from the tile loop, so this stays within 0..4.
     */
    private int activeSlotIndex = 0;
    /**
     * Pixel offset of the active slot's chip strip. It is reset to 0 whenever the active slot
     * changes or its contents are replaced, and the nav buttons and wheel keep it within
     * 0..maxScroll.
     */
    private int blockScrollOffset = 0;

    public static final int SLOT_WIDTH = 48;
    public static final int SLOT_HEIGHT = 28;
    public static final int SLOT_SPACING = 3;
    public static final int BLOCK_CHIP_SIZE = 22;
    public static final int BLOCK_SPACING = 3;
    private static final int NAV_BTN_WIDTH = 13;

    /**
     * Receives the index of a slot that needs filling. It may be null, in which case an empty slot
     * just becomes active.
     */
    private Consumer<Integer> onOpenPickerCallback;

    public MultiPaletteDock() {
        for (int i = 0; i < 5; i++) {
            slots[i] = new PaletteSlot(null, null);
        }
    }

    public void setOnOpenPicker(Consumer<Integer> callback) {
        this.onOpenPickerCallback = callback;
    }

    /**
     * Replaces the slot's label and contents, selects its first block, and makes it the active
     * slot with the strip scrolled back to the start. An index outside 0..4 is ignored and a null
     * list leaves the slot empty. Unlike selectSlot, this never fires the picker callback.
     */
    public void setSlotPalette(int index, String name, List<Block> newBlocks) {
        if (index < 0 || index >= slots.length) return;
        PaletteSlot slot = slots[index];
        slot.label = name;
        slot.blocks.clear();
        if (newBlocks != null) {
            slot.blocks.addAll(newBlocks);
        }
        slot.selectedBlockIndex = 0;
        activeSlotIndex = index;
        blockScrollOffset = 0;
    }

    public PaletteSlot getSlot(int index) {
        if (index < 0 || index >= slots.length) return null;
        return slots[index];
    }

    public int getActiveSlotIndex() {
        return activeSlotIndex;
    }

    /**
     * Activates a slot the way a click on its tile does, but without the change-button test. An
     * empty slot triggers the picker callback when one is set.
     */
    public void selectSlot(int index) {
        if (index < 0 || index >= slots.length) return;
        this.activeSlotIndex = index;
        this.blockScrollOffset = 0;
        if (slots[index].isEmpty() && onOpenPickerCallback != null) {
            onOpenPickerCallback.accept(index);
        }
    }

    /**
     * Takes the selected block's default state from the active slot (the fixed default block if
     * the slot is empty) and passes it through BlockOrientationManager's applyOrientation.
     */
    public BlockState getActiveBlockState() {
        BlockState base = slots[activeSlotIndex].getSelectedBlock().m_49966_();
        return BlockOrientationManager.getInstance().applyOrientation(base);
    }

    /**
     * Builds the state list in three steps: first the active slot's blocks in order, duplicates
     * kept; failing that, the distinct oriented states from all slots in slot order; failing that,
     * a fixed list of six states. That last list comes from List.of, so callers cannot modify it.
     */
    public List<BlockState> getActiveSlotBlockStates() {
        PaletteSlot active = slots[activeSlotIndex];
        BlockOrientationManager orient = BlockOrientationManager.getInstance();

        if (!active.blocks.isEmpty()) {
            List<BlockState> list = new ArrayList<>();
            for (Block b : active.blocks) {
                list.add(orient.applyOrientation(b.m_49966_()));
            }
            return list;
        }

        // Reached only when the active slot is empty, so the union comes from the other slots. The
        // contains check keeps the first occurrence of each state.
        List<BlockState> combined = new ArrayList<>();
        for (PaletteSlot s : slots) {
            for (Block b : s.blocks) {
                BlockState bs = orient.applyOrientation(b.m_49966_());
                if (!combined.contains(bs)) {
                    combined.add(bs);
                }
            }
        }
        if (!combined.isEmpty()) {
            return combined;
        }

        // Fallback set when every slot is empty
        return List.of(
                Blocks.f_50069_.m_49966_(),
                Blocks.f_50652_.m_49966_(),
                Blocks.f_50222_.m_49966_(),
                Blocks.f_50224_.m_49966_(),
                Blocks.f_50223_.m_49966_(),
                Blocks.f_50387_.m_49966_()
        );
    }

    /**
     * Returns the slot's own list, not a copy, so a caller that edits it changes the palette
     * directly. getSelectedBlock repairs the index if such an edit shrinks the list.
     */
    public List<Block> getActiveSlotBlocks() {
        return slots[activeSlotIndex].blocks;
    }

    /**
     * Selects the block if the active slot already holds it; otherwise appends it and selects the
     * new last entry, so this path never adds duplicates. For example, on [A, B], passing C gives
     * [A, B, C] with index 2, while passing A gives index 0.
     */
    public void setActiveSlotBlock(Block block) {
        PaletteSlot slot = slots[activeSlotIndex];
        int existing = slot.blocks.indexOf(block);
        if (existing >= 0) {
            slot.selectedBlockIndex = existing;
        } else {
            slot.blocks.add(block);
            slot.selectedBlockIndex = slot.blocks.size() - 1;
        }
    }

    /**
     * Draws the dock with its top-left at (x, y) across totalWidth pixels, using the mouse
     * position only to pick hover colours. Within this class, the only state it can change is
     * through getSelectedBlock.
     */
    public void render(GuiGraphics guiGraphics, int x, int y, int totalWidth, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        int slotsStartX = x + 4;
        for (int i = 0; i < slots.length; i++) {
            PaletteSlot slot = slots[i];
            // Tiles sit 51 pixels apart (48 wide plus 3 spacing) starting at x + 4, so slot 4
            // spans x + 208 to x + 256. mouseClicked repeats this formula.
            int sx = slotsStartX + i * (SLOT_WIDTH + SLOT_SPACING);
            int sy = y + 2;

            boolean isActive = (i == activeSlotIndex);
            boolean hovered = mouseX >= sx && mouseX < sx + SLOT_WIDTH &&
                              mouseY >= sy && mouseY < sy + SLOT_HEIGHT;

            int bg = isActive ? 0x443B82F6 : (hovered ? 0xFF282E3B : 0xF01E2129);
            guiGraphics.m_280509_(sx, sy, sx + SLOT_WIDTH, sy + SLOT_HEIGHT, bg);
            int border = isActive ? 0xFF3B82F6 : (hovered ? 0xFF4B5568 : 0xFF2F3440);
            guiGraphics.m_280637_(sx, sy, SLOT_WIDTH, SLOT_HEIGHT, border);

            String slotTitle;
            if (slot.isEmpty()) {
                // Titles carry the one-based slot number, for example [1] for index 0.
                slotTitle = "[" + (i + 1) + "] " + I18n.m_118938_("architect.palette.dock_empty_slot");
            } else {
                String name = (slot.label != null && !slot.label.isEmpty()) ? slot.label : I18n.m_118938_("architect.palette.dock_default_title");
                // Names longer than four characters are cut to three characters plus two dots, so
                // Stone becomes Sto.., while a four-letter name stays whole.
                if (name.length() > 4) name = name.substring(0, 3) + "..";
                slotTitle = "[" + (i + 1) + "] " + name;
            }

            int headerColor = isActive ? 0xFF93C5FD : (slot.isEmpty() ? 0xFF707888 : 0xFFE2E8F0);
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(sx + 3, sy + 2, 0);
            guiGraphics.m_280168_().m_85841_(0.72f, 0.72f, 1.0f);
            guiGraphics.m_280056_(font, slotTitle, 0, 0, headerColor, false);
            guiGraphics.m_280168_().m_85849_();

            if (slot.isEmpty()) {
                int promptX = sx + 5;
                int promptY = sy + 12;
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(promptX, promptY, 0);
                guiGraphics.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);
                guiGraphics.m_280056_(font, I18n.m_118938_("architect.palette.dock_select_prompt"), 0, 0, hovered ? 0xFF06B6D4 : 0xFF7A8494, false);
                guiGraphics.m_280168_().m_85849_();
            } else {
                int bx = sx + 3;
                int by = sy + 11;
                guiGraphics.m_280203_(new ItemStack(slot.getSelectedBlock()), bx, by);

                // The change button is an 11-pixel square at sx + 35, sy + 12. mouseClicked tests
                // the same square to reopen the picker for a filled slot.
                int chgX = sx + SLOT_WIDTH - 13;
                int chgY = sy + 12;
                int chgSize = 11;
                boolean chgHov = mouseX >= chgX && mouseX < chgX + chgSize && mouseY >= chgY && mouseY < chgY + chgSize;
                guiGraphics.m_280509_(chgX, chgY, chgX + chgSize, chgY + chgSize, chgHov ? 0xFF3E475B : 0xFF222631);
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(chgX + 2, chgY + 1, 0);
                guiGraphics.m_280168_().m_85841_(0.7f, 0.7f, 1.0f);
                guiGraphics.m_280056_(font, "↻", 0, 0, chgHov ? 0xFFFFFFFF : 0xFF8F99A8, false);
                guiGraphics.m_280168_().m_85849_();
            }
        }

        // The separator lies past the last tile, at x + 4 + 5 * 51 + 4 = x + 263, and the strip
        // starts 6 pixels later at x + 269. With totalWidth 400 the strip ends at x + 394 and is
        // 125 wide; Math.max keeps the width at least 10 on a narrow dock.
        int sepX = slotsStartX + slots.length * (SLOT_WIDTH + SLOT_SPACING) + 4;
        guiGraphics.m_280509_(sepX, y + 2, sepX + 1, y + SLOT_HEIGHT + 2, 0xFF2F3440);

        PaletteSlot activeSlot = slots[activeSlotIndex];
        int stripAreaStartX = sepX + 6;
        int stripAreaEndX = x + totalWidth - 6;
        int stripAreaWidth = Math.max(10, stripAreaEndX - stripAreaStartX);

        if (activeSlot.isEmpty()) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(stripAreaStartX + 4, y + 10, 0);
            guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
            guiGraphics.m_280056_(font, I18n.m_118938_("architect.palette.dock_empty_hint"), 0, 0, 0xFF848E9F, false);
            guiGraphics.m_280168_().m_85849_();
        } else {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(stripAreaStartX + 4, y + 2, 0);
            guiGraphics.m_280168_().m_85841_(0.68f, 0.68f, 1.0f);
            guiGraphics.m_280056_(font, I18n.m_118938_("architect.palette.dock_strip_header"), 0, 0, 0xFF06B6D4, false);
            guiGraphics.m_280168_().m_85849_();

            int chipY = y + 9;
            int numBlocks = activeSlot.blocks.size();
            int totalChipsW = numBlocks * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
            // The strip scrolls when the chips' total pitch exceeds the room left after both
            // 13-pixel nav buttons and 6 more pixels. For a 125-pixel strip the limit is 93, so
            // four chips (4 * 25 = 100) need scrolling while three (75) do not.
            boolean needsScroll = totalChipsW > (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 6);

            int clipLeft = stripAreaStartX;
            int clipRight = stripAreaEndX;
            if (needsScroll) {
                int btnLeftX = stripAreaStartX;
                boolean hovL = mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_WIDTH &&
                               mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE;
                boolean canL = blockScrollOffset > 0;
                int bgL = canL ? (hovL ? 0xFF3E485C : 0xFF222733) : 0xFF14171E;
                guiGraphics.m_280509_(btnLeftX, chipY, btnLeftX + NAV_BTN_WIDTH, chipY + BLOCK_CHIP_SIZE, bgL);
                guiGraphics.m_280637_(btnLeftX, chipY, NAV_BTN_WIDTH, BLOCK_CHIP_SIZE, canL ? (hovL ? 0xFF06B6D4 : 0xFF2F3440) : 0xFF1D212A);
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(btnLeftX + 3, chipY + 6, 0);
                guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
                guiGraphics.m_280056_(font, "◀", 0, 0, canL ? (hovL ? 0xFFFFFFFF : 0xFF8F99A8) : 0xFF4A5160, false);
                guiGraphics.m_280168_().m_85849_();

                int btnRightX = stripAreaEndX - NAV_BTN_WIDTH;
                // maxScroll is the overflow against an 8-pixel allowance, which is 100 - 91 = 9 in
                // the four-chip example. The right button is greyed once the offset reaches it,
                // and the left one while the offset is 0.
                int maxScroll = Math.max(0, totalChipsW - (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 8));
                boolean hovR = mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_WIDTH &&
                               mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE;
                boolean canR = blockScrollOffset < maxScroll;
                int bgR = canR ? (hovR ? 0xFF3E485C : 0xFF222733) : 0xFF14171E;
                guiGraphics.m_280509_(btnRightX, chipY, btnRightX + NAV_BTN_WIDTH, chipY + BLOCK_CHIP_SIZE, bgR);
                guiGraphics.m_280637_(btnRightX, chipY, NAV_BTN_WIDTH, BLOCK_CHIP_SIZE, canR ? (hovR ? 0xFF06B6D4 : 0xFF2F3440) : 0xFF1D212A);
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(btnRightX + 3, chipY + 6, 0);
                guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
                guiGraphics.m_280056_(font, "▶", 0, 0, canR ? (hovR ? 0xFFFFFFFF : 0xFF8F99A8) : 0xFF4A5160, false);
                guiGraphics.m_280168_().m_85849_();

                // With scrolling, chips are confined between the buttons with a 3-pixel gap on
                // each side, e.g. x + 285 to x + 378 in the 400-pixel example.
                clipLeft = btnLeftX + NAV_BTN_WIDTH + 3;
                clipRight = btnRightX - 3;
            }

            // Chip b is placed at contentStartX + b * 25, so a larger offset moves the whole row
            // left.
            int contentStartX = clipLeft - blockScrollOffset;

            guiGraphics.m_280588_(clipLeft, y + 1, clipRight, y + SLOT_HEIGHT + 6);

            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                Block blk = activeSlot.blocks.get(b);
                int bx = contentStartX + b * (BLOCK_CHIP_SIZE + BLOCK_SPACING);

                // Chips lying wholly left of clipLeft or right of clipRight are skipped; partly
                // visible ones are still drawn.
                if (bx + BLOCK_CHIP_SIZE < clipLeft || bx > clipRight) continue;

                boolean isSelected = (b == activeSlot.selectedBlockIndex);
                boolean hovered = mouseX >= bx && mouseX < bx + BLOCK_CHIP_SIZE &&
                                  mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE;

                int bg = isSelected ? 0xFF1C2D44 : (hovered ? 0xFF2A3140 : 0xFF171A21);
                guiGraphics.m_280509_(bx, chipY, bx + BLOCK_CHIP_SIZE, chipY + BLOCK_CHIP_SIZE, bg);
                int border = isSelected ? 0xFF06B6D4 : (hovered ? 0xFF3D485C : 0xFF2F3440);
                guiGraphics.m_280637_(bx, chipY, BLOCK_CHIP_SIZE, BLOCK_CHIP_SIZE, border);

                // (22 - 16) / 2 = 3 centres a 16-pixel item in the 22-pixel chip.
                guiGraphics.m_280203_(new ItemStack(blk), bx + (BLOCK_CHIP_SIZE - 16) / 2, chipY + (BLOCK_CHIP_SIZE - 16) / 2);

                // The badge shows the block's weight, such as 3x. It is orange when the weight is
                // above 1 and cyan when the chip is selected.
                int weight = WorldEditExporter.getWeight(blk);
                String weightBadge = weight + "x";
                int badgeColor = isSelected ? 0xFF00FFFF : (weight > 1 ? 0xFFFFAA00 : 0xFF8C95A5);

                guiGraphics.m_280168_().m_85836_();
                // textW is the badge width after the 0.62 scale; it right-aligns the badge 2
                // pixels from the chip's right edge.
                int textW = (int) (font.m_92895_(weightBadge) * 0.62f);
                guiGraphics.m_280168_().m_252880_(bx + BLOCK_CHIP_SIZE - textW - 2, chipY + BLOCK_CHIP_SIZE - 6, 0);
                guiGraphics.m_280168_().m_85841_(0.62f, 0.62f, 1.0f);
                guiGraphics.m_280056_(font, weightBadge, 0, 0, badgeColor, true);
                guiGraphics.m_280168_().m_85849_();
            }

            guiGraphics.m_280618_();
        }
    }

    /**
     * Returns true when the click lands on part of the dock, so the caller can stop passing it on.
     * Tiles are tested first. Then, only for a filled active slot, come the nav buttons and the
     * visible chips, using the same layout formulas as render.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button, int x, int y, int totalWidth) {
        int slotsStartX = x + 4;
        for (int i = 0; i < slots.length; i++) {
            int sx = slotsStartX + i * (SLOT_WIDTH + SLOT_SPACING);
            int sy = y + 2;

            if (mouseX >= sx && mouseX < sx + SLOT_WIDTH && mouseY >= sy && mouseY < sy + SLOT_HEIGHT) {
                // Any click inside a tile makes it active and resets the scroll, even when it goes
                // on to open the picker. A click on a filled tile outside the change button is
                // consumed with no further effect.
                this.activeSlotIndex = i;
                this.blockScrollOffset = 0;

                PaletteSlot slot = slots[i];
                if (slot.isEmpty()) {
                    if (onOpenPickerCallback != null) {
                        onOpenPickerCallback.accept(i);
                    }
                    return true;
                }

                int chgX = sx + SLOT_WIDTH - 13;
                int chgY = sy + 12;
                int chgSize = 11;
                if (mouseX >= chgX && mouseX < chgX + chgSize && mouseY >= chgY && mouseY < chgY + chgSize) {
                    if (onOpenPickerCallback != null) {
                        onOpenPickerCallback.accept(i);
                    }
                    return true;
                }
                return true;
            }
        }

        // No tile was hit if control reaches here, so this is the slot that was active before the
        // click.
        PaletteSlot activeSlot = slots[activeSlotIndex];
        if (!activeSlot.isEmpty()) {
            int sepX = slotsStartX + slots.length * (SLOT_WIDTH + SLOT_SPACING) + 4;
            int stripAreaStartX = sepX + 6;
            int stripAreaEndX = x + totalWidth - 6;
            int stripAreaWidth = Math.max(10, stripAreaEndX - stripAreaStartX);

            int chipY = y + 9;
            int numBlocks = activeSlot.blocks.size();
            int totalChipsW = numBlocks * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
            boolean needsScroll = totalChipsW > (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 6);

            int clipLeft = stripAreaStartX;
            int clipRight = stripAreaEndX;
            if (needsScroll) {
                int btnLeftX = stripAreaStartX;
                int maxScroll = Math.max(0, totalChipsW - (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 8));
                if (mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_WIDTH &&
                    mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                    // Each nav click moves the strip three chips, 75 pixels, clamped to 0 on the
                    // left and to maxScroll on the right.
                    this.blockScrollOffset = Math.max(0, this.blockScrollOffset - (BLOCK_CHIP_SIZE + BLOCK_SPACING) * 3);
                    return true;
                }
                int btnRightX = stripAreaEndX - NAV_BTN_WIDTH;
                if (mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_WIDTH &&
                    mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                    this.blockScrollOffset = Math.min(maxScroll, this.blockScrollOffset + (BLOCK_CHIP_SIZE + BLOCK_SPACING) * 3);
                    return true;
                }
                // These bounds must match render's so that a click picks the chip drawn under the
                // pointer.
                clipLeft = btnLeftX + NAV_BTN_WIDTH + 3;
                clipRight = btnRightX - 3;
            }

            int contentStartX = clipLeft - blockScrollOffset;

            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                int bx = contentStartX + b * (BLOCK_CHIP_SIZE + BLOCK_SPACING);

                if (bx + BLOCK_CHIP_SIZE < clipLeft || bx > clipRight) continue;

                if (mouseX >= bx && mouseX < bx + BLOCK_CHIP_SIZE && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                    Block blk = activeSlot.blocks.get(b);
                    // Button 0 selects the chip and button 1 raises its weight by one through
                    // WorldEditExporter; any other button is still consumed.
                    if (button == 0) {
                        activeSlot.selectedBlockIndex = b;
                    } else if (button == 1) {
                        WorldEditExporter.incrementWeight(blk);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Turning the wheel over a visible chip changes its weight. Elsewhere over the strip it pans
     * when the strip overflows and otherwise cycles the selection. Returns false for an empty
     * active slot or when the pointer is outside the strip.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta, int x, int y, int totalWidth) {
        PaletteSlot activeSlot = slots[activeSlotIndex];
        if (activeSlot.isEmpty()) return false;

        int slotsStartX = x + 4;
        int sepX = slotsStartX + slots.length * (SLOT_WIDTH + SLOT_SPACING) + 4;
        int stripAreaStartX = sepX + 6;
        int stripAreaEndX = x + totalWidth - 6;
        int stripAreaWidth = Math.max(10, stripAreaEndX - stripAreaStartX);

        int chipY = y + 9;
        int numBlocks = activeSlot.blocks.size();
        int totalChipsW = numBlocks * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
        boolean needsScroll = totalChipsW > (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 6);

        // Same clip bounds that render and mouseClicked derive, written here as one expression per
        // edge.
        int clipLeft = needsScroll ? stripAreaStartX + NAV_BTN_WIDTH + 3 : stripAreaStartX;
        int clipRight = needsScroll ? stripAreaEndX - NAV_BTN_WIDTH - 3 : stripAreaEndX;
        int contentStartX = clipLeft - blockScrollOffset;

        for (int b = 0; b < activeSlot.blocks.size(); b++) {
            int bx = contentStartX + b * (BLOCK_CHIP_SIZE + BLOCK_SPACING);
            if (bx + BLOCK_CHIP_SIZE < clipLeft || bx > clipRight) continue;

            if (mouseX >= bx && mouseX < bx + BLOCK_CHIP_SIZE && mouseY >= chipY && mouseY < chipY + BLOCK_CHIP_SIZE) {
                Block blk = activeSlot.blocks.get(b);
                // A positive delta raises the weight and a negative one lowers it; a zero delta is
                // consumed with no change.
                if (delta > 0) {
                    WorldEditExporter.incrementWeight(blk);
                } else if (delta < 0) {
                    WorldEditExporter.decrementWeight(blk);
                }
                return true;
            }
        }

        // This test spans y to y + 28 rather than just the chip row, so the wheel also pans or
        // cycles over the header text.
        if (mouseX >= stripAreaStartX && mouseX <= stripAreaEndX && mouseY >= y && mouseY < y + SLOT_HEIGHT) {
            if (needsScroll) {
                int maxScroll = Math.max(0, totalChipsW - (stripAreaWidth - (NAV_BTN_WIDTH * 2) - 8));
                // One notch of the wheel moves 50 pixels (two chip pitches) against the wheel
                // direction. For example, delta 1 with offset 60 gives 10, and the result is
                // clamped to 0..maxScroll.
                this.blockScrollOffset = Math.max(0, Math.min(maxScroll, this.blockScrollOffset + (int)(-delta * (BLOCK_CHIP_SIZE + BLOCK_SPACING) * 2)));
                return true;
            } else {
                int cur = activeSlot.selectedBlockIndex;
                if (delta > 0) {
                    // Cycles with wrap-around: with three blocks and index 0, a positive delta
                    // gives (0 - 1 + 3) % 3 = 2 and a negative one gives 1.
                    activeSlot.selectedBlockIndex = (cur - 1 + activeSlot.blocks.size()) % activeSlot.blocks.size();
                } else if (delta < 0) {
                    activeSlot.selectedBlockIndex = (cur + 1) % activeSlot.blocks.size();
                }
                return true;
            }
        }
        return false;
    }
}
