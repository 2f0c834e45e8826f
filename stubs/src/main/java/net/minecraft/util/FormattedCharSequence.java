// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence: one line of text, as Font.m_92923_ splits it.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain text of the line. */
    String text();
}
