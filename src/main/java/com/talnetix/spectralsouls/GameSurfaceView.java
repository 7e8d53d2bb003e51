/*
 * OpenGL surface view that owns a GameRenderer and turns touch input into renderer commands. The
 * constructor probes MotionEvent for getX(int) and getY(int) by reflection; when both exist it
 * calls SetMultiTouch and later reads coordinates per pointer, otherwise it uses the
 * single-pointer getters. For view types 0 and 2 it may pin the surface buffer to a fixed size,
 * then sends the view size to the renderer as command 16. Each touch goes out as command 2 with x,
 * y and a phase of 0 for down, 1 for up or 2 for move.
 */
package com.talnetix.spectralsouls;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talnetix.NativeCalls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A view container where OpenGL ES graphics can be drawn.
 */
final class GameSurfaceView extends GLSurfaceView {
	/**
	 * True only when both reflected getters were found; it picks the touch path in onTouchEvent.
	 */
	private boolean multiTouch = false;
    GameRenderer renderer = null;
	
	private Method getXMethod;
    private Method getYMethod;

    public GameSurfaceView(Context context,SpectralSouls activity,int viewType,int viewWidth,int viewHeight) {
        super(context);
		renderer = new GameRenderer();
		renderer.activity = activity;
        try {
        	getXMethod = MotionEvent.class.getMethod("getX",new Class[] {Integer.TYPE});
        	getYMethod = MotionEvent.class.getMethod("getY",new Class[] {Integer.TYPE});
        	multiTouch = true;
		} catch (Exception e) {
			multiTouch = false;
		}
        // Runs before setRenderer, so the native flag is set before the render thread starts.
        if (multiTouch) NativeCalls.SetMultiTouch();
		setRenderer(renderer);
		SurfaceHolder surfaceHolder = getHolder();
		switch (viewType) {
			case 0:
				// The fixed size applies only when the view is at least that large both ways.
				// Example: an 800x480 view gets a 640x400 buffer; a 600x480 view keeps its own
				// size.
				if (viewHeight >= 400 && viewWidth >= 640) {surfaceHolder.setFixedSize(640,400);}
			break;
			case 2:
				if (viewWidth >= 512 && viewHeight >= 320) {surfaceHolder.setFixedSize(512,320);}
			break;
		}
        // Reports the size passed in, not the fixed buffer size chosen above.
        renderer.dispatchCommand(16,viewWidth,viewHeight,0);
    }
    
    public final void refreshSize() {
    	Rect rect = new Rect();
    	getDrawingRect(rect);
    	// Uses the drawing rectangle's right and bottom edges as the width and height sent to the
    	// renderer.
    	renderer.dispatchCommand(16,rect.right,rect.bottom,0);
    }

    public final void sendAcceptEula() {
    	renderer.dispatchCommand(12,0,0,0);
    }

	@Override
	public final synchronized boolean onTouchEvent(MotionEvent motionevent)
	{
		if (multiTouch == false) {
			switch (motionevent.getAction()) {
				default:
				break;
				case MotionEvent.ACTION_DOWN:
					renderer.dispatchCommand(2,(int)motionevent.getX(),(int)motionevent.getY(),0);
				break;
				case MotionEvent.ACTION_UP:
					renderer.dispatchCommand(2,(int)motionevent.getX(),(int)motionevent.getY(),1);
				break;
				case MotionEvent.ACTION_MOVE:
					renderer.dispatchCommand(2,(int)motionevent.getX(),(int)motionevent.getY(),2);
				break;
			}
		} else {
			try {
				final int action = motionevent.getAction();
				int pointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int actionId = action & MotionEvent.ACTION_MASK;
				// Folds ACTION_POINTER_DOWN (5) and ACTION_POINTER_UP (6) onto ACTION_DOWN (0) and
				// ACTION_UP (1). Example: action 0x0105 gives pointer 1 and actionId 5, then 0, so
				// a second finger is sent like a first touch.
				if (actionId < 7 && actionId > 4) {actionId -= 5;}
				switch (actionId) {
				case MotionEvent.ACTION_DOWN: {
					final float newX = (Float)getXMethod.invoke(motionevent,pointer);
					final float newY = (Float)getYMethod.invoke(motionevent,pointer);
					renderer.dispatchCommand(2,(int)newX,(int)newY,0);
				break;
				}
				case MotionEvent.ACTION_UP: {
					final float newX = (Float)getXMethod.invoke(motionevent,pointer);
					final float newY = (Float)getYMethod.invoke(motionevent,pointer);
					renderer.dispatchCommand(2,(int)newX,(int)newY,1);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// MOVE events carry no pointer index bits, so pointer is 0 and only the first
					// pointer's position is sent.
					final float newX = (Float)getXMethod.invoke(motionevent,pointer);
					final float newY = (Float)getYMethod.invoke(motionevent,pointer);
					renderer.dispatchCommand(2,(int)newX,(int)newY,2);
					break;
				}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
        // Always consumes the event, including unhandled actions and reflection failures.
        return true;
    }
}
