/*
 * Wraps a GLSurfaceView renderer, passing every callback through. After requestFrame, it copies
 * the next drawn frame into a Bitmap for the listener. requestFrame may run on any thread and only
 * sets a volatile flag. onDrawFrame checks and clears that flag on the GL thread, after the
 * wrapped renderer has drawn, so the capture holds the finished frame. The capture size comes from
 * the last onSurfaceChanged.
 */
package me.veldabex.boatpilot.map;

import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class FrameGrabberRendererWrapper implements GLSurfaceView.Renderer {
    private final GLSurfaceView.Renderer mRenderer;
    private final FrameListener mListener;
    private volatile int mWidth;
    private volatile int mHeight;
    private volatile boolean mGrabFrame;

    public FrameGrabberRendererWrapper(GLSurfaceView.Renderer renderer, FrameListener listener) {
        mRenderer = renderer;
        mListener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mRenderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for the full-surface read in onDrawFrame.
        mWidth = width;
        mHeight = height;
        mRenderer.onSurfaceChanged(gl, width, height);
    }

    private GL10 lastGl = null;

    @Override
    public void onDrawFrame(GL10 gl) {
        lastGl = gl;
        try {
            mRenderer.onDrawFrame(gl);
            if (mGrabFrame) {
                // Cleared before reading so one request yields one capture. Exceptions are
                // swallowed, so the listener may not be called at all.
                mGrabFrame = false;
                // The bitmap is null when glReadPixels throws GLException, and the listener
                // receives that null.
                Bitmap bitmap = grabBitmapFromGLSurface(0, 0, mWidth, mHeight, gl);
                mListener.onGrabFrame(bitmap);
            }
        } catch (Exception ignore) {
        }
    }

    public void requestFrame() {
        mGrabFrame = true;
    }

    public interface FrameListener {
        void onGrabFrame(Bitmap frame);
    }

    private static Bitmap grabBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
        int len = w * h;
        int[] rgba = new int[len];
        int[] bgra = new int[len];
        IntBuffer intBuffer = IntBuffer.wrap(rgba);
        intBuffer.position(0);
        try {
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset1, offset2;
            for (int i = 0; i < h; i++) {
                offset1 = i * w;
                // GL rows start at the bottom, so source row i is written to row h-i-1 to flip the
                // image upright.
                offset2 = (h - i - 1) * w;
                for (int j = 0; j < w; j++) {
                    int texturePixel = rgba[offset1 + j];
                    // Swaps the low and high color bytes while keeping alpha and green. For
                    // example, 0xFF0000FF becomes 0xFFFF0000, which is the byte order ARGB_8888
                    // expects.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    bgra[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            return null;
        }

        return Bitmap.createBitmap(bgra, w, h, Bitmap.Config.ARGB_8888);
    }
}
