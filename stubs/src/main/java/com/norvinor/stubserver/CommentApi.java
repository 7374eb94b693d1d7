/*
 * Routes that answer comment calls by reading and changing the shared Store's lists: game, article
 * and emulator-game comments with their replies, votes on forum comments and topics, reports, the
 * @ friend list, the comment wall, the bans in force and a user's own replies. Handlers check
 * login, target, content and stars in turn, and answer with Store.result: code 1 for a refused
 * request, 404 for a missing target and 0 on success. A new comment's id is the ReplyId that
 * ContentApi.reply gives under the key comment_id, raised by FIRST_COMMENT_ID. Votes and reports
 * keep one record per user and target, so a repeat is refused. Lists come back through Store.paged
 * in pages of PAGE_SIZE.
 */
package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.norvinor.stubserver.ForumApi.same;

/**
 * Comments: on a game (TypeId 0, 3 an emulator game) or an article (TypeId 1) in ContentApi's
 * "comments", their replies ("comment_replies"); votes on a forum comment ("topic_comment_votes",
 * one a user) and on a topic ("topic_disses"); reports of comments and replies ("comment_reports",
 * "reply_reports"); the @ picker (the users one follows, UsersApi's follows of fType 9), the
 * comment wall, the user's own replies and the ban list (ForumApi's "session_bans").
 */
final class CommentApi {

    private static final int PAGE_SIZE = 20;
    /** Ids of new comments start above this one (the seed's are below). */
    private static final int FIRST_COMMENT_ID = 1000;
    /** Comment status: its author asked for it to be featured, the operators decide. */
    private static final int TOP_REQUESTED = 25;
    /** Comment status: reported, waiting for the operators. */
    private static final int REPORTED = 110;

    private CommentApi() {
    }

    static void register(StubServer server) {
        server.route("Method/Post.aspx#atFriend", (params, store) -> {
            String userId = params.get("UserId");
            if (ShopApi.user(store, userId) == null) {
                return Store.result(1, "请先登录");
            }
            JSONArray friends = new JSONArray();
            for (Object entry : store.list("follows")) {
                JSONObject follow = (JSONObject) entry;
                JSONObject friend = UsersApi.USER_FOLLOW.equals(follow.getString("fType")) && userId.equals(follow.getString("UserId"))
                        ? ShopApi.user(store, follow.getString("AppId")) : null;
                if (friend != null) {
                    JSONObject row = new JSONObject(true);
                    row.put("UserId", friend.getString("UserId"));
                    row.put("NickName", friend.getString("NickName"));
                    row.put("Avatar", friend.getString("Avatar"));
                    friends.add(row);
                }
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Friends", friends);
            return result;
        });

        // Forum comments and topics: one vote a user.
        server.route("Method/Post.aspx#PraiseBBsComment", (params, store) -> vote(params, store, "Good"));
        server.route("Method/Post.aspx#DissBBsComment", (params, store) -> vote(params, store, "Diss"));
        server.route("Method/Post.aspx#DissTopic", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            String userId = params.get("UserId");
            if (ShopApi.user(store, userId) == null) {
                return Store.result(1, "请先登录");
            }
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            String diss = userId + "|" + topic.getString("TopicId");
            if (store.list("topic_disses").contains(diss)) {
                return Store.result(1, "您已经踩过了");
            }
            store.list("topic_disses").add(diss);
            topic.put("Diss", topic.getIntValue("Diss") + 1);
            return Store.result(0, "操作成功");
        });
        // My own forum comment deleted, with its replies.
        server.route("Method/Post.aspx#DelMyComment", (params, store) -> {
            JSONObject comment = store.find("topic_comments", "CommentId", params.get("CommentId"));
            if (comment == null) {
                return Store.result(404, "回帖不存在或已被删除");
            }
            if (!same(comment.get("UserId"), params.get("UserId"))) {
                return Store.result(1, "只能删除自己的评论");
            }
            store.list("topic_comments").remove(comment);
            store.list("topic_replies").removeIf(entry -> same(((JSONObject) entry).get("CommentId"), comment.get("CommentId")));
            JSONObject topic = store.find("topics", "TopicId", comment.get("TopicId"));
            if (topic != null) {
                topic.put("ReCount", Math.max(topic.getIntValue("ReCount") - 1, 0));
            }
            return Store.result(0, "删除成功");
        });

        // A game or article comment with its replies (oldest first) and what it is on.
        server.route("Method/Get.aspx#CommentReply", (params, store) -> {
            JSONObject comment = store.find("comments", "CommentId", params.get("CommentId"));
            if (comment == null) {
                return Store.result(404, "评论不存在或已被删除");
            }
            JSONArray replies = replies(store, comment.get("CommentId"));
            JSONObject result = Store.paged(replies, Store.page(params, "Page"), PAGE_SIZE);
            JSONObject row = new JSONObject(true);
            row.putAll(comment);
            row.put("replyCount", replies.size());
            result.put("Comment", row);
            String typeId = comment.getString("TypeId");
            JSONObject app = "0".equals(typeId) ? store.find("apps", "AppId", comment.get("AppId")) : null;
            JSONObject article = "1".equals(typeId) ? store.find("articles", "ArticleId", comment.get("AppId")) : null;
            JSONObject emuGame = "3".equals(typeId) ? store.find("emu_games", "Id", comment.get("AppId")) : null;
            if (app != null) {
                result.put("appInfo", app);
            }
            if (article != null) {
                result.put("articleInfo", article);
            }
            if (emuGame != null) {
                result.put("emuInfo", emuGame);
            }
            return result;
        });
        server.route("Method/Post.aspx#AddComment", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            String typeId = params.getOrDefault("TypeId", "");
            String list = "0".equals(typeId) ? "apps" : "1".equals(typeId) ? "articles" : "3".equals(typeId) ? "emu_games" : null;
            String idField = "1".equals(typeId) ? "ArticleId" : "3".equals(typeId) ? "Id" : "AppId";
            int star = Store.number(params, "Star", 0);
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (list == null || store.find(list, idField, params.get("AppId")) == null) {
                return Store.result(404, "评论对象不存在");
            }
            if (Store.empty(params.get("Content"))) {
                return Store.result(1, "请输入评论内容");
            }
            if (star < 1 || star > 5) {
                return Store.result(1, "请先为游戏评分");
            }
            // A comment names its author as a reply does.
            JSONObject comment = ContentApi.reply(store, "comment_id", user, params, params.get("Content"));
            comment.put("CommentId", FIRST_COMMENT_ID + comment.getLongValue("ReplyId"));
            comment.remove("ReplyId");
            comment.put("AppId", Long.parseLong(params.get("AppId")));
            comment.put("TypeId", Integer.parseInt(typeId));
            comment.put("Star", star);
            comment.put("AppVersion", params.getOrDefault("VersionName", ""));
            comment.put("Img", params.getOrDefault("Img", ""));
            comment.put("Good", 0);
            comment.put("Diss", 0);
            comment.put("replyCount", 0);
            comment.put("status", 0);
            store.list("comments").add(comment);
            return Store.result(0, "评论成功");
        });
        server.route("Method/Post.aspx#EditComment", (params, store) -> {
            JSONObject comment = comment(store, params.get("CommentId"));
            if (comment == null) {
                return Store.result(404, "评论不存在或已被删除");
            }
            if (!same(comment.get("UserId"), params.get("UserId"))) {
                return Store.result(1, "只能编辑自己的评论");
            }
            if (Store.empty(params.get("Content"))) {
                return Store.result(1, "请输入评论内容");
            }
            comment.put("Content", params.get("Content"));
            // An edited featured comment is featured no more (the app warns so); it may be put forward again.
            if (comment.getBooleanValue("isFine")) {
                comment.put("isFine", false);
                comment.put("status", 0);
            }
            if (comment.containsKey("Star")) {
                comment.put("Star", Math.min(Math.max(Store.number(params, "Star", comment.getIntValue("Star")), 1), 5));
            }
            if (params.containsKey("Img")) {
                comment.put("Img", params.get("Img"));
            }
            return Store.result(0, "修改成功");
        });
        server.route("Method/Post.aspx#ReplyComment", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            JSONObject comment = store.find("comments", "CommentId", params.get("CommentId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (comment == null) {
                return Store.result(404, "评论不存在或已被删除");
            }
            if (Store.empty(params.get("Content"))) {
                return Store.result(1, "请输入回复内容");
            }
            JSONObject reply = ContentApi.reply(store, "comment_reply_id", user, params, params.get("Content"));
            reply.put("CommentId", comment.get("CommentId"));
            reply.put("Img", params.getOrDefault("Img", ""));
            store.list("comment_replies").add(reply);
            comment.put("replyCount", comment.getIntValue("replyCount") + 1);
            return Store.result(0, "回复成功");
        });
        // An uploaded image taken off a draft (and off the comment, when it is the caller's).
        server.route("MarketHandle.aspx#DelCommentPic", (params, store) -> {
            String link = params.get("picLink");
            if (ShopApi.user(store, params.get("UserId")) == null) {
                return Store.result(1, "请先登录");
            }
            if (Store.empty(link)) {
                return Store.result(1, "请选择图片");
            }
            JSONObject comment = Store.number(params, "CommentId", 0) > 0 ? comment(store, params.get("CommentId")) : null;
            if (comment != null) {
                if (!same(comment.get("UserId"), params.get("UserId"))) {
                    return Store.result(1, "只能修改自己的评论");
                }
                StringBuilder kept = new StringBuilder();
                for (String img : comment.getString("Img") == null ? new String[0] : comment.getString("Img").split("\\|")) {
                    if (!img.isEmpty() && !img.equals(link)) {
                        kept.append(kept.length() == 0 ? "" : "|").append(img);
                    }
                }
                comment.put("Img", kept.toString());
            }
            store.list("uploads").remove(link);
            return Store.result(0, "删除成功");
        });
        server.route("Method/Post.aspx#ReportComment", (params, store) -> {
            JSONObject comment = comment(store, params.get("CommentId"));
            if (comment == null) {
                return Store.result(404, "评论不存在或已被删除");
            }
            JSONObject result = report(params, store, "comment_reports", "CommentId");
            if (result.getIntValue("Code") == 0) {
                comment.put("status", REPORTED);
            }
            return result;
        });
        server.route("Method/Post.aspx#ReportReply", (params, store) -> report(params, store, "reply_reports", "ReplyId"));
        // My comment put forward to be featured (the operators decide), for 1 gold.
        server.route("Method/Post.aspx#ApplyTopComment", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            JSONObject comment = store.find("comments", "CommentId", params.get("CommentId"));
            if (comment == null) {
                return Store.result(404, "评论不存在或已被删除");
            }
            if (!same(comment.get("UserId"), params.get("UserId"))) {
                return Store.result(1, "只能申请自己的评论");
            }
            if (comment.getBooleanValue("isFine")) {
                return Store.result(1, "该评论已是精选评论");
            }
            if (comment.getIntValue("status") == TOP_REQUESTED) {
                return Store.result(1, "该评论已申请，审核中");
            }
            if (user.getIntValue("Gold") < 1) {
                return Store.result(1, "金币不足");
            }
            ShopApi.reward(store, user, -1, 0, "申请精选");
            comment.put("status", TOP_REQUESTED);
            return Store.result(0, "申请成功，请等待审核");
        });

        // Game comments, newest first, with their game's title and icon.
        server.route("Info/CommentWall.aspx", (params, store) -> {
            JSONArray wall = new JSONArray();
            JSONArray all = store.list("comments");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject comment = all.getJSONObject(i);
                JSONObject app = "0".equals(comment.getString("TypeId")) ? store.find("apps", "AppId", comment.get("AppId")) : null;
                if (app != null) {
                    JSONObject row = new JSONObject(true);
                    for (String field : new String[]{"CommentId", "UserId", "NickName", "Avatar", "Content", "Good", "Star", "AppId"}) {
                        row.put(field, comment.get(field));
                    }
                    row.put("Title", app.getString("Title"));
                    row.put("Icon", app.getString("Icon"));
                    wall.add(row);
                }
            }
            return Store.paged(wall, Store.page(params, "Page"), PAGE_SIZE);
        });
        // The bans in force on every board, newest first.
        server.route("User/BlackList.aspx", (params, store) -> {
            JSONArray bans = new JSONArray();
            String now = ForumApi.now();
            JSONArray all = store.list("session_bans");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject ban = all.getJSONObject(i);
                if (now.compareTo(ban.getString("ExpireDate")) < 0) {
                    JSONObject row = new JSONObject(true);
                    row.put("BlackId", i + 1);
                    row.put("UserId", ban.get("UserId"));
                    row.put("NickName", ban.getString("NickName"));
                    row.put("Avatar", ban.getString("Avatar"));
                    row.put("Explain", ban.getString("Remarks"));
                    row.put("Sentence", ban.getIntValue("LockDays"));
                    row.put("Result", false);
                    row.put("ReleaseDate", ban.getString("ExpireDate"));
                    bans.add(row);
                }
            }
            return Store.paged(bans, Store.page(params, "Page"), PAGE_SIZE);
        });
        // The user's replies to game, article and forum comments, newest first, each with the
        // comment (its author, content and stars) and what that is on.
        server.route("User/MyReply.aspx", (params, store) -> {
            String userId = params.get("UserId");
            JSONArray mine = new JSONArray();
            for (String list : new String[]{"comment_replies", "topic_replies"}) {
                boolean forum = list.equals("topic_replies");
                for (Object entry : store.list(list)) {
                    JSONObject reply = (JSONObject) entry;
                    JSONObject comment = same(reply.get("UserId"), userId)
                            ? store.find(forum ? "topic_comments" : "comments", "CommentId", reply.get("CommentId")) : null;
                    if (comment != null) {
                        mine.add(myReply(store, reply, comment, forum));
                    }
                }
            }
            mine.sort((a, b) -> date((JSONObject) b).compareTo(date((JSONObject) a)));
            return Store.paged(mine, Store.page(params, "Page"), PAGE_SIZE);
        });
    }

    /** One vote (Good or Diss) on a forum comment; a user votes once a comment, not on their own. */
    private static JSONObject vote(Map<String, String> params, Store store, String field) {
        JSONObject comment = store.find("topic_comments", "CommentId", params.get("CommentId"));
        String userId = params.get("UserId");
        if (ShopApi.user(store, userId) == null) {
            return Store.result(1, "请先登录");
        }
        if (comment == null) {
            return Store.result(404, "评论不存在或已被删除");
        }
        if (same(comment.get("UserId"), userId)) {
            return Store.result(1, "Good".equals(field) ? "不能赞自己的评论" : "不能踩自己的评论");
        }
        for (Object entry : store.list("topic_comment_votes")) {
            JSONObject vote = (JSONObject) entry;
            if (same(vote.get("CommentId"), comment.get("CommentId")) && same(vote.get("UserId"), userId)) {
                return Store.result(1, "Good".equals(vote.getString("Vote")) ? "您已赞过该评论" : "您已踩过该评论");
            }
        }
        JSONObject vote = new JSONObject(true);
        vote.put("CommentId", comment.get("CommentId"));
        vote.put("UserId", userId);
        vote.put("Vote", field);
        store.list("topic_comment_votes").add(vote);
        comment.put(field, comment.getIntValue(field) + 1);
        return Store.result(0, "操作成功");
    }

    /** A report of a comment or reply (idField) with its reason (Explain), once a user. */
    private static JSONObject report(Map<String, String> params, Store store, String list, String idField) {
        String userId = params.get("UserId");
        if (ShopApi.user(store, userId) == null) {
            return Store.result(1, "请先登录");
        }
        if (Store.empty(params.get("Explain"))) {
            return Store.result(1, "请填写举报内容");
        }
        for (Object entry : store.list(list)) {
            JSONObject report = (JSONObject) entry;
            if (same(report.get(idField), params.get(idField)) && same(report.get("UserId"), userId)) {
                return Store.result(1, "已举报!");
            }
        }
        JSONObject report = new JSONObject(true);
        report.put(idField, params.get(idField));
        report.put("UserId", userId);
        report.put("Explain", params.get("Explain"));
        report.put("PostDate", ShopApi.now());
        store.list(list).add(report);
        return Store.result(0, "举报成功");
    }

    /** A game or article comment, else a forum comment, by id. */
    private static JSONObject comment(Store store, String commentId) {
        JSONObject comment = store.find("comments", "CommentId", commentId);
        return comment != null ? comment : store.find("topic_comments", "CommentId", commentId);
    }

    private static JSONArray replies(Store store, Object commentId) {
        JSONArray replies = new JSONArray();
        for (Object entry : store.list("comment_replies")) {
            if (same(((JSONObject) entry).get("CommentId"), commentId)) {
                replies.add(entry);
            }
        }
        return replies;
    }

    /** A row of "my replies": the reply, the comment it answers and that comment's game, article or topic. */
    private static JSONObject myReply(Store store, JSONObject reply, JSONObject comment, boolean forum) {
        JSONObject row = new JSONObject(true);
        for (String field : new String[]{"ReplyId", "Content", "PostDate", "Phone"}) {
            row.put(field, reply.get(field));
        }
        for (String field : new String[]{"Avatar", "Level", "UserGroup", "HonorName", "Star"}) {
            row.put(field, comment.get(field));
        }
        row.put("toUserId", comment.get("UserId"));
        row.put("toNickName", comment.getString("NickName"));
        row.put("CommentId", comment.get("CommentId"));
        row.put("CommentContent", comment.getString("Content"));
        row.put("Tag", "");
        int type = forum ? 2 : comment.getIntValue("TypeId");
        row.put("CommentTypeId", type);
        row.put("AppId", forum ? 0 : comment.get("AppId"));
        JSONObject app = type == 0 ? store.find("apps", "AppId", comment.get("AppId")) : null;
        JSONObject article = type == 1 ? store.find("articles", "ArticleId", comment.get("AppId")) : null;
        JSONObject topic = forum ? store.find("topics", "TopicId", comment.get("TopicId")) : null;
        if (app != null) {
            row.put("AppName", app.getString("Title"));
            row.put("AppIcon", app.getString("Icon"));
        }
        if (article != null) {
            row.put("ArticleId", article.get("ArticleId"));
            row.put("ArticleTitle", article.getString("Title"));
            row.put("ArticleCover", article.getString("Cover"));
        }
        if (topic != null) {
            row.put("BbsTopicId", topic.get("TopicId"));
            row.put("BbsTopicTitle", topic.getString("Title"));
            row.put("BbsSessionIcon", topic.getString("SessionIcon"));
        }
        return row;
    }

    /** A post's date comparable whichever of the two date forms it was written in. */
    private static String date(JSONObject post) {
        return String.valueOf(post.get("PostDate")).replace('-', '/');
    }
}
