// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The camera's view volume; boxes are tested relative to the camera position set by prepare. */
public class Frustum {
    /**
     * Unlike the game's frustum, offsetToFullyIncludeCameraCube stops after 64 steps back even if
     * the cube is still not inside, while the game keeps stepping until it is.
     */
    private final FrustumIntersection intersection = new FrustumIntersection();
    private final Matrix4f matrix = new Matrix4f();
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        projection.mul(modelView, matrix);
        intersection.set(matrix);
    }

    public Frustum(Frustum other) {
        matrix.set(other.matrix);
        intersection.set(matrix);
        camX = other.camX;
        camY = other.camY;
        camZ = other.camZ;
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    /** Moves the test origin back along the view until the cube around the camera is inside. */
    public Frustum offsetToFullyIncludeCameraCube(int cubeSize) {
        double minX = Math.floor(camX / cubeSize) * cubeSize;
        double minY = Math.floor(camY / cubeSize) * cubeSize;
        double minZ = Math.floor(camZ / cubeSize) * cubeSize;
        Matrix4f inverse = new Matrix4f(matrix).invert();
        Vector3f near = inverse.transformProject(0, 0, -1, new Vector3f());
        Vector3f forward = inverse.transformProject(0, 0, 1, new Vector3f()).sub(near).normalize();
        for (int i = 0; i < 64 && !contains(minX, minY, minZ, minX + cubeSize, minY + cubeSize, minZ + cubeSize); i++) {
            camX -= forward.x() * 4;
            camY -= forward.y() * 4;
            camZ -= forward.z() * 4;
        }
        return this;
    }

    private boolean contains(double x0, double y0, double z0, double x1, double y1, double z1) {
        for (int c = 0; c < 8; c++) {
            float x = (float) (((c & 1) == 0 ? x0 : x1) - camX);
            float y = (float) (((c & 2) == 0 ? y0 : y1) - camY);
            float z = (float) (((c & 4) == 0 ? z0 : z1) - camZ);
            if (!intersection.testPoint(x, y, z)) return false;
        }
        return true;
    }

    public boolean isVisible(AABB box) {
        return intersection.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
