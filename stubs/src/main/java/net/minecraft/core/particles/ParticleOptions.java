// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleOptions: a particle kind (particles are not drawn).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
