/*
 * Keeps a client-side list of blueprint holograms anchored in the world, plus an optional preview
 * build, and handles moving, rotating, completion tracking and placing them. Each HologramProject
 * owns a copy of a voxel volume, an anchor and a rotation, and maps voxel indices to world
 * positions through getRotatedOffset. The static part holds the project list, the focus index and
 * the mode flags, and most static delegates act on whatever getFocusedProject returns. While a
 * preview build is pending, it replaces the project list for focus, crosshair targeting,
 * completion scans and wrong-block queries. Key events go through handleTransformKey, and
 * confirmPlacement turns the preview into a packet sent to the server.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.network.BuildPlacementPacket;
import com.example.blockfinder.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Central manager for active in-world architectural blueprints (Holograms).
 * Supports multiple concurrent hologram blueprints, independent transformation,
 * crosshair targeting of ghost blocks and picking their items.
 */
public class HologramManager {

    /**
     * Chooses how a project is drawn; toggleDisplayMode on a project flips between the two
     * constants.
     */
    public enum DisplayMode {
        TRANSLUCENT("architect.hologram.mode.translucent"),
        OPAQUE("architect.hologram.mode.opaque");

        public final String key;
        public final String label;

        DisplayMode(String key) {
            this.key = key;
            this.label = key;
        }

        /**
         * Translates the key each time it is called, so the text follows the current language; the
         * label field holds the raw key, not a translation.
         */
        public String getLabel() {
            return I18n.m_118938_(key);
        }
    }

    /**
     * Represents a single independent blueprint/hologram source in the world.
     */
    public static class HologramProject {
        /**
         * The manager builds ids from the first eight characters of a random UUID, and the preview
         * always uses the fixed id "preview".
         */
        private final String id;
        private String name;
        private BlockPos anchorPos;
        private VoxelVolume volume;
        private DisplayMode displayMode;
        /**
         * Kept in 0 to 359 by the constructor and rotate; getRotatedOffset treats any value other
         * than 90, 180 or 270 as no rotation.
         */
        private int rotationDeg;
        private boolean showBoundingBox = true;
        private boolean visible = true;

        // Cached completion state
        private final Set<Long> completedVoxels = new HashSet<>();
        /**
         * Both sets hold packVoxelKey keys in voxel coordinates, not world coordinates, so they
         * are emptied whenever the anchor or rotation changes; the counts below keep their old
         * values until the next scan.
         */
        private final Set<Long> wrongVoxels = new HashSet<>();
        private int totalBlockCount = 0;
        private int completedCount = 0;
        private int wrongCount = 0;
        /**
         * Set once and never reset in this class, so each project instance celebrates at most
         * once, even if blocks are later broken and rebuilt.
         */
        private boolean completionCelebrated = false;
        private long celebrationStartTick = 0;

        /**
         * Copies each voxel into a new volume of the same size, so later edits to vol do not reach
         * this project. The rotation is normalised, e.g. -90 gives ((-90 % 360) + 360) % 360 =
         * 270.
         */
        public HologramProject(String id, String name, BlockPos anchor, VoxelVolume vol, DisplayMode mode, int rotation) {
            this.id = id;
            this.name = name;
            this.anchorPos = anchor;
            this.volume = new VoxelVolume(vol.getSizeX(), vol.getSizeY(), vol.getSizeZ());
            for (VoxelVolume.VoxelEntry v : vol.getAllVoxels()) {
                this.volume.setBlock(v.x, v.y, v.z, v.state);
            }
            this.displayMode = mode;
            this.rotationDeg = ((rotation % 360) + 360) % 360;
            this.totalBlockCount = this.volume.getVoxelCount();
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public BlockPos getAnchorPos() { return anchorPos; }
        /**
         * Cached keys would now point at other world positions, so both sets are emptied; the next
         * updateWorldCompletion fills them again.
         */
        public void setAnchorPos(BlockPos pos) { 
            this.anchorPos = pos; 
            completedVoxels.clear();
            wrongVoxels.clear();
        }
        public void shiftAnchor(int dx, int dy, int dz) {
            this.anchorPos = anchorPos.m_7918_(dx, dy, dz);
            completedVoxels.clear();
            wrongVoxels.clear();
        }
        public VoxelVolume getVolume() { return volume; }
        public DisplayMode getDisplayMode() { return displayMode; }
        public void setDisplayMode(DisplayMode mode) { this.displayMode = mode; }
        public void toggleDisplayMode() {
            this.displayMode = (displayMode == DisplayMode.TRANSLUCENT) ? DisplayMode.OPAQUE : DisplayMode.TRANSLUCENT;
        }
        public int getRotationDeg() { return rotationDeg; }
        /**
         * Steps 90 degrees at a time and wraps from 270 to 0. Every voxel's world position
         * changes, so the cached completion keys are dropped.
         */
        public void rotate() {
            this.rotationDeg = (rotationDeg + 90) % 360;
            completedVoxels.clear();
            wrongVoxels.clear();
        }
        public boolean isShowBoundingBox() { return showBoundingBox; }
        public void setShowBoundingBox(boolean show) { this.showBoundingBox = show; }
        public boolean isVisible() { return visible; }
        public void setVisible(boolean visible) { this.visible = visible; }
        public boolean isVoxelCompleted(int x, int y, int z) {
            return completedVoxels.contains(packVoxelKey(x, y, z));
        }
        public boolean isVoxelWrong(int x, int y, int z) {
            return wrongVoxels.contains(packVoxelKey(x, y, z));
        }
        public int getTotalBlockCount() { return totalBlockCount; }
        public int getCompletedCount() { return completedCount; }
        public int getWrongCount() { return wrongCount; }
        /**
         * An empty volume gives 0 instead of dividing by zero; e.g. 30 completed of 120 gives
         * 25.0.
         */
        public float getProgressPercentage() {
            if (totalBlockCount == 0) return 0f;
            return (float) completedCount / totalBlockCount * 100.0f;
        }

        /**
         * Translates a voxel volume index coordinate into its world position
         * based on the anchor and current rotation.
         */
        public BlockPos getWorldPosForVoxel(int vx, int vy, int vz) {
            // Every rotation case yields non-negative offsets, so the anchor stays the minimum-x,
            // minimum-z corner of the footprint whatever the angle.
            BlockPos offset = getRotatedOffset(vx, vy, vz, volume.getSizeX(), volume.getSizeZ(), rotationDeg);
            return anchorPos.m_121955_(offset);
        }

        /**
         * Scans the world around the specific project anchor and updates target completion statuses.
         */
        public void updateWorldCompletion(Level level, long currentTick) {
            // Hidden projects keep their last cached sets and counts instead of being rescanned.
            if (!visible || volume == null || level == null) return;

            // Rebuilt from scratch on every scan, so blocks removed from the world drop out of
            // both sets.
            completedVoxels.clear();
            wrongVoxels.clear();
            int done = 0;
            int wrong = 0;
            List<VoxelVolume.VoxelEntry> voxels = volume.getAllVoxels();
            this.totalBlockCount = voxels.size();

            for (VoxelVolume.VoxelEntry v : voxels) {
                Block expectedBlock = v.state.m_60734_();
                // Air entries are neither complete nor wrong and are never added to either set.
                if (expectedBlock == Blocks.f_50016_) continue; // ignore air schematic spaces

                BlockPos worldPos = getWorldPosForVoxel(v.x, v.y, v.z);
                BlockState actualState = level.m_8055_(worldPos);
                long key = packVoxelKey(v.x, v.y, v.z);

                // Only the block type is compared, so a block with different properties, such as
                // another facing, still counts as complete.
                if (actualState.m_60713_(expectedBlock)) {
                    // Correct match
                    completedVoxels.add(key);
                    done++;
                } else if (!actualState.m_60795_()) {
                    // A different block is placed here
                    wrongVoxels.add(key);
                    wrong++;
                }
            }

            this.completedCount = done;
            this.wrongCount = wrong;

            // Trigger celebration when we hit 100% completion
            if (totalBlockCount > 0 && done >= totalBlockCount && !completionCelebrated) {
                // The tick is recorded for isCelebrationActive, and the effects run right away
                // from inside this scan.
                completionCelebrated = true;
                celebrationStartTick = currentTick;
                triggerProjectCelebration(level, this);
            }
        }

        public boolean isCelebrationActive(long currentTick) {
            // The window is 100 ticks long: a celebration started at tick 200 is active through
            // tick 299 and ends at 300.
            return completionCelebrated && (currentTick - celebrationStartTick < 100);
        }

        public Set<BlockPos> getWrongVoxelWorldPositions() {
            // Turns cached keys back into world positions using the current anchor and rotation,
            // checking every entry of the volume.
            Set<BlockPos> set = new HashSet<>();
            for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) {
                if (isVoxelWrong(v.x, v.y, v.z)) {
                    set.add(getWorldPosForVoxel(v.x, v.y, v.z));
                }
            }
            return set;
        }
    }

    /**
     * Data class of a ghost block detected under crosshair/mouse selection ray.
     */
    public static class TargetedGhostBlock {
        /**
         * Holds one result of updateTargetedVoxel: the ghost's world position, its expected state,
         * its voxel indices, the squared distance from the eye to the ray's entry point, and the
         * owning project.
         */
        public final BlockPos worldPos;
        public final BlockState state;
        public final int vx, vy, vz;
        public final double distanceSq;
        public final HologramProject project;

        public TargetedGhostBlock(BlockPos worldPos, BlockState state, int vx, int vy, int vz, double distanceSq, HologramProject project) {
            this.worldPos = worldPos;
            this.state = state;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.distanceSq = distanceSq;
            this.project = project;
        }
    }

    // List of all active blueprints
    private static final List<HologramProject> PROJECTS = new ArrayList<>();
    /**
     * Index into PROJECTS. It can go stale when the list changes, and getFocusedProject resets it
     * to 0 when it is out of range.
     */
    private static int focusedIndex = 0;

    // Currently editing/snap mode state
    private static boolean transformMode = false;
    /**
     * A preview is in effect only while buildPending is true and pendingBuildProject is non-null;
     * then the preview replaces the focused project and PROJECTS in every lookup that checks both.
     */
    private static boolean buildPending = false;
    private static HologramProject pendingBuildProject = null;

    // Real-time crosshair target voxel profile
    private static TargetedGhostBlock currentTargetedVoxel = null;

    // Tick variables for throttling
    private static long lastCheckTick = 0;

    /**
     * Returns the list of all active project holograms.
     */
    public static List<HologramProject> getActiveProjects() {
        // Returns the live list, not a copy; removing entries through it skips the focus
        // adjustment done in removeProject.
        return PROJECTS;
    }

    /**
     * Returns the currently focused/active hologram project.
     */
    public static HologramProject getFocusedProject() {
        // A pending preview wins over the list, so every static delegate below acts on the preview
        // while it exists.
        if (buildPending && pendingBuildProject != null) return pendingBuildProject;
        if (PROJECTS.isEmpty()) return null;
        if (focusedIndex < 0 || focusedIndex >= PROJECTS.size()) {
            focusedIndex = 0;
        }
        return PROJECTS.get(focusedIndex);
    }

    public static int getFocusedIndex() {
        return focusedIndex;
    }

    /**
     * Out-of-range indices are ignored. The target is cleared because it may belong to the
     * previously focused project.
     */
    public static void setFocusedIndex(int index) {
        if (index >= 0 && index < PROJECTS.size()) {
            focusedIndex = index;
            currentTargetedVoxel = null;
        }
    }

    public static void cycleFocusedProject(int delta) {
        if (PROJECTS.isEmpty()) return;
        // Java's % keeps the sign of the dividend, hence the correction: with 3 projects, index 0
        // and delta -1, (0 - 1) % 3 = -1, then -1 + 3 = 2.
        focusedIndex = (focusedIndex + delta) % PROJECTS.size();
        if (focusedIndex < 0) focusedIndex += PROJECTS.size();
        currentTargetedVoxel = null;
        
        Minecraft mc = Minecraft.m_91087_();
        // Feedback only plays when a player exists; the message shows the focused name and its
        // 1-based position, e.g. 3 of 3.
        if (mc.f_91074_ != null) {
            HologramProject p = getFocusedProject();
            mc.f_91074_.m_5496_(SoundEvents.f_12490_.get(), 0.5f, 1.6f);
            mc.f_91074_.m_5661_(Component.m_237110_("architect.hud.msg_focus", p.getName(), focusedIndex + 1, PROJECTS.size()), true);
        }
    }

    /**
     * Adds a new project and focuses it.
     */
    public static HologramProject addOrStartProject(String name, BlockPos anchor, VoxelVolume vol, DisplayMode mode, int rotation) {
        // Ids come from a random UUID and are not checked against the ids of existing projects.
        String id = UUID.randomUUID().toString().substring(0, 8);
        if (name == null || name.trim().isEmpty()) {
            // A blank or null name gets a default numbered by list size plus one, e.g. 3 when two
            // projects already exist.
            name = I18n.m_118938_("architect.export.default_proj_name", PROJECTS.size() + 1);
        }
        HologramProject proj = new HologramProject(id, name, anchor, vol, mode, rotation);
        PROJECTS.add(proj);
        // The new project always takes the focus.
        focusedIndex = PROJECTS.size() - 1;
        currentTargetedVoxel = null;
        return proj;
    }

    public static void removeProject(int index) {
        if (index >= 0 && index < PROJECTS.size()) {
            PROJECTS.remove(index);
            // The projects after the removed one move up, the focused one with them.
            if (index < focusedIndex) focusedIndex--;
            // Removing the last entry while it is focused moves the focus down one; e.g. removing
            // index 2 of 3 leaves focus 1. An empty list leaves focus 0.
            if (focusedIndex >= PROJECTS.size()) {
                focusedIndex = Math.max(0, PROJECTS.size() - 1);
            }
            currentTargetedVoxel = null;
        }
    }

    public static void clearAllProjects() {
        // Resets the pending preview and both mode flags too, so afterwards isActive is false.
        PROJECTS.clear();
        focusedIndex = 0;
        transformMode = false;
        buildPending = false;
        pendingBuildProject = null;
        currentTargetedVoxel = null;
    }

    /**
     * Adds a hologram project with a default name.
     */
    public static void startHologram(BlockPos anchor, VoxelVolume vol, DisplayMode mode, int rotation) {
        addOrStartProject(I18n.m_118938_("architect.export.default_proj_name", PROJECTS.size() + 1), anchor, vol, mode, rotation);
    }

    /**
     * Starts a preview build that can be moved and rotated before it is placed.
     */
    public static void startPreviewBuild(BlockPos anchor, VoxelVolume vol, int rotation) {
        // The preview is never added to PROJECTS; it lives only in pendingBuildProject, is drawn
        // opaque, and turns on transform mode so the keys move it at once.
        pendingBuildProject = new HologramProject("preview", I18n.m_118938_("architect.export.preview_build_title"), anchor, vol, DisplayMode.OPAQUE, rotation);
        transformMode = true;
        buildPending = true;
        currentTargetedVoxel = null;
    }

    public static void stopHologram() {
        clearAllProjects();
    }

    public static void toggleActive() {
        HologramProject p = getFocusedProject();
        if (p != null) {
            // The target is cleared because a hidden project's ghosts can no longer be picked.
            p.setVisible(!p.isVisible());
            currentTargetedVoxel = null;
        }
    }

    public static void toggleDisplayMode() {
        HologramProject p = getFocusedProject();
        if (p != null) p.toggleDisplayMode();
    }

    public static void rotateHologram() {
        HologramProject p = getFocusedProject();
        if (p != null) p.rotate();
    }

    public static void shiftAnchor(int dx, int dy, int dz) {
        HologramProject p = getFocusedProject();
        if (p != null) p.shiftAnchor(dx, dy, dz);
    }

    public static void nudgeRelative(Direction playerFacing, int forward, int strafe) {
        // The anchor moves only horizontally: the facing's x and z steps are scaled by forward,
        // and the steps of facing.m_122427_() are scaled by strafe. A null facing counts as NORTH,
        // so with forward 1 and strafe 0 the anchor moves one block north.
        if (playerFacing == null) playerFacing = Direction.NORTH;
        int dx = playerFacing.m_122429_() * forward;
        int dz = playerFacing.m_122431_() * forward;
        Direction right = playerFacing.m_122427_();
        dx += right.m_122429_() * strafe;
        dz += right.m_122431_() * strafe;
        shiftAnchor(dx, 0, dz);
    }

    public static void nudgeY(int dy) {
        shiftAnchor(0, dy, 0);
    }

    public static void snapToLook(Minecraft mc) {
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            BlockHitResult bHit = (BlockHitResult) mc.f_91077_;
            // The anchor becomes the neighbour of the hit block on the face that was hit, so the
            // blueprint starts in front of the surface, not inside it; a miss changes nothing.
            BlockPos target = bHit.m_82425_().m_121945_(bHit.m_82434_());
            HologramProject p = getFocusedProject();
            if (p != null) p.setAnchorPos(target);
        }
    }

    public static void confirmPlacement(Minecraft mc) {
        // handleTransformKey also accepts keys while chat is open, so an open chat screen is
        // closed before acting.
        if (mc.f_91080_ instanceof ChatScreen) {
            mc.m_91152_(null);
        }

        if (buildPending && pendingBuildProject != null) {
            // Pack build payload data stream
            HologramProject p = pendingBuildProject;
            // Uses the same rotation and offsets as the ghost positions, so the placed blocks land
            // where the preview was drawn.
            int rot = p.getRotationDeg();
            int sizeX = p.getVolume().getSizeX();
            int sizeZ = p.getVolume().getSizeZ();

            List<VoxelVolume.VoxelEntry> allVoxels = p.getVolume().getAllVoxels();
            List<BuildPlacementPacket.VoxelData> packetList = new ArrayList<>(allVoxels.size());
            for (VoxelVolume.VoxelEntry v : allVoxels) {
                // Null and air entries are skipped, so the packet, and the count in the chat
                // message, covers non-air voxels only.
                if (v.state == null || v.state.m_60795_()) continue;
                BlockPos offset = getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
                BlockState oriented = v.state;
                // Each state is turned by the same angle as the layout, so directional blocks face
                // the same way in the build; rotation 0 or any other value leaves the state
                // unchanged.
                if (rot == 90) oriented = oriented.m_60717_(Rotation.CLOCKWISE_90);
                else if (rot == 180) oriented = oriented.m_60717_(Rotation.CLOCKWISE_180);
                else if (rot == 270) oriented = oriented.m_60717_(Rotation.COUNTERCLOCKWISE_90);

                // States go out as parser strings and positions as offsets cast to short; the
                // anchor is sent once in the packet.
                String stateStr = BlockStateParser.m_116769_(oriented);
                packetList.add(new BuildPlacementPacket.VoxelData(
                        (short) offset.m_123341_(),
                        (short) offset.m_123342_(),
                        (short) offset.m_123343_(),
                        stateStr));
            }

            BuildPlacementPacket packet = new BuildPlacementPacket(p.getAnchorPos(), packetList);
            ModNetwork.sendToServer(packet);

            // After sending, the preview is dropped entirely; no local project stays behind for
            // the placed build.
            buildPending = false;
            transformMode = false;
            pendingBuildProject = null;

            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5496_(SoundEvents.f_12275_, 1.0f, 1.25f);
                mc.f_91074_.m_5661_(Component.m_237110_("architect.hud.msg_placed", packetList.size()), false);
            }
        } else {
            // Without a preview, confirming only leaves transform mode, locking the focused
            // project at its current anchor.
            transformMode = false;
            HologramProject p = getFocusedProject();
            if (mc.f_91074_ != null && p != null) {
                mc.f_91074_.m_5496_(SoundEvents.f_12275_, 0.6f, 1.6f);
                mc.f_91074_.m_5661_(Component.m_237110_("architect.hud.msg_locked", p.getName(), p.getAnchorPos().m_123344_()), false);
            }
        }
    }

    public static void cancelPlacement(Minecraft mc) {
        if (mc.f_91080_ instanceof ChatScreen) {
            mc.m_91152_(null);
        }

        // Cancelling a preview drops it without sending anything; otherwise only transform mode
        // ends and every project stays.
        if (buildPending) {
            buildPending = false;
            transformMode = false;
            pendingBuildProject = null;
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5496_(SoundEvents.f_11796_, 0.8f, 0.8f);
                mc.f_91074_.m_5661_(Component.m_237115_("architect.hud.msg_cancelled"), false);
            }
        } else {
            transformMode = false;
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5496_(SoundEvents.f_11796_, 0.8f, 0.8f);
                mc.f_91074_.m_5661_(Component.m_237115_("architect.hud.msg_closed"), false);
            }
        }
    }

    private static void playNudgeSound(Minecraft mc, float pitch) {
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_12490_.get(), 0.35f, pitch);
        }
    }

    public static boolean handleTransformKey(int key, int action, int modifiers, Minecraft mc) {
        // Returns true when it consumed the key. It gives up when nothing is active, when any
        // screen other than chat is open, or when there is no player.
        if (!isActive()) return false;
        
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen)) {
            return false;
        }

        if (mc.f_91074_ == null) return false;

        // Page and arrow moves also accept GLFW repeat events, so holding a key keeps moving; the
        // discrete actions further down react only to a press.
        boolean isPress = (action == GLFW.GLFW_PRESS);
        boolean isPressOrRepeat = isPress || action == GLFW.GLFW_REPEAT;

        // Detect SHIFT via standard GLFW modifier mask, direct key checking, or Screen wrapper check
        boolean shiftDown = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0
                || (mc.m_91268_() != null && (InputConstants.m_84830_(mc.m_91268_().m_85439_(), GLFW.GLFW_KEY_LEFT_SHIFT)
                        || InputConstants.m_84830_(mc.m_91268_().m_85439_(), GLFW.GLFW_KEY_RIGHT_SHIFT)))
                || Screen.m_96638_();

        // Multi-Hologram focus cycling with SHIFT + PAGE UP / PAGE DOWN
        if (isPress && shiftDown) {
            // Checked before the page nudges below, so Shift+Page on a press switches the focus
            // instead of moving, and this works even outside transform mode.
            if (key == GLFW.GLFW_KEY_PAGE_UP) {
                cycleFocusedProject(-1);
                return true;
            } else if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                cycleFocusedProject(1);
                return true;
            }
        }

        // Outside transform/build mode only the focus shortcuts are captured,
        // so regular hotkeys keep working in passive mode.
        if (!transformMode && !buildPending) {
            return false;
        }

        // Hold/repetitive actions for arrow and page movement
        if (isPressOrRepeat) {
            // Arrows move relative to the player's horizontal facing: up is forward, down is back,
            // and left and right strafe by one block per event.
            if (key == GLFW.GLFW_KEY_UP) {
                nudgeRelative(mc.f_91074_.m_6350_(), 1, 0);
                playNudgeSound(mc, 1.6f);
                return true;
            } else if (key == GLFW.GLFW_KEY_DOWN) {
                nudgeRelative(mc.f_91074_.m_6350_(), -1, 0);
                playNudgeSound(mc, 1.4f);
                return true;
            } else if (key == GLFW.GLFW_KEY_LEFT) {
                nudgeRelative(mc.f_91074_.m_6350_(), 0, -1);
                playNudgeSound(mc, 1.5f);
                return true;
            } else if (key == GLFW.GLFW_KEY_RIGHT) {
                nudgeRelative(mc.f_91074_.m_6350_(), 0, 1);
                playNudgeSound(mc, 1.5f);
                return true;
            } else if (key == GLFW.GLFW_KEY_PAGE_UP) {
                // Page keys move the anchor one block up or down.
                nudgeY(1);
                playNudgeSound(mc, 1.8f);
                return true;
            } else if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                nudgeY(-1);
                playNudgeSound(mc, 1.2f);
                return true;
            }
        }

        // Discrete single actions
        if (isPress) {
            if (key == GLFW.GLFW_KEY_R) {
                // Rotates the focused project or the preview, then shows the new angle read back
                // through getRotationDeg.
                rotateHologram();
                playNudgeSound(mc, 1.8f);
                mc.f_91074_.m_5661_(Component.m_237110_("architect.hologram.rotation_hint", getRotationDeg()), true);
                return true;
            } else if (key == GLFW.GLFW_KEY_N) {
                // The hint shows the anchor even when the snap missed, in which case it is the
                // unchanged old anchor.
                snapToLook(mc);
                mc.f_91074_.m_5496_(SoundEvents.f_12275_, 0.5f, 1.8f);
                mc.f_91074_.m_5661_(Component.m_237110_("architect.hologram.snapped_hint", getAnchorPos().m_123344_()), true);
                return true;
            } else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                if (mc.f_91080_ instanceof ChatScreen) {
                    mc.m_91152_(null);
                }
                confirmPlacement(mc);
                return true;
            } else if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_ESCAPE) {
                // Backspace and Escape both close any open screen and then cancel, the same as
                // cancelPlacement without a screen.
                if (mc.f_91080_ != null) {
                    mc.m_91152_(null);
                }
                cancelPlacement(mc);
                return true;
            }
        }

        // Any other key is passed on to normal handling.
        return false;
    }

    /**
     * Calculates block offsets relative to anchor position based on rotation.
     */
    public static BlockPos getRotatedOffset(int vx, int vy, int vz, int sizeX, int sizeZ, int rot) {
        // Rotates within the XZ footprint and leaves Y alone. With sizeX 4 and sizeZ 3, voxel
        // (3,0,2) maps to (0,0,3) at 90, to (0,0,0) at 180 and to (2,0,0) at 270.
        switch (rot) {
            case 90:
                return new BlockPos((sizeZ - 1) - vz, vy, vx);
            case 180:
                return new BlockPos((sizeX - 1) - vx, vy, (sizeZ - 1) - vz);
            case 270:
                return new BlockPos(vz, vy, (sizeX - 1) - vx);
            case 0:
            default:
                return new BlockPos(vx, vy, vz);
        }
    }

    public static BlockPos getWorldPosForVoxel(int vx, int vy, int vz) {
        // Acts on the focused project or the preview, and falls back to a constant position when
        // there is neither.
        HologramProject p = getFocusedProject();
        if (p == null) return BlockPos.f_121853_;
        return p.getWorldPosForVoxel(vx, vy, vz);
    }

    /**
     * Updates real-time mouse/crosshair intersection selector target block calculations.
     * Supports tracking independent multi-hologram structures simultaneously.
     */
    public static void updateTargetedVoxel(Minecraft mc) {
        // Without a player or a level, nothing can be targeted, so the old target is dropped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            currentTargetedVoxel = null;
            return;
        }

        // Build list of valid target projects to check
        List<HologramProject> list = new ArrayList<>();
        // A pending preview is the only candidate; otherwise every visible project with a volume
        // is checked.
        if (buildPending && pendingBuildProject != null) {
            list.add(pendingBuildProject);
        } else {
            for (HologramProject p : PROJECTS) {
                if (p.isVisible() && p.getVolume() != null) {
                    list.add(p);
                }
            }
        }

        if (list.isEmpty()) {
            currentTargetedVoxel = null;
            return;
        }

        // Eye position and look vector at partial tick 1.0; the ray ends 32 blocks along the look
        // vector.
        Vec3 eyePos = mc.f_91074_.m_20299_(1.0F);
        Vec3 viewVec = mc.f_91074_.m_20252_(1.0F);
        // 32 blocks distance ray tracing
        Vec3 endPos = eyePos.m_82549_(viewVec.m_82490_(32.0));

        // Check distance to solid world block to ensure hologram is not blocked behind walls
        double maxDistSq = 32 * 32;
        // The limit starts at 32 squared, 1024. If the crosshair hits a block that is neither air
        // nor replaceable, the limit shrinks to the squared distance of that hit point, so ghosts
        // behind a wall lose.
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            BlockHitResult bHit = (BlockHitResult) mc.f_91077_;
            BlockState hitState = mc.f_91073_.m_8055_(bHit.m_82425_());
            // If the hit block is neither air nor replaceable, the hologram shouldn't be selected behind it
            if (!hitState.m_60795_() && !hitState.m_247087_()) { 
                maxDistSq = bHit.m_82450_().m_82557_(eyePos);
            }
        }

        TargetedGhostBlock closest = null;
        // The comparison is strict, so on equal distances the ghost checked first keeps the slot,
        // in list order and then voxel order.
        double closestDistSq = maxDistSq;

        // Iterate through all independent holograms to compute exact bounding boxes
        for (HologramProject proj : list) {
            VoxelVolume vol = proj.getVolume();
            int rot = proj.getRotationDeg();
            int sizeX = vol.getSizeX();
            int sizeZ = vol.getSizeZ();
            BlockPos anchor = proj.getAnchorPos();

            for (VoxelVolume.VoxelEntry v : vol.getAllVoxels()) {
                // Air entries are never targetable, just as the completion scan ignores them.
                if (v.state.m_60734_() == Blocks.f_50016_) continue;
                // Skip finished blocks from being "targetable" because hologram placement only needs incomplete positions
                if (proj.isVoxelCompleted(v.x, v.y, v.z)) continue;

                BlockPos offset = getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
                BlockPos worldPos = anchor.m_121955_(offset);

                // Each ghost is tested as a full unit cube at its world position, whatever the
                // block's real shape; the cost grows with every non-air voxel of every candidate
                // project.
                AABB box = new AABB(worldPos);
                Optional<Vec3> hit = box.m_82371_(eyePos, endPos);
                if (hit.isPresent()) {
                    double dSq = hit.get().m_82557_(eyePos);
                    if (dSq < closestDistSq) {
                        closestDistSq = dSq;
                        closest = new TargetedGhostBlock(worldPos, v.state, v.x, v.y, v.z, dSq, proj);
                    }
                }
            }
        }

        currentTargetedVoxel = closest;
    }

    public static int countBlockInInventory(Player player, Block block) {
        // Sums stack sizes over every inventory slot whose item matches the block's item. It
        // returns 0 for a null player or block, or for a block whose item is air.
        if (player == null || block == null) return 0;
        Item item = block.m_5456_();
        if (item == Items.f_41852_) return 0; // air check
        
        int count = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Try attempting to swap the selection slot to holding this hologram item.
     */
    public static boolean tryPickGhostBlock(Minecraft mc) {
        // Refreshes the target first, so the pick uses the current crosshair rather than the last
        // stored target.
        updateTargetedVoxel(mc);
        if (currentTargetedVoxel == null || mc.f_91074_ == null) return false;

        Block targetBlock = currentTargetedVoxel.state.m_60734_();
        Item targetItem = targetBlock.m_5456_();

        // Two particular blocks that have no item of their own are mapped to fixed items; any
        // other block without an item makes the pick fail.
        if (targetItem == Items.f_41852_) {
            if (targetBlock == Blocks.f_49990_) targetItem = Items.f_42447_;
            else if (targetBlock == Blocks.f_49991_) targetItem = Items.f_42448_;
            else return false;
        }

        Player player = mc.f_91074_;
        Inventory inv = player.m_150109_();

        // 1. Check if it's already in hotbar
        for (int i = 0; i < 9; i++) {
            // Hotbar slots 0 to 8 are searched first; a match is selected by setting the selected
            // slot index directly.
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41720_() == targetItem) {
                // Switch slot
                inv.f_35977_ = i;
                player.m_5496_(SoundEvents.f_12019_, 0.6f, 1.5f);
                player.m_5661_(Component.m_237110_("architect.hud.msg_selected", targetBlock.m_49954_().getString()), true);
                return true;
            }
        }

        // 2. Check main inventory
        for (int i = 9; i < 36; i++) {
            // Main slots 9 to 35 are searched next and passed by index to m_105206_. If
            // mc.f_91072_ is null, the loop goes on and falls through to the cases below.
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41720_() == targetItem) {
                if (mc.f_91072_ != null) {
                    mc.f_91072_.m_105206_(i);
                    player.m_5496_(SoundEvents.f_12019_, 0.6f, 1.5f);
                    player.m_5661_(Component.m_237110_("architect.hud.msg_held", targetBlock.m_49954_().getString()), true);
                    return true;
                }
            }
        }

        // 3. Creative mode: give a full stack
        if (player.m_7500_() && mc.f_91072_ != null) {
            // In creative mode, a stack of 64 replaces the selected hotbar slot locally, and the
            // same stack is passed to m_105241_ with slot 36 plus the selected index.
            ItemStack giveStack = new ItemStack(targetItem, 64);
            inv.m_6836_(inv.f_35977_, giveStack);
            mc.f_91072_.m_105241_(giveStack, 36 + inv.f_35977_);
            player.m_5496_(SoundEvents.f_12019_, 0.6f, 1.5f);
            player.m_5661_(Component.m_237110_("architect.hud.msg_given", targetBlock.m_49954_().getString()), true);
            return true;
        }

        // A missing item still returns true after the sound and message, so callers treat the key
        // as handled; false comes only with no target, no player or no matching item.
        player.m_5496_(SoundEvents.f_12507_, 0.8f, 1.0f);
        player.m_5661_(Component.m_237110_("architect.hud.msg_missing", targetBlock.m_49954_().getString()), true);
        return true;
    }

    /**
     * Rescans world completion of the projects, at most every 5 ticks.
     */
    public static void updateWorldCompletion(Level level, long currentTick) {
        if (level == null) return;
        // Throttle updates slightly to stay efficient
        if (currentTick - lastCheckTick < 5) return;
        lastCheckTick = currentTick;

        // The preview is scanned alone while pending; hidden projects return early inside their
        // own method.
        if (buildPending && pendingBuildProject != null) {
            pendingBuildProject.updateWorldCompletion(level, currentTick);
        } else {
            for (HologramProject p : PROJECTS) {
                p.updateWorldCompletion(level, currentTick);
            }
        }
    }

    private static void triggerProjectCelebration(Level level, HologramProject p) {
        // Plays two sounds and posts a chat message, then spawns 36 pairs of particles at random
        // points in a box from the anchor, spanning the volume's X, Y and Z sizes without rotation
        // and lifted by 0.2.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_12275_, 1.0f, 1.25f);
            mc.f_91074_.m_5496_(SoundEvents.f_12496_, 0.85f, 1.0f);
            mc.f_91074_.m_213846_(Component.m_237110_("architect.hud.msg_congrats_chat", p.getName()));
        }
        if (p.getVolume() != null) {
            int sx = p.getVolume().getSizeX();
            int sy = p.getVolume().getSizeY();
            int sz = p.getVolume().getSizeZ();
            BlockPos anchor = p.getAnchorPos();

            for (int i = 0; i < 36; i++) {
                double px = anchor.m_123341_() + Math.random() * sx;
                double py = anchor.m_123342_() + Math.random() * sy + 0.2;
                double pz = anchor.m_123343_() + Math.random() * sz;
                level.m_7106_(ParticleTypes.f_123748_, px, py, pz, 0.0, 0.08, 0.0);
                level.m_7106_(ParticleTypes.f_123810_, px, py, pz,
                        (Math.random() - 0.5) * 0.08,
                        0.05,
                        (Math.random() - 0.5) * 0.08);
            }
        }
    }

    public static Set<BlockPos> getAllWrongVoxelPositions() {
        // Positions shared by overlapping projects collapse into one entry of the set; hidden
        // projects are left out.
        Set<BlockPos> all = new HashSet<>();
        if (buildPending && pendingBuildProject != null) {
            all.addAll(pendingBuildProject.getWrongVoxelWorldPositions());
        } else {
            for (HologramProject p : PROJECTS) {
                if (p.isVisible()) {
                    all.addAll(p.getWrongVoxelWorldPositions());
                }
            }
        }
        return all;
    }

    public static boolean isCelebrationActive(long currentTick) {
        // Reflects only the focused project or the preview, not the other projects in the list.
        HologramProject p = getFocusedProject();
        return p != null && p.isCelebrationActive(currentTick);
    }

    public static long packVoxelKey(int x, int y, int z) {
        // Packs 10 bits per axis: x in bits 20 to 29, y in bits 10 to 19, z in bits 0 to 9. Keys
        // are distinct for coordinates 0 to 1023; e.g. (1,2,3) gives 1048576 + 2048 + 3 = 1050627.
        return ((long) (x & 0x3FF) << 20)
             | ((long) (y & 0x3FF) << 10)
             | ((long) (z & 0x3FF));
    }

    // -------------------------------------------------------------------------
    // Getters/setters delegating to the focused project
    // -------------------------------------------------------------------------

    public static boolean isVoxelCompleted(int x, int y, int z) {
        HologramProject p = getFocusedProject();
        return p != null && p.isVoxelCompleted(x, y, z);
    }

    public static boolean isVoxelWrong(int x, int y, int z) {
        HologramProject p = getFocusedProject();
        return p != null && p.isVoxelWrong(x, y, z);
    }

    public static boolean isActive() {
        // Active if there is a pending build OR we have any visible projects
        if (buildPending) return true;
        return !PROJECTS.isEmpty() && PROJECTS.stream().anyMatch(HologramProject::isVisible);
    }

    public static BlockPos getAnchorPos() {
        HologramProject p = getFocusedProject();
        // With no project, a constant fallback position is returned instead of null.
        return p != null ? p.getAnchorPos() : BlockPos.f_121853_;
    }

    public static void setAnchorPos(BlockPos pos) {
        HologramProject p = getFocusedProject();
        if (p != null) p.setAnchorPos(pos);
    }

    public static VoxelVolume getVolume() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getVolume() : null;
    }

    public static DisplayMode getDisplayMode() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getDisplayMode() : DisplayMode.TRANSLUCENT;
    }

    public static void setDisplayMode(DisplayMode mode) {
        HologramProject p = getFocusedProject();
        if (p != null) p.setDisplayMode(mode);
    }

    public static int getRotationDeg() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getRotationDeg() : 0;
    }

    public static boolean isShowBoundingBox() {
        HologramProject p = getFocusedProject();
        return p != null && p.isShowBoundingBox();
    }

    public static void setShowBoundingBox(boolean show) {
        HologramProject p = getFocusedProject();
        if (p != null) p.setShowBoundingBox(show);
    }

    public static boolean isTransformMode() {
        return transformMode;
    }

    public static void setTransformMode(boolean mode) {
        // Sets the flag directly; unlike startPreviewBuild and confirmPlacement, it leaves
        // pendingBuildProject alone.
        transformMode = mode;
    }

    public static boolean isBuildPending() {
        return buildPending;
    }

    public static void setBuildPending(boolean pending) {
        // Setting this without a preview project makes isActive true, while getFocusedProject
        // still falls back to the list.
        buildPending = pending;
    }

    public static TargetedGhostBlock getTargetedGhostBlock() {
        // Changed only by updateTargetedVoxel and cleared by focus and list changes, so between
        // updates it may describe an older crosshair position.
        return currentTargetedVoxel;
    }

    public static int getTotalBlockCount() {
        // This and the following count getters return 0 when there is neither a focused project
        // nor a preview.
        HologramProject p = getFocusedProject();
        return p != null ? p.getTotalBlockCount() : 0;
    }

    public static int getCompletedCount() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getCompletedCount() : 0;
    }

    public static int getWrongCount() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getWrongCount() : 0;
    }

    public static float getProgressPercentage() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getProgressPercentage() : 0f;
    }
}
