/*
 * Static device helpers for an Android app. They look up installed-package versions and launcher
 * activities, list installed apps as AppEntity records, and measure storage space with StatFs.
 * They also report network, clipboard and notification state, classify the vendor ROM through
 * system properties, and open the notification settings screen. The methods share no state: each
 * call reads fresh from the Context's system services, PackageManager or Environment. Most lookups
 * turn failures into sentinel results (-1, "", null or false), while getStoragePaths passes
 * reflection errors on through throws Exception. getRomType and isGmsCoreUninstalled build on the
 * private reflection helpers and on getAppVersionCode.
 */
package com.norvinor.website.util.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.handler.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DeviceUtils3 {

    /**
     * Returns the installed versionCode of packageName, or -1 when the name is null or empty or no
     * matching package is found. Names containing "aiwu." get a second lookup with every
     * occurrence of that text removed, so "aiwu.x.y" falls back to "x.y" when the first lookup
     * fails; other names get a single lookup. GET_UNINSTALLED_PACKAGES lets the package manager
     * also match packages removed but with data kept.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        if (packageName != null && !"".equals(packageName)) {
            if (packageName.contains("aiwu.")) {
                int versioncode = -1;
                try {
                    PackageManager pManager = context.getPackageManager();
                    PackageInfo pinfo = pManager.getPackageInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    versioncode = pinfo.versionCode;
                } catch (Exception e) {

                }
                // versioncode is only overwritten on success, so it is still -1 here when the
                // first lookup threw.
                if (versioncode == -1) {
                    packageName = packageName.replace("aiwu.", "");
                    try {
                        PackageManager pManager = context.getPackageManager();
                        PackageInfo pinfo = pManager.getPackageInfo(packageName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                        versioncode = pinfo.versionCode;
                    } catch (Exception e) {
                    }
                }
                return versioncode;
            } else {
                try {
                    PackageManager pManager = context.getPackageManager();
                    PackageInfo pinfo = pManager.getPackageInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    return pinfo.versionCode;
                } catch (Exception e) {
                    return -1;
                }
            }
        } else {
            return -1;
        }
    }

    /**
     * Total bytes of primary external storage, computed as block size times block count; both
     * factors stay 0 when storage is not mounted, so the result is 0. Both values are held as long
     * before multiplying, so for example 4096-byte blocks times 15,000,000 blocks gives about 61
     * GB without int overflow.
     */
    public static long getExternalStorageTotalSize() {
        long blockSize = 0;
        long blockCount = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
        }
        // 返回SD卡大小
        return blockSize * blockCount;
    }

    /**
     * Bytes available to the app on primary external storage, computed as available blocks times
     * block size, with both held as long so the product cannot overflow.
     */
    public static long getExternalStorageAvailableSize(Context context) {
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statfs.getBlockSize();
        long blocks = statfs.getAvailableBlocks();
        return blocks * blockSize;

    }

    /**
     * Same available-blocks-times-block-size calculation, applied to the system partition returned
     * by getRootDirectory.
     */
    public static long getRootStorageAvailableSize() {
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks(); // 获取可用数据块数
        return availCount * blockSize;

    }

    /**
     * Any exception thrown while reading the storage state is reported as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        boolean status = false;
        try {
            status = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * Keeps only packages without FLAG_SYSTEM; see getInstalledApps for the filtering and the
     * fields filled in.
     */
    public static List<AppEntity> getInstalledUserApps(Context context) {
        return getInstalledApps(context, true);
    }

    /**
     * Returns true only when an active network exists and reports isAvailable; a null context, a
     * missing service or no active network all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || info.isAvailable() == false)
            return false;
        return true;
    }

    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            // A null context is reported as notifications enabled, the opposite default from the
            // network checks.
            return true;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean isOpened = notificationManagerCompat.areNotificationsEnabled();
        return isOpened;
    }

    /**
     * Returns true only for an available active network whose type is TYPE_WIFI; a missing service
     * or no active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Lists storage volume paths by calling StorageManager's hidden getVolumePaths through
     * reflection. It then drops any path containing "/usb", "/Private" or "/otg" and keeps the
     * rest in their original order. For example, ["/storage/emulated/0", "/storage/usbotg"]
     * becomes ["/storage/emulated/0"].
     */
    @SuppressLint("InlinedApi")
    public static String[] getStoragePaths(Context context) throws Exception {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // 通过反射调用隐藏方法getVolumePaths
        Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
        String[] paths = (String[]) getVolumePaths.invoke(storageManager);
        List<String> list = new ArrayList();
        for (int i = 0; i < paths.length; i++) {
            if (!(paths[i].contains("/usb") || paths[i].contains("/Private") || paths[i].contains("/otg"))) {
                list.add(paths[i]);
            }
        }
        // Copies the filtered list into an array of exactly the kept size.
        String[] realpaths = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            realpaths[i] = list.get(i);
        }
        return realpaths;
    }

    /**
     * 复制文本至粘贴板
     */
    public static void copyToClipboard(Context context, String sr) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        String text = sr;
        // The first argument is the clip's label; only the text is what gets pasted.
        myClip = ClipData.newPlainText("25az", text);
        myClipboard.setPrimaryClip(myClip);
    }

    /**
     * Free bytes on the filesystem holding the app cache path, which is resolved through
     * CachePathUtils and FileUtils2.createFile. It returns 0 without touching that path when
     * external storage is not mounted.
     */
    public static long getCacheAvailableSize(Context context) {
        long blockSize = 0;
        long availCount = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheFile = FileUtils2.createFile(CachePathUtils.getCachePath(context));
            StatFs sf = new StatFs(cacheFile.getPath());
            blockSize = sf.getBlockSize();
            availCount = sf.getAvailableBlocks(); // 获取可用数据块数
        }
        return availCount * blockSize;
    }

    /**
     * 获取当前网络状态 网络类型
     */
    public static int getNetworkType(Context context) {
        // Returns a ConnectivityManager TYPE_* constant, such as TYPE_WIFI (1) or TYPE_MOBILE (0),
        // for an available active network. It returns -1 when the context, the service or the
        // active network is missing, and -2 when a network is active but not available, so callers
        // can tell these cases apart.
        if (context == null) return -1;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return -1;

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) return -1;

        if (info.isAvailable()) {
            return info.getType();
        }

        return -2;
    }

    /**
     * Classifies the ROM into one of three tags, or "" when none match. Above API 25 (N_MR1) it
     * reads system properties through reflection; at 25 and below it parses build.prop from the
     * system root instead. The first two families each match on any of three marker keys, and the
     * third matches when the build display id contains a keyword in any case. Checks run in order
     * and the first match wins.
     */
    public static String getRomType() {
        String romType = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code", "")) || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))
                    || !TextUtils.isEmpty(getSystemProperty("ro.miui.internal.storage", ""))) {
                romType = "sys_miui";
            } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.hw_emui_api_level", "")) || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""))
                    || !TextUtils.isEmpty(getSystemProperty("ro.confg.hw_systemversion", ""))) {
                romType = "sys_emui";
            } else if (getBuildDisplayId().toLowerCase().contains("flyme")) {
                romType = "sys_flyme";
            }
        } else {
            try {
                Properties prop = new Properties();
                // If build.prop cannot be read, the IOException catch below returns ""; any other
                // Throwable also yields "".
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
                // The negated all-null test matches when at least one of the three keys exists,
                // even with an empty value, while the newer branch needs a non-empty value.
                if (!(prop.getProperty("ro.miui.ui.version.code", null) == null && prop.getProperty("ro.miui.ui.version.name", null) == null
                        && prop.getProperty("ro.miui.internal.storage", null) == null)) {
                    return "sys_miui";
                }
                if (!(prop.getProperty("ro.build.hw_emui_api_level", null) == null && prop.getProperty("ro.build.version.emui", null) == null
                        && prop.getProperty("ro.confg.hw_systemversion", null) == null)) {
                    return "sys_emui";
                }
                // Even in this branch, the display id is still read through the reflection helper
                // rather than from build.prop.
                if (getBuildDisplayId().toLowerCase().contains("flyme")) {
                    return "sys_flyme";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } catch (Throwable e) {
                return "";
            }
        }
        return romType;
    }

    /**
     * Like getAppVersionCode, but it also resolves package variants named with suffixes. suffixes
     * is a "|"-separated list: every suffix is stripped from packageName, then the bare name is
     * tried first and each bare-plus-suffix name follows in list order. The first versionCode
     * found is returned, or -1. For example, "a.b.lite" with ".lite|.pro" tries "a.b", then
     * "a.b.lite", then "a.b.pro". Names containing "aiwu." ignore suffixes, and empty suffixes
     * means one plain lookup.
     */
    public static int getVersionCodeWithSuffixes(Context context, String packageName, String suffixes) {
        if (packageName != null && !"".equals(packageName)) {
            if (packageName.contains("aiwu.")) {
                int versioncode = -1;
                try {
                    PackageManager pManager = context.getPackageManager();
                    PackageInfo pinfo = pManager.getPackageInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    versioncode = pinfo.versionCode;
                } catch (Exception e) {

                }
                if (versioncode == -1) {
                    packageName = packageName.replace("aiwu.", "");
                    try {
                        PackageManager pManager = context.getPackageManager();
                        PackageInfo pinfo = pManager.getPackageInfo(packageName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                        versioncode = pinfo.versionCode;
                    } catch (Exception e) {
                    }
                }
                return versioncode;
            }
            if (StringUtils.isEmpty(suffixes)) {
                try {
                    PackageManager pManager = context.getPackageManager();
                    PackageInfo pinfo = pManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    return pinfo.versionCode;
                } catch (Exception e) {
                    return -1;
                }
            }
            // split takes a regular expression, so the bar must be escaped; unescaped, it would
            // split between every character.
            String[] suffixeArray = suffixes.split("\\|");
            // A suffixes value made only of bars, such as "||", splits to an empty array because
            // trailing empty strings are dropped, and falls through to the -1 below.
            if (suffixeArray.length >= 1) {
                String aloneName = packageName;
                for (String suffixe : suffixeArray) {
                    // replace removes every occurrence, not just a trailing one, so suffix text
                    // appearing mid-name is stripped too.
                    aloneName = aloneName.replace(suffixe, "");
                }
                // 先查找去掉后缀的包名，再依次查找带各后缀的包名
                for (int i = 0; i < suffixeArray.length + 1; i++) {
                    // Index 0 is the bare name and index i > 0 maps to suffixeArray[i - 1]; a
                    // failed lookup is swallowed so the loop moves on to the next candidate.
                    try {
                        if (i == 0) {
                            PackageManager pManager = context.getPackageManager();
                            PackageInfo pinfo = pManager.getPackageInfo(aloneName, PackageManager.GET_UNINSTALLED_PACKAGES);
                            return pinfo.versionCode;
                        } else {
                            PackageManager pManager = context.getPackageManager();
                            PackageInfo pinfo = pManager.getPackageInfo(aloneName + suffixeArray[i - 1], PackageManager.GET_UNINSTALLED_PACKAGES);
                            return pinfo.versionCode;
                        }
                    } catch (Exception e) {
                    }
                }
                return -1;
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Returns versionName, or "" when the name is empty or the package is not found. Only
     * NameNotFoundException is caught, and versionName can itself be null for a package that
     * declares none.
     */
    public static String getAppVersionName(Context context, String packageName) {
        if (packageName != null && !"".equals(packageName)) {
            try {
                final PackageManager pm = context.getPackageManager();
                PackageInfo pinfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        } else {
            return "";
        }

    }

    /**
     * Queries MAIN/LAUNCHER activities restricted to pkg and returns the first result whose
     * package equals pkg exactly. It returns null when the package has no launcher entry.
     */
    public static ResolveInfo getLauncherActivity(Context context, String pkg) {
        PackageManager localPackageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);
        final List<ResolveInfo> apps = localPackageManager.queryIntentActivities(
                intent, 0);
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).activityInfo.packageName.equals(pkg)) {
                    return apps.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds an AppEntity for each installed package, skipping this app itself and, when
     * isUserOnly is true, packages flagged FLAG_SYSTEM. It returns null only when the context or
     * package manager is missing; otherwise it returns a possibly empty list. Each entry gets the
     * label, package name, version code, version name as its old version, the size of the public
     * source path, and the icon when loading it succeeds.
     */
    public static List<AppEntity> getInstalledApps(Context context, boolean isUserOnly) {
        if (context == null || context.getPackageManager() == null) {
            return null;
        }
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        List<AppEntity> installedUserPackages = new ArrayList<>();
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            // This is a bitwise flag test; updated system apps keep FLAG_SYSTEM, so they are
            // skipped as well.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && isUserOnly) {
                continue;
            }
            if (packageInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppEntity installedApp = new AppEntity();
            installedApp.setTitle(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            installedApp.setPackageName(packageInfo.packageName);
            installedApp.setVersionCode(packageInfo.versionCode);
            installedApp.setOldVersion(packageInfo.versionName);
            installedApp.setFileSize(FileUtils2.getFileLength(packageInfo.applicationInfo.publicSourceDir));
            try {
                // If the icon fails to load, the entry is still added, just without an icon.
                installedApp.setIconDrawable(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
            } catch (Exception f) {

            }
            installedUserPackages.add(installedApp);
        }
        return installedUserPackages;
    }

    /**
     * Calls a static checkGmsCoreUninstalled method on a vendor class through reflection and
     * returns its boolean result. When that class or method cannot be found or invoked, it falls
     * back to looking up the version code of the package named below. In that fallback it returns
     * true only when the lookup gives -1, and false when the package is found.
     */
    public static boolean isGmsCoreUninstalled(Context context) {
        try {
            Class packManagerEx = Class.forName("com.huawei.android.app.PackageManagerEx");  //反射获取类实体
            Method m = packManagerEx.getMethod("checkGmsCoreUninstalled");  //获取checkGmsCoreUninstalled方法
            //反射调用PackageManagerEx的checkGmsCoreUninstalled方法,方法为static的
            return (boolean) m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            int versionCode = DeviceUtils3.getAppVersionCode(context, "com.google.android.gms");
            if (versionCode == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the build display id, or "" when it cannot be read; getRomType uses it for the third
     * ROM check.
     */
    private static String getBuildDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Calls the hidden SystemProperties.get(String, String) through reflection and returns
     * defaultValue on any reflection failure. The class object is passed as the receiver, which a
     * static method ignores.
     */
    private static String getSystemProperty(String property, String defaultValue) {
        try {
            @SuppressLint("PrivateApi") Class spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            String value = (String) method.invoke(spClz, property, defaultValue);
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Picks the settings screen by API level. From 26 it uses app notification settings with the
     * platform extras; from 21 to 25 the same action with "app_package" and "app_uid" extras; on
     * 19 the app details page. Any other level, including 20, gets general settings. A null
     * activity does nothing.
     */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            String packageName = activity.getApplicationContext().getPackageName();
            int uid = activity.getApplicationInfo().uid;
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
            } else if (Build.VERSION.SDK_INT >= 21) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
            } else if (Build.VERSION.SDK_INT == 19) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + packageName));
            } else {
                intent.setAction(Settings.ACTION_SETTINGS);
                intent.setData(Uri.fromParts("package", packageName, null));
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            UiHelper.showToast(activity, "跳转设置页面出错,请尝试手动打开");
        }
    }
}
