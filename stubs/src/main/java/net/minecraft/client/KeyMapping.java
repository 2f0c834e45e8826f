// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping: a key binding with its held state
// and its count of unconsumed presses (driven by the launcher).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<Integer, String> KEY_NAMES = Map.ofEntries(
            Map.entry(32, "Space"), Map.entry(256, "Escape"), Map.entry(257, "Enter"), Map.entry(258, "Tab"),
            Map.entry(259, "Backspace"), Map.entry(262, "Right Arrow"), Map.entry(263, "Left Arrow"),
            Map.entry(264, "Down Arrow"), Map.entry(265, "Up Arrow"), Map.entry(266, "Page Up"),
            Map.entry(267, "Page Down"), Map.entry(340, "Left Shift"), Map.entry(341, "Left Control"),
            Map.entry(342, "Left Alt"), Map.entry(344, "Right Shift"), Map.entry(345, "Right Control"),
            Map.entry(346, "Right Alt"));

    private final String name;
    private final int key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String description, IKeyConflictContext keyConflictContext, InputConstants.Type inputType,
            int keyCode, String category) {
        this.name = description;
        this.key = keyCode;
        ALL.add(this);
    }

    /** Every mapping bound to keyCode counts one press (launcher hook). */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == keyCode) mapping.clickCount++;
        }
    }

    /** Every mapping bound to keyCode is held or released (launcher hook). */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == keyCode) mapping.down = down;
        }
    }

    /** consumeClick: true, and one press fewer, while presses are left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** getTranslatedKeyMessage: the bound key's name, e.g. "K". */
    public Component m_90863_() {
        String keyName;
        if ((key >= 'A' && key <= 'Z') || (key >= '0' && key <= '9')) keyName = String.valueOf((char) key);
        else if (key >= 290 && key <= 301) keyName = "F" + (key - 289);
        else keyName = KEY_NAMES.getOrDefault(key, "Key " + key);
        return Component.m_237113_(keyName);
    }

    public boolean isDown() {
        return down;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
