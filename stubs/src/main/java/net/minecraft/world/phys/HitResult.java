// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.HitResult: what the crosshair targets.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract HitResult.Type m_6662_();

    /** getLocation: the exact hit point. */
    public Vec3 m_82450_() {
        return location;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
