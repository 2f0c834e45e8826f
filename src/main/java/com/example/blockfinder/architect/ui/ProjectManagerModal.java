/*
 * A modal dialog for saving the current voxel volume as a named project, restoring the auto-save,
 * and loading or deleting saved projects. The constructor and refreshList pull project headers
 * from ArchitectProjectManager into allProjects, and applyFilter narrows them into
 * filteredProjects, which render draws and mouseClicked hit-tests. init must run before the first
 * render so the dialog is centred and both text boxes exist. render and mouseClicked rebuild the
 * same geometry on their own, so a click lands on whatever was drawn under the cursor. Outcomes
 * are shown through the shared statusMessage and statusColor pair, and a delete needs two clicks
 * tracked by deleteConfirmFile.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Proje Yönetimi Modalı.
 * Kaydetme, yükleme ve silme işlemlerini yönetir.
 */
public class ProjectManagerModal implements ArchitectModal {

    /**
     * The volume that saves write from and loads write into, so a successful load changes the
     * editor's data in place.
     */
    private final VoxelVolume volume;
    private final OnProjectLoaded onLoadedCallback;
    private final Runnable onClose;

    private EditBox saveNameBox;
    private EditBox searchBox;
    /**
     * Every header read from storage; filteredProjects holds the subset matching the search text,
     * in the same order, and is the only list drawn or clicked.
     */
    private final List<ArchitectProjectManager.ProjectHeader> allProjects = new ArrayList<>();
    private final List<ArchitectProjectManager.ProjectHeader> filteredProjects = new ArrayList<>();

    private int dialogWidth = 320;
    private int dialogHeight = 230;
    private int dialogX = 0;
    private int dialogY = 0;

    /**
     * Pixel offset of the list content, kept within 0 and content height minus visible list height
     * by mouseScrolled, and reset to 0 by each filter change.
     */
    private int scrollOffset = 0;
    private static final int ITEM_HEIGHT = 28;

    private String statusMessage = "";
    /**
     * ARGB colour for the status line: red for errors, green for a save, amber for a pending
     * delete.
     */
    private int statusColor = 0xFFFFFFFF;

    /**
     * Filename armed for deletion by a first click on its delete button; null means nothing is
     * armed.
     */
    private String deleteConfirmFile = null;

    public ProjectManagerModal(VoxelVolume volume, OnProjectLoaded onLoadedCallback, Runnable onClose) {
        this.volume = volume;
        this.onLoadedCallback = onLoadedCallback;
        this.onClose = onClose;
        // searchBox is still null here, so the first filter uses an empty query and every project
        // is listed.
        refreshList();
    }

    /**
     * Proje listesini yeniden yükler ve mevcut filtreyi uygular.
     */
    private void refreshList() {
        allProjects.clear();
        allProjects.addAll(ArchitectProjectManager.listProjects());
        // Reapplies the current search text so a save or delete does not drop the user's filter.
        applyFilter(searchBox != null ? searchBox.m_94155_() : "");
    }

    private void applyFilter(String query) {
        filteredProjects.clear();
        // Matching is case-insensitive substring search on either the display name or the
        // filename; an all-blank query keeps every project.
        String q = query.trim().toLowerCase();
        for (ArchitectProjectManager.ProjectHeader p : allProjects) {
            if (q.isEmpty() || p.name.toLowerCase().contains(q) || p.filename.toLowerCase().contains(q)) {
                filteredProjects.add(p);
            }
        }
        // Scroll is reset because the old offset may point past the end of a shorter filtered
        // list.
        scrollOffset = 0;
    }

    @Override
    public void init(int screenWidth, int screenHeight, Font font) {
        // Centres the fixed-size dialog, e.g. a 480x270 screen gives dialogX 80 and dialogY 20.
        dialogX = (screenWidth - dialogWidth) / 2;
        dialogY = (screenHeight - dialogHeight) / 2;

        // Kayıt ismi EditBox'ı
        String prevSave = saveNameBox != null ? saveNameBox.m_94155_() : "";
        saveNameBox = new EditBox(font, dialogX + 12, dialogY + 28, 220, 16, Component.m_237115_("architect.projects.save_name_label"));
        saveNameBox.m_94199_(32);
        saveNameBox.m_94144_(prevSave);
        saveNameBox.m_257771_(Component.m_237113_(I18n.m_118938_("architect.projects.input_hint")));
        // The save-name box starts out as the box receiving keys; mouseClicked later moves input
        // between the two boxes.
        saveNameBox.m_93692_(true);

        // Arama / Filtre kutusu
        String prevSearch = searchBox != null ? searchBox.m_94155_() : "";
        searchBox = new EditBox(font, dialogX + 12, dialogY + 50, dialogWidth - 24, 16, Component.m_237115_("architect.projects.search_label"));
        searchBox.m_257771_(Component.m_237113_(I18n.m_118938_("architect.projects.search_hint")));
        searchBox.m_94144_(prevSearch);
        // applyFilter is registered on the search box, so the list is filtered again whenever its
        // text changes.
        searchBox.m_94151_(this::applyFilter);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight, Font font) {
        // Arka plan karartma
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, 0xD0000000);

        // Panel gövdesi
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xF01E2129);
        guiGraphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, 0xFF06B6D4);

        // Başlık barı
        guiGraphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + 22, 0xF5181A20);
        guiGraphics.m_280509_(dialogX, dialogY + 22, dialogX + dialogWidth, dialogY + 23, 0xFF2F3440);

        guiGraphics.m_280056_(font, I18n.m_118938_("architect.projects.title"), dialogX + 10, dialogY + 7, 0xFF93C5FD, false);

        // Kapat (X) butonu
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13;
        guiGraphics.m_280056_(font, "✕", closeX, closeY, closeHover ? 0xFFFF7700 : 0xFF848E9F, false);

        // Kayıt ismi kutusu ve Save butonu
        if (saveNameBox != null) saveNameBox.m_88315_(guiGraphics, mouseX, mouseY, 0.0f);

        int saveBtnX = dialogX + 238;
        int saveBtnY = dialogY + 28;
        // With the 320 width this is 70 pixels wide, spanning x+238 to x+308, leaving a 12-pixel
        // right margin to match the text box's left margin and no overlap with the 220-wide box.
        int saveBtnW = dialogWidth - 250;
        int saveBtnH = 16;
        boolean saveHover = mouseX >= saveBtnX && mouseX < saveBtnX + saveBtnW && mouseY >= saveBtnY && mouseY < saveBtnY + saveBtnH;
        guiGraphics.m_280509_(saveBtnX, saveBtnY, saveBtnX + saveBtnW, saveBtnY + saveBtnH, saveHover ? 0xFF00B4D8 : 0xFF0077B6);
        guiGraphics.m_280637_(saveBtnX, saveBtnY, saveBtnW, saveBtnH, 0xFF90E0EF);
        guiGraphics.m_280137_(font, I18n.m_118938_("architect.projects.save_btn"), saveBtnX + saveBtnW / 2, saveBtnY + 4, 0xFFFFFFFF);

        // Arama filtresi kutusu
        if (searchBox != null) {
            searchBox.m_88315_(guiGraphics, mouseX, mouseY, 0.0f);
        }

        // AutoSave kısayolu
        boolean hasAuto = ArchitectProjectManager.hasAutoSave();
        // The header is read once per frame; a missing header hides the row even when hasAutoSave
        // reports true.
        ArchitectProjectManager.ProjectHeader autoHeader = hasAuto ? ArchitectProjectManager.getAutoSaveHeader() : null;
        
        // The list starts 70 pixels down, or 88 when the 15-pixel auto-save row plus a gap is
        // shown; mouseClicked and mouseScrolled must use the same two values.
        int listTopOffset = 70;
        if (autoHeader != null) {
            int autoY = dialogY + 70;
            int autoW = dialogWidth - 20;
            int autoH = 15;
            boolean autoHover = mouseX >= dialogX + 10 && mouseX < dialogX + 10 + autoW && mouseY >= autoY && mouseY < autoY + autoH;
            guiGraphics.m_280509_(dialogX + 10, autoY, dialogX + 10 + autoW, autoY + autoH, autoHover ? 0xFF14532D : 0xFF064E3B);
            guiGraphics.m_280637_(dialogX + 10, autoY, autoW, autoH, autoHover ? 0xFF00FFCC : 0xFF10B981);
            
            // The pose is pushed and popped around the scaled text so the 0.72 scale and
            // translation do not affect anything drawn afterward.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(dialogX + 14, autoY + 3.5f, 0);
            guiGraphics.m_280168_().m_85841_(0.72f, 0.72f, 1f);
            String autoText = I18n.m_118938_("architect.projects.restore_autosave", autoHeader.getFormattedDate(), autoHeader.voxelCount);
            guiGraphics.m_280056_(font, autoText, 0, 0, 0xFF6EE7B7, false);
            guiGraphics.m_280168_().m_85849_();
            
            listTopOffset = 88;
        }

        // Listeleme Alanı
        int listX = dialogX + 10;
        int listY = dialogY + listTopOffset;
        int listW = dialogWidth - 20;
        // 22 pixels are reserved below the list for the status line, giving 138 pixels of list
        // height without the auto-save row or 120 with it.
        int listH = dialogHeight - listTopOffset - 22;

        guiGraphics.m_280509_(listX, listY, listX + listW, listY + listH, 0xFF12141A);
        guiGraphics.m_280637_(listX, listY, listW, listH, 0xFF2F3440);

        // Scissor kırpma başlat
        guiGraphics.m_280588_(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        if (filteredProjects.isEmpty()) {
            guiGraphics.m_280137_(font, I18n.m_118938_("architect.projects.empty"), listX + listW / 2, listY + listH / 2 - 4, 0xFF848E9F);
        } else {
            // Rows are laid out 28 pixels apart from two pixels below the list top, shifted up by
            // the scroll offset.
            int currentY = listY + 2 - scrollOffset;
            for (ArchitectProjectManager.ProjectHeader p : filteredProjects) {
                // Only rows overlapping the visible list area are drawn; the rest are skipped but
                // still advance currentY so later rows keep their positions.
                if (currentY + ITEM_HEIGHT >= listY && currentY <= listY + listH) {
                    boolean itemHover = mouseX >= listX + 2 && mouseX < listX + listW - 6 && mouseY >= currentY && mouseY < currentY + ITEM_HEIGHT - 2;
                    guiGraphics.m_280509_(listX + 2, currentY, listX + listW - 6, currentY + ITEM_HEIGHT - 2, itemHover ? 0xFF242A38 : 0xFF181C24);
                    guiGraphics.m_280637_(listX + 2, currentY, listW - 8, ITEM_HEIGHT - 2, itemHover ? 0xFF06B6D4 : 0xFF2B3342);

                    guiGraphics.m_280056_(font, p.name, listX + 6, currentY + 3, 0xFF93C5FD, false);

                    String meta = String.format("%s | %d blok | %dx%dx%d", p.getFormattedDate(), p.voxelCount, p.sizeX, p.sizeY, p.sizeZ);
                    guiGraphics.m_280168_().m_85836_();
                    guiGraphics.m_280168_().m_252880_(listX + 6, currentY + 14, 0);
                    guiGraphics.m_280168_().m_85841_(0.7f, 0.7f, 1f);
                    guiGraphics.m_280056_(font, meta, 0, 0, 0xFF848E9F, false);
                    guiGraphics.m_280168_().m_85849_();

                    // Yükle butonu
                    int loadX = listX + listW - 84;
                    int loadY = currentY + 4;
                    int loadW = 46;
                    int loadH = 16;
                    boolean loadHover = mouseX >= loadX && mouseX < loadX + loadW && mouseY >= loadY && mouseY < loadY + loadH;
                    guiGraphics.m_280509_(loadX, loadY, loadX + loadW, loadY + loadH, loadHover ? 0xFF00A86B : 0xFF147A46);
                    guiGraphics.m_280637_(loadX, loadY, loadW, loadH, 0xFF52DE97);
                    guiGraphics.m_280137_(font, I18n.m_118938_("architect.projects.load_btn"), loadX + loadW / 2, loadY + 4, 0xFFFFFFFF);

                    // Sil butonu
                    int delX = listX + listW - 32;
                    int delY = currentY + 4;
                    int delW = 22;
                    int delH = 16;
                    boolean delHover = mouseX >= delX && mouseX < delX + delW && mouseY >= delY && mouseY < delY + delH;
                    // A row whose filename is armed shows a bright red button with "!" until the
                    // second click or another row's delete click.
                    boolean isConfirming = p.filename.equals(deleteConfirmFile);

                    int delColor = isConfirming ? 0xFFFF2222 : (delHover ? 0xFFD90429 : 0xFF7A1426);
                    guiGraphics.m_280509_(delX, delY, delX + delW, delY + delH, delColor);
                    guiGraphics.m_280637_(delX, delY, delW, delH, 0xFFFF758F);
                    guiGraphics.m_280137_(font, isConfirming ? "!" : "🗑", delX + delW / 2, delY + 4, 0xFFFFFFFF);
                }
                currentY += ITEM_HEIGHT;
            }
        }

        // Ends the clipping started for the list, so the scrollbar and status line draw outside
        // it.
        guiGraphics.m_280618_();

        // Mini Scrollbar
        int totalContentH = filteredProjects.size() * ITEM_HEIGHT;
        // The scrollbar appears only when rows overflow, which also keeps maxScroll above zero in
        // the division below.
        if (totalContentH > listH) {
            int sbX = listX + listW - 4;
            // Thumb height is proportional to the visible share, at least 16: 10 projects give 280
            // content pixels; with listH 138 the thumb is 68 high, maxScroll is 142, and an offset
            // of 71 puts the thumb 35 pixels down.
            int sbH = Math.max(16, (int) ((float) listH / totalContentH * listH));
            int maxScroll = totalContentH - listH;
            int sbY = listY + (int) ((float) scrollOffset / maxScroll * (listH - sbH));

            guiGraphics.m_280509_(sbX, listY, sbX + 3, listY + listH, 0xFF14161C);
            guiGraphics.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, 0xFF454E62);
        }

        // Alt Durum Mesajı
        if (!statusMessage.isEmpty()) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(dialogX + 12, dialogY + dialogHeight - 16, 0.0f);
            guiGraphics.m_280168_().m_85841_(0.8f, 0.8f, 1f);
            guiGraphics.m_280056_(font, statusMessage, 0, 0, statusColor, false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Close
        int closeX = dialogX + dialogWidth - 18;
        int closeY = dialogY + 5;
        if (mouseX >= closeX && mouseX < closeX + 13 && mouseY >= closeY && mouseY < closeY + 13) {
            onClose.run();
            return true;
        }

        // Save butonu
        int saveBtnX = dialogX + 238;
        int saveBtnY = dialogY + 28;
        int saveBtnW = dialogWidth - 250;
        int saveBtnH = 16;
        if (mouseX >= saveBtnX && mouseX < saveBtnX + saveBtnW && mouseY >= saveBtnY && mouseY < saveBtnY + saveBtnH) {
            handleSave();
            return true;
        }

        if (saveNameBox != null) {
            // Each text box takes input only when it was the one clicked, and the other box is
            // cleared, so at most one box reacts to keys afterward.
            boolean clicked = saveNameBox.m_6375_(mouseX, mouseY, button);
            saveNameBox.m_93692_(clicked);
            if (clicked) {
                if (searchBox != null) searchBox.m_93692_(false);
                return true;
            }
        }

        if (searchBox != null) {
            boolean clicked = searchBox.m_6375_(mouseX, mouseY, button);
            searchBox.m_93692_(clicked);
            if (clicked) {
                if (saveNameBox != null) saveNameBox.m_93692_(false);
                return true;
            }
        }

        // Otomatik Yedek buton tıklaması
        // As in render, the auto-save row is there only when its header reads.
        boolean hasAuto = ArchitectProjectManager.getAutoSaveHeader() != null;
        int listTopOffset = hasAuto ? 88 : 70;
        
        if (hasAuto) {
            int autoY = dialogY + 70;
            int autoW = dialogWidth - 20;
            int autoH = 15;
            if (mouseX >= dialogX + 10 && mouseX < dialogX + 10 + autoW && mouseY >= autoY && mouseY < autoY + autoH) {
                // Restoring loads into the shared volume, notifies the optional callback and
                // closes the dialog; on failure the dialog stays open with an error.
                boolean ok = ArchitectProjectManager.loadAutoSave(volume);
                if (ok) {
                    if (onLoadedCallback != null) onLoadedCallback.onLoaded();
                    onClose.run();
                } else {
                    statusMessage = I18n.m_118938_("architect.projects.autosave_failed");
                    statusColor = 0xFFFF4444;
                }
                return true;
            }
        }

        // Liste içi buton tıklamaları
        int listX = dialogX + 10;
        int listY = dialogY + listTopOffset;
        int listW = dialogWidth - 20;
        int listH = dialogHeight - listTopOffset - 22;

        // Clicks anywhere inside the list are consumed even when they miss every button, so they
        // never reach the close-on-outside branch below.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int currentY = listY + 2 - scrollOffset;
            for (ArchitectProjectManager.ProjectHeader p : filteredProjects) {
                // Uses the same visibility and row spacing as render, so only buttons currently
                // drawn can be hit.
                if (currentY + ITEM_HEIGHT >= listY && currentY <= listY + listH) {
                    
                    // Yükle butonu
                    int loadX = listX + listW - 84;
                    int loadY = currentY + 4;
                    int loadW = 46;
                    int loadH = 16;
                    if (mouseX >= loadX && mouseX < loadX + loadW && mouseY >= loadY && mouseY < loadY + loadH) {
                        handleLoad(p.filename);
                        return true;
                    }

                    // Sil butonu
                    int delX = listX + listW - 32;
                    int delY = currentY + 4;
                    int delW = 22;
                    int delH = 16;
                    if (mouseX >= delX && mouseX < delX + delW && mouseY >= delY && mouseY < delY + delH) {
                        handleDelete(p.filename);
                        return true;
                    }
                }
                currentY += ITEM_HEIGHT;
            }
            return true;
        }

        // Clicks on empty dialog area are swallowed so they do not close the modal.
        if (mouseX >= dialogX && mouseX < dialogX + dialogWidth && mouseY >= dialogY && mouseY < dialogY + dialogHeight) {
            return true;
        }

        onClose.run();
        return true;
    }

    private void handleSave() {
        // The name is trimmed, so a name of only spaces is treated as empty and rejected.
        String name = saveNameBox != null ? saveNameBox.m_94155_().trim() : "";
        if (name.isEmpty()) {
            statusMessage = I18n.m_118938_("architect.projects.name_req");
            statusColor = 0xFFFF4444;
            return;
        }

        // An empty volume is refused before any storage call is made.
        if (volume.getVoxelCount() == 0) {
            statusMessage = I18n.m_118938_("architect.world_import.empty_err");
            statusColor = 0xFFFF4444;
            return;
        }

        boolean ok = ArchitectProjectManager.saveProject(name, volume);
        if (ok) {
            statusMessage = "✔ " + I18n.m_118938_("architect.projects.save_success", name);
            statusColor = 0xFF52DE97;
            // After a successful save the name box is cleared and the list reloaded so the new
            // project shows up under the current filter.
            if (saveNameBox != null) saveNameBox.m_94144_("");
            refreshList();
        } else {
            statusMessage = I18n.m_118938_("architect.projects.save_err");
            statusColor = 0xFFFF4444;
        }
    }

    private void handleLoad(String filename) {
        boolean ok = ArchitectProjectManager.loadProject(filename, volume);
        if (ok) {
            // The callback is optional; onClose runs after it, so the caller sees the loaded
            // volume before the modal goes away.
            if (onLoadedCallback != null) onLoadedCallback.onLoaded();
            onClose.run();
        } else {
            statusMessage = I18n.m_118938_("architect.projects.load_err");
            statusColor = 0xFFFF4444;
        }
    }

    private void handleDelete(String filename) {
        // The first click on a file only arms it; clicking a different file re-arms for that file,
        // and only a second click on the same file reaches deleteProject.
        if (!filename.equals(deleteConfirmFile)) {
            deleteConfirmFile = filename;
            statusMessage = I18n.m_118938_("architect.projects.confirm_delete");
            statusColor = 0xFFFFB703;
            return;
        }

        boolean ok = ArchitectProjectManager.deleteProject(filename);
        // The arm state is cleared whether or not deletion succeeded, so a retry needs two clicks
        // again.
        deleteConfirmFile = null;
        if (ok) {
            statusMessage = I18n.m_118938_("architect.projects.delete_success");
            statusColor = 0xFF90E0EF;
            refreshList();
        } else {
            statusMessage = I18n.m_118938_("architect.projects.save_err");
            statusColor = 0xFFFF4444;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // Bounds are recomputed with the same auto-save layout as render; the cursor position is
        // not checked, so scrolling anywhere over the modal moves the list.
        int listTopOffset = ArchitectProjectManager.getAutoSaveHeader() != null ? 88 : 70;
        int listH = dialogHeight - listTopOffset - 22;
        int totalContentH = filteredProjects.size() * ITEM_HEIGHT;
        // Clamped at zero so a list that fits cannot scroll: 10 rows are 280 pixels, and with a
        // 120-pixel list the offset stays within 0 to 160.
        int maxScroll = Math.max(0, totalContentH - listH);

        // Each wheel notch moves 18 pixels, less than one 28-pixel row, and the result is clamped
        // to the valid range.
        if (delta > 0) scrollOffset = Math.max(0, scrollOffset - 18);
        else if (delta < 0) scrollOffset = Math.min(maxScroll, scrollOffset + 18);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // ESCAPE
            onClose.run();
            return true;
        }

        if (saveNameBox != null && saveNameBox.m_93696_()) {
            // 257 and 335 are the GLFW codes for Enter and keypad Enter, which save while the name
            // box is taking input.
            if (keyCode == 257 || keyCode == 335) {
                handleSave();
                return true;
            }
            // Other keys go to whichever box is taking input; the save box is checked first, and
            // unhandled keys return false so the caller may use them.
            if (saveNameBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }

        if (searchBox != null && searchBox.m_93696_()) {
            if (searchBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }

        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go only to the box currently taking input, with the save box checked
        // first.
        if (saveNameBox != null && saveNameBox.m_93696_()) {
            if (saveNameBox.m_5534_(codePoint, modifiers)) return true;
        }
        if (searchBox != null && searchBox.m_93696_()) {
            if (searchBox.m_5534_(codePoint, modifiers)) return true;
        }
        return false;
    }

    /**
     * Called after a project or the auto-save has loaded successfully into the volume, just before
     * the modal closes.
     */
    public interface OnProjectLoaded {
        void onLoaded();
    }
}
