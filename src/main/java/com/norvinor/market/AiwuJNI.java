/*
 * A single process-wide instance is created on the first getInstance call and returned on every
 * later one. The getter is synchronized so two threads cannot each create one, and the private
 * constructor leaves getInstance as the only way to obtain it.
 */
package com.norvinor.market;

/**
 * Stand-in for the app's native request signer (a JNI library that is not available here).
 * It computes no signature: wlbHt answers an empty one, so a signed payment request reaches the
 * server unsigned and the payment stays unpaid.
 */
public class AiwuJNI {
    private static AiwuJNI instance;

    private AiwuJNI() {
    }

    public static synchronized AiwuJNI getInstance() {
        if (instance == null) {
            instance = new AiwuJNI();
        }
        return instance;
    }

    /**
     * The signature of a payment query string made at the given time (seconds).
     */
    public String wlbHt(String query, long timestamp) {
        return "";
    }
}
