package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The forum tab's board list: the operators' boards ("boards") with the counts of the topics
 * posted to them ("topics", by SessionId), whether the user signed in to each today
 * ("session_signs": SessionId, UserId, Date yyyy-MM-dd), and the most read topics.
 */
final class ForumListApi {

    /** Boards per page. */
    private static final int PAGE_SIZE = 20;
    /** Hot topics shown above the list. */
    private static final int HOT_TOPICS = 3;

    private ForumListApi() {
    }

    static void register(StubServer server) {
        server.route("BBS/SessionList.aspx", (params, store) -> {
            String userId = params.get("UserId");
            String today = ForumApi.today();
            JSONArray boards = new JSONArray();
            for (Object entry : store.list("boards")) {
                JSONObject board = (JSONObject) entry;
                String sessionId = board.getString("SessionId");
                int topics = 0;
                int todayTopics = 0;
                for (Object item : store.list("topics")) {
                    JSONObject topic = (JSONObject) item;
                    if (sessionId.equals(topic.getString("SessionId"))) {
                        topics++;
                        String posted = topic.getString("PostDate");
                        if (posted != null && posted.replace('/', '-').startsWith(today)) {
                            todayTopics++;
                        }
                    }
                }
                boolean signed = ForumApi.signed(store, sessionId, userId);
                JSONObject row = new JSONObject(true);
                row.putAll(board);
                row.put("TopicNum", topics);
                row.put("DayTopicNum", todayTopics);
                row.put("isSigned", signed);
                boards.add(row);
            }
            JSONObject result = Store.paged(boards, Store.page(params, "Page"), PAGE_SIZE);
            JSONArray hot = new JSONArray();
            hot.addAll(store.list("topics"));
            hot.sort((a, b) -> ((JSONObject) b).getIntValue("Hits") - ((JSONObject) a).getIntValue("Hits"));
            result.put("Topics", Store.page(hot, 1, HOT_TOPICS));
            return result;
        });
    }
}
