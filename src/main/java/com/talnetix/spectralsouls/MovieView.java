/*
 * Shows a video at a size set from outside and lets the player end it: a key release other than
 * search or volume, or a touch down, queues a task on the UI thread that pauses the video and
 * tells native code the movie has completed.
 */
package com.talnetix.spectralsouls;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

public final class MovieView extends VideoView {
    private int videoHeight = 0;
    private int videoWidth = 0;
    SpectralSouls activity;
    public MovieView(Context context, SpectralSouls activity) {
        super(context);
        this.activity = activity;
    }
    /**
     * Sets the size onMeasure reports; until it is called the view measures as 0 by 0, since both
     * fields start at zero.
     */
    public final void setVideoSize(int width, int height) {
        videoHeight = height;
        videoWidth = width;
    }
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The search key is consumed without action.
        if(keyCode != KeyEvent.KEYCODE_SEARCH)
        {
            // Volume keys go to the default handler and return false so volume still
            // works.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                super.onKeyUp(keyCode,event);
                handled=false;
            }
            else if  (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                super.onKeyUp(keyCode,event);
                handled=false;
            } else {
                activity.runOnUiThread(new KeyCompletionTask(this));
            }
        }
        return handled;
    }
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(videoWidth, videoHeight);
    }
    /**
     * Every touch event is consumed, but only ACTION_DOWN ends the movie, so a tap queues a single
     * completion task.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.runOnUiThread(new TouchCompletionTask(this));
                return true;
            default:
                return true;
        }
    }
}
