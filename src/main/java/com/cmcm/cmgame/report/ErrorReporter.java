/*
 * Writes one warning line per failed request, joining the request code, the error type code and
 * the message.
 */
package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * Request error reports: which request (1 tourist login, 2 refresh, 3 game token, 4 auth login)
 * and how it failed (1 failed, 2 empty, 3 exception); written to the log.
 */
public class ErrorReporter {

    public void report(int request, int errorType, String message) {
        // Example: request 3, error 2, message no token logs "request 3 error 2: no token".
        Logger.warn("gamesdk_error", "request " + request + " error " + errorType + ": " + message);
    }
}
