package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Accounts ("users": UserId, UserName, Password, profile fields, BBsAdmin for a moderator's
 * boards): password login, sign-in by a QQ / WeChat open id bound to an account, and the profile.
 */
final class UserApi {

    private UserApi() {
    }

    static void register(StubServer server) {
        // Login by account (user name or phone number) and password, by a bound open id or by the SMS
        // code sent to PhoneNumber (AccountApi); Code 1
        // asks an unbound open id to bind an account first.
        server.route("User/Login.aspx", (params, store) -> {
            String account = params.get("UserName");
            JSONObject user;
            if (account != null && !account.isEmpty()) {
                user = store.find("users", "UserName", account);
                if (user == null) {
                    user = store.find("users", "PhoneNumber", account);
                }
                String password = params.get("PassWord");
                if (user == null || password == null || !password.equals(user.getString("Password"))) {
                    return Store.result(2, "用户名或密码错误");
                }
            } else if (params.containsKey("OpenId") || params.containsKey("WxOpenId")) {
                String field = params.containsKey("OpenId") ? "OpenId" : "WxOpenId";
                String openId = params.get(field);
                user = openId == null || openId.isEmpty() ? null : store.find("users", field, openId);
                if (user == null) {
                    return Store.result(1, "请先绑定账号");
                }
            } else if (params.containsKey("VerifyCode")) {
                user = AccountApi.smsLoginUser(params, store);
                if (user == null) {
                    return Store.result(2, "验证码错误或已失效");
                }
            } else {
                return Store.result(3, "请输入账号和密码");
            }
            user.put("LastLoginTime", ForumApi.now());
            JSONObject result = Store.result(0, "登录成功");
            result.putAll(profile(user));
            result.put("Data", profile(user));
            return result;
        });
        server.route("User/UserInfo.aspx", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            if (user == null) {
                return Store.result(1, "用户不存在");
            }
            JSONObject result = Store.result(0, "ok");
            result.putAll(profile(user));
            result.put("Data", profile(user));
            return result;
        });
    }

    /**
     * A user as the app reads it (UserEntity reads the Data block, its base class the same fields
     * at the top level): every stored field but the password and open ids.
     */
    static JSONObject profile(JSONObject user) {
        JSONObject profile = new JSONObject(true);
        profile.putAll(user);
        profile.remove("Password");
        profile.remove("OpenId");
        profile.remove("WxOpenId");
        profile.put("isBindQQ", user.containsKey("OpenId"));
        profile.put("isBindWX", user.containsKey("WxOpenId"));
        return profile;
    }
}
