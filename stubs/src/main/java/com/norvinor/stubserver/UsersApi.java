package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Users among themselves: a user's profile seen by another (with the games they follow and their
 * comments), following users (kept in HomeApi's "follows" list as fType 9, the app's own kind
 * number for users, AppId the followed user), the follow lists, the leaderboards, the notices made
 * from what others did to the user's topics and comments, the honours (seed-users.json "honors",
 * applied for in "user_honors") and the feedback the app sends ("feedback").
 */
final class UsersApi {

    /** The follow kind of a followed user (the app keeps followed users as favourites of kind 9). */
    static final String USER_FOLLOW = "9";

    private static final int PAGE_SIZE = 20;

    private UsersApi() {
    }

    static void register(StubServer server) {
        // Another user's profile as the viewer sees it: toUserId, the counts from the follows.
        server.route("User/UserDetail.aspx", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("toUserId"));
            if (user == null) {
                return Store.result(1, "用户不存在");
            }
            JSONObject result = Store.result(0, "ok");
            result.put("Data", detail(user, store));
            return result;
        });
        server.route("Method/Post.aspx#FollowUser", (params, store) -> followUser(params, store, true));
        server.route("Method/Post.aspx#CancelFollowUser", (params, store) -> followUser(params, store, false));
        // myUserId (or UserId, the signed-in user's own list): whom the user follows; toUserId:
        // who follows the user.
        server.route("User/FollowList.aspx", (params, store) -> {
            String follower = params.containsKey("toUserId") ? null
                    : params.containsKey("myUserId") ? params.get("myUserId") : params.get("UserId");
            String followed = params.get("toUserId");
            JSONArray users = new JSONArray();
            for (Object entry : store.list("follows")) {
                JSONObject follow = (JSONObject) entry;
                if (!USER_FOLLOW.equals(follow.getString("fType"))) {
                    continue;
                }
                String id = null;
                if (follower != null && follower.equals(follow.getString("UserId"))) {
                    id = follow.getString("AppId");
                } else if (followed != null && followed.equals(follow.getString("AppId"))) {
                    id = follow.getString("UserId");
                }
                JSONObject user = id == null ? null : store.find("users", "UserId", id);
                if (user != null) {
                    users.add(detail(user, store));
                }
            }
            return Store.paged(users, Store.page(params, "Page"), PAGE_SIZE);
        });
        // The games a user follows (follows of fType 0): UserId the signed-in user's own (Key
        // filters by title), toUserId another user's.
        server.route("User/Favorite.aspx", (params, store) -> {
            String userId = params.containsKey("toUserId") ? params.get("toUserId") : params.get("UserId");
            String key = params.getOrDefault("Key", "");
            JSONArray apps = new JSONArray();
            for (Object entry : store.list("follows")) {
                JSONObject follow = (JSONObject) entry;
                JSONObject app = "0".equals(follow.getString("fType")) && userId != null && userId.equals(follow.getString("UserId"))
                        ? store.find("apps", "AppId", follow.getString("AppId")) : null;
                if (app != null && (key.isEmpty() || app.getString("Title").contains(key))) {
                    apps.add(app);
                }
            }
            return Store.paged(apps, Store.page(params, "Page"), PAGE_SIZE);
        });
        // A user's comments (ContentApi's "comments"), newest first: toUserId another user's,
        // UserId the signed-in user's own.
        server.route("User/MyComment.aspx", (params, store) -> {
            String userId = params.containsKey("toUserId") ? params.get("toUserId") : params.get("UserId");
            JSONArray found = new JSONArray();
            JSONArray all = store.list("comments");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject comment = all.getJSONObject(i);
                if (userId != null && userId.equals(comment.getString("UserId"))) {
                    // A game's (or an emulator game's) comment names its game, as the comment editor reads it, and
                    // a game's its version when the comment was sent without one.
                    JSONObject game = "0".equals(comment.getString("TypeId")) ? store.find("apps", "AppId", comment.get("AppId"))
                            : "3".equals(comment.getString("TypeId")) ? store.find("emu_games", "Id", comment.get("AppId")) : null;
                    JSONObject row = new JSONObject(true);
                    row.putAll(comment);
                    if (game != null) {
                        row.put("AppName", game.getString("Title"));
                        row.put("AppIcon", game.getString("Icon"));
                        if (Store.empty(comment.getString("AppVersion"))) {
                            row.put("AppVersion", game.getString("VersionName"));
                        }
                    }
                    found.add(row);
                }
            }
            return Store.paged(found, Store.page(params, "Page"), PAGE_SIZE);
        });
        for (String act : new String[]{"Gold", "Exp", "Fans"}) {
            server.route("User/UserRank.aspx#" + act, (params, store) -> {
                JSONArray users = new JSONArray();
                for (Object entry : store.list("users")) {
                    users.add(detail((JSONObject) entry, store));
                }
                String field = act.equals("Fans") ? "FansCount" : act;
                users.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue(field), ((JSONObject) a).getLongValue(field)));
                JSONObject result = Store.result(0, "ok");
                result.put("Data", users);
                return result;
            });
        }
        // Honours ("honors", the operators'; "user_honors", the ones users applied for): the page
        // of all honours as the user stands with them, the user's own, applying and wearing one.
        server.route("Info/Honor.aspx", (params, store) -> {
            String userId = params.get("UserId");
            JSONObject user = store.find("users", "UserId", userId);
            JSONObject page = new JSONObject(true);
            JSONArray eternal = new JSONArray();
            JSONArray limited = new JSONArray();
            for (Object entry : store.list("honors")) {
                JSONObject honor = honor((JSONObject) entry, userId, store);
                ("1".equals(honor.getString("Type")) ? eternal : limited).add(honor);
            }
            JSONArray holders = new JSONArray();
            int mine = 0;
            for (Object entry : store.list("user_honors")) {
                JSONObject held = (JSONObject) entry;
                JSONObject holder = store.find("users", "UserId", held.getString("UserId"));
                JSONObject honor = store.find("honors", "Id", held.getString("HonorId"));
                mine += held.getString("UserId").equals(userId) ? 1 : 0;
                if (holder != null && honor != null) {
                    JSONObject row = new JSONObject(true);
                    row.put("UserId", holder.getString("UserId"));
                    row.put("NickName", holder.getString("NickName"));
                    row.put("Avatar", holder.getString("Avatar"));
                    row.put("Title", honor.getString("Title"));
                    holders.add(row);
                }
            }
            page.put("Avatar", user == null ? "" : user.getString("Avatar"));
            page.put("Honor", String.valueOf(mine));
            page.put("Total", String.valueOf(store.list("user_honors").size()));
            page.put("content", "完成头衔任务即可申请对应头衔");
            page.put("Eternal", eternal);
            page.put("Limited", limited);
            page.put("UserHonor", holders);
            JSONObject result = Store.result(0, "ok");
            JSONArray data = new JSONArray();
            data.add(page);
            result.put("Data", data);
            return result;
        });
        server.route("User/MyHonor.aspx", (params, store) -> {
            String userId = params.get("UserId");
            JSONArray mine = new JSONArray();
            for (Object entry : store.list("user_honors")) {
                JSONObject held = (JSONObject) entry;
                JSONObject honor = held.getString("UserId").equals(userId) ? store.find("honors", "Id", held.getString("HonorId")) : null;
                if (honor != null) {
                    mine.add(honor(honor, userId, store));
                }
            }
            return Store.paged(mine, Store.page(params, "Page"), PAGE_SIZE);
        });
        server.route("Method/Post.aspx#ApplyHonor", (params, store) -> {
            String userId = params.get("UserId");
            JSONObject honor = store.find("honors", "Id", params.get("HonorId"));
            if (store.find("users", "UserId", userId) == null) {
                return Store.result(1, "请先登录");
            }
            if (honor == null) {
                return Store.result(1, "没有找到该头衔");
            }
            JSONObject state = honor(honor, userId, store);
            if ("true".equals(state.getString("isExists"))) {
                return Store.result(1, "您已拥有该头衔");
            }
            for (Object entry : state.getJSONArray("Task")) {
                JSONObject task = (JSONObject) entry;
                if (task.getIntValue("CopleteNum") < task.getIntValue("TaskNum")) {
                    return Store.result(1, "尚未完成头衔任务");
                }
            }
            JSONObject held = new JSONObject(true);
            held.put("UserId", userId);
            held.put("HonorId", honor.getString("Id"));
            held.put("PostDate", ForumApi.now());
            store.list("user_honors").add(held);
            return Store.result(0, "申请成功");
        });
        server.route("Method/Post.aspx#EditHonor", (params, store) -> {
            String userId = params.get("UserId");
            JSONObject user = store.find("users", "UserId", userId);
            JSONObject honor = store.find("honors", "Id", params.get("HonorId"));
            boolean held = false;
            for (Object entry : store.list("user_honors")) {
                JSONObject h = (JSONObject) entry;
                held |= h.getString("UserId").equals(userId) && honor != null && h.getString("HonorId").equals(honor.getString("Id"));
            }
            if (user == null || !held) {
                return Store.result(1, "您还没有该头衔");
            }
            user.put("HonorId", honor.getString("Id"));
            user.put("HonorName", honor.getString("Title"));
            return Store.result(0, "更换成功");
        });
        server.route("User/Notice.aspx", (params, store) ->
                Store.paged(notices(params.get("UserId"), store), Store.page(params, "Page"), PAGE_SIZE));
        // Feedback: the text (and the signed-in user, when one is sent) is kept.
        server.route("Service/GuestBook.aspx", (params, store) -> {
            String content = params.get("Content");
            if (content == null || content.trim().isEmpty()) {
                return Store.result(1, "请输入反馈内容");
            }
            JSONObject feedback = new JSONObject(true);
            feedback.put("Content", content);
            feedback.put("UserId", params.getOrDefault("UserId", ""));
            feedback.put("PostDate", ForumApi.now());
            store.list("feedback").add(feedback);
            return Store.result(0, "提交成功");
        });
    }

    /** A user's profile with toUserId and the fans and follow counts the follows give. */
    static JSONObject detail(JSONObject user, Store store) {
        JSONObject detail = UserApi.profile(user);
        String id = user.getString("UserId");
        int fans = 0;
        int follows = 0;
        for (Object entry : store.list("follows")) {
            JSONObject follow = (JSONObject) entry;
            if (USER_FOLLOW.equals(follow.getString("fType"))) {
                fans += id.equals(follow.getString("AppId")) ? 1 : 0;
                follows += id.equals(follow.getString("UserId")) ? 1 : 0;
            }
        }
        detail.put("toUserId", Long.parseLong(id));
        detail.put("FansCount", fans);
        detail.put("FollowCount", follows);
        return detail;
    }

    /**
     * An honour as the user stands with it: Total (holders), isExists (held by the user) and each
     * task's CopleteNum, counted from the store (the user's topics or forum comments, or fans).
     */
    private static JSONObject honor(JSONObject spec, String userId, Store store) {
        JSONObject honor = new JSONObject(true);
        honor.putAll(spec);
        int holders = 0;
        boolean mine = false;
        for (Object entry : store.list("user_honors")) {
            JSONObject held = (JSONObject) entry;
            if (held.getString("HonorId").equals(spec.getString("Id"))) {
                holders++;
                mine |= held.getString("UserId").equals(userId);
            }
        }
        honor.put("Total", String.valueOf(holders));
        honor.put("isExists", String.valueOf(mine));
        JSONArray tasks = new JSONArray();
        for (Object entry : spec.getJSONArray("Task")) {
            JSONObject task = new JSONObject(true);
            task.putAll((JSONObject) entry);
            String count = task.getString("Count");
            int done = 0;
            JSONObject user = store.find("users", "UserId", userId);
            if ("fans".equals(count)) {
                done = user == null ? 0 : detail(user, store).getIntValue("FansCount");
            } else {
                for (Object row : store.list(count)) {
                    done += userId != null && userId.equals(((JSONObject) row).getString("UserId")) ? 1 : 0;
                }
            }
            task.remove("Count");
            task.put("CopleteNum", String.valueOf(done));
            tasks.add(task);
        }
        honor.put("Task", tasks);
        return honor;
    }

    private static JSONObject followUser(Map<String, String> params, Store store, boolean add) {
        String userId = params.get("UserId");
        String toUserId = params.get("toUserId");
        if (store.find("users", "UserId", userId) == null) {
            return Store.result(500, "请先登录");
        }
        if (store.find("users", "UserId", toUserId) == null) {
            return Store.result(500, "用户不存在");
        }
        if (userId.equals(toUserId)) {
            return Store.result(500, "不能关注自己");
        }
        HomeApi.toggleFollow(store, userId, USER_FOLLOW, toUserId, add);
        return Store.result(0, add ? "关注成功" : "已取消关注");
    }

    /**
     * The user's notices, newest first: others' comments on the user's topics (type 6, opening the
     * topic) and others' replies to the user (type 7, opening the comment).
     */
    private static JSONArray notices(String userId, Store store) {
        JSONArray notices = new JSONArray();
        if (userId == null) {
            return notices;
        }
        for (Object entry : store.list("topic_comments")) {
            JSONObject comment = (JSONObject) entry;
            JSONObject topic = store.find("topics", "TopicId", comment.get("TopicId"));
            if (topic != null && userId.equals(topic.getString("UserId")) && !userId.equals(comment.getString("UserId"))) {
                notices.add(notice(6, comment.getLongValue("TopicId"), comment,
                        "评论了你的帖子《" + topic.getString("Title") + "》：" + comment.getString("Content")));
            }
        }
        for (Object entry : store.list("topic_replies")) {
            JSONObject reply = (JSONObject) entry;
            if (userId.equals(reply.getString("toUserId")) && !userId.equals(reply.getString("UserId"))) {
                notices.add(notice(7, reply.getLongValue("CommentId"), reply, "回复了你：" + reply.getString("Content")));
            }
        }
        notices.sort((a, b) -> ((JSONObject) b).getString("PostDate").compareTo(((JSONObject) a).getString("PostDate")));
        for (int i = 0; i < notices.size(); i++) {
            notices.getJSONObject(i).put("NoticeId", i + 1);
        }
        return notices;
    }

    private static JSONObject notice(int type, long fromId, JSONObject by, String content) {
        JSONObject notice = new JSONObject(true);
        notice.put("NoticeType", type);
        notice.put("FromId", fromId);
        notice.put("UserId", by.getString("UserId"));
        notice.put("NickName", by.getString("NickName"));
        notice.put("Avatar", by.getString("Avatar"));
        notice.put("Content", content);
        notice.put("PostDate", by.getString("PostDate"));
        return notice;
    }
}
