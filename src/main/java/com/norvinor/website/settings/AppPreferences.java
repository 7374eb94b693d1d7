/*
 * Reads and writes the app's persisted settings and per-user records through the store returned by
 * BasePreferences.getPreferences(). Getters supply their own defaults, and most setters write one
 * key and call apply(). Login identity, device alias and serial go through AccountInfoManager
 * instead, and setUserIdentifier also binds or unbinds push via PushManager. Many keys are built
 * from a fixed prefix plus arguments (record version flags, notice counters, favourite lists,
 * moderator authority, emulator types), so a getter and its setter must build the same string. The
 * methods near the end give newer names to older records and share their keys.
 */
package com.norvinor.website.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.norvinor.core.manager.account.AccountInfoManager;
import com.norvinor.website.AppApplication;
import com.norvinor.website.data.entity.ModeratorAuthorityType;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.preferences.BasePreferences;

import java.util.Map;

/**
 * Holds only static members. Every call fetches the store again from
 * BasePreferences.getPreferences() rather than caching it, so there is no instance state to set up
 * before use.
 */
public class AppPreferences extends BasePreferences {
    /**
     * Start of every moderator authority key. setModeratorAuthority appends the identifier, an
     * underscore and the enum name. hasModeratorAuthority and clearModeratorAuthorities match keys
     * by this prefix alone, so no unrelated key may begin with it.
     */
    private static String moderatorAuthorityPrefix = "moderator_authority_";
    /**
     * Prefix for the per-id emulator type ints read and written by getEmuTypeById and
     * setEmuTypeById. These are separate from the single emu_type string key.
     */
    private static String emuTypePrefix = "EMU_TYPE_";
    /**
     * Prefix for per-terrace simulator strings; the terrace argument is appended as given, so a
     * terrace of x gives the key EMU_SIMULATOR_x.
     */
    private static String emuSimulatorPrefix = "EMU_SIMULATOR_";

    /**
     * apply() updates the in-memory store at once and writes to disk in the background, so
     * getUserAccount sees the new value immediately. Before the first call it yields "".
     */
    public static void setUserAccount(String account) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_account", account);
        editor.apply();
    }

    /**
     * Pairs with getUserAvatar through the user_avatar key, which reads "" when unset.
     */
    public static void setUserAvatar(String avatar) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_avatar", avatar);
        editor.apply();
    }

    /**
     * Pairs with getUserHonorName through user_honor_name, which reads "" when unset.
     */
    public static void setUserHonorName(String honorName) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_honor_name", honorName);
        editor.apply();
    }

    /**
     * Only forwards to setUserIdentifier, so it binds or unbinds push exactly as that method does.
     */
    @Deprecated
    public static void setUserIdentifierDeprecated(String userIdentifier) {
        setUserIdentifier(userIdentifier);
    }

    /**
     * The alias is kept by AccountInfoManager against the application context, not in this class's
     * shared store, so removePreference never reaches it.
     */
    public static void setDeviceAlias(String alias) {
        AccountInfoManager.setAlias(AppApplication.getmApplicationContext(),alias);
    }

    /**
     * 设置用户ID
     */
    public static void setUserIdentifier(String userIdentifier) {
        // Order matters here: on logout the push unbind reads getDeviceIdentifier() before the new
        // value is stored, so it still sees the identifier being logged out. Storing first would
        // change what the unbind reads.
        if (null == userIdentifier) {
            PushManager.unbindAccount(getDeviceIdentifier());
        } else {
            // Any non-null identifier, even an empty string, takes the bind path, although
            // isDeviceIdentifierInvalid later treats empty and "0" as logged out.
            PushManager.bindPushAccount(userIdentifier);
        }
        // Stored through AccountInfoManager, the same source that getDeviceIdentifier, and through
        // it getUserIdentifier, read back.
        AccountInfoManager.setIdentifier(AppApplication.getmApplicationContext(), userIdentifier);
    }

    /**
     * Pairs with getUserMobile on user_mobile, which reads "" when unset.
     */
    public static void setUserMobile(String userMobile) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_mobile", userMobile);
        editor.apply();
    }

    /**
     * Pairs with getUserNickName on user_nick_name, which reads "" when unset.
     */
    public static void setUserNickName(String nickName) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_nick_name", nickName);
        editor.apply();
    }

    /**
     * Yields "" until setMobileIp has stored a value under Mobile_Ip.
     */
    public static String getMobileIp() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("Mobile_Ip", "");
    }

    /**
     * The key depends on who is logged in: with identifier 42 it reads aiwu_mysubject_42, and
     * while logged out it reads plain aiwu_mysubject. setMySubject builds the key the same way, so
     * a subject saved under one login is not seen after switching to another.
     */
    public static String getMySubject() {
        String key = "aiwu_mysubject";
        if (!StringUtils.isEmpty(getUserIdentifier())) {
            key = key + "_" + getUserIdentifier();
        }
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString(key, null);
    }

    public static boolean isDisplayImage() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns false when the ndisplay_image key is absent.
        return preferences.getBoolean("ndisplay_image", false);

    }

    public static boolean isNewGame() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true, so the answer is true until setNewGame stores false.
        return preferences.getBoolean("new_game", true);

    }

    public static String getNewGameTime() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // When nothing is stored, the default is built on every call from the current clock
        // truncated to the hour. A call at 14:37 yields that day's date with 14:00. The default is
        // not saved, so it moves forward as time passes.
        return preferences.getString("new_game_time", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:00"));

    }

    /**
     * Decides from two AccountInfoManager flags and one stored switch. If the user toggled the
     * switch, it returns the opposite of no_notice_dialog. If not, but the download-online-game
     * flag is set, it returns false. If neither flag is set, it returns true. setNoNoticeDialog
     * always raises the toggle flag, so once it has run only the stored switch counts.
     */
    public static boolean shouldShowNoticeDialog() {
        // 检查是否是下载在线游戏
        boolean isDownloadOnlineGame = AccountInfoManager.getFlag(AppApplication.getmApplicationContext(),"is_notice_download_online_game" );
        // 检查无通知dialog是否被用户切换过
        boolean isNoNoticeDialogToggledByUser = AccountInfoManager.getFlag(AppApplication.getmApplicationContext(), "is_notice_toggle_by_user");
        // 判断是否需要显示通知dialog
        if (isNoNoticeDialogToggledByUser || isDownloadOnlineGame) {
            if (isNoNoticeDialogToggledByUser) {
                // no_notice_dialog defaults to true here, so a raised toggle flag without a stored
                // switch yields false. After setNoNoticeDialog(false), this yields true.
                return !BasePreferences.getPreferences().getBoolean("no_notice_dialog", true);
            }
            // Reached only when the online-game flag is set and the toggle flag is clear.
            return false;
        }

        return true;
    }

    public static long getNoticeAlertId() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns 0 when no alert id has been stored.
        return preferences.getLong("Notice_AlertId", 0);
    }

    public static int getNoticeAlertNum() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to 1 rather than 0 when unset.
        return preferences.getInt("Notice_AlertNum", 1);
    }

    public static int getNoticeIgnoreNum() {
        // Returns 0 until setNoticeIgnoreNum stores a count.
        return BasePreferences.getPreferences().getInt("notice_ignore_num", 0);
    }

    public static boolean isNotificationPermission() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setNotificationPermission writes the same key.
        return preferences.getBoolean("notification_permission", true);

    }

    public static boolean isPlayWifi() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setPlayWifi writes the same key.
        return preferences.getBoolean("play_wifi", true);

    }

    public static int getSdsPath() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // An int index that is 0 when unset; setSdsPath writes the same key without a range check.
        return preferences.getInt("sds_path", 0);
    }

    public static boolean isShengxinCloseInstalled() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns false until setShengxinCloseInstalled stores true.
        return preferences.getBoolean("shengxinclose_install", false);
    }

    public static boolean isShengxinInstalled() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getBoolean("shengxin_install", false);
    }

    public static boolean isShengxinStateInstalled() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getBoolean("shengxinstate_install", false);
    }

    public static boolean isEmotionShow() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns false until setEmotionShow stores true.
        return preferences.getBoolean("EMOTION_SHOW", false);
    }

    /**
     * Falls back to a fixed colour parsed from a hex literal in two cases: when the key is
     * missing, and when the read throws, for example a ClassCastException if the key holds a
     * non-int value. Either way callers get a usable colour int.
     */
    public static int getSkinColorValue() {
        int defalut = Color.parseColor("#ef6c8c");
        try {
            SharedPreferences preferences = BasePreferences.getPreferences();
            return preferences.getInt("aiwu_skin_color_value", defalut);
        } catch (Exception e) {

        }
        return defalut;

    }

    public static int getSkinColorValueCustom() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns 0 when no custom colour is stored, unlike getSkinColorValue, which has a
        // non-zero default.
        return preferences.getInt("aiwu_skin_color_value_custom", 0);

    }

    /**
     * The key is RECORD_VERSION with the boolean's text appended: true reads RECORD_VERSIONtrue
     * and false reads RECORD_VERSIONfalse, so the two kinds never share a slot. Returns 0 when
     * unset.
     */
    public static int getRecordVersion(boolean external) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getInt("RECORD_VERSION" + external, 0);
    }

    public static boolean isTestVersion() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns false until setTestVersion stores true.
        return preferences.getBoolean("test_version", false);
    }

    /**
     * Writes the same concatenated key as getRecordVersion and stores the int as given. For
     * example, setRecordVersion(true, 120) followed by getRecordVersion(true) yields 120.
     */
    public static void setRecordVersion(boolean external, int gameId) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("RECORD_VERSION" + external, gameId);
        editor.apply();
    }

    public static String getTopicHistoryRecord() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns "" when nothing is stored, so callers need not check for null.
        return preferences.getString("topic_history_record", "");
    }

    /**
     * Stored under app_update, which isAppUpdate reads with default true.
     */
    public static void setAppUpdate(boolean FavUpdate) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("app_update", FavUpdate);
        editor.apply();
    }

    public static String getUserAccount() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("user_account", "");
    }

    /**
     * isAutoInstallRemind reads this key with default true, so writing false is the only way to
     * turn the remind off.
     */
    public static void setAutoInstallRemind(boolean autoInstallRemind) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("auto_installremind", autoInstallRemind);
        editor.apply();
    }

    public static String getUserAvatar() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("user_avatar", "");
    }

    /**
     * Stored as given, with no range check; getSdsPath reads 0 when unset.
     */
    public static void setSdsPath(int SdsPath) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("sds_path", SdsPath);
        editor.apply();
    }

    public static String getUserHonorName() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("user_honor_name", "");
    }

    /**
     * When unset, returns a fixed package name string rather than an empty one, so callers always
     * get a filter value.
     */
    public static String getAppUpdateFilter() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("app_update_filter", "com.tencent.mobileqq");
    }

    /**
     * 获取用户ID，兼容老版本
     */
    @Deprecated
    public static String getUserIdentifier() {
        // Returns the device identifier from AccountInfoManager, so every key built from
        // getUserIdentifier, such as the aiwu_mysubject key, follows the logged-in identity.
        return getDeviceIdentifier();
    }

    /**
     * isDefaultNoVolume reads this key with default true.
     */
    public static void setDefaultNoVolume(boolean NoVolume) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("default_no_volume", NoVolume);
        editor.apply();
    }

    /**
     * Constant true; no stored value is consulted.
     */
    public static boolean isSupported() {
        return true;
    }

    public static String getDeviceSerial() {
        // Read through AccountInfoManager rather than the shared store, so no key of this class
        // holds it.
        return AccountInfoManager.getSerial(AppApplication.getmApplicationContext());

    }


    /**
     * isDelApk reads this key with default true.
     */
    public static void setDelApk(boolean delApk) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("del_apk", delApk);
        editor.apply();
    }

    /**
     * 获取登录设备ID
     */
    public static String getDeviceIdentifier() {
        // The login checks here all start from this value: isDeviceIdentifierInvalid, and through
        // it getUserGold, hasModeratorAuthority and getModeratorAuthority.
        return AccountInfoManager.getIdentifier(AppApplication.getmApplicationContext());
    }

    /**
     * isDownloadRetry reads this key with default true.
     */
    public static void setDownloadRetry(boolean download_retry) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("download_retry", download_retry);
        editor.apply();
    }

    public static String getUserMobile() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("user_mobile", "");
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException. In that case the
     * bad entry is removed so later reads succeed, and 0 is returned, the same as for a missing
     * key.
     */
    public static long getCommentColdTime() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        try {
            return preferences.getLong("Comment_ColdTime", 0);

        } catch (Exception ex) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("Comment_ColdTime");
            editor.apply();
        }
        return 0;
    }

    public static String getUserNickName() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("user_nick_name", "");
    }

    /**
     * isFullScreen reads the IS_FULL key with default false.
     */
    public static void setFullScreen(boolean fullScreen) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("IS_FULL", fullScreen);
        editor.apply();
    }


    public static String getVideoHost() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns a fixed default host string until setVideoHost stores another.
        return preferences.getString("video_host", "https://video.mediahost.example");
    }

    /**
     * isJingmoInstalled reads this key with default false.
     */
    public static void setJingmoInstalled(boolean jingmo_install) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("jingmo_install", jingmo_install);
        editor.apply();
    }


    public static boolean isWifiRemind() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setWifiRemind writes the same key.
        return preferences.getBoolean("wifi_remind", true);

    }

    /**
     * isNeverOpenJingMo reads the NeverOpenJingMo key with default false.
     */
    public static void setNeverOpenJingMo(boolean neverOpenJingMo) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("NeverOpenJingMo", neverOpenJingMo);
        editor.apply();
    }

    public static boolean isWifiAutoPlay() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to false; setWifiAutoPlay writes the same key.
        return preferences.getBoolean("wifi_auto_play", false);

    }

    public static void setNewGame(boolean newGame) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("new_game", newGame);
        editor.apply();
    }

    /**
     * Returns true if any stored key starts with the moderator prefix, whichever identifier it was
     * saved for, so an authority saved under one account counts here until
     * clearModeratorAuthorities runs. Returns false while the device identifier is null, empty or
     * "0".
     */
    public static Boolean hasModeratorAuthority() {
        if (isDeviceIdentifierInvalid()) {
            return false;
        }

        // getAll() returns every entry of the store, so the scan grows with the total number of
        // keys, not only the authority keys.
        Map<String, ?> map = BasePreferences.getPreferences().getAll();
        if (map == null || map.size() == 0) {
            return false;
        }

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            boolean authorityFind = entry.getKey().startsWith(moderatorAuthorityPrefix);
            if (authorityFind)
                return true;
        }

        return false;
    }

    /**
     * Raises the toggle flag before writing the switch, which moves shouldShowNoticeDialog onto
     * the user's choice. Every call here passes true to setFlag, so once raised the flag stays
     * set.
     */
    public static void setNoNoticeDialog(boolean noNoticeDialog) {
        // 被用户切换过
        AccountInfoManager.setFlag(AppApplication.getmApplicationContext(), "is_notice_toggle_by_user", true);

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("no_notice_dialog", noNoticeDialog);
        editor.apply();
    }


    public static boolean isAntiKill() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setAntiKill writes the same key.
        return preferences.getBoolean("anti_kill", true);
    }

    public static void setNotificationPermission(boolean notificationPermission) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("notification_permission", notificationPermission);
        editor.apply();
    }

    public static boolean isBoot() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns true when the boot key is absent.
        return preferences.getBoolean("boot", true);

    }

    public static void setPlayWifi(boolean play_wifi) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("play_wifi", play_wifi);
        editor.apply();
    }

    public static boolean isBusinessAdvert() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setBusinessAdvert writes the same key.
        return preferences.getBoolean("business_advert", true);

    }

    /**
     * isShengxinCloseInstalled reads this key with default false.
     */
    public static void setShengxinCloseInstalled(boolean shengxinClose_install) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("shengxinclose_install", shengxinClose_install);
        editor.apply();
    }

    public static boolean isBusinessAdvertVideo() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setBusinessAdvertVideo writes the same key.
        return preferences.getBoolean("business_advert_video", true);

    }

    /**
     * isShengxinInstalled reads this key with default false.
     */
    public static void setShengxinInstalled(boolean shengxin_install) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("shengxin_install", shengxin_install);
        editor.apply();
    }

    public static boolean isFullScreen() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getBoolean("IS_FULL", false);
    }


    /**
     * isShengxinStateInstalled reads this key with default false.
     */
    public static void setShengxinStateInstalled(boolean shengxinstate_install) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("shengxinstate_install", shengxinstate_install);
        editor.apply();
    }

    /**
     * 判断当前设备ID是否有效，即未登录判断
     */
    public static boolean isDeviceIdentifierInvalid() {
        String deviceIdentifier = getDeviceIdentifier();
        // Treats the user as logged out when the identifier is null, empty or the text "0";
        // TextUtils.isEmpty covers both null and empty.
        return TextUtils.isEmpty(deviceIdentifier) || "0".equals(deviceIdentifier);
    }

    public static boolean isDownloadRetry() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setDownloadRetry writes the same key.
        return preferences.getBoolean("download_retry", true);

    }


    public static boolean isNeverOpenJingMo() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getBoolean("NeverOpenJingMo", false);

    }

    /**
     * isTestVersion reads this key with default false.
     */
    public static void setTestVersion(boolean testversion) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("test_version", testversion);
        editor.apply();
    }

    /**
     * Stores the current wall clock in milliseconds. getLastCheckRemindReset gives 0 before the
     * first call, so subtracting it from the current time then yields the full epoch time.
     */
    public static void setLastCheckRemindReset() {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("last_check_remindreset", System.currentTimeMillis());
        editor.apply();
    }

    public static void setWifiRemind(boolean wifi_remind) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("wifi_remind", wifi_remind);
        editor.apply();
    }

    /**
     * Stores the current wall clock in milliseconds. getLastCheckUpdate gives 0 before the first
     * call, so elapsed time measured from it is the whole epoch time until then.
     */
    public static void setLastCheckUpdate() {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("last_check_update", System.currentTimeMillis());
        editor.apply();
    }

    public static void setWifiAutoPlay(boolean wifi_auto_play) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("wifi_auto_play", wifi_auto_play);
        editor.apply();
    }

    public static String getHistoryRecord() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns null, not "", when unset, unlike getTopicHistoryRecord and
        // getArticleHistoryRecord.
        return preferences.getString("history_record", null);
    }

    /**
     * Builds the key exactly as getMySubject does. A null subject passed to putString removes the
     * key, as the platform defines for a null value.
     */
    public static void setMySubject(String subject) {
        String key = "aiwu_mysubject";
        if (!StringUtils.isEmpty(getUserIdentifier())) {
            key = key + "_" + getUserIdentifier();
        }
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, subject);
        editor.apply();
    }

    /**
     * getTopicHistoryRecord reads this key with default "".
     */
    public static void setTopicHistoryRecord(String topicHistoryRecord) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("topic_history_record", topicHistoryRecord);
        editor.apply();
    }

    public static boolean isJingmoInstalled() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getBoolean("jingmo_install", false);
    }


    public static long getLastCheckRemindReset() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns 0 until setLastCheckRemindReset has stored a time.
        return preferences.getLong("last_check_remindreset", 0);
    }


    public static void setVideoHost(String videoHost) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("video_host", videoHost);
        editor.apply();
    }

    /**
     * Follows the same boolean-suffix key scheme as setRecordVersion, for example
     * RECORD_VERSION_NAMEfalse, so the two kinds keep separate names.
     */
    public static void setRecordVersionName(boolean external, String gameName) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("RECORD_VERSION_NAME" + external, gameName);
        editor.apply();
    }

    /**
     * isBusinessAdvertVideo reads this key with default true.
     */
    public static void setBusinessAdvertVideo(boolean business_advert_video) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("business_advert_video", business_advert_video);
        editor.apply();
    }

    /**
     * getHistoryRecord reads this key with default null.
     */
    public static void setHistoryRecord(String historyRecord) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("history_record", historyRecord);
        editor.apply();
    }

    public static long getIgnoreNoticeId() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns -1 when unset, so a stored id of 0 can be told apart from having no ignored
        // notice.
        return preferences.getLong("ignore_notice_id", -1);
    }

    public static int getIgnoreUpdateMarket() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns 0 when unset; setIgnoreUpdateMarket writes the same key.
        return preferences.getInt("ignore_update_market", 0);
    }

    /**
     * The key is spelled iamge_host here and in setImageHost, and both must keep that exact
     * spelling for a stored host to be found.
     */
    public static String getImageHost() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("iamge_host", "https://p.storehost.example");
    }

    public static long getLastCheckUpdate() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns 0 until setLastCheckUpdate has stored a time.
        return preferences.getLong("last_check_update", 0);
    }

    public static long getLoginCountdownTime() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns 0 until setLoginCountdownTime stores a value.
        return preferences.getLong("login_countdowntime", 0);
    }

    public static String getMobileArea() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns "" until setMobileArea stores a value.
        return preferences.getString("Mobile_Area", "");
    }

    public static void setAntiKill(boolean antiKill) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("anti_kill", antiKill);
        editor.apply();
    }


    /**
     * Generic writer for any caller-chosen key. With a null value the platform removes the key
     * instead of storing it.
     */
    public static void setStringPreference(String key, String value) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringPreference(String key) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns null when the key is missing, unlike most named string getters here, which
        // default to "".
        return preferences.getString(key, null);
    }

    public static boolean isAppUpdate() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setAppUpdate writes the same key.
        return preferences.getBoolean("app_update", true);
    }

    public static String getArticleHistoryRecord() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns "" when unset; setArticleHistoryRecord writes the same key.
        return preferences.getString("article_history_record", "");
    }

    public static boolean isFavSynced(String userIdentifier) {
        // Any non-empty stored string counts. setFavSynced writes "1", after which this returns
        // false for that identifier. A null identifier is concatenated as the text null, giving
        // the key FavSync_null.
        SharedPreferences preferences = BasePreferences.getPreferences();
        // 未记录同步标记时返回 true
        return StringUtils.isEmpty(preferences.getString("FavSync_" + userIdentifier, ""));
    }

    public static boolean isAutoInstallRemind() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setAutoInstallRemind writes the same key.
        return preferences.getBoolean("auto_installremind", true);
    }

    /**
     * getAppHost falls back to a fixed host string until this stores one.
     */
    public static void setAppHost(String appHost) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("app_host", appHost);
        editor.apply();
    }

    /**
     * getAppUpdateFilter falls back to a fixed package name until this stores one.
     */
    public static void setAppUpdateFilter(String appUpdateFilter) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("app_update_filter", appUpdateFilter);
        editor.apply();
    }

    public static void setArticleHistoryRecord(String articleHistoryRecord) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("article_history_record", articleHistoryRecord);
        editor.apply();
    }

    /**
     * getArticleType reads this key with default "".
     */
    public static void setArticleType(String articleType) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("article_type", articleType);
        editor.apply();
    }

    /**
     * getDailyDownload reads this key with default null.
     */
    public static void setDailyDownload(String dailyDownload) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("daily_download", dailyDownload);
        editor.apply();
    }

    public static boolean isDefaultNoVolume() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setDefaultNoVolume writes the same key.
        return preferences.getBoolean("default_no_volume", true);
    }

    public static boolean isDelApk() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to true; setDelApk writes the same key.
        return preferences.getBoolean("del_apk", true);
    }

    /**
     * A single string under emu_type, separate from the per-id ints kept under EMU_TYPE_ keys.
     */
    public static void setEmuType(String emuTypes) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("emu_type", emuTypes);
        editor.apply();
    }

    /**
     * Stored as a string whose format is left to the caller; getFeedbackTime returns null when
     * unset.
     */
    public static void setFeedbackTime(String feedbackTime) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("aiwu_feedback_time", feedbackTime);
        editor.apply();
    }

    /**
     * Writes the same iamge_host key that getImageHost reads.
     */
    public static void setImageHost(String imageHost) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("iamge_host", imageHost);
        editor.apply();
    }

    /**
     * getMobileArea reads this key with default "".
     */
    public static void setMobileArea(String mobileArea) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("Mobile_Area", mobileArea);
        editor.apply();
    }


    public static String getFeedbackTime() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns null until setFeedbackTime stores a value.
        return preferences.getString("aiwu_feedback_time", null);
    }

    public static String getHomeList() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns null when home_list is absent.
        return preferences.getString("home_list", null);
    }

    /**
     * isFavUpdate reads this key with default false.
     */
    public static void setFavUpdate(boolean FavUpdate) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("fav_update", FavUpdate);
        editor.apply();
    }

    public static String getDailySearchGame() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns null when unset; the key uses the mixed case daily_SearchGame, the same as
        // setDailySearchGame.
        return preferences.getString("daily_SearchGame", null);
    }


    /**
     * The key joins the prefix, the boolean text and the id: external false with id 120 gives
     * RECORD_VERSION_TIPfalse120. Returns false when never set.
     */
    public static Boolean isRecordVersionTip(boolean external, int gameId) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getBoolean("RECORD_VERSION_TIP" + external + gameId, false);
    }

    public static String getAppHost() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns a fixed default host string until setAppHost stores another.
        return preferences.getString("app_host", "https://d.storehost.example");
    }

    public static void setBusinessAdvert(boolean business_advert) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("business_advert", business_advert);
        editor.apply();
    }

    /**
     * getSkinColorValue reads this key and falls back to its fixed colour when unset.
     */
    public static void setSkinColorValue(int skinColorValue) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("aiwu_skin_color_value", skinColorValue);
        editor.apply();
    }

    /**
     * getSkinColorValueCustom reads this key with default 0.
     */
    public static void setSkinColorValueCustom(int skinColorValueCustom) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("aiwu_skin_color_value_custom", skinColorValueCustom);
        editor.apply();
    }

    public static void removePreference(String key) {
        // Null or empty keys are ignored rather than passed to the editor. Any other key is
        // removed, whatever type it holds.
        if (StringUtils.isEmpty(key))
            return;

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * getDailySearchGame reads this key with default null.
     */
    public static void setDailySearchGame(String dailySearchGame) {

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("daily_SearchGame", dailySearchGame);
        editor.apply();
    }

    /**
     * getDailyShare reads the daily_Share key with default null.
     */
    public static void setDailyShare(String dailyShare) {

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("daily_Share", dailyShare);
        editor.apply();
    }

    public static void setEmotionShow(boolean emotionShow) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("EMOTION_SHOW", emotionShow);
        editor.apply();
    }

    /**
     * getMobileIp reads the Mobile_Ip key with default "".
     */
    public static void setMobileIp(String mobileIp) {

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("Mobile_Ip", mobileIp);
        editor.apply();
    }

    public static String getArticleType() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns "" when unset; setArticleType writes the same key.
        return preferences.getString("article_type", "");

    }

    /**
     * Until this is called, getCommentTag returns a built-in list of tags.
     */
    public static void setCommentTag(String commentTag) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("comment_tag", commentTag);
        editor.apply();
    }

    /**
     * Uses the same key scheme as isRecordVersionTip, so each version code keeps its own flag for
     * each boolean value.
     */
    public static void setRecordVersionTip(boolean external, int gameId, boolean tip) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("RECORD_VERSION_TIP" + external + gameId, tip);
        editor.apply();
    }


    /**
     * Stored as a float; getSkinColorCustomY reads 0 when unset.
     */
    public static void setSkinColorCustomY(float skinColorCustomY) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putFloat("aiwu_skin_color_customy", skinColorCustomY);
        editor.apply();
    }

    public static String getAdInfo() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns null until setAdInfo stores a value.
        return preferences.getString("ad_info", null);
    }

    /**
     * getNoticeAlertId reads this key with default 0.
     */
    public static void setNoticeAlertId(long noticeAlertId) {

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("Notice_AlertId", noticeAlertId);
        editor.apply();
    }

    public static String getCommentTag() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // The default is a fixed list of tags joined by the '|' character, returned as one string.
        return preferences.getString("comment_tag", "画面|玩法|音乐|操控|剧情|亮点|缺点|上手难度|注意事项");
    }

    public static float getSkinColorCustomX() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns 0 when unset; setSkinColorCustomX writes the same key.
        return preferences.getFloat("aiwu_skin_color_customx", 0);

    }

    public static float getSkinColorCustomY() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getFloat("aiwu_skin_color_customy", 0);
    }

    public static String getDailyDownload() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("daily_download", null);
    }

    public static String getDailyShare() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("daily_Share", null);
    }

    public static int getDownloadThread() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to 3, which lies inside the 1 to 5 range that setDownloadThread enforces.
        return preferences.getInt("download_thread", 3);

    }

    public static String getEmuType() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Returns "" when unset; setEmuType writes the same key.
        return preferences.getString("emu_type", "");

    }

    public static boolean isFavUpdate() {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // Defaults to false; setFavUpdate writes the same key.
        return preferences.getBoolean("fav_update", false);
    }


    public static void setAdInfo(String adInfo) {

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        // getAdInfo reads this key with default null.
        editor.putString("ad_info", adInfo);
        editor.apply();

    }

    /**
     * getNoticeAlertNum reads this key with default 1.
     */
    public static void setNoticeAlertNum(int noticeAlertNum) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("Notice_AlertNum", noticeAlertNum);
        editor.apply();
    }

    /**
     * Returns "" when no simulator is stored for that terrace.
     */
    public static String getEmulatorSimulator(String terrace) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString(emuSimulatorPrefix + terrace, "");
    }

    /**
     * Returns -1 when the id has no stored type; the key is EMU_TYPE_ followed by the id.
     */
    public static int getEmuTypeById(String id) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getInt(emuTypePrefix + id, -1);
    }

    /**
     * Returns 0 while logged out, even if a value is stored for the given identifier. Otherwise it
     * reads user_gold_ plus the identifier, with default 0.
     */
    public static Long getUserGold(String identifier) {
        if (isDeviceIdentifierInvalid()) {
            return 0l;
        }

        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getLong("user_gold_" + identifier, 0);
    }


    /**
     * Writes "1" under FavSync_ plus the identifier, which turns isFavSynced to false for that
     * identifier.
     */
    public static void setFavSynced(String userIdentifier) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("FavSync_" + userIdentifier, "1");
        editor.apply();

    }

    /**
     * Pairs with getIgnoreNoticeId, whose -1 default means no value.
     */
    public static void setIgnoreNoticeId(long ignoreNoticeId) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("ignore_notice_id", ignoreNoticeId);
        editor.apply();
    }


    /**
     * The argument is written to notice_ignore_num, the key that getNoticeIgnoreNum reads.
     */
    public static void setNoticeIgnoreNum(int noticeAlertNum) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("notice_ignore_num", noticeAlertNum);
        editor.apply();
    }

    /**
     * The key is AppNotice_AlertTime_ plus the id, for example AppNotice_AlertTime_7. Returns null
     * when never set, which getNoticeTime turns into "".
     */
    public static String getAppNoticeAlertTime(String ID) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("AppNotice_AlertTime_" + ID, null);
    }

    public static void setSkinColorCustomX(float skinColorCustomX) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putFloat("aiwu_skin_color_customx", skinColorCustomX);
        editor.apply();
    }

    public static void setAppNoticeAlertTime(String ID, String alertTime) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("AppNotice_AlertTime_" + ID, alertTime);
        editor.apply();
    }

    /**
     * getLoginCountdownTime reads this key with default 0.
     */
    public static void setLoginCountdownTime(long LoginCountdownTime) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("login_countdowntime", LoginCountdownTime);
        editor.apply();
    }

    /**
     * Builds the key exactly as getEmulatorSimulator does, from the prefix and the terrace.
     */
    public static void setEmulatorSimulator(String terrace, String simulator) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(emuSimulatorPrefix + terrace, simulator);
        editor.apply();

    }

    /**
     * Stored with putLong, the type getCommentColdTime expects. A value of another type under this
     * key would be removed on the next read.
     */
    public static void setCommentColdTime(long ColdTime) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("Comment_ColdTime", ColdTime);
        editor.apply();
    }

    /**
     * Defaults to 1 when unset; getNoticeShowCount checks contains() first so it can report 0
     * instead.
     */
    public static int getAppNoticeAlertNum(String ID) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getInt("AppNotice_AlertNum_" + ID, 1);
    }

    public static void setModeratorAuthority(String identifier, int type) {
        // ModeratorAuthorityType.getValue maps the int, and a null result means nothing is
        // written. Otherwise the key is the prefix, the identifier, an underscore and the enum
        // name, set to true. No false value is ever written, so revoking an authority means
        // removing its key.
        ModeratorAuthorityType authorityType = ModeratorAuthorityType.getValue(type);
        if (authorityType == null)
            return;

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(moderatorAuthorityPrefix + identifier + "_" + authorityType.name(), true);
        editor.apply();
    }

    /**
     * getIgnoreUpdateMarket reads this key with default 0.
     */
    public static void setIgnoreUpdateMarket(int UpdateMarket) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("ignore_update_market", UpdateMarket);
        editor.apply();

    }

    /**
     * The key is AppNotice_AlertNum_ plus the id, the same key getAppNoticeAlertNum and
     * getNoticeShowCount use.
     */
    public static void setAppNoticeAlertNum(String ID, int alertNum) {

        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("AppNotice_AlertNum_" + ID, alertNum);
        editor.apply();
    }


    /**
     * Generic boolean writer; pairs with getBooleanPreference for keys without a named method.
     */
    public static void setBooleanPreference(String key, boolean value) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    /**
     * The key joins AppFav_List_, the type, an underscore and the identifier, so a type of game
     * with identifier 42 gives AppFav_List_game_42. Returns null when unset.
     */
    public static String getAppFavList(String type, String identifier) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        return preferences.getString("AppFav_List_" + type + "_" + identifier, null);
    }

    /**
     * Builds the same key as getAppFavList, so the type and identifier must match to read the data
     * back.
     */
    public static void setAppFavList(String type, String identifier, String data) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("AppFav_List_" + type + "_" + identifier, data);
        editor.apply();
    }


    /**
     * 清除权限
     */
    public static void clearModeratorAuthorities() {
        // Removes every key with the moderator prefix for all identifiers, not only the current
        // one, and does so without a login check.
        Map<String, ?> map = BasePreferences.getPreferences().getAll();
        if (map == null || map.size() == 0) {
            return;
        }

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            boolean authorityFind = entry.getKey().startsWith(moderatorAuthorityPrefix);
            // Each removal goes through removePreference, so each matching key gets its own editor
            // and apply call.
            if (authorityFind)
                removePreference(entry.getKey());
        }
    }

    /**
     * Writes whatever the login state, unlike getUserGold. gold must not be null, since it is
     * unboxed for putLong.
     */
    public static void setUserGold(String identifier, Long gold) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("user_gold_" + identifier, gold);
        editor.apply();
    }


    public static void setDownloadThread(int DownloadThread) {
        // Values outside 1 to 5 are dropped and the old setting stays: 0 or 6 change nothing,
        // while 4 is stored.
        if (DownloadThread > 5 || DownloadThread < 1) {
            return;
        }
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("download_thread", DownloadThread);
        editor.apply();
    }


    /**
     * getEmuTypeById reads this key, with -1 meaning that no type was stored.
     */
    public static void setEmuTypeById(String id, int type) {
        SharedPreferences shared = BasePreferences.getPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(emuTypePrefix + id, type);
        editor.apply();
    }


    public static Boolean getBooleanPreference(String key, boolean defValue) {
        SharedPreferences preferences = BasePreferences.getPreferences();
        // The primitive result is boxed into Boolean on return.
        return preferences.getBoolean(key, defValue);
    }

    /**
     * type must be non-null, since its name() forms the key. Returns false while logged out, or
     * when no key matches the identifier and type.
     */
    public static Boolean getModeratorAuthority(String identifier, ModeratorAuthorityType type) {
        if (isDeviceIdentifierInvalid()) {
            return false;
        }

        return BasePreferences.getPreferences().getBoolean(moderatorAuthorityPrefix + identifier + "_" + type.name(), false);
    }

    // Switches of the settings screen and the notice and update records that go with them.

    public static boolean isUsingAlarm() {
        // Defaults to false; setUsingAlarm writes the same key.
        return BasePreferences.getPreferences().getBoolean("using_alarm", false);
    }

    public static void setUsingAlarm(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("using_alarm", value);
        editor.apply();
    }

    public static boolean isNoInstallDialog() {
        // Defaults to false; setNoInstallDialog writes the same key.
        return BasePreferences.getPreferences().getBoolean("no_install_dialog", false);
    }

    public static void setNoInstallDialog(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("no_install_dialog", value);
        editor.apply();
    }

    public static boolean isShowDownloadError() {
        // Defaults to true, so download errors count as shown until the switch is set false.
        return BasePreferences.getPreferences().getBoolean("show_download_error", true);
    }

    public static void setShowDownloadError(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("show_download_error", value);
        editor.apply();
    }

    public static boolean isRecall() {
        // Defaults to false; setRecall writes the same key.
        return BasePreferences.getPreferences().getBoolean("recall", false);
    }

    public static void setRecall(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("recall", value);
        editor.apply();
    }

    public static boolean isIgnoreApk() {
        // Defaults to false; setIgnoreApk writes the same key.
        return BasePreferences.getPreferences().getBoolean("ignore_apk", false);
    }

    public static void setIgnoreApk(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("ignore_apk", value);
        editor.apply();
    }

    /**
     * notice_dialog is a separate key from the no_notice_dialog key read by
     * shouldShowNoticeDialog, so this pair does not change that decision.
     */
    public static boolean isNoticeDialog() {
        return BasePreferences.getPreferences().getBoolean("notice_dialog", true);
    }

    public static void setNoticeDialog(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("notice_dialog", value);
        editor.apply();
    }

    public static boolean isVpnEnabled() {
        // Defaults to false; setVpnEnabled writes the same key.
        return BasePreferences.getPreferences().getBoolean("vpn_enabled", false);
    }

    public static void setVpnEnabled(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("vpn_enabled", value);
        editor.apply();
    }

    public static boolean isSplashAdEnabled() {
        // Defaults to true, so the splash ad counts as enabled until set false.
        return BasePreferences.getPreferences().getBoolean("splash_ad_enabled", true);
    }

    public static void setSplashAdEnabled(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("splash_ad_enabled", value);
        editor.apply();
    }

    public static boolean isVideoTaskShown() {
        // Defaults to true; setVideoTaskShown writes the same key.
        return BasePreferences.getPreferences().getBoolean("video_task_shown", true);
    }

    public static void setVideoTaskShown(boolean value) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("video_task_shown", value);
        editor.apply();
    }

    /**
     * The binding of other accounts is offered in the settings unless switched off here.
     */
    public static boolean isShowBindOther() {
        return BasePreferences.getPreferences().getBoolean("show_bind_other", true);
    }

    /**
     * Each writes its own key, accessibility_setting_opened or accessibility_checked,
     * independently of the other.
     */
    public static void setAccessibilitySettingOpened(boolean opened) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("accessibility_setting_opened", opened);
        editor.apply();
    }

    public static void setAccessibilityChecked(boolean checked) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putBoolean("accessibility_checked", checked);
        editor.apply();
    }

    /**
     * Index of the chosen install location (0 automatic).
     */
    public static int getInstallLocation() {
        return BasePreferences.getPreferences().getInt("install_location", 0);
    }

    /**
     * Stored as given with no range check, unlike setDownloadThread.
     */
    public static void setInstallLocation(int location) {
        SharedPreferences.Editor editor = BasePreferences.getPreferences().edit();
        editor.putInt("install_location", location);
        editor.apply();
    }

    /**
     * The newest version code the update check found, on the debug or the release channel; 0
     * when none was found. Kept under the same record as getRecordVersion, which the home screen
     * writes and the user centre reads.
     */
    public static int getNewVersionCode(boolean debug) {
        // debug is passed as the boolean suffix of getRecordVersion, so debug true reads
        // RECORD_VERSIONtrue.
        return getRecordVersion(debug);
    }

    /**
     * Records a version found by the update check; unread marks it not yet seen by the user
     * (its version tip is cleared, see isRecordVersionTip).
     */
    public static void saveNewVersion(boolean debug, int versionCode, boolean unread) {
        // The two writes use separate apply calls. For example, saveNewVersion(false, 120, true)
        // stores 120 under RECORD_VERSIONfalse and false under RECORD_VERSION_TIPfalse120.
        setRecordVersion(debug, versionCode);
        setRecordVersionTip(debug, versionCode, !unread);
    }

    public static boolean isNewVersionRead(boolean debug, int versionCode) {
        // Reads the tip flag, so after the example above it returns false until true is stored for
        // that version. Each version code keeps its own flag.
        return isRecordVersionTip(debug, versionCode);
    }

    /**
     * The time stamp of a system notice as last shown ("" when never shown); the same record as
     * getAppNoticeAlertTime.
     */
    public static String getNoticeTime(String noticeId) {
        String time = getAppNoticeAlertTime(noticeId);
        return time == null ? "" : time;
    }

    public static void setNoticeTime(String noticeId, String time) {
        setAppNoticeAlertTime(noticeId, time);
    }

    /**
     * How many times a system notice has been shown; the same record as getAppNoticeAlertNum,
     * but 0 rather than its default 1 when nothing was stored.
     */
    public static int getNoticeShowCount(String noticeId) {
        // contains() separates a missing count from a stored one, so a notice never shown gives 0
        // and one shown once gives 1; without this check both would read as 1.
        if (!BasePreferences.getPreferences().contains("AppNotice_AlertNum_" + noticeId)) {
            return 0;
        }
        return getAppNoticeAlertNum(noticeId);
    }

    public static void setNoticeShowCount(String noticeId, int count) {
        // Writes the key that getAppNoticeAlertNum reads and getNoticeShowCount checks for.
        setAppNoticeAlertNum(noticeId, count);
    }
}
