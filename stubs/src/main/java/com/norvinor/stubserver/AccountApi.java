/*
 * Registers handlers on a StubServer, each keyed by a page path and an act name after '#'. Each
 * handler reads the request's params, changes the shared Store in place, and answers with
 * Store.result's code and message, where 0 means success. Some calls depend on earlier ones:
 * getVerifyImg keeps the gap's X under the device Serial, VerifyImg marks that entry passed or
 * drops it on a miss, and SmsLogin needs the pass. SmsLogin and SendSmsCode keep one code per
 * phone, which BindPhoneNumber, ResetPassword, LogOff or smsLoginUser each use up once. Profile
 * edits, binds and unbinds find the account by UserId and write its fields directly.
 */
package com.norvinor.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The account's own calls beside login (UserApi): the slider image captcha (getVerifyImg /
 * VerifyImg, kept per device Serial in "captchas"), SMS codes the server makes and later checks
 * ("sms_codes"; nothing is really sent: a test reads the code from the store), login by SMS code,
 * binding a phone, QQ or WeChat, password change and reset, profile edits and deleting the account.
 */
final class AccountApi {

    /** Captcha picture and piece sizes, in image pixels. */
    static final int IMAGE_WIDTH = 300;
    static final int IMAGE_HEIGHT = 150;
    static final int PIECE = 50;
    /** How far (image pixels) the dropped piece may lie from the gap. */
    static final int TOLERANCE = 6;

    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(StubServer server) {
        server.route("Method/Post.aspx#getVerifyImg", (params, store) -> captcha(params.get("Serial"), store));
        server.route("Method/Post.aspx#VerifyImg", (params, store) -> {
            JSONObject captcha = store.object("captchas").getJSONObject(String.valueOf(params.get("Serial")));
            int x = Store.number(params, "X", -1000);
            if (captcha == null || Math.abs(x - captcha.getIntValue("X")) > TOLERANCE) {
                store.object("captchas").remove(String.valueOf(params.get("Serial")));
                return Store.result(1, "验证失败，请重试");
            }
            captcha.put("Passed", true);
            return Store.result(0, "验证成功");
        });
        // The code for an SMS login: only after this device passed the captcha (which stays passed
        // for a resend from the code screen until the next getVerifyImg), and only for a number an
        // account has.
        server.route("Method/Post.aspx#SmsLogin", (params, store) -> {
            JSONObject captcha = store.object("captchas").getJSONObject(String.valueOf(params.get("Serial")));
            if (captcha == null || !captcha.getBooleanValue("Passed")) {
                return Store.result(2, "请先完成图片验证");
            }
            String phone = params.get("PhoneNumber");
            if (store.find("users", "PhoneNumber", phone) == null) {
                return Store.result(1, "该手机号未绑定账号");
            }
            issueCode(store, phone);
            return Store.result(0, "短信发送成功");
        });
        // CheckExists 1: the number must be free (binding it); 0: an account must have it.
        server.route("Method/Post.aspx#SendSmsCode", (params, store) -> {
            String phone = params.get("PhoneNumber");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return Store.result(1, "手机号格式不正确");
            }
            boolean taken = store.find("users", "PhoneNumber", phone) != null;
            if ("1".equals(params.get("CheckExists")) && taken) {
                return Store.result(1, "该手机号已被其他账号绑定");
            }
            if ("0".equals(params.get("CheckExists")) && !taken) {
                return Store.result(1, "该手机号未绑定账号");
            }
            issueCode(store, phone);
            return Store.result(0, "短信发送成功");
        });
        // NewPhoneNumber set: bind it; empty: unbind PhoneNumber from the account.
        server.route("Method/Post.aspx#BindPhoneNumber", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            if (user == null) {
                return Store.result(1, "用户不存在");
            }
            String phone = params.get("PhoneNumber");
            if (!useCode(store, phone, params.get("VerifyCode"))) {
                return Store.result(1, "验证码错误");
            }
            String newPhone = params.get("NewPhoneNumber");
            if (newPhone != null && !newPhone.isEmpty()) {
                if (store.find("users", "PhoneNumber", newPhone) != null) {
                    return Store.result(1, "该手机号已被其他账号绑定");
                }
                user.put("PhoneNumber", newPhone);
            } else {
                if (!phone.equals(user.getString("PhoneNumber"))) {
                    return Store.result(1, "该手机号不是您绑定的手机号");
                }
                user.remove("PhoneNumber");
            }
            return Store.result(0, "ok");
        });
        server.route("Method/Post.aspx#EditPassword", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            if (user == null) {
                return Store.result(1, "用户不存在");
            }
            if (!String.valueOf(params.get("oldPassWord")).equals(user.getString("Password"))) {
                return Store.result(1, "旧密码错误");
            }
            return setPassword(user, params.get("PassWord"));
        });
        server.route("Method/Post.aspx#ResetPassword", (params, store) -> {
            String phone = params.get("PhoneNumber");
            JSONObject user = store.find("users", "PhoneNumber", phone);
            if (user == null) {
                return Store.result(1, "该手机号未绑定账号");
            }
            if (!useCode(store, phone, params.get("VerifyCode"))) {
                return Store.result(1, "验证码错误");
            }
            return setPassword(user, params.get("PassWord"));
        });
        // Deleting the account: its password and a code sent to its own phone.
        server.route("Method/Post.aspx#LogOff", (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            if (user == null) {
                return Store.result(1, "用户不存在");
            }
            if (!String.valueOf(params.get("Password")).equals(user.getString("Password"))) {
                return Store.result(1, "密码错误");
            }
            String phone = params.get("PhoneNumber");
            if (phone == null || !phone.equals(user.getString("PhoneNumber"))) {
                return Store.result(1, "该手机号不是您绑定的手机号");
            }
            if (!useCode(store, phone, params.get("VerifyCode"))) {
                return Store.result(1, "验证码错误");
            }
            store.list("users").remove(user);
            return Store.result(0, "账号已注销");
        });
        profileEdit(server, "EditUserNickName", "NickName");
        profileEdit(server, "EditUserGender", "Gender");
        profileEdit(server, "EditUserBirthday", "Birthday");
        profileEdit(server, "EditUserCity", "City");
        profileEdit(server, "EditUserName", "UserName");
        // A new avatar: the uploaded file, kept as the upload call keeps images.
        server.route("MarketHandle.aspx#editUserAvatar", (params, store) -> {
            JSONObject user = ShopApi.user(store, params.get("UserId"));
            if (user == null) {
                return Store.result(1, "请先登录");
            }
            if (Store.empty(params.get("Avatar"))) {
                return Store.result(1, "请选择图片");
            }
            user.put("Avatar", ModeratorApi.upload(store, params, "Avatar"));
            return Store.result(0, "ok");
        });
        // Attach a QQ (OpenId) or WeChat (WxOpenId) login: to the signed-in UserId, or to the
        // account whose UserName and PassWord are given (then answered as a login).
        server.route("MarketHandle.aspx#bindQQAccount", (params, store) -> {
            String field = params.get("OpenId") != null && !params.get("OpenId").isEmpty() ? "OpenId" : "WxOpenId";
            String openId = params.get(field);
            if (openId == null || openId.isEmpty()) {
                return Store.result(1, "授权信息缺失");
            }
            JSONObject user;
            if (params.containsKey("UserId")) {
                user = store.find("users", "UserId", params.get("UserId"));
            } else {
                user = store.find("users", "UserName", params.get("UserName"));
                if (user != null && !String.valueOf(params.get("PassWord")).equals(user.getString("Password"))) {
                    user = null;
                }
                if (user == null) {
                    return Store.result(2, "用户名或密码错误");
                }
            }
            if (user == null) {
                return Store.result(1, "用户不存在");
            }
            JSONObject other = store.find("users", field, openId);
            if (other != null && other != user) {
                return Store.result(1, "该账号已绑定其他用户");
            }
            user.put(field, openId);
            JSONObject result = Store.result(0, "绑定成功");
            result.putAll(UserApi.profile(user));
            result.put("Data", UserApi.profile(user));
            return result;
        });
        // WeChat's own profile call (api.weixin.qq.com, sent here like every request): the profile
        // WeChat keeps for the open id ("wechat_profiles", seed-account.json).
        server.route("sns/userinfo", (params, store) -> {
            JSONObject profile = store.find("wechat_profiles", "openid", params.get("openid"));
            if (profile == null || params.get("access_token") == null || params.get("access_token").isEmpty()) {
                JSONObject error = new JSONObject(true);
                error.put("errcode", 40003);
                error.put("errmsg", "invalid openid");
                return error;
            }
            return profile;
        });
        server.route("Method/Post.aspx#CancelBindQQ", (params, store) -> cancelBind(params, store, "OpenId"));
        server.route("Method/Post.aspx#CancelBindWX", (params, store) -> cancelBind(params, store, "WxOpenId"));
    }

    /**
     * The user an SMS login names (PhoneNumber and the code sent to it), or null when the code is
     * not the one issued; the code is used up.
     */
    static JSONObject smsLoginUser(Map<String, String> params, Store store) {
        String phone = params.get("PhoneNumber");
        if (!useCode(store, phone, params.get("VerifyCode"))) {
            return null;
        }
        return store.find("users", "PhoneNumber", phone);
    }

    private static void profileEdit(StubServer server, String act, String field) {
        server.route("Method/Post.aspx#" + act, (params, store) -> {
            JSONObject user = store.find("users", "UserId", params.get("UserId"));
            String value = params.get(field);
            if (user == null) {
                return Store.result(1, "用户不存在");
            }
            if (value == null || value.trim().isEmpty()) {
                return Store.result(1, "内容不能为空");
            }
            if ("UserName".equals(field)) {
                JSONObject other = store.find("users", "UserName", value);
                if (other != null && other != user) {
                    return Store.result(1, "用户名已存在");
                }
            }
            // Dates are kept the way the server hands them out (yyyy/MM/dd, as RegTime); the app
            // sends yyyy-MM-dd.
            user.put(field, "Birthday".equals(field) ? value.replace('-', '/') : value);
            return Store.result(0, "ok");
        });
    }

    private static JSONObject cancelBind(Map<String, String> params, Store store, String field) {
        JSONObject user = store.find("users", "UserId", params.get("UserId"));
        if (user == null) {
            return Store.result(1, "用户不存在");
        }
        user.remove(field);
        return Store.result(0, "ok");
    }

    private static JSONObject setPassword(JSONObject user, String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            return Store.result(1, "密码长度需在6-20位之内");
        }
        user.put("Password", password);
        return Store.result(0, "ok");
    }

    /** Makes a six-digit code for the phone, replacing any earlier one. */
    private static void issueCode(Store store, String phone) {
        JSONArray codes = store.list("sms_codes");
        codes.removeIf(entry -> phone.equals(((JSONObject) entry).getString("PhoneNumber")));
        JSONObject code = new JSONObject(true);
        code.put("PhoneNumber", phone);
        code.put("VerifyCode", String.format("%06d", RANDOM.nextInt(1000000)));
        codes.add(code);
    }

    /** True when the code is the one issued to the phone; it is then used up. */
    private static boolean useCode(Store store, String phone, String code) {
        for (Iterator<Object> it = store.list("sms_codes").iterator(); it.hasNext(); ) {
            JSONObject entry = (JSONObject) it.next();
            if (phone != null && phone.equals(entry.getString("PhoneNumber"))
                    && entry.getString("VerifyCode").equals(code)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * A new captcha for the device: a picture with a gap at a random place and the piece that
     * fills it (PNG, base64), and the gap's top Y; the gap's left X stays in the store.
     */
    private static JSONObject captcha(String serial, Store store) {
        if (serial == null || serial.isEmpty()) {
            return Store.result(1, "设备信息缺失");
        }
        int x = PIECE + RANDOM.nextInt(IMAGE_WIDTH - 2 * PIECE);
        int y = RANDOM.nextInt(IMAGE_HEIGHT - PIECE);
        BufferedImage picture = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x9FC5E8));
        g.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        g.setColor(new Color(0x555555));
        g.fillRect(x, y, PIECE, PIECE);
        g.dispose();
        BufferedImage piece = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_RGB);
        g = piece.createGraphics();
        g.setColor(new Color(0xF6B26B));
        g.fillRect(0, 0, PIECE, PIECE);
        g.dispose();
        JSONObject kept = new JSONObject(true);
        kept.put("X", x);
        kept.put("Y", y);
        kept.put("Passed", false);
        store.object("captchas").put(serial, kept);
        JSONObject result = Store.result(0, "ok");
        result.put("blockImage", png(piece));
        result.put("shadowImage", png(picture));
        result.put("Y", y);
        return result;
    }

    private static String png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
