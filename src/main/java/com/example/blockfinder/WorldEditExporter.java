package com.example.blockfinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds WorldEdit commands from a block palette.
 * Supports multiple WE command types with dynamic parameters, custom weighting, and copying or running the command.
 */
public class WorldEditExporter {

    // Adds percentage weights to the block pattern
    public static boolean includePercentages = false;

    // Keeps the minecraft: namespace on vanilla block IDs
    public static boolean includeNamespace = false;

    // --- Parameters for brush command types ---
    public static int brushRadius = 5;
    public static int brushHeight = 1;
    public static CommandType activeCommand = CommandType.SET;

    // Stores the custom weights assigned to each block in the palette
    public static final Map<Block, Integer> blockWeights = new LinkedHashMap<>();

    public enum CommandType {
        SET("gui.blockfinder.we.set", "//set "),
        REPLACE("gui.blockfinder.we.replace", "//replace "),
        WALLS("gui.blockfinder.we.walls", "//walls "),
        OUTLINE("gui.blockfinder.we.outline", "//outline "),
        OVERLAY("gui.blockfinder.we.overlay", "//overlay "),
        LINE("gui.blockfinder.we.line", "//line "),
        BRUSH_SPHERE("gui.blockfinder.we.brush_sphere", "//brush sphere "),
        BRUSH_CYL("gui.blockfinder.we.brush_cyl", "//brush cyl "),
        CYL("gui.blockfinder.we.cyl", "//cyl "),
        HCYL("gui.blockfinder.we.hcyl", "//hcyl "),
        SPHERE("gui.blockfinder.we.sphere", "//sphere "),
        HSPHERE("gui.blockfinder.we.hsphere", "//hsphere "),
        FACES("gui.blockfinder.we.faces", "//faces "),
        RAW_PATTERN("gui.blockfinder.we.raw", ""); // Command is the pattern itself

        public final String translationKey;
        public final String prefix;

        CommandType(String translationKey, String prefix) {
            this.translationKey = translationKey;
            this.prefix = prefix;
        }
    }

    // --- Custom Weighting System API ---

    /** Gets the weight of a specific block, default is 1. */
    public static int getWeight(Block block) {
        if (block == null) return 1;
        // Blocks without a stored weight count as 1. Entries are keyed by Block in a shared static
        // map and are never removed, so a weight carries over to any palette that contains that
        // block.
        return blockWeights.getOrDefault(block, 1);
    }

    /** Sets a clamped weight for a specific block (between 1 and 20). */
    public static void setWeight(Block block, int weight) {
        if (block == null) return;
        // Clamping means incrementing at 20 or decrementing at 1 leaves the weight unchanged.
        weight = Math.max(1, Math.min(20, weight));
        blockWeights.put(block, weight);
    }

    /** Increments the weight of a block (up to 20). */
    public static void incrementWeight(Block block) {
        setWeight(block, getWeight(block) + 1);
    }

    /** Decrements the weight of a block (down to 1). */
    public static void decrementWeight(Block block) {
        setWeight(block, getWeight(block) - 1);
    }

    /** Swaps blocks in the provided list positions (for updating order). */
    public static void swapBlocks(List<Block> blocks, int indexA, int indexB) {
        // Indices out of range are ignored silently, and equal indices leave the list unchanged.
        if (blocks == null || indexA < 0 || indexB < 0 || indexA >= blocks.size() || indexB >= blocks.size()) return;
        Block temp = blocks.get(indexA);
        blocks.set(indexA, blocks.get(indexB));
        blocks.set(indexB, temp);
    }

    // --- Automatic Calculators ---

    /** Assigns an equal weight of 1 to all blocks. */
    public static void applyEqualWeights(List<Block> blocks) {
        if (blocks == null) return;
        for (Block b : blocks) {
            if (b != null) blockWeights.put(b, 1);
        }
    }

    /** Assigns a dominant weight: first block gets 7, all others get 1. */
    public static void applyDominantWeights(List<Block> blocks) {
        if (blocks == null || blocks.isEmpty()) return;
        List<Block> valid = getValidBlocks(blocks);
        if (valid.isEmpty()) return;
        // Example with three blocks: total 9, so 700/9 rounds to 78, then 11, and the last block
        // takes the remaining 11.
        blockWeights.put(valid.get(0), 7);
        for (int i = 1; i < valid.size(); i++) {
            blockWeights.put(valid.get(i), 1);
        }
    }

    /** Assigns a descending cascaded weight: 10, 5, 3, 2, 1, etc. */
    public static void applyCascadingWeights(List<Block> blocks) {
        if (blocks == null || blocks.isEmpty()) return;
        List<Block> valid = getValidBlocks(blocks);
        if (valid.isEmpty()) return;
        int[] cascade = {10, 5, 3, 2, 1};
        for (int i = 0; i < valid.size(); i++) {
            // Blocks after the fifth all get weight 1.
            int w = (i < cascade.length) ? cascade[i] : 1;
            blockWeights.put(valid.get(i), w);
        }
    }

    /** Assigns random weights between 1 and 5. */
    public static void applyRandomWeights(List<Block> blocks) {
        if (blocks == null || blocks.isEmpty()) return;
        List<Block> valid = getValidBlocks(blocks);
        if (valid.isEmpty()) return;
        Random rand = new Random();
        for (Block b : valid) {
            // nextInt(5) returns 0 to 4, so weights fall between 1 and 5.
            blockWeights.put(b, 1 + rand.nextInt(5));
        }
    }

    /** Returns a list of blocks excluding nulls and duplicates. */
    public static List<Block> getValidBlocks(List<Block> blocks) {
        List<Block> list = new ArrayList<>();
        if (blocks == null) return list;
        for (Block b : blocks) {
            // The first occurrence wins and order is kept. The calculators depend on this, since
            // position 0 is the dominant or highest-weighted block.
            if (b != null && !list.contains(b)) {
                list.add(b);
            }
        }
        return list;
    }

    /** Converts weights to percentages; the last block takes the remainder up to 100 (each at least 1). */
    public static Map<Block, Integer> calculatePercentages(List<Block> blocks) {
        Map<Block, Integer> result = new LinkedHashMap<>();
        List<Block> valid = getValidBlocks(blocks);
        if (valid.isEmpty()) return result;

        int totalWeight = 0;
        for (Block b : valid) {
            totalWeight += getWeight(b);
        }
        if (totalWeight <= 0) totalWeight = 1;

        int assigned = 0;
        for (int i = 0; i < valid.size(); i++) {
            Block b = valid.get(i);
            int pct;
            if (i == valid.size() - 1) {
                // The last block takes whatever is left so the rounded shares add up to 100.
                // Example: weights 1,1,1 give total 3, so 33 and 33, then 100 - 66 = 34.
                pct = 100 - assigned;
            } else {
                pct = Math.round((getWeight(b) * 100.0f) / totalWeight);
                assigned += pct;
            }
            // The floor of 1 is applied after the remainder is worked out, so a block with a very
            // small share can raise the sum above 100.
            result.put(b, Math.max(1, pct));
        }
        return result;
    }

    /** Gets the string ID of a block. */
    public static String getBlockString(Block block, boolean withNamespace) {
        if (block == null) return "";
        ResourceLocation loc = ForgeRegistries.BLOCKS.getKey(block);
        if (loc == null) return "";
        // Only IDs in the "minecraft" namespace are shortened. Other IDs always keep their
        // namespace. An unregistered block gives "".
        if (!withNamespace && loc.m_135827_().equals("minecraft")) {
            return loc.m_135815_();
        }
        return loc.toString();
    }

    /** Builds the core block pattern string. */
    public static String buildPattern(List<Block> blocks, boolean withPercent, boolean withNamespace) {
        List<Block> valid = getValidBlocks(blocks);
        if (valid.isEmpty()) return "";

        if (!withPercent) {
            List<String> ids = new ArrayList<>();
            for (Block b : valid) {
                ids.add(getBlockString(b, withNamespace));
            }
            return String.join(",", ids);
        }

        Map<Block, Integer> pcts = calculatePercentages(valid);
        List<String> parts = new ArrayList<>();
        for (Map.Entry<Block, Integer> entry : pcts.entrySet()) {
            String blockStr = getBlockString(entry.getKey(), withNamespace);
            // Each entry has the form "<percent>%<id>", for example "78%stone".
            parts.add(entry.getValue() + "%" + blockStr);
        }
        return String.join(",", parts);
    }

    /** Builds the full command text. */
    public static String buildFullCommand(CommandType type, List<Block> blocks, boolean withPercent, boolean withNamespace, int radius, int height) {
        String pattern = buildPattern(blocks, withPercent, withNamespace);
        // With no valid blocks the command is empty, and the copy and execute methods then return
        // false.
        if (pattern.isEmpty()) return "";

        switch (type) {
            case BRUSH_SPHERE:
                return "//brush sphere " + pattern + " " + radius;
            case BRUSH_CYL:
                // A height is appended only when it is above 1, so the default brushHeight of 1
                // leaves it out.
                if (height > 1) return "//brush cyl " + pattern + " " + radius + " " + height;
                return "//brush cyl " + pattern + " " + radius;
            case CYL:
                if (height > 1) return "//cyl " + pattern + " " + radius + " " + height;
                return "//cyl " + pattern + " " + radius;
            case HCYL:
                if (height > 1) return "//hcyl " + pattern + " " + radius + " " + height;
                return "//hcyl " + pattern + " " + radius;
            case SPHERE:
                return "//sphere " + pattern + " " + radius;
            case HSPHERE:
                return "//hsphere " + pattern + " " + radius;
            case LINE:
                // For LINE the radius is appended only when it is above 1.
                if (radius > 1) return "//line " + pattern + " " + radius;
                return "//line " + pattern;
            default:
                // The prefix field is read only here, for SET, REPLACE, WALLS, OUTLINE, OVERLAY,
                // FACES and RAW_PATTERN. The cases above write their prefixes out in full, so
                // changing a prefix does not affect them. RAW_PATTERN's empty prefix leaves just
                // the pattern.
                return type.prefix + pattern;
        }
    }

    /** Overload using the global brush height. */
    public static String buildFullCommand(CommandType type, List<Block> blocks, boolean withPercent, boolean withNamespace, int radius) {
        // The height comes from the shared static field, not from a parameter.
        return buildFullCommand(type, blocks, withPercent, withNamespace, radius, brushHeight);
    }

    /**
     * Copies a pre-formatted custom command string to the system clipboard.
     */
    public static boolean copyCustomCommandToClipboard(String commandText) {
        if (commandText == null || commandText.trim().isEmpty()) return false;

        String cmd = commandText.trim();
        // The text is trimmed before it is copied and shown to the player.
        Minecraft.m_91087_().f_91068_.m_90911_(cmd);

        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_213846_(
                    Component.m_237110_("gui.blockfinder.we.copied", cmd));
        }
        return true;
    }

    /**
     * Executes a pre-formatted custom command string.
     * In singleplayer it runs through the integrated server as the player,
     * otherwise it is sent to the server as a chat command or message.
     */
    public static boolean executeCustomCommandInWorld(String commandText) {
        if (commandText == null || commandText.trim().isEmpty()) return false;

        Minecraft mc = Minecraft.m_91087_();
        // There is no player when not in a world, so nothing runs.
        if (mc.f_91074_ == null) return false;

        String cmd = commandText.trim();

        // Execute via server API if running in singleplayer or host
        if (mc.m_257720_() && mc.m_91092_() != null) {
            ServerPlayer serverPlayer = mc.m_91092_().m_6846_().m_11259_(mc.f_91074_.m_20148_());
            if (serverPlayer != null) {
                // A double-slash command is passed whole, a single leading slash is removed, and
                // anything else is passed unchanged.
                String toRun = cmd.startsWith("//") ? cmd : (cmd.startsWith("/") ? cmd.substring(1) : cmd);
                // The command changes the world, so it runs on the integrated server's own thread.
                mc.m_91092_().execute(() -> mc.m_91092_().m_129892_().m_230957_(serverPlayer.m_20203_(), toRun));
                mc.f_91074_.m_213846_(Component.m_237110_("gui.blockfinder.we.executed", cmd));
                return true;
            }
        }

        // Fallback for multiplayer or when no server player was found
        if (mc.f_91074_.f_108617_ != null) {
            // Long commands are copied to the clipboard instead of sent
            if (cmd.length() > 256) {
                // The command is not sent, yet the method still returns true. The player is told
                // the length that was copied.
                copyCustomCommandToClipboard(cmd);
                mc.f_91074_.m_213846_(Component.m_237110_("gui.blockfinder.we.limit_copied", cmd.length()));
                return true;
            }

            // Both "//" and "/" forms lose exactly one slash before being sent as a command. Text
            // with no slash is sent as a chat message instead.
            if (cmd.startsWith("//")) {
                mc.f_91074_.f_108617_.m_246623_(cmd.substring(1)); // e.g. sends "/set stone" to server
            } else if (cmd.startsWith("/")) {
                mc.f_91074_.f_108617_.m_246623_(cmd.substring(1));
            } else {
                mc.f_91074_.f_108617_.m_246175_(cmd);
            }
            mc.f_91074_.m_213846_(Component.m_237110_("gui.blockfinder.we.executed", cmd));
            return true;
        }

        return false;
    }

    /** Copies a generic WorldEdit command to the clipboard. */
    public static boolean copyCommandToClipboard(CommandType type, List<Block> blocks) {
        // The chosen type is remembered as a side effect of copying, and also of executing.
        activeCommand = type;
        String fullCmd = buildFullCommand(type, blocks, includePercentages, includeNamespace, brushRadius, brushHeight);
        return copyCustomCommandToClipboard(fullCmd);
    }

    /** Executes a generic WorldEdit command in the world. */
    public static boolean executeCommandInWorld(CommandType type, List<Block> blocks) {
        activeCommand = type;
        String fullCmd = buildFullCommand(type, blocks, includePercentages, includeNamespace, brushRadius, brushHeight);
        return executeCustomCommandInWorld(fullCmd);
    }

    /** Copies only the block pattern to the clipboard. */
    public static boolean copyWorldEditPatternToClipboard(List<Block> blocks) {
        return copyCommandToClipboard(CommandType.RAW_PATTERN, blocks);
    }
}
