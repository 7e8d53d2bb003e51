/*
 * Stand-in for the controller library's motion event; the game reads nothing from it.
 */
package com.bda.controller;

public final class MotionEvent {
}
