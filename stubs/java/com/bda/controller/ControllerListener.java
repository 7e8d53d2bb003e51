/*
 * Stand-in for the controller library's listener (not served by any registry reached here).
 */
package com.bda.controller;

public interface ControllerListener {

    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}
