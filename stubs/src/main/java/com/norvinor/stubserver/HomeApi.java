package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The home screen's calls (NewHomeActivity at start, the home tab's list): the app config, this
 * app's releases, the installed-app update check, reminder and board-status badges, favourites
 * upload, the caller's city, the server-made home page (Find.aspx), and the seeded pictures.
 */
final class HomeApi {

    /** Blocks of the home page per page. */
    private static final int HOME_PAGE_SIZE = 10;

    /** A plain picture of one colour (stubserver/art.png). */
    private static final byte[] ART = art();

    private HomeApi() {
    }

    private static byte[] art() {
        try (java.io.InputStream in = HomeApi.class.getResourceAsStream("/stubserver/art.png")) {
            return StubServer.readAll(in);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static void register(StubServer server) {
        // The app config: hosts, the first ad, notices, the newest release per channel.
        server.route("Method/Init.aspx", (params, store) -> {
            JSONObject config = store.object("config");
            JSONObject result = Store.result(0, "ok");
            for (String key : new String[]{"AppHost", "VideoHost", "CommentTag", "Emoticon", "Full"}) {
                result.put(key, config.get(key));
            }
            // The pictures' relative paths are served here.
            result.put("ImageHost", server.baseUrl());
            JSONArray ads = new JSONArray();
            for (Object entry : store.list("ads")) {
                JSONObject ad = (JSONObject) entry;
                JSONObject app = store.find("apps", "AppId", ad.get("AppId"));
                if (app != null) {
                    JSONObject item = new JSONObject(true);
                    item.put("AdId", ad.get("AdId"));
                    item.put("AppId", app.get("AppId"));
                    item.put("Title", app.get("Title"));
                    item.put("Icon", app.get("Icon"));
                    ads.add(item);
                }
            }
            result.put("AdData", ads);
            result.put("Notice", store.list("home_notices"));
            JSONArray versions = new JSONArray();
            for (boolean debug : new boolean[]{false, true}) {
                JSONObject release = newestRelease(store, params.get("PackageName"), debug);
                if (release != null) {
                    JSONObject version = new JSONObject(true);
                    version.put("AppId", release.get("AppId"));
                    version.put("isDebug", debug);
                    version.put("VersionCode", release.get("VersionCode"));
                    version.put("VersionName", release.get("VersionName"));
                    versions.add(version);
                }
            }
            result.put("VersionData", versions);
            return result;
        });
        // The seeded records' pictures (paths under /art/): the missing art, one plain placeholder.
        server.route("art/*", (params, store) -> ART);
        // The self-update check: the newest release of the package on the asked channel, forced
        // when that release says so.
        server.route("Method/CheckUpdate.aspx", (params, store) -> {
            boolean debug = Boolean.parseBoolean(params.get("isDebug"));
            JSONObject release = newestRelease(store, params.get("PackageName"), debug);
            if (release == null) {
                return Store.result(1, "没有该应用的版本");
            }
            JSONObject result = Store.result(0, "ok");
            result.put("isDubug", debug);
            result.put("isForce", release.getBooleanValue("isForce"));
            JSONObject app = new JSONObject(true);
            for (String key : new String[]{"AppId", "Title", "Icon", "PackageName", "VersionCode", "VersionName", "UpdateInfo", "FileLink", "FileSize", "MD5"}) {
                if (release.containsKey(key)) {
                    app.put(key, release.get(key));
                }
            }
            result.put("Data", app);
            return result;
        });
        // Packages the installed-app update check leaves out, "|"-separated in Message.
        server.route("App/AppUpdateFilter.aspx", (params, store) -> {
            StringBuilder packages = new StringBuilder();
            for (Object name : store.list("update_filter")) {
                packages.append(packages.length() > 0 ? "|" : "").append(name);
            }
            return Store.result(0, packages.toString());
        });
        // Installed apps ("package,versionCode|...") that the catalogue has a newer version of, each
        // as its detail gives it (with its download link).
        server.route("Function_Market.aspx#GetAppNewVersion", (params, store) -> {
            JSONArray newer = new JSONArray();
            String list = params.get("AppList");
            for (String installed : list == null ? new String[0] : list.split("\\|")) {
                String[] parts = installed.split(",");
                if (parts.length < 2) {
                    continue;
                }
                JSONObject app = store.find("apps", "PackageName", parts[0]);
                int version;
                try {
                    version = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (app != null && app.getIntValue("VersionCode") > version) {
                    newer.add(DetailApi.detail(store, app));
                }
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", newer);
            return result;
        });
        // Badges: the user's unread messages and unclaimed rewards.
        server.route("Method/Get.aspx#getRemindInfo", (params, store) -> {
            String userId = params.get("UserId");
            int unread = 0;
            for (Object entry : store.list("messages")) {
                JSONObject message = (JSONObject) entry;
                if (userId != null && userId.equals(message.getString("ToUserId")) && !message.getBooleanValue("isRead")) {
                    unread++;
                }
            }
            int rewards = 0;
            for (Object entry : store.list("rewards")) {
                JSONObject reward = (JSONObject) entry;
                if (userId != null && userId.equals(reward.getString("UserId")) && !reward.getBooleanValue("Received")) {
                    rewards++;
                }
            }
            JSONObject result = Store.result(0, "ok");
            result.put("UserInfoCount", unread);
            result.put("RewardInfo", rewards);
            return result;
        });
        // A moderator's board status: "True" while a report in one of the user's boards waits.
        server.route("Method/Get.aspx#getBBsStatus", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            if (user == null) {
                return Store.result(1, "False");
            }
            Set<String> sessions = new LinkedHashSet<>();
            JSONArray admin = user.getJSONArray("BBsAdmin");
            for (Object entry : admin == null ? new JSONArray() : admin) {
                sessions.add(((JSONObject) entry).getString("SessionId"));
            }
            for (Object entry : store.list("topic_reports")) {
                JSONObject report = (JSONObject) entry;
                if (sessions.contains(report.getString("SessionId")) && !report.getBooleanValue("Handled")) {
                    return Store.result(0, "True");
                }
            }
            return Store.result(0, "False");
        });
        // Follows (fType: 0 app, 1 subject, 2 company, 4 board, 5 topic, 6 emulator game); AppId
        // may hold several ids, each followed by "|".
        server.route("Method/Post.aspx#AddFollow", (params, store) -> follow(params, store, true));
        server.route("Method/Post.aspx#CancelFollow", (params, store) -> follow(params, store, false));
        // The caller's address and city, as the city service writes it (a script line).
        server.route("cityjson", (params, store) -> {
            String ip = params.get(StubServer.REMOTE_ADDRESS);
            JSONObject city = store.object("ip_cities").getJSONObject(ip);
            JSONObject answer = new JSONObject(true);
            answer.put("cip", ip);
            answer.put("cid", city == null ? "CN" : city.getString("cid"));
            answer.put("cname", city == null ? "CHINA" : city.getString("cname"));
            return "var returnCitySN = " + answer.toJSONString() + ";";
        });
        // The home tab's page: the operators' blocks, each filled from the catalogue; with PageId
        // (the Param of a home block's JumpType 99 button) the blocks of that page of theirs.
        server.route("Find.aspx", (params, store) -> {
            int page = Store.page(params, "Page");
            String pageId = params.get("PageId");
            JSONArray specs = Store.empty(pageId) ? store.list("home_ui") : store.object("custom_pages").getJSONArray(pageId);
            if (specs == null) {
                return Store.result(1, "页面不存在");
            }
            JSONArray blocks = new JSONArray();
            for (Object entry : Store.page(specs, page, HOME_PAGE_SIZE)) {
                blocks.add(block((JSONObject) entry, store));
            }
            JSONObject result = Store.result(0, "ok");
            result.put("PageIndex", page);
            result.put("UI", blocks);
            return result;
        });
    }

    /** The newest release of a package on one channel (debug or not); null when there is none. */
    private static JSONObject newestRelease(Store store, String packageName, boolean debug) {
        JSONObject newest = null;
        for (Object entry : store.list("releases")) {
            JSONObject release = (JSONObject) entry;
            if (release.getString("PackageName").equals(packageName)
                    && release.getBooleanValue("isDebug") == debug
                    && (newest == null || release.getIntValue("VersionCode") > newest.getIntValue("VersionCode"))) {
                newest = release;
            }
        }
        return newest;
    }

    private static JSONObject follow(Map<String, String> params, Store store, boolean add) {
        String userId = params.get("UserId");
        String type = params.get("fType");
        String ids = params.get("AppId");
        if (userId == null || userId.isEmpty()) {
            return Store.result(1, "请先登录");
        }
        if (ids == null || ids.isEmpty() || type == null) {
            return Store.result(1, "参数错误");
        }
        for (String id : ids.split("\\|")) {
            if (id.isEmpty()) {
                continue;
            }
            toggleFollow(store, userId, type, id, add);
        }
        return Store.result(0, add ? "关注成功" : "已取消关注");
    }

    /**
     * Adds the user's follow of kind fType of the id to "follows" (when there is none yet), or
     * removes it (when there is one).
     */
    static void toggleFollow(Store store, String userId, String fType, String id, boolean add) {
        JSONArray follows = store.list("follows");
        JSONObject existing = null;
        for (Object entry : follows) {
            JSONObject follow = (JSONObject) entry;
            if (userId.equals(follow.getString("UserId")) && fType.equals(follow.getString("fType"))
                    && id.equals(follow.getString("AppId"))) {
                existing = follow;
            }
        }
        if (add && existing == null) {
            JSONObject follow = new JSONObject(true);
            follow.put("UserId", userId);
            follow.put("fType", fType);
            follow.put("AppId", id);
            follow.put("PostDate", System.currentTimeMillis());
            follows.add(follow);
        } else if (!add && existing != null) {
            follows.remove(existing);
        }
    }

    /** Whether the user has a follow of kind fType of the id (AddFollow's). */
    static boolean follows(Store store, String userId, String fType, String id) {
        for (Object entry : store.list("follows")) {
            JSONObject follow = (JSONObject) entry;
            if (userId.equals(follow.getString("UserId")) && fType.equals(follow.getString("fType"))
                    && id.equals(follow.getString("AppId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One home block as the app reads it (MyViewEntity): the block's own fields, with "Apps" (app
     * ids) filled in as Data, "EmuGames" (emulator game ids) as EmuGameData, and "Ads" as banner
     * entries (Data) that open the advertised app.
     */
    static JSONObject block(JSONObject spec, Store store) {
        JSONObject block = new JSONObject(true);
        for (Map.Entry<String, Object> field : spec.entrySet()) {
            if (!field.getKey().equals("Apps") && !field.getKey().equals("EmuGames") && !field.getKey().equals("Ads")) {
                block.put(field.getKey(), field.getValue());
            }
        }
        if (spec.containsKey("Apps")) {
            block.put("Data", lookUp(store, "apps", "AppId", spec.getJSONArray("Apps")));
        }
        if (spec.containsKey("EmuGames")) {
            block.put("EmuGameData", lookUp(store, "emu_games", "Id", spec.getJSONArray("EmuGames")));
        }
        if (spec.getBooleanValue("Ads")) {
            JSONArray banners = new JSONArray();
            for (Object entry : store.list("ads")) {
                JSONObject ad = (JSONObject) entry;
                JSONObject app = store.find("apps", "AppId", ad.get("AppId"));
                if (app != null) {
                    JSONObject banner = new JSONObject(true);
                    banner.putAll(app);
                    banner.put("AdId", ad.get("AdId"));
                    banner.put("Cover", ad.containsKey("Cover") ? ad.get("Cover") : app.get("Cover"));
                    banner.put("JumpType", 1);
                    banners.add(banner);
                }
            }
            block.put("Data", banners);
        }
        return block;
    }

    /** The entries of a list whose id field is one of the ids, in the order of the ids. */
    static JSONArray lookUp(Store store, String list, String idField, JSONArray ids) {
        JSONArray found = new JSONArray();
        for (Object id : ids) {
            JSONObject entry = store.find(list, idField, id);
            if (entry != null) {
                found.add(entry);
            }
        }
        return found;
    }
}
