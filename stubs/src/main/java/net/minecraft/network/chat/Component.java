// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: text, literal or translated
// through the language table.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments (Components, strings, numbers). */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, null);
    }

    /** copy */
    MutableComponent m_6881_();
}
