package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * The H5 games' calls: the H5 games of the catalogue ("h5_apps", listed with the other games), the
 * game token a logged-in user gets to enter one (Method/Get.aspx, Act=getH5Token), the game's page
 * (entergame/user/{token}/game/{gameId}/{device}: a small placeholder page that talks to the app's
 * "sdkcall" bridge) and the pay orders the page starts (Pay/StartPay.aspx). An order is checked
 * (token, price, signature) and stored unpaid: the pay stand-ins never pay it.
 */
final class WebGameApi {

    private WebGameApi() {
    }

    static void register(StubServer server) {
        server.store().list("apps").addAll(server.store().list("h5_apps"));

        // A token for one user and one H5 game; the user must have bound a phone (code 130).
        server.route("Method/Get.aspx#getH5Token", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (user.getString("PhoneNumber") == null || user.getString("PhoneNumber").isEmpty()) {
                return Store.result(130, "进入游戏前请先绑定手机号");
            }
            JSONObject game = store.find("h5_apps", "GameId", params.get("GameId"));
            if (game == null) {
                return Store.result(1, "该游戏不存在或已下架");
            }
            JSONObject token = new JSONObject(true);
            token.put("Token", "h5-" + store.count("h5_token_serial") + "-" + Long.toHexString(System.nanoTime()));
            token.put("UserId", user.getString("UserId"));
            token.put("GameId", game.getString("GameId"));
            store.list("h5_tokens").add(token);
            return Store.result(0, token.getString("Token"));
        });

        // The game's page: with a token issued for this game, the game and its shop; else the
        // page asks the app to close the game.
        server.route("entergame/*", (params, store) -> {
            String[] parts = params.get(StubServer.PATH).split("/");
            JSONObject token = parts.length >= 5 ? store.find("h5_tokens", "Token", parts[2]) : null;
            if (token == null || !token.getString("GameId").equals(parts[4])) {
                return page("", "<script>sdkcall.errCloseGame('登录已失效，请重新进入游戏');</script>");
            }
            JSONObject game = store.find("h5_apps", "GameId", token.getString("GameId"));
            StringBuilder shop = new StringBuilder();
            for (Object entry : store.list("h5_products")) {
                JSONObject product = (JSONObject) entry;
                if (!product.getString("GameId").equals(token.getString("GameId"))) {
                    continue;
                }
                JSONObject order = new JSONObject(true);
                order.put("GameId", token.getString("GameId"));
                order.put("Token", token.getString("Token"));
                order.put("User", token.getString("UserId"));
                order.put("Money", product.getString("Money"));
                order.put("ProductId", product.getString("ProductId"));
                order.put("ProductName", product.getString("ProductName"));
                order.put("RoleId", token.getString("UserId"));
                order.put("ServerId", "1");
                shop.append("<button onclick='sdkcall.Pay(JSON.stringify(").append(order.toJSONString())
                        .append("))'>").append(product.getString("ProductName")).append("</button>");
            }
            return page(game.getString("Title"), "<h1>" + game.getString("Title") + "</h1>" + shop
                    + "<script>function backfatherpage(){sdkcall.h5Goback();}</script>");
        });

        // A pay order: a game purchase (OrderType 0) needs the user's token for that game and the
        // product's price; a recharge (OrderType 1) a known user; WeChat orders need a signature.
        server.route("Pay/StartPay.aspx", (params, store) -> {
            String payType = DetailApi.text(params, "PayType");
            if (!"alipay".equals(payType) && !"weixin".equals(payType)) {
                return Store.result(1, "不支持的支付方式");
            }
            if ("weixin".equals(payType) && DetailApi.text(params, "Sign").isEmpty()) {
                return Store.result(1, "签名错误");
            }
            int money = Store.number(params, "Money", 0);
            if (money <= 0) {
                return Store.result(1, "支付金额错误");
            }
            if ("0".equals(DetailApi.text(params, "OrderType"))) {
                JSONObject token = store.find("h5_tokens", "Token", DetailApi.text(params, "Token"));
                if (token == null || !token.getString("UserId").equals(DetailApi.text(params, "UserId"))
                        || !token.getString("GameId").equals(DetailApi.text(params, "GameId"))) {
                    return Store.result(1, "登录已失效，请重新进入游戏");
                }
                JSONObject product = null;
                for (Object entry : store.list("h5_products")) {
                    JSONObject item = (JSONObject) entry;
                    if (item.getString("GameId").equals(token.getString("GameId"))
                            && item.getString("ProductId").equals(DetailApi.text(params, "ProductId"))) {
                        product = item;
                    }
                }
                if (product == null || product.getIntValue("Money") != money) {
                    return Store.result(1, "商品信息错误");
                }
            } else if (store.find("users", "UserId", DetailApi.text(params, "UserId")) == null) {
                return Store.result(1, "请先登录");
            }
            JSONObject order = new JSONObject(true);
            order.put("OrderId", "P" + (100000 + store.count("pay_order_serial")));
            order.put("UserId", DetailApi.text(params, "UserId"));
            order.put("GameId", DetailApi.text(params, "GameId"));
            order.put("ProductId", DetailApi.text(params, "ProductId"));
            order.put("Money", money);
            order.put("PayType", payType);
            order.put("Status", "unpaid");
            store.list("pay_orders").add(order);
            JSONObject result = Store.result(0, "ok");
            String orderInfo = "out_trade_no=" + order.getString("OrderId") + "&total_amount=" + money / 100.0
                    + "&subject=" + DetailApi.text(params, "ProductName");
            result.put("weixin".equals(payType) ? "WeixinParameter" : "AlipayParameter",
                    "weixin".equals(payType) ? "weixin://wap/pay?" + orderInfo : orderInfo);
            return result;
        });
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }
}
