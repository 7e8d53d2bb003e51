/*
 * Stand-in for the controller library's state event: a state (1 is the connection) and its new value.
 */
package com.bda.controller;

public final class StateEvent {

    private final int state;
    private final int action;

    public StateEvent(int state, int action) {
        this.state = state;
        this.action = action;
    }

    public int getState() {
        return state;
    }

    public int getAction() {
        return action;
    }
}
