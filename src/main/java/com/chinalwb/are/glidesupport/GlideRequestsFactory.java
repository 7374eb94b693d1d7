/*
 * Static shortcut that builds a new GlideRequests for the given context on every call.
 */
package com.chinalwb.are.glidesupport;

import android.content.Context;

/**
 * Makes the GlideRequests of a context.
 */
public class GlideRequestsFactory {

    public static GlideRequests create(Context context) {
        return new GlideRequests(context);
    }
}
