/*
 * Turns a mouse position into a hit on a voxel or on the horizontal grid plane. It builds a
 * model-view transform with no projection, inverts it, and unprojects two depths under the cursor
 * into a ray in grid space. The ray is slab-tested against each visible voxel's unit box to keep
 * the nearest entry. It is then intersected with the plane at gridElevationY, and that floor hit
 * wins when it is closer and inside the grid footprint.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Raycasting utility for the Top-Down Voxel Builder camera.
 *
 * Translates 2D screen-space mouse coordinates
 * into 3D voxel grid coordinates using inverse MVP matrix projection.
 */
public class RaycastEngine {

    /**
     * Raycasts from mouse position down the elevated isometric camera direction.
     */
    public static VoxelHitResult raycast(
            double mouseX, double mouseY,
            double screenCenterX, double screenCenterY,
            float yaw, float pitch, float baseScale, float panX, float panY, int gridElevationY,
            VoxelVolume volume) {

        // A null volume leaves nothing to test, and a near-zero scale would make the matrix nearly
        // singular, so both return a miss.
        if (volume == null || baseScale <= 0.001f) return VoxelHitResult.miss();

        int sizeX = volume.getSizeX();
        int sizeY = volume.getSizeY();
        int sizeZ = volume.getSizeZ();

        // MVP matrix is ONLY Model + View (no projection!)
        // Shift world origin to grid center before rotation
        float cx = sizeX / 2.0f;
        float cy = 0.0f; // Anchor to the bottom vertex (y=0)
        float cz = sizeZ / 2.0f;

        // Each JOML call post-multiplies, so a point is transformed in reverse order: shifted by
        // the centre, rotated by yaw and then pitch, scaled with Y flipped, and moved to screen
        // centre plus pan at depth 300.
        Matrix4f mvp = new Matrix4f();
        mvp.translate((float) (screenCenterX + panX), (float) (screenCenterY + panY), 300.0f);
        mvp.scale(baseScale, -baseScale, baseScale);
        mvp.rotate(Axis.f_252529_.m_252977_(pitch));
        mvp.rotate(Axis.f_252436_.m_252977_(yaw));
        mvp.translate(-cx, -cy, -cz);

        // The inverse is built from a copy so mvp itself stays unchanged; it maps screen
        // coordinates back into grid space.
        Matrix4f mvpInverse = new Matrix4f(mvp).invert();

        // Project near/far corners to world space
        Vector3f nearPoint = mvpInverse.transformPosition(new Vector3f((float) mouseX, (float) mouseY, 2500.0f));
        // With no perspective term, both depths under the same pixel lie on one straight line, so
        // their difference gives the ray direction.
        Vector3f farPoint = mvpInverse.transformPosition(new Vector3f((float) mouseX, (float) mouseY, -2500.0f));

        // Ray direction parallel to camera Z direction
        Vector3f rayDir = new Vector3f(farPoint).sub(nearPoint).normalize();
        // Distances t are measured from the +2500-depth point, and only positive t counts as in
        // front of it.
        Vector3f rayOrigin = nearPoint;

        // ─── Voxel Hit Test (AABB Ray-Casting Slab Method) ────────────────
        float closestT = 1e9f;
        int hitX = -1, hitY = -1, hitZ = -1;
        Direction hitFace = Direction.UP;

        List<VoxelVolume.VoxelEntry> visible = volume.getVisibleVoxels();
        for (VoxelVolume.VoxelEntry v : visible) {
            float minX = v.x;
            float minY = v.y;
            float minZ = v.z;
            float maxX = v.x + 1.0f;
            float maxY = v.y + 1.0f;
            float maxZ = v.z + 1.0f;

            float tminX, tmaxX, tminY, tmaxY, tminZ, tmaxZ;
            Direction faceX, faceY, faceZ;

            // If the ray is nearly parallel to a slab, it can only hit the box when the origin
            // lies between the two planes; otherwise the voxel is skipped and the slab is treated
            // as unbounded.
            if (Math.abs(rayDir.x) > 1e-6f) {
                float t1x = (minX - rayOrigin.x) / rayDir.x;
                float t2x = (maxX - rayOrigin.x) / rayDir.x;
                tminX = Math.min(t1x, t2x);
                tmaxX = Math.max(t1x, t2x);
                // A ray moving toward +x enters through the box's minimum-x face, which is
                // reported as WEST.
                faceX = rayDir.x > 0 ? Direction.WEST : Direction.EAST;
            } else {
                if (rayOrigin.x < minX || rayOrigin.x > maxX) continue;
                tminX = -1e9f;
                tmaxX = 1e9f;
                faceX = Direction.WEST;
            }

            if (Math.abs(rayDir.y) > 1e-6f) {
                float t1y = (minY - rayOrigin.y) / rayDir.y;
                float t2y = (maxY - rayOrigin.y) / rayDir.y;
                tminY = Math.min(t1y, t2y);
                tmaxY = Math.max(t1y, t2y);
                faceY = rayDir.y > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (rayOrigin.y < minY || rayOrigin.y > maxY) continue;
                tminY = -1e9f;
                tmaxY = 1e9f;
                faceY = Direction.DOWN;
            }

            if (Math.abs(rayDir.z) > 1e-6f) {
                float t1z = (minZ - rayOrigin.z) / rayDir.z;
                float t2z = (maxZ - rayOrigin.z) / rayDir.z;
                tminZ = Math.min(t1z, t2z);
                tmaxZ = Math.max(t1z, t2z);
                faceZ = rayDir.z > 0 ? Direction.NORTH : Direction.SOUTH;
            } else {
                if (rayOrigin.z < minZ || rayOrigin.z > maxZ) continue;
                tminZ = -1e9f;
                tmaxZ = 1e9f;
                faceZ = Direction.NORTH;
            }

            // Entry is the latest slab entry and exit is the earliest slab exit. For example, X
            // 2..5, Y 3..4 and Z 1..6 give entry 3 and exit 4, which is a hit through the Y face.
            float tEntry = Math.max(tminX, Math.max(tminY, tminZ));
            float tExit = Math.min(tmaxX, Math.min(tmaxY, tmaxZ));

            // tExit > 0 rejects boxes wholly behind the origin, while a negative tEntry is still
            // accepted when the origin is inside a box.
            if (tExit >= tEntry && tExit > 0 && tEntry < closestT) {
                closestT = tEntry;
                hitX = v.x;
                hitY = v.y;
                hitZ = v.z;
                // The face belongs to the axis whose slab was entered last, and ties favour X,
                // then Y.
                if (tminX >= tminY && tminX >= tminZ) {
                    hitFace = faceX;
                } else if (tminY >= tminX && tminY >= tminZ) {
                    hitFace = faceY;
                } else {
                    hitFace = faceZ;
                }
            }
        }
        // ─── Elevated plane intersection ───────────────────────────────
        // A floor hit at the grid elevation wins if it is closer than any voxel hit.
        float planeY = gridElevationY;
        if (Math.abs(rayDir.y) > 1e-6f) {
            // For example, origin y=10, direction y=-0.5 and planeY=2 give tFloor=16.
            float tFloor = (planeY - rayOrigin.y) / rayDir.y;
            if (tFloor > 0 && tFloor < closestT) {
                float floorX = rayOrigin.x + rayDir.x * tFloor;
                float floorZ = rayOrigin.z + rayDir.z * tFloor;

                // Math.floor sends slightly negative positions such as -0.3 to -1, so the bounds
                // check rejects them instead of truncating them to 0.
                int floorGridX = (int) Math.floor(floorX);
                int floorGridZ = (int) Math.floor(floorZ);

                // A plane point outside the footprint falls through to any voxel hit.
                if (floorGridX >= 0 && floorGridX < sizeX && floorGridZ >= 0 && floorGridZ < sizeZ) {
                    return VoxelHitResult.floor(floorGridX, gridElevationY, floorGridZ);
                }
            }
        }

        // A voxel hit is returned only when no closer in-bounds floor hit has already been
        // returned.
        if (closestT < 1e8f) {
            return VoxelHitResult.voxel(hitX, hitY, hitZ, hitFace);
        }

        return VoxelHitResult.miss();
    }
}
