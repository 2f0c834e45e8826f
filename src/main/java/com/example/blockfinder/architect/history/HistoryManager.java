package com.example.blockfinder.architect.history;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Undo and redo stacks for the Architect canvas. Actions only record deltas; whoever changes the
 * volume writes the cells first and then pushes the action.
 */
public class HistoryManager {

    private final Deque<VoxelAction> undoStack = new ArrayDeque<>();
    private final Deque<VoxelAction> redoStack = new ArrayDeque<>();

    /**
     * One user operation: a list of cell changes, kept in the order they were recorded.
     */
    public static class VoxelAction {
        private final String description;
        private final List<Delta> deltas = new ArrayList<>();

        public VoxelAction(String description) {
            this.description = description;
        }

        public void addDelta(int x, int y, int z, BlockState before, BlockState after) {
            deltas.add(new Delta(x, y, z, before, after));
        }
    }

    private record Delta(int x, int y, int z, BlockState before, BlockState after) {}

    /**
     * A new action makes the redo stack meaningless, so it is dropped.
     */
    public void pushAction(VoxelAction action) {
        undoStack.push(action);
        redoStack.clear();
    }

    /**
     * Writes the before-states of the last action, newest delta first, so a cell changed twice in
     * one action ends at its first before-state. Does nothing when there is nothing to undo.
     */
    public void undo(VoxelVolume volume) {
        if (undoStack.isEmpty()) return;
        VoxelAction action = undoStack.pop();
        for (int i = action.deltas.size() - 1; i >= 0; i--) {
            Delta d = action.deltas.get(i);
            volume.setBlock(d.x, d.y, d.z, d.before);
        }
        redoStack.push(action);
    }

    /**
     * Writes the after-states of the last undone action in recorded order and puts it back on the
     * undo stack. Does nothing when there is nothing to redo.
     */
    public void redo(VoxelVolume volume) {
        if (redoStack.isEmpty()) return;
        VoxelAction action = redoStack.pop();
        for (Delta d : action.deltas) {
            volume.setBlock(d.x, d.y, d.z, d.after);
        }
        undoStack.push(action);
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }
}
