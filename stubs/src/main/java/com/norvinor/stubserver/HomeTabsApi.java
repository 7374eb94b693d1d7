package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Home's calls not in HomeApi: the follow list the home screen merges into the local favourites at
 * start (Method/Get.aspx, Act=getFollowData), from the follows HomeApi's AddFollow stores.
 */
final class HomeTabsApi {

    private HomeTabsApi() {
    }

    static void register(StubServer server) {
        // The user's follows of one kind as "fType#id|fType#id"; a FType that is no follow kind
        // (HomeApi's list: 0, 1, 2, 4, 5, 6;
        // the home screen asks 25) lists every kind.
        server.route("Method/Get.aspx#getFollowData", (params, store) -> {
            String userId = params.get("UserId");
            String type = params.get("FType");
            boolean known = type != null && type.matches("[012456]");
            StringBuilder list = new StringBuilder();
            for (Object entry : store.list("follows")) {
                JSONObject follow = (JSONObject) entry;
                if (follow.getString("UserId").equals(userId) && (!known || follow.getString("fType").equals(type))) {
                    list.append(list.length() > 0 ? "|" : "").append(follow.getString("fType")).append('#').append(follow.getString("AppId"));
                }
            }
            return Store.result(0, list.toString());
        });
    }
}
