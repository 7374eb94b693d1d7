/*
 * Lets callers branch on engine availability; the answer here is fixed at false.
 */
package com.cmcm.cmgame.utils;

/**
 * Whether the X5 web engine came up; the game pages use the system web view, so it never does.
 */
public class X5Helper {

    private static boolean x5InitSuccess = false;

    public static boolean getMX5InitSuccess() {
        return x5InitSuccess;
    }
}
