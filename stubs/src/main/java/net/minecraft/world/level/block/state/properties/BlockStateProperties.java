// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared
// properties. Each list starts with the value a block takes by default.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

/**
 * Only a handful of the game's shared properties exist here, and in the game a block sets its own
 * default value rather than taking the first listed one.
 */
public class BlockStateProperties {
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = new DirectionProperty("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    /** FACING */
    public static final DirectionProperty f_61372_ = new DirectionProperty("facing",
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN));
    /** HALF */
    public static final EnumProperty<Half> f_61402_ = new EnumProperty<>("half", List.of(Half.BOTTOM, Half.TOP));
    /** SLAB_TYPE */
    public static final EnumProperty<SlabType> f_61397_ = new EnumProperty<>("type",
            List.of(SlabType.BOTTOM, SlabType.TOP, SlabType.DOUBLE));
    /** AXIS */
    public static final EnumProperty<Direction.Axis> f_61365_ = new EnumProperty<>("axis",
            List.of(Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z));
    /** STAIRS_SHAPE */
    public static final EnumProperty<StairsShape> f_61398_ = new EnumProperty<>("shape", List.of(StairsShape.values()));
}
