/*
 * Stand-in for the controller library's Controller: a device that never connects by itself. Nothing
 * delivers events to the listener but a caller that takes it with getListener, as a test does.
 */
package com.bda.controller;

import android.content.Context;

public final class Controller {

    private ControllerListener listener;

    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    /** There is no controller service to bind. */
    public boolean init() {
        return true;
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public ControllerListener getListener() {
        return listener;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Releases the controller: no listener is held after this. */
    public void exit() {
        listener = null;
    }
}
