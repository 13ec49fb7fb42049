package org.oscim.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.android.input.GestureHandler;
import org.oscim.backend.CanvasAdapter;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.MapRenderer;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for vtm-android's MapView, which loads the native vtm-jni library and draws with
 * OpenGL (neither runs on this host): the org.oscim.map.Map runs for real (layers, viewport,
 * events, touch gestures); each frame is prepared on the main thread and handed to the renderer
 * with a GL that does nothing, so nothing is drawn and a frame read back is blank.
 */
public class MapView extends GLSurfaceView {
    private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
    private Renderer mRenderer;
    protected final Map mMap;
    private final GestureDetector mGestureDetector;
    private final AndroidMotionEvent mMotionEvent = new AndroidMotionEvent();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        AndroidGraphics.init();
        AndroidAssets.init(context);
        CanvasAdapter.dpi = (int) (getResources().getDisplayMetrics().density * CanvasAdapter.DEFAULT_DPI);
        Tile.SIZE = Tile.calculateTileSize();
        mMap = new FrameMap();
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            // The renderer set here has empty callbacks, so no MapRenderer ever receives a surface
            // or a frame. vtm's MapView is different: its renderer passes surface creation, size
            // changes and each frame to the map's MapRenderer, which draws with OpenGL.
            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mMap.clearMap();
        mMap.updateMap(false);
        GestureHandler gestureHandler = new GestureHandler(mMap);
        mGestureDetector = new GestureDetector(context, gestureHandler);
        mGestureDetector.setOnDoubleTapListener(gestureHandler);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        mRenderer = renderer;
    }

    public Map map() {
        return mMap;
    }

    public void onDestroy() {
        mMap.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        mMap.input.fire(null, mMotionEvent.wrap(event));
        mMotionEvent.recycle();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mMap.viewport().setViewSize(w, h);
            mRenderer.onSurfaceChanged(NO_GL, w, h);
            mMap.updateMap(true);
        }
    }

    private class FrameMap extends Map {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AtomicBoolean framePending = new AtomicBoolean();

        @Override
        public void updateMap() {
            updateMap(true);
        }

        @Override
        public void updateMap(boolean redraw) {
            if (framePending.compareAndSet(false, true)) {
                post(() -> {
                    framePending.set(false);
                    // a display draws no two frames in the same millisecond (vtm's animator waits for time to pass)
                    MapRenderer.frametime = Math.max(System.currentTimeMillis(), MapRenderer.frametime + 1);
                    prepareFrame();
                    requestRender();
                    // This calls the renderer's onDrawFrame directly on the main thread. Android's
                    // GLSurfaceView is different: it calls onDrawFrame on its own rendering
                    // thread, with a live GL context.
                    mRenderer.onDrawFrame(NO_GL);
                });
            }
        }

        @Override
        public void render() {
            updateMap(true);
        }

        @Override
        public boolean post(Runnable action) {
            return handler.post(action);
        }

        @Override
        public boolean postDelayed(Runnable action, long delay) {
            return handler.postDelayed(action, delay);
        }

        @Override
        public int getWidth() {
            return MapView.this.getWidth();
        }

        @Override
        public int getHeight() {
            return MapView.this.getHeight();
        }

        @Override
        public int getScreenWidth() {
            return getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getScreenHeight() {
            return getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public void doneFrame(boolean animate) {
        }
    }
}
