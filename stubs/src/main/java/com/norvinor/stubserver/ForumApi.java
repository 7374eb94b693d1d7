/*
 * Registers the forum handlers, which read and change the Store's lists in place: topics,
 * comments, replies, praises, reports, rewards, sign-ins, bans and admin logs. New ids come from
 * nextId (one past the largest so far, with a starting value per list). Times are text from now()
 * and today() and are compared as text, and same() compares ids by their string form, so a number
 * and a string id still match. Posting handlers check login, then that the target exists, then
 * bans (banned() compares ExpireDate with now), then content. Moderator rights come only from the
 * user's BBsAdmin list, and moderator actions each add a line through log(). Reporting sets a
 * topic's Status to 110, which the Handle list filters on together with 25, and HandleReport then
 * sets it to 120 or 1; RewardTopic moves Gold from the rewarding user to the author.
 */
package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The forum: a board's page ("boards" plus "board_details" by SessionId: Description, Content
 * (rules), Emotion (its topic tags), GameId), its topics ("topics"), their comments
 * ("topic_comments") and replies ("topic_replies"), likes ("topic_praises"), reports
 * ("topic_reports", as HomeApi reads them), rewards ("topic_rewards", paid from the user's Gold),
 * daily sign-ins ("session_signs", as ForumListApi reads them), and the moderators' tools: bans
 * ("session_bans"), deletions and rule edits, each written to the operation log ("admin_logs").
 * A moderator is a user whose BBsAdmin lists the board.
 */
final class ForumApi {

    /** Topics per page of a board. */
    private static final int TOPIC_PAGE_SIZE = 20;
    /** Comments per page of a topic (the app counts pages of ten). */
    private static final int COMMENT_PAGE_SIZE = 10;
    /** Replies per page of a comment. */
    private static final int REPLY_PAGE_SIZE = 20;
    /** The lowest level that may reward a topic. */
    private static final int REWARD_LEVEL = 5;

    private ForumApi() {
    }

    static void register(StubServer server) {
        server.route("BBS/SessionDetail.aspx", ForumApi::sessionDetail);
        server.route("BBS/TopicList.aspx", ForumApi::topicList);
        server.route("User/MyBbsTopic.aspx", (params, store) -> {
            String userId = params.containsKey("toUserId") ? params.get("toUserId") : params.get("UserId");
            JSONArray mine = new JSONArray();
            for (Object entry : newestFirst(store.list("topics"))) {
                if (same(((JSONObject) entry).get("UserId"), userId)) {
                    mine.add(entry);
                }
            }
            return Store.paged(mine, Store.page(params, "Page"), TOPIC_PAGE_SIZE);
        });
        server.route("BBS/TopicDetail.aspx", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            topic.put("Hits", topic.getIntValue("Hits") + 1);
            JSONObject result = Store.result(0, "ok");
            result.putAll(topic);
            JSONObject author = store.find("users", "UserId", topic.get("UserId"));
            if (author != null) {
                result.put("Level", author.getIntValue("Level"));
                result.put("UserGroup", author.getString("UserGroup"));
                result.put("HonorName", author.getString("HonorName"));
            }
            JSONArray rewards = new JSONArray();
            for (Object entry : store.list("topic_rewards")) {
                if (same(((JSONObject) entry).get("TopicId"), topic.get("TopicId"))) {
                    rewards.add(entry);
                }
            }
            result.put("list", rewards);
            return result;
        });
        server.route("BBS/BBsComment.aspx", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            // With Type (the "author only" tab) only the topic's author's comments.
            boolean authorOnly = params.containsKey("Type");
            JSONArray comments = new JSONArray();
            for (Object entry : store.list("topic_comments")) {
                JSONObject comment = (JSONObject) entry;
                if (same(comment.get("TopicId"), topic.get("TopicId"))
                        && (!authorOnly || same(comment.get("UserId"), topic.get("UserId")))) {
                    JSONArray replies = replies(store, comment.get("CommentId"));
                    JSONObject row = new JSONObject(true);
                    row.putAll(comment);
                    row.put("replyCount", replies.size());
                    row.put("Reply", Store.page(replies, 1, 3));
                    comments.add(row);
                }
            }
            return Store.paged(comments, Store.page(params, "Page"), COMMENT_PAGE_SIZE);
        });
        server.route("BBS/BBsReply.aspx", (params, store) -> {
            JSONObject comment = store.find("topic_comments", "CommentId", params.get("CommentId"));
            if (comment == null) {
                return Store.result(404, "评论不存在或已被删除");
            }
            JSONArray replies = replies(store, comment.get("CommentId"));
            JSONObject result = Store.paged(replies, Store.page(params, "Page"), REPLY_PAGE_SIZE);
            JSONObject row = new JSONObject(true);
            row.putAll(comment);
            row.put("replyCount", replies.size());
            result.put("Comment", row);
            JSONObject topic = store.find("topics", "TopicId", comment.get("TopicId"));
            if (topic != null) {
                result.put("TopicInfo", topic);
            }
            return result;
        });
        server.route("BBS/TopicRewardLog.aspx", (params, store) -> {
            JSONArray rewards = new JSONArray();
            for (Object entry : store.list("topic_rewards")) {
                if (same(((JSONObject) entry).get("TopicId"), params.get("TopicId"))) {
                    rewards.add(0, entry);
                }
            }
            return Store.paged(rewards, Store.page(params, "Page"), TOPIC_PAGE_SIZE);
        });

        server.route("Method/Post.aspx#AddTopic", (params, store) -> saveTopic(params, store, null));
        server.route("Method/Post.aspx#EditTopic", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            if (!same(topic.get("UserId"), params.get("UserId"))) {
                return Store.result(1, "只能编辑自己的帖子");
            }
            return saveTopic(params, store, topic);
        });
        server.route("Method/Post.aspx#AddBBsComment", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            String content = params.get("vContent");
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            if ("1".equals(topic.getString("isClose"))) {
                return Store.result(1, "该帖子已关闭回复");
            }
            if (banned(store, topic.getString("SessionId"), user.getString("UserId"), "Speak")) {
                return Store.result(1, "您已被禁言");
            }
            if (content == null || content.trim().isEmpty()) {
                return Store.result(1, "请输入评论内容");
            }
            int floor = 0;
            for (Object entry : store.list("topic_comments")) {
                if (same(((JSONObject) entry).get("TopicId"), topic.get("TopicId"))) {
                    floor = Math.max(floor, ((JSONObject) entry).getIntValue("Floor"));
                }
            }
            JSONObject comment = author(user);
            comment.put("CommentId", nextId(store, "topic_comments", "CommentId", 5000));
            comment.put("TopicId", topic.get("TopicId"));
            comment.put("BbsTopicTitle", topic.getString("Title"));
            comment.put("Content", content);
            comment.put("Img", params.getOrDefault("Img", ""));
            comment.put("Phone", params.getOrDefault("Phone", ""));
            comment.put("PostDate", now());
            comment.put("Floor", floor + 1);
            comment.put("Good", 0);
            comment.put("Diss", 0);
            store.list("topic_comments").add(comment);
            topic.put("ReCount", topic.getIntValue("ReCount") + 1);
            topic.put("ReplyDate", now());
            // Data: the new comment, which the topic screen puts in its list.
            JSONObject result = Store.result(0, "评论成功");
            JSONArray data = new JSONArray();
            data.add(comment);
            result.put("Data", data);
            return result;
        });
        server.route("Method/Post.aspx#AddBbsReply", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            JSONObject comment = store.find("topic_comments", "CommentId", params.get("CommentId"));
            String content = params.get("Content");
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (comment == null) {
                return Store.result(404, "评论不存在或已被删除");
            }
            if (content == null || content.trim().isEmpty()) {
                return Store.result(1, "请输入回复内容");
            }
            JSONObject to = store.find("users", "UserId", params.get("toUserId"));
            JSONObject reply = author(user);
            reply.put("ReplyId", nextId(store, "topic_replies", "ReplyId", 8000));
            reply.put("CommentId", comment.get("CommentId"));
            reply.put("Content", content);
            reply.put("PostDate", now());
            reply.put("toUserId", to == null ? "" : to.getString("UserId"));
            reply.put("toNickName", to == null ? "" : to.getString("NickName"));
            store.list("topic_replies").add(reply);
            JSONObject result = Store.result(0, "回复成功");
            JSONArray data = new JSONArray();
            data.add(reply);
            result.put("Data", data);
            return result;
        });
        server.route("Method/Post.aspx#PraiseTopic", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            String userId = params.get("UserId");
            if (store.find("users", "UserId", userId) == null) {
                return Store.result(1, "请先登录");
            }
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            for (Object entry : store.list("topic_praises")) {
                JSONObject praise = (JSONObject) entry;
                if (same(praise.get("TopicId"), topic.get("TopicId")) && same(praise.get("UserId"), userId)) {
                    return Store.result(1, "您已经赞过了");
                }
            }
            JSONObject praise = new JSONObject(true);
            praise.put("TopicId", topic.get("TopicId"));
            praise.put("UserId", userId);
            store.list("topic_praises").add(praise);
            topic.put("Good", topic.getIntValue("Good") + 1);
            return Store.result(0, "点赞成功");
        });
        server.route("Method/Post.aspx#ReportTopic", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            String content = params.get("vContent");
            if (store.find("users", "UserId", params.get("UserId")) == null) {
                return Store.result(1, "请先登录");
            }
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            if (content == null || content.trim().isEmpty()) {
                return Store.result(1, "请填写举报内容");
            }
            JSONObject report = new JSONObject(true);
            report.put("ReportId", nextId(store, "topic_reports", "ReportId", 1));
            report.put("TopicId", topic.get("TopicId"));
            report.put("SessionId", topic.getString("SessionId"));
            report.put("UserId", params.get("UserId"));
            report.put("Content", content);
            report.put("PostDate", now());
            report.put("Handled", false);
            store.list("topic_reports").add(report);
            // 110: a report waits for a moderator.
            topic.put("Status", 110);
            topic.put("StatusText", "举报处理中");
            return Store.result(0, "举报成功，等待版主处理");
        });
        server.route("Method/Post.aspx#RewardTopic", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            int amount = Store.number(params, "Amount", 0);
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            if (user.getIntValue("Level") < REWARD_LEVEL) {
                return Store.result(1, "您的等级太低，不能进行打赏");
            }
            if (same(topic.get("UserId"), user.get("UserId"))) {
                return Store.result(1, "不能打赏自己的帖子");
            }
            if (amount <= 0) {
                return Store.result(1, "请选择打赏金额");
            }
            if (user.getIntValue("Gold") < amount) {
                return Store.result(1, "金币不足");
            }
            user.put("Gold", user.getIntValue("Gold") - amount);
            JSONObject author = store.find("users", "UserId", topic.get("UserId"));
            if (author != null) {
                author.put("Gold", author.getIntValue("Gold") + amount);
            }
            JSONObject reward = new JSONObject(true);
            reward.put("TopicId", topic.get("TopicId"));
            reward.put("UserId", user.getString("UserId"));
            reward.put("Nickname", user.getString("NickName"));
            reward.put("Avatar", user.getString("Avatar"));
            reward.put("HonorName", user.getString("HonorName"));
            reward.put("Amount", amount);
            reward.put("Explain", params.getOrDefault("Explain", ""));
            reward.put("PostDate", now());
            store.list("topic_rewards").add(reward);
            topic.put("RewardTotal", topic.getIntValue("RewardTotal") + amount);
            return Store.result(0, "打赏成功");
        });
        server.route("Method/Post.aspx#SignSession", (params, store) -> {
            String userId = params.get("UserId");
            String sessionId = params.get("SessionId");
            if (store.find("users", "UserId", userId) == null) {
                return Store.result(1, "请先登录");
            }
            if (store.find("boards", "SessionId", sessionId) == null) {
                return Store.result(404, "版块不存在");
            }
            if (signed(store, sessionId, userId)) {
                return Store.result(1, "今天已经签到过了");
            }
            JSONObject sign = new JSONObject(true);
            sign.put("SessionId", sessionId);
            sign.put("UserId", userId);
            sign.put("Date", today());
            store.list("session_signs").add(sign);
            return Store.result(0, "签到成功");
        });

        // Moderators' tools.
        server.route("Method/Post.aspx#DelTopic", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            String userId = params.get("UserId");
            boolean own = same(topic.get("UserId"), userId);
            if (!own && !moderator(store, topic.getString("SessionId"), userId)) {
                return Store.result(1, "没有权限");
            }
            store.list("topics").remove(topic);
            if (!own) {
                log(store, topic.getString("SessionId"), userId, 1, store.find("users", "UserId", topic.get("UserId")),
                        "删除帖子：" + topic.getString("Title"));
            }
            return Store.result(0, "删除成功");
        });
        // A moderator's deletion of a topic breaking the rules: Num gold and experience taken
        // from its author, Remarks the reason.
        server.route("Method/Post.aspx#DelViolateTopic", (params, store) -> {
            JSONObject topic = store.find("topics", "TopicId", params.get("TopicId"));
            String userId = params.get("UserId");
            if (topic == null) {
                return Store.result(404, "帖子不存在或已被删除");
            }
            if (!moderator(store, topic.getString("SessionId"), userId)) {
                return Store.result(1, "没有权限");
            }
            int num = Math.max(Store.number(params, "Num", 0), 0);
            JSONObject author = store.find("users", "UserId", topic.get("UserId"));
            if (author != null && num > 0) {
                author.put("Gold", Math.max(author.getIntValue("Gold") - num, 0));
                author.put("Exp", Math.max(author.getIntValue("Exp") - num, 0));
            }
            store.list("topics").remove(topic);
            log(store, topic.getString("SessionId"), userId, 1, author,
                    "删除帖子：" + topic.getString("Title") + "（" + params.getOrDefault("Remarks", "") + "）");
            return Store.result(0, "删除成功");
        });
        // The report waiting on a topic, for its board's moderators.
        server.route("BBS/ReportInfor.aspx", (params, store) -> {
            for (Object entry : store.list("topic_reports")) {
                JSONObject report = (JSONObject) entry;
                if (same(report.get("TopicId"), params.get("TopicId")) && !report.getBooleanValue("Handled")) {
                    JSONObject reporter = store.find("users", "UserId", report.get("UserId"));
                    JSONObject result = Store.result(0, "ok");
                    result.put("Id", report.get("ReportId"));
                    result.put("UserId", report.get("UserId"));
                    result.put("NickName", reporter == null ? "" : reporter.getString("NickName"));
                    result.put("Avatar", reporter == null ? "" : reporter.getString("Avatar"));
                    result.put("vContent", report.getString("Content"));
                    result.put("PostDate", report.getString("PostDate"));
                    return result;
                }
            }
            return Store.result(404, "没有待处理的举报");
        });
        // A moderator's decision on a report (Id): Status 1 upholds it (the topic is marked as
        // breaking the rules), 2 refuses it (the topic is published again).
        server.route("Method/Post.aspx#HandleReport", (params, store) -> {
            JSONObject report = store.find("topic_reports", "ReportId", params.get("Id"));
            String userId = params.get("UserId");
            if (report == null || report.getBooleanValue("Handled")) {
                return Store.result(404, "举报不存在或已处理");
            }
            if (!moderator(store, report.getString("SessionId"), userId)) {
                return Store.result(1, "没有权限");
            }
            boolean upheld = "1".equals(params.get("Status"));
            report.put("Handled", true);
            report.put("Status", upheld ? 1 : 2);
            JSONObject topic = store.find("topics", "TopicId", report.get("TopicId"));
            if (topic != null) {
                topic.put("Status", upheld ? 120 : 1);
                topic.put("StatusText", upheld ? "违规" : "");
            }
            log(store, report.getString("SessionId"), userId, 0,
                    topic == null ? null : store.find("users", "UserId", topic.get("UserId")),
                    (upheld ? "举报属实：" : "驳回举报：") + (topic == null ? "" : topic.getString("Title")));
            return Store.result(0, "处理成功");
        });
        server.route("Method/Post.aspx#LockUser", (params, store) -> {
            String sessionId = params.get("SessionId");
            String userId = params.get("UserId");
            JSONObject target = store.find("users", "UserId", params.get("LockUserId"));
            if (!moderator(store, sessionId, userId)) {
                return Store.result(1, "没有权限");
            }
            if (target == null) {
                return Store.result(404, "用户不存在");
            }
            boolean topic = "1".equals(params.get("Topic"));
            boolean speak = "1".equals(params.get("Speak"));
            if (!topic && !speak) {
                return Store.result(1, "请选择禁止发帖或禁止评论");
            }
            int days = Store.number(params, "LockDays", 1);
            for (String type : new String[]{"Topic", "Speak"}) {
                if ("Topic".equals(type) ? !topic : !speak) {
                    continue;
                }
                store.list("session_bans").removeIf(entry -> same(((JSONObject) entry).get("SessionId"), sessionId)
                        && same(((JSONObject) entry).get("UserId"), target.get("UserId"))
                        && type.equals(((JSONObject) entry).getString("Type")));
                JSONObject ban = author(target);
                ban.put("SessionId", sessionId);
                ban.put("Type", type);
                ban.put("LockDays", days);
                ban.put("Remarks", params.getOrDefault("Remarks", ""));
                ban.put("PostDate", now());
                ban.put("TypeId", "Topic".equals(type) ? "20" : "22");
                ban.put("ExpireDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() + days * 86_400_000L)));
                store.list("session_bans").add(ban);
            }
            log(store, sessionId, userId, topic ? 20 : 22, target, "封禁" + days + "天：" + params.getOrDefault("Remarks", ""));
            return Store.result(0, "操作成功");
        });
        server.route("Method/Post.aspx#ReleaseTopic", (params, store) -> release(params, store, "Topic"));
        server.route("Method/Post.aspx#ReleaseSpeak", (params, store) -> release(params, store, "Speak"));
        server.route("BBS/LockBBsUser.aspx", (params, store) -> {
            String type = "LockSpeak".equals(params.get("Type")) ? "Speak" : "Topic";
            JSONArray bans = new JSONArray();
            for (Object entry : store.list("session_bans")) {
                JSONObject ban = (JSONObject) entry;
                if (same(ban.get("SessionId"), params.get("SessionId")) && type.equals(ban.getString("Type"))) {
                    bans.add(0, ban);
                }
            }
            return Store.paged(bans, Store.page(params, "Page"), TOPIC_PAGE_SIZE);
        });
        server.route("BBS/BBsAdminLog.aspx", (params, store) -> {
            JSONArray logs = new JSONArray();
            for (Object entry : store.list("admin_logs")) {
                if (same(((JSONObject) entry).get("SessionId"), params.get("SessionId"))) {
                    logs.add(0, entry);
                }
            }
            return Store.paged(logs, Store.page(params, "Page"), TOPIC_PAGE_SIZE);
        });
        server.route("Method/Post.aspx#EditExplain", (params, store) -> {
            String sessionId = params.get("SessionId");
            String userId = params.get("UserId");
            if (!moderator(store, sessionId, userId)) {
                return Store.result(1, "没有权限");
            }
            details(store, sessionId).put("Content", params.getOrDefault("Explain", ""));
            log(store, sessionId, userId, 6, null, "修改版规");
            return Store.result(0, "修改成功");
        });
    }

    private static JSONObject sessionDetail(Map<String, String> params, Store store) {
        String sessionId = params.get("SessionId");
        JSONObject board = store.find("boards", "SessionId", sessionId);
        if (board == null) {
            return Store.result(404, "版块不存在");
        }
        String userId = params.get("UserId");
        JSONObject result = Store.result(0, "ok");
        result.putAll(board);
        result.put("Description", "");
        result.put("Content", "");
        result.put("Emotion", "");
        result.putAll(details(store, sessionId));
        int topics = 0;
        int comments = 0;
        for (Object entry : store.list("topics")) {
            JSONObject topic = (JSONObject) entry;
            if (same(topic.get("SessionId"), sessionId)) {
                topics++;
                comments += topic.getIntValue("ReCount");
            }
        }
        int follows = 0;
        boolean followed = false;
        for (Object entry : store.list("follows")) {
            JSONObject follow = (JSONObject) entry;
            if ("4".equals(follow.getString("fType")) && same(follow.get("AppId"), sessionId)) {
                follows++;
                followed |= same(follow.get("UserId"), userId);
            }
        }
        JSONArray masters = new JSONArray();
        for (Object entry : store.list("users")) {
            JSONObject user = (JSONObject) entry;
            if (moderator(store, sessionId, user.getString("UserId"))) {
                masters.add(author(user));
            }
        }
        result.put("TopicNum", topics);
        result.put("FollowNum", follows);
        result.put("ReNum", comments);
        result.put("hasFollow", followed);
        result.put("hasSigned", userId != null && signed(store, sessionId, userId));
        result.put("Masters", masters);
        return result;
    }

    /**
     * A board's topics (SessionId, 0 for all boards; by Emotion: "全部" all, "精华" essence, else that tag), a game's
     * (AppId), a user's (UserId) or those waiting for a moderator (Type=Handle: reported, or asking for essence), whose
     * title holds Key, pinned first, then by Sort: New (posted), Reply (last comment), Comment
     * (comments), Hot (reads).
     */
    static JSONObject topicList(Map<String, String> params, Store store) {
        String emotion = params.getOrDefault("Emotion", "");
        String words = params.get("Key");
        String sort = params.getOrDefault("Sort", "New");
        boolean handle = "Handle".equals(params.get("Type"));
        // SessionId 0: every board (the topic picker's "all" filter).
        boolean anyBoard = !params.containsKey("SessionId") || "0".equals(params.get("SessionId"));
        JSONArray topics = new JSONArray();
        for (Object entry : newestFirst(store.list("topics"))) {
            JSONObject topic = (JSONObject) entry;
            if (!anyBoard && !same(topic.get("SessionId"), params.get("SessionId"))
                    || params.containsKey("AppId") && !same(topic.get("AppId"), params.get("AppId"))
                    || params.containsKey("UserId") && !params.containsKey("SessionId") && !same(topic.get("UserId"), params.get("UserId"))
                    || handle && topic.getIntValue("Status") != 110 && topic.getIntValue("Status") != 25
                    || !Store.empty(words) && !topic.getString("Title").toLowerCase().contains(words.trim().toLowerCase())
                    || "精华".equals(emotion) && !"1".equals(topic.getString("isFine"))
                    || !emotion.isEmpty() && !"全部".equals(emotion) && !"精华".equals(emotion)
                    && !emotion.equals(topic.getString("Emotion"))) {
                continue;
            }
            topics.add(topic);
        }
        String key = "Reply".equals(sort) ? "ReplyDate" : "Comment".equals(sort) ? "ReCount" : "Hot".equals(sort) ? "Hits" : null;
        topics.sort((a, b) -> {
            JSONObject x = (JSONObject) a;
            JSONObject y = (JSONObject) b;
            int top = y.getIntValue("isTop") - x.getIntValue("isTop");
            if (top != 0 || key == null) {
                return top;
            }
            return "ReplyDate".equals(key) ? String.valueOf(y.get(key)).compareTo(String.valueOf(x.get(key)))
                    : y.getIntValue(key) - x.getIntValue(key);
        });
        return Store.paged(topics, Store.page(params, "Page"), TOPIC_PAGE_SIZE);
    }

    private static JSONObject saveTopic(Map<String, String> params, Store store, JSONObject topic) {
        JSONObject user = store.find("users", "UserId", params.get("UserId"));
        String sessionId = topic == null ? params.get("SessionId") : topic.getString("SessionId");
        JSONObject board = store.find("boards", "SessionId", sessionId);
        String title = params.get("Title");
        String content = params.get("Content");
        if (user == null) {
            return Store.result(1, "请先登录");
        }
        if (board == null) {
            return Store.result(404, "版块不存在");
        }
        if (banned(store, sessionId, user.getString("UserId"), "Topic")) {
            return Store.result(1, "您已被禁止发帖");
        }
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return Store.result(1, "标题和内容不能为空");
        }
        if (topic == null) {
            topic = author(user);
            topic.put("TopicId", nextId(store, "topics", "TopicId", 1000));
            topic.put("SessionId", board.get("SessionId"));
            topic.put("SessionName", board.getString("SessionName"));
            topic.put("SessionIcon", board.getString("SessionIcon"));
            topic.put("PostDate", now());
            topic.put("ReplyDate", now());
            topic.put("Hits", 0);
            topic.put("ReCount", 0);
            topic.put("Good", 0);
            topic.put("Diss", 0);
            topic.put("RewardTotal", 0);
            topic.put("isTop", "0");
            topic.put("isFine", "0");
            topic.put("Status", 1);
            if (params.containsKey("AppId")) {
                topic.put("AppId", params.get("AppId"));
            }
            store.list("topics").add(topic);
        }
        topic.put("Title", title.trim());
        topic.put("Content", content);
        topic.put("Emotion", params.getOrDefault("Emotion", ""));
        return Store.result(0, "发表成功");
    }

    private static JSONObject release(Map<String, String> params, Store store, String type) {
        String sessionId = params.get("SessionId");
        if (!moderator(store, sessionId, params.get("UserId"))) {
            return Store.result(1, "没有权限");
        }
        boolean removed = store.list("session_bans").removeIf(entry -> same(((JSONObject) entry).get("SessionId"), sessionId)
                && same(((JSONObject) entry).get("UserId"), params.get("LockUserId"))
                && type.equals(((JSONObject) entry).getString("Type")));
        if (!removed) {
            return Store.result(1, "该用户未被禁言");
        }
        log(store, sessionId, params.get("UserId"), "Topic".equals(type) ? 21 : 23,
                store.find("users", "UserId", params.get("LockUserId")), "解除封禁");
        return Store.result(0, "操作成功");
    }

    /** Whether the user moderates the board (the board is in the user's BBsAdmin). */
    static boolean moderator(Store store, String sessionId, String userId) {
        JSONObject user = store.find("users", "UserId", userId);
        JSONArray admin = user == null ? null : user.getJSONArray("BBsAdmin");
        for (Object entry : admin == null ? new JSONArray() : admin) {
            if (same(((JSONObject) entry).get("SessionId"), sessionId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean banned(Store store, String sessionId, String userId, String type) {
        String now = now();
        for (Object entry : store.list("session_bans")) {
            JSONObject ban = (JSONObject) entry;
            if (same(ban.get("SessionId"), sessionId) && same(ban.get("UserId"), userId)
                    && type.equals(ban.getString("Type")) && now.compareTo(ban.getString("ExpireDate")) < 0) {
                return true;
            }
        }
        return false;
    }

    static boolean signed(Store store, String sessionId, String userId) {
        for (Object entry : store.list("session_signs")) {
            JSONObject sign = (JSONObject) entry;
            if (same(sign.get("SessionId"), sessionId) && same(sign.get("UserId"), userId)
                    && today().equals(sign.getString("Date"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One line of the board's operation log: the moderator (AdminNickname), the user acted on
     * (UserId, Nickname), the action (TypeId, the app's moderator right code) and what it was.
     */
    static void log(Store store, String sessionId, String adminId, int typeId, JSONObject target, String content) {
        JSONObject admin = store.find("users", "UserId", adminId);
        JSONObject log = new JSONObject(true);
        log.put("SessionId", sessionId);
        log.put("AdminNickname", admin == null ? "" : admin.getString("NickName"));
        log.put("UserId", target == null ? "" : target.getString("UserId"));
        log.put("Nickname", target == null ? "" : target.getString("NickName"));
        log.put("TypeId", String.valueOf(typeId));
        log.put("Content", content);
        log.put("PostDate", now());
        store.list("admin_logs").add(log);
    }

    /** A board's own page fields, created empty when absent. */
    private static JSONObject details(Store store, String sessionId) {
        JSONObject all = store.object("board_details");
        JSONObject details = all.getJSONObject(sessionId);
        if (details == null) {
            details = new JSONObject(true);
            all.put(sessionId, details);
        }
        return details;
    }

    private static JSONArray replies(Store store, Object commentId) {
        JSONArray replies = new JSONArray();
        for (Object entry : store.list("topic_replies")) {
            if (same(((JSONObject) entry).get("CommentId"), commentId)) {
                replies.add(entry);
            }
        }
        return replies;
    }

    private static JSONArray newestFirst(JSONArray all) {
        JSONArray sorted = new JSONArray();
        sorted.addAll(all);
        sorted.sort((a, b) -> String.valueOf(((JSONObject) b).get("PostDate"))
                .compareTo(String.valueOf(((JSONObject) a).get("PostDate"))));
        return sorted;
    }

    /** The fields naming a post's author, as the app's rows read them. */
    private static JSONObject author(JSONObject user) {
        JSONObject row = new JSONObject(true);
        row.put("UserId", user.getString("UserId"));
        row.put("NickName", user.getString("NickName"));
        row.put("Avatar", user.getString("Avatar"));
        row.put("Level", user.getIntValue("Level"));
        row.put("UserGroup", user.getString("UserGroup"));
        row.put("HonorName", user.getString("HonorName"));
        return row;
    }

    private static long nextId(Store store, String list, String field, long first) {
        long max = first - 1;
        for (Object entry : store.list(list)) {
            max = Math.max(max, ((JSONObject) entry).getLongValue(field));
        }
        return max + 1;
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
