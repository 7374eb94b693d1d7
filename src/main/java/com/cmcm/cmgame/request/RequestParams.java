/*
 * Holds a Gson object that subclasses fill; toJson returns it as text.
 */
package com.cmcm.cmgame.request;

import com.google.gson.JsonObject;

public class RequestParams {
    protected JsonObject params = new JsonObject();

    public String toJson() {
        return params.toString();
    }
}
