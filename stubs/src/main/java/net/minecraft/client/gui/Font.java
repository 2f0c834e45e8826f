// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: measures text with a fixed advance of 6 px per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;

    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text.length() * ADVANCE;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / ADVANCE)));
    }

    /** Word-wraps the text into lines no wider than maxWidth (a word wider than that is cut). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(sequence(line));
                while (m_92895_(word) > maxWidth && word.length() > 1) {
                    String head = m_92834_(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, 1);
                    lines.add(sequence(head));
                    word = word.substring(head.length());
                }
                line = word;
            }
            lines.add(sequence(line));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String line) {
        return () -> line;
    }
}
