/*
 * Saves voxel volumes as JSON project files in a folder under the config directory, lists them as
 * headers, and exports a volume as a structure NBT file into a separate exports folder.
 * saveProject and loadProject are the two ends of the JSON format. Each voxel is written with its
 * coordinates, a registry block id and a serialized state string; loading prefers the state string
 * and falls back to the block id. The auto-save is an ordinary project saved under a reserved name
 * whose file starts with an underscore, so listProjects filters it out and the auto-save helpers
 * reach it by its fixed filename. Both folder helpers create their folder when it is missing
 * before returning it.
 */
package com.example.blockfinder.architect.storage;

import com.example.blockfinder.BlockFinder;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.StringReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All members are static and no instance state is kept; the only shared objects are the Gson and
 * date-format constants.
 */
public class ArchitectProjectManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Must match the file saveProject writes for AUTOSAVE_NAME. sanitizeFilename leaves
     * "_autosave" unchanged, and the identity check skips the dash rewrite, giving
     * "_autosave.json".
     */
    public static final String AUTOSAVE_FILENAME = "_autosave.json";
    /**
     * The name autoSave saves under. It is its own instance, so saveProject tells it apart from a
     * user's name spelled the same.
     */
    private static final String AUTOSAVE_NAME = new String("_autosave");

    /**
     * Summary of one project file for the list, read from its JSON fields without loading any
     * voxels. lastModified is the file's modification time in milliseconds, not the "timestamp"
     * field stored inside the file.
     */
    public static class ProjectHeader {
        public final String name;
        public final String filename;
        public final long lastModified;
        public final int voxelCount;
        public final int sizeX, sizeY, sizeZ;

        public ProjectHeader(String name, String filename, long lastModified, int voxelCount, int sizeX, int sizeY, int sizeZ) {
            this.name = name;
            this.filename = filename;
            this.lastModified = lastModified;
            this.voxelCount = voxelCount;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
        }

        /**
         * Uses the shared pattern in the JVM's default time zone, so seconds are dropped.
         */
        public String getFormattedDate() {
            return DATE_FORMAT.format(new Date(lastModified));
        }
    }

    /**
     * Total number of voxels of one block across a volume, as built by calculateBillOfMaterials.
     */
    public static class MaterialEntry {
        public final Block block;
        public final int count;

        public MaterialEntry(Block block, int count) {
            this.block = block;
            this.count = count;
        }

        /**
         * Divides count by the maxStack value, using 64 when that value is zero or less. For
         * example, a count of 130 with maxStack 64 gives 2 full stacks.
         */
        public int getStacks() {
            int maxStack = block.m_5456_().m_41459_();
            if (maxStack <= 0) maxStack = 64;
            return count / maxStack;
        }

        /**
         * Pairs with getStacks so that stacks times maxStack plus remainder equals count; 130 with
         * maxStack 64 leaves 2.
         */
        public int getRemainder() {
            int maxStack = block.m_5456_().m_41459_();
            if (maxStack <= 0) maxStack = 64;
            return count % maxStack;
        }
    }

    /**
     * Returns the path even when creating the folder fails, which is only logged, so callers'
     * later reads and writes fail on their own.
     */
    public static Path getProjectsDir() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("3d_architect_studio").resolve("projects");
        try {
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
        } catch (IOException e) {
            BlockFinder.LOGGER.error("Failed to create projects directory: ", e);
        }
        return dir;
    }

    /**
     * Same on-demand creation as getProjectsDir, for the folder used only by exportToStructureNbt.
     */
    public static Path getExportsDir() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("3d_architect_studio").resolve("exports");
        try {
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
        } catch (IOException e) {
            BlockFinder.LOGGER.error("Failed to create exports directory: ", e);
        }
        return dir;
    }

    public static void autoSave(VoxelVolume volume) {
        // Skipping empty volumes means clearing the volume never overwrites the last auto-save
        // with nothing.
        if (volume == null || volume.getVoxelCount() == 0) return;
        try {
            // Passing the AUTOSAVE_NAME instance itself is what lets saveProject keep the leading
            // underscore in the filename.
            saveProject(AUTOSAVE_NAME, volume);
        } catch (Exception e) {
            BlockFinder.LOGGER.error("Failed to auto-save project", e);
        }
    }

    public static boolean hasAutoSave() {
        Path path = getProjectsDir().resolve(AUTOSAVE_FILENAME);
        return Files.exists(path);
    }

    /**
     * Reads only the header fields of the auto-save file, with the same defaults as listProjects:
     * 0 voxels and 32 per axis. The display name comes from the translation key when
     * I18n.m_118936_ returns true for it; otherwise it is "Auto-Save".
     */
    public static ProjectHeader getAutoSaveHeader() {
        Path path = getProjectsDir().resolve(AUTOSAVE_FILENAME);
        if (!Files.exists(path)) return null;
        File file = path.toFile();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject obj = GSON.fromJson(reader, JsonObject.class);
            if (obj != null) {
                int voxelCount = obj.has("voxelCount") ? obj.get("voxelCount").getAsInt() : 0;
                int sx = obj.has("sizeX") ? obj.get("sizeX").getAsInt() : 32;
                int sy = obj.has("sizeY") ? obj.get("sizeY").getAsInt() : 32;
                int sz = obj.has("sizeZ") ? obj.get("sizeZ").getAsInt() : 32;
                String autoName = I18n.m_118936_("architect.projects.autosave_name") ? 
                        I18n.m_118938_("architect.projects.autosave_name") : "Auto-Save";
                return new ProjectHeader(autoName, file.getName(), file.lastModified(), voxelCount, sx, sy, sz);
            }
        } catch (Exception e) {}
        return null;
    }

    public static boolean loadAutoSave(VoxelVolume targetVolume) {
        // The auto-save loads through the same path as any project, replacing the target volume's
        // contents.
        return loadProject(AUTOSAVE_FILENAME, targetVolume);
    }

    public static List<ProjectHeader> listProjects() {
        List<ProjectHeader> list = new ArrayList<>();
        Path dir = getProjectsDir();
        try {
            // Files starting with "_" (such as the auto-save) are hidden from the list
            File[] files = dir.toFile().listFiles((d, name) -> name.toLowerCase().endsWith(".json") && !name.startsWith("_"));
            // listFiles returns null when the folder cannot be listed, which leaves the list
            // empty.
            if (files != null) {
                for (File file : files) {
                    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                        JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                        if (obj != null) {
                            // Without a "name" field, the display name is the filename with
                            // ".json" removed.
                            String name = obj.has("name") ? obj.get("name").getAsString() : file.getName().replace(".json", "");
                            int voxelCount = obj.has("voxelCount") ? obj.get("voxelCount").getAsInt() : 0;
                            int sx = obj.has("sizeX") ? obj.get("sizeX").getAsInt() : 32;
                            int sy = obj.has("sizeY") ? obj.get("sizeY").getAsInt() : 32;
                            int sz = obj.has("sizeZ") ? obj.get("sizeZ").getAsInt() : 32;
                            list.add(new ProjectHeader(name, file.getName(), file.lastModified(), voxelCount, sx, sy, sz));
                        }
                    } catch (Exception ex) {
                        // One unreadable file does not stop the listing; the loop moves on to the
                        // next file.
                        BlockFinder.LOGGER.warn("Skipping corrupt project file: " + file.getName());
                    }
                }
            }
        } catch (Exception e) {
            BlockFinder.LOGGER.error("Failed to list projects: ", e);
        }
        // Newest first by file modification time.
        list.sort((a, b) -> Long.compare(b.lastModified, a.lastModified));
        return list;
    }

    public static boolean saveProject(String name, VoxelVolume volume) {
        // A null or blank name returns false before anything is written.
        if (name == null || name.trim().isEmpty()) return false;
        // For example, "_my house" becomes "_my_house" here and then "-my_house" on the next line,
        // so the file stays visible in listProjects.
        String safeName = sanitizeFilename(name);
        // Only the auto-save's file starts with an underscore; any other name gets a dash there.
        if (name != AUTOSAVE_NAME && safeName.startsWith("_")) safeName = "-" + safeName.substring(1);
        Path targetFile = getProjectsDir().resolve(safeName + ".json");

        JsonObject root = new JsonObject();
        root.addProperty("version", "2.10.0");
        // The trimmed original name is stored, so listProjects shows it rather than the sanitized
        // filename.
        root.addProperty("name", name.trim());
        root.addProperty("timestamp", System.currentTimeMillis());
        root.addProperty("sizeX", volume.getSizeX());
        root.addProperty("sizeY", volume.getSizeY());
        root.addProperty("sizeZ", volume.getSizeZ());

        JsonArray voxelsArray = new JsonArray();
        List<VoxelVolume.VoxelEntry> allVoxels = volume.getAllVoxels();
        // voxelCount is stored so headers can be built without parsing the voxel array.
        root.addProperty("voxelCount", allVoxels.size());

        for (VoxelVolume.VoxelEntry v : allVoxels) {
            JsonObject vObj = new JsonObject();
            vObj.addProperty("x", v.x);
            vObj.addProperty("y", v.y);
            vObj.addProperty("z", v.z);
            
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(v.state.m_60734_());
            // "minecraft:stone" is written when the block has no registry key; loadProject only
            // reads this field when the state string fails to parse.
            vObj.addProperty("block", key != null ? key.toString() : "minecraft:stone");
            vObj.addProperty("state", BlockStateParser.m_116769_(v.state));
            voxelsArray.add(vObj);
        }
        root.add("voxels", voxelsArray);

        // FileOutputStream replaces an existing file of the same name, so saving under an existing
        // name overwrites that project.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(targetFile.toFile()), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            return true;
        } catch (IOException e) {
            BlockFinder.LOGGER.error("Failed to save project " + name, e);
            return false;
        }
    }

    /**
     * filename is resolved inside the projects folder, as in ProjectHeader.filename. The method
     * returns false without touching the volume when the file is missing, parses to null or has no
     * "voxels" array.
     */
    public static boolean loadProject(String filename, VoxelVolume targetVolume) {
        Path file = getProjectsDir().resolve(filename);
        if (!Files.exists(file)) return false;

        try (Reader reader = new InputStreamReader(new FileInputStream(file.toFile()), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null || !root.has("voxels")) return false;

            // Clearing only after those checks keeps the current volume when the file is unusable.
            // A later exception, such as a voxel without "x", returns false with the volume
            // already cleared and partly filled.
            targetVolume.clear();
            JsonArray voxels = root.getAsJsonArray("voxels");

            for (int i = 0; i < voxels.size(); i++) {
                JsonObject vObj = voxels.get(i).getAsJsonObject();
                int x = vObj.get("x").getAsInt();
                int y = vObj.get("y").getAsInt();
                int z = vObj.get("z").getAsInt();

                // Prefer the full serialized state; fall back to the block's default state
                BlockState state = null;
                if (vObj.has("state")) {
                    try {
                        // A state string that fails to parse leaves state null, so the block-id
                        // fallback below is tried.
                        state = BlockStateParser.m_234691_(BuiltInRegistries.f_256975_.m_255303_(), new StringReader(vObj.get("state").getAsString()), true).f_234748_();
                    } catch (Exception e) {}
                }

                if (state == null && vObj.has("block")) {
                    String blockId = vObj.get("block").getAsString();
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(blockId));
                    // A block id that resolves to Blocks.f_50016_ is treated like an unknown id
                    // and yields no state.
                    if (block != null && block != Blocks.f_50016_) {
                        state = block.m_49966_();
                    }
                }

                // A voxel that ends with no state, or with one for which m_60795_ is true, is
                // skipped rather than placed.
                if (state != null && !state.m_60795_()) {
                    targetVolume.setBlock(x, y, z, state);
                }
            }
            // The stored sizes are not read; only clear and setBlock change the target volume.
            return true;
        } catch (Exception e) {
            BlockFinder.LOGGER.error("Failed to load project: " + filename, e);
            return false;
        }
    }

    public static boolean deleteProject(String filename) {
        try {
            Path file = getProjectsDir().resolve(filename);
            // Returns false when the file does not exist or deletion fails.
            return Files.deleteIfExists(file);
        } catch (IOException e) {
            BlockFinder.LOGGER.error("Failed to delete project: " + filename, e);
            return false;
        }
    }

    /**
     * Counts by Block rather than BlockState, so different states of one block add up, and voxels
     * of Blocks.f_50016_ are skipped. The list is sorted by count, highest first: counts of 5 and
     * 3 give 5 first, and ties keep HashMap order.
     */
    public static List<MaterialEntry> calculateBillOfMaterials(VoxelVolume volume) {
        Map<Block, Integer> counts = new HashMap<>();
        List<VoxelVolume.VoxelEntry> voxels = volume.getAllVoxels();
        for (VoxelVolume.VoxelEntry v : voxels) {
            Block b = v.state.m_60734_();
            if (b != Blocks.f_50016_) {
                counts.put(b, counts.getOrDefault(b, 0) + 1);
            }
        }
        List<MaterialEntry> list = new ArrayList<>();
        for (Map.Entry<Block, Integer> entry : counts.entrySet()) {
            list.add(new MaterialEntry(entry.getKey(), entry.getValue()));
        }
        list.sort((a, b) -> Integer.compare(b.count, a.count));
        return list;
    }

    /**
     * Unlike the JSON methods, this one lets I/O failures reach the caller. Positions are written
     * as the volume's own coordinates, and the entities list is always empty.
     */
    public static File exportToStructureNbt(String exportName, VoxelVolume volume) throws IOException {
        String safeName = sanitizeFilename(exportName);
        File exportFile = getExportsDir().resolve(safeName + ".nbt").toFile();

        CompoundTag rootTag = new CompoundTag();
        rootTag.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());

        ListTag sizeList = new ListTag();
        sizeList.add(IntTag.m_128679_(volume.getSizeX()));
        sizeList.add(IntTag.m_128679_(volume.getSizeY()));
        sizeList.add(IntTag.m_128679_(volume.getSizeZ()));
        rootTag.m_128365_("size", sizeList);

        // Each distinct state gets the next palette index on first sight. For example, voxels with
        // states A, B and A give the palette [minecraft:air, A, B] and block state ids 1, 2 and 1.
        Map<BlockState, Integer> stateToId = new HashMap<>();
        ListTag paletteList = new ListTag();

        // Palette index 0 is reserved for air
        CompoundTag airTag = new CompoundTag();
        airTag.m_128359_("Name", "minecraft:air");
        paletteList.add(airTag);
        stateToId.put(Blocks.f_50016_.m_49966_(), 0);

        ListTag blocksList = new ListTag();
        List<VoxelVolume.VoxelEntry> allVoxels = volume.getAllVoxels();

        for (VoxelVolume.VoxelEntry v : allVoxels) {
            BlockState state = v.state;
            // States for which m_60795_ is true get no block entry, so index 0 stays unused by
            // blocks.
            if (state.m_60795_()) continue;

            int paletteId;
            if (!stateToId.containsKey(state)) {
                paletteId = paletteList.size();
                stateToId.put(state, paletteId);
                paletteList.add(NbtUtils.m_129202_(state));
            } else {
                paletteId = stateToId.get(state);
            }

            CompoundTag blockEntry = new CompoundTag();
            blockEntry.m_128405_("state", paletteId);

            ListTag posList = new ListTag();
            posList.add(IntTag.m_128679_(v.x));
            posList.add(IntTag.m_128679_(v.y));
            posList.add(IntTag.m_128679_(v.z));
            blockEntry.m_128365_("pos", posList);

            blocksList.add(blockEntry);
        }

        rootTag.m_128365_("palette", paletteList);
        rootTag.m_128365_("blocks", blocksList);
        rootTag.m_128365_("entities", new ListTag());

        // The file is written only after the whole tag tree is built, so a failure partway through
        // the voxel loop leaves no partial export.
        NbtIo.m_128944_(rootTag, exportFile);
        return exportFile;
    }

    /**
     * Trims the input and replaces every character other than ASCII letters, digits, underscore
     * and dash with an underscore, so "My House!" becomes "My_House_".
     */
    public static String sanitizeFilename(String input) {
        return input.trim().replaceAll("[^a-zA-Z0-9_-]", "_");
    }
}
