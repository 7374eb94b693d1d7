package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The game catalogue's lists (home's emulator tab, the categories tab and the game lists a tag or
 * a drawer filter opens): the Android games ("apps"), the emulator games ("emu_games"), the
 * emulator platforms ("emulators"), the category tags ("tags", per App / Emu) and the studios
 * ("companies").
 */
final class CatalogueApi {

    /** Rows per page of the game lists. */
    private static final int PAGE_SIZE = 20;

    private CatalogueApi() {
    }

    /** Which fields of a list the filters and sorts read. */
    private static final class Kind {
        final String list;
        final String classField;
        final String scoreField;
        final String hotField;

        Kind(String list, String classField, String scoreField, String hotField) {
            this.list = list;
            this.classField = classField;
            this.scoreField = scoreField;
            this.hotField = hotField;
        }
    }

    private static final Kind APPS = new Kind("apps", "ClassId", "AppScore", "FollowCount");
    private static final Kind EMU_GAMES = new Kind("emu_games", "EmuType", "Score", "DownCount");

    static void register(StubServer server) {
        // The emulator tab: the operators' blocks on an unfiltered first view, else the matching
        // emulator games a page at a time as one vertical block (style 16).
        server.route("DiyPage/EmuGame.aspx", (params, store) -> {
            int page = Store.page(params, "Page");
            JSONArray blocks = new JSONArray();
            if (!filtered(params)) {
                for (Object entry : Store.page(store.list("emu_ui"), page, PAGE_SIZE)) {
                    blocks.add(HomeApi.block((JSONObject) entry, store));
                }
            } else {
                JSONArray games = Store.page(select(store, EMU_GAMES, params, "EmuType"), page, PAGE_SIZE);
                if (!games.isEmpty()) {
                    JSONObject block = new JSONObject(true);
                    block.put("Style", 16);
                    block.put("Sort", 0);
                    block.put("EmuGameData", games);
                    blocks.add(block);
                }
            }
            JSONObject result = Store.result(0, "ok");
            result.put("PageIndex", page);
            result.put("UI", blocks);
            return result;
        });
        // The emulator platforms and their emulator apps, each app's package served as game files are.
        server.route("App/EmuSimulator.aspx", (params, store) -> {
            JSONArray platforms = new JSONArray();
            for (Object entry : store.list("emulators")) {
                JSONObject platform = new JSONObject(true);
                platform.putAll((JSONObject) entry);
                JSONArray simulators = new JSONArray();
                for (Object item : platform.getJSONArray("Simulator")) {
                    JSONObject simulator = new JSONObject(true);
                    simulator.putAll((JSONObject) item);
                    DetailApi.fileFields(store, simulator);
                    simulators.add(simulator);
                }
                platform.put("Simulator", simulators);
                platforms.add(platform);
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", platforms);
            return result;
        });
        // Search by key: IndexType 1 Android games (ClassType is a ClassId), 2 emulator games
        // (ClassType is an EmuType), 3 topics (of the board SessionId, 0 all), 4 users (by
        // nickname), 5 articles.
        server.route("Search_Market.aspx#Page", (params, store) -> {
            String indexType = params.get("IndexType");
            if ("3".equals(indexType)) {
                return ForumApi.topicList(params, store);
            }
            if ("4".equals(indexType)) {
                return Store.paged(users(store, params.get("Key")), Store.page(params, "Page"), PAGE_SIZE);
            }
            if ("5".equals(indexType)) {
                return Store.empty(params.get("Key")) ? Store.paged(new JSONArray(), 1, PAGE_SIZE) : ContentApi.articles(params, store);
            }
            Kind kind = "1".equals(indexType) ? APPS : "2".equals(indexType) ? EMU_GAMES : null;
            if (kind == null) {
                return Store.result(1, "IndexType " + indexType + " is not searched here");
            }
            return Store.paged(select(store, kind, params, "ClassType"), Store.page(params, "Page"), PAGE_SIZE);
        });
        // Category tags: one row per tag type, its tags under "Tags"; MyIcon is the icon of the
        // user's own tag row.
        server.route("App/tag.aspx", (params, store) -> {
            String type = "Emu".equals(params.get("Type")) ? "Emu" : "App";
            JSONObject result = Store.result(0, "ok");
            result.put("MyIcon", store.object("config").getString("MyTagIcon"));
            JSONArray types = store.object("tags").getJSONArray(type);
            result.put("Data", types == null ? new JSONArray() : types);
            return result;
        });
        // The album game picker's category drawer, from "app_categories": the whole body is one
        // object, a key "Name_n_TypeId" per group (n counts from 1) with its entries as
        // "label#key|label#key" (no Code or Message keys: the app splits every key).
        server.route("App/Category.aspx", (params, store) -> {
            JSONObject body = new JSONObject(true);
            JSONArray groups = store.list("app_categories");
            for (int i = 0; i < groups.size(); i++) {
                JSONObject group = groups.getJSONObject(i);
                StringBuilder entries = new StringBuilder();
                for (Object item : group.getJSONArray("Items")) {
                    JSONObject entry = (JSONObject) item;
                    entries.append(entries.length() > 0 ? "|" : "").append(entry.getString("Name")).append('#').append(entry.getString("Key"));
                }
                body.put(group.getString("Name") + "_" + (i + 1) + "_" + group.getString("TypeId"), entries.toString());
            }
            return body;
        });
        // A game list (a tag, a column, the drawer's filters; the picker's category: Category the
        // group's number, Category2 its entry's key), in the asked display style.
        server.route("App/AppList.aspx", (params, store) -> {
            JSONArray games = select(store, APPS, params, "ClassId");
            if (!Store.empty(params.get("Category"))) {
                games = inCategory(store, games, Store.number(params, "Category", 0), params.get("Category2"));
            }
            JSONObject result = Store.paged(games, Store.page(params, "Page"), PAGE_SIZE);
            result.put("Style", Store.number(params, "Style", 0));
            result.put("Sort", 0);
            return result;
        });
        // The studios ("companies"): the games of theirs in the catalogue (apps' CPId) and their
        // followers (follows of fType 2); isFollow 1 lists the ones the user follows.
        server.route("Info/CpList.aspx", (params, store) -> {
            String userId = params.get("UserId");
            boolean followed = "1".equals(params.get("isFollow"));
            JSONArray companies = new JSONArray();
            for (Object entry : store.list("companies")) {
                JSONObject company = (JSONObject) entry;
                String id = company.getString("CpId");
                List<String> followers = VendorApi.followers(store, id);
                if (followed && !(userId != null && followers.contains(userId))) {
                    continue;
                }
                int games = 0;
                for (Object item : store.list("apps")) {
                    games += id.equals(((JSONObject) item).getString("CPId")) ? 1 : 0;
                }
                JSONObject row = new JSONObject(true);
                row.putAll(company);
                row.put("FollowCount", followers.size());
                row.put("AppCount", games);
                companies.add(row);
            }
            return Store.paged(companies, Store.page(params, "Page"), PAGE_SIZE);
        });
        // The emulator games (filtered); with UserId, the ones the user follows (follows of fType 6).
        server.route("App/EmuGameList.aspx", (params, store) -> {
            JSONArray games = select(store, EMU_GAMES, params, "EmuType");
            if (params.containsKey("UserId")) {
                String userId = params.get("UserId");
                if (ShopApi.user(store, userId) == null) {
                    return Store.result(1, "请先登录");
                }
                games.removeIf(game -> !HomeApi.follows(store, userId, "6", ((JSONObject) game).getString("Id")));
            }
            return Store.paged(games, Store.page(params, "Page"), PAGE_SIZE);
        });
    }

    /** The users whose nickname holds the key, as their profile shows them; none for an empty key. */
    static JSONArray users(Store store, String key) {
        JSONArray users = new JSONArray();
        for (Object entry : ContentApi.titled(store.list("users"), key, "NickName")) {
            users.add(UsersApi.detail((JSONObject) entry, store));
        }
        return users;
    }

    /** The games in the picker's category: entry key of group number (from 1); none for an unknown one. */
    private static JSONArray inCategory(Store store, JSONArray games, int number, String key) {
        JSONArray groups = store.list("app_categories");
        JSONArray found = new JSONArray();
        JSONObject group = number >= 1 && number <= groups.size() ? groups.getJSONObject(number - 1) : null;
        for (Object item : group == null ? new JSONArray() : group.getJSONArray("Items")) {
            JSONObject entry = (JSONObject) item;
            if (entry.getString("Key").equals(key)) {
                for (Object game : games) {
                    if (("|" + ((JSONObject) game).getString(group.getString("Field")) + "|").contains("|" + entry.getString("Name") + "|")) {
                        found.add(game);
                    }
                }
            }
        }
        return found;
    }

    /** Whether the emulator tab asked for anything but its first view. */
    private static boolean filtered(Map<String, String> params) {
        for (String key : new String[]{"Key", "EmuType", "TagId", "TagName", "Rate", "Language", "minSize", "maxSize"}) {
            String value = params.get(key);
            if (value != null && !value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The entries of a list that match the request's filters (empty values filter nothing), in
     * the asked order: Key (in the title), TagId / TagName (one of the "|"-separated tags), the
     * class parameter (ClassId or EmuType; 0 is all), Rate, Language (cn, en, other), minSize / maxSize
     * (MB, a negative size is none), ListType, ChargeType; Sort Normal (catalogue order), Rating, Hot, New.
     */
    private static JSONArray select(Store store, Kind kind, Map<String, String> params, String classParam) {
        String key = params.get("Key");
        String tagName = params.get("TagName");
        String tagId = params.get("TagId");
        if (tagId != null && !tagId.isEmpty()) {
            JSONObject tag = findTag(store, tagId);
            tagName = tag == null ? "\u0000" : tag.getString("TagName");
        }
        JSONArray selected = new JSONArray();
        for (Object entry : store.list(kind.list)) {
            JSONObject game = (JSONObject) entry;
            String title = game.getString("Title");
            if (!Store.empty(key) && (title == null || !title.toLowerCase().contains(key.trim().toLowerCase()))) {
                continue;
            }
            if (!Store.empty(tagName) && !("|" + game.getString("Tag") + "|").contains("|" + tagName + "|")) {
                continue;
            }
            if (!matches(game.getString(kind.classField), "0".equals(params.get(classParam)) ? null : params.get(classParam))
                    || !matches(game.getString("Rate"), params.get("Rate"))
                    || !matches(game.getString("ListType"), params.get("ListType"))
                    || !matches(game.getString("ChargeType"), params.get("ChargeType"))
                    || !language(game.getString("Language"), params.get("Language"))) {
                continue;
            }
            long megabytes = game.getLongValue("FileSize") / (1024 * 1024);
            if (Store.number(params, "minSize", -1) >= 0 && megabytes < Store.number(params, "minSize", 0)
                    || Store.number(params, "maxSize", -1) >= 0 && megabytes >= Store.number(params, "maxSize", Integer.MAX_VALUE)) {
                continue;
            }
            selected.add(game);
        }
        String sort = params.get("Sort");
        Comparator<Object> order = null;
        if ("Rating".equals(sort)) {
            order = Comparator.comparingInt(game -> -((JSONObject) game).getIntValue(kind.scoreField));
        } else if ("Hot".equals(sort)) {
            order = Comparator.comparingInt(game -> -((JSONObject) game).getIntValue(kind.hotField));
        } else if ("New".equals(sort)) {
            order = Comparator.comparing(game -> ((JSONObject) game).getString("PostDate"), Comparator.nullsLast(Comparator.reverseOrder()));
        }
        if (order != null) {
            selected.sort(order);
        }
        return selected;
    }

    private static JSONObject findTag(Store store, String tagId) {
        for (String type : new String[]{"App", "Emu"}) {
            JSONArray rows = store.object("tags").getJSONArray(type);
            for (Object row : rows == null ? new JSONArray() : rows) {
                JSONArray tags = ((JSONObject) row).getJSONArray("Tags");
                for (Object tag : tags == null ? new JSONArray() : tags) {
                    if (tagId.equals(((JSONObject) tag).getString("TagId"))) {
                        return (JSONObject) tag;
                    }
                }
            }
        }
        return null;
    }

    private static boolean matches(String field, String wanted) {
        return Store.empty(wanted) || wanted.equals(field);
    }

    private static boolean language(String field, String wanted) {
        if (Store.empty(wanted)) {
            return true;
        }
        boolean chinese = field != null && field.contains("中文");
        boolean english = field != null && field.contains("英文");
        return "cn".equals(wanted) ? chinese : "en".equals(wanted) ? english : !chinese && !english;
    }
}
