// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: position, look, UUID; sounds and chat are printed.
// In singleplayer the client and server player are twins: they share UUID, position and look.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Entity twin;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    /** twin: the same entity as seen by the other side (null for none); it shares UUID, position and look. */
    protected Entity(Entity twin) {
        if (twin != null) {
            this.twin = twin;
            twin.twin = this;
            uuid = twin.uuid;
            x = twin.x;
            y = twin.y;
            z = twin.z;
            yRot = twin.yRot;
            xRot = twin.xRot;
        }
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        if (twin != null) {
            twin.x = x;
            twin.y = y;
            twin.z = z;
        }
    }

    /** yaw 0 looks south (+Z), 90 west; pitch positive looks down. */
    public void setRot(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
        if (twin != null) {
            twin.yRot = yaw;
            twin.xRot = pitch;
        }
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    /** blockPosition: the block the feet are in. */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public UUID m_20148_() {
        return uuid;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getEyePosition: 1.62 above the feet. */
    public Vec3 m_20299_(float partialTick) {
        return new Vec3(x, y + 1.62, z);
    }

    /** getViewVector: the unit look vector from yaw and pitch. */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** getDirection: the horizontal facing nearest to the yaw. */
    public Direction m_6350_() {
        int quarter = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[quarter];
    }

    public boolean m_6084_() {
        return true;
    }

    /** playSound: prints `[sound] <id>`. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        System.out.println("[sound] " + sound.getLocation());
    }

    /** sendSystemMessage: prints `[chat] <text>`. */
    public void m_213846_(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
