/*
 * Three scroll states: stopped, moving up and moving down.
 */
package com.miui.virtualsim.view;

public enum ScrollState {
    STOP,
    UP,
    DOWN
}
