package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The mini-game centre's calls (its own server, paths /xyx_sdk/..., and its token and report
 * servers): the seeded games ("cmgame_games"), guest accounts and their tokens, play reports.
 */
final class GameCentreApi {

    private GameCentreApi() {
    }

    static void register(StubServer server) {
        // The game list and its one tab.
        server.route("xyx_sdk/config/get_game_info", (params, store) -> {
            JSONObject data = new JSONObject(true);
            data.put("gameList", store.list("cmgame_games"));
            return ok(data);
        });
        server.route("xyx_sdk/config/get_style3_tabs", (params, store) -> {
            JSONArray ids = new JSONArray();
            for (Object game : store.list("cmgame_games")) {
                ids.add(((JSONObject) game).getString("gameId"));
            }
            JSONObject tab = new JSONObject(true);
            tab.put("name", "全部");
            tab.put("gameIdList", ids);
            JSONArray tabs = new JSONArray();
            tabs.add(tab);
            JSONObject data = new JSONObject(true);
            data.put("tabs", tabs);
            return ok(data);
        });
        // A guest account: a new user id and token each time.
        server.route("xyx_sdk/user/tourist_login", (params, store) -> login(store));
        server.route("xyx_sdk/user/auth_login", (params, store) -> login(store));
        server.route("xyx_sdk/user/refresh_token", (params, store) -> {
            JSONObject answer = new JSONObject(true);
            answer.put("respCommon", common());
            answer.put("refreshToken", "token-" + store.count("cmgame_tokens"));
            answer.put("restorePayload", "");
            return answer;
        });
        // The game token of the "cmcp" channel, valid for an hour.
        server.route("v1/thirdgame/getToken", (params, store) -> {
            JSONObject token = new JSONObject(true);
            token.put("game_token", "game-token-" + store.count("cmgame_game_tokens"));
            token.put("expire_time", System.currentTimeMillis() / 1000 + 3600);
            JSONObject data = new JSONObject(true);
            data.put("cmcp", token);
            return ok(data);
        });
        // Play reports are counted.
        server.route("xyxjili/gametime_report", (params, store) -> {
            store.count("cmgame_play_reports");
            return ok(new JSONObject());
        });
        server.route("xyxjili/gamedata/report", (params, store) -> ok(new JSONObject()));
        server.route("xyx-personalize/recommend/related_games", (params, store) -> ok(new JSONArray()));
        // A game's page (its gameUrl's path): a placeholder that greets the player through the
        // game bridge ("GameJs").
        server.route("cmgame/*", (params, store) -> {
            for (Object entry : store.list("cmgame_games")) {
                JSONObject game = (JSONObject) entry;
                if (game.getString("gameUrl").endsWith("/" + params.get(StubServer.PATH))) {
                    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + game.getString("name")
                            + "</title></head><body><h1 id='name'></h1><script>document.getElementById('name').textContent"
                            + "=GameJs.getGameNameByID('" + game.getString("gameId") + "');</script></body></html>";
                }
            }
            return Store.result(404, "no such game");
        });
    }

    private static JSONObject login(Store store) {
        int uid = store.count("cmgame_users");
        JSONObject user = new JSONObject(true);
        user.put("uid", 100000 + uid);
        user.put("token", "token-" + store.count("cmgame_tokens"));
        user.put("restorePayLoad", "restore-" + uid);
        JSONObject answer = new JSONObject(true);
        answer.put("respCommon", common());
        answer.put("userInfo", user);
        return answer;
    }

    private static JSONObject common() {
        JSONObject common = new JSONObject(true);
        common.put("ret", 0);
        common.put("msg", "ok");
        return common;
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("ret", 0);
        answer.put("data", data);
        return answer;
    }
}
