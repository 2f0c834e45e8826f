/*
 * Carries a structure placement from the client to the server as a base position plus a list of
 * voxels, each holding an offset and a block string. On the server, handle queues its work onto
 * the main thread and rejects the whole request if any target lies more than 128 blocks from the
 * player. Creative players get every parsed block placed outright. Survival players go through an
 * item tally, an inventory check, item removal, and a final placement pass that repeats the
 * tally's per-voxel checks. parseState turns each string into a BlockState and is called afresh in
 * every pass.
 */
package com.example.blockfinder.network;

import com.mojang.brigadier.StringReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class BuildPlacementPacket {

    /**
     * One voxel: signed 16-bit offsets from targetPos, so each axis reaches -32768 to 32767, and a
     * block string in either block state syntax or a plain registry id.
     */
    public static class VoxelData {
        public final short dx, dy, dz;
        public final String blockId;

        public VoxelData(short dx, short dy, short dz, String blockId) {
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.blockId = blockId;
        }
    }

    private final BlockPos targetPos;
    private final List<VoxelData> voxels;

    public BuildPlacementPacket(BlockPos targetPos, List<VoxelData> voxels) {
        this.targetPos = targetPos;
        this.voxels = voxels;
    }

    /**
     * The field order here must match decode exactly: position, voxel count as an int, then three
     * shorts and a string for each voxel.
     */
    public static void encode(BuildPlacementPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.targetPos);
        buffer.writeInt(packet.voxels.size());
        for (VoxelData v : packet.voxels) {
            buffer.writeShort(v.dx);
            buffer.writeShort(v.dy);
            buffer.writeShort(v.dz);
            buffer.m_130070_(v.blockId);
        }
    }

    public static BuildPlacementPacket decode(FriendlyByteBuf buffer) {
        BlockPos pos = buffer.m_130135_();
        int count = buffer.readInt();
        // The count is only what the sender claims, so the list grows with the voxels actually read.
        List<VoxelData> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            short dx = buffer.readShort();
            short dy = buffer.readShort();
            short dz = buffer.readShort();
            String id = buffer.m_130277_();
            list.add(new VoxelData(dx, dy, dz, id));
        }
        return new BuildPlacementPacket(pos, list);
    }

    @SuppressWarnings("deprecation")
    private static BlockState parseState(ServerLevel level, String blockId) {
        if (blockId == null || blockId.isEmpty()) return null;
        try {
            // First tries full block state syntax against the level's block registry, which also
            // accepts property lists in square brackets.
            return BlockStateParser.m_234691_(level.m_246945_(Registries.f_256747_), new StringReader(blockId), true).f_234748_();
        } catch (Exception e) {
            // Fall back to a plain registry id with the block's default state
            try {
                // new ResourceLocation throws on invalid characters, and the inner catch absorbs
                // that so null is returned.
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(blockId));
                if (block != null && block != Blocks.f_50016_) {
                    return block.m_49966_();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static void handle(BuildPlacementPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // World and inventory changes run on the server thread. setPacketHandled below runs right
        // after the work is queued, not after it finishes.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // With no sender, or with m_6084_ false, nothing is placed and no message is sent.
            if (player == null || !player.m_6084_()) return;

            ServerLevel level = player.m_284548_();
            BlockPos base = packet.targetPos;

            double distSq = player.m_20275_(base.m_123341_() + 0.5, base.m_123342_() + 0.5, base.m_123343_() + 0.5);
            // The squared distance to the block centre is compared with 128 * 128 = 16384, so a
            // base 100 blocks away gives 10000 and passes.
            if (distSq > 128.0 * 128.0) {
                player.m_213846_(Component.m_237115_("architect.build.pos_too_far"));
                return;
            }
            // Every block placed must lie within the same distance, not only the base.
            for (VoxelData v : packet.voxels) {
                BlockPos target = base.m_7918_(v.dx, v.dy, v.dz);
                // One voxel out of range rejects the whole build before anything is placed. A base
                // 100 blocks away with a voxel 40 further out gives 140 * 140 = 19600 and fails.
                if (player.m_20275_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5) > 128.0 * 128.0) {
                    player.m_213846_(Component.m_237115_("architect.build.pos_too_far"));
                    return;
                }
            }

            boolean isCreative = player.m_7500_();

            // Creative placement skips the replaceable and permission checks and takes no items.
            // placedCount counts only voxels whose state parsed and has m_60795_ false.
            if (isCreative) {
                int placedCount = 0;
                for (VoxelData v : packet.voxels) {
                    BlockState state = parseState(level, v.blockId);
                    if (state == null || state.m_60795_()) continue;
                    BlockPos target = base.m_7918_(v.dx, v.dy, v.dz);
                    level.m_7731_(target, state, 3);
                    placedCount++;
                }
                level.m_5594_(null, base, SoundEvents.f_12447_, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.m_213846_(Component.m_237110_("architect.build.success_creative", placedCount));
            } else {
                Inventory inv = player.m_150109_();
                Map<Item, Integer> required = new HashMap<>();

                // The first survival pass counts one item per eligible voxel. For 10 stone voxels
                // where 3 targets are blocked, required holds stone with 7.
                for (VoxelData v : packet.voxels) {
                    BlockState state = parseState(level, v.blockId);
                    if (state == null || state.m_60795_()) continue;
                    BlockPos target = base.m_7918_(v.dx, v.dy, v.dz);
                    // In survival only replaceable blocks the player may change are built over.
                    if (!level.m_8055_(target).m_247087_() || !level.m_7966_(player, target)) continue;
                    Item item = state.m_60734_().m_5456_();
                    if (item != null && item != Items.f_41852_) {
                        required.put(item, required.getOrDefault(item, 0) + 1);
                    }
                }

                Map<Item, Integer> missing = new HashMap<>();
                for (Map.Entry<Item, Integer> entry : required.entrySet()) {
                    Item item = entry.getKey();
                    int needed = entry.getValue();
                    int count = 0;
                    // Every inventory slot is summed, so stacks split across slots count together.
                    // With 7 needed and 5 held, missing records 2.
                    for (int i = 0; i < inv.m_6643_(); i++) {
                        ItemStack stack = inv.m_8020_(i);
                        if (stack.m_41720_() == item) {
                            count += stack.m_41613_();
                        }
                    }
                    if (count < needed) {
                        missing.put(item, needed - count);
                    }
                }

                if (!missing.isEmpty()) {
                    MutableComponent msg = Component.m_237115_("architect.build.missing_materials_prefix");
                    int idx = 0;
                    // Entries after the first are preceded by a comma. When more than four items
                    // are missing, only four are named and the rest become a count, so six missing
                    // items list four and report 2 more.
                    for (var m : missing.entrySet()) {
                        if (idx++ > 0) msg.m_130946_(", ");
                        msg.m_130946_(m.getValue() + "x ").m_7220_(m.getKey().m_41466_());
                        if (idx >= 4 && missing.size() > 4) {
                            msg.m_7220_(Component.m_237110_("architect.build.missing_more", missing.size() - 4));
                            break;
                        }
                    }
                    player.m_213846_(msg);
                    // Returning here leaves the inventory untouched, because removal happens only
                    // after every required item is confirmed present.
                    return;
                }

                for (Map.Entry<Item, Integer> entry : required.entrySet()) {
                    Item item = entry.getKey();
                    int toRemove = entry.getValue();
                    // Stacks are shrunk in slot order until the needed amount is gone. The earlier
                    // count over the same slots means the loop finds enough.
                    for (int i = 0; i < inv.m_6643_() && toRemove > 0; i++) {
                        ItemStack stack = inv.m_8020_(i);
                        if (stack.m_41720_() == item) {
                            int take = Math.min(stack.m_41613_(), toRemove);
                            stack.m_41774_(take);
                            toRemove -= take;
                        }
                    }
                }
                player.f_36096_.m_38946_();

                int placedCount = 0;
                // The final pass parses each voxel again and repeats the tally's item, replaceable
                // and permission checks before placing.
                for (VoxelData v : packet.voxels) {
                    BlockState state = parseState(level, v.blockId);
                    if (state == null || state.m_60795_()) continue;
                    // A block with no item costs nothing, so it is not placed either.
                    Item item = state.m_60734_().m_5456_();
                    if (item == null || item == Items.f_41852_) continue;
                    BlockPos target = base.m_7918_(v.dx, v.dy, v.dz);
                    if (!level.m_8055_(target).m_247087_() || !level.m_7966_(player, target)) continue;
                    level.m_7731_(target, state, 3);
                    placedCount++;
                }
                // The sound plays and the success message is sent even when placedCount is 0.
                level.m_5594_(null, base, SoundEvents.f_12447_, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.m_213846_(Component.m_237110_("architect.build.success_survival", placedCount));
            }
        });
        ctx.setPacketHandled(true);
    }
}
