/*
 * Keeps the loadLibrary entry point that callers expect, but only writes an info log naming the
 * library. Nothing is loaded, and no native method becomes available.
 */
package com.cmcm.cmgame.utils;

import com.cmcm.cmgame.log.Logger;

/**
 * Stand-in for the SDK's native library libnative-gamesdk.so, which cannot be had: loading it
 * loads nothing. The account code declares no native methods; its requests are signed by
 * HttpClient.buildSignHeader.
 */
public class NativeGameSdk {

    public static void loadLibrary(String name) {
        Logger.info("gamesdk_native", "native library " + name + " stands in as Java");
    }
}
