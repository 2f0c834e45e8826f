// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox: a one-line text field that really edits (typing, backspace, delete, cursor keys, max length, responder).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        // No filter is checked and no selection is kept, unlike the game's box, which rejects text
        // its filter refuses.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94202_(int color) {
        this.textColor = color;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canEdit() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canEdit() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + codePoint + value.substring(cursor);
            cursor++;
            changed();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canEdit()) return false;
        // Modifiers are ignored here: no selection, copy, paste or word jumps, all of which the
        // game's box handles.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click focuses the box and puts the cursor at the clicked character. */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93692_(true);
        int textX = bordered ? m_252754_() + 4 : m_252754_();
        String shown = value.substring(Math.min(displayPos, value.length()));
        cursor = Math.min(value.length(), Math.min(displayPos, value.length())
                + font.m_92834_(shown, (int) mouseX - textX).length());
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int innerWidth = bordered ? f_93618_ - 8 : f_93618_;
        int textX = bordered ? m_252754_() + 4 : m_252754_();
        int textY = bordered ? m_252907_() + (f_93619_ - 8) / 2 : m_252907_();
        if (bordered) {
            guiGraphics.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1,
                    m_252907_() + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            guiGraphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        }
        displayPos = Math.min(displayPos, cursor);
        while (font.m_92895_(value.substring(displayPos, cursor)) > innerWidth) displayPos++;
        String shown = font.m_92834_(value.substring(displayPos), innerWidth);
        if (!shown.isEmpty()) {
            // Only the visible text is drawn; the game also draws the cursor, the selection and
            // any suggestion.
            guiGraphics.m_280056_(font, shown, textX, textY, textColor, true);
        } else if (hint != null && value.isEmpty() && !m_93696_()) {
            guiGraphics.m_280056_(font, hint.getString(), textX, textY, textColor, true);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
