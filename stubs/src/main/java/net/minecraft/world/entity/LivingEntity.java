// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: a living entity (nothing of its own here).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Entity twin) {
        super(twin);
    }
}
