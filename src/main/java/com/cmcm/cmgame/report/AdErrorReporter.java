/*
 * Formats ad load failures into one warning line under the tag gamesdk_adError; report and
 * reportError do the same thing.
 */
package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * Ad load errors (written to the log).
 */
public class AdErrorReporter {

    public static void report(String scene, int code, String message) {
        reportError(scene, code, message);
    }

    public static void reportError(String scene, int code, String message) {
        // Example: scene reward, code 3, message timeout logs "reward code: 3 message: timeout".
        Logger.warn("gamesdk_adError", scene + " code: " + code + " message: " + message);
    }
}
