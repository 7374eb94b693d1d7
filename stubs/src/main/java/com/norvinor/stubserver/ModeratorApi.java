package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.norvinor.stubserver.ForumApi.log;
import static com.norvinor.stubserver.ForumApi.same;

/**
 * A board moderator's actions on topics and comments: pin (SetTop), essence (SetFine, and the
 * author's request for it: ApplyFine, decided by HandleFine), moving a topic to another board
 * (getMoveSession, MoveTopic), closing its replies (CloseTopic) and deleting a comment
 * (DelComment) or a reply (DelReply, also its author's own). Each checks on the server that the user holds that right on the topic's board
 * (the user's BBsAdmin Authority, "1|2|...|" of the app's moderator right codes) and writes a line
 * to the board's operation log ("admin_logs", as ForumApi writes and BBS/BBsAdminLog.aspx lists it).
 * Topic Status: 1 published, 5 replies closed, 25 essence requested. Also the image upload the
 * board-rules editor (and the topic editor) uses, UploadImage.ashx (pic0..picN, answered as one
 * relative link /upload/... each, "|"-joined, in that order; the links kept in "uploads", the files
 * served at them), and its undoing, DelPics.
 */
final class ModeratorApi {

    private static final int ESSENCE_ON = 2;
    private static final int ESSENCE_OFF = 3;
    private static final int TOP_ON = 4;
    private static final int TOP_OFF = 5;
    private static final int TOPIC_MOVE = 7;
    private static final int COMMENT_DELETE = 8;
    private static final int REPLY_DELETE = 9;
    private static final int TOPIC_CLOSE = 10;
    /** Topic status: replies closed. */
    private static final int CLOSED = 5;
    /** Topic status: the author asked for essence. */
    private static final int FINE_REQUESTED = 25;

    private ModeratorApi() {
    }

    static void register(StubServer server) {
        registerUploads(server);
        server.route("Method/Post.aspx#SetTop", (params, store) -> {
            boolean top = "1".equals(params.get("isTop"));
            return act(params, store, top ? TOP_ON : TOP_OFF, (topic, admin) -> {
                topic.put("isTop", top ? "1" : "0");
                return top ? "置顶帖子：" : "取消置顶：";
            });
        });
        server.route("Method/Post.aspx#SetFine", (params, store) -> {
            boolean fine = "1".equals(params.get("isFine"));
            return act(params, store, fine ? ESSENCE_ON : ESSENCE_OFF, (topic, admin) -> fine(store, topic, fine,
                    Store.number(params, "Num", 0)));
        });
        // The author asks the board's moderators to make the topic essence.
        server.route("Method/Post.aspx#ApplyFine", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            if (!same(topic.get("UserId"), params.get("UserId"))) {
                return Store.result(1, "只能为自己的帖子申请加精");
            }
            if ("1".equals(topic.getString("isFine"))) {
                return Store.result(1, "该帖子已是精华帖");
            }
            if (topic.getIntValue("Status") == FINE_REQUESTED) {
                return Store.result(1, "该帖子已申请加精，处理中！");
            }
            topic.put("Status", FINE_REQUESTED);
            return Store.result(0, "申请已提交，请等待版主处理");
        });
        // A moderator's decision on an essence request: isFine 1 grants it (Num gold and experience
        // to the author).
        server.route("Method/Post.aspx#HandleFine", (params, store) -> {
            boolean fine = "1".equals(params.get("isFine"));
            return act(params, store, fine ? ESSENCE_ON : ESSENCE_OFF, (topic, admin) -> {
                if (topic.getIntValue("Status") != FINE_REQUESTED) {
                    return null;
                }
                topic.put("Status", 1);
                return fine ? fine(store, topic, true, Store.number(params, "Num", 0)) : "拒绝加精：";
            });
        });
        // Replies on or off: the same call toggles.
        server.route("Method/Post.aspx#CloseTopic", (params, store) -> act(params, store, TOPIC_CLOSE, (topic, admin) -> {
            boolean closed = topic.getIntValue("Status") == CLOSED;
            topic.put("Status", closed ? 1 : CLOSED);
            // The flag ForumApi's AddBBsComment refuses comments by.
            topic.put("isClose", closed ? "0" : "1");
            return closed ? "开启回帖：" : "关闭回帖：";
        }));
        // The boards a topic of SessionId can move to.
        server.route("Method/Get.aspx#getMoveSession", (params, store) -> {
            JSONArray boards = new JSONArray();
            for (Object entry : store.list("boards")) {
                if (!same(((JSONObject) entry).get("SessionId"), params.get("SessionId"))) {
                    boards.add(entry);
                }
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", boards);
            return result;
        });
        server.route("Method/Post.aspx#MoveTopic", (params, store) -> {
            JSONObject board = store.find("boards", "SessionId", params.get("MoveId"));
            if (board == null) {
                return Store.result(404, "版块不存在");
            }
            return act(params, store, TOPIC_MOVE, (topic, admin) -> {
                topic.put("SessionId", board.get("SessionId"));
                topic.put("SessionName", board.getString("SessionName"));
                topic.put("SessionIcon", board.getString("SessionIcon"));
                return "移至" + board.getString("SessionName") + "：";
            });
        });
        // A reply deleted by its author, or by a moderator of the topic's board (logged).
        server.route("Method/Post.aspx#DelReply", (params, store) -> {
            JSONObject reply = store.find("topic_replies", "ReplyId", params.get("ReplyId"));
            if (reply == null) {
                return Store.result(404, "回复不存在或已被删除");
            }
            JSONObject comment = store.find("topic_comments", "CommentId", reply.get("CommentId"));
            JSONObject topic = comment == null ? null : store.find("topics", "TopicId", comment.get("TopicId"));
            String sessionId = topic == null ? params.get("SessionId") : topic.getString("SessionId");
            String userId = params.get("UserId");
            boolean own = same(reply.get("UserId"), userId);
            if (!own && !allowed(store, sessionId, userId, REPLY_DELETE)) {
                return Store.result(1, "没有权限");
            }
            store.list("topic_replies").remove(reply);
            if (!own) {
                log(store, sessionId, userId, REPLY_DELETE, store.find("users", "UserId", reply.get("UserId")),
                        "删除回复：" + reply.getString("Content"));
            }
            return Store.result(0, "删除成功");
        });
        // A moderator's deletion of a comment (with its replies) on the board's topics.
        server.route("Method/Post.aspx#DelComment", (params, store) -> {
            JSONObject comment = store.find("topic_comments", "CommentId", params.get("CommentId"));
            if (comment == null) {
                return Store.result(404, "回帖不存在或已被删除");
            }
            JSONObject topic = store.find("topics", "TopicId", comment.get("TopicId"));
            String sessionId = topic == null ? params.get("SessionId") : topic.getString("SessionId");
            String userId = params.get("UserId");
            if (!allowed(store, sessionId, userId, COMMENT_DELETE)) {
                return Store.result(1, "没有权限");
            }
            store.list("topic_comments").remove(comment);
            store.list("topic_replies").removeIf(entry -> same(((JSONObject) entry).get("CommentId"), comment.get("CommentId")));
            if (topic != null) {
                topic.put("ReCount", Math.max(topic.getIntValue("ReCount") - 1, 0));
            }
            log(store, sessionId, userId, COMMENT_DELETE, store.find("users", "UserId", comment.get("UserId")),
                    "删除回帖：" + (topic == null ? "" : topic.getString("Title")));
            return Store.result(0, "删除成功");
        });
    }

    private static void registerUploads(StubServer server) {
        server.route("UploadImage.ashx", (params, store) -> {
            StringBuilder links = new StringBuilder();
            for (int i = 0; params.containsKey("pic" + i); i++) {
                String name = params.get("pic" + i);
                if (name == null || name.isEmpty()) {
                    return Store.result(1, "图片上传失败");
                }
                String link = upload(store, params, "pic" + i);
                links.append(i == 0 ? "" : "|").append(link);
            }
            if (links.length() == 0) {
                return Store.result(1, "请选择图片");
            }
            JSONObject result = Store.result(0, "上传成功");
            result.put("filelink", links.toString());
            return result;
        });
        server.route("MarketHandle.aspx#DelPics", (params, store) -> {
            for (String link : params.getOrDefault("picLinks", "").split("\\|")) {
                store.list("uploads").remove(link);
            }
            return Store.result(0, "删除成功");
        });
        // An uploaded file, at its link while it is kept.
        server.route("upload/*", (params, store) -> {
            String link = "/" + params.get(StubServer.PATH);
            return store.list("uploads").contains(link) ? store.object("upload_files").get(link) : Store.result(404, "文件不存在");
        });
    }

    /**
     * Keeps the file of a multipart field (its bytes in "upload_files") and its link, relative to
     * the image host (/upload/N_name), in "uploads"; answers the link.
     */
    static String upload(Store store, Map<String, String> params, String field) {
        String link = "/upload/" + store.count("uploads") + "_" + params.get(field);
        store.list("uploads").add(link);
        store.object("upload_files").put(link, params.getOrDefault(StubServer.FILE + field, "").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        return link;
    }

    /** What a moderator's action does to a topic: the log line's start, or null when it can't. */
    private interface TopicAction {
        String apply(JSONObject topic, String adminId);
    }

    /** Runs a moderator's action on the topic TopicId, the user holding the right on its board. */
    private static JSONObject act(Map<String, String> params, Store store, int right, TopicAction action) {
        JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
        if (topic == null) {
            return Store.result(404, "帖子不存在或已被删除");
        }
        String sessionId = topic.getString("SessionId");
        String userId = params.get("UserId");
        if (!allowed(store, sessionId, userId, right)) {
            return Store.result(1, "没有权限");
        }
        String done = action.apply(topic, userId);
        if (done == null) {
            return Store.result(1, "该帖子没有待处理的申请");
        }
        log(store, sessionId, userId, right, store.find("users", "UserId", topic.get("UserId")), done + topic.getString("Title"));
        return Store.result(0, "操作成功");
    }

    /** Marks the topic essence or not; its author gets num gold and experience, or loses them. */
    private static String fine(Store store, JSONObject topic, boolean fine, int num) {
        topic.put("isFine", fine ? "1" : "0");
        JSONObject author = store.find("users", "UserId", topic.get("UserId"));
        int change = fine ? num : -num;
        if (author != null && num > 0) {
            author.put("Gold", author.getIntValue("Gold") + change);
            author.put("Exp", author.getIntValue("Exp") + change);
        }
        return fine ? "设为精华：" : "取消精华：";
    }

    /** Whether the user moderates the board with that right (codes in BBsAdmin's Authority). */
    static boolean allowed(Store store, String sessionId, String userId, int right) {
        JSONObject user = store.find("users", "UserId", userId);
        JSONArray admin = user == null ? null : user.getJSONArray("BBsAdmin");
        for (Object entry : admin == null ? new JSONArray() : admin) {
            JSONObject board = (JSONObject) entry;
            if (same(board.get("SessionId"), sessionId)) {
                for (String code : String.valueOf(board.get("Authority")).split("\\|")) {
                    if (code.trim().equals(String.valueOf(right))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
