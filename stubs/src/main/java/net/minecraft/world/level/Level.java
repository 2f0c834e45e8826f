// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: block states by position (air where empty) and game
// time. Levels made from one another share both (the client and server level in singleplayer).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final Map<BlockPos, BlockState> blocks;
    private final AtomicLong gameTime;

    /** shareWith: a level whose blocks and time this one shares, or null for a new empty level. */
    protected Level(Level shareWith) {
        blocks = shareWith != null ? shareWith.blocks : new HashMap<>();
        gameTime = shareWith != null ? shareWith.gameTime : new AtomicLong();
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** setBlock: always succeeds. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60734_() == Blocks.f_50016_) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    /** mayInteract: inside the default world border (singleplayer has no spawn protection). */
    public boolean m_7966_(Player player, BlockPos pos) {
        return Math.abs(pos.m_123341_()) < 29999984 && Math.abs(pos.m_123343_()) < 29999984;
    }

    public long m_46467_() {
        return gameTime.get();
    }

    /** One game tick passes. */
    public void tickTime() {
        gameTime.incrementAndGet();
    }

    /** playSound: prints `[sound] <id>`. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound] " + sound.getLocation());
    }

    /** addParticle: particles are not drawn. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** holderLookup: a lookup over the block registry (the only registry kept). */
    @SuppressWarnings("unchecked")
    public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        return (HolderLookup<T>) BuiltInRegistries.f_256975_.m_255303_();
    }
}
