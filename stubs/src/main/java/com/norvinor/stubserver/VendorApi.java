package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The vendor pages' calls (a studio of "companies": its games, its followers, the comments on it)
 * and the Google services installer's list ("google_services", each served as a download file).
 */
final class VendorApi {

    /** Games per page of a studio. */
    private static final int GAME_PAGE_SIZE = 20;

    /** Comments per page of a studio. */
    private static final int REPLY_PAGE_SIZE = 10;

    private VendorApi() {
    }

    static void register(StubServer server) {
        // A studio's page: its info (CpInfo, with followers, game and comment counts and whether
        // the user follows it) and one page of its games (Data). The vendor page sends the id
        // under the name its games list calls cpId.
        server.route("Info/CpDetail.aspx", (params, store) -> {
            String id = cpId(params, "cpId");
            JSONArray games = games(store, id);
            JSONArray cpInfo = cpInfo(store, id, games.size(), params.get("UserId"));
            if (cpInfo == null) {
                return Store.result(1, "厂商不存在");
            }
            JSONObject result = Store.paged(games, Store.page(params, "Page"), GAME_PAGE_SIZE);
            result.put("CpInfo", cpInfo);
            return result;
        });
        // The comments on a studio, newest first.
        server.route("Method/Get.aspx#CpReply", (params, store) -> {
            JSONArray all = replies(store, cpId(params, "cpId"));
            JSONArray newest = new JSONArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                newest.add(all.get(i));
            }
            return Store.paged(newest, Store.page(params, "Page"), REPLY_PAGE_SIZE);
        });
        // A comment on a studio by a signed-in user, maybe to another user.
        server.route("Method/Post.aspx#ReplyCP", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            String id = cpId(params, "CpId");
            if (store.find("companies", "CpId", id) == null) {
                return Store.result(2, "厂商不存在");
            }
            String content = params.get("Content");
            if (content == null || content.trim().isEmpty()) {
                return Store.result(3, "请输入评论内容");
            }
            JSONObject reply = ContentApi.reply(store, "cp_reply_id", user, params, content);
            reply.put("CpId", Long.parseLong(id));
            store.list("cp_replies").add(reply);
            return Store.result(0, "评论成功");
        });
        // The Google services for this device's SDK: each with its served file (DownUrl, FileSize,
        // MD5); entries of a higher MinSdk than the caller's are left out.
        server.route("Method/GooglePlay.aspx", (params, store) -> {
            int sdk = Store.number(params, "SdkVersion", 0);
            JSONArray services = new JSONArray();
            for (Object entry : store.list("google_services")) {
                JSONObject service = (JSONObject) entry;
                if (service.getIntValue("MinSdk") > sdk) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.put("PackageName", service.getString("PackageName"));
                item.put("VersionCode", service.getIntValue("VersionCode"));
                item.put("File", service.getString("File"));
                DetailApi.fileFields(store, item);
                item.put("DownUrl", item.remove("FileLink"));
                services.add(item);
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", services);
            return result;
        });
    }

    /** A studio's games: the details of the games of its CpId. */
    static JSONArray games(Store store, String id) {
        JSONArray games = new JSONArray();
        for (Object entry : store.list("apps")) {
            JSONObject app = (JSONObject) entry;
            if (id.equals(app.getString("CPId"))) {
                games.add(DetailApi.detail(store, app));
            }
        }
        return games;
    }

    /**
     * A studio's info as CpInfo holds it (a one-entry list): with followers, its game and comment
     * counts and whether the user follows it; null for no such studio.
     */
    static JSONArray cpInfo(Store store, String id, int appCount, String userId) {
        JSONObject company = store.find("companies", "CpId", id);
        if (company == null) {
            return null;
        }
        JSONObject info = new JSONObject(true);
        info.putAll(company);
        List<String> followers = followers(store, id);
        info.put("FollowCount", followers.size());
        info.put("AppCount", appCount);
        info.put("ReplyCount", replies(store, id).size());
        info.put("isFollow", userId != null && followers.contains(userId));
        JSONArray cpInfo = new JSONArray();
        cpInfo.add(info);
        return cpInfo;
    }

    /** The users who follow a studio (follows of fType 2). */
    static List<String> followers(Store store, String cpId) {
        List<String> followers = new ArrayList<>();
        for (Object entry : store.list("follows")) {
            JSONObject follow = (JSONObject) entry;
            if ("2".equals(follow.getString("fType")) && cpId.equals(follow.getString("AppId"))) {
                followers.add(follow.getString("UserId"));
            }
        }
        return followers;
    }

    /** The comments on one studio, oldest first. */
    private static JSONArray replies(Store store, String cpId) {
        JSONArray replies = new JSONArray();
        for (Object entry : store.list("cp_replies")) {
            JSONObject reply = (JSONObject) entry;
            if (cpId.equals(reply.getString("CpId"))) {
                replies.add(reply);
            }
        }
        return replies;
    }

    /** The studio's id: under its name, or under the unnamed field the vendor page sends it in. */
    private static String cpId(Map<String, String> params, String name) {
        String id = params.get(name);
        if (id == null || id.trim().isEmpty()) {
            id = params.get("");
        }
        return id == null ? "" : id.trim();
    }
}
