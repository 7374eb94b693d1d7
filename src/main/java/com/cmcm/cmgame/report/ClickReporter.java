/*
 * Instance methods that write click and play-history events as debug lines under one tag, without
 * keeping any state.
 */
package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * Click reports (written to the log: the report server is not used).
 */
public class ClickReporter {

    public void report(String name, String source) {
        // A null name or source shows as the text null through string concatenation.
        Logger.debug("gamesdk_click", "click " + name + " from " + source);
    }

    public void reportClick(int clickType) {
        Logger.debug("gamesdk_click", "click type " + clickType);
    }

    public void reportPlayHistory(String gameName, String source) {
        Logger.debug("gamesdk_click", "play history " + gameName + " from " + source);
    }
}
