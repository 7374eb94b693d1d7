package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Gifts, missions, gold and the shop. The operators' gift packs ("gifts", each with the codes
 * still to hand out under "Codes"), goods ("goods"), missions ("missions", TaskId 1 is the daily
 * sign-in) and the sign-in rewards ("sign_in") come from the seed; the server keeps each user's
 * gold (the "Gold" of "users"), claimed gifts ("user_gifts"), orders ("orders"), gold log
 * ("gold_log"), daily sign-ins ("sign_ins") and mission progress ("user_tasks").
 */
final class ShopApi {

    /** Rows per page of the gift, goods, order and gold lists. */
    private static final int PAGE_SIZE = 20;

    private ShopApi() {
    }

    static void register(StubServer server) {
        // Gift packs, searched by Key in the name; a game's (AppId) alone when it is given.
        server.route("Info/Gift.aspx", (params, store) -> {
            String key = params.get("Key");
            String appId = params.get("AppId");
            JSONArray gifts = new JSONArray();
            for (Object entry : store.list("gifts")) {
                JSONObject gift = (JSONObject) entry;
                if ((key == null || key.trim().isEmpty() || gift.getString("Name").contains(key.trim()))
                        && (Store.empty(appId) || ForumApi.same(gift.get("AppId"), appId.trim()))) {
                    gifts.add(shown(gift, null));
                }
            }
            return Store.paged(gifts, Store.page(params, "Page"), PAGE_SIZE);
        });
        // The gifts a user has claimed, newest first, each with its code.
        server.route("User/MyGift.aspx", (params, store) -> {
            if (user(store, params.get("UserId")) == null) {
                return Store.result(1, "请先登录");
            }
            JSONArray mine = new JSONArray();
            JSONArray claimed = store.list("user_gifts");
            for (int i = claimed.size() - 1; i >= 0; i--) {
                JSONObject claim = claimed.getJSONObject(i);
                JSONObject gift = store.find("gifts", "GiftId", claim.get("GiftId"));
                if (claim.getString("UserId").equals(params.get("UserId")) && gift != null) {
                    mine.add(shown(gift, claim.getString("GiftCode")));
                }
            }
            return Store.paged(mine, Store.page(params, "Page"), PAGE_SIZE);
        });
        // Claim check: Code 0 lets the app ask for the code at once.
        server.route("Method/Get.aspx#getGiftCodeMessage", (params, store) -> {
            JSONObject refusal = claimRefusal(params, store);
            return refusal != null ? refusal : Store.result(0, "可以领取");
        });
        // Hands out the next code of the gift to the user; the Message is the code.
        server.route("Method/Get.aspx#getGiftCode", (params, store) -> {
            JSONObject refusal = claimRefusal(params, store);
            if (refusal != null) {
                return refusal;
            }
            JSONObject gift = store.find("gifts", "GiftId", params.get("GiftId"));
            JSONArray codes = gift.getJSONArray("Codes");
            String code = codes.getString(0);
            codes.remove(0);
            gift.put("Surplus", gift.getIntValue("Surplus") - 1);
            JSONObject claim = new JSONObject(true);
            claim.put("UserId", params.get("UserId"));
            claim.put("GiftId", gift.getIntValue("GiftId"));
            claim.put("GiftCode", code);
            claim.put("PostDate", now());
            store.list("user_gifts").add(claim);
            return Store.result(0, code);
        });

        // The missions of today with the user's progress, and the week's sign-in rewards (no Act;
        // an Act with no route of its own is refused).
        server.route("User/MyTask.aspx", (params, store) -> {
            if (!Store.empty(params.get("Act"))) {
                return Store.result(1, "没有该任务");
            }
            JSONObject user = user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            JSONObject progress = progress(store, user);
            JSONArray missions = new JSONArray();
            for (Object entry : store.list("missions")) {
                JSONObject mission = (JSONObject) entry;
                JSONObject row = new JSONObject(true);
                row.putAll(mission);
                row.remove("Act");
                int done = progress.getIntValue(mission.getString("TaskNo"));
                row.put("CompleteNum", Math.min(done, mission.getIntValue("TotalNum")));
                row.put("isReward", progress.getJSONArray("rewarded").contains(mission.getIntValue("TaskNo")));
                missions.add(row);
            }
            JSONObject signIn = store.object("sign_in");
            JSONObject result = Store.result(0, "ok");
            result.put("Data", missions);
            result.put("SignInReward", signIn.getJSONArray("Gold"));
            result.put("SignInEXP", signIn.getJSONArray("Exp"));
            result.put("Signed", signed(store, user));
            return result;
        });
        // Daily sign-in: once a day; the reward grows with the days signed in a row (a week).
        server.route("User/MyTask.aspx#DailyLogin", (params, store) -> {
            JSONObject user = user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            JSONObject record = store.object("sign_ins").getJSONObject(user.getString("UserId"));
            if (record != null && ForumApi.today().equals(record.getString("Date"))) {
                return Store.result(2, "今日已签到");
            }
            int days = signed(store, user);
            JSONObject signIn = store.object("sign_in");
            int gold = signIn.getJSONArray("Gold").getIntValue(days);
            int exp = signIn.getJSONArray("Exp").getIntValue(days);
            JSONObject next = new JSONObject(true);
            next.put("Date", ForumApi.today());
            next.put("Days", days + 1);
            store.object("sign_ins").put(user.getString("UserId"), next);
            JSONObject progress = progress(store, user);
            progress.put("1", 1);
            progress.getJSONArray("rewarded").add(1);
            reward(store, user, gold, exp, "每日签到");
            JSONObject result = Store.result(0, "签到成功");
            result.put("RewardGold", String.valueOf(gold));
            result.put("RewardExp", String.valueOf(exp));
            return result;
        });
        // A mission done elsewhere in the app (searching, sharing, a finished download): one more
        // step of today's count.
        for (String act : new String[]{"DailySearchGame", "DailyShare", "DailyDown"}) {
            server.route("User/MyTask.aspx#" + act, (params, store) -> {
                JSONObject user = user(store, params.get("UserId"));
                if (user == null) {
                    return Store.result(1, "请先登录");
                }
                JSONObject mission = store.find("missions", "Act", act);
                if (mission == null) {
                    return Store.result(1, "没有该任务");
                }
                JSONObject progress = progress(store, user);
                String taskNo = mission.getString("TaskNo");
                progress.put(taskNo, progress.getIntValue(taskNo) + 1);
                return Store.result(0, "ok");
            });
        }
        // Claims a finished mission's reward, once.
        server.route("User/MyTask.aspx#ReceiveAward", (params, store) -> {
            JSONObject user = user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            JSONObject mission = store.find("missions", "TaskNo", params.get("TaskNo"));
            if (mission == null) {
                return Store.result(1, "没有该任务");
            }
            JSONObject progress = progress(store, user);
            int taskNo = mission.getIntValue("TaskNo");
            if (progress.getJSONArray("rewarded").contains(taskNo)) {
                return Store.result(2, "奖励已领取");
            }
            if (progress.getIntValue(String.valueOf(taskNo)) < mission.getIntValue("TotalNum")) {
                return Store.result(3, "任务还未完成");
            }
            progress.getJSONArray("rewarded").add(taskNo);
            int gold = amount(mission.getString("TaskReward"), "Gold");
            int exp = amount(mission.getString("TaskReward"), "Exp");
            reward(store, user, gold, exp, mission.getString("TaskNum"));
            JSONObject result = Store.result(0, "领取成功");
            result.put("RewardGold", String.valueOf(gold));
            result.put("RewardExp", String.valueOf(exp));
            return result;
        });
        // The user's gold log, newest first.
        server.route("User/GoldLog.aspx", (params, store) ->
                Store.paged(mine(store, "gold_log", params.get("userid")), Store.page(params, "page"), PAGE_SIZE));

        // The goods of the gold shop.
        server.route("Store/GoodsList.aspx", (params, store) ->
                Store.paged(store.list("goods"), Store.page(params, "page"), PAGE_SIZE));
        // Buys goods with gold: on sale, in stock, a memo where the goods ask one, and enough gold.
        server.route("Method/Post.aspx#BuyGoods", (params, store) -> {
            JSONObject user = user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            JSONObject goods = store.find("goods", "GoodId", params.get("GoodId"));
            if (goods == null) {
                return Store.result(2, "商品不存在");
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            String start = goods.getString("StartTime");
            String end = goods.getString("EndTime");
            if (start != null && start.compareTo(now) > 0 || end != null && end.compareTo(now) < 0) {
                return Store.result(3, "商品不在兑换时间内");
            }
            if (goods.getIntValue("OnSaleNum") <= 0) {
                return Store.result(4, "商品已售罄");
            }
            String memo = params.get("CustomMemo");
            if (!Store.empty(goods.getString("Memo")) && Store.empty(memo)) {
                return Store.result(5, "请填写备注信息");
            }
            int price = goods.getIntValue("DiscountPrice");
            if (user.getIntValue("Gold") < price) {
                return Store.result(6, "金币不足");
            }
            goods.put("OnSaleNum", goods.getIntValue("OnSaleNum") - 1);
            goods.put("SoldNum", goods.getIntValue("SoldNum") + 1);
            reward(store, user, -price, 0, "兑换" + goods.getString("Title"));
            JSONObject order = new JSONObject(true);
            order.put("OrderId", store.count("order_id"));
            order.put("UserId", user.getString("UserId"));
            order.put("GoodId", goods.getIntValue("GoodId"));
            order.put("Title", goods.getString("Title"));
            order.put("Icon", goods.getString("Icon"));
            order.put("GoldPrice", price);
            order.put("PostDate", now());
            order.put("Status", 0);
            order.put("StatusDetail", "待发货");
            order.put("CustomMemo", memo == null ? "" : memo);
            order.put("AdminMemo", "");
            store.list("orders").add(order);
            return Store.result(0, "兑换成功");
        });
        // The user's orders, newest first.
        server.route("Store/OrdersList.aspx", (params, store) ->
                Store.paged(mine(store, "orders", params.get("UserId")), Store.page(params, "page"), PAGE_SIZE));
    }

    /** Why the user can't claim the gift now, or null when the user can. */
    private static JSONObject claimRefusal(Map<String, String> params, Store store) {
        if (user(store, params.get("UserId")) == null) {
            return Store.result(3, "请先登录");
        }
        JSONObject gift = store.find("gifts", "GiftId", params.get("GiftId"));
        if (gift == null) {
            return Store.result(4, "礼包不存在");
        }
        for (Object entry : store.list("user_gifts")) {
            JSONObject claim = (JSONObject) entry;
            if (claim.getString("UserId").equals(params.get("UserId")) && claim.getString("GiftId").equals(gift.getString("GiftId"))) {
                return Store.result(2, "您已领取过该礼包，兑换码:" + claim.getString("GiftCode"));
            }
        }
        JSONArray codes = gift.getJSONArray("Codes");
        if (gift.getIntValue("Surplus") <= 0 || codes == null || codes.isEmpty()) {
            return Store.result(5, "礼包已被领完！");
        }
        return null;
    }

    /** A gift as the app reads it: the seed's fields less the codes, with the user's own code. */
    private static JSONObject shown(JSONObject gift, String code) {
        JSONObject shown = new JSONObject(true);
        shown.putAll(gift);
        shown.remove("Codes");
        shown.put("GiftCode", code == null ? "" : code);
        return shown;
    }

    /** Adds gold and experience to the user (negative gold spends it) and logs the gold. */
    static void reward(Store store, JSONObject user, int gold, int exp, String explain) {
        user.put("Gold", user.getIntValue("Gold") + gold);
        user.put("Exp", user.getIntValue("Exp") + exp);
        if (gold != 0) {
            JSONObject log = new JSONObject(true);
            log.put("UserId", user.getString("UserId"));
            log.put("Amount", gold);
            log.put("Explain", explain);
            log.put("PostDate", now());
            store.list("gold_log").add(log);
        }
    }

    /** Days signed in a row before today (0 after a missed day or a full week). */
    private static int signed(Store store, JSONObject user) {
        JSONObject record = store.object("sign_ins").getJSONObject(user.getString("UserId"));
        if (record == null) {
            return 0;
        }
        int days = record.getIntValue("Days");
        if (ForumApi.today().equals(record.getString("Date"))) {
            return days;
        }
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        return yesterday.equals(record.getString("Date")) ? days % store.object("sign_in").getJSONArray("Gold").size() : 0;
    }

    /** Today's mission counts of a user (by TaskNo) and the TaskNos already rewarded today. */
    private static JSONObject progress(Store store, JSONObject user) {
        String key = user.getString("UserId") + "|" + ForumApi.today();
        JSONObject progress = store.object("user_tasks").getJSONObject(key);
        if (progress == null) {
            progress = new JSONObject(true);
            progress.put("rewarded", new JSONArray());
            store.object("user_tasks").put(key, progress);
        }
        return progress;
    }

    /** The number in a reward text such as Gold{10}|Exp{20}, or 0. */
    private static int amount(String reward, String kind) {
        for (String part : reward == null ? new String[0] : reward.split("\\|")) {
            if (part.startsWith(kind + "{") && part.endsWith("}")) {
                return Integer.parseInt(part.substring(kind.length() + 1, part.length() - 1));
            }
        }
        return 0;
    }

    /** The entries of a list that belong to the user, newest first. */
    private static JSONArray mine(Store store, String list, String userId) {
        JSONArray mine = new JSONArray();
        JSONArray all = store.list(list);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString("UserId").equals(userId)) {
                mine.add(all.get(i));
            }
        }
        return mine;
    }

    static JSONObject user(Store store, String userId) {
        return userId == null || userId.isEmpty() ? null : store.find("users", "UserId", userId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
