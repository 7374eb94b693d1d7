package com.norvinor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Search and content: the search screen's hot words ("hot_words"), its quick list and its
 * all-kinds result page over the game catalogue ("apps", "emu_games") and the articles; articles
 * ("article_types", "articles") with their comments ("comments", praises in "comment_praises");
 * albums ("albums": the operators' and the users' uploaded ones, with their games under "Apps")
 * and their replies ("album_replies"); game requests ("dianbo", each user a few a day).
 */
final class ContentApi {

    /** Rows per page of the lists. */
    private static final int PAGE_SIZE = 20;
    /** Rows per kind on the all-kinds search page. */
    private static final int KIND_ROWS = 3;
    /** The status of an album the operators have let through. */
    static final String PUBLISHED = "已通过";
    /** Game requests a user may post a day. */
    private static final int DEMANDS_A_DAY = 3;
    /** The fewest stars of a good comment (fewer make a bad one). */
    private static final int GOOD_STARS = 3;

    private ContentApi() {
    }

    static void register(StubServer server) {
        // Hot words, "|"-separated in the Message.
        server.route("Method/Search.aspx", (params, store) ->
                Store.result(0, String.join("|", store.list("hot_words").toJavaList(String.class))));
        // The quick list under the search box: the first RowCount games whose title holds Key,
        // IndexType 1 Android games, 2 emulator games, of the class ClassType (a ClassId or an
        // EmuType; 0 is all).
        server.route("Search_Market.aspx#List", (params, store) -> {
            boolean emu = "2".equals(params.get("IndexType"));
            String classType = params.get("ClassType");
            JSONArray found = new JSONArray();
            for (Object entry : titled(store.list(emu ? "emu_games" : "apps"), params.get("Key"), "Title")) {
                if (!has(classType) || "0".equals(classType) || classType.equals(((JSONObject) entry).getString(emu ? "EmuType" : "ClassId"))) {
                    found.add(entry);
                }
            }
            return Store.paged(found, 1, Math.max(Store.number(params, "RowCount", KIND_ROWS), 1));
        });
        // The all-kinds search page (no Act): one block per kind that has matches (Style 4
        // Android games, 16 emulator games, 21 topics, 22 users, 23 articles); the second page
        // and on are empty.
        server.route("Search_Market.aspx", (params, store) -> {
            int page = Store.page(params, "Page");
            String key = params.get("Key");
            JSONArray blocks = new JSONArray();
            if (page == 1) {
                block(blocks, 4, "安卓游戏", "Data", titled(store.list("apps"), key, "Title"));
                block(blocks, 16, "移植游戏", "EmuGameData", titled(store.list("emu_games"), key, "Title"));
                block(blocks, 21, "论坛", "DataTopic", titled(store.list("topics"), key, "Title"));
                block(blocks, 22, "用户", "DataUser", CatalogueApi.users(store, key));
                block(blocks, 23, "文章", "DataArticle", titled(store.list("articles"), key, "Title"));
            }
            JSONObject result = Store.result(0, "ok");
            result.put("PageIndex", page);
            result.put("UI", blocks);
            return result;
        });

        // Article types (one tab each) and the articles of a type: newest first, most read (Hot) or
        // most commented (Comment).
        server.route("Method/Get.aspx#getArticleType", (params, store) -> {
            JSONObject result = Store.result(0, "ok");
            result.put("Data", store.list("article_types"));
            return result;
        });
        server.route("Info/Article.aspx", ContentApi::articles);
        // An article: one more read, its comment count and its games.
        server.route("Info/ArticleDetail.aspx", (params, store) -> {
            JSONObject article = store.find("articles", "ArticleId", params.get("ArticleId"));
            if (article == null) {
                return Store.result(1, "文章不存在");
            }
            article.put("Hits", article.getIntValue("Hits") + 1);
            JSONObject result = Store.result(0, "ok");
            result.putAll(article(store, article));
            JSONArray ids = new JSONArray();
            for (String id : article.getString("AppIds").split("\\|")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
            result.put("Apps", HomeApi.lookUp(store, "apps", "AppId", ids));
            return result;
        });
        // Comments on a game (TypeId 0, 3 an emulator game) or an article (TypeId 1, AppId is the
        // ArticleId), newest first: all, or by Sort the good (GOOD_STARS or more), the bad (fewer)
        // or the featured ones (isFine, the operators' pick), with the count of each.
        server.route("Info/Comment.aspx", (params, store) -> {
            String sort = params.getOrDefault("Sort", "");
            if (!sort.isEmpty() && !"Good".equals(sort) && !"Bad".equals(sort) && !"Fine".equals(sort)) {
                return Store.result(1, "排序方式错误");
            }
            JSONArray found = new JSONArray();
            int good = 0;
            int fine = 0;
            int total = 0;
            JSONArray all = store.list("comments");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject comment = all.getJSONObject(i);
                if (comment.getString("AppId").equals(params.get("AppId")) && comment.getString("TypeId").equals(params.get("TypeId"))) {
                    boolean isGood = comment.getIntValue("Star") >= GOOD_STARS;
                    boolean isFine = comment.getBooleanValue("isFine");
                    total++;
                    good += isGood ? 1 : 0;
                    fine += isFine ? 1 : 0;
                    if (sort.isEmpty() || "Good".equals(sort) && isGood || "Bad".equals(sort) && !isGood || "Fine".equals(sort) && isFine) {
                        found.add(comment);
                    }
                }
            }
            JSONObject result = Store.paged(found, Store.page(params, "Page"), PAGE_SIZE);
            result.put("GoodCount", good);
            result.put("BadCount", total - good);
            result.put("FineCount", fine);
            return result;
        });
        // Praises a comment, once a user.
        server.route("Method/Post.aspx#PraiseComment", (params, store) -> {
            if (ShopApi.user(store, params.get("UserId")) == null) {
                return Store.result(1, "请先登录");
            }
            JSONObject comment = store.find("comments", "CommentId", params.get("CommentId"));
            if (comment == null) {
                return Store.result(2, "评论不存在");
            }
            String praise = params.get("UserId") + "|" + comment.getString("CommentId");
            if (store.list("comment_praises").contains(praise)) {
                return Store.result(3, "您已赞过该评论");
            }
            store.list("comment_praises").add(praise);
            comment.put("Good", comment.getIntValue("Good") + 1);
            return Store.result(0, "点赞成功");
        });

        // Albums: a user's own (Act MyAlbum, any status), those the user follows (Act
        // MyFavoriteAlbum or Sort Favorite, follows of fType 1), another user's published ones (Act
        // OtherUserAlbum, toUserId), else the published ones; searched by Key in the title, in the
        // asked order (fine picks, Hot, Love, New).
        server.route("Info/AlbumList.aspx", (params, store) -> {
            String act = params.get("Act");
            if (act != null && !act.matches("MyAlbum|MyFavoriteAlbum|OtherUserAlbum")) {
                return Store.result(1, "未知的操作");
            }
            boolean mine = "MyAlbum".equals(act);
            boolean followed = "MyFavoriteAlbum".equals(act) || "Favorite".equals(params.get("Sort"));
            String owner = "OtherUserAlbum".equals(act) ? String.valueOf(params.get("toUserId")) : null;
            String key = params.get("Key");
            JSONArray found = new JSONArray();
            for (Object entry : store.list("albums")) {
                JSONObject album = (JSONObject) entry;
                boolean listed = mine ? album.getString("UserId").equals(params.get("UserId"))
                        : followed ? followsAlbum(store, params.get("UserId"), album.getString("AlbumId"))
                        : PUBLISHED.equals(album.getString("Status")) && (owner == null || owner.equals(album.getString("UserId")))
                        && (!"fine".equals(params.get("Sort")) || album.getBooleanValue("Fine"));
                if (listed && (Store.empty(key) || album.getString("Title").contains(key.trim()))) {
                    found.add(album(album));
                }
            }
            String sort = params.get("Sort");
            String field = "Hot".equals(sort) ? "Hits" : "Love".equals(sort) ? "FollowCount" : null;
            found.sort((a, b) -> field != null ? ((JSONObject) b).getIntValue(field) - ((JSONObject) a).getIntValue(field)
                    : ((JSONObject) b).getString("PostDate").compareTo(((JSONObject) a).getString("PostDate")));
            return Store.paged(found, Store.page(params, "Page"), PAGE_SIZE);
        });
        // An album: its fields, its author's level, its reply count and a page of its games.
        server.route("Info/AlbumDetail.aspx", (params, store) -> {
            JSONObject album = store.find("albums", "AlbumId", params.get("AlbumId"));
            if (album == null) {
                return Store.result(1, "专题不存在");
            }
            int page = Store.page(params, "Page");
            JSONArray ids = new JSONArray();
            JSONArray synopses = new JSONArray();
            for (Object entry : album.getJSONArray("Apps")) {
                ids.add(((JSONObject) entry).get("AppId"));
                synopses.add(entry);
            }
            JSONObject result = Store.paged(HomeApi.lookUp(store, "apps", "AppId", ids), page, PAGE_SIZE);
            result.putAll(album(album));
            JSONObject author = ShopApi.user(store, album.getString("UserId"));
            result.put("Level", author == null ? 0 : author.getIntValue("Level"));
            result.put("ReplyCount", replies(store, album.getString("AlbumId")).size());
            result.put("AppSynopsisype", synopses);
            result.put("PageIndex", page);
            return result;
        });
        server.route("Method/Count.aspx#AlbumHits", (params, store) -> {
            JSONObject album = store.find("albums", "AlbumId", params.get("AlbumId"));
            if (album == null) {
                return Store.result(1, "专题不存在");
            }
            album.put("Hits", album.getIntValue("Hits") + 1);
            return Store.result(0, "ok");
        });
        // Replies to an album, newest first; a reply of five characters or more (to a user when
        // toUserId is given).
        server.route("Method/Get.aspx#AlbumReply", (params, store) -> {
            JSONArray replies = replies(store, params.get("AlbumId"));
            JSONArray newest = new JSONArray();
            for (int i = replies.size() - 1; i >= 0; i--) {
                newest.add(replies.get(i));
            }
            return Store.paged(newest, Store.page(params, "Page"), PAGE_SIZE);
        });
        server.route("Method/Post.aspx#ReplyAlbum", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (store.find("albums", "AlbumId", params.get("AlbumId")) == null) {
                return Store.result(2, "专题不存在");
            }
            String content = params.get("Content");
            if (content == null || content.trim().length() < 5) {
                return Store.result(3, "评论不少于5个字");
            }
            JSONObject reply = reply(store, "album_reply_id", user, params, content);
            reply.put("AlbumId", Long.parseLong(params.get("AlbumId")));
            store.list("album_replies").add(reply);
            return Store.result(0, "回复成功");
        });

        // My album uploaded: a title, an introduction of ten characters or more, a cover and its
        // games ("a|b" with their recommendations as JSON objects); it waits for review.
        server.route("MarketHandle.aspx#UploadAlbum", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            String title = params.get("Title");
            String content = params.get("Content");
            if (Store.empty(title)) {
                return Store.result(2, "请输入专题名称");
            }
            if (content == null || content.trim().length() < 10) {
                return Store.result(3, "专题介绍不少于10个字");
            }
            if (Store.empty(params.get("Cover"))) {
                return Store.result(4, "请上传封面图片");
            }
            JSONArray apps = albumApps(store, params);
            if (apps == null) {
                return Store.result(5, "请添加游戏");
            }
            JSONObject album = new JSONObject(true);
            album.put("AlbumId", 100 + store.count("album_id"));
            album.put("UserId", user.getString("UserId"));
            album.put("NickName", user.getString("NickName"));
            album.put("Avatar", user.getString("Avatar"));
            album.put("Title", title);
            album.put("Content", content);
            album.put("Cover", ModeratorApi.upload(store, params, "Cover"));
            album.put("Icon", album.getString("Cover"));
            album.put("Style", Store.number(params, "Style", 0));
            album.put("Status", "审核中");
            album.put("Hits", 0);
            album.put("FollowCount", 0);
            album.put("PostDate", ForumApi.now());
            album.put("Apps", apps);
            store.list("albums").add(album);
            return Store.result(0, "专题提交成功");
        });
        // Edits of my own uploaded album: games, title, introduction; then submit it for review.
        server.route("Method/Post.aspx#EditAlbumApp", (params, store) -> {
            JSONObject album = myAlbum(store, params);
            JSONArray apps = album == null ? null : albumApps(store, params);
            if (album == null || apps == null) {
                return Store.result(1, album == null ? "专题不存在" : "至少要保留一个游戏。");
            }
            album.put("Apps", apps);
            album.put("Status", "编辑中");
            return Store.result(0, "修改成功");
        });
        for (String act : new String[]{"EditAlbumTitle", "EditAlbumContent"}) {
            String field = act.equals("EditAlbumTitle") ? "Title" : "Content";
            server.route("Method/Post.aspx#" + act, (params, store) -> {
                JSONObject album = myAlbum(store, params);
                if (album == null || Store.empty(params.get(field))) {
                    return Store.result(1, album == null ? "专题不存在" : "内容不能为空");
                }
                album.put(field, params.get(field));
                album.put("Status", "编辑中");
                return Store.result(0, "修改成功");
            });
        }
        // A new cover for my album (the uploaded file, kept as the upload call keeps images).
        server.route("MarketHandle.aspx#editAlbumCover", (params, store) -> {
            JSONObject album = myAlbum(store, params);
            if (album == null || Store.empty(params.get("Cover"))) {
                return Store.result(1, album == null ? "专题不存在" : "请上传封面图片");
            }
            String link = ModeratorApi.upload(store, params, "Cover");
            album.put("Cover", link);
            album.put("Icon", link);
            album.put("Status", "编辑中");
            return Store.result(0, "修改成功");
        });
        server.route("Method/Post.aspx#PostAlbum", (params, store) -> {
            JSONObject album = myAlbum(store, params);
            if (album == null) {
                return Store.result(1, "专题不存在");
            }
            if (!"编辑中".equals(album.getString("Status")) && !"未通过".equals(album.getString("Status"))) {
                return Store.result(2, "该专题状态为" + album.getString("Status") + " 无需提交审核");
            }
            album.put("Status", "审核中");
            return Store.result(0, "提交审核成功");
        });

        // Game requests (no Act): all (searched by Key in the title), a user's own (UserId) or
        // another user's (toUserId), newest first, with how many the asking user may still post today.
        server.route("User/DianBo.aspx", (params, store) -> {
            if (params.containsKey("Act") || params.containsKey("act")) {
                return Store.result(1, "未知的操作");
            }
            String key = params.get("Key");
            String owner = params.containsKey("UserId") ? params.get("UserId") : params.get("toUserId");
            JSONArray found = new JSONArray();
            JSONArray all = store.list("dianbo");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject demand = all.getJSONObject(i);
                if ((owner == null || owner.equals(demand.getString("UserId")))
                        && (Store.empty(key) || demand.getString("Title").contains(key.trim()))) {
                    found.add(demand);
                }
            }
            JSONObject result = Store.paged(found, Store.page(params, "Page"), PAGE_SIZE);
            int left = DEMANDS_A_DAY - postedToday(store, params.get("UserId"));
            result.put("Surplus", left);
            result.put("Explain", "每位用户每天可点播" + DEMANDS_A_DAY + "款游戏");
            if (left <= 0) {
                result.put("Message", "今日点播次数已用完，请明天再来");
            }
            return result;
        });
        // Posts a request: a name of two characters or more, an http(s) address and a note.
        server.route("User/DianBo.aspx#AddDianBo", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            String title = params.get("Title");
            String url = params.get("Url");
            if (Store.empty(title) || title.trim().length() < 2) {
                return Store.result(2, "游戏名称不能少于2个字");
            }
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return Store.result(3, "游戏地址必须http://或https://开头");
            }
            if (Store.empty(params.get("Content"))) {
                return Store.result(4, "请填写游戏说明");
            }
            if (postedToday(store, user.getString("UserId")) >= DEMANDS_A_DAY) {
                return Store.result(5, "今日点播次数已用完，请明天再来");
            }
            JSONObject demand = new JSONObject(true);
            demand.put("DianboId", store.count("dianbo_id") + 1000);
            demand.put("UserId", user.getLongValue("UserId"));
            demand.put("NickName", user.getString("NickName"));
            demand.put("Avatar", user.getString("Avatar"));
            demand.put("Level", user.getIntValue("Level"));
            demand.put("UserGroup", user.getString("UserGroup"));
            demand.put("Title", title.trim());
            demand.put("Url", url);
            demand.put("Content", params.get("Content"));
            demand.put("Status", "待处理");
            demand.put("ReplyCount", 0);
            demand.put("PostDate", ShopApi.now());
            store.list("dianbo").add(demand);
            return Store.result(0, "点播成功");
        });
        // A reply to a request (to a user when toUserId is given): one more on its ReplyCount.
        server.route("User/DianBo.aspx#ReplyDianBo", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            JSONObject demand = store.find("dianbo", "DianboId", params.get("DianBoId"));
            if (demand == null) {
                return Store.result(2, "点播不存在");
            }
            if (Store.empty(params.get("Content"))) {
                return Store.result(3, "请输入回复内容");
            }
            JSONObject reply = reply(store, "dianbo_reply_id", user, params, params.get("Content"));
            reply.put("DianboId", demand.getLongValue("DianboId"));
            store.list("dianbo_replies").add(reply);
            demand.put("ReplyCount", demand.getIntValue("ReplyCount") + 1);
            return Store.result(0, "回复成功");
        });
        // A request (under Data) and a page of its replies, newest first (under ReplyData).
        server.route("User/DianBoDetail.aspx", (params, store) -> {
            JSONObject demand = store.find("dianbo", "DianboId", params.get("DianBoId"));
            if (demand == null) {
                return Store.result(1, "点播不存在");
            }
            JSONArray replies = new JSONArray();
            JSONArray all = store.list("dianbo_replies");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (demand.getString("DianboId").equals(all.getJSONObject(i).getString("DianboId"))) {
                    replies.add(all.get(i));
                }
            }
            JSONObject result = Store.paged(replies, Store.page(params, "Page"), PAGE_SIZE);
            result.put("ReplyData", result.remove("Data"));
            result.put("Data", demand);
            return result;
        });
    }

    /**
     * Articles: of a type (Type, 0 is all), of a game (AppId, one of the "|"-separated AppIds),
     * whose title holds Key; newest first, most read (Hot) or most commented (Comment).
     */
    static JSONObject articles(Map<String, String> params, Store store) {
        String appId = params.get("AppId");
        String key = params.get("Key");
        JSONArray found = new JSONArray();
        for (Object entry : has(key) ? titled(store.list("articles"), key, "Title") : store.list("articles")) {
            JSONObject article = (JSONObject) entry;
            if ((!has(params.get("Type")) || "0".equals(params.get("Type")) || params.get("Type").equals(article.getString("Type")))
                    && (!has(appId) || ("|" + article.getString("AppIds") + "|").contains("|" + appId.trim() + "|"))) {
                found.add(article(store, article));
            }
        }
        String field = "Hot".equals(params.get("Sort")) ? "Hits" : "Comment".equals(params.get("Sort")) ? "Recount" : null;
        found.sort((a, b) -> field != null ? ((JSONObject) b).getIntValue(field) - ((JSONObject) a).getIntValue(field)
                : ((JSONObject) b).getString("PostDate").compareTo(((JSONObject) a).getString("PostDate")));
        return Store.paged(found, Store.page(params, "Page"), PAGE_SIZE);
    }

    /** Adds a search block of one kind when it has matches. */
    private static void block(JSONArray blocks, int style, String title, String field, JSONArray rows) {
        if (!rows.isEmpty()) {
            JSONObject block = new JSONObject(true);
            block.put("Style", style);
            block.put("Title", title);
            block.put(field, Store.page(rows, 1, KIND_ROWS));
            if (rows.size() > KIND_ROWS) {
                JSONObject button = new JSONObject(true);
                button.put("Text", "查看更多");
                block.put("Button", button);
            }
            blocks.add(block);
        }
    }

    /** The entries whose field holds the key (any case); none for an empty key. */
    static JSONArray titled(JSONArray all, String key, String field) {
        JSONArray found = new JSONArray();
        if (Store.empty(key)) {
            return found;
        }
        for (Object entry : all) {
            String title = ((JSONObject) entry).getString(field);
            if (title != null && title.toLowerCase().contains(key.trim().toLowerCase())) {
                found.add(entry);
            }
        }
        return found;
    }

    private static int postedToday(Store store, String userId) {
        String today = ForumApi.today();
        int count = 0;
        for (Object entry : store.list("dianbo")) {
            JSONObject demand = (JSONObject) entry;
            if (userId != null && userId.equals(demand.getString("UserId")) && demand.getString("PostDate").startsWith(today)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A reply by the user (ReplyId from the counter, the author's fields, the content, the phone
     * and the date), to the user named by toUserId when there is one; the caller adds what it
     * replies to.
     */
    static JSONObject reply(Store store, String counter, JSONObject user, Map<String, String> params, String content) {
        JSONObject reply = new JSONObject(true);
        reply.put("ReplyId", store.count(counter));
        reply.put("UserId", user.getLongValue("UserId"));
        reply.put("NickName", user.getString("NickName"));
        reply.put("Avatar", user.getString("Avatar"));
        reply.put("Level", user.getIntValue("Level"));
        reply.put("UserGroup", user.getString("UserGroup"));
        reply.put("Content", content);
        reply.put("Phone", params.get("Phone"));
        reply.put("PostDate", ShopApi.now());
        JSONObject to = ShopApi.user(store, params.get("toUserId"));
        if (to != null) {
            reply.put("toUserId", to.getLongValue("UserId"));
            reply.put("toNickName", to.getString("NickName"));
        }
        return reply;
    }

    /** Whether the user follows the album (HomeApi's AddFollow with fType 1). */
    private static boolean followsAlbum(Store store, String userId, String albumId) {
        for (Object entry : store.list("follows")) {
            JSONObject follow = (JSONObject) entry;
            if ("1".equals(follow.getString("fType")) && albumId.equals(follow.getString("AppId"))
                    && userId != null && userId.equals(follow.getString("UserId"))) {
                return true;
            }
        }
        return false;
    }

    /** The caller's own album named by AlbumId, or null. */
    private static JSONObject myAlbum(Store store, Map<String, String> params) {
        JSONObject album = store.find("albums", "AlbumId", params.get("AlbumId"));
        return album != null && album.getString("UserId").equals(params.get("UserId")) ? album : null;
    }

    /**
     * An album's games from AppIdList ("a|b") and AppSynopsis (JSON objects joined by commas,
     * without brackets): known games only; null when there is none.
     */
    private static JSONArray albumApps(Store store, Map<String, String> params) {
        JSONArray synopses = JSON.parseArray("[" + (params.get("AppSynopsis") == null ? "" : params.get("AppSynopsis")) + "]");
        JSONArray apps = new JSONArray();
        for (String id : (params.get("AppIdList") == null ? "" : params.get("AppIdList")).split("\\|")) {
            if (store.find("apps", "AppId", id.trim()) != null) {
                JSONObject app = new JSONObject(true);
                app.put("AppId", id.trim());
                app.put("Synopsis", "");
                for (Object entry : synopses) {
                    if (id.trim().equals(((JSONObject) entry).getString("AppId"))) {
                        app.put("Synopsis", ((JSONObject) entry).getString("Synopsis"));
                    }
                }
                apps.add(app);
            }
        }
        return apps.isEmpty() ? null : apps;
    }

    /** An album as the lists read it: its fields less the games, with their count. */
    private static JSONObject album(JSONObject album) {
        JSONObject shown = new JSONObject(true);
        shown.putAll(album);
        shown.remove("Apps");
        shown.remove("Fine");
        shown.put("AppCount", album.getJSONArray("Apps").size());
        return shown;
    }

    private static JSONArray replies(Store store, String albumId) {
        JSONArray found = new JSONArray();
        for (Object entry : store.list("album_replies")) {
            if (((JSONObject) entry).getString("AlbumId").equals(albumId)) {
                found.add(entry);
            }
        }
        return found;
    }

    /** An article as the lists read it, with its comment count. */
    private static JSONObject article(Store store, JSONObject article) {
        JSONObject shown = new JSONObject(true);
        shown.putAll(article);
        int comments = 0;
        for (Object entry : store.list("comments")) {
            JSONObject comment = (JSONObject) entry;
            if ("1".equals(comment.getString("TypeId")) && article.getString("ArticleId").equals(comment.getString("AppId"))) {
                comments++;
            }
        }
        shown.put("Recount", comments);
        return shown;
    }

    private static boolean has(String value) {
        return !Store.empty(value);
    }
}
