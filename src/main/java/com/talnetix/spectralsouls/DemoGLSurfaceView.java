/*
 * Turns touch input into command 2 calls on its DemoRenderer, each passing an x, a y and an action
 * code (0 down, 1 up, 2 move) to native code, and prepares the surface for that renderer. The
 * constructor looks up MotionEvent's multi-touch methods by reflection and stores them in static
 * fields shared by all instances. Only when every lookup succeeds does it enable native
 * multi-touch and make onTouchEvent take the pointer-aware path. It then installs the renderer,
 * may fix the buffer size by screen mode, and sends the real screen size as command 16.
 */
package com.talnetix.spectralsouls;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DemoGLSurfaceView
extends GLSurfaceView {
    private static Method pointerCountMethod = null;
    private static Method findPointerIndexMethod = null;
    private static Method pressureMethod = null;
    private static Method historicalXMethod = null;
    private static Method historicalYMethod = null;
    private static Method historicalPressureMethod = null;
    private static Method getXMethod = null;
    private static Method getYMethod = null;
    private static Method pointerIdMethod = null;
    /**
     * 0xFF00 and a shift of 8 pick the pointer index out of a MotionEvent action, and 255 keeps
     * the action code; for example, action 0x0105 gives index 1 and code 5.
     */
    private static int pointerIndexMask = 65280;
    private static int pointerIndexShift = 8;
    private static int actionMask = 255;
    /**
     * Set by the constructor. False sends touches through the single-pointer getX/getY path.
     */
    private boolean multiTouchAvailable = false;
    /**
     * The constructor gives it the activity before setRenderer; its render command reads tilt and
     * event values from that activity.
     */
    DemoRenderer renderer = new DemoRenderer();

    public DemoGLSurfaceView(Context context, SpectralSouls spectralSouls, int screenMode, int screenWidth, int screenHeight) {
        super(context);
        this.renderer.activity = spectralSouls;
        // Multi-touch methods are looked up by reflection so older platforms still work
        try {
            pointerCountMethod = MotionEvent.class.getMethod("getPointerCount", new Class[0]);
            findPointerIndexMethod = MotionEvent.class.getMethod("findPointerIndex", java.lang.Integer.TYPE);
            pressureMethod = MotionEvent.class.getMethod("getPressure", java.lang.Integer.TYPE);
            historicalXMethod = MotionEvent.class.getMethod("getHistoricalX", java.lang.Integer.TYPE, java.lang.Integer.TYPE);
            historicalYMethod = MotionEvent.class.getMethod("getHistoricalY", java.lang.Integer.TYPE, java.lang.Integer.TYPE);
            historicalPressureMethod = MotionEvent.class.getMethod("getHistoricalPressure", java.lang.Integer.TYPE, java.lang.Integer.TYPE);
            getXMethod = MotionEvent.class.getMethod("getX", java.lang.Integer.TYPE);
            getYMethod = MotionEvent.class.getMethod("getY", java.lang.Integer.TYPE);
            pointerIdMethod = MotionEvent.class.getMethod("getPointerId", java.lang.Integer.TYPE);
            this.multiTouchAvailable = true;
        }
        catch (Exception e) {
            this.multiTouchAvailable = false;
        }
        if (this.multiTouchAvailable) {
            // The native call is made only after all reflective lookups have succeeded.
            DemoGLSurfaceView.SetMultiTouch();
        }
        this.setRenderer(this.renderer);
        SurfaceHolder surfaceHolder = this.getHolder();
        // Mode 0 asks for a 640x400 buffer and mode 2 for 512x320, each only when the screen is at
        // least that large in both dimensions. Other modes and smaller screens keep the surface's
        // default size.
        switch (screenMode) {
            case 0: {
                if (screenHeight < 400 || screenWidth < 640) break;
                surfaceHolder.setFixedSize(640, 400);
                break;
            }
            case 2: {
                if (screenWidth < 512 || screenHeight < 320) break;
                surfaceHolder.setFixedSize(512, 320);
                break;
            }
        }
        // Command 16 passes the full screen size to nativeSetOriginalSizeScreen, whichever fixed
        // buffer size was chosen.
        this.renderer.dispatchCommandWithArgs(16, screenWidth, screenHeight, 0);
    }

    private static native void SetMultiTouch();

    /**
     * Goes through the synchronized dispatcher as command 12, which calls nativeAcceptEula.
     */
    public final void acceptEula() {
        this.renderer.dispatchCommandWithArgs(12, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.multiTouchAvailable) {
            // Only down, up and move reach the native side; other action values, such as cancel,
            // are dropped.
            switch (motionEvent.getAction()) {
                case 1: {
                    this.renderer.dispatchCommandWithArgs(2, (int)motionEvent.getX(), (int)motionEvent.getY(), 1);
                    break;
                }
                case 2: {
                    this.renderer.dispatchCommandWithArgs(2, (int)motionEvent.getX(), (int)motionEvent.getY(), 2);
                    break;
                }
                case 0: {
                    this.renderer.dispatchCommandWithArgs(2, (int)motionEvent.getX(), (int)motionEvent.getY(), 0);
                }
            }
        } else {
            try {
                int action = motionEvent.getAction();
                // The index of the pointer with the id of index 0 is used. With more than one
                // pointer, the index packed into the action replaces it.
                int pointerIndex = ((Integer)findPointerIndexMethod.invoke(motionEvent, pointerIdMethod.invoke(motionEvent, 0))).intValue();
                if (((Integer)pointerCountMethod.invoke(motionEvent, new Object[0])).intValue() > 1) {
                    pointerIndex = (pointerIndexMask & action) >>> pointerIndexShift;
                }
                // Removes the pointer index bits, leaving only the action code.
                action = actionMask & action;
                // Secondary pointer down/up are mapped onto plain down/up
                if (action < 7 && action > 4) {
                    // Codes 5 and 6 become 0 and 1, so an extra finger touching or lifting is
                    // reported like a plain down or up at that pointer's coordinates. Any other
                    // code is ignored by the switch below.
                    action -= 5;
                }
                switch (action) {
                    case 0: {
                        float x = ((Float)getXMethod.invoke(motionEvent, pointerIndex)).floatValue();
                        float y = ((Float)getYMethod.invoke(motionEvent, pointerIndex)).floatValue();
                        this.renderer.dispatchCommandWithArgs(2, (int)x, (int)y, 0);
                        break;
                    }
                    case 2: {
                        float x = ((Float)getXMethod.invoke(motionEvent, pointerIndex)).floatValue();
                        float y = ((Float)getYMethod.invoke(motionEvent, pointerIndex)).floatValue();
                        this.renderer.dispatchCommandWithArgs(2, (int)x, (int)y, 2);
                        break;
                    }
                    case 1: {
                        float x = ((Float)getXMethod.invoke(motionEvent, pointerIndex)).floatValue();
                        float y = ((Float)getYMethod.invoke(motionEvent, pointerIndex)).floatValue();
                        this.renderer.dispatchCommandWithArgs(2, (int)x, (int)y, 1);
                    }
                }
            }
            catch (IllegalArgumentException e) {
                // A failed reflective call prints its trace, and this event is dropped.
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        try {
            // Blocks the thread that delivers touch events for 32 ms per event, which limits how
            // often touches reach the native side. The event is always reported as handled, so the
            // later events of the gesture keep arriving.
            Thread.sleep(32);
            return true;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            return true;
        }
    }
}
