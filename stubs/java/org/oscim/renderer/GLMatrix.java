package org.oscim.renderer;

import android.opengl.Matrix;

/**
 * Stands in for vtm's GLMatrix, whose arithmetic is in the native vtm-jni library (not available on
 * this host): the same column-major 4x4 matrix in Java, with the members the map's viewport uses.
 */
public class GLMatrix {
    private final float[] m = new float[16];
    private final float[] tmp = new float[16];

    public GLMatrix() {
        Matrix.setIdentityM(m, 0);
    }

    public void set(float[] values) {
        System.arraycopy(values, 0, m, 0, 16);
    }

    public void get(float[] values) {
        System.arraycopy(m, 0, values, 0, 16);
    }

    public void copy(GLMatrix other) {
        set(other.m);
    }

    /**
     * Projects the point (x, y, z) in place, divided by w.
     */
    public void prj(float[] vec3) {
        Matrix.multiplyMV(tmp, 0, m, 0, new float[]{vec3[0], vec3[1], vec3[2], 1}, 0);
        for (int i = 0; i < 3; i++) {
            vec3[i] = tmp[i] / tmp[3];
        }
    }

    public void multiplyRhs(GLMatrix rhs) {
        multiply(m, rhs.m);
    }

    public void multiplyLhs(GLMatrix lhs) {
        multiply(lhs.m, m);
    }

    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        multiply(lhs.m, rhs.m);
    }

    private void multiply(float[] lhs, float[] rhs) {
        Matrix.multiplyMM(tmp, 0, lhs, 0, rhs, 0);
        set(tmp);
    }

    public void setRotation(float a, float x, float y, float z) {
        Matrix.setRotateM(m, 0, a, x, y, z);
    }

    public void setTranslation(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
    }

    public void setScale(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, x, y, z);
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        return Matrix.invertM(mInv, mInvOffset, m, mOffset);
    }
}
