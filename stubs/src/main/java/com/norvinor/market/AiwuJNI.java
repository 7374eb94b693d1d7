package com.norvinor.market;

/**
 * Plain stand-in for the native request signer (a JNI class whose native library can't be had).
 * It signs nothing: the signature it returns is empty, and the server stand-in checks none.
 */
public final class AiwuJNI {

    private static final AiwuJNI INSTANCE = new AiwuJNI();

    private AiwuJNI() {
    }

    public static AiwuJNI getInstance() {
        return INSTANCE;
    }

    /** The signature of a payment query string at the given time (seconds): empty here. */
    public String wlbHt(String query, long timeSeconds) {
        return "";
    }
}
