package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONObject;

/** The start's calls: an ad tap (splash screen, home banner) counts a hit for the ad. */
final class StartApi {

    private StartApi() {
    }

    static void register(StubServer server) {
        server.route("Method/Count.aspx#AdHits", (params, store) -> {
            String adId = params.get("AdId");
            if (adId == null || adId.isEmpty()) {
                return Store.result(1, "AdId missing");
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Hits", store.count("AdHits:" + adId));
            return result;
        });
    }
}
