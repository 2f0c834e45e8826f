/*
 * Declares seven key mappings in one controls category. Each is built once in the static
 * initializer with a translation key, the IN_GAME conflict context and a default key code.
 * BlockFinder registers every one during key mapping registration and tests them on each key input
 * event.
 */
package com.example.blockfinder;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyBindings {

    /**
     * Translation key for the category heading that all seven mappings share in the controls menu.
     */
    public static final String KEY_CATEGORY_BLOCKFINDER = "key.category.blockfinder";
    public static final String KEY_OPEN_GUI = "key.blockfinder.open_gui";
    public static final String KEY_EYEDROPPER = "key.blockfinder.eyedropper";
    public static final String KEY_TOGGLE_HUD = "key.blockfinder.toggle_hud";
    public static final String KEY_OPEN_ARCHITECT = "key.blockfinder.open_architect";

    // --- C - PALETTE STUDIO ---
    public static final KeyMapping OPEN_GUI_KEY = new KeyMapping(
            KEY_OPEN_GUI, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            67, KEY_CATEGORY_BLOCKFINDER
    );

    // --- V - EYEDROPPER ---
    public static final KeyMapping EYEDROPPER_KEY = new KeyMapping(
            KEY_EYEDROPPER, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            86, KEY_CATEGORY_BLOCKFINDER
    );

    // --- H - HUD OVERLAY TOGGLE ---
    public static final KeyMapping TOGGLE_HUD_KEY = new KeyMapping(
            KEY_TOGGLE_HUD, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            72, KEY_CATEGORY_BLOCKFINDER
    );

    // --- B - ARCHITECT STUDIO ---
    public static final KeyMapping OPEN_ARCHITECT_KEY = new KeyMapping(
            KEY_OPEN_ARCHITECT, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            66, KEY_CATEGORY_BLOCKFINDER
    );

    // --- K - HOLOGRAM TOGGLE (Show/Hide) ---
    public static final String KEY_TOGGLE_HOLOGRAM = "key.blockfinder.toggle_hologram";
    /**
     * These translation keys sit next to their mappings rather than with the four above. Each
     * string must still be declared before the mapping that uses it, because a static initializer
     * cannot refer forward to a later static field.
     */
    public static final String KEY_CYCLE_HOLOGRAM_MODE = "key.blockfinder.cycle_hologram_mode";

    /**
     * IN_GAME limits the mapping to gameplay with no screen open, and it conflicts only with other
     * in-game bindings.
     */
    public static final KeyMapping TOGGLE_HOLOGRAM_KEY = new KeyMapping(
            KEY_TOGGLE_HOLOGRAM, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            75, KEY_CATEGORY_BLOCKFINDER
    );

    // --- J - HOLOGRAM DISPLAY MODE CYCLE ---
    public static final KeyMapping CYCLE_HOLOGRAM_MODE_KEY = new KeyMapping(
            KEY_CYCLE_HOLOGRAM_MODE, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            74, KEY_CATEGORY_BLOCKFINDER
    );

    // --- G - HOLOGRAM TRANSFORM MODE ---
    public static final String KEY_TRANSFORM_HOLOGRAM = "key.blockfinder.transform_hologram";

    /**
     * The number is only the default; players can rebind the key, and BlockFinder reads the
     * mapping, never the number.
     */
    public static final KeyMapping TRANSFORM_HOLOGRAM_KEY = new KeyMapping(
            KEY_TRANSFORM_HOLOGRAM, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            71, KEY_CATEGORY_BLOCKFINDER
    );
}
