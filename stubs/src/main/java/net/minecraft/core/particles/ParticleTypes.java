// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes: the particle types the mod spawns.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** minecraft:happy_villager */
    public static final SimpleParticleType f_123748_ = new SimpleParticleType();
    /** minecraft:end_rod */
    public static final SimpleParticleType f_123810_ = new SimpleParticleType();
}
