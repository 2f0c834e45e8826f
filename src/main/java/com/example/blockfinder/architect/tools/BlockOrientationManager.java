/*
 * Holds one shared set of placement values (facing, half, slab type and axis) and copies them onto
 * block states. Callers change the values with the setters, rotateClockwise or toggleHalf, then
 * pass a state to applyOrientation to get the variant to place. They pass the same state to
 * getOrientationDisplay for a label. None of the setters can clear a field, because each one
 * ignores null.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * Gère l'orientation par défaut appliquée aux blocs placés via Architect.
 */
public class BlockOrientationManager {

    /**
     * Created when the class loads; getInstance always returns this object, so every caller going
     * through it reads and changes the same values.
     */
    private static final BlockOrientationManager INSTANCE = new BlockOrientationManager();

    public static BlockOrientationManager getInstance() {
        return INSTANCE;
    }

    private Direction facing = Direction.NORTH;
    private Half half = Half.BOTTOM;
    private SlabType slabType = SlabType.BOTTOM;
    private Direction.Axis axis = Direction.Axis.Y;

    public Direction getFacing() {
        return facing;
    }

    /**
     * A null argument leaves the previous value in place, and the other three setters follow the
     * same rule.
     */
    public void setFacing(Direction facing) {
        if (facing != null) {
            this.facing = facing;
        }
    }

    public Half getHalf() {
        return half;
    }

    public void setHalf(Half half) {
        if (half != null) {
            this.half = half;
        }
    }

    public SlabType getSlabType() {
        return slabType;
    }

    public void setSlabType(SlabType slabType) {
        if (slabType != null) {
            this.slabType = slabType;
        }
    }

    public Direction.Axis getAxis() {
        return axis;
    }

    public void setAxis(Direction.Axis axis) {
        if (axis != null) {
            this.axis = axis;
        }
    }

    /**
     * Each call advances all three values together, whatever block is selected; only a horizontal
     * facing turns, UP and DOWN stay. The axis cycles Y, X, Z and the slab cycles BOTTOM, TOP,
     * DOUBLE, so three calls bring both back to where they started.
     */
    public void rotateClockwise() {
        if (facing.m_122434_().m_122479_()) facing = facing.m_122427_();
        if (axis == Direction.Axis.Y) {
            axis = Direction.Axis.X;
        } else if (axis == Direction.Axis.X) {
            axis = Direction.Axis.Z;
        } else {
            axis = Direction.Axis.Y;
        }
        if (slabType == SlabType.BOTTOM) {
            slabType = SlabType.TOP;
        } else if (slabType == SlabType.TOP) {
            slabType = SlabType.DOUBLE;
        } else {
            slabType = SlabType.BOTTOM;
        }
    }

    /**
     * Swaps a BOTTOM or TOP slab along with the half, but DOUBLE stays. For example, half BOTTOM
     * with slab DOUBLE becomes half TOP with slab still DOUBLE.
     */
    public void toggleHalf() {
        half = (half == Half.BOTTOM) ? Half.TOP : Half.BOTTOM;
        if (slabType == SlabType.BOTTOM) {
            slabType = SlabType.TOP;
        } else if (slabType == SlabType.TOP) {
            slabType = SlabType.BOTTOM;
        }
    }

    /**
     * Applique l'orientation affichée au BlockState sélectionné (si supporté).
     */
    public BlockState applyOrientation(BlockState base) {
        if (base == null) {
            return null;
        }

        BlockState state = base;
        // Each write is guarded by an m_61138_ check on the same property. Because of the else-if,
        // f_61372_ gets the facing only when f_61374_ is absent. f_61374_ gets NORTH instead of
        // the facing when the same horizontal test used in rotateClockwise fails.
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            state = state.m_61124_(BlockStateProperties.f_61374_,
                    facing.m_122434_().m_122479_() ? facing : Direction.NORTH);
        } else if (state.m_61138_(BlockStateProperties.f_61372_)) {
            state = state.m_61124_(BlockStateProperties.f_61372_, facing);
        }

        if (state.m_61138_(BlockStateProperties.f_61402_)) {
            state = state.m_61124_(BlockStateProperties.f_61402_, half);
        }
        if (state.m_61138_(BlockStateProperties.f_61397_)) {
            state = state.m_61124_(BlockStateProperties.f_61397_, slabType);
        }
        if (state.m_61138_(BlockStateProperties.f_61365_)) {
            state = state.m_61124_(BlockStateProperties.f_61365_, axis);
        }
        // f_61398_ is always forced to STRAIGHT rather than kept from the input state.
        if (state.m_61138_(BlockStateProperties.f_61398_)) {
            state = state.m_61124_(BlockStateProperties.f_61398_, StairsShape.STRAIGHT);
        }

        return state;
    }

    /**
     * Static and independent of the stored values. It turns the given state a quarter turn,
     * clockwise when the flag is true and counterclockwise otherwise, and null passes through.
     */
    public static BlockState rotateBlockState(BlockState state, boolean clockwise) {
        if (state == null) {
            return null;
        }
        return state.m_60717_(clockwise ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90);
    }

    /**
     * Checks properties in a fixed order: f_61397_ shows the slab type, otherwise f_61365_ shows
     * the axis, otherwise the facing is shown. The text comes from the stored values, not from the
     * state's own property values.
     */
    public String getOrientationDisplay(BlockState state) {
        if (state == null) {
            // A null state gets the north label whatever facing is stored.
            return I18n.m_118938_("architect.orientation.north");
        }

        if (state.m_61138_(BlockStateProperties.f_61397_)) {
            if (slabType == SlabType.BOTTOM) {
                return I18n.m_118938_("architect.orientation.slab_bottom");
            }
            if (slabType == SlabType.TOP) {
                return I18n.m_118938_("architect.orientation.slab_top");
            }
            return I18n.m_118938_("architect.orientation.slab_double");
        }

        if (state.m_61138_(BlockStateProperties.f_61365_)) {
            if (axis == Direction.Axis.Y) {
                return I18n.m_118938_("architect.orientation.axis_y");
            }
            if (axis == Direction.Axis.X) {
                return I18n.m_118938_("architect.orientation.axis_x");
            }
            return I18n.m_118938_("architect.orientation.axis_z");
        }

        // With half TOP, the half_top label follows the four horizontal facings; for example, EAST
        // plus TOP gives the east label then the half_top label. The UP and DOWN labels never
        // carry it.
        String halfStr = half == Half.TOP ? I18n.m_118938_("architect.orientation.half_top") : "";
        switch (facing) {
            case NORTH -> {
                return I18n.m_118938_("architect.orientation.north") + halfStr;
            }
            case EAST -> {
                return I18n.m_118938_("architect.orientation.east") + halfStr;
            }
            case SOUTH -> {
                return I18n.m_118938_("architect.orientation.south") + halfStr;
            }
            case WEST -> {
                return I18n.m_118938_("architect.orientation.west") + halfStr;
            }
            case UP -> {
                return I18n.m_118938_("architect.orientation.up");
            }
            case DOWN -> {
                return I18n.m_118938_("architect.orientation.down");
            }
            default -> {
                // Fallback for a facing not matched above, using m_122433_ followed by the half
                // suffix.
                return facing.m_122433_() + halfStr;
            }
        }
    }
}
