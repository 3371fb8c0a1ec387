package com.cmcm.gl.engine.vos;

/**
 * Mutable 3-vector; every operation changes this object in place. Rotations take radians and
 * turn the same way as android.opengl.Matrix.rotateM (right-handed, counter-clockwise seen from
 * the positive axis), so points rotated here agree with objects rotated by MatrixStack.
 */
public class Number3d {
    public float x;
    public float y;
    public float z;

    private static final float DEGREE_TO_RADIAN = (float) (Math.PI / 180.0);

    public Number3d() {
    }

    public Number3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setAll(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setAllFrom(Number3d other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public void add(Number3d other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    public void multiply(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    public void reset() {
        x = 0;
        y = 0;
        z = 0;
    }

    public void rotateX(float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float newY = y * cos - z * sin;
        float newZ = y * sin + z * cos;
        y = newY;
        z = newZ;
    }

    public void rotateY(float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float newX = x * cos + z * sin;
        float newZ = -x * sin + z * cos;
        x = newX;
        z = newZ;
    }

    public void rotateZ(float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float newX = x * cos - y * sin;
        float newY = x * sin + y * cos;
        x = newX;
        y = newY;
    }

    /**
     * Rotates by an Object3d rotation given in degrees, as Object3d.drawMVPMatrix does: the
     * matrix is Rx * Ry * Rz, so the point turns about Z first, then Y, then X.
     */
    public void rotateAll(Number3d degrees) {
        rotateZ(degrees.z * DEGREE_TO_RADIAN);
        rotateY(degrees.y * DEGREE_TO_RADIAN);
        rotateX(degrees.x * DEGREE_TO_RADIAN);
    }

    /**
     * Undoes rotateAll with the same degrees: -X, then -Y, then -Z.
     */
    public void rotateReverseAll(Number3d degrees) {
        rotateX(-degrees.x * DEGREE_TO_RADIAN);
        rotateY(-degrees.y * DEGREE_TO_RADIAN);
        rotateZ(-degrees.z * DEGREE_TO_RADIAN);
    }
}
