// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.language.I18n: translates and formats
// through the language table.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public class I18n {

    /** get: the translation (or the key) formatted with String.format; a bad format gives
     * "Format error: " and the template. */
    public static String m_118938_(String key, Object... args) {
        String template = Language.getOrDefault(key);
        try {
            return String.format(template, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + template;
        }
    }

    /** exists */
    public static boolean m_118936_(String key) {
        return Language.has(key);
    }
}
