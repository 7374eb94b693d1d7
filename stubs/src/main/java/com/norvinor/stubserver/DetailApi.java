package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The calls of a game's detail, its download and the app-management screens: the detail of an
 * Android game ("apps" with "app_details" laid over it) and of an emulator game ("emu_games"),
 * the download files themselves ("files": served under Down/, with Range), the ranking, the
 * server-opening calendar, complaints, and the app id of a package.
 */
final class DetailApi {

    /** Where the seed's files are served: a FileLink is this plus the file's name. */
    static final String FILE_HOST = "https://down.appsite.example/v99/Down/";

    /** Rows per page of the server-opening calendar. */
    private static final int PAGE_SIZE = 20;
    /** Games of the gold online grid on a detail. */
    private static final int GOLD_ROWS = 4;

    private DetailApi() {
    }

    static void register(StubServer server) {
        // One game's detail, by AppId or (deep links) by PackageName.
        server.route("App/AppDetail.aspx", (params, store) -> {
            JSONObject app = store.find("apps", "AppId", params.get("AppId"));
            if (app == null && params.get("PackageName") != null && !params.get("PackageName").isEmpty()) {
                app = store.find("apps", "PackageName", params.get("PackageName"));
            }
            if (app == null) {
                return Store.result(1, "该游戏不存在或已下架");
            }
            JSONObject result = Store.result(0, "ok");
            JSONObject detail = detail(store, app);
            result.put("Data", detail);
            // A studio's game shows the studio (CpInfo) and its other games (CpGame).
            String cpId = String.valueOf(detail.get("CPId"));
            JSONArray cpGames = VendorApi.games(store, cpId);
            JSONArray cpInfo = VendorApi.cpInfo(store, cpId, cpGames.size(), params.get("UserId"));
            if (cpInfo != null) {
                cpGames.removeIf(game -> detail.getString("AppId").equals(((JSONObject) game).getString("AppId")));
                result.put("CpInfo", cpInfo);
                result.put("CpGame", cpGames);
            }
            // A gold online game's detail shows the first GOLD_ROWS of the others.
            JSONArray gold = store.list("gold_ol_games");
            if (gold.contains(app.get("AppId"))) {
                JSONArray others = new JSONArray();
                for (Object id : gold) {
                    if (!id.equals(app.get("AppId")) && others.size() < GOLD_ROWS) {
                        others.add(id);
                    }
                }
                result.put("GoldOlGame", HomeApi.lookUp(store, "apps", "AppId", others));
            }
            return result;
        });
        // The other versions of a game: the games of the same ViewId (its detail's), but itself.
        server.route("App/OtherList.aspx", (params, store) -> {
            String viewId = text(params, "ViewId");
            JSONArray others = new JSONArray();
            for (Object entry : store.list("apps")) {
                JSONObject detail = detail(store, (JSONObject) entry);
                if (!viewId.isEmpty() && !viewId.equals("0") && viewId.equals(detail.getString("ViewId"))
                        && !detail.getString("AppId").equals(params.get("AppId"))) {
                    others.add(detail);
                }
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", others);
            return result;
        });
        // One emulator game's detail.
        server.route("App/EmuGameDetail.aspx", (params, store) -> {
            JSONObject game = store.find("emu_games", "Id", params.get("Id"));
            if (game == null) {
                return Store.result(1, "该游戏不存在或已下架");
            }
            JSONObject detail = new JSONObject(true);
            detail.putAll(game);
            JSONObject extra = store.object("emu_details").getJSONObject(game.getString("Id"));
            if (extra != null) {
                detail.putAll(extra);
            }
            detail.put("CommentCount", commentCount(store, game.getString("Id"), "3"));
            JSONObject result = Store.result(0, "ok");
            result.put("Data", detail);
            return result;
        });
        // Like games ("同类推荐") of an emulator game: the other games of its emulator type.
        server.route("App/EmuOtherList.aspx", (params, store) -> {
            JSONArray like = new JSONArray();
            for (Object entry : store.list("emu_games")) {
                JSONObject game = (JSONObject) entry;
                if (game.getString("EmuType").equals(text(params, "EmuType")) && !game.getString("Id").equals(params.get("Id"))) {
                    like.add(game);
                }
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", like);
            return result;
        });
        // The ranking of one RankType (1 day, 2 week, 3 month) for the period of RankDate, as the
        // operators made it: "app_ranks" holds the latest period's (the date the screen opens on),
        // "app_rank_history" those of the periods before it, newest first; none for other dates.
        server.route("App/AppRank.aspx", (params, store) -> {
            String type = text(params, "RankType");
            JSONArray history = store.object("app_rank_history").getJSONArray(type);
            int back = periodsBack(Store.number(params, "RankType", 1), text(params, "RankDate"),
                    history == null ? 0 : history.size());
            JSONArray ids = back == 0 ? store.object("app_ranks").getJSONArray(type) : back > 0 ? history.getJSONArray(back - 1) : null;
            JSONObject result = Store.result(0, "ok");
            result.put("Data", HomeApi.lookUp(store, "apps", "AppId", ids == null ? new JSONArray() : ids));
            return result;
        });
        // A finished download (ClassId 666: an emulator game, by Id; else a game): one more to its count.
        server.route("Method/Count.aspx#DownEnd", (params, store) -> {
            JSONObject game = "666".equals(params.get("ClassId")) ? store.find("emu_games", "Id", params.get("AppId"))
                    : store.find("apps", "AppId", params.get("AppId"));
            if (game == null) {
                return Store.result(1, "该游戏不存在");
            }
            game.put("DownCount", game.getIntValue("DownCount") + 1);
            return Store.result(0, "ok");
        });
        // The rebate form of a game ("rebates", by AppId): the tag added to the copied text and
        // whether the role id is asked.
        server.route("Method/Get.aspx#getFanLiInfo", (params, store) -> {
            JSONObject rebate = store.object("rebates").getJSONObject(text(params, "AppId"));
            if (rebate == null) {
                return Store.result(1, "该游戏暂无返利活动");
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Tag", rebate.getString("Tag"));
            result.put("NeedId", rebate.getBooleanValue("NeedId"));
            return result;
        });
        // "换一换" of the gold online games: the next GOLD_ROWS of them, round the list.
        server.route("Method/Get.aspx#GoldOlGame", (params, store) -> {
            JSONArray ids = store.list("gold_ol_games");
            JSONArray turn = new JSONArray();
            int from = store.count("gold_ol_turn") * GOLD_ROWS;
            for (int i = 0; i < Math.min(GOLD_ROWS, ids.size()); i++) {
                turn.add(ids.get((from + i) % ids.size()));
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", HomeApi.lookUp(store, "apps", "AppId", turn));
            return result;
        });
        // The server-opening calendar: today's openings, or with Act=soon those of the days to
        // come; each entry is its game with ServerNo, ServerName and ServerDate (seeded as days
        // from today and a time).
        server.route("Info/OpenServer.aspx", (params, store) -> {
            boolean soon = "soon".equals(params.get("Act"));
            LocalDate today = LocalDate.now();
            JSONArray openings = new JSONArray();
            for (Object entry : store.list("open_servers")) {
                JSONObject opening = (JSONObject) entry;
                int day = opening.getIntValue("Day");
                JSONObject app = store.find("apps", "AppId", opening.get("AppId"));
                if (app == null || day < 0 || (day > 0) != soon) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.putAll(app);
                item.put("ServerNo", opening.get("ServerNo"));
                item.put("ServerName", opening.get("ServerName"));
                item.put("ServerDate", today.plusDays(day) + " " + opening.getString("Time"));
                openings.add(item);
            }
            return Store.paged(openings, Store.page(params, "Page"), PAGE_SIZE);
        });
        // A complaint about a game: kept for the operators.
        server.route("Service/GuestBook.aspx#AppComplain", (params, store) -> {
            if (store.find("apps", "AppId", params.get("AppId")) == null) {
                return Store.result(1, "该游戏不存在");
            }
            if (text(params, "Content").isEmpty()) {
                return Store.result(1, "请填写反馈内容");
            }
            JSONObject complaint = new JSONObject(true);
            complaint.put("Id", store.count("complaint"));
            complaint.put("AppId", params.get("AppId"));
            complaint.put("ComplainType", params.get("ComplainType"));
            complaint.put("Content", params.get("Content"));
            complaint.put("PostDate", System.currentTimeMillis());
            store.list("complaints").add(complaint);
            return Store.result(0, "提交成功，感谢您的反馈");
        });
        // The catalogue's id of an installed package, in Message.
        server.route("Method/Get.aspx#getAppId", (params, store) -> {
            JSONObject app = store.find("apps", "PackageName", params.get("PackageName"));
            return app == null ? Store.result(1, "本站暂未收录该应用") : Store.result(0, app.getString("AppId"));
        });
        // A download file: its bytes, or the asked Range of them (counted per file as "served <name>").
        server.route("Down/*", (params, store) -> {
            String path = params.get(StubServer.PATH);
            JSONObject file = store.find("files", "Name", path.substring(path.lastIndexOf('/') + 1));
            if (file == null) {
                return Store.result(404, "no such file: " + path);
            }
            store.count("served " + file.getString("Name"));
            byte[] bytes = content(file);
            String range = params.get(StubServer.RANGE);
            if (range != null && range.startsWith("bytes=")) {
                String[] ends = range.substring(6).split("-", -1);
                int from = (int) Math.min(Long.parseLong(ends[0].trim()), bytes.length);
                int to = ends.length > 1 && !ends[1].trim().isEmpty()
                        ? (int) Math.min(Long.parseLong(ends[1].trim()) + 1, bytes.length) : bytes.length;
                return Arrays.copyOfRange(bytes, from, Math.max(from, to));
            }
            return bytes;
        });
    }

    /**
     * How many periods of the ranking type (1 day, 2 week, 3 month) the date is before the latest
     * ranked one (yesterday, last week, this month), as the ranking screen writes it (yyyy-MM-dd,
     * the year and week number run together as "20265", yyyy-MM): 0 for no date, -1 for a date
     * that is none of the latest max + 1 periods.
     */
    static int periodsBack(int type, String date, int max) {
        if (date.isEmpty()) {
            return 0;
        }
        Calendar period = Calendar.getInstance();
        period.setFirstDayOfWeek(Calendar.MONDAY);
        period.add(type == 3 ? Calendar.MONTH : Calendar.DATE, type == 3 ? 0 : type == 2 ? -7 : -1);
        for (int back = 0; back <= max; back++) {
            String key = type == 2 ? period.get(Calendar.YEAR) + "" + period.get(Calendar.WEEK_OF_YEAR)
                    : new SimpleDateFormat(type == 3 ? "yyyy-MM" : "yyyy-MM-dd").format(period.getTime());
            if (key.equals(date)) {
                return back;
            }
            period.add(type == 3 ? Calendar.MONTH : Calendar.DATE, type == 3 ? -1 : type == 2 ? -7 : -1);
        }
        return -1;
    }

    /** A game as its detail shows it: the catalogue entry (with its file) and its detail fields. */
    static JSONObject detail(Store store, JSONObject app) {
        JSONObject detail = new JSONObject(true);
        detail.putAll(app);
        JSONObject extra = store.object("app_details").getJSONObject(app.getString("AppId"));
        if (extra != null) {
            detail.putAll(extra);
        }
        detail.put("CommentCount", commentCount(store, app.getString("AppId"), "0"));
        return detail;
    }

    /** The stored comments on a game (TypeId 0) or an emulator game (3): its comment tab loads only when there are some. */
    private static int commentCount(Store store, String appId, String typeId) {
        int count = 0;
        for (Object entry : store.list("comments")) {
            JSONObject comment = (JSONObject) entry;
            count += appId.equals(comment.getString("AppId")) && typeId.equals(comment.getString("TypeId")) ? 1 : 0;
        }
        return count;
    }

    /** Fills FileLink, FileSize and MD5 from the served file the entry's "File" names. */
    static void fileFields(Store store, JSONObject entry) {
        JSONObject file = store.find("files", "Name", entry.getString("File"));
        if (file != null) {
            byte[] bytes = content(file);
            entry.put("FileLink", FILE_HOST + file.getString("Name"));
            entry.put("FileSize", bytes.length);
            entry.put("MD5", md5(bytes));
        }
        entry.remove("File");
    }

    /** A file's bytes: its text when it has one, else Size bytes made from its name. */
    static byte[] content(JSONObject file) {
        String text = file.getString("Text");
        if (text != null) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        byte[] name = file.getString("Name").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[file.getIntValue("Size")];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (name[i % name.length] + i / name.length);
        }
        return bytes;
    }

    /** The MD5 of the bytes in upper-case hex, as the app compares it. */
    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }
}
