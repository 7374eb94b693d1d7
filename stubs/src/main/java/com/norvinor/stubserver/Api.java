package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONObject;

/** The calls the server stand-in answers, one route each, grouped by the app's jobs. */
final class Api {

    private Api() {
    }

    static void register(StubServer server) {
        GameCentreApi.register(server);
        // Start: an ad tap on the splash screen counts a hit for the ad.
        server.route("Method/Count.aspx#AdHits", (params, store) -> {
            String adId = params.get("AdId");
            if (adId == null || adId.isEmpty()) {
                return Store.result(1, "AdId missing");
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Hits", store.count("AdHits:" + adId));
            return result;
        });
        // Home: the app config (hosts, ads, notices, versions) ...
        server.route("Method/Init.aspx", (params, store) -> {
            JSONObject result = Store.result(0, "ok");
            result.putAll(store.object("config"));
            return result;
        });
        // ... and the self-update check: the newest version of this app, forced or not.
        server.route("Method/CheckUpdate.aspx", (params, store) -> {
            JSONObject update = store.object("update");
            JSONObject result = Store.result(0, "ok");
            result.put("isForce", update.getBooleanValue("isForce"));
            result.put("Data", update.getJSONObject("App"));
            return result;
        });
    }
}
